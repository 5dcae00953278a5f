/*
 * Wizard base whose finish step is handed to the manager; its boolean result tells JFace whether
 * the wizard may close.
 */
package com.dorlenex.rhapsody.toolkit.ui;

public abstract class FinalToolkitWizard extends ToolkitWizard {

	public FinalToolkitWizard(ToolkitUIManager manager) {
		super(manager);
	}

	@Override
	public boolean performFinish() {
		return manager.performFinish();
	}

}
