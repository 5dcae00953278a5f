/*
 * Drives a headless UML 2.1 XMI import into a Rhapsody project, building parameters, context and
 * engine as the engine's run does and then calling the import runner directly. When no usable
 * project file is named, importFile opens an empty Target project and returns what the run leaves
 * in system_out.txt. The tests then search the active project through the engine kept from the
 * last import. One test first runs ExportTest's export and imports its result, so the two
 * directions must agree.
 */
package com.dorlenex.rhapsody.toolkit.engine.uml21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.util.progress.NullProgressMonitor;
import com.dorlenex.rhapsody.toolkit.engine.HeadlessEngineContext;
import com.dorlenex.rhapsody.toolkit.engine.XMIEngine;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The headless import behind the licence check: parameters, context and engine as the application makes them. */
public class ImportTest {

   /**
    * A model Shop with package Orders, which holds class Order and its operation total, and an
    * empty package Stock. The xmi:id values c1 and p1 are what the XMIId and lastKnownURL tags are
    * checked against.
    */
   static final String XMI = "<?xml version='1.0' encoding='UTF-8'?>"
         + "<xmi:XMI xmi:version='2.1' xmlns:xmi='http://schema.omg.org/spec/XMI/2.1' xmlns:uml='http://schema.omg.org/spec/UML/2.1'>"
         + "<uml:Model xmi:id='m1' name='Shop'>"
         + "<packagedElement xmi:type='uml:Package' xmi:id='p1' name='Orders'>"
         + "<packagedElement xmi:type='uml:Class' xmi:id='c1' name='Order'><ownedOperation xmi:id='o1' name='total'/></packagedElement>"
         + "</packagedElement>"
         + "<packagedElement xmi:type='uml:Package' xmi:id='p2' name='Stock'/>"
         + "</uml:Model></xmi:XMI>";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   private final PrintStream out = System.out;
   private final PrintStream err = System.err;
   /**
    * Set by importFile and kept so project() can reach the session the import used.
    */
   private XMIEngine engine;

   @After
   public void close() {
      RhapsodyAppServer.CloseSession();
      System.setOut(out);
      System.setErr(err);
   }

   private File write(String name, String content) throws Exception {
      File file = new File(tmp.getRoot(), name);
      Files.write(file.toPath(), content.getBytes());
      return file;
   }

   /** Runs what XMIEngine.basicRun runs after the licence check, and returns the direct log. */
   private String importFile(File xmi, String... args) throws Throwable {
      // When the property is unset, or names a missing file such as the empty path set by
      // importsAnExportedProjectAtProjectLevel, an empty project named Target is written and used.
      if (System.getProperty("rhapsody.project") == null || !new File(System.getProperty("rhapsody.project")).exists()) {
         openProject("<Project name='Target' guid='GUID t-1'/>");
      }
      // Ten fixed entries come first (mode, format uml21 and the file), then the caller's flags.
      String[] all = new String[args.length + 10];
      System.arraycopy(new String[] { "-toolkit.directory", System.getProperty("toolkit.dir"), "-silent", "true", "-mode", "IMPORT", "-format", "uml21",
            "-xmi", xmi.getPath() }, 0, all, 0, 10);
      System.arraycopy(args, 0, all, 10, args.length);
      RhapsodyXMIToolkitParameters params = new RhapsodyXMIToolkitParameters();
      params.read(all);
      HeadlessEngineContext context = new HeadlessEngineContext(params);
      engine = new XMIEngine(context, null);
      params.checkSilentParameters();
      String units = params.getCommandLineProperties().getProperty("units", "");
      if (units.length() > 0) {
         // Unlike the export, namespaces are passed as plain qualified names and are not resolved
         // against the project before the run.
         params.setSelectedNamespacesToImport(new ArrayList<Object>(Arrays.asList(units.split(","))));
         params.setAllUnitsAreSelected(false);
      }
      // The import runner, unlike the export runner, also takes the engine's application object.
      new UML21ImportRunner(context, params.getToolkitDirectory().getAbsolutePath(), engine.getApplication()).run(new NullProgressMonitor());
      return new String(Files.readAllBytes(new File("system_out.txt").toPath()));
   }

   private void openProject(String content) throws Exception {
      System.setProperty("rhapsody.project", write("Target.rpy", content).getPath());
   }

   private IRPProject project() throws CoreException {
      return engine.getActiveProject();
   }

