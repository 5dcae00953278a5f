import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * An ini file kept as its own lines, grouped by section, so that the lines no call changes keep
 * their text and order when the file is saved. Section and key names are matched ignoring case.
 */
public class IniFile
{
	protected String fileName;
	/** Saves the file after every call that changes it. */
	protected boolean saveOnChange = false;
	/** Writes "key=" for an empty value; when false, an empty value removes the key. */
	protected boolean includeEmptyAssignments = false;

	private List<String> fileLines = new ArrayList<String>();
	private String newLine = System.lineSeparator();
	/** The lines of each section, its header first; lines before the first header form the first entry. */
	private final List<List<String>> sections = new ArrayList<List<String>>();

	/**
	 * Reads the lines of fileName byte for byte (ISO-8859-1) and keeps its line ending.
	 */
	public void loadFile() throws IOException
	{
		String text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.ISO_8859_1);
		newLine = text.contains("\r\n") ? "\r\n" : "\n";
		fileLines = new BufferedReader(new StringReader(text)).lines().toList();
	}

	/**
	 * Groups the loaded lines into sections; a line "[name]" starts a section.
	 */
	protected void parseLines()
	{
		sections.clear();
		for (String line : fileLines)
		{
			String trimmed = line.trim();
			if (sections.isEmpty() || (trimmed.startsWith("[") && trimmed.endsWith("]")))
				sections.add(new ArrayList<String>());
			sections.get(sections.size() - 1).add(line);
		}
	}

	private List<String> getSection(String section)
	{
		for (List<String> lines : sections)
			if (lines.get(0).trim().equalsIgnoreCase("[" + section + "]"))
				return lines;
		return null;
	}

	/** The key of an assignment line "key=value", else null (header, comment or blank line). */
	private static String getKey(String line)
	{
		int equal = line.indexOf('=');
		if (equal <= 0 || line.trim().startsWith(";") || line.trim().startsWith("#"))
			return null;
		return line.substring(0, equal).trim();
	}

	private static int indexOf(List<String> lines, String key)
	{
		for (int i = 1; lines != null && i < lines.size(); i++)
			if (key.equalsIgnoreCase(getKey(lines.get(i))))
				return i;
		return -1;
	}

	/**
	 * @return the value of the key in the section, "" when either is absent
	 */
	public String getValue(String section, String key)
	{
		List<String> lines = getSection(section);
		int i = indexOf(lines, key);
		return i < 0 ? "" : lines.get(i).substring(lines.get(i).indexOf('=') + 1).trim();
	}

	/**
	 * Replaces the value of the key, or adds the key after the last line of its section, or adds
	 * the section at the end of the file.
	 */
	public void setValue(String section, String key, String value) throws IOException
	{
		if (value.length() == 0 && !includeEmptyAssignments)
		{
			deleteValue(section, key);
			return;
		}
		List<String> lines = getSection(section);
		if (lines == null)
		{
			lines = new ArrayList<String>();
			lines.add("[" + section + "]");
			sections.add(lines);
		}
		int i = indexOf(lines, key);
		if (i >= 0)
		{
			if (getValue(section, key).equals(value))
				return;
			lines.set(i, key + "=" + value);
		}
		else
		{
			// Blank lines closing the section stay after the new key.
			i = lines.size();
			while (i > 1 && lines.get(i - 1).trim().length() == 0)
				i--;
			lines.add(i, key + "=" + value);
		}
		changed();
	}

	public void deleteValue(String section, String key) throws IOException
	{
		List<String> lines = getSection(section);
		int i = indexOf(lines, key);
		if (i >= 0)
		{
			lines.remove(i);
			changed();
		}
	}

	/**
	 * Removes the section with all its lines.
	 */
	public void deleteSubject(String section) throws IOException
	{
		List<String> lines = getSection(section);
		if (lines != null)
		{
			sections.remove(lines);
			changed();
		}
	}

	/**
	 * @return the keys of the section in file order, none when it is absent
	 */
	public String[] getVariables(String section)
	{
		List<String> keys = new ArrayList<String>();
		List<String> lines = getSection(section);
		for (int i = 1; lines != null && i < lines.size(); i++)
			if (getKey(lines.get(i)) != null)
				keys.add(getKey(lines.get(i)));
		return keys.toArray(new String[keys.size()]);
	}

	public void saveFile() throws IOException
	{
		StringBuilder text = new StringBuilder();
		for (List<String> lines : sections)
			for (String line : lines)
				text.append(line).append(newLine);
		Files.write(Paths.get(fileName), text.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private void changed() throws IOException
	{
		if (saveOnChange)
			saveFile();
	}
}
