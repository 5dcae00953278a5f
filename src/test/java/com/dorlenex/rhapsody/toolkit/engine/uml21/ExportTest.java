/*
 * Drives a headless UML/XMI export of a small project written to a temporary file. It builds
 * parameters, context and engine in the same order as the engine's run, then calls the export
 * runner directly. Each test names its project through the rhapsody.project system property in
 * openProject, calls export with format and destination flags, and checks the files written and
 * the text the run leaves in system_out.txt. The Rhapsody session and the standard streams are
 * reset after every test, so the next test starts from its own project file.
 */
package com.dorlenex.rhapsody.toolkit.engine.uml21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorlenex.mdw.core.util.progress.NullProgressMonitor;
import com.dorlenex.rhapsody.toolkit.engine.HeadlessEngineContext;
import com.dorlenex.rhapsody.toolkit.engine.XMIEngine;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.util.RhapsodyUnitHandler;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The headless export behind the licence check: parameters, context and engine as the application makes them. */
public class ExportTest {

   /**
    * One project with two separately saved packages and a profile. P1 holds class C1 with an
    * operation and the nested unit Sub. P2 carries an XMI.Class.id property whose value begins
    * with second.xmi, which is the file the separate-file export is expected to give P2.
    */
   static final String PROJECT = "<Project name='Demo' guid='GUID p-1'>"
         + "<Package name='P1' guid='GUID a-1' separateSaveUnit='true'><Class name='C1' guid='GUID k-1'><Operation name='op' guid='GUID o-1'/></Class>"
         + "<Package name='Sub' guid='GUID s-1' separateSaveUnit='true'/></Package>"
         + "<Package name='P2' guid='GUID a-2' separateSaveUnit='true'><Property key='XMI.Class.id' value='second.xmi#x'/></Package>"
         + "<Profile name='SysML' guid='GUID y-1' separateSaveUnit='true'/></Project>";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Kept at construction so close can put back the streams the run may have replaced.
    */
   private final PrintStream out = System.out;
   private final PrintStream err = System.err;
   private File project;

   @Before
   public void openProject() throws Exception {
      project = tmp.newFile("Demo.rpy");
      Files.write(project.toPath(), PROJECT.getBytes());
      System.setProperty("rhapsody.project", project.getPath());
   }

   @After
   public void close() {
      // Ending the session here makes the next test open its own project file rather than reuse
      // this one.
      RhapsodyAppServer.CloseSession();
      System.setOut(out);
      System.setErr(err);
   }

   /** Runs what XMIEngine.basicRun runs after the licence check, and returns the direct log. */
   String export(String... args) throws Throwable {
      // Six fixed entries come first and the caller's flags follow; with the four flags of
      // rejectsWrongParameters' first case the array has ten entries.
      String[] all = new String[args.length + 6];
      System.arraycopy(new String[] { "-toolkit.directory", System.getProperty("toolkit.dir"), "-silent", "true", "-mode", "EXPORT" }, 0, all, 0, 6);
      System.arraycopy(args, 0, all, 6, args.length);
      RhapsodyXMIToolkitParameters params = new RhapsodyXMIToolkitParameters();
      params.read(all);
      HeadlessEngineContext context = new HeadlessEngineContext(params);
      // The engine must exist before the unit list is resolved, since the names are looked up in
      // its active project.
      XMIEngine engine = new XMIEngine(context, null);
      params.checkSilentParameters();
      // A -units value is a comma-separated list, and each entry is resolved against the open
      // project. An unknown name such as Nowhere#Package is expected to end in the "Unit selection
      // not well defined." error.
      String units = params.getCommandLineProperties().getProperty("units", "");
      if (units.length() > 0) {
         params.setSelectedUnitsToExport(RhapsodyUnitHandler.createList(units.split(","), engine.getActiveProject()));
         params.setAllUnitsAreSelected(false);
      }
      new UML21ExportRunner(context, params.getToolkitDirectory().getAbsolutePath()).run(new NullProgressMonitor());
      // The log is read from system_out.txt in the working directory, not from the temporary
      // folder.
      return new String(Files.readAllBytes(new File("system_out.txt").toPath()));
   }

