/*
 * Drives the plug-in entry points in this process: the export menu item before and after
 * RhpPluginInit, and mainPlugin on an application proxy. Before each test, rhapsody.project is
 * pointed at a one-line project file. Afterwards the app server session is closed and the streams
 * are restored. The first test needs a display, because the wizard really opens.
 */
package com.dorlenex.rhapsody.mdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorlenex.rhapsody.toolkit.XMIToolkitApplication;
import com.dorlenex.rhapsody.toolkit.ui.RhapsodyXMIToolkit;
import com.dorlenex.rhapsody.toolkit.ui.ToolkitWizard;
import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The plug-in entry points start the toolkit attached to the running tool (the wizard under Xvfb). */
public class PluginTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   private final PrintStream out = System.out;
   private final PrintStream err = System.err;

   @Before
   public void startTool() throws Exception {
      File project = tmp.newFile("Demo.rpy");
      Files.write(project.toPath(), "<Project name='Demo' guid='GUID p-1'/>".getBytes());
      System.setProperty("rhapsody.project", project.getPath());
   }

   @After
   public void close() {
      RhapsodyAppServer.CloseSession();
      System.setOut(out);
      System.setErr(err);
   }

   @Test
   public void menuEntryOpensTheWizardOfTheToolkitBesideTheJarAttachedToTheTool() throws Exception {
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      // Without RhpPluginInit no application is known, so invoking the item prints that the
      // application is not set.
      XMIToolkitExportPlugin.RhpPluginInvokeItem();
      assertTrue(printed.toString().contains("Rhapsody Application is not set."));

      final Display display = Display.getDefault();
      // A one-element array lets the timer's anonymous class hand the toolkit back to the test.
      final RhapsodyXMIToolkit[] toolkit = new RhapsodyXMIToolkit[1];
      // Polls every 100 ms until a visible shell belongs to a JFace Window. Closing it lets the
      // invoke call below return, and a wizard dialog also yields its toolkit through the wizard's
      // manager.
      display.timerExec(100, new Runnable() {
         public void run() { // inspects, then closes, the first window the toolkit opens
            for (Shell shell : display.getShells()) {
               if (shell.isVisible() && shell.getData() instanceof Window) {
                  if (shell.getData() instanceof WizardDialog) {
                     toolkit[0] = ((ToolkitWizard) ((WizardDialog) shell.getData()).getCurrentPage().getWizard()).getManager().getToolkit();
                  }
                  shell.close();
                  return;
               }
            }
            display.timerExec(100, this);
         }
      });
      // 4711 is the tool id handed to the plug-in; it comes back below as the asPlugin parameter.
      XMIToolkitExportPlugin.RhpPluginInit(4711);
      XMIToolkitExportPlugin.RhpPluginInvokeItem();

      assertNotNull("no wizard opened", toolkit[0]);
      // the toolkit folder holds lib/XMI4Rhapsody.jar: two levels above where the class was loaded from
      File location = new File(XMIToolkitPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      assertEquals(location.getParentFile().getParentFile(), toolkit[0].getToolkitDirectory());
      // The export entry starts the toolkit in export mode.
      assertFalse(toolkit[0].getParameters().isImportMode());
      // The default is 0, so reading 4711 shows that the id was passed on.
      assertEquals(4711, toolkit[0].getParameters().getProperty("asPlugin", 0));
   }

   @Test
   public void mainPluginRunsSilentlyOnTheGivenApplicationAndLeavesTheProcessRunning() throws Exception {
      // The proxy records each method name, then forwards the call with its arguments to the
      // attached application.
      final IRPApplication tool = RhapsodyAppServer.attachToRhapsodyApplication(1);
      final List<String> calls = new ArrayList<String>();
      IRPApplication application = (IRPApplication) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IRPApplication.class },
            (proxy, method, args) -> {
               calls.add(method.getName());
               return method.invoke(tool, args);
            });
      // A silent export to a temporary XMI file, with the proxy given as the tool.
      XMIToolkitApplication.mainPlugin(new String[] { "-toolkit.directory", System.getProperty("toolkit.dir"), "-silent", "true", "-mode", "EXPORT",
            "-format", "uml21", "-xmi", new File(tmp.getRoot(), "demo.xmi").getPath() }, application);
      // still running here: the plug-in run ends at the licence refusal without System.exit
      assertTrue(calls.toString(), calls.contains("rhpCheckoutLicense"));
      // system_err.txt is read from the working directory, where the refused licence feature was
      // logged.
      String log = new String(Files.readAllBytes(new File("system_err.txt").toPath()));
      assertTrue(log, log.contains("No license feature \"RPXMI\" available."));
   }
}
