/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.model;

import com.dorlenex.mdw.core.CoreException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The metamodels a workbench knows, by unique ID. */
public class MetamodelManager {

   private final Map<String, Metamodel> metamodels = new LinkedHashMap<String, Metamodel>();

   public void register(Metamodel metamodel) {
      metamodels.put(metamodel.getUniqueID(), metamodel);
   }

   public Metamodel getMetamodel(String id) throws CoreException {
      Metamodel metamodel = metamodels.get(id);
      if (metamodel == null) {
         throw new CoreException("Unknown metamodel " + id);
      }
      return metamodel;
   }

   public Collection<Metamodel> getMetamodels() {
      return metamodels.values();
   }
}
