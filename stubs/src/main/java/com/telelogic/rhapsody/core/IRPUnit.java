/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

public interface IRPUnit extends IRPModelElement {

   /** Writes this unit alone to getCurrentDirectory()/getFilename(). */
   void save(int withSubUnits);

   int isSeparateSaveUnit();

   void setSeparateSaveUnit(int separate);

   String getFilename();

   void setFilename(String filename);

   String getCurrentDirectory();

   /** The separately saved units below this one (not looking inside them). */
   IRPCollection getNestedSaveUnits();

   int isReferenceUnit();

   int getIsExternal();
}
