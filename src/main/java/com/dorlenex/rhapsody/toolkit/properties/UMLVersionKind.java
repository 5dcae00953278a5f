/*
 * Enumerates the UML versions and XMI dialects, each tying a display name and command-line ID to a
 * metamodel ID, a UML version constant and a reader name.
 */
package com.dorlenex.rhapsody.toolkit.properties;

import com.dorlenex.mdw.metamodel.uml21.resource.OMGUMLVersionRegistry;

public enum UMLVersionKind {
  // @formatter:off
  uml21("UML 2.1", "uml21", "uml21", OMGUMLVersionRegistry.UML_2_1, "XMI"),
  uml22("UML 2.2", "uml21", "uml22", OMGUMLVersionRegistry.UML_2_2, "XMI"),
  uml23("UML 2.3", "uml21", "uml23", OMGUMLVersionRegistry.UML_2_3, "XMI"),
  uml241("UML 2.4.1", "uml21", "uml241", OMGUMLVersionRegistry.UML_2_4_1, "XMI"),
  /**
   * The EA and MagicDraw entries repeat uml21's display name, metamodel ID and UML version, and
   * differ from it only in command-line ID and reader name.
   */
  uml21EA("UML 2.1", "uml21", "uml21EA", OMGUMLVersionRegistry.UML_2_1, "Enterprise Architect XMI"),
  uml21MD("UML 2.1", "uml21", "uml21MD", OMGUMLVersionRegistry.UML_2_1, "MagicDraw XMI");
  // @formatter:on

  public String name;
  /**
   * Holds uml21 in all six entries, so it does not tell them apart. commandLineID is the only
   * field whose value differs in every entry.
   */
  public String metamodelID;
  public String commandLineID;
  public OMGUMLVersionRegistry umlVersion;
  public String readerName;

  UMLVersionKind(String name, String metamodelID, String commandLineID, OMGUMLVersionRegistry umlVersion,
      String readerName) {
    this.name = name;
    this.metamodelID = metamodelID;
    this.commandLineID = commandLineID;
    this.umlVersion = umlVersion;
    this.readerName = readerName;
  }
}
