/*
 * Opens the export wizard on a small project and drives it in code: buttons and tree check boxes
 * are set and their Selection events sent by hand, and pump dispatches pending events after each
 * step. The main test walks the format, units and destination pages and finishes, catching the
 * resulting error dialog with a display timer armed beforehand. Another test opens the wizard
 * through its blocking entry point and cancels it from a timer, and the last toggles the help
 * tray. Each test names its project file through the rhapsody.project property and closes the
 * session afterwards.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.properties.UMLVersionKind;
import com.dorlenex.rhapsody.toolkit.util.RhapsodyUnitHandler;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The export wizard and its help tray, driven in code under Xvfb. */
public class ExportWizardTest {

   /**
    * Contains a profile named SysML, which makes the format page pick UML 2.3; the second half of
    * the main test renames it to see the other default.
    */
   static final String PROJECT = "<Project name='Demo' guid='GUID p-1'>"
         + "<Package name='P1' guid='GUID a-1' separateSaveUnit='true'><Class name='C1' guid='GUID k-1'/>"
         + "<Package name='Sub' guid='GUID s-1' separateSaveUnit='true'/><Package name='Sub2' guid='GUID s-2' separateSaveUnit='true'/></Package>"
         + "<Package name='P2' guid='GUID a-2' separateSaveUnit='true'/><Profile name='SysML' guid='GUID y-1' separateSaveUnit='true'/>"
         + "<Component name='DefaultComponent' guid='GUID c-1' separateSaveUnit='true'/></Project>";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   private final PrintStream out = System.out;
   private final PrintStream err = System.err;
   private Display display;
   private ToolkitUIManager manager;

   @Before
   public void openProject() throws Exception {
      File project = tmp.newFile("Demo.rpy");
      Files.write(project.toPath(), PROJECT.getBytes());
      System.setProperty("rhapsody.project", project.getPath());
      // All dialogs and timers use this display, so the wizard runs on the test thread.
      display = Display.getDefault();
   }

   @After
   public void close() {
      RhapsodyAppServer.CloseSession();
      System.setOut(out);
      System.setErr(err);
   }

   /** The manager as XMIToolkitApplication.runJFaceUI makes it for the export. */
   private ToolkitUIManager manager(String... args) {
      // The toolkit directory comes first, then the caller's flags; export mode is set only after
      // the manager exists.
      List<String> all = new ArrayList<String>(Arrays.asList("-toolkit.directory", System.getProperty("toolkit.dir")));
      all.addAll(Arrays.asList(args));
      RhapsodyXMIToolkit toolkit = new RhapsodyXMIToolkit(all.toArray(new String[0]));
      manager = new ToolkitUIManager(toolkit);
      toolkit.getParameters().setXMIExportMode();
      return manager;
   }

   /** The dialog as openExportWizard makes it, opened without its blocking event loop. */
   private WizardDialog openDialog() {
      WizardDialog dialog = manager().createDialog(new ExportWizard(manager));
      // Without blocking, open returns at once and the test drives the dialog itself, dispatching
      // events with pump.
      dialog.setBlockOnOpen(false);
      dialog.open();
      pump();
      return dialog;
   }

   private void pump() {
      // readAndDispatch returns false once the queue is empty, so this loop handles everything
      // pending and then returns without sleeping.
      while (display.readAndDispatch()) {
      }
   }

