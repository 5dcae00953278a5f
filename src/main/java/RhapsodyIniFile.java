/*
 * Loads an ini file located by the two directory arguments and edits two areas in it: numbered
 * helper entries in the Helpers section, and a comma-separated plugin list in the Plugin section,
 * with one section per plugin. The constructor finds and loads the file, then reads the helper
 * count. Helper edits write keys with a number suffix and set a flag. saveFile uses that flag to
 * renumber the helpers without gaps, writes the count, and then lets the superclass write the
 * file.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RhapsodyIniFile extends IniFile
{
	public static final String RHAPSODY_INI_WIN = "rhapsody.ini";
	public static final String RHAPSODY_INI_LINUX = "rhapsody.exe.ini";
	
	
	protected static final String NAME_HELPERS = "Helpers";
	protected static final String NAME_NUMBER_OF_ELEMENTS = "numberOfElements";
	protected static final String NAME_NAME = "name";
	protected static final String NAME_COMMAND = "command";
	protected static final String NAME_ARGUMENTS = "arguments";
	protected static final String NAME_INITIAL_DIR = "initialDir";
	protected static final String NAME_DLL_SERVER_COMPATIBLE = "DLLServerCompatible";
	protected static final String NAME_IS_VISIBLE = "isVisible";
	protected static final String NAME_IS_MACRO = "isMacro";
	protected static final String NAME_APPLICABLE_TO = "applicableTo";
	
	protected static final String NAME_PLUGIN = "Plugin";
	protected static final String NAME_PLUGINS = "Plugins";
	protected static final String NAME_VERSION = "RhpVersion";
	protected static final String NAME_DLL = "DLL";
	protected static final String NAME_JAVA_MAIN_CLASS = "JavaMainClass";
	protected static final String NAME_LOAD_EVENT = "loadEvent";
	protected static final String NAME_MENU = "MenuItem";
	protected static final String NAME_CLASSPATH = "JavaClassPath";
	protected static final String NAME_LIBPATH = "JavaLibPath";
	
	public static final String EXTERNALCG = "ExternalCG";
	public static final String MENU = "Menu";
	
	/**
	 * Helper count, parsed from numberOfElements and clamped at 0; new helpers take the slot one
	 * above it.
	 */
	private int numberOfElements = 0;
	/**
	 * Set by every helper add or remove; tells saveFile to close gaps in the numbering.
	 */
	private boolean modifiedHelpers = false;
	
	private final String rhapsody_ini_name;
	
	public RhapsodyIniFile (String winDir, String rhapDir, boolean save) throws IOException 
	{
		// The file name depends only on whether the OS name starts with "Windows".
		rhapsody_ini_name = System.getProperty("os.name").startsWith("Windows")? RHAPSODY_INI_WIN : RHAPSODY_INI_LINUX;
		includeEmptyAssignments = true;
		saveOnChange = save;
		String name = "";
		if(rhapDir != null)
			name = rhapDir + File.separator + rhapsody_ini_name; //$NON-NLS-1$
		// The file in rhapDir wins if it exists; otherwise the file in winDir is used, and if that
		// is missing too, construction fails with FileNotFoundException.
		if(rhapDir == null || !new File(name).exists())
		{
			name = winDir + File.separator + rhapsody_ini_name; //$NON-NLS-1$
			if(!new File(name).exists())
				throw new FileNotFoundException();
		}
		fileName = name;
		
		// parseLines reads values, so the lines must be loaded first.
		loadFile();
		parseLines();
	}
	
	public RhapsodyIniFile (String winDir, boolean save) throws IOException 
	{
		this(winDir,null,save);
	}

	/**
	 * Determines the number of helpers
	 */
	@Override
	protected void parseLines ()
	{
		super.parseLines();
		
		String val = getValue(NAME_HELPERS,NAME_NUMBER_OF_ELEMENTS);
		// A missing or empty count counts as zero helpers; a non-numeric count makes
		// Integer.parseInt throw out of the constructor.
		if(val.equals("")) val = "0"; //$NON-NLS-1$ //$NON-NLS-2$
		numberOfElements = Integer.parseInt(val);		
		if(numberOfElements < 0)numberOfElements = 0;
	}
	
	protected void addHelper(String name, String command, String arguments, 
			String initialDir, String isDLLServerCompatible, String isVisible, String isMacro, String applicableTo, int number) 
			throws IOException
	{
		// Each of the eight keys gets the slot number as a suffix, for example name3 and command3.
		setValue(NAME_HELPERS,NAME_NAME+number, name);
		setValue(NAME_HELPERS,NAME_COMMAND+number, command);
		setValue(NAME_HELPERS,NAME_ARGUMENTS+number, arguments);
		setValue(NAME_HELPERS,NAME_INITIAL_DIR+number, initialDir);
		setValue(NAME_HELPERS,NAME_DLL_SERVER_COMPATIBLE+number, isDLLServerCompatible);		
		setValue(NAME_HELPERS,NAME_IS_VISIBLE+number, isVisible);		
		setValue(NAME_HELPERS,NAME_IS_MACRO+number, isMacro);		
		setValue(NAME_HELPERS,NAME_APPLICABLE_TO+number, applicableTo);
		
		modifiedHelpers = true;
	}
	
	public void addHelper (String name, String command, String arguments, 
			String initialDir, String isDLLServerCompatible, String isVisible, String isMacro, String applicableTo) 
			throws IOException
	{
		// A helper whose name already exists is overwritten in its own slot. Otherwise it goes one
		// above the count: with a count of 2 it lands in slot 3, and the count becomes 3 and is
		// written at once.
		int number = getKeyNumber(NAME_HELPERS, name);
		if(number < 0)
		{
			number = ++numberOfElements;
			setValue(NAME_HELPERS,NAME_NUMBER_OF_ELEMENTS, ""+numberOfElements); //$NON-NLS-1$
		}
		addHelper (name,command,arguments,initialDir,isDLLServerCompatible, isVisible, isMacro, applicableTo, number);
	}
		
	/**Returns the key number for a given element name ("name..."). If no matching element is found, -1 will be returned.
	 * @param sectionName
	 * @param elementName
	 * @return key number
	 */
	public int getKeyNumber(String sectionName, String elementName) {
		// Scans name1 up to the helper count and stops at the first match. The bound comes from
		// the helper count whatever section is given.
		int i = 1;
		boolean foundTopic = false;
		while(i <= numberOfElements && !foundTopic)
		{
			//iterates through names
			String key = NAME_NAME+i;
			String value = getValue(sectionName,key);
			if(value.equals(elementName)) foundTopic = true;
			else i++;
		}
		
		if(foundTopic)
			return i;
		else
			return -1;
	}
	
	
	public void addJavaPlugin (String name, String version, String menu, String mainClass, String classPath, String libPath) throws IOException
	{
		addJavaPlugin (name, version, menu, mainClass, classPath, libPath, "");
	}

	public void addJavaPlugin (String name, String version, String menu, String mainClass, String classPath, String libPath, String loadEvent) throws IOException
	{
		// Removing first means the list holds a name plus version at most once after the add.
		removePlugin(name,version);
		
		String pluginList = getValue (NAME_PLUGIN,NAME_PLUGINS);
		// Semicolons become commas, and a comma is appended to a non-empty list, so "A1;B2"
		// becomes "A1,B2," before the new entry is added.
		pluginList = pluginList.replace(';',',');	
		if(!pluginList.equals("") && !pluginList.endsWith(",")) //$NON-NLS-1$ //$NON-NLS-2$
			pluginList += ","; //$NON-NLS-1$
		
		// The section name is the plain concatenation, so "Foo" and "9.0" give the section
		// "Foo9.0".
		String pluginName = name + version;
		setValue(NAME_PLUGIN,NAME_PLUGINS, pluginList + pluginName);
		setValue(pluginName,NAME_NAME,name);
		setValue(pluginName,NAME_VERSION,version);
		setValue(pluginName,NAME_JAVA_MAIN_CLASS,mainClass);
		setValue(pluginName,NAME_MENU,menu);
		setValue(pluginName,NAME_CLASSPATH,classPath);
		setValue(pluginName,NAME_LIBPATH,libPath);
		// DLLServerCompatible is set to TRUE only when a non-empty load event is written.
		if(loadEvent != null && !loadEvent.equals(""))  //$NON-NLS-1$
		{
			setValue(pluginName,NAME_LOAD_EVENT,loadEvent);
			setValue(pluginName,NAME_DLL_SERVER_COMPATIBLE,"TRUE"); //$NON-NLS-1$
		}
	}

	public void removePlugin(String name, String version) throws IOException 
	{
		String pluginName = name + version;
		deleteSubject(pluginName);
		
		String plugins = getValue (NAME_PLUGIN,NAME_PLUGINS);
		plugins = plugins.replace(';',',');
		// Only a whole entry matches, so "Foo9.0" is not found inside "Foo9.0.1".
		int i = ("," + plugins + ",").indexOf("," + pluginName + ",");
		if(i != -1) //is in the list?
		{
			// An entry at the front is removed together with the comma after it.
			if(i == 0)
			{
				if(plugins.length() > pluginName.length()) //if the plugin isn't the only element of the list 
				{
					if(plugins.charAt(pluginName.length()) == ',')
						plugins = plugins.substring(pluginName.length() + 1); //removes the comma
					else
						plugins = plugins.substring(pluginName.length());
				}
				else //if it would remove the complete string
					plugins = ""; //$NON-NLS-1$
			}
			else
			{
				// Elsewhere the comma before the entry is removed and the one after it kept.
				// Removing B2 from "A1,B2,C3" gives i=3 and x=1, so "A1" + ",C3" = "A1,C3".
				int x = 0;
				if(plugins.charAt(i-1) == ',')
					x = 1;
				
				plugins = plugins.substring(0,i-x) + plugins.substring(i+pluginName.length());
			}
			
			plugins = plugins.trim();
			
			// If no letter remains, the whole Plugin section is deleted rather than keeping an
			// empty list.
			if(plugins.matches("[^a-zA-Z]*")) //no real plugin left? //$NON-NLS-1$
			{
				deleteSubject(NAME_PLUGIN);
			}
			else
				setValue(NAME_PLUGIN,NAME_PLUGINS, plugins);
		}
		
	}

	public void removeHelper(String name) throws IOException
	{
		int number = getKeyNumber(NAME_HELPERS, name);
		if(number < 0)return;
		removeHelper(number);
	}
	
	private void removeHelper(int number) throws IOException
	{	
		if(number < 0)return;
		// The count only drops when the top slot is removed; gaps lower down stay until
		// reorderHelpers closes them at save time.
		if(number == numberOfElements)
			numberOfElements--;
		
		deleteValue(NAME_HELPERS,NAME_NAME+number);
		deleteValue(NAME_HELPERS,NAME_COMMAND+number);
		deleteValue(NAME_HELPERS,NAME_ARGUMENTS+number);
		deleteValue(NAME_HELPERS,NAME_INITIAL_DIR+number);
		deleteValue(NAME_HELPERS,NAME_DLL_SERVER_COMPATIBLE+number);
		deleteValue(NAME_HELPERS,NAME_IS_VISIBLE+number);
		deleteValue(NAME_HELPERS,NAME_IS_MACRO+number);
		deleteValue(NAME_HELPERS,NAME_APPLICABLE_TO+number);
		
		modifiedHelpers = true;
	}
	
	private void reorderHelpers() throws IOException
	{
		//finds the maximal number of the helper numbers
		String[] vars = getVariables(NAME_HELPERS);
		// The highest slot comes from the name keys actually present, not from the count.
		// replaceFirst strips leading non-digits, so "name12" gives 12; keys with other suffixes
		// are skipped by the catch.
		int max = 0;
		for (int i = 0; i < vars.length; i++) {
			if(vars[i].startsWith(NAME_NAME))
			{
				String numbString = vars[i].replaceFirst("[^0-9]*","");  //$NON-NLS-1$ //$NON-NLS-2$
				try
				{
					int numb = Integer.parseInt(numbString);
					if(numb > max)
						max = numb;
				}
				catch(NumberFormatException ne){}
			}
		}
		
		//reorders the helpers, if necessary
		int skipped = 0;
		// Each filled slot moves down by the number of empty slots seen so far. With names in
		// slots 1, 3 and 4: slot 2 is empty, so 3 moves to 2 and 4 moves to 3.
		for (int i = 1; i <= max; i++) {
			String value = getValue(NAME_HELPERS,NAME_NAME+i);
			if(value.length() == 0)
				skipped++;
			
			else if(skipped > 0)
			{
				// The copy overwrites the lower slot, and the old slot keeps a stale copy until
				// the loop below removes it.
				addHelper(value, getValue(NAME_HELPERS,NAME_COMMAND+i), getValue(NAME_HELPERS,NAME_ARGUMENTS+i), 
						getValue(NAME_HELPERS,NAME_INITIAL_DIR+i), getValue(NAME_HELPERS,NAME_DLL_SERVER_COMPATIBLE+i), 
						getValue(NAME_HELPERS,NAME_IS_VISIBLE+i), getValue(NAME_HELPERS,NAME_IS_MACRO+i), 
						getValue(NAME_HELPERS,NAME_APPLICABLE_TO+i), i-skipped);
			}
		}
		
		// The top `skipped` slots now hold stale copies; in the example only slot 4 is removed,
		// and the count ends at 3.
		for (int i = max; i > max-skipped; i--) {
			removeHelper(i);
		}
		
		numberOfElements = max-skipped;
	}
	
	@Override
	public void saveFile() throws IOException 
	{
		// Renumbering runs only after helper changes, and the flag is cleared so the next save
		// skips it.
		if(modifiedHelpers)
		{
			reorderHelpers();
			modifiedHelpers = false;
		}
		// The count is written on every save, right before the superclass writes the file.
		setValue(NAME_HELPERS,NAME_NUMBER_OF_ELEMENTS,""+numberOfElements); //$NON-NLS-1$
		
		super.saveFile();
	}
}
