/*
 * Mutable holder for one properties-file entry. RhapsodyPropertiesReader creates one for each
 * dotted key and sets all three fields.
 */
package com.dorlenex.rhapsody.toolkit.properties;

public class RhapsodyProperty {
  /**
   * For a key such as "Class.Color", the reader stores "Color" here and the whole key in
   * toolkitName.
   */
  private String rhapsodyName;
  private String toolkitName;
  private String defaultValue;

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getRhapsodyName() {
    return rhapsodyName;
  }

  public String getToolkitName() {
    return toolkitName;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public void setRhapsodyName(String rhapsodyName) {
    this.rhapsodyName = rhapsodyName;
  }
  
  public void setToolkitName(String toolkitName) {
    this.toolkitName = toolkitName;
  }
}
