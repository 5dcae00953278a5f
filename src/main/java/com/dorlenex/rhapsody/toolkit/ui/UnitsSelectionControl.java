/*
 * Builds the unit-selection panel of the export/import wizard: a title, a checkbox tree of units
 * filled by the import or export content provider depending on the manager's mode, and, in export
 * mode only, a separate-files checkbox. While the tree is filled, the content provider calls back
 * into this control to register units that never appear in the tree, either as always selected or
 * as tied to a visible parent. getSelectedElement then merges the checked tree items with these
 * hidden units, so the wizard page receives both. Every check change in the tree, and each
 * selection of the separate-files box, makes the page re-read its parameters through
 * setParameters.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A control to select which units to export or import
 *
 */
public class UnitsSelectionControl extends Composite {

	/**
	 * Created only in export mode and stays null in import mode, which is why
	 * isExportInSeparateFiles checks it.
	 */
	private Button separateFileSelection;
	private Label title;
	private Composite unitsSelectionComposite;

	private IToolkitParameterSetterWizardPage page;
	private ToolkitUIManager manager;
	private UnitsTreeViewer unitsViewer;
	
	/**
	 * Units registered by a content provider that are added to every selection, whatever is
	 * checked in the tree.
	 */
	private List<Object> hiddenUnitsAlwaysSelected = new ArrayList<Object>();
	/**
	 * Maps a parent unit to hidden units that join the selection only when that parent is in it;
	 * lookup relies on the parent's equals and hashCode. Entries are only appended, and
	 * clearHiddenUnits is the sole way to drop them.
	 */
	private Map<Object, List<Object>> hiddenUnitsSelectedWithParents = new HashMap<Object, List<Object>>();

	/**
	 * Constructor
	 * 
	 * @param parent The parent container.
	 */
	public UnitsSelectionControl(Composite parent, IToolkitParameterSetterWizardPage page, ToolkitUIManager manager, String titleLabel) {
		super(parent, SWT.NONE);
		this.page = page;
		
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.manager = manager;
		title = new Label(this, SWT.NONE);
		title.setText(titleLabel);
		
		unitsSelectionComposite = new Composite(this, SWT.NONE);
		unitsSelectionComposite.setLayout(new GridLayout(1, false));
		unitsSelectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The tree and the optional checkbox are created before layout and pack run, so that both
		// are sized.
		createContent();
		unitsSelectionComposite.layout();
		layout(true, true);
		pack();
	}

	/**
	 * Create contents of the control
	 */
	private void createContent() {

		createFields();
		registerListener();
	}

	/**
	 * Init fields and add it on the panel
	 */
	private void createFields() {
		
		unitsViewer = new UnitsTreeViewer(unitsSelectionComposite);
		unitsViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		// Import mode walks a model of namespaces and export mode walks the active Rhapsody
		// project; each provider registers its hidden units back into this control.
		if(manager.isImportMode()) {
			unitsViewer.setContentProvider(new UnitsTreeImportContentProvider(this));
		} else {
			unitsViewer.setContentProvider(new UnitsTreeExportContentProvider(this));
		}
		unitsViewer.setLabelProvider(new UnitsTreeLabelProvider(manager));
		
		// Export has the project as its single root, so two levels show the project and its units.
		if(manager.isImportMode()) {
			unitsViewer.expandToLevel(1);
		} else {
			unitsViewer.expandToLevel(2);
		}
		// All units start checked, so a tree the user never touches selects everything.
		unitsViewer.setAllChecked(true);
		

		if(!manager.isImportMode()) {
			separateFileSelection = new Button(this, SWT.CHECK);
			separateFileSelection.setText("Export in separate files");
			separateFileSelection.setSelection(manager.getToolkit().getParameters().getExportInSeparateFiles());
			separateFileSelection.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					page.setParameters();
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {}
			});
			
