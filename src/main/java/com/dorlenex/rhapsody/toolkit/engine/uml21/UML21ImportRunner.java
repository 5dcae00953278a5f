package com.dorlenex.rhapsody.toolkit.engine.uml21;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.eval.Evaluable;
import com.dorlenex.mdw.core.eval.EvaluationContext;
import com.dorlenex.mdw.core.eval.project.Project;
import com.dorlenex.mdw.core.model.MDWObject;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.mdw.core.util.progress.ProgressMonitor;
import com.dorlenex.mdw.metamodel.rhapsody.util.Counter;
import com.dorlenex.mdw.metamodel.uml21.Namespace;
import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLResource;
import com.dorlenex.rhapsody.toolkit.engine.EngineContext;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.properties.UMLVersionKind;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;
import com.telelogic.rhapsody.core.IRPApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/** 
 * Class responsible to compute the UML to Rhapsody imports.
 */
public class UML21ImportRunner extends UML21EngineRunner {

	// possible extensions of the diagram file
	private static final String DIAGRAM_EXTENSION = "di"; 

	private IRPApplication rhpApp = null;
	
	/**
	 * Constructor of {@link UML21ImportRunner}
	 * @param context the {@link EngineContext} correspoding to the runtime environment for the import
	 * @param toolkitDirectory the root directory of the toolkit
	 * @param rhpApp the target Rhapsody application
	 */
	public UML21ImportRunner(EngineContext context, String toolkitDirectory, IRPApplication rhpApp) {
		super(context, toolkitDirectory);
		this.rhpApp = rhpApp;
	}

	@Override
	protected File getTransformationPluginPath() {
		return new File(getMDWorkbenchFolder(), getRhapsodyPlugin(getMDWorkbenchFolder(), "com.dorlenex.mdw.UML21toRhapsody_"));
	}
	
