/*
 * Opens the import wizard for a project written to a temporary file and drives its pages by
 * setting widget state and sending events, with pump dispatching what is pending. A watcher closes
 * every visible error or message dialog and records its label text in dialogs, so a test can
 * assert which messages appeared. It re-arms every 50 ms from setup until teardown cancels it. The
 * tests cover the checks on the chosen file, the units tree and the selection it produces, the
 * import-method page, and the Enterprise Architect variant without that page.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlenex.mdw.metamodel.uml21.NamedElement;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters.importMethodKind;
import com.dorlenex.rhapsody.toolkit.properties.UMLVersionKind;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The import wizard driven page by page, built as ToolkitUIManager.openImportWizard builds it, without its blocking loop. */
public class ImportWizardTest {

   /**
    * The %s is filled by xmi with an optional header placed right after the opening xmi:XMI
    * element. Besides Shop, the file holds a second, empty model UMLPrimitiveTypes, which the
    * selection checks expect to be selected in every case.
    */
   static final String XMI = "<?xml version='1.0' encoding='UTF-8'?>"
         + "<xmi:XMI xmi:version='2.1' xmlns:xmi='http://schema.omg.org/spec/XMI/2.1' xmlns:uml='http://schema.omg.org/spec/UML/2.1'>%s"
         + "<uml:Model xmi:id='m' name='Shop'><packagedElement xmi:type='uml:Package' xmi:id='p1' name='Orders'>"
         + "<packagedElement xmi:type='uml:Class' xmi:id='c1' name='Order'><ownedOperation xmi:id='o1' name='submit'/>"
         + "<ownedBehavior xmi:type='uml:StateMachine' xmi:id='sm' name='Life'><region xmi:id='r' name='Main'/></ownedBehavior></packagedElement>"
         + "<packagedElement xmi:type='uml:Signal' xmi:id='s1' name='Paid'/><packagedElement xmi:type='uml:Association' xmi:id='a1' name='Holds'/>"
         + "<packagedElement xmi:type='uml:Package' xmi:id='p2' name='Lines'/></packagedElement></uml:Model>"
         + "<uml:Model xmi:id='lib' name='UMLPrimitiveTypes'/></xmi:XMI>";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   private final PrintStream out = System.out;
   private final PrintStream err = System.err;
   /**
    * user.home is pointed at a temporary folder for each test and restored afterwards from this
    * value.
    */
   private final String home = System.getProperty("user.home");
   private final Display display = Display.getDefault();
   /** The messages of the message and error dialogs that opened (each is closed at once). */
   private final List<String> dialogs = new ArrayList<String>();
   private Runnable watcher;
   private ToolkitUIManager manager;
   private WizardDialog dialog;

   @Before
   public void openProject() throws Exception {
      File project = tmp.newFile("Demo.rpy");
      Files.write(project.toPath(), "<Project name='Demo' guid='GUID p-1'><Package name='P1' guid='GUID a-1'/></Project>".getBytes());
      System.setProperty("rhapsody.project", project.getPath());
      // Keeps anything the toolkit reads or writes under the home folder inside the temporary
      // folder.
      System.setProperty("user.home", tmp.newFolder("home").getPath());
      watcher = new Runnable() {
         public void run() {
            for (Shell shell : display.getShells()) {
               // The dialog object is found through the shell's data. ErrorDialog and
               // MessageDialog both extend IconAndMessageDialog, so one cast closes either.
               if (shell.isVisible() && (shell.getData() instanceof ErrorDialog || shell.getData() instanceof MessageDialog)) {
                  dialogs.add(texts(shell, new StringBuilder()).toString());
                  ((IconAndMessageDialog) shell.getData()).close();
               }
            }
            display.timerExec(50, this);
         }
      };
      display.timerExec(50, watcher);
   }

   @After
   public void close() {
      // A wizard left open by a test is cancelled here, which also asserts that Cancel is enabled.
      if (dialog != null && dialog.getShell() != null) {
         press(IDialogConstants.CANCEL_LABEL);
      }
      // A negative delay cancels the pending watcher run so it does not outlive the test.
      display.timerExec(-1, watcher);
      RhapsodyAppServer.CloseSession();
      System.setOut(out);
      System.setErr(err);
      System.setProperty("user.home", home);
   }

