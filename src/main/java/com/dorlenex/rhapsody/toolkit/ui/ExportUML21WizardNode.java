package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;

/**
 * Leads from the format page of the export wizard to the units page (made once).
 */
public class ExportUML21WizardNode extends ToolkitWizardNode {

	ExportUML21WizardNode(ToolkitUIManager manager) {
		super(manager);
	}

	protected IWizard createWizard() {
		return new ExportUML21Wizard(manager);
	}
}
