/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.resource;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/** The XMI flavours of the OMG UML versions: the UML namespace with the XMI namespace of its time. */
public enum XMI2UMLVersionRegistry {
   XMI_2_1_UML_2_1(OMGUMLVersionRegistry.UML_2_1, "http://schema.omg.org/spec/XMI/2.1"),
   XMI_2_1_UML_2_2(OMGUMLVersionRegistry.UML_2_2, "http://schema.omg.org/spec/XMI/2.1"),
   XMI_2_1_UML_2_3(OMGUMLVersionRegistry.UML_2_3, "http://schema.omg.org/spec/XMI/2.1"),
   XMI_2_4_1_UML_2_4_1(OMGUMLVersionRegistry.UML_2_4_1, "http://www.omg.org/spec/XMI/20110701"),
   XMI_2_5_UML_2_5(OMGUMLVersionRegistry.UML_2_5, "http://www.omg.org/spec/XMI/20131001");

   /** The UML namespaces of these versions: the XMI readers accept each of them. */
   public static final Set<String> SET_UML_METAMODEL_NS = Arrays.stream(values()).map(v -> v.getOmgEquivalentVersion().getNamespace()).collect(Collectors.toSet());

   private final OMGUMLVersionRegistry omgVersion;
   private final String xmiNamespace;

   XMI2UMLVersionRegistry(OMGUMLVersionRegistry omgVersion, String xmiNamespace) {
      this.omgVersion = omgVersion;
      this.xmiNamespace = xmiNamespace;
   }

   public OMGUMLVersionRegistry getOmgEquivalentVersion() {
      return omgVersion;
   }

   public String getXMINamespace() {
      return xmiNamespace;
   }
}
