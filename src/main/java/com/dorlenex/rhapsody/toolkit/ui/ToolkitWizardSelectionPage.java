package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;

/**
 * Graphic wizard selection page template for any parameter manipulation
 */

abstract class ToolkitWizardSelectionPage extends WizardSelectionPage implements IToolkitParameterSetterWizardPage{
	
	protected ToolkitUIManager manager;
	boolean isFinished = false;

	ToolkitWizardSelectionPage(ToolkitUIManager manager, String pageName, String title, ImageDescriptor titleImage) {
		super(pageName);
		setTitle(title);
		setImageDescriptor(titleImage);
		this.manager = manager;
	}
	
	public ToolkitUIManager getManager() {
		return manager;
	}

	/**
	 * Returns whether all the parameters are set, including subneeded parameters in following pages.
	 * @return True if all the parameters are set, false otherwise
	 */
	public boolean isRecursiveCommandLineFilled() {
		if (!isCommandLineFilled()) { 
			return false;
		}
		// This needs a selected node whose wizard is a ToolkitWizard; otherwise the page counts as
		// not filled.
		if ((getSelectedNode() == null) || !(getSelectedNode().getWizard() instanceof ToolkitWizard)) {
			return false;
		}
		return ((ToolkitWizard) getSelectedNode().getWizard()).isRecursiveCommandLineFilled();
	}

	/**
	 * Returns whether all the parameters are set, including subneeded parameters in following pages. Do not take into affect the current page.
	 * @return True if all the parameters are set, false otherwise
	 */
	public boolean isNodesRecursiveCommandLineFilled() {
		if ((getSelectedNode() == null) || !(getSelectedNode().getWizard() instanceof ToolkitWizard)) {
			return false;
		}
		return ((ToolkitWizard) getSelectedNode().getWizard()).isRecursiveCommandLineFilled();
	}
	
	/**
	 * Ensure the page is computed complete, even if selected Node has changed by command line 
	 */
	protected void manageAutomaticPageComplete() {
		// Once the following wizards are all filled, the page completes and the selection is
		// cleared. After that, setSelectedNode always stores null.
		if (isNodesRecursiveCommandLineFilled()) {
			setPageComplete(true);
			setSelectedNode(null);
			isFinished = true;
		}		
	}
	
	/**
	 * Ensure previously built wizards will not be used
	 */
	@Override
	protected void setSelectedNode(IWizardNode wizardNode) {
		// Once isFinished is true, every selection is stored as null.
		if (isFinished) {
			super.setSelectedNode(null);
		}else {
			super.setSelectedNode(wizardNode);
		}
	}

}
