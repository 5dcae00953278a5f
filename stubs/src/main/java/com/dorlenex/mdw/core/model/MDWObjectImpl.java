/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Base of the metamodels' elements: the features live in the EClass the metamodel built, and the
 * typed getters of each metatype read them by name.
 */
public class MDWObjectImpl extends DynamicEObjectImpl implements MDWObject {

   private String uniqueID;

   public MDWObjectImpl(EClass eClass) {
      super(eClass);
   }

   public String eUniqueID() {
      if (eResource() instanceof XMLResource) {
         String id = ((XMLResource) eResource()).getID(this);
         if (id != null) {
            return id;
         }
      }
      return uniqueID;
   }

   public void eSetUniqueID(String uniqueID) {
      this.uniqueID = uniqueID;
   }

   public String eMetaTypeName() {
      return eClass().getName();
   }

   protected EStructuralFeature feature(String name) {
      EStructuralFeature feature = eClass().getEStructuralFeature(name);
      if (feature == null) {
         throw new IllegalArgumentException(eClass().getName() + " has no feature " + name);
      }
      return feature;
   }

   public Object get(String name) {
      return eGet(feature(name));
   }

   public void set(String name, Object value) {
      eSet(feature(name), value);
   }

   @SuppressWarnings("unchecked")
   public <T> EList<T> list(String name) {
      return (EList<T>) eGet(feature(name));
   }

   @SuppressWarnings("unchecked")
   public <T> MDWList<T> mdwList(String name) {
      return new MDWList<T>((EList<T>) eGet(feature(name)));
   }
}
