/*
 * Writes a UML model derived from a Rhapsody model to XMI files, either one file per separately
 * saved unit or one file for the whole project, and returns how many elements were written. split
 * configures the resource set of the standard "uml" model, maps each unit and project GUID to a
 * resource, and can move the SysML profile into the output. It then places root elements into
 * those resources by GUID, assigns XMI IDs and stereotype applications through
 * setupElementOnResource, and saves the requested resources. getResource reuses a resource by file
 * name, and getGUID derives IDs from the RhpModelElement stereotype.
 */
package com.dorlenex.rhapsody.toolkit.engine.uml21;

import com.dorlenex.mdw.core.model.MDWObject;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.util.log.Logger;
import com.dorlenex.mdw.metamodel.rhapsody.Profile;
import com.dorlenex.mdw.metamodel.rhapsody.Project;
import com.dorlenex.mdw.metamodel.rhapsody.Property;
import com.dorlenex.mdw.metamodel.rhapsody.Unit;
import com.dorlenex.mdw.metamodel.uml21.Element;
import com.dorlenex.mdw.metamodel.uml21.Stereotype;
import com.dorlenex.mdw.metamodel.uml21.UMLPackage;
import com.dorlenex.mdw.metamodel.uml21.resource.OMGUMLVersionRegistry;
import com.dorlenex.mdw.metamodel.uml21.resource.ProfileRegistry;
import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLResource;
import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLVersionRegistry;
import com.dorlenex.mdw.metamodel.uml21.xmi.UML22UMLResourceFactoryImplExt;
import com.dorlenex.mdw.metamodel.uml21.xmi.UMLResourceFactoryImplExt;
import com.dorlenex.mdw.metamodel.uml21.xmi.XMI2UMLResourceFactoryImplExt;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class UnitSplitter {

         /**
          * Scans the XMI version enum and returns the first constant whose OMG equivalent is the
          * same object as umlVersion; if none matches, it falls back to the resource's default
          * version.
          */
         private static XMI2UMLVersionRegistry getXMIVersion(OMGUMLVersionRegistry umlVersion) {
            for (XMI2UMLVersionRegistry xmiVersion : XMI2UMLVersionRegistry.values()) {
               if (xmiVersion.getOmgEquivalentVersion() == umlVersion)
                  return xmiVersion;
            }
            return XMI2UMLResource.DEFAULT_UML_VERSION;
         }

         /**
          * path is the output folder when asSeparateUnits is true, and the full output file
          * otherwise. namespaces is a comma-separated list of unit GUIDs, where an empty string
          * means the whole project. Returns the sum of the per-resource element counts of the
          * resources saved, or 0 when no model named "uml" exists.
          */
         public static int split(Model rhaModel, Model umlModel, String path, String namespaces, boolean asSeparateUnits, OMGUMLVersionRegistry umlVersion,
                                 boolean embedProfiles,  Logger log) {
            int totalElementWriten = 0; 
            // "".split(",") yields one empty string, so an empty namespaces value is replaced
            // below by an empty list, so that nothing counts as selected.
            List<String> selection = Arrays.asList(namespaces.split("\\,"));
            if (namespaces.length() == 0)
               selection = new ArrayList<String>();
      
            // Convert selection list to hash set, to check unit owner more fastly 
            Set<String> hashSelection = new HashSet<String>(selection);
      
            File folder = new File(path);
      
            File fullFile = null;
            // In single-file mode the path names the file itself, so the folder to create and
            // resolve resources in is its parent.
            if (!asSeparateUnits) {
               fullFile = folder;
               folder = folder.getParentFile();
            }
      
            folder.mkdirs();
            // Every resource is created in the resource set that holds this standard model, so the
            // output files share it and can reference each other.
            com.dorlenex.mdw.metamodel.uml21.Model umlStandardModel = (com.dorlenex.mdw.metamodel.uml21.Model)umlModel.getInstances("Model").detect("name", "uml");
            if (umlStandardModel != null) {
               ResourceSet resourceSet = umlStandardModel.eResource().getResourceSet();
               // These factories are keyed by file extension, so each ".xmi" resource created
               // later is built for the XMI version matching umlVersion.
               resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMI2UMLResourceFactoryImplExt(getXMIVersion(umlVersion)));
               resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("uml2", new UML22UMLResourceFactoryImplExt());
               resourceSet.getPackageRegistry().put("http://www.mdworkbench.com/uml2/2.0.0/UML", UMLPackage.eINSTANCE);
               resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("uml", new UMLResourceFactoryImplExt());

               // Resources assigned to units, by GUID; a single project resource when not saving as separate units
               Map<String, Resource> mapUnitResource = new HashMap<String, Resource>();
               Resource projectResource = null;
               if (!asSeparateUnits) {
                  // In single-file mode this resource, named after the requested file, receives
                  // everything that is written.
                  projectResource = getResource(resourceSet, folder, fullFile.getName(), umlVersion);
               }

               // Initialize set to collect all parents of the selected units.
               Set<String> ownersGUID = new HashSet<String>();
               // Pre-processing loop separate unit
               for (Unit separateUnit: rhaModel.getInstances("Unit", true).<Unit>select("isSeparateSaveUnit", true)) {
                  if (hashSelection.contains(separateUnit.getGUID())) {
                     registerOwners(hashSelection, ownersGUID, separateUnit);
                  }
               }

               // Main loop of the split
               for (Unit separateUnit: rhaModel.getInstances("Unit", true).<Unit>select("isSeparateSaveUnit", true)) {
                  // In single-file mode, selected units, their owners, and every unit when nothing
                  // is selected get no resource of their own. Their root elements then have no
                  // resource and are moved into the project resource further down. Other units get
                  // their own files, which the single-file save does not write.
                  if (!asSeparateUnits && (hashSelection.isEmpty() || hashSelection.contains(separateUnit.getGUID()) || ownersGUID.contains(separateUnit.getGUID()))) {
                     continue;
                  }
                  // Units whose derived file names are equal end up sharing one resource, because
                  // getResource matches on the file name.
                  Resource resource = getResource(resourceSet, folder, getFilename(separateUnit), umlVersion);
                  mapUnitResource.put(separateUnit.getGUID(), resource);
               }

               // Assign a resource to each project not mapped yet
               for (Project project: rhaModel.<Project>getInstances("Project")) {
                  if (!mapUnitResource.keySet().contains(project.getGUID())) {
                     Resource resource;
                     if (asSeparateUnits) {
                        resource = getResource(resourceSet, folder, getFilename(project), umlVersion);                                       
                     } else {
                        resource = projectResource;
                     }
                     if (asSeparateUnits) {
                        projectResource = resource;
                     }
                     mapUnitResource.put(project.getGUID(), resource);
                  }
               }

               if (embedProfiles) {
                  Profile sysMLProfile = (Profile) rhaModel.getInstances("Profile").detect("name", "SysML");
                  if (sysMLProfile != null) {
                     Resource sysMLResource  = null;
                     for (Resource subResource: resourceSet.getResources()) {
                        String uri = subResource.getURI().toString();
                        // The resource holding the internal SysML profile is recognised by its
                        // URI, for either of the two profile registrations.
                        if (ProfileRegistry.INTERNAL_SYSML.getAllURIs().contains(uri) || ProfileRegistry.INTERNAL_SYSML_1_4.getAllURIs().contains(uri)) {
                           sysMLResource = subResource; 
                           break;
                        }
                     }
             
                     if (sysMLResource != null) {
                        Resource newResource = null;
                        // In separate mode the profile gets its own SysML.profile.xmi, mapped
                        // under the Rhapsody profile's GUID so that a selection can name it.
                        // Otherwise it goes into the single file.
                        if (asSeparateUnits) {
                         newResource = getResource(resourceSet, folder, "SysML.profile.xmi", umlVersion);
                         mapUnitResource.put(sysMLProfile.getGUID(), newResource);
                        } else {
                           newResource = projectResource;
                        }

                        // Move the SysML profile root, found by its ID, into the target resource
                        if (sysMLResource.getEObject("_0") == null)
                           newResource.getContents().add(sysMLResource.getEObject("SysML"));
                        else
                           newResource.getContents().add(sysMLResource.getEObject("_0"));
                     }
                  }
               }

               // Used only as a fallback source of a GUID when an element's unique ID is null.
               Stereotype stRhpElement = (Stereotype) umlModel.getInstances("Stereotype").detect("name", "RhpModelElement");

                  // Add element in their assigned ressource
                  for (MDWObject object: umlModel.getInstances()) {
                     if (object instanceof Element) {
                        Element element = (Element) object;
                        // Only process root element 
                        if (((InternalEObject) element).eDirectResource() == null) {
              
                           String guid = element.eUniqueID();

                           // Try to compute GUID if the unique ID can't be computed
                           if (guid == null) {
                              if (stRhpElement != null) {
                                 if (element.isStereotypeApplied(stRhpElement) && element.hasValue(stRhpElement, "guid"))
                                    guid = (String) element.getValue(stRhpElement, "guid");
                              }
                           }

                           // The match makes the element a root of that unit's or project's
                           // resource. For example, an element whose GUID equals a unit's GUID
                           // becomes a root of that unit's file.
                           if (guid != null && mapUnitResource.keySet().contains(guid)) {
                              Resource resource = mapUnitResource.get(guid);
                              resource.getContents().add(element);
                           }
                        }
                     }
                  }

                  // Collects stereotype applications per resource, to be appended after all
                  // elements so that they follow the model content in the XMI.
                  Map<Resource, List<EObject>> elementsToAddInTail = new HashMap<Resource, List<EObject>>();

                  // Move other element (no guid) in project resource
                  for (MDWObject object: umlModel.getInstances()) {
                     if (object instanceof Element) {
                        Element element = (Element) object;
                        // Top-level elements that no unit claimed are gathered into the project
                        // resource, so they are written with it instead of being left out.
                        if (element.getOwner() == null && element.eResource() == null) {
                           projectResource.getContents().add(element);
                        }
                     }
                  }

                  // Holds one counter per resource. Nested elements are counted too, since
                  // eResource resolves through their container.
                  Map<Resource, int[]> counter = new HashMap<Resource, int[]>();

                  // Setup element (reference for extension StereotypeApplications)
                  for (MDWObject object: umlModel.getInstances()) {
                     if (object instanceof Element) {
                        Element element = (Element) object;
                        // Only resources backed by a file are touched, so profiles and libraries
                        // loaded from other URIs keep their content and IDs.
                        if (element.eResource() != null && element.eResource().getURI().isFile()) {
                           incrementResourceContentCount(counter, element.eResource());
                           setupElementOnResource(element.eResource(), element, elementsToAddInTail);
                        }
                     }
                  }
                  
                  // The applications are appended only after every element has been set up, which
                  // keeps them at the end of each resource's contents.
                  for (Resource resource: elementsToAddInTail.keySet()) {                    
                     
                     resource.getContents().addAll(elementsToAddInTail.get(resource));
                  }
                  // if all project is requested -> save all resource
                  if (namespaces.equals("")) {
                     for (Resource resource: resourceSet.getResources()) {
                        totalElementWriten += saveResource(resource, log, counter);
                     }
                  } else {
                     // Save only requested unit, and collected parent / owner
                     if (asSeparateUnits) {
                        // Prevents a file from being saved twice when several selected GUIDs, or a
                        // selected GUID and an owner, map to the same resource. Selected units are
                        // saved first, then their owners.
                        Set<Resource> resourceSaved = new HashSet<Resource>();
                        for (String guid : selection) {
                           Resource resource = mapUnitResource.get(guid);
                           if (resource != null) {
                              totalElementWriten += saveResource(resource, log, counter);                           
                              resourceSaved.add(resource);
                           }
                        }
                        // Finally only save owner's resource 
                        for (String guid : ownersGUID) {
                           Resource resource = mapUnitResource.get(guid);
                           if (resource != null && !resourceSaved.contains(resource)) {
                              totalElementWriten += saveResource(resource, log, counter);
                              resourceSaved.add(resource);
                           }
                        }
                     } else {
                        // With a selection in single-file mode, only the combined file is written.
                        // The selected units and their owners were routed into it above.
                        totalElementWriten += saveResource(projectResource, log, counter); 
                     }
                  }
               
            } else {
               // Nothing is created or saved in this case, and the method returns 0.
               System.out.println("UML model not found");
            }
            
            return totalElementWriten;
         }

         /**
          * An int[1] serves as a mutable counter, so each increment needs only one map lookup. For
          * example, three elements in A.xmi leave counter[A] equal to {3}.
          */
         private static void incrementResourceContentCount(Map<Resource, int[]> counter, Resource resource) {
            int[] count = counter.get(resource);
            if (count == null) {
               count = new int[1];
               counter.put(resource, count);
            }
            count[0]++;
         }

         // Register recursively the unit owners that are not already selected
         private static void registerOwners(Set<String> hashSelection, Set<String> ownersGUID, Unit unit) {
            // The recursion stops at the first owner that is not a Unit or is already selected.
            // For example, with C inside B inside A and only C selected, B and A are added. If B
            // is also selected, nothing is added for C, and B's own pass adds A.
            if (unit.getOwner() instanceof Unit) {
               if (!hashSelection.contains(unit.getOwner().getGUID())) {
                  ownersGUID.add(unit.getOwner().getGUID());
                  registerOwners(hashSelection, ownersGUID, (Unit) unit.getOwner());
               }
            }
         }

         /**
          * A unit's "XMI.Class.id" property has the form file#id, and its file part is reused, so
          * "Pkg.xmi#G1" gives "Pkg.xmi". Without that property the unit's file name plus ".xmi" is
          * used.
          */
         private static String getFilename(Unit unit) {
            Property xmiIDProperty = (Property)unit.getProperties().detect("key", "XMI.Class.id");
            if (xmiIDProperty != null) {
               return xmiIDProperty.getValue().split("#")[0];
            }
            return unit.getFilename() + ".xmi";
         }

         /**
          * An existing resource is matched by file name only, whatever its folder, so repeated
          * calls for the same name return the same resource.
          */
         private static Resource getResource(ResourceSet resourceSet, File folder, String resourceName, OMGUMLVersionRegistry umlVersion) {
            for (Resource resource: resourceSet.getResources()) {
               if (resource.getURI().isFile() && new File(resource.getURI().toFileString()).getName().equals(resourceName)) {
                  return resource;
               }
            }
            Resource r = resourceSet.createResource(URI.createFileURI(new File(folder, resourceName).getAbsolutePath()));
            if (r == null) {
                // When the registered factories produce no resource, an XMI resource is built
                // directly for the chosen version and added to the set by hand.
                r = new XMI2UMLResourceFactoryImplExt(getXMIVersion(umlVersion)).createResource(URI.createFileURI(new File(folder, resourceName).getAbsolutePath()));
                resourceSet.getResources().add(r);
            }
            return r;
         }

         private static int saveResource(Resource resource, Logger log, Map<Resource, int[]> counter) {
            // Empty or non-file resources are neither saved nor counted. A failed save is logged
            // and counts 0, and so does a save of a resource that has no counter entry.
            if (resource.getContents().isEmpty() || !resource.getURI().isFile()) {
               return 0;
            }
            
            try {
               resource.save(new HashMap<>());
               int[] nbElements = counter.get(resource);
               if (nbElements== null) {
                  return 0;
               } else {
                  return nbElements[0];
               }
        
            } catch (IOException e) {
               log.error("Error when saving ressource " + resource.getURI().toFileString(), e);
            }
            return 0;
         }

         /**
          * Prepares one file-based element before saving. It queues its dynamic stereotype
          * applications that are not yet stored in a resource, and applies inherited profiles
          * directly on non-Model packages that are resource roots. It also sets the element's XMI
          * ID from its GUID.
          */
         private static void setupElementOnResource(Resource resource, EObject object, Map<Resource, List<EObject>> elementsToAddInTail) {
            // Force to put extension after other element put in resource
            if (object instanceof Element) {
               if (((Element)object).getStereotypeApplications().size() > 0) {
                  for (EObject appl : ((Element)object).getStereotypeApplications()) {
                     if (appl instanceof DynamicEObjectImpl) {
                        if (((DynamicEObjectImpl) appl).eDirectResource() == null) {
                           List<EObject> listElements;
                           // Re-putting the same list is harmless, and it registers a new list the
                           // first time a resource is seen.
                           if (elementsToAddInTail.containsKey(resource)) {
                              listElements = elementsToAddInTail.get(resource);
                           } else {
                              listElements = new ArrayList<EObject>();
                           }
                           listElements.add(appl);
                           elementsToAddInTail.put(resource, listElements);
                        }
                     }
                  }
               }
            }

            try {
               if (object instanceof com.dorlenex.mdw.metamodel.uml21.Package) {
                  if (!(object instanceof com.dorlenex.mdw.metamodel.uml21.Model)) {
                     // Only a package that is itself a resource root needs its inherited profiles
                     // made explicit, so that its file declares every profile its content uses.
                     if (((InternalEObject) object).eDirectResource() != null) {
                        com.dorlenex.mdw.metamodel.uml21.Package pack = (com.dorlenex.mdw.metamodel.uml21.Package) object;
                        // Apply directly the profiles that are only inherited
                        List<com.dorlenex.mdw.metamodel.uml21.Profile> allAppliedProfiles = new ArrayList<com.dorlenex.mdw.metamodel.uml21.Profile>(pack.getAllAppliedProfiles());
                        allAppliedProfiles.removeAll(pack.getAppliedProfiles());
                        for (com.dorlenex.mdw.metamodel.uml21.Profile profile : allAppliedProfiles) {
                           pack.applyProfile(profile);
                        }
                     }
                  }
               }
            } catch (Exception e) {
            // Don't throw this exception, this just for reordering XMI.
            }

            if (resource.getURI().isFile() && object instanceof Element) {
               String guid = getGUID((Element) object);
               if (guid != null) {
                  try {
                     ((XMLResource) resource).setID(object, URLEncoder.encode(guid, "UTF-8"));
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         /**
          * Tries the GUID sources in priority order: the fragment after "#" in the stereotype's
          * lastKnownURI, so "Unit.xmi#G1" gives "G1", then the stereotype's non-empty guid value,
          * and finally the element's unique ID.
          */
         private static String getGUID(Element element) {
            Stereotype st = (Stereotype)element.getAppliedStereotypes().detect("name", "RhpModelElement") ;
            if (st != null) {
               if (element.hasValue(st, "lastKnownURI")) {
                  String xmiid = (String)element.getValue(st, "lastKnownURI");
                  if (xmiid.length() > 0) { // Last known URI is : <file>#<guid>
                     return xmiid.split("#")[1];
                  }
               }
               if (element.hasValue(st, "guid")) {
                  String xmiid = (String)element.getValue(st, "guid");
                  if (xmiid.length() > 0) {
                     return xmiid;
                  }
               }
            }
            return element.eUniqueID();
         }

}
