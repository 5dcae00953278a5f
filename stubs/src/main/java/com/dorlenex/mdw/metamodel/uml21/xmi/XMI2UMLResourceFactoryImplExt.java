/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.xmi;

import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLResource;
import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLVersionRegistry;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/** Creates UML XMI resources that write the UML and XMI namespaces of one version. */
public class XMI2UMLResourceFactoryImplExt extends ResourceFactoryImpl {

   private final XMI2UMLVersionRegistry version;

   public XMI2UMLResourceFactoryImplExt(XMI2UMLVersionRegistry version) {
      this.version = version;
   }

   @Override
   public Resource createResource(URI uri) {
      return new XMI2UMLResource(uri, version.getOmgEquivalentVersion().getNamespace(), version.getXMINamespace());
   }
}
