/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

/** A model element that the tool can save in a file of its own. */
public interface Unit extends ModelElement {

   boolean isSeparateSaveUnit();

   void setSeparateSaveUnit(boolean separate);

   String getFilename();

   void setFilename(String filename);
}
