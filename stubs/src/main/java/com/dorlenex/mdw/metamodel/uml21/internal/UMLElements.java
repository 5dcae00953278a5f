/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.internal;

import com.dorlenex.mdw.core.model.MDWList;
import com.dorlenex.mdw.core.model.MDWObjectImpl;
import com.dorlenex.mdw.metamodel.uml21.Activity;
import com.dorlenex.mdw.metamodel.uml21.Artifact;
import com.dorlenex.mdw.metamodel.uml21.Association;
import com.dorlenex.mdw.metamodel.uml21.AssociationClass;
import com.dorlenex.mdw.metamodel.uml21.Class;
import com.dorlenex.mdw.metamodel.uml21.Classifier;
import com.dorlenex.mdw.metamodel.uml21.Collaboration;
import com.dorlenex.mdw.metamodel.uml21.Component;
import com.dorlenex.mdw.metamodel.uml21.DataType;
import com.dorlenex.mdw.metamodel.uml21.DeploymentSpecification;
import com.dorlenex.mdw.metamodel.uml21.Element;
import com.dorlenex.mdw.metamodel.uml21.InformationItem;
import com.dorlenex.mdw.metamodel.uml21.Interaction;
import com.dorlenex.mdw.metamodel.uml21.InteractionOperand;
import com.dorlenex.mdw.metamodel.uml21.Interface;
import com.dorlenex.mdw.metamodel.uml21.Model;
import com.dorlenex.mdw.metamodel.uml21.NamedElement;
import com.dorlenex.mdw.metamodel.uml21.Node;
import com.dorlenex.mdw.metamodel.uml21.OpaqueBehavior;
import com.dorlenex.mdw.metamodel.uml21.Operation;
import com.dorlenex.mdw.metamodel.uml21.Package;
import com.dorlenex.mdw.metamodel.uml21.Profile;
import com.dorlenex.mdw.metamodel.uml21.ProfileApplication;
import com.dorlenex.mdw.metamodel.uml21.Property;
import com.dorlenex.mdw.metamodel.uml21.Region;
import com.dorlenex.mdw.metamodel.uml21.Signal;
import com.dorlenex.mdw.metamodel.uml21.State;
import com.dorlenex.mdw.metamodel.uml21.StateMachine;
import com.dorlenex.mdw.metamodel.uml21.Stereotype;
import com.dorlenex.mdw.metamodel.uml21.StructuredActivityNode;
import com.dorlenex.mdw.metamodel.uml21.Transition;
import com.dorlenex.mdw.metamodel.uml21.UMLPackage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/** The implementation classes of the UML metaclasses, created by UMLPackage's factory. */
public class UMLElements {

   /** Element and NamedElement behaviour; the features themselves live in the EClass. */
   public static class ElementImpl extends MDWObjectImpl implements Element {

      private final Map<Stereotype, EObject> applications = new LinkedHashMap<Stereotype, EObject>();

      public ElementImpl(EClass eClass) {
         super(eClass);
      }

      public Element getOwner() {
         return eContainer() instanceof Element ? (Element) eContainer() : null;
      }

      public MDWList<Element> getOwnedElements() {
         MDWList<Element> result = new MDWList<Element>();
         for (EObject child : eContents()) {
            if (child instanceof Element) {
               result.add((Element) child);
            }
         }
         return result;
      }

      public String getName() {
         return (String) get("name");
      }

      public void setName(String name) {
         set("name", name);
      }

      /**
       * This differs from UML, which gives no qualified name when the element or any enclosing
       * namespace is unnamed. Here a missing owner name is dropped instead: for class C in an
       * unnamed package inside model M, the package yields null, so C yields just "C".
       */
      public String getQualifiedName() {
         String ownerName = getOwner() instanceof NamedElement ? ((NamedElement) getOwner()).getQualifiedName() : null;
         return ownerName == null || getName() == null ? getName() : ownerName + "::" + getName();
      }

      public EList<Property> getOwnedAttributes() {
         return list("ownedAttribute");
      }

      public EList<Operation> getOwnedOperations() {
         return list("ownedOperation");
      }

      public EList<Classifier> getNestedClassifiers() {
         return list("nestedClassifier");
      }

      public MDWList<Stereotype> getAppliedStereotypes() {
         return new MDWList<Stereotype>(applications.keySet());
      }

      public Stereotype getAppliedStereotype(String qualifiedName) {
         for (Stereotype stereotype : applications.keySet()) {
            if (qualifiedName.equals(stereotype.getQualifiedName())) {
               return stereotype;
            }
         }
         return null;
      }

