package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;

/**
 * Leads to the page that asks for the export folder, for separate files (made once).
 */
public class ExportSaveDirectoryWizardNode extends ToolkitWizardNode {

	ExportSaveDirectoryWizardNode(ToolkitUIManager manager) {
		super(manager);
	}

	protected IWizard createWizard() {
		return new SaveDirectoryWizard(manager);
	}
}
