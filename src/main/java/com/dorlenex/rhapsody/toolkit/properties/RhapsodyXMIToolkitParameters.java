/*
 * Holds every setting of an XMI import or export run and resolves each one by precedence:
 * command-line arguments and silent-file entries first, then the user properties loaded from
 * resources/toolkit.ini, then the default passed to each typed getProperty overload. read parses
 * the arguments, loads install.ini and toolkit.ini from the toolkit directory, merges a silent
 * file and builds the properties and tags readers. checkSilentParameters then validates mode,
 * format and XMI path for unattended runs. Metamodel and connector choice goes through a
 * MetamodelManager taken from a lazily created MDWorkbench, with the "uml21" metamodel chosen when
 * nothing else is. Setters change only the user properties, which save writes back to toolkit.ini.
 */
package com.dorlenex.rhapsody.toolkit.properties;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.MDWorkbench;
import com.dorlenex.mdw.core.MDWorkbenchFactory;
import com.dorlenex.mdw.core.model.Metamodel;
import com.dorlenex.mdw.core.model.MetamodelManager;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.rhapsody.toolkit.ui.ImportMethodControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.SAXException;

/**
 * Keeps two kinds of state: string settings held in Properties objects and looked up again on each
 * call, and selections (metamodel, connectors, units, import method) held in fields that are never
 * written to toolkit.ini.
 */
public class RhapsodyXMIToolkitParameters {
	
	/**
	 * Import strategies. literal holds the display text of each choice; importMethod starts from
	 * ImportMethodControl.getADD_METHOD() and becomes ADD_AND_REPLACE when automaticMerge is true.
	 */
	public enum importMethodKind {
		
		ADD("Write in current Project"), 
		ADD_AND_REPLACE("Automatic merging"), 
		DIFFMERGE("Manual merging");
		
		public final String literal;
		
		importMethodKind(String literal) {
			this.literal = literal;
		}
	}
	
	/**
	 * Each KEY_ constant is resolved through getProperty, so it can come from the command line as
	 * "-<key> <value>", from a silent file or from toolkit.ini.
	 */
	protected static final String KEY_RELEASE = "toolkit.release";
	protected static final String KEY_TOOLKIT_DIRECTORY = "toolkit.directory";
	protected static final String KEY_SILENT_MODE = "silent";
	protected static final String KEY_DEBUG_MODE = "debug";

	private static final String KEY_RHAPSODY_PROPERTIES_FILE = "propertiesFile"; 
	/**
	 * When no propertiesFile value is given, read and checkSilentParameters resolve this name
	 * against the toolkit directory.
	 */
	public static final String DEFAULT_RHAPSODY_PROPERTIES_FILE = "Properties.ini"; 
	public static String RHAPSODY_PROPERTIES_FILE = DEFAULT_RHAPSODY_PROPERTIES_FILE;
	/**
	 * Suffix of the companion diagram file: getAdditionalDiagramFile turns model.xmi into
	 * model.xmi.di in the same folder.
	 */
	public static final String EXTENSION_DIAGRAM_FILE = "di";
	
	private static final String KEY_RHAPSODY_TAGS_FILE = "tagsFile"; 
	/**
	 * When no tagsFile value is given, this name is resolved against the toolkit directory, in the
	 * same way as the properties file.
	 */
	public static final String DEFAULT_RHAPSODY_TAGS_FILE = "Tags.ini"; 
	public static String RHAPSODY_TAGS_FILE = DEFAULT_RHAPSODY_TAGS_FILE;
	
	/**
	 * Names a Java properties file whose entries readSilentParameters copies into the command-line
	 * properties.
	 */
	public static final String KEY_SILENT_FILENAME = "silentFile";
	
	public static final String KEY_IMPORT_COLLABORATIONS = "importCollaborations"; 
	public static final String KEY_IMPORT_DEPLOYMENTS = "importDeployments"; 
	public static final String KEY_IMPORT_STATEMACHINES = "importStatemachines"; 
	public static final String KEY_IMPORT_SUBSTATES_AS_NESTEDCHART = "importSubstatesAsNestedChart"; 
	private static final String KEY_IMPORT_COMPOSITIONS_AS_PARTS = "importCompositionsAsParts"; 
	private static final String KEY_IMPORT_STATECHART = "importStatechart"; 
	private static final String KEY_IMPORT_SEQUENCE_DIAGRAM = "importSequenceDiagram"; 
	private static final String KEY_IMPORT_CLASS_DIAGRAM = "importClassDiagram"; 
	private static final String KEY_IMPORT_USECASE_DIAGRAM = "importUseCaseDiagram"; 
	private static final String KEY_IMPORT_COMPONENT_DIAGRAM = "importComponentDiagram"; 
	private static final String KEY_IMPORT_DEPLOYMENT_DIAGRAM = "importDeploymentDiagram"; 
	private static final String KEY_IMPORT_COLLABORATION_DIAGRAM = "importCollaborationDiagram"; 
	private static final String KEY_IMPORT_STRUCTURE_DIAGRAM = "importStructureDiagram"; 
	private static final String KEY_IMPORT_ACTIVITY_DIAGRAM = "importActivityDiagram"; 	
	
	public static final String KEY_EXPORT_METHODS = "exportMethods"; 
	public static final String KEY_EXPORT_TAGS = "exportTags"; 
	public static final String KEY_EXPORT_STATEMACHINES = "exportStatemachines"; 
	public static final String KEY_EXPORT_ANNOTATIONS = "exportAnnotations"; 
	public static final String KEY_EXPORT_COLLABORATIONS = "exportCollaborations"; 
	public static final String KEY_EXPORT_DESCRIPTION_HTML  = "exportDescriptionHTML"; 
	public static final String KEY_EXPORT_DEPLOYMENTS = "exportDeployments"; 
	public static final String KEY_EXPORT_PROPERTIES = "exportProperties"; 
	public static final String KEY_EXPORT_DESCRIPTION_RTF  = "exportDescriptionRTF"; 
	
	private static final String KEY_EXPORT_PACKAGE_LINKS = "riaExportPackageLinks"; 
	private static final String KEY_EXPORT_DIAGRAMS_ANNOTATIONS = "exportDiagramsAnnotations"; 
	private static final String KEY_EXPORT_COMMENTS  = "exportComments"; 
	private static final String KEY_EXPORT_CONSTRAINTS  = "exportConstraints"; 
	private static final String KEY_EXPORT_REQUIREMENTS  = "exportRequirements"; 
	/**
	 * Integer key: any value other than 0 turns partial export on, see getExportPartial.
	 */
	private static final String KEY_EXPORT_PARTIAL_ID  = "exportPartial"; 
	public static final String KEY_EXPORT_WITH_RHAPSODY_EXTENSION  = "exportRHPExtension"; 

	
	/**
	 * Integer key read by getPluginRhapsodyID; a non-zero value makes getIsPlugin true.
	 */
	private static final String KEY_AS_PLUGIN  = "asPlugin"; 
	private static final String KEY_CREATE_CLASS_FOR_SIGNAL  = "createClassForSignal"; 
	
	private static final String KEY_ADD_ROLE_NAMES  = "addRoleNames"; 
	private static final String KEY_USE_TAU_COMPATIBLE_MESSAGES  = "useTauCompatibleMessages"; 
	private static final String KEY_REALIZE_ALL_MESSAGES  = "realizeAllMessages"; 
	private static final String KEY_DONT_CREATE_OBJECTS  = "dontCreateObjects"; 
	private static final String KEY_ADD_NEW_LINE_FOR_ACTION  = "addNewLineForAction"; 
	private static final String KEY_CREATE_CLASSIFIERS_FOR_UNREALIZED_CLASSIFIER_ROLE = "createClassifiersForUnrealizedClassifierRoles"; 
	
	public static final String KEY_EXPORT_EMBEDDED_SYSML_PROFILE = "embeddedSysMLProfile";
	/**
	 * A DEFAULT_ constant applies only when neither the command line nor toolkit.ini holds the
	 * matching key.
	 */
	public static final boolean DEFAULT_EXPORT_EMBEDDED_SYSML_PROFILE = true;
	public static final boolean DEFAULT_EXPORT_WITH_RHAPSODY_EXTENSION = true;
	
