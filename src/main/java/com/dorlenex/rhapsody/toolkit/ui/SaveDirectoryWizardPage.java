package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Export wizard page used to select the
 * directory the export is written to
 */
public class SaveDirectoryWizardPage extends ToolkitWizardPage {
	private String saveDirectoryPageLabel;
	SaveDirectoryWizardPage(ToolkitUIManager manager, String pageTitle, String label) {
		super(manager, "SaveDirectoryWizardPage", pageTitle, manager.getImageRegistry().getDescriptor(manager.getIconFileName()));
		saveDirectoryPageLabel = label;
		setDescription(ExportWizard.DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		setControl(new ShowDirectoryControl(parent, this, manager, saveDirectoryPageLabel));
	}

	/**
	 * Left empty because the directory already reaches the manager through the modify listener of
	 * ShowDirectoryControl.
	 */
	public void setParameters() {
		// Do nothing: This method is not used for directory export (cf saveFileWizardPage)
	}

	/**
	 * The page counts as filled when "xmi" was given on the command line, which is the same key
	 * actionProceed checks.
	 */
	@Override	public boolean isCommandLineFilled() {
		return (manager.getToolkit().getParameters().isCommandLineProperty("xmi"));
	}	
}
