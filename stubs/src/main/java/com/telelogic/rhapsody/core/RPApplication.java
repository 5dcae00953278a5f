/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.telelogic.rhapsody.core.RPModelElement.Project;

/** The running stand-in tool: its open projects, the last one being the active one. */
class RPApplication implements IRPApplication {

   /** The output window is the process's original standard output (the toolkit redirects System.out). */
   private static final PrintStream OUTPUT_WINDOW = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

   final List<Project> projects = new ArrayList<Project>();
   private boolean hiddenUI;

   public String version() {
      if (RhapsodyAppServer.application != this) {
         throw new RhapsodyRuntimeException("The session of this application is closed.");
      }
      return "8.0 (stand-in)";
   }

   public IRPProject activeProject() {
      return projects.isEmpty() ? null : projects.get(projects.size() - 1);
   }

   public void insertProject(String path) {
      RPModelElement root = RPModelElement.read(new File(path));
      if (!(root instanceof Project)) {
         throw new RhapsodyRuntimeException(path + " is not a project file.");
      }
      open((Project) root, new File(path));
   }

   public void createAndInsertProject(String directory, String name) {
      new File(directory).mkdirs();
      open(new Project(name), new File(directory, name + ".rpy"));
   }

   private void open(Project project, File file) {
      project.file = file.getAbsoluteFile();
      project.application = this;
      projects.add(project);
      RhapsodyAppServer.log("opened " + project.file);
   }

   public void addToModel(String path, int withDescendants) {
      Project project = (Project) activeProject();
      if (project == null) {
         throw new RhapsodyRuntimeException("No open project to add " + path + " to.");
      }
      RPModelElement unit = RPModelElement.read(new File(path));
      RPModelElement old = project.findByGUID(unit.guid);
      if (old != null && old.owner != null) {
         RPModelElement owner = old.owner;
         int index = owner.children.indexOf(old);
         old.deleteFromProject();
         owner.add(unit, index);
      } else {
         project.add(unit, project.children.size());
      }
   }

   public String getLanguage() {
      String language = activeProject() == null ? null : activeProject().getPropertyValue("Language");
      return language != null ? language : "C++";
   }

   public String getOMROOT() {
      return System.getProperty("rhapsody.omroot", new File("stubs/rhapsody/Share").getAbsolutePath());
   }

   public int getIsHiddenUI() {
      return hiddenUI ? 1 : 0;
   }

   public void setHiddenUI(boolean hidden) {
      hiddenUI = hidden;
   }

   public void allowBrowserRefresh(int allow) {
      // the stand-in has no browser to refresh
   }

   public void writeToOutputWindow(String pane, String text) {
      OUTPUT_WINDOW.print(text);
      OUTPUT_WINDOW.flush();
   }

   /** The stand-in stands in for the licence server too, and grants nothing. */
   public String rhpCheckoutLicense(String feature) {
      return "The licence server grants no feature \"" + feature + "\".";
   }

   public void rhpCheckinLicense(String feature) {
      // nothing was checked out
   }

   public void unregisterCOMClient(int clientId, String clientPath, int code) {
      // the stand-in keeps no register of clients
   }
}
