/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

/** A UML element with a name. */
public interface NamedElement extends Element {

   String getName();

   void setName(String name);

   /** The names of the owners and of this element joined by "::". */
   String getQualifiedName();
}
