/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

import com.dorlenex.mdw.core.model.MDWList;
import com.dorlenex.mdw.core.model.MDWObject;

/** An element of a Rhapsody model; eMetaTypeName() is the tool's metaclass name. */
public interface ModelElement extends MDWObject {

   String getName();

   void setName(String name);

   String getGUID();

   /** Also the element's unique ID. */
   void setGUID(String guid);

   /** The element that contains this one, or null. */
   ModelElement getOwner();

   /** Moves this element into the owner's list of its type (null: out of its owner). */
   void setOwner(ModelElement owner);

   MDWList<Tag> getLocalTags();

   MDWList<Property> getProperties();
}
