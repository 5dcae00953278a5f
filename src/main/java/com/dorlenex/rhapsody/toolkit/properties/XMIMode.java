package com.dorlenex.rhapsody.toolkit.properties;

/**
 * The constructor is private, so only these four instances exist and they may be compared with ==.
 */
public final class XMIMode {
  // Define the valid modes
  public static final XMIMode XMI_IMPORT = new XMIMode("IMPORT");
  public static final XMIMode XMI_EXPORT = new XMIMode("EXPORT");
  public static final XMIMode TAU_IMPORT = new XMIMode("TAU_IMPORT");
  public static final XMIMode TAU_EXPORT = new XMIMode("TAU_EXPORT");
  private String mode;

  private XMIMode(String mode) {
    this.mode = mode;
  }

  public String toString() {
    return mode;
  }

  /**
   * Returns the <code>XMIMode</code> object of the input XMI mode name, i.e. "EXPORT", "IMPORT", "TAU_EXPORT" or
   * "TAU_IMPORT".
   * 
   * @param mode an input XMI mode name.
   * @return the <code>XMIMode</code> object of the input XMI mode name.
   */
  public static final XMIMode getMode(String mode) {
    // Null input or any unrecognised name returns null; "tau_export" returns TAU_EXPORT.
    if (mode == null) {
      return null;
    }
    // Compare case-insensitively
    if (mode.toUpperCase().equals(XMI_IMPORT.mode)) {
      return XMI_IMPORT;
    }
    if (mode.toUpperCase().equals(XMI_EXPORT.mode)) {
      return XMI_EXPORT;
    }
    if (mode.toUpperCase().equals(TAU_IMPORT.mode)) {
      return TAU_IMPORT;
    }
    if (mode.toUpperCase().equals(TAU_EXPORT.mode)) {
      return TAU_EXPORT;
    }
    return null;
  }
}
