/*
 * First page of the import wizard. It hosts an ImportLoadFileControl and owns the UML 2.1 wizard
 * node that the control selects or clears as the chosen file changes. The node is created lazily
 * once and then reused for every selection. isCommandLineFilled reports whether the "xmi" property
 * was given on the command line.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.swt.widgets.Composite;

public class ImportLoadFileWizardPage extends ToolkitWizardSelectionPage{

	private final String loadFilePageLabel;
	private static String DESCRIPTION = "Select XMI file to import in Rhapsody";
	
	ImportUML21WizardNode importUML21WizardNode;
	ImportLoadFileControl importLoadFileControl;

	ImportLoadFileWizardPage(ToolkitUIManager manager, String pageLabel) {
		super(manager,  "ImportLoadFileWizardPage",  pageLabel, manager.getImageRegistry().getDescriptor(manager.getIconFileName()));
		setDescription(DESCRIPTION);
		this.loadFilePageLabel = pageLabel;
	}
	
	@Override
	public void createControl(Composite parent) {
		// Main custom component
		importLoadFileControl = new ImportLoadFileControl(parent, this, manager, loadFilePageLabel);
		// The control's constructor has already run its UML version check at this point, which may
		// have selected the node.
		setControl(importLoadFileControl);
		
		// Wizard structure
		getImportUML21WizardNode();
		manageAutomaticPageComplete();
	}
	
	
	protected ImportUML21WizardNode getImportUML21WizardNode() {
		if (importUML21WizardNode == null) {
			importUML21WizardNode = new ImportUML21WizardNode(manager);
		}
		return importUML21WizardNode;
	}
	
	void setIsUML21WizardNode(boolean is) {
		// Selecting the cached node or null is how the load-file control steers the page, based on
		// the detected metamodel.
		if(is) setSelectedNode(getImportUML21WizardNode());
		else setSelectedNode(null);
	}
	
	@Override
	public void setParameters() {
		// nothing
	}
	
	@Override
	public boolean isCommandLineFilled() {
		return manager.getToolkit().getParameters().isCommandLineProperty("xmi");
	}
}
