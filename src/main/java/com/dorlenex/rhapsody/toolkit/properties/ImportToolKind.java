/*
 * Lists the tools a model can be imported from, each with a display name, a format code and a help
 * page file name.
 */
package com.dorlenex.rhapsody.toolkit.properties;

public enum ImportToolKind {
  EA("SPARX Enterprise Architect", "EA", "helpFiles_EA.html"),
  RSA("IBM Rational Software Architect RT", "RSA", "helpFiles_RSx.html"),
  MD("No Magic MagicDraw", "MD", "helpFiles_MD.html"),
  TAU("IBM Rational Tau", "TAU", "helpFiles_Tau.html"),
  /**
   * Generic XMI is the one entry whose format code is empty.
   */
  XMI("OMG UML / XMI", "", "helpFiles.html");

  public final String name;
  public final String format;
  public final String helpFileName;

  ImportToolKind(String name, String format, String helpFileName) {
    this.name = name;
    this.format = format;
    this.helpFileName = helpFileName;
  }
}
