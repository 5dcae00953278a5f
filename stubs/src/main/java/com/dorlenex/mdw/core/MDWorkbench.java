/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core;

import com.dorlenex.mdw.core.eval.EvaluationManager;
import com.dorlenex.mdw.core.model.MetamodelManager;
import com.dorlenex.mdw.metamodel.rhapsody.RhapsodyMetamodel;
import com.dorlenex.mdw.metamodel.uml21.UML21Metamodel;

/** One engine instance: its metamodels, its evaluation manager and its configuration. */
public class MDWorkbench {

   private final MetamodelManager metamodelManager = new MetamodelManager();
   private final Configuration configuration = new Configuration();
   private final EvaluationManager evaluationManager = new EvaluationManager(configuration);

   MDWorkbench() {
      metamodelManager.register(new RhapsodyMetamodel());
      metamodelManager.register(new UML21Metamodel());
   }

   public MetamodelManager getMetamodelManager() {
      return metamodelManager;
   }

   public EvaluationManager getEvaluationManager() {
      return evaluationManager;
   }

   public Configuration getConfiguration() {
      return configuration;
   }
}
