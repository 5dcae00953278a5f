/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

public interface IRPProject extends IRPPackage {

   /** Writes the project file. */
   void save();

   /** Closes the project; the project open before becomes active again. */
   void close();

   IRPCollection getProfiles();

   IRPModelElement findElementByGUID(String guid);

   /** Changes whenever the project changes. */
   String getLastModifiedTime();
}
