package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

/**
 * Leads to the page that asks for the export file (made once).
 */
public class ExportSaveFileWizardNode implements IWizardNode {

	private final ToolkitUIManager manager;
	private SaveFileWizard wizard;

	ExportSaveFileWizardNode(ToolkitUIManager manager) {
		this.manager = manager;
	}

	public IWizard getWizard() {
		if (wizard == null) {
			wizard = new SaveFileWizard(manager);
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
