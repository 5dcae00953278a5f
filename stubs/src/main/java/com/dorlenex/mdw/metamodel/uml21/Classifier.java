/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

import org.eclipse.emf.common.util.EList;

/** A UML classifier: attributes, operations and nested classifiers. */
public interface Classifier extends Namespace {

   EList<Property> getOwnedAttributes();

   EList<Operation> getOwnedOperations();

   EList<Classifier> getNestedClassifiers();
}
