/*
 * Exports the Rhapsody model open in the application to UML 2.1. run picks a Rhapsody reader
 * connector from system properties, reads the model using the toolkit's Properties.ini, and builds
 * a selection string of unit GUIDs. It then evaluates the Rhapsody-to-UML ruleset with the
 * Rhapsody model, a fresh empty UML model and the extension flag. UnitSplitter then writes the UML
 * model out using the XMI file name and the separate-file, UML version and SysML profile settings.
 * The element count it returns is reported.
 */
package com.dorlenex.rhapsody.toolkit.engine.uml21;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.eval.Evaluable;
import com.dorlenex.mdw.core.eval.EvaluationContext;
import com.dorlenex.mdw.core.eval.project.Project;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.mdw.core.util.progress.ProgressMonitor;
import com.dorlenex.rhapsody.toolkit.engine.EngineContext;
import com.dorlenex.rhapsody.toolkit.util.RhapsodyUnitHandler;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UML21ExportRunner extends UML21EngineRunner {

   /**
    * Read with Boolean.getBoolean, so the switch is on only when the system property equals
    * "true", ignoring case.
    */
   public static String rhapsodyCOMConnectorSwitcherKey     = "rhapsody.com.connector.switcher";
   public static String rhapsodyEmbeddedConnectorSwitcherKey = "rhapsody.embedded.connector.switcher";
   
   public UML21ExportRunner(EngineContext context, String toolkitDirectory) {
      super(context, toolkitDirectory);
   }

   @Override
   protected File getRhapsodyUMLSharedPluginPath() {
      return new File(getMDWorkbenchFolder(), getRhapsodyPlugin(getMDWorkbenchFolder(), "com.dorlenex.mdw.rhapsodyUmlShared_"));
   }

   @Override
   protected File getTransformationPluginPath() {
      // The transformation plugin is the Rhapsody2UML21 jar or folder found by prefix.
      return new File(getMDWorkbenchFolder(), getRhapsodyPlugin(getMDWorkbenchFolder(), "com.dorlenex.mdw.Rhapsody2UML21_"));
   }
   
   public void run(ProgressMonitor monitor) throws CoreException {
      
      // Default connector. The embedded switch is checked last, so it wins when both switches are
      // set.
      String RhapsodyConnectorID = "Rhapsody On-Demand";
      if (Boolean.getBoolean(rhapsodyCOMConnectorSwitcherKey)){
    	  RhapsodyConnectorID = "Rhapsody Application";
      }
      if (Boolean.getBoolean(rhapsodyEmbeddedConnectorSwitcherKey)){
    	  RhapsodyConnectorID = "Rhapsody Embedded On-Demand";
      }
      ConnectorDescriptor rodDesc = context.getParameters().getMDWorkbench().getMetamodelManager().getMetamodel("rhapsody").getModelReaderDescriptor(RhapsodyConnectorID);
      // Hands the reader the application the engine already holds.
      rodDesc.setProperty("activeApplication", context.getXMIEngine().getApplication());
      boolean isRhapsodyCL = context.getParameters().isRhapsodyCL();
      if (isRhapsodyCL) {
         // Diagram export is turned off when running under RhapsodyCL.
         rodDesc.setProperty("exportDiagrams", false);
      }

      final Model umlModel = context.getParameters().getMDWorkbench().getMetamodelManager().getMetamodel("uml21").createModel();
      final Model rhaModel = context.getParameters().getMDWorkbench().getMetamodelManager().getMetamodel("rhapsody").readModel(RhapsodyConnectorID, new File(toolkitDirectory, "Properties.ini").getAbsolutePath());

      // Empty when the whole project is selected. Otherwise a comma-joined list of GUIDs, passed
      // unchanged to the rule and to UnitSplitter.
      final String namespaces = getUnitsSelection(getContext().getParameters().getSelectedUnitsToExport());

      Project project = getProject("rhapsody2UML");
      context.getParameters().getMDWorkbench().getConfiguration().setLogger(new EventToPrintLogger(context.getOutLogger(), context.getErrLogger()));

      // For example, "exportRHPExtension=true".
      final String exportRHPExtension = "exportRHPExtension="+Boolean.toString(context.getParameters().getExportRhapsodyExtension());

      context.getParameters().getMDWorkbench().getEvaluationManager().evaluate(project, new Evaluable() {
		@Override
		public void evaluate(EvaluationContext context) throws CoreException {
	         // Ruleset arguments are the Rhapsody model, the UML model and the extension flag, in
	         // that order. The rule "run" receives only the selection string.
	         List<Object> ruleSetArguments = new ArrayList<Object>();
	         ruleSetArguments.add(rhaModel);
	         ruleSetArguments.add(umlModel);
	         ruleSetArguments.add(exportRHPExtension);
	         
	         List<Object> ruleArguments = new ArrayList<Object>();
	         ruleArguments.add(namespaces);
	         context.evaluateRule("com.dorlenex.mdw.Rhapsody2UML21.rulesets.frameworkRuleset", ruleSetArguments, "run", ruleArguments);	         
		}
      }, monitor);

      // The UML model filled by the ruleset is written out here. The returned count is the number
      // reported to the user.
      int count = UnitSplitter.split(
    		     					rhaModel, 
    		     					umlModel, 
    		     					getContext().getParameters().getXMIFilename(),
    		  						namespaces, 
    		  						getContext().getParameters().getExportInSeparateFiles(),
    		  						context.getParameters().getFormat().umlVersion,
    		  						getContext().getParameters().getExportEmbeddedSysMLProfile(),
    		  						context.getOutLogger());  
      
      context.getDirectOutLogger().info(count + " exported elements.\nComplete logs at " + context.getParameters().getLogDirectory());
   }


   /**
    * Joins the GUIDs of the selected Rhapsody units with commas, for example "g1,g2" for two
    * packages. Items that are not RhapsodyUnitHandler are skipped. An empty list also gives "",
    * the same value as selecting the project.
    */
   private String getUnitsSelection(List<Object> selectedUnits) {
      String unitsSelection = "";
      for (Object unitObjectItem : selectedUnits) {
         if (unitObjectItem instanceof RhapsodyUnitHandler) {
            
            IRPModelElement unitObject = ((RhapsodyUnitHandler) unitObjectItem).getIRPInterface();
            
            // Selecting the project returns at once, dropping any GUIDs collected so far.
            if (unitObject instanceof IRPProject) {
               // all project elements should be exported
               return "";
            }
            if (unitsSelection.length() > 0) {
               unitsSelection += ",";
            }
            unitsSelection += unitObject.getGUID();
         }
      }
      return unitsSelection;
   }

}
