/*
 * Wraps ImportMethodControl in a wizard page. The control calls setParameters on each radio
 * selection, and setParameters stores the chosen method in the toolkit parameters.
 * isCommandLineFilled reports whether "automaticMerge" came from the command line.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;

import org.eclipse.swt.widgets.Composite;

public class ImportMethodWizardPage extends ToolkitWizardPage {
	
	private static String titleLabel = "Select how elements are imported into Rhapsody";
	private ImportMethodControl importMethod;

	ImportMethodWizardPage(ToolkitUIManager manager, String pageTitle) {
		super(manager, "ImportMethodWizardPage", pageTitle, manager.getImageRegistry().getDescriptor(manager.getIconFileName()));
		setDescription(titleLabel);
	}

	@Override
	public void createControl(Composite parent) {
		// Main custom component
		this.importMethod = new ImportMethodControl(parent, this, manager);
		this.setControl(importMethod);
	}

	@Override
	public void setParameters() {
		RhapsodyXMIToolkitParameters rhapsodyParameters = manager.getToolkit().getParameters();
		// importMethod is assigned in createControl, so this must not run before the control
		// exists.
		rhapsodyParameters.setImportMethod(importMethod.getImportMethod());
	}
	
	@Override
	public boolean isCommandLineFilled() {
		return manager.getToolkit().getParameters().isCommandLineProperty("automaticMerge");
	}
}
