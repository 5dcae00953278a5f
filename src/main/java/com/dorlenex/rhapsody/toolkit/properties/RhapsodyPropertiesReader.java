package com.dorlenex.rhapsody.toolkit.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Class for reading Rhapsody properties file.
 * 
 */
public class RhapsodyPropertiesReader {

  protected Properties rhapsodyProperties;
  private String rhapsodyPropertiesFile = ""; //$NON-NLS-1$
  /**
   * While loading, values are ArrayLists; after reload, each value is a RhapsodyProperty array,
   * which getRhapsodyPropertiesKeys casts to.
   */
  protected Map/* KEY: metaclass, VALUE: array of rhapsodyProperty */propertyCache = new HashMap();
  private RhapsodyProperty[] allProperties = null;
  /**
   * Built without a file, so its cache stays empty and every metaclass lookup yields an empty
   * array.
   */
  public static RhapsodyPropertiesReader EMPTY_PROPERTIES_READER = new RhapsodyPropertiesReader();

  protected RhapsodyPropertiesReader() {
    this.rhapsodyProperties = new Properties();
  }

  /**
   * Constructor of the <code> RhapsodyPropertiesReader </code> class.
   * 
   * @param rhapsodyPropertiesFile the rhapsody properties file to read
   * @throws IOException
   */

  public RhapsodyPropertiesReader(String rhapsodyPropertiesFile) throws IOException {
    this.rhapsodyPropertiesFile = rhapsodyPropertiesFile;
    reloadRhapsodyProperties();
  }

  public void setPropertiesFile(String rhapsodyPropertiesFile) throws IOException {
    this.rhapsodyPropertiesFile = rhapsodyPropertiesFile;
    reloadRhapsodyProperties();
  }

  public String getPropertiesFile() {
    return rhapsodyPropertiesFile;
  }

  /**
   * The default value is looked up in rhapsodyProperties, so that must already hold the loaded
   * file.
   */
  protected void addPropertyForMeta(String metaName, String key, String shortKey) {
    Collection/* RhapsodyProperty */list = (Collection) propertyCache.get(metaName);
    if (list == null) {
      list = new ArrayList();
      propertyCache.put(metaName, list);
    }
    RhapsodyProperty prop = new RhapsodyProperty();
    prop.setToolkitName(key);
    prop.setRhapsodyName(shortKey);
    prop.setDefaultValue(getRhapsodyPropertyDefaultValue(key));
    list.add(prop);
  }

  /**
   * This method reload all rhapsody properties in the rhapsodyPropertiesFile
   * 
   * @throws IOException
   */

  public void reloadRhapsodyProperties() throws IOException {
    synchronized (this) {
      this.propertyCache = new HashMap();
      this.allProperties = null;
      rhapsodyProperties = new Properties();
      InputStream is = new FileInputStream(rhapsodyPropertiesFile);
      try {
        rhapsodyProperties.load(is);
      } finally {
        is.close();
      }

      Enumeration e = rhapsodyProperties.keys();
      while (e.hasMoreElements()) { // for every property
        String key = (String) e.nextElement();
        String shortKey;
        int index = 0;
        // Keys with no dot or a leading dot are skipped. The split is at the first dot:
        // "Class.A.B" gives metaclass "Class" and short key "A.B".
        if (((index = key.indexOf(".")) == -1) || (index == 0)) //$NON-NLS-1$
          continue;

        String metaName = key.substring(0, index);
        shortKey = key.substring(index + 1);

        addPropertyForMeta(metaName, key, shortKey);
      }

      // This replaces each list with an array. The keys already exist, so the put does not
      // structurally modify the map during this iteration.
      Iterator entries = propertyCache.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry entry = (Map.Entry) entries.next();
        ArrayList list = (ArrayList) entry.getValue();
        propertyCache.put(entry.getKey(), list.toArray(new RhapsodyProperty[list.size()]));
      }
    }
  }

  /**
   * This method returns the contents of rhapsodyProperties
   * 
   * @return rhapsody properties
   */

  protected Properties getRhapsodyProperties() {
    if (rhapsodyProperties == null) {
      try {
        reloadRhapsodyProperties();
      } catch (IOException e) {
        rhapsodyProperties = new Properties();
      }
    }
    return rhapsodyProperties;
  }

  /**
   * An unknown metaclass gets an empty array, which is cached. Later calls for it return that same
   * instance.
   */
  public RhapsodyProperty[] getRhapsodyPropertiesKeys(String metaclass) {
    Object list = propertyCache.get(metaclass);
    if (list == null) {
      list = new RhapsodyProperty[0];
      propertyCache.put(metaclass, list);
    }
    return (RhapsodyProperty[]) list;
  }

  /**
   * This method returns the value of the key in the rhapsody properties
   * 
   * @param key a property key
   * @return value of the key in the rhapsody properties
   */

  public String getRhapsodyPropertyDefaultValue(String key) {
    return getRhapsodyProperties().getProperty(key);
  }

  /**
   * This method returns the key without metaclass name
   * 
   * @param key property key with metaclass name
   * @return key without metaclass name
   */

  public String getRhapsodyPropertyKey(String key) {
    // With no dot, indexOf gives -1 and the whole key is returned; "Class.Foo" gives "Foo".
    return key.substring(key.indexOf('.') + 1);
  }

  /**
   * Built once from the cache and reused until the next reload. The HashSet leaves the order
   * undefined.
   */
  public RhapsodyProperty[] getAllProperties() {
    if (this.allProperties == null) {
      Set properties = new HashSet();
      Collection propArrays = this.propertyCache.values();
      Iterator propArrayIter = propArrays.iterator();
      while (propArrayIter.hasNext()) {
        RhapsodyProperty[] elements = (RhapsodyProperty[]) propArrayIter.next();
        for (int i = 0; i < elements.length; i++) {
          properties.add(elements[i]);
        }
      }
      this.allProperties = (RhapsodyProperty[]) properties.toArray(new RhapsodyProperty[properties.size()]);
    }
    return this.allProperties;
  }

}
