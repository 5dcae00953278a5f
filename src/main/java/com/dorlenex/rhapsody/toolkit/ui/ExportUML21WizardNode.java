package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

/**
 * Leads from the format page of the export wizard to the units page (made once).
 */
public class ExportUML21WizardNode implements IWizardNode {

	private final ToolkitUIManager manager;
	private ExportUML21Wizard wizard;

	ExportUML21WizardNode(ToolkitUIManager manager) {
		this.manager = manager;
	}

	public IWizard getWizard() {
		if (wizard == null) {
			wizard = new ExportUML21Wizard(manager);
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
