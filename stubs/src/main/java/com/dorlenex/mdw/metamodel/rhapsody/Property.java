/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

import com.dorlenex.mdw.core.model.MDWObject;

/** A property (key and value) of the model element that owns it. */
public interface Property extends MDWObject {

   String getKey();

   void setKey(String key);

   String getValue();

   void setValue(String value);

   void setOwner(ModelElement owner);
}
