/*
 * Export page whose control is a ShowFileControl showing the given label. setParameters does
 * nothing. isCommandLineFilled is true when "xmi" came from the command line, the same check
 * actionProceed uses to keep that filename.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Export wizard page used to enter the path
 * of the exported file
 */
public class SaveFileWizardPage extends ToolkitWizardPage {
	private String saveFilePageLabel;
	SaveFileWizardPage(ToolkitUIManager manager, String pageTitle, String label) {
		super(manager, "SaveFileWizardPage", pageTitle, manager.getImageRegistry().getDescriptor(manager.getIconFileName()));
		saveFilePageLabel = label;
		setDescription(ExportWizard.DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		setControl(new ShowFileControl(parent, this, manager, saveFilePageLabel));
	}

	public void setParameters() {
		// Do nothing
	}

	@Override
	public boolean isCommandLineFilled() {
		return (manager.getToolkit().getParameters().isCommandLineProperty("xmi"));
	}	
}
