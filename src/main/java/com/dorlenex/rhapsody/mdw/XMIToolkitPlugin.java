/*
 * Starts the XMI toolkit application from inside Rhapsody. RhpPluginInit must run first to store
 * the application id. RhpPluginInvokeItem then finds the install directory from the class's source
 * location, or from OMROOT if that fails. It passes the directory, the id and the mode from
 * isExport to XMIToolkitApplication as arguments.
 */
package com.dorlenex.rhapsody.mdw;

import com.dorlenex.mdw.corext.util.ClassLocator;
import com.dorlenex.rhapsody.toolkit.XMIToolkitApplication;
import com.dorlenex.rhapsody.toolkit.util.FileUtils;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class XMIToolkitPlugin {
  
  /**
   * Zero means not initialised; RhpPluginInvokeItem refuses to start until RhpPluginInit stores a
   * nonzero id.
   */
  private static int rhpID = 0;
  /**
   * Static and shared by both entry points, each of which sets it just before invoking, so the
   * last caller decides the mode.
   */
  public static boolean isExport = true;
  
  public static void RhpPluginInvokeItem() {
    if ( rhpID == 0 ) {
      System.out.println("Rhapsody Application is not set.  Cannot start Rhapsody XMI Toolkit.");
      return;
    }
    String installDir = "";
    try {
      try {
        // The two getParentFile steps climb two levels from the source location, e.g. a class
        // source at /opt/tk/lib/core.jar gives /opt/tk.
        installDir = new File(URI.create(ClassLocator.getSourceLocation(XMIToolkitPlugin.class).toString()).getPath()).getParentFile().getParentFile().getAbsolutePath();
      }
      catch (Exception e) {
        System.out.println("Error finding source location.  Using OMROOT location to derive install directory.");
        e.printStackTrace();
        try {
          // Fallback install directory: "Dorlenex/XMI_Toolkit" beside the OMROOT directory.
          installDir = new File(new File(RhapsodyAppServer.attachToRhapsodyApplication(rhpID).getOMROOT()).getParentFile(), "Dorlenex/XMI_Toolkit").getAbsolutePath();
        }
        catch (Exception ex) {
          System.out.println("Error finding source location using OMROOT location.");
          // Rethrown so the outer handler reports it and the toolkit never starts with an empty
          // install directory.
          throw ex;
        }
      }
      String[] args = new String[] { "-toolkit.directory", installDir, "-mode",  (isExport ? "EXPORT" : "IMPORT"), "-asPlugin", String.valueOf(rhpID) };
      new XMIToolkitApplication().run(args);
    }
    catch (Throwable e) {
      System.out.println("Error in RulesComposer Plugin.");
      e.printStackTrace();
    }
  }
  
  @SuppressWarnings("unused")
  private static URL[] getClassPath(String installDir) {
    File[] jarFiles = FileUtils.findFiles(new File(installDir), new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        if ( pathname.isDirectory() ) {
          return true;
        }
        return pathname.getName().endsWith(".jar");
      }
    });
    URL[] urls = new URL[jarFiles.length];
    for ( int i=0; i<jarFiles.length; i++ ) {
      try {
        // A file whose URL cannot be built leaves a null slot in the returned array.
        urls[i] = jarFiles[i].toURL();
      }
      catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
    return urls;
  }
  
  public static void RhpPluginInit(int nativeIRPApp) {
    rhpID = nativeIRPApp;
  }
  
}
