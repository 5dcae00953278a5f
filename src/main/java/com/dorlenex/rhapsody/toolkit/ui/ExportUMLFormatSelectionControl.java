/*
 * Builds the export format panel: four UML version radio buttons, a check box for embedding the
 * SysML profile, one for exporting Rhapsody profiles, and an optional group of advanced export
 * flags. Each radio change runs the shared listener. That listener has the owning page write the
 * chosen metamodel and writer into the toolkit parameters, and adjusts the SysML box when the
 * active project has a SysML profile. setDefault picks the starting choice from a "format"
 * command-line property or, failing that, from whether the project is SysML. It fires Selection
 * events so the parameters match the widgets. The SysML test queries Rhapsody once and is then
 * cached.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.rhapsody.toolkit.properties.UMLVersionKind;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;
import com.telelogic.rhapsody.core.IRPProfile;
import com.telelogic.rhapsody.core.IRPProject;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ExportUMLFormatSelectionControl extends AdvancedBlocManager {

	/**
	 * One radio button per UML version; getSelectedMetamodelKind and getSelectedXMIWriter read the
	 * user's choice back from this map.
	 */
	private Map<UMLVersionKind, Button> umlChoices;
	private static String xmi10 = "XMI 1.0";
	private static String xmi11 = "XMI 1.1";
	private static String xmi12 = "XMI 1.2";
	private static String xmi21 = "XMI 2.1";
	/**
	 * Null until isSysMLModel() first queries the active project, then kept for this control.
	 */
	private Boolean isSysMLModel = null;
	/**
	 * Embed-SysML check box; it is created hidden and made visible only by setDefault.
	 */
	private static Button sysmlB = null;
	private static Button exportRhapsodyProfileB = null;
	private boolean wasInitialized = false;

	public ExportUMLFormatSelectionControl(Composite parent, ExportUMLFormatSelectionWizardPage page, ToolkitUIManager manager, String titleLabel) {
		super(parent, page, manager, titleLabel);
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		title = new Label(this, SWT.NONE);
		title.setText(titleLabel);
		createContent();
	}

	@Override
	protected void createFields() {
		rootComposite = new Composite(this, SWT.SHADOW_ETCHED_IN);
		// Two-column grid in which every widget is followed by an empty Label, so each radio or
		// check box sits alone on its row.
		rootComposite.setLayout(new GridLayout(2, false));
		rootComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		umlChoices = new HashMap<UMLVersionKind, Button>();

		Button uml21B = new Button(rootComposite, SWT.RADIO);
		uml21B.setText(UMLVersionKind.uml21.name);
		umlChoices.put(UMLVersionKind.uml21, uml21B);
		new Label(rootComposite, SWT.NONE);
		
		Button uml22B = new Button(rootComposite, SWT.RADIO);
		uml22B.setText(UMLVersionKind.uml22.name);
		umlChoices.put(UMLVersionKind.uml22, uml22B);
		new Label(rootComposite, SWT.NONE);
			
		Button uml23B = new Button(rootComposite, SWT.RADIO);
		uml23B.setText(UMLVersionKind.uml23.name);
		umlChoices.put(UMLVersionKind.uml23, uml23B);
		new Label(rootComposite, SWT.NONE);

		Button uml241B = new Button(rootComposite, SWT.RADIO);
		uml241B.setText(UMLVersionKind.uml241.name);
		umlChoices.put(UMLVersionKind.uml241, uml241B);
		new Label(rootComposite, SWT.NONE);

		// Clicks copy the check state straight into the Rhapsody parameters; the box stays hidden
		// until setDefault shows it.
		sysmlB = createCheckButton(rootComposite, "Embed SysML Profile", "embeddedSysMLProfile", true);
		sysmlB.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				manager.getToolkit().getRhapsodyParameters().setExportEmbeddedSysMLProfile(sysmlB.getSelection());
			}
		});
		sysmlB.setVisible(false);
		new Label(rootComposite, SWT.NONE);

		// Same pattern as the SysML box but visible from the start; its state drives
		// setExportRhapsodyExtension.
		exportRhapsodyProfileB = createCheckButton(rootComposite, "Export Rhapsody Profiles", "exportRHPExtension",
				true);
		exportRhapsodyProfileB
				.setToolTipText("If selected, the exported XMI will contain an additional Model for roundtrip");
		exportRhapsodyProfileB.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				manager.getToolkit().getRhapsodyParameters().setExportRhapsodyExtension(exportRhapsodyProfileB.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		new Label(rootComposite, SWT.NONE);

		// The initial choice is UML 2.1; setDefault may replace it once the page is shown.
		umlChoices.get(UMLVersionKind.uml21).setSelection(true);

	}

	/**
	 * With a "format" command-line property, the matching radio is checked and fired and all
	 * others are unchecked. If the parsed kind matches no button, every radio ends unchecked. The
	 * SysML and profile boxes are then set from their own command-line properties, and the method
	 * returns without applying the SysML defaults below.
	 */
	protected void setDefault() {
		wasInitialized = true;

		if (manager.getToolkit().getParameters().isCommandLineProperty("format")) {
			UMLVersionKind kind = manager.getToolkit().getParameters().getFormat(manager.getToolkit().getParameters().getCommandLineProperties().getProperty("format"));
			for (UMLVersionKind choiceKind : umlChoices.keySet()) {
				Button choiceButton = umlChoices.get(choiceKind);
				if (choiceKind != kind) {
					choiceButton.setSelection(false);
				} else {
					choiceButton.setSelection(true);
					// setSelection alone raises no event, so firing Selection runs the shared
					// listener and the page writes this format into the parameters.
					choiceButton.notifyListeners(SWT.Selection, new Event());
				}
			}
			// The SysML box is shown only when the property is given and the project really has a
			// SysML profile; its value falls back to false when the property yields none.
			if (sysmlB != null && manager.getToolkit().getParameters().isCommandLineProperty("embeddedSysMLProfile") && isSysMLModel()) {
				sysmlB.setVisible(true);
				sysmlB.setEnabled(true);
				sysmlB.setSelection(manager.getToolkit().getParameters().getProperty("embeddedSysMLProfile", false));
				sysmlB.notifyListeners(SWT.Selection, new Event());
			}
			if (manager.getToolkit().getParameters().isCommandLineProperty("exportRHPExtension")) {
				exportRhapsodyProfileB.setEnabled(true);
				exportRhapsodyProfileB.setSelection(manager.getToolkit().getParameters().getProperty("exportRHPExtension", true));
				exportRhapsodyProfileB.notifyListeners(SWT.Selection, new Event());
			}
			return;
		}

		// Without a command-line format, a SysML project starts on UML 2.3 with the SysML box
		// shown but unchecked, and any other project starts on UML 2.1.
		if (isSysMLModel()) {
			sysmlB.setVisible(true);
			umlChoices.get(UMLVersionKind.uml21).setSelection(false);
			umlChoices.get(UMLVersionKind.uml23).setSelection(true);
			umlChoices.get(UMLVersionKind.uml23).notifyListeners(SWT.Selection, new Event());
			sysmlB.setEnabled(true);
			sysmlB.setSelection(false);
			sysmlB.notifyListeners(SWT.Selection, new Event());
		} else {
			umlChoices.get(UMLVersionKind.uml21).setSelection(true);
			umlChoices.get(UMLVersionKind.uml21).notifyListeners(SWT.Selection, new Event());
		}
	}

	protected boolean isUMLEAEnabled() {
		return manager.getToolkit().getParameters().getEnableUMLEA();
	}

	/**
	 * Looks for an element named "SysML" of type "Profile" in the active project, run through
	 * RhapsodyAPIExec.synchExec, with a one-slot array carrying the answer out of the Runnable. No
	 * project, no profile or any exception counts as false. The answer is stored in isSysMLModel
	 * so later calls skip the query.
	 */
	protected boolean isSysMLModel() {
		if (isSysMLModel == null) {
			final boolean[] result = new boolean[1];
			try {
				RhapsodyAPIExec.synchExec(new Runnable() {

					@Override
					public void run() {
						try {
							IRPProject project = manager.getToolkit().getEngine().getActiveProject();
							if (project != null) {
								IRPProfile sysMLProfile = (IRPProfile) project.findElementsByFullName("SysML", "Profile");
								if (sysMLProfile != null) {
									result[0] = true;
								}
							}
						} catch (CoreException e) {
							result[0] = false;
						}
					}
				});
			} catch (Exception e) {
				result[0] = false;
			}
			isSysMLModel = result[0];
		}
		return isSysMLModel;

	}

	@Override
	protected void registerListener() {
		// Every version radio gets the shared selection listener and the manager's help listener.
		for (UMLVersionKind field : umlChoices.keySet()) {
			Button b = umlChoices.get(field);
			b.addSelectionListener(listener);
			b.addHelpListener(manager.getHelpListener());
		}
	}

	@Override
	protected void createAndResetListener() {
		// Shared handler for the version radios; it also compares the event source with the
		// advanced button.
		listener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				UMLVersionKind format = getSelectedMetamodelKind();

				// Any selected format routes the wizard to the UML 2.1 node; true is the only
				// value passed here.
				if (format != null && page instanceof ExportUMLFormatSelectionWizardPage) {
					((ExportUMLFormatSelectionWizardPage) page).setIsUML21Node(true);
				}

				// Recomputes metamodel and writer from the current radio state before the advanced
				// and SysML adjustments.
				page.setParameters();

				// New handling of Advanced option according to selected UML
				// button
				if (umlChoices.containsValue(e.getSource()) && advanced != null) {
					if (advancedGroup != null) {
						if (advancedGroup.isVisible()) {
							clearAdvancedProperties();
							handleAdvancedButtonSelect();
						}
					}
					// If option is changed, need to clear controls
					clearAdvancedButton();
				} else if (advanced != null && (e.getSource() == advanced)) {
					// The advanced button creates the group on its first click; after that it
					// shows the group when hidden and clears it when visible.
					if (advancedGroup == null) {
						createAdvancedProperties();
					} else {
						if (!advancedGroup.isVisible()) {
							showAdvancedProperties();
						} else {
							clearAdvancedProperties();
						}
					}
					handleAdvancedButtonSelect();
				}
				// For SysML projects the embed box follows the version: checked for UML 2.1 and
				// 2.2, unchecked for 2.3, and left as it is for 2.4.1. Firing Selection pushes the
				// new state to the parameters.
				if (isSysMLModel()) {
					if (e.getSource() == umlChoices.get(UMLVersionKind.uml21)
							|| e.getSource() == umlChoices.get(UMLVersionKind.uml22)) {
						sysmlB.setEnabled(true);
						sysmlB.setSelection(true);
						sysmlB.notifyListeners(SWT.Selection, new Event());

					} else if (e.getSource() == umlChoices.get(UMLVersionKind.uml23)) {
						sysmlB.setEnabled(true);
						sysmlB.setSelection(false);
						sysmlB.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		};
	}

	@Override
	protected void createAdvancedProperties() {
		// Relabels the toggle button and builds a two-column group of nine flag check boxes.
		advanced.setText("<< Advanced");
		advancedGroup = new Group(this, SWT.NONE);
		advancedGroup.setText("Advanced options");
		advancedGroup.setLayout(new GridLayout(2, false));
		advancedGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Any flag change rewrites all nine flags at once through the page, so no button needs its
		// own handler.
		SelectionListener advancedListener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (page instanceof ExportUMLFormatSelectionWizardPage) {
					((ExportUMLFormatSelectionWizardPage) page).setAdvancedProperties(manager.getToolkit().getRhapsodyParameters());
				}
			}
		};
		createCheckButton(advancedGroup, "Methods bodies", "exportMethods", false).addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Tags", "exportTags", false).addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Statecharts and activity diagrams", "exportStatemachines", false)
				.addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Annotations (Comments, Requirements, Constraints)", "exportAnnotations", true)
				.addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Collaborations and sequences diagrams", "exportCollaborations", false)
				.addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Description (HTML Format)", "exportDescriptionHTML", false)
				.addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Deployment diagrams", "exportDeployments", false)
				.addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Description (RTF Format)", "exportDescriptionRTF", false)
				.addSelectionListener(advancedListener);
		createCheckButton(advancedGroup, "Properties", "exportProperties", false).addSelectionListener(advancedListener);

		// Lays this control out again so the new group gets space.
		this.layout();

		// Every button held in properties gets the manager's help listener, not only the nine
		// created above.
		for (String propertyButtonName : properties.keySet()) {
			Button propertyButton = properties.get(propertyButtonName);
			propertyButton.addHelpListener(manager.getHelpListener());
		}

	}

	@Override
	public boolean getAdvancedPropertyValue(String property) {
		// A name with no button in properties reads as false.
		if (properties.get(property) != null) {
			Button pButton = properties.get(property);
			return pButton.getSelection();
		}
		return false;
	}

	/**
	 * Returns the first checked radio in HashMap iteration order, or null when none is checked.
	 */
	public UMLVersionKind getSelectedMetamodelKind() {
		for (UMLVersionKind field : umlChoices.keySet()) {
			if (umlChoices.get(field).getSelection()) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Expects a checked version, since equals is called on it. UML 2.1, 2.2 and 2.3 all use the
	 * writer named "XMI 2.1". UML 2.4.1 yields null, so setParameters leaves the writer as it was.
	 */
	public String getSelectedXMIWriter() {
		UMLVersionKind metamodelKind = getSelectedMetamodelKind();
		if (metamodelKind.equals(UMLVersionKind.uml21) || metamodelKind.equals(UMLVersionKind.uml22) || metamodelKind.equals(UMLVersionKind.uml23)) {
			return xmi21;
		} else {
			return null;
		}
	}
}
