/*
 * Wizard page where the user picks the model units to export. The units tree is loaded from the
 * Rhapsody application when the control is created. It is reloaded whenever the page is shown
 * again after the active project's last-modified time has changed. setParameters copies the
 * checked and grayed units and the separate-files flag into the toolkit parameters. The same flag
 * picks the next node: a single save file, or a save directory for separate files.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Composite;

public class ExportUnitsSelectionWizardPage extends ToolkitWizardSelectionPage implements IPageChangedListener {
	private UnitsSelectionControl unitsSelection;
	ExportSaveFileWizardNode saveFileWizardNode;
	ExportSaveDirectoryWizardNode saveDirectoryWizardNode;

	private static String titleLabel = "Please select units to export:";

	ExportUnitsSelectionWizardPage(ToolkitUIManager manager, String pageTitle) {
		super(manager, "ExportUnitsSelectionWizardPage", pageTitle, manager.getImageRegistry().getDescriptor(manager.getIconFileName()));
		this.setDescription(ExportWizard.DESCRIPTION);
	}

	public void createControl(Composite parent) {
		unitsSelection = new UnitsSelectionControl(parent, this, manager, titleLabel);
		this.setControl(unitsSelection);
		// Both nodes are created before setSaveAsFile so it never selects a null node.
		this.saveFileWizardNode = new ExportSaveFileWizardNode(manager);
		this.saveDirectoryWizardNode = new ExportSaveDirectoryWizardNode(manager);

		setSaveAsFile(!unitsSelection.isExportInSeparateFiles());
		updateTreeViewer();
		manageAutomaticPageComplete();
	}

	public void setParameters() {
		RhapsodyXMIToolkitParameters parameters = manager.getToolkit().getParameters();

		parameters.setExportInSeparateFiles(unitsSelection.isExportInSeparateFiles());
		setSaveAsFile(!unitsSelection.isExportInSeparateFiles());
		// The grayed elements' content is appended to the checked elements in the list handed to
		// the parameters.
		List<Object> selectedElement = unitsSelection.getSelectedElement();
		selectedElement.addAll(unitsSelection.getGrayedElementContent());
		parameters.setSelectedUnitsToExport(selectedElement);
		parameters.setAllUnitsAreSelected(unitsSelection.getAllElementsAreSelected());
	}

	void setSaveAsFile(boolean set) {
		if (set)
			this.setSelectedNode(this.saveFileWizardNode);
		else
			this.setSelectedNode(this.saveDirectoryWizardNode);
	}

	/**
	 * Project timestamp recorded at the last tree reload; null until the first reload.
	 */
	private String lastModifiedTime = null;

	private boolean isOutOfDate() {
		return !getRhapsodyModifiedTime().equals(this.lastModifiedTime);
	}

	/**
	 * Reads the active project's last-modified time through synchExec; a CoreException is printed
	 * and gives an empty string instead.
	 */
	private String getRhapsodyModifiedTime() {
		final String[] result = new String[1];
		try {
			RhapsodyAPIExec.synchExec(new Runnable() {

				public void run() {
					result[0] = manager.getToolkit().getEngine().getApplication().activeProject().getLastModifiedTime();
				} });
		} catch (CoreException e) {
			result[0] = "";
			e.printStackTrace();
		}
		return result[0];
	}

	/**
	 * Does nothing while the control or its viewer is missing. The timestamp is taken before
	 * reloading, so pageChanged compares against the state the reload started from.
	 */
	private void updateTreeViewer() {
		if (this.unitsSelection != null && this.unitsSelection.getUnitsViewer() != null) {
			this.lastModifiedTime = getRhapsodyModifiedTime();

			SafeRunnable.run(new RhapsodySafeRunnable(this.getShell()) {
				public void run() throws Exception {
					// Reload the units tree in the wizard container so that progress is shown
					ExportUnitsSelectionWizardPage.this.getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Refreshing Rhapsody Model...", IProgressMonitor.UNKNOWN);
							manager.getDisplay().syncExec(new Runnable() {
								public void run() {
									UnitsTreeViewer unitsViewer = unitsSelection.getUnitsViewer();

									unitsSelection.clearHiddenUnits();
									unitsViewer.setInput(manager.getToolkit().getEngine().getApplication());

									// Leaves the tree opened to two levels with every unit
									// checked.
									unitsViewer.expandAll();
									unitsViewer.collapseAll();
									unitsViewer.expandToLevel(2);
									unitsViewer.setAllChecked(true);
								}
							});
							monitor.done();
						}
					});
				}
			});
		}
	}

	/**
	 * Reloads only when this page becomes the selected one and the project changed since the last
	 * reload.
	 */
	public void pageChanged(PageChangedEvent event) {
		if (event.getSelectedPage() == this) {
			if (isOutOfDate()) {
				updateTreeViewer();
			}
		}
	}

	/**
	 * Filled only when both "units" and "separateFile" are given on the command line.
	 */
	public boolean isCommandLineFilled() {
		if (manager.getToolkit().getParameters().isCommandLineProperty("units")
				&& manager.getToolkit().getParameters().isCommandLineProperty("separateFile")) {
			return true;
		} else {
			return false;
		}

	}
}
