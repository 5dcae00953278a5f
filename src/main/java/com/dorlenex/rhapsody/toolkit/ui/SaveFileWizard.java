/*
 * Single-page export wizard for picking a target file. addPages adds one SaveFileWizardPage, and
 * only while the pages are not ready, so repeated calls do not add duplicates.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.WizardPage;

public class SaveFileWizard extends FinalToolkitWizard {

	private static String saveFilePageLabel = "Please select the export file:";

	SaveFileWizard(ToolkitUIManager manager) {
		super(manager);
		setWindowTitle(ExportWizard.title);
	}

	@Override
	public void addPages() {
		if (!isPagesReady()) {
			mainPage = new SaveFileWizardPage(manager, ExportWizard.savePageTitle, saveFilePageLabel);
			addPage(mainPage);
		}
	}

	public WizardPage getSaveFilePage() {
		return mainPage;
	}
}
