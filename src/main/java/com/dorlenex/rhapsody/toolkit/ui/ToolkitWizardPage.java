/*
 * Base for single wizard pages that hold the shared UI manager and report whether the command line
 * filled their parameters.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Graphic wizard page template for any parameter manipulation
 */

abstract class ToolkitWizardPage extends WizardPage implements IToolkitParameterSetterWizardPage {
	
	protected ToolkitUIManager manager;

	ToolkitWizardPage(ToolkitUIManager manager, String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		this.manager = manager;
	}
	
	public ToolkitUIManager getManager() {
		return manager;
	}

	/**
	 * A plain page opens no sub-wizard, so its recursive check is simply its own check.
	 */
	@Override
	public boolean isRecursiveCommandLineFilled() {
		return isCommandLineFilled();
	}

}
