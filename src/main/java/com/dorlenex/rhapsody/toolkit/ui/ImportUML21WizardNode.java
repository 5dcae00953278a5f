package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

/**
 * Leads from the file page of the import wizard to the units and import method pages (made once).
 */
public class ImportUML21WizardNode implements IWizardNode {

	private final ToolkitUIManager manager;
	private ImportUML21Wizard wizard;

	ImportUML21WizardNode(ToolkitUIManager manager) {
		this.manager = manager;
	}

	public IWizard getWizard() {
		if (wizard == null) {
			wizard = new ImportUML21Wizard(manager);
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
