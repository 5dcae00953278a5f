/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.resource;

import com.dorlenex.mdw.metamodel.uml21.UMLPackage;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * A UML XMI resource. It reads every UML namespace of the version registries as the UML package,
 * leniently (unknown features are recorded, elements of unknown namespaces such as stereotype
 * applications become demand-created objects), and writes the UML and XMI namespaces it was made
 * for. IDs are written as xmi:id.
 */
public class XMI2UMLResource extends XMIResourceImpl {

   public static final XMI2UMLVersionRegistry DEFAULT_UML_VERSION = XMI2UMLVersionRegistry.XMI_2_1_UML_2_1;

   /** Creates resources of the default UML version. */
   public static class Factory extends ResourceFactoryImpl {

      public static final Factory INSTANCE = new Factory();

      @Override
      public Resource createResource(URI uri) {
         return new XMI2UMLResource(uri, DEFAULT_UML_VERSION.getOmgEquivalentVersion().getNamespace(), DEFAULT_UML_VERSION.getXMINamespace());
      }
   }

   private static final Set<String> UML_NAMESPACES = new HashSet<String>(XMI2UMLVersionRegistry.SET_UML_METAMODEL_NS);
   static {
      UML_NAMESPACES.addAll(UML22UMLVersionRegistry.SET_UML_METAMODEL_NS);
      UML_NAMESPACES.addAll(UMLVersionRegistry.SET_UML_METAMODEL_NS);
   }

   public XMI2UMLResource(URI uri, final String umlNamespace, String xmiNamespace) {
      super(uri);
      setXMINamespace(xmiNamespace);
      BasicExtendedMetaData metaData = new BasicExtendedMetaData() {
         @Override
         public String getNamespace(EPackage ePackage) {
            return ePackage == UMLPackage.eINSTANCE ? umlNamespace : super.getNamespace(ePackage);
         }

         @Override
         public EPackage getPackage(String namespace) {
            return UML_NAMESPACES.contains(namespace) ? UMLPackage.eINSTANCE : super.getPackage(namespace);
         }
      };
      getDefaultSaveOptions().put(OPTION_EXTENDED_META_DATA, metaData);
      getDefaultSaveOptions().put(OPTION_USE_XMI_TYPE, Boolean.TRUE);
      getDefaultLoadOptions().put(OPTION_EXTENDED_META_DATA, metaData);
      getDefaultLoadOptions().put(OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
      getDefaultLoadOptions().put(OPTION_LAX_FEATURE_PROCESSING, Boolean.TRUE);
   }
}
