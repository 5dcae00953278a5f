/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

public interface IRPApplication {

   String version();

   IRPProject activeProject();

   /** Opens the project file and makes it the active project. */
   void insertProject(String path);

   /** Makes a new empty project <directory>/<name>.rpy the active project. */
   void createAndInsertProject(String directory, String name);

   /** Reads a unit file into the active project, replacing the element of the same GUID. */
   void addToModel(String path, int withDescendants);

   /** The active project's property "Language", else "C++". */
   String getLanguage();

   String getOMROOT();

   int getIsHiddenUI();

   void setHiddenUI(boolean hidden);

   void allowBrowserRefresh(int allow);

   void writeToOutputWindow(String pane, String text);

   /** "" when the feature is granted, else why not. */
   String rhpCheckoutLicense(String feature);

   void rhpCheckinLicense(String feature);

   void unregisterCOMClient(int clientId, String clientPath, int code);
}