   @Test
   public void writesTheFileIntoTheActiveProject() throws Throwable {
      String log = importFile(write("shop.xmi", XMI));
      // The XMI model itself becomes the top package, so Order is found under Shop::Orders.
      IRPModelElement order = project().findElementsByFullName("Shop::Orders::Order", "Class");
      assertNotNull(order);
      assertNotNull(order.findNestedElement("total", "Operation"));
      assertEquals("c1", order.getTag("XMIId").getValue());
      IRPModelElement orders = order.getOwner();
      // The owning package records the source file and its xmi:id, here p1, in lastKnownURL.
      assertTrue(orders.getTag("lastKnownURL").getValue().endsWith("shop.xmi#p1"));
      assertNotNull(project().findElementsByFullName("Shop::Stock", "Package"));
      // Shop, Orders, Order, total, Stock and their 9 tags
      assertTrue(log, log.contains("14 imported elements."));
   }

   @Test
   public void importsOnlyTheSelectedNamespacesAndTheirOwners() throws Throwable {
      // Only Stock is selected, so Orders and everything under it stay out of the project.
      importFile(write("shop.xmi", XMI), "-units", "Shop::Stock");
      assertNotNull(project().findElementsByFullName("Shop::Stock", "Package"));
      assertNull(project().findElementsByFullName("Shop::Orders", "Package"));
   }

   @Test
   public void mergesUnitsIntoTheProjectKeepingTheirGUID() throws Throwable {
      // The project already holds a Shop package whose XMIId tag is m1, the xmi:id of the model
      // being imported. It also holds a sub-package Obsolete that the file does not contain.
      openProject("<Project name='Target' guid='GUID t-1'>"
            + "<Package name='PredefinedTypes' guid='GUID 0d7c31da-7afa-4eca-b608-47dcf53db5ec' separateSaveUnit='true'/>"
            + "<Package name='Shop' guid='GUID old-shop' separateSaveUnit='true'><Tag name='XMIId' guid='GUID x' value='m1'>"
            + "<HyperLink name='registeredURLUMLModel' target='GUID 0d7c31da-7afa-4eca-b608-47dcf53db5ec'/></Tag>"
            + "<Package name='Obsolete' separateSaveUnit='true'/></Package></Project>");
      // With automatic merge the incoming model is matched to the existing Shop: its GUID stays,
      // Orders is added, Obsolete is removed, and no second Shop appears.
      importFile(write("shop.xmi", XMI), "-automaticMerge", "true");
      IRPModelElement shop = project().findNestedElement("Shop", "Package");
      assertEquals("GUID old-shop", shop.getGUID());
      assertNotNull(shop.findNestedElement("Orders", "Package"));
      assertNull(shop.findNestedElement("Obsolete", "Package"));
      assertEquals(1, project().getNestedElements().toList().stream().filter(e -> "Shop".equals(((IRPModelElement) e).getName())).count());
   }

   @Test
   public void importsAnExportedProjectAtProjectLevel() throws Throwable {
      File exported = new File(tmp.getRoot(), "demo.xmi");
      // The ExportTest instance is made by hand, so its rule and @Before are not run for it. It is
      // given this test's folder, and its project is opened explicitly.
      ExportTest export = new ExportTest();
      export.tmp = tmp;
      export.openProject();
      export.export("-format", "uml21", "-xmi", exported.getPath());
      // The export's session is closed and the property blanked, so importFile opens a fresh
      // Target project for the import.
      RhapsodyAppServer.CloseSession();
      System.setProperty("rhapsody.project", "");
      importFile(exported, "-automaticMerge", "true");
      IRPModelElement c1 = project().findElementsByFullName("P1::C1", "Class");
      assertNotNull(c1);
      // Both the package and the class keep the GUIDs they had in the exported project.
      assertEquals("GUID a-1", c1.getOwner().getGUID());
      assertEquals("GUID k-1", c1.getGUID());
   }

   @Test
   public void picksTheReaderOfTheFormat() throws Throwable {
      RhapsodyXMIToolkitParameters params = new RhapsodyXMIToolkitParameters();
      // No import runs here; only the connector chosen for the uml21EA format is checked.
      params.read(new String[] { "-toolkit.directory", System.getProperty("toolkit.dir"), "-mode", "IMPORT", "-format", "uml21EA", "-xmi", "a.xmi" });
      params.checkSilentParameters();
      assertEquals("Enterprise Architect XMI", UML21ImportRunner.getUMLModelConnector(params).getName());
   }
}
