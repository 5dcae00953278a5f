/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.resource;

import com.dorlenex.mdw.core.model.MDWObjectImpl;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.metamodel.uml21.Element;
import com.dorlenex.mdw.metamodel.uml21.Profile;
import com.dorlenex.mdw.metamodel.uml21.UML21Metamodel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.XMLResource;

/** The profiles the metamodel holds internally, by the URIs their resources may have. */
public enum ProfileRegistry {
   INTERNAL_SYSML("pathmap://SysML_PROFILES/SysML.profile.uml", "http://www.omg.org/spec/SysML/20100301/SysML-profile.uml"),
   INTERNAL_SYSML_1_4("pathmap://SysML14_PROFILES/SysML.profile.uml", "http://www.omg.org/spec/SysML/20150709/SysML.xmi");

   private final List<String> uris;

   ProfileRegistry(String... uris) {
      this.uris = Arrays.asList(uris);
   }

   public List<String> getAllURIs() {
      return uris;
   }

   /**
    * The internal SysML profile in its resource (at the first INTERNAL_SYSML URI) of the model's
    * resource set, made on the first call: the root Profile "SysML" (XMI id "SysML"), added to the
    * model.
    */
   public static Profile loadInternalSysML(Model model) {
      ResourceSet resourceSet = UML21Metamodel.getResourceSet(model);
      URI uri = URI.createURI(INTERNAL_SYSML.uris.get(0));
      Resource resource = resourceSet.getResource(uri, false);
      if (resource != null) {
         return (Profile) resource.getContents().get(0);
      }
      resource = resourceSet.createResource(uri);
      Profile profile = model.create("Profile");
      profile.setName("SysML");
      resource.getContents().add(profile);
      setID(profile, "SysML");
      return profile;
   }

   /** The XMI id in the profile's resource, kept as unique ID when the profile moves to a file. */
   private static void setID(Element element, String id) {
      ((XMLResource) element.eResource()).setID(element, id);
      ((MDWObjectImpl) element).eSetUniqueID(id);
   }
}
