/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21.resource;

import java.util.Collections;
import java.util.Set;

/** The UML namespace of Eclipse UML2 .uml2 files. */
public class UML22UMLVersionRegistry {

   public static final String NS_URI = "http://www.eclipse.org/uml2/2.0.0/UML";

   public static final Set<String> SET_UML_METAMODEL_NS = Collections.singleton(NS_URI);
}
