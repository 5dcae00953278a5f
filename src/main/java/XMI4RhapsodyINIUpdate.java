/*
 * Registers or removes XMI toolkit entries in the Rhapsody ini file from a command-line installer.
 * main needs exactly six arguments, builds the updater from arguments 1 to 5, and picks one of six
 * install or uninstall routines from the mode in argument 0. Each routine edits the shared
 * RhapsodyIniFile held in ini and ends with saveFile, so an exception thrown earlier means
 * saveFile is not reached. The modes i and u handle helper entries, one for each ImportToolKind
 * plus one export entry. The Plugin modes handle two Java plugins and may seed JVM settings, and
 * the Embedded modes handle one server plugin.
 */
import com.dorlenex.rhapsody.toolkit.properties.ImportToolKind;

import java.io.File;
import java.io.IOException;

public class XMI4RhapsodyINIUpdate {

    /**
     * The uninstall routines pass these same names to removePlugin, so install and uninstall stay
     * matched only while both read these constants.
     */
    public static final String NAME_PLUGIN_CLASS_EXPORT = "com.dorlenex.rhapsody.mdw.XMIToolkitExportPlugin";
    public static final String NAME_PLUGIN_CLASS_IMPORT = "com.dorlenex.rhapsody.mdw.XMIToolkitImportPlugin";
    public static final String NAME_PLUGIN_NAME_EXPORT = "Export_XMI_from_Rhapsody_PluginMode";
    public static final String NAME_PLUGIN_NAME_IMPORT = "Import_XMI_into_Rhapsody_PluginMode";
    public static final String NAME_PLUGIN_MENU_NAME_EXPORT = "Export XMI from Rhapsody - Plugin Mode";
    public static final String NAME_PLUGIN_MENU_NAME_IMPORT = "Import XMI into Rhapsody - Plugin Mode";

    public static final String NAME_EMBEDDED_NAME = "MDWorbenchOnDemandServer";
    public static final String NAME_EMBEDDED_CLASS = "com.dorlenex.mdw.metamodel.rhapsody.io.embedded.launcher.ServerPlugin";
    
    /**
     * Set once by the constructor from the command-line arguments and read by every install and
     * uninstall routine.
     */
    protected String RHP_VERSION;
    protected String RHP_DIR;
    protected String INSTALL_DIR;
    protected String JAVA;
    protected RhapsodyIniFile ini;
    
    /**
     * P is the platform path-list separator (";" on Windows, ":" elsewhere) and S is the file-name
     * separator.
     */
    private final String P = File.pathSeparator;
    private final String S = File.separator;

