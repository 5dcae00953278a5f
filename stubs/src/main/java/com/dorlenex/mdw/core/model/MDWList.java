/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A list of model elements with queries by feature name: the EMF feature of that name, else the
 * getter of that name (e.g. "owner" reads getOwner(), "isSeparateSaveUnit" reads isSeparateSaveUnit()).
 */
public class MDWList<T> extends ArrayList<T> {

   public MDWList() {
   }

   public MDWList(Collection<? extends T> elements) {
      super(elements);
   }

   @SuppressWarnings("unchecked")
   public <E> MDWList<E> select(String featureName, Object value) {
      MDWList<E> result = new MDWList<E>();
      for (T element : this) {
         if (matches(element, featureName, value)) {
            result.add((E) element);
         }
      }
      return result;
   }

   @SuppressWarnings("unchecked")
   public <E> E detect(String featureName, Object value) {
      for (T element : this) {
         if (matches(element, featureName, value)) {
            return (E) element;
         }
      }
      return null;
   }

   @SuppressWarnings("unchecked")
   public <E> E first() {
      return isEmpty() ? null : (E) get(0);
   }

   @SuppressWarnings("unchecked")
   public <E> MDWList<E> getInstances(String typeName, boolean withSubtypes) {
      MDWList<E> result = new MDWList<E>();
      for (T element : this) {
         if (element instanceof EObject && isInstance(((EObject) element).eClass(), typeName, withSubtypes)) {
            result.add((E) element);
         }
      }
      return result;
   }

   static boolean isInstance(EClass eClass, String typeName, boolean withSubtypes) {
      if (eClass.getName().equals(typeName)) {
         return true;
      }
      if (withSubtypes) {
         for (EClass superType : eClass.getEAllSuperTypes()) {
            if (superType.getName().equals(typeName)) {
               return true;
            }
         }
      }
      return false;
   }

   private static boolean matches(Object element, String featureName, Object value) {
      return Objects.equals(valueOf(element, featureName), value);
   }

   private static Object valueOf(Object element, String featureName) {
      if (element instanceof EObject) {
         EStructuralFeature feature = ((EObject) element).eClass().getEStructuralFeature(featureName);
         if (feature != null) {
            return ((EObject) element).eGet(feature);
         }
      }
      String capitalized = Character.toUpperCase(featureName.charAt(0)) + featureName.substring(1);
      for (String getter : new String[] { "get" + capitalized, "is" + capitalized, featureName }) {
         try {
            Method method = element.getClass().getMethod(getter);
            return method.invoke(element);
         } catch (NoSuchMethodException e) {
            // try the next form
         } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + featureName + " of " + element, e);
         }
      }
      throw new IllegalArgumentException(element + " has no feature " + featureName);
   }
}
