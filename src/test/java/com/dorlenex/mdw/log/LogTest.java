/*
 * Checks the event logger that -advancedLogger installs: first through a full export of a small
 * project, then through hand-made statuses for each reporter rule. Those rules are inclusive
 * severity bounds, the grouping of report trees, HTML escaping, and when a flush writes. The Code
 * enum and status() build the statuses, which carry a model-element context only when given a
 * namespace. After each test the app server session is closed, and the streams and user.home are
 * restored.
 */
package com.dorlenex.mdw.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlenex.mdw.core.util.progress.NullProgressMonitor;
import com.dorlenex.mdw.log.context.ModelElementContext;
import com.dorlenex.mdw.log.reporter.HTMLTreeLogReporter;
import com.dorlenex.mdw.log.reporter.TextLogReporter;
import com.dorlenex.mdw.log.reporter.tree.ModelSubTreeGenerator;
import com.dorlenex.mdw.log.reporter.tree.Tree;
import com.dorlenex.rhapsody.toolkit.engine.uml21.UML21ExportRunner;
import com.dorlenex.rhapsody.toolkit.ui.RhapsodyXMIToolkit;
import com.dorlenex.rhapsody.toolkit.util.ReportTreeGenerator;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The event logger of -advancedLogger, then the reporter rules it rests on. */
public class LogTest {

   /** Event codes of two kinds, whose text needs escaping in HTML. */
   enum Code implements EventCode {
      /**
       * MAP is a MAPPING event and READ an IO one; their codes are the ordinals 0 and 1.
       */
      MAP(EventKind.MAPPING), READ(EventKind.IO);

      private final EventKind kind;

      Code(EventKind kind) {
         this.kind = kind;
      }

      public int getCode() {
         return ordinal();
      }

      public String getName() {
         return name();
      }

      /**
       * The description holds <, & and >, which the HTML reporter has to escape.
       */
      public String getDescription() {
         return name() + " <&>";
      }

      public EventKind getKind() {
         return kind;
      }
   }

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   private final PrintStream out = System.out;
   private final PrintStream err = System.err;
   private final String home = System.getProperty("user.home");

   @After
   public void close() {
      RhapsodyAppServer.CloseSession();
      System.setOut(out);
      System.setErr(err);
      System.setProperty("user.home", home);
   }

   private static EventStatus status(EventSeverity severity, Code code, String namespace) {
      // A null namespace gives a status without context, which the trees put under their Misc or
      // empty group.
      return new EventStatus(code, severity, null, namespace == null ? null : ModelElementContext.create(null, EcorePackage.Literals.EPACKAGE, namespace));
   }

   private static Tree child(Tree tree, String content) {
      for (Tree child : tree.getChildren()) {
         if (child.getContent().equals(content)) {
            return child;
         }
      }
      // Names both the content sought and the parent, so a wrong tree shape shows which level is
      // missing.
      throw new AssertionError(content + " not under " + tree.getContent());
   }

