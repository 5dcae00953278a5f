/*
 * Starts the XMI toolkit either headless or with import/export wizards, chosen from the arguments.
 * main and mainPlugin both take the headless path when "-silent" or "silent" is present;
 * mainPlugin passes a host application instance down, while main passes null. Headless runs read
 * the arguments into parameters, wrap them in a HeadlessEngineContext and run an XMIEngine. UI
 * runs build a RhapsodyXMIToolkit, set import or export mode and open the matching wizard.
 */
package com.dorlenex.rhapsody.toolkit;

import com.dorlenex.mdw.core.util.progress.NullProgressMonitor;
import com.dorlenex.rhapsody.toolkit.engine.EngineContext;
import com.dorlenex.rhapsody.toolkit.engine.HeadlessEngineContext;
import com.dorlenex.rhapsody.toolkit.engine.XMIEngine;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.ui.RhapsodySafeRunnable;
import com.dorlenex.rhapsody.toolkit.ui.RhapsodyXMIToolkit;
import com.dorlenex.rhapsody.toolkit.ui.ToolkitUIManager;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;
import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.SAXException;

public class XMIToolkitApplication {

  public void run(String[] args) {
    main(args);
  }

  public static void mainPlugin(String[] args, IRPApplication irpApplication) {
    List<String> argList = Arrays.asList(args);
    // run UI if not "-silent" argument
    if (argList.contains("-silent") || argList.contains("silent")) {
      runHeadless(args, irpApplication);
    } else {
      runJFaceUI(args, irpApplication);
    }
  }

  public static void main(String[] args) {
    List<String> argList = Arrays.asList(args);
    // run UI if not "-silent" argument
    if (argList.contains("-silent") || argList.contains("silent")) {
      runHeadless(args, null);
    } else {
      runJFaceUI(args, null);
    }
  }

  /**
   * Any Throwable is printed and swallowed, so a failed run still returns normally.
   */
  private static void runHeadless(String[] args, IRPApplication irpApplication) {
    try {
      // Building the context redirects System.out and System.err to log files, so later stack
      // traces land there; a parameter-read failure still prints on the original streams.
      EngineContext context = new HeadlessEngineContext(readParameters(args));
      XMIEngine engine = new XMIEngine(context, irpApplication);
      engine.run(new NullProgressMonitor());

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * A failure to read the arguments or the silent file is thrown on, so no run starts.
   */
  private static RhapsodyXMIToolkitParameters readParameters(String[] args) throws IOException, SAXException {
    RhapsodyXMIToolkitParameters params = new RhapsodyXMIToolkitParameters();
    try {
      params.read(args);
    } catch (Throwable t) {
      System.out.println("Unable to read properties.");
      throw t;
    }
    return params;
  }

  private static void runJFaceUI(String[] args, IRPApplication irpApplication) {
    List<String> argList = Arrays.asList(args);
    boolean isPlugin = argList.contains("-asPlugin");

    boolean isImport = argList.contains("IMPORT");
    try {
      RhapsodyXMIToolkit toolkit = null;
      if (isPlugin) {
        // The argument after "-asPlugin" is the id, so "-asPlugin abc" leaves rhpID at 0; if
        // "-asPlugin" is the last argument, get throws and the catch below reports it.
        String rhpValue = argList.get(argList.indexOf("-asPlugin") + 1);
        int rhpID = 0;
        try {
          rhpID = Integer.parseInt(rhpValue);
        } catch (NumberFormatException nfe) {
          // ignore invalid id, 0 is used.
        }
        toolkit = new RhapsodyXMIToolkit(args, rhpID);
      } else if (irpApplication != null) {
        // used when running in XMIToolkit addin with rhp instance
        isPlugin = true;
        // isPlugin is forced true just above, so a failure in this mode disposes the display
        // without calling System.exit on the host process.
        toolkit = new RhapsodyXMIToolkit(args, irpApplication);
      } else {
        toolkit = new RhapsodyXMIToolkit(args);
      }
      // If running with -debug, we can have Rhapsody log inside rhpLog.txt file
      if (argList.contains("-debug")) {
        // The file lands in the toolkit directory, so this step must follow building the toolkit.
        final File rhpLog = new File(toolkit.getToolkitDirectory(), "rhpLog.txt");
        RhapsodyAPIExec.synchExec(new Runnable() {
          // set the Rhapsody log file in the toolkit directory
          public void run() {
            RhapsodyAppServer.setLogFile(rhpLog.getAbsolutePath());
          }
        });
      }
      ToolkitUIManager manager = new ToolkitUIManager(toolkit);
      // Only an exact "IMPORT" argument selects import; any other argument list opens the export
      // wizard, and the mode is stored on the parameters before the wizard opens.
      if (isImport) {
        toolkit.getParameters().setImportMode();
        manager.openImportWizard();
      } else {
        toolkit.getParameters().setXMIExportMode();
        manager.openExportWizard();
      }

    } catch (Throwable e) {
      displayErrorUI(Display.getDefault().getActiveShell(), e);
      Display.getDefault().dispose();
      // Only a standalone run exits with status 1; a plugin run returns to its caller after the
      // error dialog.
      if (!isPlugin) {
        System.exit(1);
      }
    }
  }

  /**
   * Display the exception in a UI frame.
   *
   * @param shell the shell.
   * @param e the exception to print.
   */
  public static void displayErrorUI(Shell shell, Throwable e) {
    e.printStackTrace();
    RhapsodySafeRunnable.handleException(shell, e);
  }

}
