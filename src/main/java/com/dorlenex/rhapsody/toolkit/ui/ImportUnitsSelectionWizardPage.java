/*
 * Lets the user pick which UML units of the chosen XMI model to import. The model is loaded
 * through manager.getImportModel inside the wizard container's forked, cancelable run with a
 * progress monitor. The tree is then filled on the UI thread through syncExec. As a page-changed
 * listener, the page reloads only when it becomes the selected page and the manager's XMI file
 * name differs from the one last loaded. setParameters copies the selected namespaces and the
 * all-selected flag into the toolkit parameters.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Composite;

public class ImportUnitsSelectionWizardPage extends ToolkitWizardPage implements IPageChangedListener {
	
	private UnitsSelectionControl unitsSelection;
	private static String titleLabel = "Please select units to import:";
	private static String pageDescription = "Select UML units to import in Rhapsody";
	/**
	 * Null until the first load, so the first time the page is shown it counts as out of date.
	 */
	private String lastXMIFileName = null;

	ImportUnitsSelectionWizardPage(ToolkitUIManager manager, String pageTitle) {
		super(manager, "ImportUnitsSelectionWizardPage", pageTitle, manager.getImageRegistry().getDescriptor(manager.getIconFileName()));
		setDescription(pageDescription);
	}

	@Override
	public void createControl(Composite parent) {
		// Main custom component
		unitsSelection = new UnitsSelectionControl(parent, this, manager, titleLabel);
		setControl(unitsSelection);
		
		// Wizard structure
		setPageComplete(true);
		updateTreeViewer();
	}

	@Override
	public void setParameters() {
		RhapsodyXMIToolkitParameters rhapsodyParameters = manager.getToolkit().getParameters();
		rhapsodyParameters.setSelectedNamespacesToImport(unitsSelection.getSelectedElement());
		rhapsodyParameters.setAllUnitsAreSelected(unitsSelection.getAllElementsAreSelected());
	}

	private boolean isOutOfDate() {
		// For example, after "a.xmi" is loaded, returning to the page with the same name skips the
		// reload. Picking another file triggers a reload.
		if (manager.getXMIFilename().equals(lastXMIFileName)) {
			return false;
		} else {
			return true;
		}
	}

	private void updateTreeViewer() {
		// Skips loading if the control or its tree viewer has not been created yet.
		if (unitsSelection!=null && unitsSelection.getUnitsViewer()!=null) {
			// Exceptions thrown here go to RhapsodySafeRunnable.handleException, which unwraps
			// them and shows an error dialog on this page's shell.
			SafeRunnable.run(new RhapsodySafeRunnable(getShell()) {
				@Override
				public void run() throws Exception {
					// fork=true runs the load off the UI thread, and cancelable=true lets the user
					// cancel it.
					getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Loading UML Model...", IProgressMonitor.UNKNOWN);
							
							// Recorded before loading, so a load that fails still counts as
							// current until the file name changes.
							lastXMIFileName = manager.getXMIFilename();
							try {
								final Model model = manager.getImportModel();
								// Widgets may only be touched on the UI thread. syncExec blocks
								// the worker until the tree has been refilled.
								manager.getDisplay().syncExec(new Runnable() {
									@Override
									public void run() {
										final UnitsTreeViewer unitsViewer = unitsSelection.getUnitsViewer();
										
										// clear hidden namespaces from previous tree input
										unitsSelection.clearHiddenUnits();

										// build the new tree from the database structure
										unitsViewer.setInput(model);

										// expand all children for first layer
										unitsViewer.expandToLevel(1);
										
										// initial check (required to compute hidden namespaces, else the next check override the hidden namespaces)
										unitsViewer.setAllChecked(true);
									}
								});
							} catch (CoreException ex) {
								// Wrapping the exception lets the container rethrow it, and
								// handleException unwraps it again. monitor.done is not reached on
								// this path.
								throw new InvocationTargetException(ex);
							}
							monitor.done();
						}
					});
				}
			});			
		}
	}
	
	@Override
	public void pageChanged(PageChangedEvent event) {
		if (event.getSelectedPage() == this) {
			if (isOutOfDate()) {
				updateTreeViewer();
			}
		}
	}	
	
	public boolean isCommandLineFilled() {
		return manager.getToolkit().getParameters().isCommandLineProperty("units");
	}
}