   private String read(String name) throws Exception {
      return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
   }

   @Test
   public void exportsTheProjectToOneFile() throws Throwable {
      String log = export("-format", "uml21", "-xmi", new File(tmp.getRoot(), "demo.xmi").getPath(), "-exportRHPExtension", "false");
      String xmi = read("demo.xmi");
      assertTrue(xmi.contains("xmlns:uml=\"http://schema.omg.org/spec/UML/2.1\""));
      // In the single-file output the space inside a GUID shows up as a plus sign in xmi:id.
      assertTrue(xmi.contains("xmi:id=\"GUID+a-1\"") && xmi.contains("name=\"C1\"") && xmi.contains("name=\"op\""));
      assertTrue(xmi.contains("name=\"P2\"") && xmi.contains("name=\"Demo\""));
      assertFalse(xmi.contains("RhpModelElement"));
      assertTrue(log, log.contains("exported elements"));
   }

   @Test
   public void exportsOneFilePerUnitWithTheRhapsodyExtension() throws Throwable {
      File folder = tmp.newFolder("units");
      // With -separateFile the -xmi value is a folder that receives one file per save unit, plus
      // one for the project and one for the profile.
      export("-format", "uml241", "-xmi", folder.getPath(), "-separateFile", "true", "-exportRHPExtension", "true",
            "-embeddedSysMLProfile", "true");
      String p1 = read("units/P1.sbs.xmi");
      assertTrue(p1.contains("http://www.omg.org/spec/UML/20110701") && p1.contains("name=\"C1\""));
      // Sub is its own unit, so P1 refers to it by href into Sub.sbs.xmi instead of containing it.
      assertTrue(p1.contains("href=\"Sub.sbs.xmi#"));
      assertTrue(read("units/second.xmi").contains("name=\"P2\""));
      String projectFile = read("units/Demo.rpy.xmi");
      assertTrue(projectFile.contains("RhapsodyStandardModel") && projectFile.contains("RhpProject"));
      assertTrue(p1.contains("guid=\"GUID a-1\""));
      assertTrue(read("units/SysML.profile.xmi").contains("xmi:id=\"SysML\""));
   }

   @Test
   public void exportsOnlyTheSelectedUnitsAndTheirOwners() throws Throwable {
      File folder = tmp.newFolder("selection");
      // Selecting only the nested unit Sub still writes its owner P1, and leaves out the unrelated
      // P2.
      export("-format", "uml22", "-xmi", folder.getPath(), "-separateFile", "true", "-units", "P1::Sub#Package");
      assertTrue(new File(folder, "Sub.sbs.xmi").exists());
      assertTrue(new File(folder, "P1.sbs.xmi").exists());
      assertFalse(new File(folder, "second.xmi").exists());
   }

   @Test
   public void rejectsWrongParameters() throws Throwable {
      try {
         // Four separate cases, each expected to fail with its own message: a folder without
         // -separateFile, a plain file with it, an unknown format, and an unknown unit.
         export("-format", "uml21", "-xmi", tmp.getRoot().getPath());
         fail();
      } catch (IllegalArgumentException e) {
         assertTrue(e.getMessage().startsWith("The specified xmi file is a directory") && e.getMessage().contains("Expected parameters"));
      }
      try {
         export("-format", "uml21", "-xmi", tmp.newFile("a.xmi").getPath(), "-separateFile", "true");
         fail();
      } catch (IllegalArgumentException e) {
         assertTrue(e.getMessage().startsWith("The specified xmi file is not a directory"));
      }
      try {
         export("-format", "uml99", "-xmi", "a.xmi");
         fail();
      } catch (IllegalArgumentException e) {
         assertTrue(e.getMessage().startsWith("Missing or unknown format parameter"));
      }
      try {
         export("-format", "uml21", "-xmi", "a.xmi", "-units", "Nowhere#Package");
         fail();
      } catch (IllegalArgumentException e) {
         assertEquals("Unit selection not well defined.", e.getMessage());
      }
   }
}
