/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.model.MDWObject;
import com.dorlenex.mdw.core.model.Metamodel;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLResource;
import com.dorlenex.mdw.metamodel.uml21.xmi.XMI2UMLResourceFactoryImplExt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xml.type.AnyType;

/**
 * The metamodel "uml21" (UML 2.1). Its models keep their elements' resources in one resource set,
 * which already holds the library resource with the Model "uml".
 */
public class UML21Metamodel extends Metamodel {

   public static final String UML_LIBRARY_URI = "pathmap://UML_LIBRARIES/UML.metamodel.uml";

   /** A model of this metamodel with its resource set, which holds the library Model "uml". */
   public static class UMLModel extends com.dorlenex.mdw.core.model.Model {

      private final ResourceSet resourceSet = new ResourceSetImpl();
      private final Model library;

      UMLModel(UML21Metamodel metamodel) {
         super(metamodel);
         resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", XMI2UMLResource.Factory.INSTANCE);
         library = (Model) metamodel.create("Model");
         library.setName("uml");
         resourceSet.createResource(URI.createURI(UML_LIBRARY_URI)).getContents().add(library);
      }

      public ResourceSet getResourceSet() {
         return resourceSet;
      }
   }

   public UML21Metamodel() {
      super("uml21", "UML", "2.1", "UML 2.1");
      for (String reader : new String[] { "XMI", "Enterprise Architect XMI", "MagicDraw XMI" }) {
         addReader(reader, UML21Metamodel::read);
      }
      for (String writer : new String[] { "XMI 2.1", "XMI 2.1 (Diagram Interchange)" }) {
         addWriter(writer, UML21Metamodel::write);
      }
   }

   @Override
   public EPackage getEPackage() {
      return UMLPackage.eINSTANCE;
   }

   /** A new model; the library Model "uml" is one of its instances. */
   @Override
   public com.dorlenex.mdw.core.model.Model createModel() {
      UMLModel model = new UMLModel(this);
      model.add(model.library);
      return model;
   }

   /** A model read from the URI; its instances are the elements read, without the library. */
   @Override
   public com.dorlenex.mdw.core.model.Model readModel(String readerName, String uri) throws CoreException {
      UMLModel model = new UMLModel(this);
      model.read(readerName, uri);
      return model;
   }

   /** The resource set of a model of this metamodel. */
   public static ResourceSet getResourceSet(com.dorlenex.mdw.core.model.Model model) {
      return ((UMLModel) model).getResourceSet();
   }

   private static URI toURI(String uri) {
      return new File(uri).isAbsolute() || new File(uri).exists() ? URI.createFileURI(new File(uri).getAbsolutePath()) : URI.createURI(uri);
   }

   /**
    * Reads a UML XMI file leniently: what could be read is kept. Every element of the resources
    * read is added to the model; stereotype applications become applications of the model's
    * stereotypes.
    */
   private static void read(com.dorlenex.mdw.core.model.Model model, String uri, Map<String, Object> options, ConnectorDescriptor descriptor) throws CoreException {
      ResourceSet resourceSet = getResourceSet(model);
      Resource resource = resourceSet.createResource(toURI(uri));
      try {
         resource.load(null);
      } catch (IOException e) {
         if (resource.getContents().isEmpty()) {
            throw new CoreException("Cannot read " + uri + ": " + e.getMessage(), e);
         }
      }
      if (!EcoreUtil.getObjectsByType(resource.getContents(), UMLPackage.eINSTANCE.getElement()).iterator().hasNext()) {
         throw new CoreException(uri + " holds no UML model");
      }
      EcoreUtil.resolveAll(resourceSet);
      List<Resource> resources = new ArrayList<Resource>(resourceSet.getResources());
      resources.remove(((UMLModel) model).library.eResource());
      for (Resource read : resources) {
         for (TreeIterator<EObject> it = read.getAllContents(); it.hasNext();) {
            EObject object = it.next();
            if (object instanceof Element) {
               model.add((MDWObject) object);
            } else {
               it.prune(); // XMI extensions and stereotype applications
            }
         }
      }
      for (Resource read : resources) {
         EList<EObject> roots = read.getContents();
         for (int i = 0; i < roots.size(); i++) {
            if (roots.get(i) instanceof AnyType) {
               convertApplication(model, (XMLResource) read, i);
            }
         }
      }
   }

   /** Replaces a stereotype application read as a demand-created object by a real application. */
   private static void convertApplication(com.dorlenex.mdw.core.model.Model model, XMLResource resource, int index) {
      AnyType read = (AnyType) resource.getContents().get(index);
      Element base = null;
      for (FeatureMap.Entry entry : read.getAnyAttribute()) {
         if (entry.getEStructuralFeature().getName().startsWith("base_")) {
            base = resolve(resource, String.valueOf(entry.getValue()));
         }
      }
      Stereotype stereotype = null;
      for (Stereotype candidate : model.<Stereotype> getInstances("Stereotype")) {
         // the stereotype of that name, preferably of a profile named in the namespace
         Profile profile = candidate.getProfile();
         if (profile != null && read.eClass().getName().equals(candidate.getName())
               && (stereotype == null || profile.getName() != null && read.eClass().getEPackage().getNsURI().contains(profile.getName()))) {
            stereotype = candidate;
         }
      }
      if (base == null || stereotype == null) {
         return;
      }
      EObject application = base.applyStereotype(stereotype);
      for (FeatureMap.Entry entry : read.getAnyAttribute()) {
         EStructuralFeature feature = application.eClass().getEStructuralFeature(entry.getEStructuralFeature().getName());
         if (feature != null && feature.getEType().getInstanceClass() == String.class) {
            application.eSet(feature, String.valueOf(entry.getValue()));
         }
      }
      String id = resource.getID(read);
      resource.getContents().set(index, application);
      resource.setID(application, id);
   }

   /** The element an XMI reference names: an ID of the resource, or a URI relative to it. */
   private static Element resolve(XMLResource resource, String reference) {
      try {
         EObject object = reference.contains("#") ? resource.getResourceSet().getEObject(URI.createURI(reference).resolve(resource.getURI()), true)
               : resource.getEObject(reference);
         return object instanceof Element ? (Element) object : null;
      } catch (RuntimeException e) {
         return null;
      }
   }

   /**
    * Writes the model's root elements, with their stereotype applications, in one XMI file; unique
    * IDs become XMI ids.
    */
   private static void write(com.dorlenex.mdw.core.model.Model model, String uri, Map<String, Object> options, ConnectorDescriptor descriptor) throws CoreException {
      Resource resource = new XMI2UMLResourceFactoryImplExt(XMI2UMLResource.DEFAULT_UML_VERSION).createResource(toURI(uri));
      getResourceSet(model).getResources().add(resource);
      List<EObject> applications = new ArrayList<EObject>();
      for (MDWObject object : model.getInstances()) {
         if (object instanceof Element && ((Element) object).getOwner() == null && object.eResource() == null) {
            resource.getContents().add(object);
         }
      }
      for (MDWObject object : model.getInstances()) {
         if (object instanceof Element && object.eResource() == resource) {
            ((XMLResource) resource).setID(object, object.eUniqueID());
            for (EObject application : ((Element) object).getStereotypeApplications()) {
               if (application.eResource() == null) {
                  applications.add(application);
               }
            }
         }
      }
      resource.getContents().addAll(applications);
      try {
         resource.save(options);
      } catch (IOException e) {
         throw new CoreException("Cannot write " + uri + ": " + e.getMessage(), e);
      }
   }
}
