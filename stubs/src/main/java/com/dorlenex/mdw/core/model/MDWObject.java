/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.model;

import org.eclipse.emf.ecore.EObject;

/** A model element of the engine: an EMF object with a unique ID and the name of its metatype. */
public interface MDWObject extends EObject {

   /** The ID its resource gave it, else the one its creator set. */
   String eUniqueID();

   String eMetaTypeName();
}