   @Test(timeout = 120000)
   public void advancedLoggerWritesTheUnitEventsUnderTheModelTree() throws Throwable {
      File project = tmp.newFile("Demo.rpy");
      // A project whose package P1 and its nested package Sub are each saved as separate units.
      Files.write(project.toPath(), ("<Project name='Demo' guid='GUID p-1'><Package name='P1' guid='GUID a-1' separateSaveUnit='true'>"
            + "<Package name='Sub' guid='GUID s-1' separateSaveUnit='true'/></Package></Project>").getBytes());
      System.setProperty("rhapsody.project", project.getPath());
      // user.home points to the temporary folder, which is where the log directory must then be
      // made, as checked below.
      System.setProperty("user.home", tmp.getRoot().getPath());
      String toolkitDir = System.getProperty("toolkit.dir");
      RhapsodyXMIToolkit toolkit = new RhapsodyXMIToolkit(new String[] { "-toolkit.directory", toolkitDir, "-mode", "EXPORT", "-format", "uml21",
            "-xmi", new File(tmp.getRoot(), "demo.xmi").getPath(), "-advancedLogger", "true" });
      File logs = toolkit.getParameters().getLogDirectory();
      assertEquals(tmp.getRoot(), logs.getParentFile());
      new UML21ExportRunner(toolkit, toolkitDir).run(new NullProgressMonitor());
      ((EventStackLogger) toolkit.getOutLogger()).flush(true);

      // The reports were written at flush(true); log.html holds the tree by severity first, then
      // the tree by qualified name.
      String html = new String(Files.readAllBytes(new File(logs, "log.html").toPath()));
      assertTrue(html.contains("resources/htmlReport/tree.css\" media=\"screen\">"));
      String[] trees = html.split("Event tree based on Elements qualified name");
      // Splitting leaves n+1 pieces for n matches, so 3 counts three unit-mapped INFO events in
      // the severity tree.
      assertEquals(3, trees[0].split("INFO}</b> Unit mapped at").length - 1);
      assertTrue(trees[0].contains("[3]MAPPING") && trees[0].contains("9 exported elements."));
      // In the name tree, Sub's event sits under its full qualified name Demo::P1::Sub.
      assertTrue(trees[1], trees[1].contains("title=\"Demo::P1::Sub\"") && trees[1].contains("Unit mapped at <i>rhapsody.Package:Sub</i>"));
      assertTrue(new String(Files.readAllBytes(new File(logs, "system_out.txt").toPath())).contains("Unit mapped at"));
   }

   @Test
   public void severityBoundsAreInclusive() throws Exception {
      List<EventStatus> all = new ArrayList<EventStatus>();
      for (EventSeverity severity : EventSeverity.values()) {
         // One MAP status in namespace A for each severity, in declaration order.
         all.add(status(severity, Code.MAP, "A"));
      }
      StringWriter text = new StringWriter();
      new TextLogReporter(EventSeverity.INFO, EventSeverity.WARNING, text, "<", ">").report(all);
      String ls = System.lineSeparator();
      String line = " MAP <&> at (null)A" + ls;
      // Exactly the INFO and WARNING lines appear between prefix and suffix, each as severity,
      // description and location, so both bounds count.
      assertEquals("<INFO" + line + "WARNING" + line + ">", text.toString());
      Tree tree = Tree.getTree(all, new ReportTreeGenerator(), EventSeverity.WARNING, EventSeverity.FATAL);
      // WARNING to FATAL keeps three statuses, one per severity, and the FATAL group holds its own
      // one.
      assertEquals(3, tree.getAllContainedStatusNumber());
      assertEquals(1, child(tree, "FATAL").getAllContainedStatusNumber());
      // An error matches a mask holding its bit; a debug status is OK.
      assertTrue(all.get(3).matches(IStatus.ERROR | IStatus.WARNING) && !all.get(1).matches(IStatus.ERROR | IStatus.WARNING) && all.get(0).isOK());
   }