	public static final boolean DEFAULT_IMPORT_STATEMACHINES = true;
	public static final boolean DEFAULT_IMPORT_SUBSTATES_AS_NESTEDCHART = false;
	public static final boolean DEFAULT_IMPORT_COLLABORATIONS = true;
	public static final boolean DEFAULT_IMPORT_DEPLOYMENTS = true;
	private static final boolean DEFAULT_IMPORT_ACTIVITY_DIAGRAM = false;
	private static final boolean DEFAULT_IMPORT_COMPOSITION_AS_PARTS = false;
	private static final boolean DEFAULT_IMPORT_STATECHART = false;
	private static final boolean DEFAULT_IMPORT_SEQUENCE_DIAGRAM = false;
	private static final boolean DEFAULT_IMPORT_CLASS_DIAGRAM = false;
	private static final boolean DEFAULT_IMPORT_USECASE_DIAGRAM = false;
	private static final boolean DEFAULT_IMPORT_COMPONENT_DIAGRAM = false;
	private static final boolean DEFAULT_IMPORT_DEPLOYMENT_DIAGRAM = false;
	private static final boolean DEFAULT_IMPORT_COLLABORATION_DIAGRAM = false;
	private static final boolean DEFAULT_IMPORT_STRUCTURE_DIAGRAM = false;
	
	public static final boolean DEFAULT_EXPORT_METHODS = false;
	public static final boolean DEFAULT_EXPORT_STATEMACHINES = false;
	public static final boolean DEFAULT_EXPORT_COLLABORATIONS = false;
	public static final boolean DEFAULT_EXPORT_DEPLOYMENTS = false;
	public static final boolean DEFAULT_EXPORT_PROPERTIES = false;
	public static final boolean DEFAULT_EXPORT_TAGS = false;
	public static final boolean DEFAULT_EXPORT_DESCRIPTION_HTML = false;
	public static final boolean DEFAULT_EXPORT_DESCRIPTION_RTF = false;
	public static final boolean DEFAULT_EXPORT_ANNOTATIONS = true;
	private static final boolean DEFAULT_EXPORT_PACKAGE_LINKS = false;
	private static final boolean DEFAULT_EXPORT_DIAGRAMS_ANNOTATIONS = false;
	private static final boolean DEFAULT_EXPORT_COMMENTS = true;
	private static final boolean DEFAULT_EXPORT_CONSTRAINTS = true;
	private static final boolean DEFAULT_EXPORT_REQUIREMENTS = true;
	/**
	 * Zero means full export, since getExportPartial tests for non-zero.
	 */
	private static final int DEFAULT_EXPORT_PARTIAL_ID = 0;
	private static final boolean DEFAULT_CREATE_CLASS_FOR_SIGNAL = false;
	
	private static final boolean DEFAULT_ADD_ROLE_NAMES = false;
	private static final boolean DEFAULT_USE_TAU_COMPATIBLE_MESSAGES = false;
	private static final boolean DEFAULT_REALIZE_ALL_MESSAGES = false;
	private static final boolean DEFAULT_DONT_CREATE_OBJECTS= false;
	private static final boolean DEFAULT_ADD_NEW_LINE_FOR_ACTION = false;
	private static final boolean DEFAULT_CREATE_CLASSIFIERS_FOR_UNREALIZED_CLASSIFIER_ROLE = false;
	
	private static final String KEY_TOOL_NAME  = "ToolName"; 
	private static final String KEY_ASSOCIATION_STYLE = "AssociationStyle"; 
	private static final String KEY_HORIZONTAL_SYNCH_STYLE = "HorizontalSynchStyle"; 
	private static final String KEY_NOTE_STYLE  = "NoteStyle"; 
	private static final String KEY_VERTICAL_SYNCH_STYLE = "VerticalSynchStyle"; 
	private static final String KEY_X_SCALING_FACTOR = "XScalingFactor"; 
	private static final String KEY_Y_SCALING_FACTOR = "YScalingFactor"; 
	private static final String KEY_WIDTH_SCALING_FACTOR = "WidthScalingFactor"; 
	private static final String KEY_HEIGHT_SCALING_FACTOR = "HeightScalingFactor"; 
	private static final String KEY_DEFAULT_WIDTH = "DefaultWidth"; 
	private static final String KEY_DEFAULT_HEIGHT = "DefaultHeight"; 
	
	/**
	 * These style strings are returned unchanged by their getters whenever the matching key is
	 * unset.
	 */
	private static final String DEFAULT_TOOL_NAME = "Rational Rose 98"; 
	private static final String DEFAULT_ASSOCIATION_STYLE  = "Association:LineColor.Blue= 51,LineColor.Green= 0,LineColor.Red= 153,"; //$NON-NLS-1$
	private static final String DEFAULT_HORIZONTAL_SYNCH_STYLE  = "SyncItem, Horizontal=1,"; 
	private static final String DEFAULT_NOTE_STYLE  = "Note:Font.Blue= 0,Font.Green= 0,Font.Red= 0,FillColor.Transparent=1,"; 
	private static final String DEFAULT_VERTICAL_SYNCH_STYLE  = "SyncItem, Horizontal=0,"; 
	/**
	 * Integer scaling factors and sizes; a stored non-numeric value makes getProperty(String,int)
	 * throw NumberFormatException instead of using these.
	 */
	private static final int DEFAULT_X_SCALING_FACTOR = 1;
	private static final int DEFAULT_Y_SCALING_FACTOR = 1;
	private static final int DEFAULT_WIDTH_SCALING_FACTOR = 1;
	private static final int DEFAULT_HEIGHT_SCALING_FACTOR = 1;
	private static final int DEFAULT_WIDTH = 100;
	private static final int DEFAULT_HEIGHT = 100;

	private static final String KEY_ENABLE_UML21 = "enableUML21"; 
	private static final String KEY_ENABLE_EA  = "enableEA"; 
	private static final String KEY_ENABLE_MD = "enableMD"; 
	
	private static final boolean DEFAULT_ENABLE_UML21 = true;
	private static final boolean DEFAULT_ENABLE_EA = true;
	private static final boolean DEFAULT_ENABLE_MD = true;
	
	protected static final String KEY_HELP_OPEN = "helpOpen"; 

	protected static final boolean DEFAULT_HELP_OPEN = true;
	
	protected static final String KEY_MODE = "mode";
	public static final String KEY_FORMAT = "format";
	public static final String KEY_XMI_FILENAME = "xmi";
	protected static final String KEY_NEW_PROJECT_IMPORT = "newProjectImport";
	protected static final String KEY_WRITER = "writer";
	protected static final String KEY_READER = "reader";
	protected static final String KEY_LANGUAGE = "language";
	/**
	 * A case-insensitive "true" here makes checkSilentParameters accept the xmi path only as a
	 * directory rather than a file.
	 */
	public static final String KEY_EXPORT_SEPARATE_FILE = "separateFile";
	/**
	 * A case-insensitive "true" switches importMethod to ADD_AND_REPLACE in both read and
	 * checkSilentParameters; neither method switches it back.
	 */
	public static final String KEY_AUTO_MERGE = "automaticMerge";

	public static final String KEY_UNIT_SELECTION = "units";
	
	public static final String KEY_SHOW_INFO_DIALOG="showInfoDialog";
	
	public static final String KEY_ADVANCED_LOGGER = "advancedLogger";
	
	protected static final boolean DEFAULT_NEW_PROJECT_IMPORT = false;
	protected static final boolean DEFAULT_SEPARATE_FILES = false;
	protected static final boolean DEFAULT_SHOW_INFO_DIALOG = true;
	
	public static final String KEY_IS_RHAPSODYCL = "isRhapsodyCL";
	public static final String KEY_IS_NO_THREAD ="nothread";
	
	/**
	 * Arguments parsed by read plus silent-file entries; consulted before userProperties, so these
	 * values win over toolkit.ini.
	 */
	private Properties commandLineProperties;
	/**
	 * Contents of resources/toolkit.ini, created over getDefaultProperties; the only set that the
	 * setters change and that save writes.
	 */
	private Properties userProperties;
	/**
	 * Contents of resources/install.ini, used only for the release string.
	 */
	private Properties installProperties;
	private MetamodelManager metamodelManager;
	/**
	 * Created on the first getMDWorkbench call unless the protected constructor supplied one.
	 */
	private MDWorkbench mdw;
	/**
	 * Cached selection; in Tau modes getSelectedMetamodel overwrites it on every call.
	 */
	private Metamodel selectedMetamodel;
	/**
	 * Connectors are cached lazily from the selected metamodel and checked against its descriptor
	 * lists by the setters.
	 */
	private ConnectorDescriptor selectedReader;
	private ConnectorDescriptor selectedWriter;
	/**
	 * Model kept between steps of an import, reached only through its accessor pair.
	 */
	private Model alreadyReadImportModel = null;
	private ImportToolKind customization = null;
	/**
	 * The initial import strategy is taken from the UI control class when the object is built.
	 */
	private importMethodKind importMethod = ImportMethodControl.getADD_METHOD();
	
	/**
	 * Units chosen for export start as an empty list; allUnitsAreSelected starts true, and
	 * selectedNamespacesToImport stays null until its setter is called.
	 */
	List<Object> selectedUnitsToExport = new ArrayList<Object>();
	List<Object> selectedNamespacesToImport;
	boolean allUnitsAreSelected = true;
	
