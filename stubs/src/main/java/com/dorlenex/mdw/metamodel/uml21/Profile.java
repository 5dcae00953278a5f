/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

/** A UML profile: a package whose stereotypes can be applied. */
public interface Profile extends Package {
}
