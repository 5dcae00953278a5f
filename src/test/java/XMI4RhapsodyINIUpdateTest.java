/*
 * Runs XMI4RhapsodyINIUpdate.main with its six arguments on rhapsody.exe.ini files in a temporary
 * folder, then checks the result through RhapsodyIniFile or byte for byte. Modes i/u handle menu
 * helpers, iPlugin/uPlugin the plug-in entries and iEmbedded/uEmbedded the embedded server entry.
 * Installing and then uninstalling must give the foreign lines back. The redirected streams are
 * restored after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlenex.rhapsody.toolkit.properties.ImportToolKind;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rhapsody.ini installer as the user runs it: main with its six arguments, off Windows. */
public class XMI4RhapsodyINIUpdateTest {

   /**
    * One helper block of eight CRLF-ended keys: %s takes the name, then the command, and each '#'
    * becomes the helper's number.
    */
   static final String HELPER = "name#=%s\r\ncommand#=%s\r\narguments#=-x\r\ninitialDir#=/opt\r\n"
         + "DLLServerCompatible#=1\r\nisVisible#=1\r\nisMacro#=0\r\napplicableTo#=\r\n";
   /**
    * Foreign lines before the helpers: a comment, a [General] section ended by a blank line, then
    * the [Helpers] header.
    */
   static final String HEAD = "; kept comment\r\n[General]\r\nLanguage=C++\r\n\r\n[Helpers]\r\n";
   /**
    * The leading blank line closes [Helpers]; it and [Tip] must stay after the helpers.
    */
   static final String TAIL = "\r\n[Tip]\r\nShow = yes\r\n";
   static final String IMPORT = "Import_XMI_into_Rhapsody_PluginMode9.0", EXPORT = "Export_XMI_from_Rhapsody_PluginMode9.0";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   private final PrintStream out = System.out;
   private final PrintStream err = System.err;

   @After
   public void restore() {
      System.setOut(out);
      System.setErr(err);
   }

   /**
    * Formats before replacing, so a '#' inside the name or command would be numbered too.
    */
   private static String helper(int n, String name, String command) {
      return String.format(HELPER, name, command).replace("#", "" + n);
   }

   private static String read(File f) throws Exception {
      return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
   }

   private File ini(File dir, String text) throws Exception {
      File f = new File(dir, "rhapsody.exe.ini");
      Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
      return f;
   }

   /**
    * Arguments in main's order: mode, java executable, WinDIR, version, the toolkit folder from
    * the toolkit.dir property, and RHAPS_DIR.
    */
   private void run(String mode, File winDir, File rhapsDir) {
      XMI4RhapsodyINIUpdate.main(new String[] { mode, "/jdk17/bin/java", winDir.getPath(), "9.0", System.getProperty("toolkit.dir"), rhapsDir.getPath() });
   }

   @Test
   public void installThenUninstallKeepsForeignContentAndRenumbersHelpers() throws Exception {
      File rh = tmp.newFolder("rh");
      String mine = "numberOfElements=1\r\n" + helper(1, "My Tool", "/opt/mine");
      File f = ini(rh, HEAD + "numberOfElements=2\r\n" + helper(1, "Export XMI from Rhapsody", "/old/toolkit.sh") + helper(2, "My Tool", "/opt/mine") + TAIL);
      run("i", tmp.getRoot(), rh);
      RhapsodyIniFile after = new RhapsodyIniFile(tmp.getRoot().getPath(), rh.getPath(), false);
      String command = "\"" + System.getProperty("toolkit.dir") + "/toolkit.sh\"";
      // Install yields seven helpers: slot 1, which held the old export helper, now has the
      // toolkit command, My Tool keeps slot 2, and the import helpers follow from slot 3.
      assertEquals("7", after.getValue("Helpers", "numberOfElements"));
      assertEquals(command, after.getValue("Helpers", "command1"));
      assertEquals("My Tool", after.getValue("Helpers", "name2"));
      for (ImportToolKind kind : ImportToolKind.values()) {
         int n = 3 + kind.ordinal();
         assertEquals("Import\\From " + kind.name, after.getValue("Helpers", "name" + n));
         assertEquals(command, after.getValue("Helpers", "command" + n));
         // A kind with an empty format gets only -mode IMPORT; the others add -format with their
         // own format.
         assertEquals(kind.format.isEmpty() ? "-mode IMPORT" : "-mode IMPORT -format " + kind.format, after.getValue("Helpers", "arguments" + n));
      }
      run("u", tmp.getRoot(), rh);
      // Uninstall restores every foreign byte, CRLF ends and the comment included, with My Tool
      // renumbered to slot 1.
      assertEquals(HEAD + mine + TAIL, read(f));
   }

