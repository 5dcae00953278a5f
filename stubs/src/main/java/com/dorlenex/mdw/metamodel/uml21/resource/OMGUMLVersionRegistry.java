/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.resource;

/** The OMG UML versions and their XMI namespaces. */
public enum OMGUMLVersionRegistry {
   UML_2_1("http://schema.omg.org/spec/UML/2.1"),
   UML_2_2("http://schema.omg.org/spec/UML/2.2"),
   UML_2_3("http://www.omg.org/spec/UML/20090901"),
   UML_2_4_1("http://www.omg.org/spec/UML/20110701"),
   UML_2_5("http://www.omg.org/spec/UML/20131001");

   private final String namespace;

   OMGUMLVersionRegistry(String namespace) {
      this.namespace = namespace;
   }

   public String getNamespace() {
      return namespace;
   }
}
