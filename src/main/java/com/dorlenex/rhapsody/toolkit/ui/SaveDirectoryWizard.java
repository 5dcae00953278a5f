/*
 * Single-page export wizard for picking a target folder. addPages adds one
 * SaveDirectoryWizardPage, and only while the pages are not ready, so repeated calls do not add
 * duplicates.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.WizardPage;

public class SaveDirectoryWizard extends FinalToolkitWizard {
	private static String saveDirectoryPageLabel = "Please select the export folder:";

	SaveDirectoryWizard(ToolkitUIManager manager) {
		super(manager);
		setWindowTitle(ExportWizard.title);
	}

	@Override
	public void addPages() {
		if (!isPagesReady()) {
			mainPage = new SaveDirectoryWizardPage(manager, ExportWizard.savePageTitle, saveDirectoryPageLabel);
			addPage(mainPage);
		}
	}

	public WizardPage getSaveDirectoryPage() {
		return mainPage;
	}
}
