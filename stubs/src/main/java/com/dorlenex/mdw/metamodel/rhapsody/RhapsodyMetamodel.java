/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.model.MDWObject;
import com.dorlenex.mdw.core.model.Metamodel;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.mdw.metamodel.rhapsody.RhapsodyElements.*;
import com.dorlenex.mdw.metamodel.rhapsody.util.Counter;
import com.dorlenex.mdw.rhapsody.api.utils.RhapsodyAccessor;
import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPTag;
import com.telelogic.rhapsody.core.IRPUnit;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The Rhapsody metamodel: an EMF package whose type names are the tool's metaclass names, read
 * from and written to the running tool's active project.
 */
public class RhapsodyMetamodel extends Metamodel {

   private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

   private final EPackage ePackage = ECORE.createEPackage();
   private final Map<EClass, Function<EClass, EObject>> constructors = new HashMap<EClass, Function<EClass, EObject>>();

   public RhapsodyMetamodel() {
      super("rhapsody", "RHAPSODY", null, "Rhapsody");
      ePackage.setName("rhapsody");
      ePackage.setNsPrefix("rhapsody");
      ePackage.setNsURI("http://www.dorlenex.com/mdw/metamodel/rhapsody");
      EDataType string = EcorePackage.Literals.ESTRING;
      EClass element = type("ModelElement", null);
      EClass unit = type("Unit", null, element);
      EClass project = type("Project", ProjectImpl::new, unit);
      EClass pack = type("Package", PackageImpl::new, unit);
      EClass profile = type("Profile", ProfileImpl::new, pack);
      EClass clazz = type("Class", ClassImpl::new, unit);
      EClass operation = type("Operation", OperationImpl::new, element);
      EClass component = type("Component", ComponentImpl::new, unit);
      EClass diagram = type("SequenceDiagram", SequenceDiagramImpl::new, unit);
      EClass tag = type("Tag", TagImpl::new, element);
      EClass property = type("Property", PropertyImpl::new);
      attribute(element, "name", string);
      attribute(element, "GUID", string);
      contain(element, "localTags", tag);
      contain(element, "properties", property);
      attribute(unit, "isSeparateSaveUnit", EcorePackage.Literals.EBOOLEAN);
      attribute(unit, "filename", string);
      contain(project, "packages", pack);
      contain(project, "components", component);
      contain(project, "profiles", profile);
      contain(project, "sequenceDiagrams", diagram);
      contain(pack, "packages", pack);
      contain(pack, "classes", clazz);
      contain(pack, "components", component);
      contain(clazz, "operations", operation);
      attribute(tag, "value", string);
      attribute(property, "key", string);
      attribute(property, "value", string);
      ePackage.setEFactoryInstance(new EFactoryImpl() {
         @Override
         public EObject create(EClass eClass) {
            // Abstract types (ModelElement, Unit) are mapped to a null constructor, so creating
            // one here fails with a NullPointerException, whereas EMF's own EFactoryImpl.create
            // rejects an abstract class with an IllegalArgumentException.
            return constructors.get(eClass).apply(eClass);
         }
      });
      for (String reader : new String[] { "Rhapsody On-Demand", "Rhapsody Application", "Rhapsody Embedded On-Demand" }) {
         addReader(reader, (model, uri, options, descriptor) -> read(model, activeProject(descriptor), null));
      }
      addWriter("Rhapsody Application", this::write);
   }

   /** A null constructor makes an abstract type. */
   private EClass type(String name, Function<EClass, EObject> constructor, EClass... superTypes) {
      EClass eClass = ECORE.createEClass();
      eClass.setName(name);
      eClass.setAbstract(constructor == null);
      eClass.getESuperTypes().addAll(List.of(superTypes));
      ePackage.getEClassifiers().add(eClass);
      constructors.put(eClass, constructor);
      return eClass;
   }

   private static void attribute(EClass owner, String name, EDataType type) {
      EAttribute attribute = ECORE.createEAttribute();
      attribute.setName(name);
      attribute.setEType(type);
      owner.getEStructuralFeatures().add(attribute);
   }

   private static void contain(EClass owner, String name, EClass type) {
      EReference reference = ECORE.createEReference();
      reference.setName(name);
      reference.setEType(type);
      reference.setContainment(true);
      reference.setUpperBound(EReference.UNBOUNDED_MULTIPLICITY);
      owner.getEStructuralFeatures().add(reference);
   }

   @Override
   public EPackage getEPackage() {
      return ePackage;
   }

   /** The active project of the application in property activeApplication, else of the running tool. */
   private static IRPProject activeProject(ConnectorDescriptor descriptor) throws CoreException {
      Object application = descriptor.getProperty("activeApplication");
      IRPApplication rhapsody = application instanceof IRPApplication ? (IRPApplication) application : RhapsodyAccessor.getApplication(File.separatorChar == '/');
      if (rhapsody == null) {
         throw new CoreException("Unable to connect to a running Rhapsody.");
      }
      if (rhapsody.activeProject() == null) {
         throw new CoreException("Rhapsody has no active project.");
      }
      return rhapsody.activeProject();
   }