			// When the separate-file option came from the command line, the box keeps the value
			// read from the parameters above but is disabled, so the user cannot change it.
			if (manager.getToolkit().getParameters().isCommandLineProperty("separateFile")) {
				separateFileSelection.setEnabled(false);
			}
		}
	}

	/**
	 * Register the event listeners
	 */
	private void registerListener() {
		
		// separateFileSelection is non-null here only because createFields runs before this method
		// in createContent; swapping those calls would throw a NullPointerException in export
		// mode.
		if(!manager.isImportMode()) {
			this.separateFileSelection.addHelpListener(manager.getHelpListener());
			this.separateFileSelection.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
					// Save-as-file is set to the opposite of the separate-files state, and only
					// when the page is an ExportUnitsSelectionWizardPage.
					if(isExportInSeparateFiles()) {
						if(page instanceof ExportUnitsSelectionWizardPage) {
							((ExportUnitsSelectionWizardPage)page).setSaveAsFile(false);;
						}
					} else {
						if(page instanceof ExportUnitsSelectionWizardPage) {
							((ExportUnitsSelectionWizardPage)page).setSaveAsFile(true);;
						}
					}
					
				}
			});
		}
		
		this.unitsViewer.addCheckStateListener(new ICheckStateListener(){

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				page.setParameters();
			}
		});
		
		this.unitsSelectionComposite.addHelpListener(manager.getHelpListener());
	}
	
	public boolean isExportInSeparateFiles() {
		// Import mode has no checkbox, so it always reports false.
		if(separateFileSelection != null) {
		return separateFileSelection.getSelection();
		}
		return false;
	}
	
	/**
	 * Get list of selected units
	 * @return list of selected unit
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getSelectedElement() {
		// Builds the selection in two passes: first the checked items plus the always-selected
		// hidden units, then the hidden children of each of those. Example: if package P is
		// checked and the map holds P -> [op1, op2], the result is the checked items, the
		// always-selected units, then op1 and op2. Hidden children found in the second pass are
		// not looked up again, so only one level of hidden units is added.
		List<Object> returnList = new ArrayList<Object>(Arrays.asList(unitsViewer.getCheckedElements()));
		returnList.addAll(this.hiddenUnitsAlwaysSelected);
		List<Object> hiddenToAdd = new ArrayList<Object>();
		for(Object element : returnList){
			if(this.hiddenUnitsSelectedWithParents.containsKey(element)) {
				hiddenToAdd.addAll(this.hiddenUnitsSelectedWithParents.get(element));
			}
		}
		returnList.addAll(hiddenToAdd);
		return returnList;
	}
	
	/**
	 * Get list of hidden units contained in gray checked units
	 * @return list of hidden units of gray checked units
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getGrayedElementContent() {
		// Returns only the hidden units registered under grayed items, not the grayed items
		// themselves; a grayed item with no map entry contributes nothing.
		List<Object> returnList = new ArrayList<Object>(Arrays.asList(unitsViewer.getGrayedElements()));
		List<Object> hiddenToAdd = new ArrayList<Object>();
		for(Object element : returnList){
			if(this.hiddenUnitsSelectedWithParents.containsKey(element)) {
				hiddenToAdd.addAll(this.hiddenUnitsSelectedWithParents.get(element));
			}
		}
		return hiddenToAdd;
	}
	
	/**
	 * check if all unit items are selected
	 * @return true if all element are selected
	 */
	public boolean getAllElementsAreSelected() {
		return unitsViewer.getAllElementsAreSelected();
	}

	/**
	 * @return the unitsViewer
	 */
	public UnitsTreeViewer getUnitsViewer() {
		return unitsViewer;
	}

	/* Add Hidden units always selected */
	void addHiddenUnitsAlwaysSelected(Object element) {
		hiddenUnitsAlwaysSelected.add(element);
	}

	/*Add Hidden units selected with his parent*/
	void addHiddenUnitsSelectedWithParents(Object parent, Object element) {
		List<Object> selectedUnits;
		if(hiddenUnitsSelectedWithParents.containsKey(parent)) {
			selectedUnits = hiddenUnitsSelectedWithParents.get(parent);
		} else {
			selectedUnits = new ArrayList<Object>();
		}
		selectedUnits.add(element);
		// The list is stored only when it was just created, which is when its first add leaves the
		// size at 1; an existing list is changed in place and is already in the map. Duplicate
		// elements are not filtered.
		if(selectedUnits.size() == 1) {
			hiddenUnitsSelectedWithParents.put(parent, selectedUnits);
		}
	}

	/*Clear the list of hidden units*/
	void clearHiddenUnits() {
		hiddenUnitsAlwaysSelected.clear();
		hiddenUnitsSelectedWithParents.clear();
	}

}