   /** Two gaps, a helper after each: both move down in order. */
   @Test
   public void removedHelpersLeaveNoGaps() throws Exception {
      File f = ini(tmp.getRoot(), "[Helpers]\nnumberOfElements=4\nname1=A\ncommand1=a\nname2=B\ncommand2=b\nname3=C\ncommand3=c\nname4=D\ncommand4=d\n");
      RhapsodyIniFile ini = new RhapsodyIniFile(tmp.getRoot().getPath(), false);
      // Removing A (slot 1) and C (slot 3) moves B to 1 and D to 2, freeing slots 3 and 4.
      ini.removeHelper("A");
      ini.removeHelper("C");
      ini.saveFile();
      ini = new RhapsodyIniFile(tmp.getRoot().getPath(), false);
      assertEquals("2", ini.getValue("Helpers", "numberOfElements"));
      assertEquals("B b D d", ini.getValue("Helpers", "name1") + " " + ini.getValue("Helpers", "command1") + " "
            + ini.getValue("Helpers", "name2") + " " + ini.getValue("Helpers", "command2"));
      assertEquals(0, ini.getValue("Helpers", "name3").length() + ini.getValue("Helpers", "command4").length());
   }

   /** Re-adding lists an entry once; removal from the middle and end keeps the entry of a longer version; a set JVM stays. */
   @Test
   public void pluginEntriesJoinAndLeaveTheListAndASetJvmIsKept() throws Exception {
      File rh = tmp.newFolder("rh");
      String text = "[Helpers]\nnumberOfElements=0\n\n[Plugin]\nPlugins=" + EXPORT + ".1\n\n[" + EXPORT + ".1]\nJavaMainClass=x.Y\n\n[JVM]\nJavaLocation=/jdk/bin\n";
      File f = ini(rh, text);
      // Installing twice checks that an entry already listed is not added again; the listed
      // EXPORT.1 must not be taken for EXPORT.
      run("iPlugin", tmp.getRoot(), rh);
      run("iPlugin", tmp.getRoot(), rh);
      run("iEmbedded", tmp.getRoot(), rh);
      RhapsodyIniFile ini = new RhapsodyIniFile(tmp.getRoot().getPath(), rh.getPath(), false);
      assertEquals(EXPORT + ".1," + IMPORT + "," + EXPORT + ",MDWorbenchOnDemandServer9.0", ini.getValue("Plugin", "Plugins"));
      assertEquals("com.dorlenex.rhapsody.mdw.XMIToolkitImportPlugin", ini.getValue(IMPORT, "JavaMainClass"));
      assertEquals("com.dorlenex.rhapsody.mdw.XMIToolkitExportPlugin", ini.getValue(EXPORT, "JavaMainClass"));
      run("uPlugin", tmp.getRoot(), rh);
      run("uEmbedded", tmp.getRoot(), rh);
      // Both uninstalls together give back the original text, with EXPORT.1, its section and the
      // preset JavaLocation untouched.
      assertEquals(text, read(f));
   }

   /** The ini in WinDIR when RHAPS_DIR has none; [JVM] written when unset; the list's first entry removed; no plug-in left, no [Plugin]. */
   @Test
   public void jvmWrittenWhenUnsetAndEmptyPluginListRemoved() throws Exception {
      File rh = tmp.newFolder("rh");
      // The ini sits in WinDIR, the temporary root, while RHAPS_DIR is an empty folder.
      File f = ini(tmp.getRoot(), "[Helpers]\nnumberOfElements=0\n");
      run("iEmbedded", tmp.getRoot(), rh);
      run("iPlugin", tmp.getRoot(), rh);
      run("uEmbedded", tmp.getRoot(), rh);
      // Removing the embedded entry, first in the list, leaves the two plug-in entries in their
      // order.
      assertEquals(IMPORT + "," + EXPORT, new RhapsodyIniFile(tmp.getRoot().getPath(), false).getValue("Plugin", "Plugins"));
      run("uPlugin", tmp.getRoot(), rh);
      String api = rh.getPath() + "/Share/JavaAPI";
      // No [Plugin] section remains; [JVM], appended straight after the last line, takes
      // JavaLocation from the given java's folder and both paths from RHAPS_DIR/Share/JavaAPI.
      assertEquals("[Helpers]\nnumberOfElements=0\n[JVM]\nJavaLocation=/jdk17/bin\nOptions=ClassPath,LibPath\nLibPath=-Djava.library.path=" + api
            + ":\nClassPath=-Djava.class.path=" + api + "/rhapsody.jar\n", read(f));
   }

   @Test
   public void wrongArgumentsUnknownModeAndMissingIniAreReported() throws Exception {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Both streams share one buffer, so a message is found whichever stream prints it; the
      // buffer also serves as the failure text.
      System.setErr(new PrintStream(buf, true));
      System.setOut(new PrintStream(buf, true));
      File f = ini(tmp.getRoot(), "[General]\nLanguage=C\n");
      XMI4RhapsodyINIUpdate.main(new String[] { "i", "java", tmp.getRoot().getPath(), "9.0", "/toolkit" });
      assertTrue(buf.toString(), buf.toString().contains("Incorrect number of arguments :5") && buf.toString().contains("Usage : XMI4RhapsodyINIUpdate <mode>"));
      run("x", tmp.getRoot(), tmp.getRoot());
      assertTrue(buf.toString(), buf.toString().contains("Incorrect value for mode parameter"));
      assertEquals("[General]\nLanguage=C\n", read(f));
      // Fresh WinDIR and RHAPS_DIR folders hold no ini, so the update reports a
      // FileNotFoundException.
      run("i", tmp.newFolder("win"), tmp.newFolder("rh"));
      assertTrue(buf.toString(), buf.toString().contains("Error updating Rhapsody.ini.") && buf.toString().contains("FileNotFoundException"));
   }
}
