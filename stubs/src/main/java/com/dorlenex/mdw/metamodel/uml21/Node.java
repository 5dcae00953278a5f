/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

/** The UML metaclass Node. */
public interface Node extends Class {
}
