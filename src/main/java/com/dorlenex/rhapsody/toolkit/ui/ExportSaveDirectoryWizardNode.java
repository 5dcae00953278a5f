package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

/**
 * Leads to the page that asks for the export folder, for separate files (made once).
 */
public class ExportSaveDirectoryWizardNode implements IWizardNode {

	private final ToolkitUIManager manager;
	private SaveDirectoryWizard wizard;

	ExportSaveDirectoryWizardNode(ToolkitUIManager manager) {
		this.manager = manager;
	}

	public IWizard getWizard() {
		if (wizard == null) {
			wizard = new SaveDirectoryWizard(manager);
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