   /** The toolkit, manager and first dialog as XMIToolkitApplication and openImportWizard make them. */
   private void open(String... args) {
      // Four fixed entries come first (toolkit folder and import mode), then the caller's flags
      // such as -format EA.
      String[] all = new String[args.length + 4];
      System.arraycopy(new String[] { "-toolkit.directory", System.getProperty("toolkit.dir"), "-mode", "IMPORT" }, 0, all, 0, 4);
      System.arraycopy(args, 0, all, 4, args.length);
      RhapsodyXMIToolkit toolkit = new RhapsodyXMIToolkit(all);
      manager = new ToolkitUIManager(toolkit);
      // Import mode is set only after the manager exists.
      toolkit.getParameters().setImportMode();
      dialog = manager.createDialog(new ImportWizard(manager));
      dialog.setBlockOnOpen(false);
      dialog.open();
      pump();
   }

   private void pump() {
      while (display.readAndDispatch()) {
      }
   }

   /**
    * Collects the text of every Label below control, depth first, each followed by a newline.
    */
   private static StringBuilder texts(Control control, StringBuilder all) {
      if (control instanceof Label) {
         all.append(((Label) control).getText()).append('\n');
      } else if (control instanceof Composite) {
         for (Control child : ((Composite) control).getChildren()) {
            texts(child, all);
         }
      }
      return all;
   }

