/*
 * Shows one radio button per import method: ADD, ADD_AND_REPLACE and DIFFMERGE. Each button is
 * kept in a map keyed by its kind, and ADD starts selected. Every selection calls
 * page.setParameters, so the owning page copies the current choice into the toolkit parameters.
 * getImportMethod finds the chosen kind by scanning the map for the selected button.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters.importMethodKind;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ImportMethodControl extends Composite {

	protected ToolkitWizardPage page;
	/**
	 * A HashMap, so iteration order is not the creation order. This is harmless because SWT radio
	 * buttons in one composite allow only one selection.
	 */
	private Map<importMethodKind, Button> methods;
	
	protected ToolkitUIManager manager;
	
	public ImportMethodControl(Composite parent, ToolkitWizardPage page, ToolkitUIManager manager) {
		super(parent, SWT.NONE);
		this.page = page;
		this.manager = manager;
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.createContent();
	}
	

	protected void createContent() {
		// Main representation
		createFields();
		// Behavior
		registerListener();
	}
	
	protected void createFields() {		
		this.methods = new HashMap<importMethodKind, Button>();
		
		Button add = new Button(this, SWT.RADIO);
		add.setText(importMethodKind.ADD.literal);
		methods.put(importMethodKind.ADD, add);
		
		Button addReplace = new Button(this, SWT.RADIO);
		addReplace.setText(importMethodKind.ADD_AND_REPLACE.literal);
		methods.put(importMethodKind.ADD_AND_REPLACE, addReplace);
		
		Button diffMerge = new Button(this, SWT.RADIO);
		diffMerge.setText(importMethodKind.DIFFMERGE.literal);
		methods.put(importMethodKind.DIFFMERGE, diffMerge);
		
		// Setting the selection in code fires no SWT selection event, so this default does not
		// reach the page parameters by itself.
		add.setSelection(true);
		
		// Behavior : update the page parameters on each selection
		SelectionListener listener =  new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends selection events to both the newly selected and the deselected radio
				// button. Each call reads the current state, so the last call stores the new
				// choice.
				page.setParameters();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not handled
			}
		};
		
		add.addSelectionListener(listener);
		addReplace.addSelectionListener(listener);
		diffMerge.addSelectionListener(listener);

	}
	
	protected void registerListener() {
	
		addHelpListener(manager.getHelpListener());
		
	}
	
	public importMethodKind getImportMethod() {
		
		// Returns the kind whose button is checked, or null only if no button is selected.
		for (importMethodKind imk: methods.keySet()) {
			Button but = methods.get(imk);
			if(but.getSelection()) {
				return imk;
			}
		}
		
		return null;
	}
	
	public static importMethodKind getADD_METHOD() {
		return importMethodKind.ADD;
	}

}
