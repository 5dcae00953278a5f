/*
 * Holds a wizard node whose wizard a subclass builds in createWizard, made on the first getWizard
 * call and returned by each later one. isContentCreated tells whether that has happened yet, and
 * dispose releases the wizard only if it was made.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

/**
 * Leads to the next wizard, made once on the first getWizard().
 */
public abstract class ToolkitWizardNode implements IWizardNode {

	protected final ToolkitUIManager manager;
	private IWizard wizard;

	ToolkitWizardNode(ToolkitUIManager manager) {
		this.manager = manager;
	}

	protected abstract IWizard createWizard();

	public IWizard getWizard() {
		if (wizard == null) {
			wizard = createWizard();
		}
		return wizard;
	}

	public boolean isContentCreated() {
		return wizard != null;
	}

	public Point getExtent() {
		return new Point(-1, -1);
	}

	public void dispose() {
		if (wizard != null) {
			wizard.dispose();
		}
	}
}
