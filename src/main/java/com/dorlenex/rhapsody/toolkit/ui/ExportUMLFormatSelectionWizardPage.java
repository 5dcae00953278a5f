/*
 * Wizard page that hosts the export format control and turns its choices into toolkit parameters.
 * createControl builds the control, applies its defaults and makes the UML 2.1 node the next step.
 * The control's listeners then call back setParameters, setAdvancedProperties and setIsUML21Node
 * as the user changes options.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.properties.UMLVersionKind;

import org.eclipse.swt.widgets.Composite;

class ExportUMLFormatSelectionWizardPage extends ToolkitWizardSelectionPage {
	private ExportUMLFormatSelectionControl selectExportFormat;
	ExportUML21WizardNode uml21WizardNode;
	ExportSaveFileWizardNode saveFileWizardNode;

	private static String titleLabel = "Please select the export format:";
	
	ExportUMLFormatSelectionWizardPage(ToolkitUIManager manager, String pageTitle) {
		super(manager, "ExportUMLFormatSelectionWizardPage", pageTitle, manager.getImageRegistry().getDescriptor("export.png"));
		this.setDescription(ExportWizard.DESCRIPTION);
		
		this.uml21WizardNode = new ExportUML21WizardNode(manager);
		this.saveFileWizardNode = new ExportSaveFileWizardNode(manager);
	}

	public void createControl(Composite parent) {
		// The field must be set before setDefault runs, because the Selection events it fires call
		// setParameters, which reads selectExportFormat.
		this.selectExportFormat = new ExportUMLFormatSelectionControl(parent, this, manager, titleLabel);
		this.setControl(selectExportFormat);
		selectExportFormat.setDefault();	
		this.setSelectedNode(uml21WizardNode);
	}

	/**
	 * Looks up the metamodel for the chosen version, then asks it for a writer descriptor by the
	 * control's writer name. With no version checked nothing changes. A null writer name keeps the
	 * previous writer, and a CoreException is printed and also leaves it unchanged.
	 */
	public void setParameters() {
		RhapsodyXMIToolkitParameters parameters = manager.getToolkit().getRhapsodyParameters();
		UMLVersionKind format = selectExportFormat.getSelectedMetamodelKind();
		if (format != null) {
			parameters.setSelectedMetamodel(
					parameters.getMetamodelFromCommandLineFormat(format), format);

			String xmiWriter = selectExportFormat.getSelectedXMIWriter();
			if (xmiWriter != null) {
				try {
					parameters.setSelectedWriter(parameters.getSelectedMetamodel().getModelWriterDescriptor(xmiWriter));
				} catch (CoreException e) {
					e.printStackTrace();
				} 
			}
		}
	}

	/**
	 * Copies all nine advanced flags from the control; a flag whose check box does not exist is
	 * written as false.
	 */
	void setAdvancedProperties(RhapsodyXMIToolkitParameters parameters) {
		parameters.setExportMethods(this.selectExportFormat
				.getAdvancedPropertyValue("exportMethods"));
		parameters.setExportStatemachines(this.selectExportFormat
				.getAdvancedPropertyValue("exportStatemachines"));
		parameters.setExportCollaborations(this.selectExportFormat
				.getAdvancedPropertyValue("exportCollaborations"));
		parameters.setExportDeployments(this.selectExportFormat
				.getAdvancedPropertyValue("exportDeployments"));
		parameters.setExportProperties(this.selectExportFormat
				.getAdvancedPropertyValue("exportProperties"));
		parameters.setExportTags(this.selectExportFormat
				.getAdvancedPropertyValue("exportTags"));
		parameters.setExportAnnotations(this.selectExportFormat
				.getAdvancedPropertyValue("exportAnnotations"));
		parameters.setExportDescriptionHTML(this.selectExportFormat.getAdvancedPropertyValue("exportDescriptionHTML"));
		parameters.setExportDescriptionRTF(this.selectExportFormat.getAdvancedPropertyValue("exportDescriptionRTF"));
	}
	
	/**
	 * true selects the UML 2.1 node, false the save-file node.
	 */
	void setIsUML21Node(boolean is){
		if (is)
			this.setSelectedNode(uml21WizardNode);
		else
			this.setSelectedNode(saveFileWizardNode);
	}

	/**
	 * Counts as filled as soon as a "format" property is given on the command line.
	 */
	public boolean isCommandLineFilled() {
		return manager.getToolkit().getParameters().isCommandLineProperty("format");
	}
}
