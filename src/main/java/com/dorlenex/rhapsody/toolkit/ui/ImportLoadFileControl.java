/*
 * Builds the file-choosing panel of the import wizard's first page, with a ShowFileControl as its
 * root composite. Each edit of the file name field re-runs manageUMLVersion. That method reads the
 * metamodel kind the root composite detected. Only when the kind is UML 2.1 does it mark the page
 * complete and select the UML 2.1 wizard node; otherwise the page is incomplete and no node is
 * selected. It then resets the advanced button. Content is built once the layout is set, and the
 * UML check runs at its end, so the page state matches the field from the start.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.rhapsody.toolkit.properties.UMLVersionKind;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ImportLoadFileControl extends AdvancedBlocManager{
	
	/**
	 * Created in createAndResetListener and attached to the file name field in registerListener,
	 * so it must exist before registerListener runs.
	 */
	private ModifyListener modifyListener;
		
	/**
	 * Flag to tell if this box has already been initialized
	 */
	
	protected boolean wasInitialized = false;
	
	public ImportLoadFileControl(Composite parent, ImportLoadFileWizardPage page, ToolkitUIManager manager, String titleLabel) {
		super(parent, page, manager, titleLabel);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Runs only after the single-column grid layout is set, so the children created here are
		// laid out in it.
		this.createContent();
	}
	
	@Override
	protected void createContent() {
		super.createContent();

		// Manage UML version
		manageUMLVersion();
	}

	@Override
	protected void createFields() {
		// The casts to ShowFileControl in getMetamodelKind and registerListener depend on the root
		// composite being this type.
		rootComposite = new ShowFileControl(this, page, manager, titleLabel);
		title = ((ShowFileControl) rootComposite).getTitle();
	}
	
	@Override
	protected void createAndResetListener() {
		listener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not handled
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {			
				if (advanced != null){
					if (e.getSource() == advanced){
						// The first click on the advanced button creates the group. Later clicks
						// toggle it: hide it if it is visible, show it if not.
						if (advancedGroup == null){
							createAdvancedProperties();
						} else {
							if (advancedGroup != null && advancedGroup.isVisible()){
								clearAdvancedProperties();							
							} else {
								showAdvancedProperties();					
							}
						}
						handleAdvancedButtonSelect();
					}
				}
			}
		};
		
		modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				manageUMLVersion();
			}
		};
	}
	
	
	protected void manageUMLVersion() {
		UMLVersionKind format = getMetamodelKind();
		// Compares metamodel IDs rather than enum identity. A null kind, such as when no
		// recognised file is chosen, falls into the else branch and leaves the page incomplete.
		if (format != null && UMLVersionKind.uml21.metamodelID.equals(format.metamodelID)) {
			page.setPageComplete(true);
			if(page instanceof ImportLoadFileWizardPage)
				((ImportLoadFileWizardPage)page).setIsUML21WizardNode(true);
		} else {
			page.setPageComplete(false);
			if(page instanceof ImportLoadFileWizardPage)
				((ImportLoadFileWizardPage)page).setIsUML21WizardNode(false);
		}

		// Manage advanced button
		if (advanced != null) {
			// Hides an open advanced group before the button is reset, so the button state and the
			// group do not disagree after the file changes.
			if (advancedGroup != null && advancedGroup.isVisible()){
				clearAdvancedProperties();							
			}
			clearAdvancedButton();
			handleAdvancedButtonSelect();
		}
	}
	
	public UMLVersionKind getMetamodelKind() {
		return ((ShowFileControl)rootComposite).getImportMetamodel();
	}

	@Override
	protected void createAdvancedProperties() {
		// Nothing to do
	}
	
	@Override
	protected void registerListener() {
		((ShowFileControl)rootComposite).getFileName().addModifyListener(modifyListener);
	
		for (String propertyButtonName: properties.keySet()){
			Button propertyButton = properties.get(propertyButtonName);
			propertyButton.addHelpListener(manager.getHelpListener());
		}
	}

}