      public boolean isStereotypeApplied(Stereotype stereotype) {
         return applications.containsKey(stereotype);
      }

      public EObject applyStereotype(Stereotype stereotype) {
         EObject application = applications.get(stereotype);
         if (application == null) {
            // UML permits applying a stereotype only when its profile is applied to a package that
            // encloses the element and the stereotype extends the element's metaclass. This stub
            // checks neither and fails only when the stereotype lies in no profile.
            if (stereotype.getProfile() == null) {
               throw new IllegalArgumentException("Stereotype " + stereotype.getName() + " is in no profile");
            }
            application = EcoreUtil.create(((ProfileImpl) stereotype.getProfile()).getDefinition(stereotype));
            application.eSet(application.eClass().getEStructuralFeature("base_Element"), this);
            applications.put(stereotype, application);
         }
         return application;
      }

      public List<EObject> getStereotypeApplications() {
         return new ArrayList<EObject>(applications.values());
      }

      public boolean hasValue(Stereotype stereotype, String propertyName) {
         EStructuralFeature feature = property(stereotype, propertyName);
         return feature != null && applications.get(stereotype).eIsSet(feature);
      }

      public Object getValue(Stereotype stereotype, String propertyName) {
         return applications.get(stereotype).eGet(valueFeature(stereotype, propertyName));
      }

      public void setValue(Stereotype stereotype, String propertyName, Object newValue) {
         applications.get(stereotype).eSet(valueFeature(stereotype, propertyName), newValue);
      }

      /** The attribute of that name of the stereotype's application, or null. */
      private EStructuralFeature property(Stereotype stereotype, String propertyName) {
         EObject application = applications.get(stereotype);
         EStructuralFeature feature = application == null ? null : application.eClass().getEStructuralFeature(propertyName);
         return feature instanceof EAttribute ? feature : null;
      }

      private EStructuralFeature valueFeature(Stereotype stereotype, String propertyName) {
         EStructuralFeature feature = property(stereotype, propertyName);
         if (feature == null) {
            throw new IllegalArgumentException("No property " + propertyName + " of an applied stereotype " + stereotype.getName());
         }
         return feature;
      }

      @Override
      public String toString() {
         return eClass().getEStructuralFeature("name") == null ? super.toString() : String.valueOf(getName());
      }
   }

   public static class PackageImpl extends ElementImpl implements Package {

      public PackageImpl(EClass eClass) {
         super(eClass);
      }

      public EList<NamedElement> getPackagedElements() {
         return list("packagedElement");
      }

      public MDWList<Profile> getAppliedProfiles() {
         MDWList<Profile> result = new MDWList<Profile>();
         for (ProfileApplication application : this.<ProfileApplication> list("profileApplication")) {
            if (application.getAppliedProfile() != null && !result.contains(application.getAppliedProfile())) {
               result.add(application.getAppliedProfile());
            }
         }
         return result;
      }

      public MDWList<Profile> getAllAppliedProfiles() {
         MDWList<Profile> result = getAppliedProfiles();
         for (Element owner = getOwner(); owner != null; owner = owner.getOwner()) {
            if (owner instanceof Package) {
               for (Profile profile : ((Package) owner).getAppliedProfiles()) {
                  if (!result.contains(profile)) {
                     result.add(profile);
                  }
               }
            }
         }
         return result;
      }

      public ProfileApplication applyProfile(Profile profile) {
         for (ProfileApplication application : this.<ProfileApplication> list("profileApplication")) {
            if (application.getAppliedProfile() == profile) {
               return application;
            }
         }
         ProfileApplicationImpl application = (ProfileApplicationImpl) EcoreUtil.create((EClass) UMLPackage.eINSTANCE.getEClassifier("ProfileApplication"));
         application.set("appliedProfile", profile);
         list("profileApplication").add(application);
         return application;
      }
   }

   /** A profile, with the EPackage that defines the EClasses of its stereotype applications. */
   public static class ProfileImpl extends PackageImpl implements Profile {

      private EPackage definition;

      public ProfileImpl(EClass eClass) {
         super(eClass);
      }

