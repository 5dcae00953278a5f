package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizard;

/**
 * Leads from the file page of the import wizard to the units and import method pages (made once).
 */
public class ImportUML21WizardNode extends ToolkitWizardNode {

	ImportUML21WizardNode(ToolkitUIManager manager) {
		super(manager);
	}

	protected IWizard createWizard() {
		return new ImportUML21Wizard(manager);
	}
}
