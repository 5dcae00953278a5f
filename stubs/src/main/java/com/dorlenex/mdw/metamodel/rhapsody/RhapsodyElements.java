/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

import com.dorlenex.mdw.core.model.MDWList;
import com.dorlenex.mdw.core.model.MDWObjectImpl;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;

/** The elements of the Rhapsody metamodel: their features live in the EClasses RhapsodyMetamodel builds. */
public class RhapsodyElements {

   static ModelElement owner(EObject element) {
      return element.eContainer() instanceof ModelElement ? (ModelElement) element.eContainer() : null;
   }

   @SuppressWarnings("unchecked")
   static void setOwner(EObject element, ModelElement owner) {
      if (owner == null) {
         EcoreUtil.remove(element);
         return;
      }
      EReference reference = containment(owner.eClass(), element.eClass());
      if (reference == null) {
         throw new IllegalArgumentException(owner.eMetaTypeName() + " cannot own a " + element.eClass().getName());
      }
      ((List<EObject>) owner.eGet(reference)).add(element);
   }

   /** The list of the owner type that holds elements of that type: the one of exactly that type, else the first that fits. */
   static EReference containment(EClass ownerType, EClass type) {
      EReference fitting = null;
      for (EReference reference : ownerType.getEAllContainments()) {
         if (reference.getEReferenceType() == type) {
            return reference;
         }
         if (fitting == null && reference.getEReferenceType().isSuperTypeOf(type)) {
            fitting = reference;
         }
      }
      return fitting;
   }

   public abstract static class ModelElementImpl extends MDWObjectImpl implements ModelElement {

      protected ModelElementImpl(EClass eClass) {
         super(eClass);
      }

      public String getName() {
         return (String) get("name");
      }

      public void setName(String name) {
         set("name", name);
      }

      public String getGUID() {
         return (String) get("GUID");
      }

      public void setGUID(String guid) {
         set("GUID", guid);
         eSetUniqueID(guid);
      }

      public ModelElement getOwner() {
         return owner(this);
      }

      public void setOwner(ModelElement owner) {
         RhapsodyElements.setOwner(this, owner);
      }

      public MDWList<Tag> getLocalTags() {
         return mdwList("localTags");
      }

      public MDWList<Property> getProperties() {
         return mdwList("properties");
      }
   }

   public abstract static class UnitImpl extends ModelElementImpl implements Unit {

      protected UnitImpl(EClass eClass) {
         super(eClass);
      }

      public boolean isSeparateSaveUnit() {
         return (Boolean) get("isSeparateSaveUnit");
      }

      public void setSeparateSaveUnit(boolean separate) {
         set("isSeparateSaveUnit", separate);
      }

      public String getFilename() {
         return (String) get("filename");
      }

      public void setFilename(String filename) {
         set("filename", filename);
      }
   }

   public static class ProjectImpl extends UnitImpl implements Project {

      public ProjectImpl(EClass eClass) {
         super(eClass);
      }

      public MDWList<Package> getPackages() {
         return mdwList("packages");
      }

      public MDWList<Component> getComponents() {
         return mdwList("components");
      }

      public MDWList<Profile> getProfiles() {
         return mdwList("profiles");
      }

      public MDWList<SequenceDiagram> getSequenceDiagrams() {
         return mdwList("sequenceDiagrams");
      }
   }

   public static class PackageImpl extends UnitImpl implements Package {

      public PackageImpl(EClass eClass) {
         super(eClass);
      }
   }

   public static class ProfileImpl extends PackageImpl implements Profile {

      public ProfileImpl(EClass eClass) {
         super(eClass);
      }
   }

   public static class ClassImpl extends UnitImpl implements Class {

      public ClassImpl(EClass eClass) {
         super(eClass);
      }
   }

   public static class OperationImpl extends ModelElementImpl implements Operation {

      public OperationImpl(EClass eClass) {
         super(eClass);
      }
   }

   public static class ComponentImpl extends UnitImpl implements Component {

      public ComponentImpl(EClass eClass) {
         super(eClass);
      }
   }

   public static class SequenceDiagramImpl extends UnitImpl implements SequenceDiagram {

      public SequenceDiagramImpl(EClass eClass) {
         super(eClass);
      }
   }

   public static class TagImpl extends ModelElementImpl implements Tag {

      public TagImpl(EClass eClass) {
         super(eClass);
      }

      public String getValue() {
         return (String) get("value");
      }

      public void setValue(String value) {
         set("value", value);
      }
   }

   public static class PropertyImpl extends MDWObjectImpl implements Property {

      public PropertyImpl(EClass eClass) {
         super(eClass);
      }

      public String getKey() {
         return (String) get("key");
      }

      public void setKey(String key) {
         set("key", key);
      }

      public String getValue() {
         return (String) get("value");
      }

      public void setValue(String value) {
         set("value", value);
      }

      public void setOwner(ModelElement owner) {
         RhapsodyElements.setOwner(this, owner);
      }
   }
}
