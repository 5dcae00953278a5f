/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import com.telelogic.rhapsody.core.RPModelElement.Project;

public class RhapsodyAppServer {

   static RPApplication application;
   private static String logFile;

   /**
    * The running stand-in tool, whatever the id (it runs in this process). It exists when the
    * system property rhapsody.project names a project file, which it opens as the active project
    * on first use; else null.
    */
   public static synchronized IRPApplication attachToRhapsodyApplication(int id) {
      String path = System.getProperty("rhapsody.project");
      if (application == null && path != null) {
         RPApplication started = new RPApplication();
         started.insertProject(path);
         application = started;
      }
      return application;
   }

   /** Ends the session: the open projects are closed unsaved, and the next attach starts afresh. */
   public static synchronized void CloseSession() {
      if (application != null) {
         for (Project project : new ArrayList<Project>(application.projects)) {
            project.close();
         }
         application = null;
      }
   }

   /** From now on one line per project opened, saved or closed is appended to that file. */
   public static void setLogFile(String path) {
      logFile = path;
   }

   static void log(String line) {
      if (logFile != null) {
         try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(line + System.lineSeparator());
         } catch (IOException e) {
            throw new RhapsodyRuntimeException("Cannot write the log " + logFile + ": " + e);
         }
      }
   }
}
