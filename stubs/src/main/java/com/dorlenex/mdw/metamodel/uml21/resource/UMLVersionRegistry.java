/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The UML namespaces of Eclipse UML2 .uml files; the first one is written. */
public class UMLVersionRegistry {

   public static final Set<String> SET_UML_METAMODEL_NS = Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(
         "http://www.eclipse.org/uml2/2.1.0/UML", "http://www.eclipse.org/uml2/3.0.0/UML", "http://www.eclipse.org/uml2/4.0.0/UML",
         "http://www.eclipse.org/uml2/5.0.0/UML")));

   public static final String NS_URI = SET_UML_METAMODEL_NS.iterator().next();
}