   /** Adds the element and its content to the model, in the owner; metaclasses without a type here, or out of place, are skipped. */
   private void read(Model model, IRPModelElement rhpElement, ModelElement owner) {
      // Only the eleven metaclass names built in the constructor are known to this stub. Other
      // metaclasses that the Rhapsody API has, such as Attribute, Actor or Event, find no type
      // here, so read skips them together with everything nested in them.
      EClass type = (EClass) ePackage.getEClassifier(rhpElement.getMetaClass());
      if (type == null || (owner != null && RhapsodyElements.containment(owner.eClass(), type) == null)) {
         return;
      }
      ModelElement element = (ModelElement) model.create(type.getName());
      element.setOwner(owner);
      element.setName(rhpElement.getName());
      element.setGUID(rhpElement.getGUID());
      if (element instanceof Unit && rhpElement instanceof IRPUnit) {
         ((Unit) element).setSeparateSaveUnit(((IRPUnit) rhpElement).isSeparateSaveUnit() == 1);
         ((Unit) element).setFilename(((IRPUnit) rhpElement).getFilename());
      }
      if (element instanceof Tag && rhpElement instanceof IRPTag) {
         ((Tag) element).setValue(((IRPTag) rhpElement).getValue());
      }
      for (String key : rhpElement.getPropertyKeys()) {
         Property property = model.create("Property");
         property.setKey(key);
         property.setValue(rhpElement.getPropertyValue(key));
         property.setOwner(element);
      }
      for (IRPModelElement tag : rhpElement.getLocalTags().<IRPModelElement>toList()) {
         read(model, tag, element);
      }
      for (IRPModelElement nested : rhpElement.getNestedElements().<IRPModelElement>toList()) {
         read(model, nested, element);
      }
   }

   /**
    * Writes the model into the active project. importLevel "Project" puts a Project's content in
    * the active project itself, else ("Package") into a new package of the Project's name (its
    * profiles stay at project level); importGUID "true" keeps the model's GUIDs.
    */
   private void write(Model model, String uri, Map<String, Object> options, ConnectorDescriptor descriptor) throws CoreException {
      IRPProject project = activeProject(descriptor);
      boolean packageLevel = !"Project".equals(descriptor.getProperty("importLevel"));
      boolean keepGUIDs = "true".equals(String.valueOf(descriptor.getProperty("importGUID")));
      Counter counter = options == null ? null : (Counter) options.get("mdw.connector.countProcessedElements");
      for (MDWObject root : model.getInstances()) {
         if (root.eContainer() != null || !(root instanceof ModelElement)) {
            continue;
         }
         if (root instanceof Project) {
            IRPModelElement target = project;
            if (packageLevel) {
               target = project.addNewAggr("Package", ((Project) root).getName());
               write((Project) root, target, keepGUIDs, counter);
            }
            writeContent((ModelElement) root, target, packageLevel ? project : target, keepGUIDs, counter);
         } else {
            writeElement((ModelElement) root, project, keepGUIDs, counter);
         }
      }
   }

   private static void writeElement(ModelElement element, IRPModelElement owner, boolean keepGUIDs, Counter counter) {
      IRPModelElement rhpElement = owner.addNewAggr(element.eMetaTypeName(), element.getName());
      write(element, rhpElement, keepGUIDs, counter);
      if (element instanceof Unit && rhpElement instanceof IRPUnit && ((Unit) element).getFilename() != null) {
         ((IRPUnit) rhpElement).setFilename(((Unit) element).getFilename());
      }
      if (element instanceof Tag && rhpElement instanceof IRPTag) {
         ((IRPTag) rhpElement).setValue(((Tag) element).getValue());
      }
      writeContent(element, rhpElement, rhpElement, keepGUIDs, counter);
   }

   /** The GUID and unit flag of an element written, counted. */
   private static void write(ModelElement element, IRPModelElement rhpElement, boolean keepGUIDs, Counter counter) {
      if (keepGUIDs && element.getGUID() != null) {
         rhpElement.setGUID(element.getGUID());
      }
      if (element instanceof Unit && rhpElement instanceof IRPUnit) {
         ((IRPUnit) rhpElement).setSeparateSaveUnit(((Unit) element).isSeparateSaveUnit() ? 1 : 0);
      }
      if (counter != null) {
         counter.add(element);
      }
   }

   /** Properties, tags and nested elements; profiles go to profileOwner. */
   private static void writeContent(ModelElement element, IRPModelElement rhpElement, IRPModelElement profileOwner, boolean keepGUIDs, Counter counter) {
      for (EObject content : element.eContents()) {
         if (content instanceof Property) {
            rhpElement.setPropertyValue(((Property) content).getKey(), ((Property) content).getValue());
         } else {
            writeElement((ModelElement) content, content instanceof Profile ? profileOwner : rhpElement, keepGUIDs, counter);
         }
      }
   }
}
