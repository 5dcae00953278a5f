package com.dorlenex.rhapsody.toolkit.engine;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.model.Metamodel;
import com.dorlenex.mdw.core.util.io.IOUtils;
import com.dorlenex.mdw.corext.model.io.xmi.XMIHeader;
import com.dorlenex.mdw.metamodel.uml21.resource.UML22UMLVersionRegistry;
import com.dorlenex.mdw.metamodel.uml21.resource.UMLVersionRegistry;
import com.dorlenex.mdw.metamodel.uml21.resource.XMI2UMLVersionRegistry;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Metamodel related operations.
 */
public class MetamodelChecker {

  /** A list of handled UML2 namespaces. */
  private static List<String> handledUML2Namespaces = new ArrayList<String>();
  static {
    // Namespace URIs accepted as UML 2.x, merged from three registries. Duplicates do not matter,
    // since the list is only used with contains.
    handledUML2Namespaces.addAll(XMI2UMLVersionRegistry.SET_UML_METAMODEL_NS);
    handledUML2Namespaces.addAll(UML22UMLVersionRegistry.SET_UML_METAMODEL_NS);
    handledUML2Namespaces.addAll(UMLVersionRegistry.SET_UML_METAMODEL_NS);
  }

  private final EngineContext context;

  /**
   * Create a new metamodel check from a context.
   * 
   * @param context the context.
   */
  public MetamodelChecker(EngineContext context) {
    this.context = context;
  }

  private RhapsodyXMIToolkitParameters getProperties() {
    return context.getParameters();
  }

  /**
   * Sets the metamodel to use based on the metamodel declared in the XMI.
   * 
   * @return the metamodel selected.
   * @throws CoreException in case of error.
   */
  public Metamodel setSelectedMetamodelFromFile() throws CoreException {
    String declaredName = "";
    String declaredVersion = "";
    // When the file declares nothing, the lookup still runs with empty name and version, and a
    // null result falls back to the selected metamodel below.
    String[] mmName = getMetamodelNamedInXMI();
    if (mmName != null) {
      declaredName = mmName[0];
      declaredVersion = mmName[1];
    }

    Metamodel mm = getProperties().getMetamodelNamed(declaredName, declaredVersion);

    // No match is logged as an error and the current selection is kept and returned. Nothing is
    // thrown.
    if (mm == null) {
      // The metamodel registered to work with is not handled.
      // warn the user and try with the current metamodel
      String errorMessage = "Warning! The XMI file does not declare any accepted metamodel.";
      if (mmName != null) {
        // get information about the actual metamodel.
        errorMessage += " The Metamodel declared is " + declaredName + "(" + declaredVersion + ")";
      }
      context.getOutLogger().error(errorMessage);
      mm = context.getParameters().getSelectedMetamodel();
    } else {
      // warn the user if the metamodel in the file do not correspond to the one selected.
      if (getProperties().getSelectedMetamodel() != mm) {
        context.getOutLogger().warning("Warning! The XMI file declares a different metamodel (" + mm.getUniqueID()
            + ") than the one selected (" + getProperties().getSelectedMetamodel().getUniqueID()
            + "). The importer is changed to " + mm.getUniqueID());
      }
      // The selection is always overwritten with the declared metamodel when one is found.
      getProperties().setSelectedMetamodel(mm);
    }

    return mm;
  }

  /** Get the metamodel declared in the XMI file (for import). */
  private String[] getMetamodelNamedInXMI() throws CoreException {
    return getMetamodelNamedInXMI(getProperties().getXMIFilename());
  }

  /** Get the metamodel declared in the XMI file (for import). */
  public String[] getMetamodelNamedInXMI(String xmiFileName) throws CoreException {
    InputStream is = null;
    XMIHeader header = null;
    try {
      is = new BufferedInputStream(new FileInputStream(xmiFileName));
      header = new RhpXMIHeaderHandler().readHeader(is);
      if (header == null) {
        throw new CoreException(xmiFileName + " is not a XMI file");
      }
    } catch (FileNotFoundException e) {
      throw new CoreException(xmiFileName + " does not exist");
    } catch (IOException e) {
      throw new CoreException(xmiFileName + " cannot be read");
    } finally {
      if (is != null) {
        IOUtils.closeQuietly(is);
      }
    }
    if (header == null) {
      return null;
    }

    // try it for old XMI versions
    if ((header.getMetamodelName() == null) || (header.getMetamodelVersion() == null)
        || (header.getMetamodelName().length() <= 0) || (header.getMetamodelVersion().length() <= 0)) {
      // try it for XMI 2.x
      // We check for any UML namespace to be sure, but maybe it is not a UML package.
      if ((header.getNamespacePrefix() != null) && (header.getNamespaceURI() != null)
          && (header.getNamespacePrefix().length() > 0) && (header.getNamespaceURI().length() > 0)) {
        // Example: prefix "uml", a registered URI and exporter "MagicDraw UML" give {"UML", "2.1",
        // "MD"}. The prefix must be exactly "uml".
        if (header.getNamespacePrefix().equals("uml")
            && (handledUML2Namespaces.contains(header.getNamespaceURI()))) {
          if ("Enterprise Architect".equals(header.getDocExporter())) {
            return new String[] { "UML", "2.1", "EA" };
          } else if ("MagicDraw UML".equals(header.getDocExporter())) {
            return new String[] { "UML", "2.1", "MD" };
          }
          return new String[] { "UML", "2.1" };
        }
        return new String[] { header.getNamespacePrefix(), header.getNamespaceURI() };
      } else {
        return null;
      }
    } else {
      // XMI 1.x case: both the XMI.metamodel name and version are present and non-empty.
      return new String[] { header.getMetamodelName(), header.getMetamodelVersion() };
    }
  }

}
