package com.dorlenex.rhapsody.toolkit.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class for reading Rhapsody tags file.
 * 
 */
public class RhapsodyTagsReader {

  private Properties rhapsodyTags;
  private String rhapsodyTagsFile = ""; //$NON-NLS-1$
  /**
   * It has no file and an empty tag set, so shouldBeExported always returns false for it.
   */
  public static RhapsodyTagsReader EMPTY_TAGS_READER = new RhapsodyTagsReader();

  private RhapsodyTagsReader() {
    this.rhapsodyTags = new Properties();
  }

  /**
   * Constructor of the <code> RhapsodyTagsReader </code> class.
   * 
   * @param rhapsodyTagsFile the rhapsody tags file to read
   * @throws IOException
   */

  public RhapsodyTagsReader(String rhapsodyTagsFile) throws IOException {
    this.rhapsodyTagsFile = rhapsodyTagsFile;
    reloadRhapsodyTags();
  }

  public void setTagsFile(String rhapsodyTagsFile) throws IOException {
    this.rhapsodyTagsFile = rhapsodyTagsFile;
    reloadRhapsodyTags();
  }

  public String getTagsFile() {
    return rhapsodyTagsFile;
  }

  /**
   * This method reload all rhapsody tags in the rhapsodyTagsFile
   * 
   * @throws IOException
   */

  public void reloadRhapsodyTags() throws IOException {
    // A new Properties replaces the old one, so tags from a previous file are not merged.
    rhapsodyTags = new Properties();
    InputStream is = new FileInputStream(rhapsodyTagsFile);
    try {
      rhapsodyTags.load(is);
    } finally {
      is.close();
    }
  }

  /**
   * Only the presence of the key matters; the value in the tags file is ignored.
   */
  public boolean shouldBeExported(String fullTagName) {
    if (rhapsodyTags.containsKey(fullTagName))
      return true;
    return false;
  }
}
