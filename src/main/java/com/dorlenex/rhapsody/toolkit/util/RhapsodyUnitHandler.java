/*
 * Wraps a Rhapsody model element for UI lists, capturing its GUID and name once at construction
 * and comparing handlers by GUID alone. createList turns "fullPath#metaclass" strings into
 * handlers by looking each one up in the project.
 */
package com.dorlenex.rhapsody.toolkit.util;

import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPUnit;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyUnitHandler {

  private final String GUID;
  private final String name;
  private final IRPModelElement IRPInterface;

  public RhapsodyUnitHandler(IRPModelElement unit) {
    this.GUID = unit.getGUID();
    this.name = unit.getName();
    this.IRPInterface = unit;
  }

  public String getGUID() {
    return GUID;
  }

  public String getName() {
    return name;
  }

  public IRPModelElement getIRPInterface() {
    return IRPInterface;
  }

  public static List<Object> createList(String[] namespaceList, IRPProject project) {
    List<Object> result = new ArrayList<Object>();
    for (String namespace : namespaceList) {
      try {
        // Splits at the first "#", so "A#B" gives path "A" and metaclass "B"; a missing "#", or a
        // lookup that fails or returns a non-unit, aborts the whole list with an
        // IllegalArgumentException.
        int indexOfMetaclassSeparator = namespace.indexOf("#");
        String fullPath = namespace.substring(0, indexOfMetaclassSeparator);
        String metaclass = namespace.substring(indexOfMetaclassSeparator + 1);
        IRPUnit unit = (IRPUnit) project.findElementsByFullName(fullPath, metaclass);
        result.add(new RhapsodyUnitHandler(unit));
      } catch (Throwable e) {
        throw new IllegalArgumentException("Unit selection not well defined.", e);
      }
    }

    return result;
  }

  /**
   * {@inheritDoc} The hash code is computed from the GUID.
   */
  @Override
  public int hashCode() {
    // Matches equals: a null GUID hashes as the text "null", just as equals compares it.
    return new StringBuilder().append(GUID).toString().hashCode();
  }

  /**
   * {@inheritDoc} Two elements are equal if their GUIDs are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof RhapsodyUnitHandler) {
      return String.valueOf(GUID).equals(String.valueOf(((RhapsodyUnitHandler) obj).GUID));
    } else
      return false;
  }
}