   @Test
   public void treesGroupBySeverityKindAndNamespace() throws Exception {
      final List<EventStatus> logged = new ArrayList<EventStatus>();
      EventStackLogger logger = new EventStackLogger();
      // The lambda reporter just collects what flush hands it, so the trees below see all five
      // statuses.
      logger.registerReporter(list -> logged.addAll(list));
      logger.info(status(EventSeverity.INFO, Code.MAP, "A::B"));
      logger.info(status(EventSeverity.INFO, Code.READ, null));
      logger.error(status(EventSeverity.ERROR, Code.MAP, "A::C"));
      logger.info(status(EventSeverity.INFO, Code.MAP, "A"));
      logger.warning("plain message");
      logger.flush();

      // Groups by severity, then by event kind, then by Model or Misc according to whether a
      // namespace is set. The MAPPING events at A::B and A share INFO's Model group, and the plain
      // warning lands under WARNING, MISC, Misc.
      Tree bySeverity = Tree.getTree(logged, new ReportTreeGenerator(false, false), EventSeverity.DEBUG, EventSeverity.FATAL);
      Tree info = child(bySeverity, "INFO");
      assertEquals(2, child(child(info, "MAPPING"), "Model").getContainedStatus().size());
      assertEquals(1, child(child(info, "IO"), "Misc").getContainedStatus().size());
      assertEquals(1, child(child(child(bySeverity, "WARNING"), "MISC"), "Misc").getAllContainedStatusNumber());
      Tree known = Tree.getTree(logged, new ReportTreeGenerator(false, true), EventSeverity.DEBUG, EventSeverity.FATAL);
      // With the second flag set, the WARNING group of the plain message is gone, leaving INFO and
      // ERROR with four statuses.
      assertEquals(2, known.getChildren().size());
      assertEquals(4, known.getAllContainedStatusNumber());

      Tree byName = Tree.getTree(logged, new ModelSubTreeGenerator(true), EventSeverity.DEBUG, EventSeverity.FATAL);
      // The name tree splits A::C into A, then C; the status at A itself sits in A's empty group,
      // and the two without a namespace sit in the root's.
      Tree a = child(child(byName, "unknown connector"), "A");
      assertEquals("A::C", child(a, "C").getQualifiedName());
      assertEquals(1, child(a, ModelSubTreeGenerator.EMPTY_GROUP_NAME).getContainedStatus().size());
      assertEquals(2, child(byName, ModelSubTreeGenerator.EMPTY_GROUP_NAME).getContainedStatus().size());
      // Without the flag, the tree counts only two of the five statuses.
      assertEquals(2, Tree.getTree(logged, new ModelSubTreeGenerator(false), EventSeverity.DEBUG, EventSeverity.FATAL).getAllContainedStatusNumber());
   }

   @Test
   public void htmlEscapesTheEventsButNotTheHeader() throws Exception {
      StringWriter html = new StringWriter();
      // Header and footer are written as given, while the title and the event text are escaped.
      new HTMLTreeLogReporter(EventSeverity.INFO, EventSeverity.FATAL, html, "<H1>head</H1>", "end", "a<b", null, new ModelSubTreeGenerator())
            .report(Arrays.asList(status(EventSeverity.ERROR, Code.READ, "A::'x'")));
      String text = html.toString();
      assertTrue(text.contains("<TITLE>a&lt;b</TITLE>") && text.contains("<BODY>\n<H1>head</H1>") && text.endsWith("end</BODY>\n</HTML>\n"));
      // The apostrophes of the name come out as &#39;, both in the event text and in the title
      // attribute.
      assertTrue(text.contains("<b>{ERROR}</b> READ &lt;&amp;&gt; at <i>ecore.EPackage:&#39;x&#39;</i>"));
      assertTrue(text.contains("title=\"A::&#39;x&#39;\""));
      assertFalse(text.contains("<&>") || text.contains("<link"));
   }

   @Test
   public void flushReportsOnlyWhenAskedOrWithAStack() throws Exception {
      StringWriter text = new StringWriter();
      EventStackLogger logger = new EventStackLogger();
      logger.registerReporter(new TextLogReporter(EventSeverity.DEBUG, EventSeverity.FATAL, text, "", "|"));
      // With nothing logged, flush(true) writes nothing at all.
      logger.flush(true);
      assertEquals("", text.toString());
      // A plain flush reports even an empty stack, which gives just the suffix.
      logger.flush();
      assertEquals("|", text.toString());
      logger.error("kept");
      logger.flush(true);
      // The first flush(true) reports the error; the second finds the stack empty again and writes
      // nothing.
      logger.flush(true);
      assertEquals("|ERROR kept" + System.lineSeparator() + "|", text.toString());
   }
}
