/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

/** A UML stereotype; its owned attributes are the properties of its applications. */
public interface Stereotype extends Class {

   /** The profile that owns this stereotype, or null. */
   Profile getProfile();
}
