/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.xmi;

import com.dorlenex.mdw.metamodel.uml21.resource.UMLVersionRegistry;
import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLResource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMIResource;

/** Creates the resources of Eclipse UML2 .uml files: their UML namespace, the plain XMI namespace. */
public class UMLResourceFactoryImplExt extends ResourceFactoryImpl {

   @Override
   public Resource createResource(URI uri) {
      return new XMI2UMLResource(uri, UMLVersionRegistry.NS_URI, XMIResource.XMI_URI);
   }
}