	/**
	 * Returns the reader to use for the UML file, or null, in which case run falls back to the
	 * "XMI" reader. The reader selected in the parameters is replaced only when "forcedReader"
	 * names a descriptor the selected metamodel knows.
	 */
	public static ConnectorDescriptor getUMLModelConnector(RhapsodyXMIToolkitParameters params) throws CoreException {
		if (params.getFormat() == UMLVersionKind.uml21EA){
			ConnectorDescriptor modelReaderDescriptor = params.getSelectedMetamodel().getModelReaderDescriptor(UMLVersionKind.uml21EA.readerName);

			modelReaderDescriptor.setProperty("ea.xmi.parseExtensions.list", "properties.documentation,documentation.value"); //$NON-NLS-1$ //$NON-NLS-2$
			modelReaderDescriptor.setProperty("ea.xmi.postfix", "FIX_ILLEGAL_TRANSITIONS"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// activate the "parse diagram" property, if it exits => not always present, so not considering the CoreException
			try {
				ConnectorDescriptor modelReaderDescriptor = params.getSelectedMetamodel().getModelReaderDescriptor("XMI");
				modelReaderDescriptor.setProperty("parseEAExtensions", true);
				modelReaderDescriptor.setProperty("parseDiagrams", true);
			} catch (CoreException e) {
				// do nothing
			}
		}

		
		ConnectorDescriptor selectedReader = params.getSelectedReader();
		
		//check if replacement is needed
		String forcedReaderName = params.getProperty("forcedReader", null);
		if (forcedReaderName != null) {
			ConnectorDescriptor forcedReader = params.getSelectedMetamodel().getModelReaderDescriptor(forcedReaderName);
			// An unknown forced reader name is ignored and the selected reader is kept.
			if (forcedReader != null) {
				selectedReader = forcedReader;
			}
		}
		return selectedReader;
	}
	
	@Override
	public void run(ProgressMonitor monitor) throws CoreException {
		
		// 1) Read UML Model
		final Model umlModel;
		// A model read earlier is reused, so the XMI file is not parsed twice.
		if (context.getParameters().getAlreadyReadImportModel()!=null){ //the UML model was already read
			umlModel = context.getParameters().getAlreadyReadImportModel();
		} else {
			ConnectorDescriptor selectedReader = getUMLModelConnector(context.getParameters());
			umlModel = context.getParameters().getMDWorkbench().getMetamodelManager()
					.getMetamodel("uml21").readModel(selectedReader != null ? selectedReader.getName() : "XMI", getContext().getParameters().getXMIFilename());
		}
		
		// 2) Associate the diagram file (if it exits)
		if (umlModel.getInstances("Diagram").isEmpty()) { //no diagram were found... trying to find a diagram file with the same name
			try {
				File diFile = context.getParameters().getAdditionalDiagramFile(context.getParameters().getXMIFilename());	// could be null
				if (diFile != null && diFile.exists()) {
					// a diram file with the same name has been found... associate it
					ResourceSet resourceSet = ((MDWObject) umlModel.getInstances("Element", true).first()).eResource().getResourceSet();
					// Registers the "di" extension so createResource builds an XMI2UMLResource for
					// the diagram file.
					resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(DIAGRAM_EXTENSION, XMI2UMLResource.Factory.INSTANCE);
					Resource rsDi = resourceSet.createResource(URI.createFileURI(diFile.getAbsolutePath()));
					try {
						Map<String, Object> options = new HashMap<String, Object>();
						options.put("RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
						options.put("PROCESS_DANGLING_HREF", "RECORD");
						// On IOException, whatever part of the file was loaded is still added
						// below.
						rsDi.load(options);
					} catch (IOException ex) {
						// do nothing
					}
					for (Iterator<EObject> it = rsDi.getAllContents(); it.hasNext(); ) {
						EObject object = it.next();
						// Only MDWObject contents can be added to the model; other EObjects are
						// skipped.
						if (object instanceof MDWObject) {
							umlModel.add((MDWObject) object);
						}
					}
				}
			} catch (Exception ex) {
				// Any failure while attaching diagrams is logged, not thrown, and the import
				// continues without those layouts.
				context.getOutLogger().info("An exception occured when searching diagrams. Some diagram layouts could be lost.", ex);
			}
		}
		
		// 3) Create Rhapsody model
		final Model rhaModel = context.getParameters().getMDWorkbench().getMetamodelManager()
				.getMetamodel("rhapsody").createModel();
				
		// 4) Find selected packages
		final String namespaces;
		if (context.getParameters().getAllUnitsAreSelected()){ //all the models will be import
			// An empty string tells runPartial to import every unit.
			namespaces = ""; //$NON-NLS-1$
		} else {
			namespaces = getUnitsSelection(context.getParameters().getSelectedNamespacesToImport());
		}
		
		// 5) Load Project
		final Project project = getProject("UML2rhapsody");
		
		// 6) Langage
		final String[] language = new String[1];
		// The language is read through RhapsodyAPIExec; the one-element array lets the Runnable
		// hand the value out, since captured locals must be final.
		RhapsodyAPIExec.synchExec(new Runnable() {

			public void run() {
				language[0] = UML21ImportRunner.this.rhpApp.getLanguage();
			}
			
		});

		final Properties userProperties = context.getParameters().getUserProperties();

		// 7) Evaluate project
		context.getParameters().getMDWorkbench().getConfiguration().setLogger(new EventToPrintLogger(context.getOutLogger(), context.getErrLogger()));
		context.getParameters().getMDWorkbench().getEvaluationManager().evaluate(project, new Evaluable() {

			public void evaluate(EvaluationContext context) throws CoreException {
				List<Object> ruleSetArguments = new ArrayList<Object>();
				ruleSetArguments.add(umlModel);
				ruleSetArguments.add(rhaModel);
				ruleSetArguments.add(language[0]);
				List<Object> ruleArguments = new ArrayList<Object>();
				ruleArguments.add(namespaces);
				// User properties are copied into the evaluation context before the rule runs, so
				// the rules can read them as context properties.
				for (String key: userProperties.keySet().toArray(new String[0])) {
					context.setProperty(key, userProperties.getProperty(key));
				}
				context.evaluateRule("com.dorlenex.mdw.UML21toRhapsody.rulesets.frameworkRuleset", //$NON-NLS-1$
						ruleSetArguments, "runPartial", ruleArguments); //$NON-NLS-1$
			}
			
		}, monitor);
		
		// 8) Write model into Rhapsody
		Map<String, Object> writingOptions = new HashMap<String, Object>();
		final Counter counter = new Counter();
		ConnectorDescriptor rapDesc = context.getParameters().getMDWorkbench().getMetamodelManager().getMetamodel("rhapsody").getModelWriterDescriptor("Rhapsody Application");
		// The previous importLevel is saved because this shared descriptor is forced to "Package"
		// for this write and set back at the end.
		Object lastImportLevel = rapDesc.getProperty("importLevel");
		rapDesc.setProperty("importLevel", "Package");
		// The writer counts processed elements into this counter; counter.size() gives the
		// "imported elements" figure logged below.
		writingOptions.put("mdw.connector.countProcessedElements", counter);
		final boolean isRhapsodyCL = context.getParameters().isRhapsodyCL();
		// With Rhapsody CL the diagram writer is not used.
		if (isRhapsodyCL) {
			ConnectorDescriptor writer = rhaModel.getMetamodel().getModelWriterDescriptor("Rhapsody Application");
			// does not use the diagram writer
			writer.setProperty("importDiagrams", false);
		}
		if (context.getParameters().getIsPlugin()){
			ConnectorDescriptor writer = rhaModel.getMetamodel().getModelWriterDescriptor("Rhapsody Application");
			// set the active application as a property
			writer.setProperty("activeApplication", context.getXMIEngine().getApplication());
		}
		try {
			// ADD writes straight into Rhapsody, ADD_AND_REPLACE merges, DIFFMERGE opens a merge
			// session, and any other method throws.
			if (context.getParameters().getImportMethod() == RhapsodyXMIToolkitParameters.importMethodKind.ADD) {
				// write and count elements imported
				rhaModel.write("Rhapsody Application", "", writingOptions); //$NON-NLS-1$
				context.getDirectOutLogger().info(counter.size() + " imported elements.\n" + //$NON-NLS-1$
						"Complete logs at " + context.getParameters().getLogDirectory()); //$NON-NLS-1$
			} else if (context.getParameters().getImportMethod() == RhapsodyXMIToolkitParameters.importMethodKind.ADD_AND_REPLACE) {
				try {
					monitor.subTask("Merging in the model..."); //$NON-NLS-1$
					RhapsodyWriter.addToModel(context, rhpApp, context.getParameters().getMDWorkbench(), umlModel, rhaModel, namespaces, context.getParameters().getLogDirectory(), writingOptions);
				} catch (Exception ex) {
					// Merge errors are logged, and the count is still reported from the finally block.
					context.getOutLogger().error("Error when writing into Rhapsody", ex); //$NON-NLS-1$
				} finally {
					// add and count elements imported in the model
					context.getDirectOutLogger().info(counter.size() + " imported elements.\n" + //$NON-NLS-1$
							"Complete logs at " + context.getParameters().getLogDirectory()); //$NON-NLS-1$
				}
			} else if (context.getParameters().getImportMethod() == RhapsodyXMIToolkitParameters.importMethodKind.DIFFMERGE) {
				try {
					monitor.subTask("Launching DiffMerge..."); //$NON-NLS-1$
					RhapsodyWriter.launchDiffMerge(context, rhpApp, context.getParameters().getMDWorkbench(), umlModel, rhaModel, context.getParameters().getLogDirectory(), writingOptions);
				} catch (Exception ex) {
					context.getOutLogger().error("Error when writing into Rhapsody", ex); //$NON-NLS-1$
				}
			} else {
				throw new CoreException("The method " + context.getParameters().getImportMethod().literal + " is not implemented" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			// Sets importLevel back to the value saved before writing, whatever the outcome.
			rapDesc.setProperty("importLevel", lastImportLevel);
		}
	}


	/**
	 * Get the selected packages for importing them with the MDW UML2Rhapsody project.
	 * @return String with selected packages qualified names separated by commas.
	 */
	private String getUnitsSelection(List<Object> selectedUnits) {
		String unitsSelection = ""; //$NON-NLS-1$
		for (Object unitObject : selectedUnits) {
			if (unitObject instanceof Namespace) {
				Namespace unit = (Namespace) unitObject;
				if (unitsSelection.length() > 0) {
					unitsSelection += ","; //$NON-NLS-1$
				}
				unitsSelection += unit.getQualifiedName();
			} else if (unitObject instanceof String) {
				if (unitsSelection.length() > 0) {
					unitsSelection += ","; //$NON-NLS-1$
				}
				unitsSelection +=(String) unitObject;
			}
		}
		return unitsSelection;
	}

}