      /**
       * The EClass of the stereotype's applications: base_Element and a String attribute per
       * attribute the stereotype owns when it is first applied.
       */
      public EClass getDefinition(Stereotype stereotype) {
         if (definition == null) {
            String name = getName() == null ? "profile" : getName().replaceAll("\\W", "_");
            definition = EcoreFactory.eINSTANCE.createEPackage();
            definition.setName(name);
            definition.setNsPrefix(name);
            definition.setNsURI("http:///schemas/" + name + "/1");
         }
         EClass eClass = (EClass) definition.getEClassifier(stereotype.getName());
         if (eClass == null) {
            eClass = EcoreFactory.eINSTANCE.createEClass();
            eClass.setName(stereotype.getName());
            EReference base = EcoreFactory.eINSTANCE.createEReference();
            base.setName("base_Element");
            base.setEType(UMLPackage.eINSTANCE.getElement());
            eClass.getEStructuralFeatures().add(base);
            for (Property property : stereotype.getOwnedAttributes()) {
               EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
               attribute.setName(property.getName());
               // Every stereotype attribute becomes an EString here, whereas in UML a stereotype
               // property keeps its declared type, such as a primitive, an enumeration or a
               // reference to a model element.
               attribute.setEType(EcorePackage.Literals.ESTRING);
               eClass.getEStructuralFeatures().add(attribute);
            }
            definition.getEClassifiers().add(eClass);
         }
         return eClass;
      }
   }

   public static class StereotypeImpl extends ElementImpl implements Stereotype {
      public StereotypeImpl(EClass eClass) {
         super(eClass);
      }

      public Profile getProfile() {
         Element owner = getOwner();
         while (owner != null && !(owner instanceof Profile)) {
            owner = owner.getOwner();
         }
         return (Profile) owner;
      }
   }

   public static class ProfileApplicationImpl extends ElementImpl implements ProfileApplication {
      public ProfileApplicationImpl(EClass eClass) {
         super(eClass);
      }

      public Profile getAppliedProfile() {
         return (Profile) get("appliedProfile");
      }
   }

   // @formatter:off
   public static class ModelImpl extends PackageImpl implements Model { public ModelImpl(EClass c) { super(c); } }
   public static class ClassImpl extends ElementImpl implements Class { public ClassImpl(EClass c) { super(c); } }
   public static class InterfaceImpl extends ElementImpl implements Interface { public InterfaceImpl(EClass c) { super(c); } }
   public static class DataTypeImpl extends ElementImpl implements DataType { public DataTypeImpl(EClass c) { super(c); } }
   public static class SignalImpl extends ElementImpl implements Signal { public SignalImpl(EClass c) { super(c); } }
   public static class ComponentImpl extends ElementImpl implements Component { public ComponentImpl(EClass c) { super(c); } }
   public static class NodeImpl extends ElementImpl implements Node { public NodeImpl(EClass c) { super(c); } }
   public static class ArtifactImpl extends ElementImpl implements Artifact { public ArtifactImpl(EClass c) { super(c); } }
   public static class DeploymentSpecificationImpl extends ElementImpl implements DeploymentSpecification { public DeploymentSpecificationImpl(EClass c) { super(c); } }
   public static class AssociationImpl extends ElementImpl implements Association { public AssociationImpl(EClass c) { super(c); } }
   public static class AssociationClassImpl extends ElementImpl implements AssociationClass { public AssociationClassImpl(EClass c) { super(c); } }
   public static class CollaborationImpl extends ElementImpl implements Collaboration { public CollaborationImpl(EClass c) { super(c); } }
   public static class ActivityImpl extends ElementImpl implements Activity { public ActivityImpl(EClass c) { super(c); } }
   public static class InteractionImpl extends ElementImpl implements Interaction { public InteractionImpl(EClass c) { super(c); } }
   public static class InteractionOperandImpl extends ElementImpl implements InteractionOperand { public InteractionOperandImpl(EClass c) { super(c); } }
   public static class StateMachineImpl extends ElementImpl implements StateMachine { public StateMachineImpl(EClass c) { super(c); } }
   public static class StateImpl extends ElementImpl implements State { public StateImpl(EClass c) { super(c); } }
   public static class RegionImpl extends ElementImpl implements Region { public RegionImpl(EClass c) { super(c); } }
   public static class TransitionImpl extends ElementImpl implements Transition { public TransitionImpl(EClass c) { super(c); } }
   public static class OpaqueBehaviorImpl extends ElementImpl implements OpaqueBehavior { public OpaqueBehaviorImpl(EClass c) { super(c); } }
   public static class StructuredActivityNodeImpl extends ElementImpl implements StructuredActivityNode { public StructuredActivityNodeImpl(EClass c) { super(c); } }
   public static class InformationItemImpl extends ElementImpl implements InformationItem { public InformationItemImpl(EClass c) { super(c); } }
   public static class OperationImpl extends ElementImpl implements Operation { public OperationImpl(EClass c) { super(c); } }
   public static class PropertyImpl extends ElementImpl implements Property { public PropertyImpl(EClass c) { super(c); } }
   // @formatter:on
}