	/**
	 * Built by read and possibly replaced by checkSilentParameters; when a file cannot be read
	 * they fall back to the EMPTY_ readers, so they are non-null once read completes.
	 */
	private RhapsodyPropertiesReader propertiesReader;
	private RhapsodyTagsReader tagsReader;
	
	/**
	 * Fallback that getExportInSeparateFiles returns when the separateFile key is unset.
	 */
	private boolean exportInSeparateFiles = false;
	
	/**
	 * Uses the given workbench instead of creating one; mdw must be assigned before
	 * setMetamodelFactory so the manager comes from this workbench.
	 */
	protected RhapsodyXMIToolkitParameters(MDWorkbench workbench) {
		this.mdw = workbench;
		setMetamodelFactory();
	}
	
	/**
	 * Leaves mdw null, so setMetamodelFactory creates the workbench through getMDWorkbench.
	 */
	public RhapsodyXMIToolkitParameters() {
		setMetamodelFactory();
	}
	
	/**
	 * Creates the workbench once with the "rhapsody.xmi" identifier. On CoreException the trace is
	 * printed and null is returned, and the next call tries again.
	 */
	public MDWorkbench getMDWorkbench() {
		if (mdw==null) {
			try {
				mdw = MDWorkbenchFactory.create("rhapsody.xmi");
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return mdw;
	}
	
	/**
	 * Runs from both constructors, so the manager is fixed for the object's lifetime and
	 * getMetamodelManager only returns this field.
	 */
	private void setMetamodelFactory() {
		// The MetamodelManager is obtained with the toolkit's class loader as context class loader
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		this.metamodelManager = getMDWorkbench().getMetamodelManager();
	}
	
	/**
	 * Created lazily so that read, readSilentParameters and every lookup share one instance.
	 */
	public Properties getCommandLineProperties() {
		if (commandLineProperties == null) {
			commandLineProperties = new Properties();
		}
		return commandLineProperties;
	}

	protected Properties getInstallProperties() {
		if (this.installProperties == null) {
			this.installProperties = new Properties();
		}
		return installProperties;
	}
	
	/**
	 * install.ini lives in the resources folder of the toolkit directory, so its location depends
	 * on toolkit.directory already being parsed when read loads it.
	 */
	public File getInstallPropertiesFile() {
		return new File(getResourcesDirectory(), "install.ini");
	}

	/**
	 * Creates the folder under user.home when it does not exist yet, then returns it.
	 */
	public File getLogDirectory() {
		File directory = new File(System.getProperty("user.home"), "IBM Rational Rhapsody XMI Toolkit");
		if (! directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}

	/**
	 * Searches getMetamodels, so the metamodel with ID "rhapsody" is never returned here.
	 */
	public Metamodel getMetamodelFromCommandLineFormat(UMLVersionKind metamodel) {
		for (Iterator i = getMetamodels().iterator() ; i.hasNext() ; ) {
			Metamodel meta = (Metamodel)i.next();
			// Matches the installed metamodel's unique ID against the enum's metamodelID, and
			// returns null when none is installed or no format is given.
			if (metamodel != null && meta.getUniqueID().equals(metamodel.metamodelID)) {
				return meta;
			}
		}
		return null;
	}
	
	/**
	 * Looks the writer up by name on the selected metamodel; a CoreException prints its trace and
	 * yields null, which loadMetamodels treats as no writer.
	 */
	public ConnectorDescriptor getWriterFromCommandLineFormat(String writerName) {
		try {
			return getSelectedMetamodel().getModelWriterDescriptor(writerName);
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Both arguments are upper-cased before the equals comparison, so only metamodels whose stored
	 * name and version are upper case can match, and a null version matches only a metamodel
	 * without a version. Example: ("uml", "2.1") looks for name "UML" with version "2.1".
	 */
	public Metamodel getMetamodelNamed(String metamodelName, String metamodelVersion) {
		String name = metamodelName.toUpperCase();
		String version = null;
		if (metamodelVersion!=null) {
			version = metamodelVersion.toUpperCase();
		}
		for (Iterator i = getMetamodels().iterator() ; i.hasNext() ; ) {
			Metamodel meta = (Metamodel)i.next();
			if (meta.getName().equals(name)) {
				if ((meta.getVersion()==null) && (version==null)) {
					return meta;
				} else if ((meta.getVersion()!=null) && (version!=null) && (meta.getVersion().equals(version))) {
					return meta;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null after printing the trace when the manager throws CoreException.
	 */
	public Metamodel getMetamodelByID(String id) {
		try {
			return getMetamodelManager().getMetamodel(id);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True for keys given as arguments or copied in from a silent file, even when the value equals
	 * the one in toolkit.ini.
	 */
	public boolean isCommandLineProperty(String key) {
		if (getCommandLineProperties().getProperty(key) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Precedence lookup: the command line first, then the user properties, which fall back to
	 * their defaults table; null when no layer holds the key.
	 */
	private String getProperty(String key) {
		String value = getCommandLineProperties().getProperty(key);
		if (value != null) {
			return value;
		}
		return getUserProperties().getProperty(key);
	}
	
	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			return value;
		}
		return defaultValue;
	}
	
	/**
	 * Parses with Boolean.valueOf, so only a case-insensitive "true" gives true; "yes" or "1" give
	 * false rather than the default.
	 */
	public boolean getProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			return Boolean.valueOf(value);
		}
		return defaultValue;
	}
	
	/**
	 * The default is used only when the key is absent; a present value such as "1.5" or " 2" makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getProperty(String key, int defaultValue) {
		String value = getProperty(key);
		if (value != null) {
			return Integer.parseInt(value);
		}
		return defaultValue;
	}
	
	public File getResourcesDirectory() {
		return new File(getToolkitDirectory(), "resources");
	}
	
	/**
	 * Picks the reader once: first the descriptor named by the format's readerName, ignoring a
	 * CoreException, then the first descriptor in the list. It stays null without a selected
	 * metamodel or when that metamodel has no readers, and a cached reader is kept even if the
	 * metamodel changes later.
	 */
	public ConnectorDescriptor getSelectedReader() {
		if ((getSelectedMetamodel()!=null)) {
			if (selectedReader==null && !getSelectedMetamodel().getModelReaderDescriptors().isEmpty()) {
				if (getFormat()!=null) {
					try {
						selectedReader = getSelectedMetamodel().getModelReaderDescriptor(getFormat().readerName);
					} catch (CoreException e) { }
				} 
				if (selectedReader == null){
					selectedReader = getSelectedMetamodel().getModelReaderDescriptors().get(0);
				}
			}
		}
		return selectedReader;
	}
	
	/**
	 * Rejects connectors that the selected metamodel does not list, so the cached reader belongs
	 * to the metamodel selected at the time of the call.
	 */
	public void setSelectedReader(ConnectorDescriptor reader) {
		if (!getSelectedMetamodel().getModelReaderDescriptors().contains(reader)) {
			throw new IllegalArgumentException("Illegal connector "+reader.getName()+ "for "+getSelectedMetamodel().getPresentationName()+" metamodel.");
		}
		this.selectedReader = reader;
	}

	/**
	 * Like getSelectedReader but without the format lookup: takes the first writer descriptor and
	 * caches it.
	 */
	public ConnectorDescriptor getSelectedWriter() {
		if ((this.getSelectedMetamodel()!=null)) {
			if (selectedWriter==null && !getSelectedMetamodel().getModelWriterDescriptors().isEmpty()) {
				selectedWriter = getSelectedMetamodel().getModelWriterDescriptors().get(0);
			}
		}
		return selectedWriter;
	}

	public void setSelectedWriter(ConnectorDescriptor writer) {
		if (!getSelectedMetamodel().getModelWriterDescriptors().contains(writer)) {
			throw new IllegalArgumentException("Illegal connector "+writer.getName()+ "for "+getSelectedMetamodel().getPresentationName()+" metamodel.");
		}
		this.selectedWriter = writer;
	}
	
	public File getToolkitDirectory() {
		return new File(getToolkitPath());
	}

	/**
	 * Defaults to the JVM working directory, so without toolkit.directory the install.ini,
	 * toolkit.ini and default reader files are looked for relative to where the process started.
	 */
	protected String getToolkitPath() {
		return getProperty(KEY_TOOLKIT_DIRECTORY, System.getProperty("user.dir"));
	}
	
	/**
	 * Empty string when install.ini had no release entry or could not be loaded.
	 */
	public String getToolkitRelease() {
		String release = getInstallProperties().getProperty(KEY_RELEASE);
		if (release != null) {
			return release;
		}
		return "";
	}

	/**
	 * Built over a defaults table, so getProperty sees default entries, while Properties.store in
	 * save writes only keys set explicitly.
	 */
	public Properties getUserProperties() {
		if (userProperties == null) {
			userProperties = new Properties(getDefaultProperties());
		}
		return userProperties;
	}
	
	/**
	 * Builds a fresh table on each call; lookups use the instance captured when getUserProperties
	 * first ran.
	 */
	protected Properties getDefaultProperties() {
		Properties defaultProperties = new Properties();
		defaultProperties.put(KEY_ENABLE_EA, DEFAULT_ENABLE_EA);
		defaultProperties.put(KEY_EXPORT_EMBEDDED_SYSML_PROFILE, DEFAULT_EXPORT_EMBEDDED_SYSML_PROFILE);
		return defaultProperties;
	}

	/**
	 * toolkit.ini in the resources folder; read loads it and save overwrites it.
	 */
	protected File getUserPropertiesFile() {
		return new File(getResourcesDirectory(), "toolkit.ini");
	}

	/**
	 * These flags are read through every layer, so a debug, silent or nothread flag stored in
	 * toolkit.ini stays on across runs.
	 */
	public boolean isDebugMode() {
		return getProperty(KEY_DEBUG_MODE, false);
	}
	
	public boolean isRhapsodyCL() {
		return getProperty(KEY_IS_RHAPSODYCL, false);
	}
	
	public boolean isNoThread() {
		return getProperty(KEY_IS_NO_THREAD, false);
	}
		
	public boolean isSilentMode() {
		return getProperty(KEY_SILENT_MODE, false);
	}

	/**
	 * Persists only the user properties, so command-line and silent-file values are never written;
	 * the stream is closed even when store throws.
	 */
	public void save() throws IOException {
		OutputStream out = new FileOutputStream(getUserPropertiesFile());
		try {
			getUserProperties().store(out, "Toolkit parameters");
		}
		finally {
			out.close();
		}
	}

	public void setProperty(String key, String value) {
		setProperty_(key, value);
	}
	
	public void setProperty(String key, boolean value) {
		setProperty_(key, value + "");
	}
	
	public void setProperty(String key, int value) {
		setProperty_(key, value + "");
	}
	
	/**
	 * Writes only when the value differs from the effective one. Because getProperty checks the
	 * command line first, setting a key to the value it already has as an argument leaves
	 * toolkit.ini unchanged; for example, a mode given on the command line and set again to the
	 * same mode is not stored.
	 */
	private void setProperty_(String key, String value) {
		String oldValue = getProperty(key);
		if (oldValue == null || value == null || ! oldValue.equals(value)) {
			getUserProperties().setProperty(key, value);
		}
	}
	
	public MetamodelManager getMetamodelManager() {
		return this.metamodelManager;
	}

	/**
	 * Order matters: the arguments are parsed first because toolkit.directory and silentFile may
	 * come from them, and they decide which files are loaded next.
	 */
	public void read(String[] args) throws IOException, SAXException, IllegalArgumentException {
		// Arguments are taken in pairs and a trailing unpaired one is ignored. Example: [-mode, m,
		// -xmi, a.xmi, extra] stores mode=m and xmi=a.xmi and drops extra.
		for (int i=0 ; i<args.length ; i+=2) {
			if (i+1 < args.length) {
				// The argument contains the property name
				String key = args[i];
				// Only one leading dash is stripped, so "--xmi" becomes the key "-xmi".
				if (key.startsWith("-")) {
					key = key.substring(1);
				}
				// and the next argument contains the property value
				String value = args[i+1];
				getCommandLineProperties().setProperty(key, value);
			}
		}
		
		// Decided from the arguments alone; an automaticMerge entry in a silent file is handled
		// later by checkSilentParameters.
		if ("true".equalsIgnoreCase(getCommandLineProperties().getProperty(KEY_AUTO_MERGE))) {
			this.importMethod = importMethodKind.ADD_AND_REPLACE;
		}
		
		// A missing install.ini or toolkit.ini is not an error: the release becomes empty and the
		// built-in defaults apply.
		try (FileInputStream in = new FileInputStream(getInstallPropertiesFile())) {
			getInstallProperties().load(in);
		}
		catch(IOException e) {
			// Ignored
		}

		try (FileInputStream in = new FileInputStream(getUserPropertiesFile())) {
			getUserProperties().load(in);
		}
		catch(IOException e) {
			// Ignored
		}
		
		// Runs after toolkit.ini was loaded, so a toolkit.directory set only in the silent file
		// does not change which toolkit.ini was read, though it does change where the readers
		// below look. Throws IllegalArgumentException when the silent file is missing or is a
		// directory.
		readSilentParameters();

		try {
				// On IOException this falls back to the empty reader and continues;
				// checkSilentParameters may later replace both readers with files named on the
				// command line.
				propertiesReader = new RhapsodyPropertiesReader(getToolkitDirectory()+File.separator+DEFAULT_RHAPSODY_PROPERTIES_FILE);
		} catch (IOException e) {
			propertiesReader = RhapsodyPropertiesReader.EMPTY_PROPERTIES_READER;
			System.out.println("Error reading property file.");
			e.printStackTrace();
		}
		try {
			tagsReader = new RhapsodyTagsReader(getToolkitDirectory()+File.separator+DEFAULT_RHAPSODY_TAGS_FILE);
		} catch (IOException e) {
			tagsReader = RhapsodyTagsReader.EMPTY_TAGS_READER;
			System.out.println("Error reading tags file.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing without a silentFile value, and that key is looked up in the command-line
	 * properties only.
	 */
	protected void readSilentParameters() {
		String silentFile = getSilentFilename();
		if (silentFile != null) {
			// If a silent file is used to set the parameters, 
			if (!new File(silentFile).exists() || new File(silentFile).isDirectory()) {
				throw new IllegalArgumentException("Silent file does not exist or is a directory");
			}
			// it is read and the properties changed
			Properties silentProperties = new Properties();
			// A read error is printed but not thrown, so entries loaded before the error are still
			// merged below.
			try (FileInputStream in = new FileInputStream(silentFile)) {
				silentProperties.load(in);
			}
			catch(IOException e) {
				System.out.println("Error reading silent parameter file.");
				e.printStackTrace();
			}
			// The silent file entries are handled as command line properties
			for (Object element: silentProperties.entrySet()) {
				Map.Entry entry = (Map.Entry) element;
				// put replaces an argument value with the same key, so silent-file entries win
				// over the command line.
				getCommandLineProperties().put(entry.getKey(),  entry.getValue());
			}
		}
	}
	
	// Silent mode checks
	public void checkSilentParameters() {
		// Checks run in this order: mode, format, separate files, xmi path, then auto-merge and
		// the reader files. The first failure stops the rest, and any IllegalArgumentException is
		// rethrown with the usage text appended; side effects made before the failure, such as the
		// selected metamodel, remain.
		try {
			// Mode
			String mode = getCommandLineProperties().getProperty(KEY_MODE);
			// The mode must equal, ignoring case, the text of one of the four XMIMode constants
			// listed.
			if (mode==null || mode.length()==0) {
				throw new IllegalArgumentException("Missing "+KEY_MODE+" parameter");
			} else if (!(mode.equalsIgnoreCase(XMIMode.XMI_IMPORT.toString()) 
					|| mode.equalsIgnoreCase(XMIMode.XMI_EXPORT.toString())
					|| mode.equalsIgnoreCase(XMIMode.TAU_IMPORT.toString())
					|| mode.equalsIgnoreCase(XMIMode.TAU_EXPORT.toString()))) {
				throw new IllegalArgumentException("Unknown \""+mode+"\" "+KEY_MODE+" parameter");
			}
				
			// Format
			UMLVersionKind format = getFormat(getCommandLineProperties().getProperty(KEY_FORMAT));
			if (format==null) {
				throw new IllegalArgumentException("Missing or unknown "+KEY_FORMAT+" parameter");
			} else {
				Metamodel metamodel = getMetamodelFromCommandLineFormat(format);
				if (metamodel==null) {
					throw new IllegalArgumentException("Unknown \""+format.commandLineID+"\" "+KEY_FORMAT+" parameter");
				}
				setSelectedMetamodel(metamodel, format);
			}

			// Separate files
			String isSeparateFileString = getCommandLineProperties().getProperty(KEY_EXPORT_SEPARATE_FILE,"false");
			if ("true".equalsIgnoreCase(isSeparateFileString)) {
				exportInSeparateFiles = true;
			}
				
			// XMI
			String xmiFile = getCommandLineProperties().getProperty(KEY_XMI_FILENAME);
			// The existence checks reject only the wrong kind of existing path, so a path that
			// does not exist yet passes. With separateFile true an existing path must be a
			// directory, otherwise it must be a file.
			if (xmiFile == null || xmiFile.length() == 0) {
				throw new IllegalArgumentException("Missing "+KEY_XMI_FILENAME+" parameter");
			} else if ( !exportInSeparateFiles && new File(xmiFile).exists() && new File(xmiFile).isDirectory()) {
				throw new IllegalArgumentException("The specified "+KEY_XMI_FILENAME+" file is a directory");
			} else if ( exportInSeparateFiles && new File(xmiFile).exists() && new File(xmiFile).isFile()) {
				throw new IllegalArgumentException("The specified "+KEY_XMI_FILENAME+" file is not a directory");
			}
			
			String importMethodString = getCommandLineProperties().getProperty(KEY_AUTO_MERGE,"false");
			if ("true".equalsIgnoreCase(importMethodString)) {
				importMethod = importMethodKind.ADD_AND_REPLACE;
			}

			// Three cases: unset loads the default file from the toolkit directory, an empty value
			// keeps the reader built by read, and any other value must not be a directory and
			// replaces the reader, falling back to the empty reader on IOException.
			String rhapsodyPropertiesFile =  getCommandLineProperties().getProperty(KEY_RHAPSODY_PROPERTIES_FILE);
			if (rhapsodyPropertiesFile != null) {
				if (rhapsodyPropertiesFile.length() != 0) {
					if (new File(rhapsodyPropertiesFile).exists() && new File(rhapsodyPropertiesFile).isDirectory()) {
						throw new IllegalArgumentException("The specified properties file is a directory");
					} else {
						try {
							propertiesReader = new RhapsodyPropertiesReader(rhapsodyPropertiesFile);
						} catch (IOException e) {
							propertiesReader = RhapsodyPropertiesReader.EMPTY_PROPERTIES_READER;
							System.out.println("Error reading property file.");
							e.printStackTrace();
						}
					}
				}
			} else {
				try {
					propertiesReader = new RhapsodyPropertiesReader(getToolkitDirectory()+File.separator+DEFAULT_RHAPSODY_PROPERTIES_FILE);
				} catch (IOException e) {
					propertiesReader = RhapsodyPropertiesReader.EMPTY_PROPERTIES_READER;
					System.out.println("Error reading property file.");
					e.printStackTrace();
				}
			}
			// Same three cases as for the properties file, applied to the tags reader.
			String rhapsodyTagsFile =  getCommandLineProperties().getProperty(KEY_RHAPSODY_TAGS_FILE);
			if (rhapsodyTagsFile != null) {
				if (rhapsodyTagsFile.length() != 0) {
					if (new File(rhapsodyTagsFile).exists() && new File(rhapsodyTagsFile).isDirectory()) {
						throw new IllegalArgumentException("The specified tags file is a directory");
					} else {
						try {
							tagsReader = new RhapsodyTagsReader(rhapsodyTagsFile);
						} catch (IOException e) {
							tagsReader = RhapsodyTagsReader.EMPTY_TAGS_READER;
							System.out.println("Error reading tags file.");
							e.printStackTrace();
						}
					}
				}
			} else {
				try {
					tagsReader = new RhapsodyTagsReader(getToolkitDirectory()+File.separator+DEFAULT_RHAPSODY_TAGS_FILE);
				} catch (IOException e) {
					tagsReader = RhapsodyTagsReader.EMPTY_TAGS_READER;
					System.out.println("Error reading tags file.");
					e.printStackTrace();
				}
			}
		}  catch (IllegalArgumentException e) {
			// Append parameters syntax to exception message
			StringBuffer metamodels = new StringBuffer();
			for (Iterator i = getMetamodels().iterator() ; i.hasNext() ; ) {
				metamodels.append(((Metamodel)i.next()).getUniqueID());
				if (i.hasNext()) {
					metamodels.append("|");
				}
			}
			
			StringBuffer buffer = new StringBuffer(e.getMessage());
			buffer.append("\n\nExpected parameters : \n");
			buffer.append(
				     "-mode <mode> " +
					 "-format <format> " +
					 "-xmi < file> " + 
					 "[-propertiesFile < file>]" +
					 "[-tagsFile < file>]");   
			buffer.append("\nOr :\n"); 
			buffer.append("-silentFile < file>");   
			buffer.append("\n\n");
			
			buffer.append("Parameter details :\n");
			buffer.append("-"+KEY_MODE+"       : Determines wheter the toolkit runs into import or export mode ("+XMIMode.XMI_IMPORT+"|"+XMIMode.XMI_EXPORT+"|"+XMIMode.TAU_IMPORT+"|"+XMIMode.TAU_EXPORT+")\n");   
			buffer.append("-"+KEY_FORMAT+"     : The metamodel to be used ("+metamodels+")\n");   
			buffer.append("-"+KEY_WRITER+"     : The connector to use for writing\n");
			buffer.append("-"+KEY_READER+"     : The connector to use for reading\n");
			buffer.append("-"+KEY_XMI_FILENAME+"        : The filename where to load or write data (\"c:\\myModel.xmi\")\n");   
			buffer.append("-"+KEY_RHAPSODY_PROPERTIES_FILE+" Indicates the file listing the properties to export\n");   
			buffer.append("-"+KEY_RHAPSODY_TAGS_FILE+" : Indicates the file listing the tags defined in profiles to export\n");   
			buffer.append("-"+KEY_SILENT_FILENAME+" : a Java property file which contains all the above parameters\n");
			
			// The new exception replaces the original one, whose message opens the text.
			throw new IllegalArgumentException(buffer.toString());
		}
	}
	
	/**
	 * Zero, the default, means no partial export, and getExportPartial tests exactly that.
	 */
	public int getPartialExportCollectionDispathID() {
		return getProperty(KEY_EXPORT_PARTIAL_ID, DEFAULT_EXPORT_PARTIAL_ID);
	}
	
	public boolean getExportPartial() {
		if(getPartialExportCollectionDispathID()!=0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each getter below resolves its key through getProperty with the matching DEFAULT_ constant,
	 * so a command-line value overrides toolkit.ini and the constant applies only when both lack
	 * the key.
	 */
	public boolean getExportAnnotations() {
		return getProperty(KEY_EXPORT_ANNOTATIONS, DEFAULT_EXPORT_ANNOTATIONS);
	}
	
	public boolean getExportDiagramsAnnotations() {
		return getProperty(KEY_EXPORT_DIAGRAMS_ANNOTATIONS, DEFAULT_EXPORT_DIAGRAMS_ANNOTATIONS);
	}
	
	public boolean getExportComments() {
		return getProperty(KEY_EXPORT_COMMENTS, DEFAULT_EXPORT_COMMENTS);
	}	
	
	public boolean getExportRequirements() {
		return getProperty(KEY_EXPORT_REQUIREMENTS, DEFAULT_EXPORT_REQUIREMENTS);
	}
	
	public boolean getExportConstraints() {
		return getProperty(KEY_EXPORT_CONSTRAINTS, DEFAULT_EXPORT_CONSTRAINTS);
	}
	
	public boolean getExportCollaborations() {
		return getProperty(KEY_EXPORT_COLLABORATIONS, DEFAULT_EXPORT_COLLABORATIONS);
	}
	
	public boolean getExportPackageLinks() {
		return getProperty(KEY_EXPORT_PACKAGE_LINKS, DEFAULT_EXPORT_PACKAGE_LINKS);
	}
	
	public boolean getExportDeployments() {
		return getProperty(KEY_EXPORT_DEPLOYMENTS, DEFAULT_EXPORT_DEPLOYMENTS);
	}
	
	public boolean getExportDescriptionHTML() {
		return getProperty(KEY_EXPORT_DESCRIPTION_HTML, DEFAULT_EXPORT_DESCRIPTION_HTML);
	}

	public boolean getExportDescriptionRTF() {
		return getProperty(KEY_EXPORT_DESCRIPTION_RTF, DEFAULT_EXPORT_DESCRIPTION_RTF);
	}

	public boolean getExportMethods() {
		return getProperty(KEY_EXPORT_METHODS, DEFAULT_EXPORT_METHODS);
	}
	
	public boolean getExportProperties() {
		return getProperty(KEY_EXPORT_PROPERTIES, DEFAULT_EXPORT_PROPERTIES);
	}
	
	public boolean getExportTags() {
		return getProperty(KEY_EXPORT_TAGS, DEFAULT_EXPORT_TAGS);
	}
	
	public boolean getImportStatechart() {
		return getProperty(KEY_IMPORT_STATECHART, DEFAULT_IMPORT_STATECHART);
	}
	
	public boolean getImportSequenceDiagram() {
		return getProperty(KEY_IMPORT_SEQUENCE_DIAGRAM, DEFAULT_IMPORT_SEQUENCE_DIAGRAM);
	}

	public boolean getImportClassDiagram() {
		return getProperty(KEY_IMPORT_CLASS_DIAGRAM, DEFAULT_IMPORT_CLASS_DIAGRAM);
	}

	public boolean getImportUseCaseDiagram() {
		return getProperty(KEY_IMPORT_USECASE_DIAGRAM, DEFAULT_IMPORT_USECASE_DIAGRAM);
	}

	public boolean getImportComponentDiagram() {
		return getProperty(KEY_IMPORT_COMPONENT_DIAGRAM, DEFAULT_IMPORT_COMPONENT_DIAGRAM);
	}

	public boolean getImportDeploymentDiagram() {
		return getProperty(KEY_IMPORT_DEPLOYMENT_DIAGRAM, DEFAULT_IMPORT_DEPLOYMENT_DIAGRAM);
	}

	public boolean getImportCollaborationDiagram() {
		return getProperty(KEY_IMPORT_COLLABORATION_DIAGRAM, DEFAULT_IMPORT_COLLABORATION_DIAGRAM);
	}

	public boolean getImportStructureDiagram() {
		return getProperty(KEY_IMPORT_STRUCTURE_DIAGRAM, DEFAULT_IMPORT_STRUCTURE_DIAGRAM);
	}

	public boolean getImportActivityDiagram() {
		return getProperty(KEY_IMPORT_ACTIVITY_DIAGRAM, DEFAULT_IMPORT_ACTIVITY_DIAGRAM);
	}
	
	public boolean getExportRhapsodyExtension() {
		return getProperty(KEY_EXPORT_WITH_RHAPSODY_EXTENSION, DEFAULT_EXPORT_WITH_RHAPSODY_EXTENSION);
	}
	
	public boolean getExportStatemachines() {
		return getProperty(KEY_EXPORT_STATEMACHINES, DEFAULT_EXPORT_STATEMACHINES);
	}
	
	public boolean getImportCollaborations() {
		return getProperty(KEY_IMPORT_COLLABORATIONS, DEFAULT_IMPORT_COLLABORATIONS);
	}
	
	public boolean getImportCompositionsAsParts() {
		return getProperty(KEY_IMPORT_COMPOSITIONS_AS_PARTS, DEFAULT_IMPORT_COMPOSITION_AS_PARTS);
	}	
	
	public boolean getImportDeployments() {
		return getProperty(KEY_IMPORT_DEPLOYMENTS, DEFAULT_IMPORT_DEPLOYMENTS);
	}
	
	public boolean getImportStatemachines() {
		return getProperty(KEY_IMPORT_STATEMACHINES, DEFAULT_IMPORT_STATEMACHINES);
	} 	

	/**
	 * Style strings are returned verbatim from the properties or from the default constants.
	 */
	public String getAssociationStyle() {
		return getProperty(KEY_ASSOCIATION_STYLE, DEFAULT_ASSOCIATION_STYLE);
	}

	public String getNoteStyle() {
		return getProperty(KEY_NOTE_STYLE, DEFAULT_NOTE_STYLE);
	}

	public String getHorizontalSynchStyle() {
		return getProperty(KEY_HORIZONTAL_SYNCH_STYLE, DEFAULT_HORIZONTAL_SYNCH_STYLE);
	}

	public String  getVerticalSynchStyle() {
		return getProperty(KEY_VERTICAL_SYNCH_STYLE, DEFAULT_VERTICAL_SYNCH_STYLE);
	}

	public String getToolName() {
		return getProperty(KEY_TOOL_NAME, DEFAULT_TOOL_NAME);
	}
	
	/**
	 * Scaling and size getters parse integers; see getProperty(String,int) for what happens on
	 * non-numeric values.
	 */
	public int getXScalingFactor() {
		return getProperty(KEY_X_SCALING_FACTOR, DEFAULT_X_SCALING_FACTOR);
	}

	public int getYScalingFactor() {
		return getProperty(KEY_Y_SCALING_FACTOR, DEFAULT_Y_SCALING_FACTOR);
	}

	public int getWidthScalingFactor() {
		return getProperty(KEY_WIDTH_SCALING_FACTOR, DEFAULT_WIDTH_SCALING_FACTOR);
	}
	
	public int getHeightScalingFactor() {
		return getProperty(KEY_HEIGHT_SCALING_FACTOR, DEFAULT_HEIGHT_SCALING_FACTOR);
	}

	public int getDefaultHeight() {
		return getProperty(KEY_DEFAULT_HEIGHT, DEFAULT_HEIGHT);
	}
	
	public int getDefaultWidth() {
		return getProperty(KEY_DEFAULT_WIDTH, DEFAULT_WIDTH);
	}	
	
	public boolean getImportSubstatesAsNestedChart() {
		return getProperty(KEY_IMPORT_SUBSTATES_AS_NESTEDCHART, DEFAULT_IMPORT_SUBSTATES_AS_NESTEDCHART);
	}
	
	/**
	 * Returns the configured name, not the path the reader was built from; read always builds from
	 * the default name under the toolkit directory.
	 */
	public String getPropertiesFile() {
		return getProperty(KEY_RHAPSODY_PROPERTIES_FILE, DEFAULT_RHAPSODY_PROPERTIES_FILE);
	}
	
	public String getTagsFile() {
		return getProperty(KEY_RHAPSODY_TAGS_FILE, DEFAULT_RHAPSODY_TAGS_FILE);
	}
	
	/**
	 * Null until read has assigned a reader.
	 */
	public RhapsodyPropertiesReader getRhapsodyPropertiesReader() {	
		return this.propertiesReader;	
	}
	
	public RhapsodyTagsReader getRhapsodyTagsReader() {
		return this.tagsReader;
	}
	
	/**
	 * Read from the command-line properties only, so toolkit.ini cannot name a silent file.
	 */
	public String getSilentFilename() {
		return getCommandLineProperties().getProperty(KEY_SILENT_FILENAME);
	}
	
	// True when the name contains exactly two '.' characters
	public boolean isRhapsodyProperty(String propertyName) {
		// Example: "a.b.c" finds dots at indexes 1 and 3 and no third one, giving true; "a.b"
		// fails the second search and "a.b.c.d" finds a third dot, so both give false.
		int i = propertyName.indexOf('.');
		if (i < 0) {
			return false;
		}
		i = propertyName.indexOf('.', i+1);
		if (i < 0) {
			return false;
		}
		int j = propertyName.indexOf('.', i+1);
		if (j < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Each setter below goes through setProperty_, so it changes toolkit.ini content in memory
	 * only; save must be called to persist it, and a command-line value for the same key still
	 * wins on reads.
	 */
	public void setPartialExportCollectionDispathID(int value) {
		setProperty(KEY_EXPORT_PARTIAL_ID, value);
	}
	
	public void setExportAnnotations(boolean value) {
		setProperty(KEY_EXPORT_ANNOTATIONS, value);
	}
	
	public void setExportDiagramsAnnotations(boolean value) {
		setProperty(KEY_EXPORT_DIAGRAMS_ANNOTATIONS, value);
	}
	
	public void setExportComments(boolean value) {
		setProperty(KEY_EXPORT_COMMENTS, value);
	}		
	
	public void setExportRequirements(boolean value) {
		setProperty(KEY_EXPORT_REQUIREMENTS, value);
	}
	
	public void setExportConstraints(boolean value) {
		setProperty(KEY_EXPORT_CONSTRAINTS, value);
	}

	public void setExportCollaborations(boolean value) {
		setProperty(KEY_EXPORT_COLLABORATIONS, value);
	}
	
	public void setExportPackageLinks(boolean value) {
		setProperty(KEY_EXPORT_PACKAGE_LINKS, value);
	}

	public void setExportDeployments(boolean value) {
		setProperty(KEY_EXPORT_DEPLOYMENTS, value);
	}

	public void setExportMethods(boolean value) {
		setProperty(KEY_EXPORT_METHODS, value);
	}
	
	public void setExportProperties(boolean value) {
		setProperty(KEY_EXPORT_PROPERTIES, value);
	}
	
	public void setExportTags(boolean value) {
		setProperty(KEY_EXPORT_TAGS, value);
	}

	public void setExportStatemachines(boolean value) {
		setProperty(KEY_EXPORT_STATEMACHINES, value);
	}

	public void setExportDescriptionHTML(boolean value) {
		setProperty(KEY_EXPORT_DESCRIPTION_HTML, value);
	}

	public void setExportDescriptionRTF(boolean value) {
		setProperty(KEY_EXPORT_DESCRIPTION_RTF, value);
	}

	public void setImportCollaborations(boolean value) {
		setProperty(KEY_IMPORT_COLLABORATIONS, value);
	}

	public void setImportDeployments(boolean value) {
		setProperty(KEY_IMPORT_DEPLOYMENTS, value);
	}
	
	public void setImportStatemachines(boolean value) {
		setProperty(KEY_IMPORT_STATEMACHINES, value);
	}
	
	public void setImportSubstatesAsNestedChart(boolean value) {
		setProperty(KEY_IMPORT_SUBSTATES_AS_NESTEDCHART, value);
	}
	
	public void setImportStatechart(boolean value) {
		setProperty(KEY_IMPORT_STATECHART, value);
	}
	
	public void setImportSequenceDiagram(boolean value) {
		setProperty(KEY_IMPORT_SEQUENCE_DIAGRAM, value);
	}

	public void setImportClassDiagram(boolean value) {
		setProperty(KEY_IMPORT_CLASS_DIAGRAM, value);
	}

	public void setImportUseCaseDiagram(boolean value) {
		setProperty(KEY_IMPORT_USECASE_DIAGRAM, value);
	}

	public void setImportComponentDiagram(boolean value) {
		setProperty(KEY_IMPORT_COMPONENT_DIAGRAM, value);
	}

	public void setImportDeploymentDiagram(boolean value) {
		setProperty(KEY_IMPORT_DEPLOYMENT_DIAGRAM, value);
	}

	public void setImportCollaborationDiagram(boolean value) {
		setProperty(KEY_IMPORT_COLLABORATION_DIAGRAM, value);
	}

	public void setImportStructureDiagram(boolean value) {
		setProperty(KEY_IMPORT_STRUCTURE_DIAGRAM, value);
	}

	public void setImportActivityDiagram(boolean value) {
		setProperty(KEY_IMPORT_ACTIVITY_DIAGRAM, value);
	}

	public boolean getCreateClassForSignal() {
		return getProperty(KEY_CREATE_CLASS_FOR_SIGNAL, DEFAULT_CREATE_CLASS_FOR_SIGNAL);
	}

	
	public void setCreateClassForSignal(boolean value) {
		setProperty(KEY_CREATE_CLASS_FOR_SIGNAL, value);
	}
	
	/**
	 * Plugin mode is signalled by a non-zero asPlugin integer; absent or 0 means not a plugin.
	 */
	public boolean getIsPlugin() {
		if(getPluginRhapsodyID()!=0) {
			return true;
		}
		return false;
	}
	public int getPluginRhapsodyID() {
		return getProperty(KEY_AS_PLUGIN, 0);
	}
	
	public boolean getExportEmbeddedSysMLProfile() {
		return getProperty(KEY_EXPORT_EMBEDDED_SYSML_PROFILE, DEFAULT_EXPORT_EMBEDDED_SYSML_PROFILE);
	}
	
	public void setExportEmbeddedSysMLProfile(boolean exportEmbeddedSysMLProfile) {
		setProperty(KEY_EXPORT_EMBEDDED_SYSML_PROFILE, exportEmbeddedSysMLProfile);
		getDefaultProperties().put(KEY_EXPORT_EMBEDDED_SYSML_PROFILE, exportEmbeddedSysMLProfile);
	}
	
	public void setExportRhapsodyExtension(boolean exportRhapsodyProfiles) {
		setProperty(KEY_EXPORT_WITH_RHAPSODY_EXTENSION, exportRhapsodyProfiles);
	}
	

	public boolean getAddRoleNames() {
		return getProperty(KEY_ADD_ROLE_NAMES, DEFAULT_ADD_ROLE_NAMES);
	}
	
	public void setAddRoleNames(boolean value) {
		setProperty(KEY_ADD_ROLE_NAMES, value);
	}
	
	public boolean getUseTauCompatibleMessages() {
		return getProperty(KEY_USE_TAU_COMPATIBLE_MESSAGES, DEFAULT_USE_TAU_COMPATIBLE_MESSAGES);
	}
	
	public void setUseTauCompatibleMessages(boolean value) {
		setProperty(KEY_USE_TAU_COMPATIBLE_MESSAGES, value);
	}
	
	public boolean getRealizeAllMessages() {
		return getProperty(KEY_REALIZE_ALL_MESSAGES, DEFAULT_REALIZE_ALL_MESSAGES);
	}
	
	public void setRealizeAllMessages(boolean value) {
		setProperty(KEY_REALIZE_ALL_MESSAGES, value);
	}

	public boolean getDontCreateObjects() {
		return getProperty(KEY_DONT_CREATE_OBJECTS, DEFAULT_DONT_CREATE_OBJECTS);
	}
	
	public void setDontCreateObjects(boolean value) {
		setProperty(KEY_DONT_CREATE_OBJECTS, value);
	}

	public boolean getAddNewLineForAction() {
		return getProperty(KEY_ADD_NEW_LINE_FOR_ACTION, DEFAULT_ADD_NEW_LINE_FOR_ACTION);
	}
	
	public void setAddNewLineForAction(boolean value) {
		setProperty(KEY_ADD_NEW_LINE_FOR_ACTION, value);
	}
	
	public boolean getEnableUML21() {
		return getProperty(KEY_ENABLE_UML21, DEFAULT_ENABLE_UML21);
	}
	
	public void setEnableUML21(boolean value) {
		setProperty(KEY_ENABLE_UML21, value);
	}
	
	public boolean getEnableUMLEA() {
		return getProperty(KEY_ENABLE_EA, DEFAULT_ENABLE_EA);
	}
	
	public void setEnableUMLEA(boolean value) {
		setProperty(KEY_ENABLE_EA, value);
	}
	
	public boolean getEnableUMLMD() {
		return getProperty(KEY_ENABLE_MD, DEFAULT_ENABLE_MD);
	}
	
	public void setEnableUMLMD(boolean value) {
		setProperty(KEY_ENABLE_MD, value);
	}
	
	public boolean getCreateClassifiersForUnrealizedClassifierRoles() {
		return getProperty(KEY_CREATE_CLASSIFIERS_FOR_UNREALIZED_CLASSIFIER_ROLE, DEFAULT_CREATE_CLASSIFIERS_FOR_UNREALIZED_CLASSIFIER_ROLE);
	}
	
	public void setCreateClassifiersForUnrealizedClassifierRoles(boolean value) {
		setProperty(KEY_CREATE_CLASSIFIERS_FOR_UNREALIZED_CLASSIFIER_ROLE, value);
	}
	
	/**
	 * Returns a new list on each call, so callers may change it freely; the removal does nothing
	 * when no metamodel with ID "rhapsody" is installed.
	 */
	public Collection getMetamodels() {
		//Ignore special rhapsody metamodel
		Collection metamodels = new ArrayList(getMetamodelManager().getMetamodels());
		metamodels.remove(getMetamodelByID("rhapsody"));
		return metamodels;
	}
	
	/**
	 * For uml21 this returns a filtered copy without the writer named "XMI 2.1 (Diagram
	 * Interchange)"; for any other metamodel it returns the metamodel's own list.
	 */
	public List getSelectedMetamodelWriterDescriptors() {
		Metamodel metamodel = getSelectedMetamodel();
		List modelWriterDescriptorsList = metamodel.getModelWriterDescriptors();
		
		if(metamodel.getUniqueID().equals("uml21")) {
			List listTmp = new ArrayList();
			for (Iterator writerIterator = modelWriterDescriptorsList.iterator(); writerIterator.hasNext();) {
				ConnectorDescriptor writerDescriptor = (ConnectorDescriptor) writerIterator.next();
				if(!writerDescriptor.getName().equals("XMI 2.1 (Diagram Interchange)")) {
					  listTmp.add(writerDescriptor);
				}
			}
			return listTmp;
		}
		return modelWriterDescriptorsList;
		
	}
	
	/**
	 * Offered only for the uml21 metamodel in either import mode.
	 */
	public boolean canNewProjectImport() {
		if (getSelectedMetamodel().getUniqueID().equals("uml21") && this.isImportMode()) {
			return true;
		}
		return false;
	}
	
	public boolean canUseLanguage() {
		return this.isImportMode();
	}
	
	/**
	 * Tau modes fix the metamodel to uml21 in getSelectedMetamodel, so connector and format choice
	 * are turned off there.
	 */
	public boolean canSelectConnector() {
		return !this.isTauImportMode() && !this.isTauExportMode();
	}
	
	public boolean canSelectFormat() {
		return !this.isTauImportMode() && !this.isTauExportMode();
	}
	
	public boolean isWithAdditionalDiagramFile(String filename) {
		File f = this.getAdditionalDiagramFile(filename);
		if(f!=null && f.exists()) {
			return true;
		}
		return false;
	}
	
	public boolean isWithAdditionalDiagramFile() {
		return isWithAdditionalDiagramFile(getXMIFilename());
	}

	/**
	 * Example: "out/model.xmi" gives "out/model.xmi.di", and a name without a parent gives a path
	 * relative to the working directory. Any exception, such as the one from a null filename,
	 * yields null.
	 */
	public File getAdditionalDiagramFile(String filename) {
		try {
			File file = new File(filename);
			File parent = file.getParentFile();
			return new File(parent, file.getName() +"."+EXTENSION_DIAGRAM_FILE);
		} catch (Exception  e) {
		}
		return null;
	}
	
	public boolean getNewProjectImport() {
		return getProperty(KEY_NEW_PROJECT_IMPORT, DEFAULT_NEW_PROJECT_IMPORT);
	}
	
	/**
	 * Null when the format property is unset or names no UMLVersionKind.
	 */
	public UMLVersionKind getFormat() {
		String umlLiteral = getProperty(KEY_FORMAT, "");
		return getFormat(umlLiteral);
	}
	
	/**
	 * Resolved once and cached. It removes the format key from the command-line properties, so
	 * after the first call getFormat and getProperty see only the toolkit.ini value for format.
	 */
	public ImportToolKind getCustomization() {
		if (customization == null) {
			String umlLiteral = getProperty(KEY_FORMAT, "");
			getCommandLineProperties().remove(KEY_FORMAT);
			customization = getCustomization(umlLiteral);
		}
		return customization;
	}
	
	/**
	 * Matches each ImportToolKind format ignoring case and falls back to ImportToolKind.XMI when
	 * none matches.
	 */
	private ImportToolKind getCustomization(String umlLiteral) {
	for (ImportToolKind version : ImportToolKind.values()) {
		if (version.format.equalsIgnoreCase(umlLiteral)) {
			return version;
			}
		}
		return ImportToolKind.XMI;
	}
		
	/**
	 * Linear, case-insensitive match on commandLineID.
	 */
	public UMLVersionKind getFormat(String umlLiteral) {
		for (UMLVersionKind version : UMLVersionKind.values()) {
			if (version.commandLineID.equalsIgnoreCase(umlLiteral)) {
				return version;
			}
		}
		return null;
	}
	
	public String getWriter() {
		return getProperty(KEY_WRITER,"");
	}

	public String getReader() {
		return getProperty(KEY_READER,"");
	}
	
	/**
	 * Outside the import modes the stored language is ignored and an empty string is returned; the
	 * lookup uses the same key string that setLanguage writes.
	 */
	public String getLanguage() {
		if (canUseLanguage()) {
			return getProperty("KEY_LANGUAGE","");
		}
		return "";
	}
	
	/**
	 * An unset or unrecognised mode, for which XMIMode.getMode yields null, defaults to
	 * XMI_IMPORT, so the is...Mode checks below then report import mode.
	 */
	public XMIMode getMode() {
		XMIMode mode = XMIMode.getMode(getProperty( KEY_MODE, ""));
		if (mode!=null) {
			return mode;
		}
		return XMIMode.XMI_IMPORT;
	}

	public Model getAlreadyReadImportModel() {
		return alreadyReadImportModel;
	}

	public void setAlreadyReadImportModel(Model model) {
		this.alreadyReadImportModel = model;
	}
	
	/**
	 * In both Tau modes the field is reset to uml21 on every call, overriding any earlier
	 * setSelectedMetamodel. Otherwise uml21 is chosen once when nothing is selected and at least
	 * one non-rhapsody metamodel exists; it is null if uml21 is not installed.
	 */
	public Metamodel getSelectedMetamodel() {
		if (this.isTauImportMode() || this.isTauExportMode()) {
			selectedMetamodel = this.getMetamodelByID("uml21");
		} else {
			if (selectedMetamodel == null && !getMetamodels().isEmpty()) { 
				selectedMetamodel = this.getMetamodelByID("uml21");
			}
		}
		return selectedMetamodel;
	}
	
	public String getXMIFilename() {
		return getProperty(KEY_XMI_FILENAME, "");
	}

	public boolean isXMIExportMode() {
		if (getMode() == XMIMode.XMI_EXPORT) {
			return true;
		}
		return false;
	}

	public boolean isXMIImportMode() {
		if (getMode() == XMIMode.XMI_IMPORT) {
			return true;
		}
		return false;
	}
	
	/**
	 * Import covers both XMI and Tau imports, and isExportMode mirrors this for exports.
	 */
	public boolean isImportMode() {
		if (getMode() == XMIMode.XMI_IMPORT || getMode() == XMIMode.TAU_IMPORT) {
			return true;
		}
		return false;
	}
	
	public boolean isExportMode() {
		if (getMode() == XMIMode.XMI_EXPORT || getMode() == XMIMode.TAU_EXPORT) {
			return true;
		}
		return false;
	}

	public boolean isTauExportMode() {
		if (getMode() == XMIMode.TAU_EXPORT) {
			return true;
		}
		return false;
	}
	
	public boolean isTauImportMode() {
		if (getMode() == XMIMode.TAU_IMPORT) {
			return true;
		}
		return false;
	}
	
	/**
	 * Selects the metamodel named by the format property, which is null when the format is
	 * unknown, then applies the writer argument only when it resolves on that metamodel.
	 */
	protected void loadMetamodels() throws IOException, SAXException {
		// Read metamodel from command line
		UMLVersionKind format = getFormat();
		setSelectedMetamodel(getMetamodelFromCommandLineFormat(format), format);
		
		//	Read writer from command line
		String writerStr = getWriter();

		if (!writerStr.equals("")) {
			ConnectorDescriptor desc = getWriterFromCommandLineFormat(writerStr);
			if (desc != null) {
				setSelectedWriter(desc);
			}
		}
	}

	public void setNewProjectImport(boolean newProjectActivated) {
		setProperty(KEY_NEW_PROJECT_IMPORT, newProjectActivated);
	}
	
	public void setXMIExportMode() {
		setMode(XMIMode.XMI_EXPORT);
	}

	public void setImportMode() {
		setMode(XMIMode.XMI_IMPORT);
	}

	/**
	 * Stores XMIMode's toString text, the same text that checkSilentParameters compares against.
	 */
	public void setMode(XMIMode mode) {
		setProperty( KEY_MODE, mode.toString());
	}
	
	public void setReader(String reader) {
		setProperty( KEY_READER, reader);
	}
	
	public void setWriter(String writer) {
		setProperty( KEY_WRITER, writer);
	}	
	
	public void setLanguage(String language) {
		setProperty( "KEY_LANGUAGE", language);
	}	
	
	/**
	 * Stores the unique ID as the format, whereas the two-argument form stores the enum's
	 * commandLineID; getFormat resolves only commandLineID values.
	 */
	public void setSelectedMetamodel(Metamodel metamodel) {
		selectedMetamodel = metamodel;
		if (metamodel!=null) {
			setProperty(KEY_FORMAT, metamodel.getUniqueID());
		}
	}

	public void setSelectedMetamodel(Metamodel metamodel, UMLVersionKind umlVersion) {
		selectedMetamodel = metamodel;
		if (metamodel!=null) {
			setProperty(KEY_FORMAT, umlVersion.commandLineID);
		}
	}
	
	/**
	 * Null becomes an empty string because Properties cannot hold null values.
	 */
	public void setXMIFilename(String filename) {
		
		if ( filename==null) {
			filename = "";
		}
		setProperty(KEY_XMI_FILENAME, filename);
	}
	
	public void setExportInSeparateFiles(boolean exportInSeparateFiles) {
		this.exportInSeparateFiles = exportInSeparateFiles;
	}
	
	/**
	 * When the separateFile property is present it wins over the field.
	 */
	public boolean getExportInSeparateFiles() {
		return getProperty(KEY_EXPORT_SEPARATE_FILE, exportInSeparateFiles);
	}
	
	/**
	 * Returns the field itself, so changes made by callers change the selection.
	 */
	public List<Object> getSelectedUnitsToExport() {
		return selectedUnitsToExport;
	}
	
	public boolean getAllUnitsAreSelected() {
		return allUnitsAreSelected;
	}
	
	public void setAllUnitsAreSelected(boolean allUnitsAreSelected) {
		this.allUnitsAreSelected = allUnitsAreSelected;
	}
	
	public void setSelectedUnitsToExport(List<Object> selectedUnitsToExport){
		this.selectedUnitsToExport = selectedUnitsToExport;
	}

	public List<Object> getSelectedNamespacesToImport() {
		return selectedNamespacesToImport;
	}

	public void setSelectedNamespacesToImport(
			List<Object> selectedNamespacesToImport) {
		this.selectedNamespacesToImport = selectedNamespacesToImport;
	}

	/**
	 * Held only in a field, so it is never saved to toolkit.ini.
	 */
	public importMethodKind getImportMethod() {
		return importMethod;
	}

	public void setImportMethod(importMethodKind importMethod) {
		this.importMethod = importMethod;
	}
	
	public void setHelpIsOpen(boolean isOpen) {
		setProperty(KEY_HELP_OPEN, isOpen);
	}
	
	public boolean getHelpIsOpen() {
		return getProperty(KEY_HELP_OPEN, DEFAULT_HELP_OPEN);
	}
		
		/**
		 * Off unless advancedLogger is set to "true" on the command line, in a silent file or in
		 * toolkit.ini.
		 */
		public boolean getAdvancedLogger() {
			return getProperty(KEY_ADVANCED_LOGGER, false);
		}
}
