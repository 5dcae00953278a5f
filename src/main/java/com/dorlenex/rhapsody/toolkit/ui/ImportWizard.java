/*
 * Top-level importer wizard with only the load-file page. That page starts incomplete until the
 * chosen file is detected as UML 2.1.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.WizardPage;

public class ImportWizard extends FinalToolkitWizard {

	public static String title = "XMI Toolkit Importer";
	private static String loadFilePageTitle = "Please select file:";
	
	ImportWizard(ToolkitUIManager manager) {
		super(manager);
		setWindowTitle(manager.getToolkit().getParameters().getCustomization().name + " importer");
	}

	@Override
	public void addPages() {
		if ( !isPagesReady() ) {
			mainPage = new ImportLoadFileWizardPage(manager, loadFilePageTitle);
			addPage(mainPage);
			// Stays incomplete until the load-file control's UML version check marks it complete.
			mainPage.setPageComplete(false);
		}
	}

	public WizardPage getSaveFilePage(){
		return mainPage;
	}
	
}