    public static void main(String[] args) {
        
        // A wrong count prints usage and returns before the constructor runs, so the ini file is
        // never opened.
        if (args.length != 6) {
            System.err.println("Incorrect number of arguments :" + args.length);
            System.err.println("Usage : XMI4RhapsodyINIUpdate <mode> <java> <WinDIR> <RhapsodyVersion> <XMIToolkit dir> <RHAPS_DIR>");
            System.err.println("<mode> : 'i' for install, 'u' for uninstall");
        }
        else {
            try {
                // Argument mapping: args[1] java executable, args[2] WinDIR, args[3] Rhapsody
                // version, args[4] toolkit install dir, args[5] Rhapsody dir; args[1] is also
                // handed to the install routines.
                XMI4RhapsodyINIUpdate inst = new XMI4RhapsodyINIUpdate(args[1], args[2], args[3], args[4], args[5]);
                if(args[0].equals("i"))
                	inst.install(args[1]);
                else if(args[0].equals("u"))
                	inst.uninstall();
                else if(args[0].equals("iPlugin"))
                	inst.installPlugin(args[1]);
                else if(args[0].equals("uPlugin"))
                	inst.unInstallPlugin();
                else if(args[0].equals("iEmbedded"))
                	inst.installEmbedded(args[1]);
                else if(args[0].equals("uEmbedded"))
                	inst.unInstallEmbedded();
                else{

                    System.err.println("Incorrect value for mode parameter");
                    System.err.println("<mode> : 'i' for install, 'u' for uninstall, 'iPlugin' / 'uPlugin' in case of Plugin");
                }
            } catch (Exception e) {
                // Any IOException from reading or saving the ini, or any other failure in a
                // routine, ends up here.
                System.out.println("Error updating Rhapsody.ini.");
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * WinDIR and the Rhapsody dir go only to RhapsodyIniFile and are not kept apart from RHP_DIR.
	 */
	public XMI4RhapsodyINIUpdate(String java, String windir, String rhapsVersion, String installDir, String rhapsDir) throws IOException {
		JAVA = java;
		RHP_VERSION = rhapsVersion;
		INSTALL_DIR = installDir;
		RHP_DIR = rhapsDir;
		ini = new RhapsodyIniFile(windir, rhapsDir, false);
	}

	public void installPlugin(String java) throws IOException {
		// Both plugins load from the same jar under the install dir's lib folder.
		String classpath = INSTALL_DIR + S + "lib" + S + "XMI4Rhapsody.jar";
		
		// The library path is Rhapsody's Share/JavaAPI folder plus a trailing separator, e.g.
		// RHP_DIR "C:\Rhapsody" on Windows gives "C:\Rhapsody\Share\JavaAPI;".
		ini.addJavaPlugin(NAME_PLUGIN_NAME_IMPORT, RHP_VERSION, NAME_PLUGIN_MENU_NAME_IMPORT, NAME_PLUGIN_CLASS_IMPORT, classpath, RHP_DIR + S + "Share" + S + "JavaAPI" + P, "Menu");
		ini.addJavaPlugin(NAME_PLUGIN_NAME_EXPORT, RHP_VERSION, NAME_PLUGIN_MENU_NAME_EXPORT, NAME_PLUGIN_CLASS_EXPORT, classpath, RHP_DIR + S + "Share" + S + "JavaAPI" + P, "Menu");
		
		// JVM settings are written only when JavaLocation is missing or empty, so an existing JVM
		// setup is left untouched.
		String jvmLocation = ini.getValue("JVM", "JavaLocation");
		if (jvmLocation == null || jvmLocation.equals("")) {
			// The parent of the java executable path is stored, e.g. "C:\jdk\bin\java.exe" gives
			// "C:\jdk\bin"; a bare "java" has no parent and gives null.
			jvmLocation = new File(java).getParent();
			ini.setValue("JVM", "JavaLocation", jvmLocation);
			// Options names the two keys that are set on the next lines.
			ini.setValue("JVM", "Options", "ClassPath,LibPath");
			ini.setValue("JVM", "LibPath",  "-Djava.library.path=" + RHP_DIR + S + "Share" + S + "JavaAPI" + P);
			ini.setValue("JVM", "ClassPath", "-Djava.class.path=" + RHP_DIR + S + "Share" + S + "JavaAPI" + S + "rhapsody.jar");
		}
		ini.saveFile();
	}

	public void installEmbedded(String java) throws IOException {
		// The embedded launcher jar sits under the install dir's server folder instead of lib.
		String classpath = INSTALL_DIR + S + "server" + S + "com.dorlenex.mdw.metamodel.rhapsody.io.embedded.launcher.jar";
		
		// Unlike the menu plugins, this entry gets an empty menu name, an empty library path and
		// null as its last argument.
		ini.addJavaPlugin(NAME_EMBEDDED_NAME, RHP_VERSION, "", NAME_EMBEDDED_CLASS, classpath, "", null);
		ini.saveFile();
	}
	
	/**
	 * The JVM keys that installPlugin may have written are not removed here.
	 */
	public void unInstallPlugin() throws IOException {
		ini.removePlugin(NAME_PLUGIN_NAME_EXPORT, RHP_VERSION);
		ini.removePlugin(NAME_PLUGIN_NAME_IMPORT, RHP_VERSION);
		ini.saveFile();
	}

	public void unInstallEmbedded() throws IOException {
		ini.removePlugin(NAME_EMBEDDED_NAME, RHP_VERSION);
		ini.saveFile();
	}
	
	public void install(String java) throws IOException {
		
        String applicationName="";
        // The os.name property picks the launcher: the .exe on Windows and toolkit.sh everywhere
        // else.
        if (System.getProperty("os.name").startsWith("Windows")){
        	applicationName = "XMI4Rhapsody.exe" ;
        }
        else{
        	applicationName = "toolkit.sh" ;
        }
        // The quotes keep a path with spaces as one token.
        String importCommand = "\""+ INSTALL_DIR + S + applicationName+"\"";
        String importInitialDir = "\""+ INSTALL_DIR +"\"";
        String importDllCompatible = "1";
        String importIsVisible = "1";
        String importIsMacro = "0";
        for (ImportToolKind importTool : ImportToolKind.values()) {
            String importName = getImportName(importTool);
            // A kind with an empty format gets just "-mode IMPORT"; any other kind gets " -format
            // " and its format appended. The format must not be null, since length() is called on
            // it.
            String importArguments = "-mode IMPORT" + (importTool.format.length()>0?" -format "+importTool.format:"");
            ini.addHelper(importName, importCommand, importArguments, importInitialDir, importDllCompatible, importIsVisible, importIsMacro, "");
        }

        // uninstall repeats this literal, so both must be changed together.
        String exportName = "Export XMI from Rhapsody";
        String exportCommand = "\""+INSTALL_DIR+ S +  applicationName+"\"";
        String exportArguments = "-mode EXPORT";
        String exportInitialDir = "\""+INSTALL_DIR+"\"";
        String exportDllCompatible = "1";
        String exportIsVisible = "1";
        String exportIsMacro = "0";
        ini.addHelper(exportName, exportCommand, exportArguments, exportInitialDir, exportDllCompatible, exportIsVisible, exportIsMacro, "");
		
		ini.saveFile();
	}

    private String getImportName(ImportToolKind tool) {
        // In Java source "\\" is one backslash, so the name is "Import\From " followed by the
        // kind's name; install and uninstall both build names here.
        return "Import\\From " + tool.name;
    }
	
	public void uninstall() throws IOException {
        // Removal walks the current ImportToolKind values, so only names for kinds still in the
        // enum are removed.
        for (ImportToolKind importTool : ImportToolKind.values()) {
            String importName = getImportName(importTool);
            ini.removeHelper(importName);
        }
        
        String exportName = "Export XMI from Rhapsody";
        ini.removeHelper(exportName);
				
		ini.saveFile();
	}	
}
