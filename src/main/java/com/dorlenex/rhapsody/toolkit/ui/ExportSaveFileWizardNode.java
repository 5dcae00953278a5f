package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;

/**
 * Leads to the page that asks for the export file (made once).
 */
public class ExportSaveFileWizardNode extends ToolkitWizardNode {

	ExportSaveFileWizardNode(ToolkitUIManager manager) {
		super(manager);
	}

	protected IWizard createWizard() {
		return new SaveFileWizard(manager);
	}
}