   /**
    * Searches depth first from control down. A non-null text is compared against the Button's
    * label with ampersands removed, so only Button should be passed with a text. A null text
    * matches every control of the type.
    */
   private static <T extends Control> List<T> find(Control control, Class<T> type, String text) {
      List<T> found = new ArrayList<T>();
      if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText().replace("&", "")))) {
         found.add(type.cast(control));
      }
      if (control instanceof Composite) {
         for (Control child : ((Composite) control).getChildren()) {
            found.addAll(find(child, type, text));
         }
      }
      return found;
   }

   private static Button button(Control control, String text) {
      // Takes the first match in depth-first order and fails if there is none.
      return find(control, Button.class, text).get(0);
   }

   /** A click: a radio clears its siblings, a check box toggles. */
   private void click(Button button) {
      // notifyListeners does not change button state, so the selection a real click would leave is
      // set here first.
      if ((button.getStyle() & SWT.RADIO) != 0) {
         for (Button sibling : find(button.getParent(), Button.class, null)) {
            // A sibling stays selected only if it is selected and not a radio, so check boxes in
            // the same group keep their state.
            sibling.setSelection(sibling.getSelection() && (sibling.getStyle() & SWT.RADIO) == 0);
         }
      }
      // Check boxes toggle; radios and push buttons end up selected.
      button.setSelection((button.getStyle() & SWT.CHECK) != 0 ? !button.getSelection() : true);
      button.notifyListeners(SWT.Selection, new Event());
      pump();
   }

   /** What the tree does when the user clicks the check box of an item. */
   private void clickCheck(TreeItem item) {
      // The new checked state is set before the event, and detail CHECK marks it as a check-box
      // click rather than a row selection.
      item.setChecked(!item.getChecked());
      Event e = new Event();
      e.detail = SWT.CHECK;
      e.item = item;
      item.getParent().notifyListeners(SWT.Selection, e);
      pump();
   }

   /**
    * Collects item labels in order, used to compare one level of the tree with an expected list.
    */
   private static List<String> texts(TreeItem[] items) {
      List<String> texts = new ArrayList<String>();
      for (TreeItem item : items) {
         texts.add(item.getText());
      }
      return texts;
   }

   @Test
   public void exportsPageByPageUpToTheLicenceRefusal() throws Exception {
      WizardDialog dialog = openDialog();
      Shell shell = dialog.getShell();
      RhapsodyXMIToolkitParameters params = manager.getToolkit().getParameters();
      // Format page: the project holds a SysML profile, so UML 2.3 is chosen and the SysML box shown.
      assertTrue(button(shell, "UML 2.3").getSelection());
      // Only one format radio may be on.
      assertFalse(button(shell, "UML 2.1").getSelection() || button(shell, "UML 2.2").getSelection() || button(shell, "UML 2.4.1").getSelection());
      Button sysml = button(shell, "Embed SysML Profile");
      assertTrue(sysml.isVisible() && !sysml.getSelection() && button(shell, "Export Rhapsody Profiles").getSelection());
      assertEquals(UMLVersionKind.uml23, params.getFormat());
      click(button(shell, "UML 2.1"));
      // Choosing UML 2.1 turns the SysML embedding on, both in the box and in the parameters.
      assertTrue(sysml.getSelection() && params.getExportEmbeddedSysMLProfile());
      assertEquals(UMLVersionKind.uml21, params.getFormat());

      // Units page: the project, its save units and profile, with their icons.
      click(button(shell, "Next >"));
      // The units page control is a UnitsSelectionControl, and its viewer's first root item is the
      // project.
      UnitsTreeViewer viewer = ((UnitsSelectionControl) dialog.getCurrentPage().getControl()).getUnitsViewer();
      TreeItem project = viewer.getTree().getItem(0);
      assertEquals("Demo", project.getText());
      assertEquals(Arrays.asList("P1", "P2", "SysML", "DefaultComponent"), texts(project.getItems()));
      TreeItem p1 = project.getItem(0);
      // The two arrays run in parallel: each item's image must be the registry entry
      // rhp/<kind>.gif of its kind. For example, the third item, P2, uses rhp/Package.gif.
      String[] icons = { "Project", "Package", "Package", "Profile", "Component" };
      TreeItem[] items = { project, p1, project.getItem(1), project.getItem(2), project.getItem(3) };
      for (int i = 0; i < items.length; i++) {
         assertEquals(manager.getImageRegistry().get("rhp/" + icons[i] + ".gif"), items[i].getImage());
      }
      assertEquals(Arrays.asList("Sub", "Sub2"), texts(p1.getItems()));
      // Unchecking its sub-units leaves P1 checked and grayed: its own class is exported without them.
      clickCheck(p1.getItem(0));
      clickCheck(p1.getItem(1));
      // Unchecking a unit clears the all-units flag and grays its ancestors.
      assertTrue(p1.getChecked() && p1.getGrayed() && project.getGrayed() && !params.getAllUnitsAreSelected());
      List<String> selected = new ArrayList<String>();
      // The selection is read back from the parameters, where each unit is a RhapsodyUnitHandler.
      for (Object unit : params.getSelectedUnitsToExport()) {
         selected.add(((RhapsodyUnitHandler) unit).getName());
      }
      assertTrue(selected.toString(), selected.contains("C1") && selected.contains("P2") && !selected.contains("Sub") && !selected.contains("Sub2"));
      // Unchecking P1 unchecks its subtree, checking it checks the whole subtree.
      clickCheck(p1);
      assertFalse(p1.getChecked() || p1.getItem(0).getChecked());
      clickCheck(p1);
      // Checking P1 again checks Sub2 too; with every unit checked nothing is grayed and the
      // all-units flag is back on.
      assertTrue(p1.getItem(1).getChecked() && !p1.getGrayed() && !project.getGrayed() && params.getAllUnitsAreSelected());

      // Destination for one file: the messages of ShowFileControl in the dialog.
      click(button(shell, "Next >"));
      Text file = ((ShowFileControl) dialog.getCurrentPage().getControl()).getFileName();
      // Each pair is an entered path and the error message it must produce: a folder, a relative
      // name, and a file with an extension other than .xmi, .uml or .uml2.
      String[][] cases = { { tmp.getRoot().getPath(), "This file is a directory" }, { "demo.xmi", "The file path must be absolute" },
            { new File(tmp.getRoot(), "demo.txt").getPath(), "The file does not contain valid UML extension (.xmi, .uml, .uml2)" } };
      for (String[] c : cases) {
         file.setText(c[0]);
         // The path is the assertion message, so a failure names the case.
         assertEquals(c[0], c[1], dialog.getErrorMessage());
         assertFalse(button(shell, "Finish").isEnabled());
      }
      file.setText(new File(tmp.getRoot(), "demo.xmi").getPath());
      assertNull(dialog.getErrorMessage());

      // "Export in separate files" switches the next page to the folder.
      click(button(shell, "< Back"));
      click(button(shell, "Export in separate files"));
      click(button(shell, "Next >"));
      // The page that follows is now the folder page instead of the file page.
      assertTrue(dialog.getCurrentPage() instanceof SaveDirectoryWizardPage);
      Text folder = find(dialog.getCurrentPage().getControl(), Text.class, null).get(0);
      // Demo.rpy exists as a file, so it is refused as a folder, while the not-yet-existing out
      // folder is accepted.
      folder.setText(new File(tmp.getRoot(), "Demo.rpy").getPath());
      assertEquals("This file is not a directory", dialog.getErrorMessage());
      File destination = new File(tmp.getRoot(), "out");
      folder.setText(destination.getPath());
      assertNull(dialog.getErrorMessage());

      // Finish: the run under the progress dialog ends at the licence refusal, in an error dialog.
      final StringBuilder errorDialog = new StringBuilder();
      // Armed before Finish so it can run while Finish is being handled. It looks for a visible
      // shell other than the wizard and the progress dialog, records that shell's title and label
      // texts, and closes it. Until such a shell appears, it re-arms itself every 100 ms.
      display.timerExec(100, new Runnable() {
         public void run() {
            for (Shell s : display.getShells()) {
               if (s.isVisible() && !s.getText().equals(ExportWizard.title) && !s.getText().equals("Progress Information")) {
                  errorDialog.append(s.getText());
                  for (Label label : find(s, Label.class, null)) {
                     errorDialog.append('\n').append(label.getText());
                  }
                  s.close();
                  return;
               }
            }
            display.timerExec(100, this);
         }
      });
      assertTrue(button(shell, "Finish").isEnabled());
      click(button(shell, "Finish"));
      assertTrue(errorDialog.toString(), errorDialog.toString().startsWith("Unexpected error")
            && errorDialog.toString().contains("No license feature \"RPXMI\" available."));
      // The refused run still disposes the wizard, leaves the chosen folder in the parameters and
      // creates nothing there.
      assertTrue(shell.isDisposed());
      assertEquals(destination.getPath(), params.getXMIFilename());
      assertFalse(destination.exists());

      // A second export in the same process, of a project without SysML: UML 2.1, no SysML box.
      RhapsodyAppServer.CloseSession();
      // Every SysML in the project text becomes Other, so no SysML profile is left and the format
      // page defaults to UML 2.1 with the SysML box hidden.
      Files.write(new File(tmp.getRoot(), "Demo.rpy").toPath(), PROJECT.replace("SysML", "Other").getBytes());
      // openDialog builds a new toolkit and manager with no extra flags, so the format default is
      // worked out again for the changed project.
      shell = openDialog().getShell();
      assertTrue(button(shell, "UML 2.1").getSelection() && !button(shell, "UML 2.3").getSelection() && !button(shell, "Embed SysML Profile").isVisible());
      click(button(shell, "Cancel"));
   }

   @Test
   public void commandLineSkipsTheFilledPages() {
      // -format, -units and -separateFile lead straight to the folder page.
      assertEquals(SaveDirectoryWizardPage.class, openAndCancel("-format", "uml22", "-units", "P1#Package", "-separateFile", "true"));
      // With -xmi too, the units page is the last one and can finish.
      assertEquals(ExportUnitsSelectionWizardPage.class, openAndCancel("-format", "uml22", "-units", "P1#Package", "-separateFile", "true",
            "-xmi", tmp.getRoot().getPath()));
   }

   /** Opens the wizard as the user does; returns the class of the page it opens on, or null when Finish is disabled there. */
   private Class<?> openAndCancel(String... args) {
      // A one-element array lets the timer's anonymous class hand back its result.
      final Class<?>[] shown = new Class<?>[1];
      manager(args);
      // openExportWizard only returns once the dialog closes, so the checks run from a timer that
      // waits until the dialog's shell is visible.
      display.timerExec(100, new Runnable() {
         public void run() {
            WizardDialog dialog = manager.getDialog();
            if (dialog.getShell() == null || !dialog.getShell().isVisible()) {
               display.timerExec(100, this);
               return;
            }
            try {
               // A page whose Finish is disabled records null, which fails the caller's
               // comparison.
               shown[0] = button(dialog.getShell(), "Finish").isEnabled() ? dialog.getCurrentPage().getClass() : null;
               click(button(dialog.getShell(), "Cancel"));
            } finally {
               // Closing in finally lets openExportWizard return even when a lookup or click above
               // throws.
               dialog.close();
            }
         }
      });
      manager.openExportWizard();
      display = Display.getDefault();
      return shown[0];
   }

   @Test
   public void helpKeyOpensAndClosesTheHelpTray() {
      WizardDialog dialog = openDialog();
      Button uml21 = button(dialog.getShell(), "UML 2.1");
      // A Help event on a control of the page toggles the tray; the first event opens it.
      uml21.notifyListeners(SWT.Help, new Event());
      pump();
      Browser browser = (Browser) ((ToolkitDialogTray) dialog.getTray()).getBrowser().getChildren()[0];
      String page = new File(System.getProperty("toolkit.dir"), "doc/helpFiles.html").getAbsolutePath();
      // The browser loads asynchronously. Events are dispatched, sleeping when none are pending,
      // until the URL ends in the toolkit's doc/helpFiles.html or ten seconds have passed.
      for (long end = System.currentTimeMillis() + 10000; !browser.getUrl().endsWith(page) && System.currentTimeMillis() < end;) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }
      assertTrue(browser.getUrl(), browser.getUrl().endsWith(page));
      // A second Help event closes the tray again.
      uml21.notifyListeners(SWT.Help, new Event());
      pump();
      assertNull(dialog.getTray());
      click(button(dialog.getShell(), "Cancel"));
   }
}
