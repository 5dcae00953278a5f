/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

import com.dorlenex.mdw.metamodel.uml21.internal.UMLElements;
import com.dorlenex.mdw.metamodel.uml21.resource.OMGUMLVersionRegistry;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The UML EPackage, built in code. Feature names are those of UML XMI; containments resolve
 * proxies, so a nested element may live in another resource than its owner.
 */
public class UMLPackage extends EPackageImpl {

   public static final UMLPackage eINSTANCE = new UMLPackage();

   private UMLPackage() {
      super(OMGUMLVersionRegistry.UML_2_1.getNamespace(), new EFactoryImpl() {
         /** Creates the implementation class UMLElements.<EClass name>Impl. */
         @Override
         public EObject create(EClass eClass) {
            try {
               return (EObject) java.lang.Class.forName(UMLElements.class.getName() + "$" + eClass.getName() + "Impl")
                     .getConstructor(EClass.class).newInstance(eClass);
            } catch (ReflectiveOperationException e) {
               throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier", e);
            }
         }
      });
      setName("uml");
      setNsPrefix("uml");
      EClass element = type("Element", Element.class, true);
      EClass named = type("NamedElement", NamedElement.class, true, element);
      EAttribute name = EcoreFactory.eINSTANCE.createEAttribute();
      name.setName("name");
      name.setEType(EcorePackage.Literals.ESTRING);
      named.getEStructuralFeatures().add(name);
      EClass namespace = type("Namespace", Namespace.class, true, named);
      EClass pack = type("Package", Package.class, false, namespace);
      type("Model", Model.class, false, pack);
      EClass profile = type("Profile", Profile.class, false, pack);
      EClass profileApplication = type("ProfileApplication", ProfileApplication.class, false, element);
      reference(pack, "packagedElement", named, true);
      reference(pack, "profileApplication", profileApplication, true);
      reference(profileApplication, "appliedProfile", profile, false);
      EClass classifier = type("Classifier", Classifier.class, true, namespace);
      EClass clazz = type("Class", Class.class, false, classifier);
      EClass behavior = type("Behavior", Behavior.class, true, clazz);
      // Property is only a NamedElement in this stub, with name as its sole attribute, whereas in
      // UML it is a StructuralFeature that also carries a type and a multiplicity.
      EClass property = type("Property", Property.class, false, named);
      EClass operation = type("Operation", Operation.class, false, type("BehavioralFeature", BehavioralFeature.class, true, namespace));
      reference(classifier, "ownedAttribute", property, true);
      reference(classifier, "ownedOperation", operation, true);
      reference(classifier, "nestedClassifier", classifier, true);
      reference(classifier, "ownedBehavior", behavior, true);
      type("Stereotype", Stereotype.class, false, clazz);
      type("Interface", Interface.class, false, classifier);
      type("DataType", DataType.class, false, classifier);
      type("Signal", Signal.class, false, classifier);
      type("Component", Component.class, false, clazz);
      type("Node", Node.class, false, clazz);
      type("DeploymentSpecification", DeploymentSpecification.class, false, type("Artifact", Artifact.class, false, classifier));
      type("AssociationClass", AssociationClass.class, false, clazz, type("Association", Association.class, false, classifier));
      type("Collaboration", Collaboration.class, false, classifier);
      type("InformationItem", InformationItem.class, false, classifier);
      type("OpaqueBehavior", OpaqueBehavior.class, false, behavior);
      // Activity's node here accepts only StructuredActivityNode, whereas in UML an Activity's
      // nodes may be any ActivityNode, such as actions and control or object nodes.
      reference(type("Activity", Activity.class, false, behavior), "node", type("StructuredActivityNode", StructuredActivityNode.class, false, namespace), true);
      EClass operand = type("InteractionOperand", InteractionOperand.class, false, namespace);
      reference(type("Interaction", Interaction.class, false, behavior), "fragment", element, true);
      reference(operand, "fragment", element, true);
      EClass region = type("Region", Region.class, false, namespace);
      EClass state = type("State", State.class, false, namespace);
      reference(type("StateMachine", StateMachine.class, false, behavior), "region", region, true);
      reference(state, "region", region, true);
      // subvertex holds only State in this stub, whereas in UML a Region's subvertices are any
      // Vertex, so pseudostates and final states cannot be placed in a region here.
      reference(region, "subvertex", state, true);
      reference(region, "transition", type("Transition", Transition.class, false, namespace), true);
   }

   private EClass type(String name, java.lang.Class<?> instanceClass, boolean isAbstract, EClass... superTypes) {
      EClass eClass = EcoreFactory.eINSTANCE.createEClass();
      eClass.setName(name);
      eClass.setInstanceClass(instanceClass);
      eClass.setAbstract(isAbstract);
      for (EClass superType : superTypes) {
         eClass.getESuperTypes().add(superType);
      }
      getEClassifiers().add(eClass);
      return eClass;
   }

   /** Containments are many-valued; EMF references resolve proxies by default. */
   private void reference(EClass owner, String name, EClass type, boolean containment) {
      EReference reference = EcoreFactory.eINSTANCE.createEReference();
      reference.setName(name);
      reference.setEType(type);
      reference.setContainment(containment);
      reference.setUpperBound(containment ? -1 : 1);
      owner.getEStructuralFeatures().add(reference);
   }

   public EClass getElement() {
      return (EClass) getEClassifier("Element");
   }
}
