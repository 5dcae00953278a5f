package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Graphic wizard  allowing to parameter and control the toolkit behavior
 */

public abstract class ToolkitWizard extends Wizard {
	
	ToolkitUIManager manager;
	protected WizardPage mainPage;

	public ToolkitWizard(ToolkitUIManager manager) {
		super();
		this.manager = manager;
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
	}
	
	public ToolkitUIManager getManager() {
		return manager;
	}

	@Override
	public boolean performFinish() {
		return manager.performFinish();
	}

	@Override
	public boolean performCancel() {
		return manager.performCancel();
	}

	
	/**
	 * Getter of isMainPageCommandLineFilled
	 * @return the isMainPageCommandLineFilled
	 */
	public final boolean isMainPageCommandLineFilled() {
		// A main page that does not implement the interface counts as not filled.
		if (mainPage instanceof IToolkitParameterSetterWizardPage) {
			return ((IToolkitParameterSetterWizardPage) mainPage).isCommandLineFilled();
		} else {
			return false;
		}
	}
	

	/**
	 * Getter of isRecursiveCommandLineFilled
	 * @return the isRecursiveCommandLineFilled
	 */
	public final boolean isRecursiveCommandLineFilled() {
		// A wizard with no pages counts as not filled; this getPageCount call may also trigger
		// addPages.
		if (getPageCount() == 0) {
			return false;
		}
		boolean isRecursiveCommandLineFilled = true;
		// Stops at the first page that is unfilled or does not implement the interface.
		for (IWizardPage page : getPages()) {
			if (page instanceof IToolkitParameterSetterWizardPage) {
				isRecursiveCommandLineFilled = ((IToolkitParameterSetterWizardPage) page).isRecursiveCommandLineFilled();
			}else{
				isRecursiveCommandLineFilled = false;
			}
			if (!isRecursiveCommandLineFilled){
				break;
			}
		}
		return isRecursiveCommandLineFilled;
		
	}
	/**
	 * Getter of mainPage
	 * 
	 * @return the mainPage
	 */
	public WizardPage getMainPage() {
		return mainPage;
	}
		
	@Override
	public IWizardPage getPage(String pageName) {
		// Pages are added on first use, so lookups work before the dialog builds them.
		getPagesReady();
		return super.getPage(pageName);
	}

	@Override
	public int getPageCount() {
		getPagesReady();
		return super.getPageCount();
	}

	/**
	 * Warranty the pages are created before being used
	 */
	private void getPagesReady(){
		// Calls super to avoid recursing into the overridden getPageCount.
		if (super.getPageCount()==0) {
			addPages();
		}
	}
	
	/**
	 * True after {@link #addPages} method is called
	 * @return <code>true</code> when {@link #addPages} method is called
	 */
	protected boolean isPagesReady() {
		// Uses super, so this check never triggers addPages.
		if (super.getPageCount()>0) {
			return true;
		}
		return false;
	}
}