   private static Button button(Control control, String text) {
      // Compares the label exactly, so callers pass the JFace constants with their mnemonic
      // markers; returns null when no button matches.
      if (control instanceof Button && text.equals(((Button) control).getText())) {
         return (Button) control;
      }
      for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
         Button found = button(child, text);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   private void press(String label) {
      Button button = button(dialog.getShell(), label);
      // Fails if the button is missing or disabled, since a real click would not reach a disabled
      // button.
      assertTrue(label, button.isEnabled());
      button.notifyListeners(SWT.Selection, new Event());
      pump();
   }

   /** Types a path in the file page as Browse does, and returns the dialog's error message. */
   private String choose(String path) {
      ((ShowFileControl) ((ImportLoadFileWizardPage) dialog.getCurrentPage()).importLoadFileControl.rootComposite).getFileName().setText(path);
      // The error message is read after pending events are handled, so it reflects the validation
      // triggered by the new text.
      pump();
      return dialog.getErrorMessage();
   }

   private File xmi(String name, String header) throws Exception {
      File file = new File(tmp.getRoot(), name);
      Files.write(file.toPath(), String.format(XMI, header).getBytes());
      return file;
   }

   /** The tree as "name[children]". */
   private static String tree(TreeItem[] items) {
      // Each item prints as its text, followed by its children in brackets when it has any, e.g.
      // Shop[Orders[Order[Life] Lines]].
      StringBuilder text = new StringBuilder();
      for (TreeItem item : items) {
         text.append(item.getText()).append(item.getItemCount() > 0 ? "[" + tree(item.getItems()) + "]" : "").append(' ');
      }
      return text.toString().trim();
   }

   private static TreeItem item(TreeItem[] items, String name) {
      for (TreeItem item : items) {
         // Searches depth first: an item's own text is checked before its subtree, and null means
         // no item carries the name.
         TreeItem found = name.equals(item.getText()) ? item : item(item.getItems(), name);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   /** Clicks the check box of a unit. */
   private void check(Tree tree, String name, boolean checked) {
      // The checked state is set before the event is sent, as the tree would on a real click.
      Event click = new Event();
      click.item = item(tree.getItems(), name);
      click.detail = SWT.CHECK;
      ((TreeItem) click.item).setChecked(checked);
      tree.notifyListeners(SWT.Selection, click);
      pump();
   }

   private TreeSet<String> selection() {
      // Names are sorted and duplicates collapse, so the expected strings are alphabetical.
      TreeSet<String> names = new TreeSet<String>();
      for (Object unit : manager.getToolkit().getParameters().getSelectedNamespacesToImport()) {
         names.add(((NamedElement) unit).getName());
      }
      return names;
   }

   private Tree unitsTree() {
      return ((UnitsSelectionControl) dialog.getCurrentPage().getControl()).getUnitsViewer().getTree();
   }

   @Test
   public void importsPageByPageUpToTheLicenceRefusal() throws Throwable {
      open();
      assertEquals("OMG UML / XMI importer", dialog.getShell().getText().trim());
      File plain = tmp.newFile("plain.xml");
      Files.write(plain.toPath(), "<model/>".getBytes());
      File old = tmp.newFile("old.xmi");
      Files.write(old.toPath(), "<XMI xmi.version='1.2'><XMI.header><XMI.metamodel xmi.name='UML' xmi.version='1.4'/></XMI.header></XMI>".getBytes());
      File good = xmi("shop.xmi", "");
      assertEquals("This file does not exist", choose(new File(tmp.getRoot(), "none.xmi").getPath()));
      // The relative form of the good file is taken from the working directory.
      assertEquals("The file path must be absolute", choose(Paths.get("").toAbsolutePath().relativize(good.toPath()).toString()));
      assertEquals(plain.getPath() + " is not a XMI file", choose(plain.getPath()));
      // A file with an XMI 1.2 header and a UML 1.4 metamodel is read as XMI, but its UML version
      // is not recognised.
      assertEquals("Cannot determine UML version", choose(old.getPath()));
      // Any of the errors above leaves the page incomplete and Next disabled.
      assertFalse(dialog.getCurrentPage().isPageComplete() || button(dialog.getShell(), IDialogConstants.NEXT_LABEL).isEnabled());
      assertNull(choose(good.getPath()));
      assertTrue(dialog.getCurrentPage().isPageComplete());

      press(IDialogConstants.NEXT_LABEL);
      assertTrue(dialog.getCurrentPage() instanceof ImportUnitsSelectionWizardPage);
      // The tree shows only Shop, its packages, the class Order and its state machine. The signal,
      // the association, the operation and the second model are not items.
      assertEquals("Shop[Orders[Order[Life] Lines]]", tree(unitsTree().getItems()));
      // Loading a valid file must open no message or error dialog.
      assertEquals("[]", dialogs.toString());

      press(IDialogConstants.NEXT_LABEL);
      RhapsodyXMIToolkitParameters params = manager.getToolkit().getParameters();
      Button merge = button(dialog.getShell(), importMethodKind.ADD_AND_REPLACE.literal);
      // ADD is preselected, and a DIFFMERGE button exists too.
      assertTrue(button(dialog.getShell(), importMethodKind.ADD.literal).getSelection() && button(dialog.getShell(), importMethodKind.DIFFMERGE.literal) != null);
      // The radio change is made by hand: clear ADD, set ADD_AND_REPLACE, then send its Selection
      // event.
      button(dialog.getShell(), importMethodKind.ADD.literal).setSelection(false);
      merge.setSelection(true);
      merge.notifyListeners(SWT.Selection, new Event());
      assertEquals(importMethodKind.ADD_AND_REPLACE, params.getImportMethod());

      press(IDialogConstants.FINISH_LABEL);
      // The watcher caught exactly one dialog, carrying the licence message, and the wizard is
      // gone.
      assertEquals(1, dialogs.size());
      assertTrue(dialogs.get(0), dialogs.get(0).contains("No license feature \"RPXMI\" available."));
      assertNull(dialog.getShell());
      assertEquals(good.getPath(), params.getXMIFilename());
   }

   @Test
   public void hiddenUnitsAreSelectedWithTheirParents() throws Throwable {
      open();
      choose(xmi("shop.xmi", "").getPath());
      press(IDialogConstants.NEXT_LABEL);
      Tree tree = unitsTree();
      // Unchecking Lines grays its parent Orders.
      check(tree, "Lines", false);
      assertTrue(item(tree.getItems(), "Orders").getGrayed());
      // Order and its state machine with their operation and region; the library model always; not the grayed Orders' signal and association.
      assertEquals("[Life, Main, Order, UMLPrimitiveTypes, submit]", selection().toString());
      assertFalse(manager.getToolkit().getParameters().getAllUnitsAreSelected());
      check(tree, "Lines", true);
      // Checking Lines again restores every name, including the hidden signal, association,
      // operation and region, and sets the all-units flag again.
      assertEquals("[Holds, Life, Lines, Main, Order, Orders, Paid, Shop, UMLPrimitiveTypes, submit]", selection().toString());
      assertTrue(manager.getToolkit().getParameters().getAllUnitsAreSelected());
   }

   @Test
   public void enterpriseArchitectHelperWithAutomaticMergeHasNoMethodPage() throws Throwable {
      // With -format EA the wizard is titled as the Enterprise Architect importer, and with
      // automatic merge it has no import-method page.
      open("-format", "EA", "-automaticMerge", "true");
      assertEquals("SPARX Enterprise Architect importer", dialog.getShell().getText().trim());
      // The header names Enterprise Architect as exporter, and once this file is chosen the format
      // is uml21EA.
      assertNull(choose(xmi("ea.xmi", "<xmi:Documentation exporter='Enterprise Architect' exporterVersion='6.5'/>").getPath()));
      assertEquals(UMLVersionKind.uml21EA, manager.getToolkit().getParameters().getFormat());
      press(IDialogConstants.NEXT_LABEL);
      assertEquals("Shop[Orders[Order[Life] Lines]]", tree(unitsTree().getItems()));
      // The units page is the last page: Next is disabled and Finish enabled.
      assertFalse(button(dialog.getShell(), IDialogConstants.NEXT_LABEL).isEnabled());
      assertTrue(button(dialog.getShell(), IDialogConstants.FINISH_LABEL).isEnabled());
      assertEquals("[]", dialogs.toString());
   }
}
