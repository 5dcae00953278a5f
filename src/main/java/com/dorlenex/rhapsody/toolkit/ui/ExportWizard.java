/*
 * Export wizard that sets its window title and, while isPagesReady reports false, adds a single
 * format-selection page as its main page.
 */
package com.dorlenex.rhapsody.toolkit.ui;

public class ExportWizard extends ToolkitWizard {

	public static String title = "XMI Toolkit Exporter";
	public static String DESCRIPTION = "Export the Rhapsody model in XMI format";
	private static String umlFormatPageTitle = "Select format";
	public static String savePageTitle = "Define destination";
	
	ExportWizard(ToolkitUIManager manager) {
		super(manager);
		this.setWindowTitle(title);
	}
	
	@Override
	public void addPages() {
		if (!isPagesReady()){
			this.mainPage = new ExportUMLFormatSelectionWizardPage(manager, umlFormatPageTitle);
			this.addPage(mainPage);
		}
	}
}
