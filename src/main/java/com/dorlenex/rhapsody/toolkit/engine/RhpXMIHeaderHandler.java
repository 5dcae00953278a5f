/*
 * Reads only the header of an XMI document with SAX into an XMIHeader. readHeader resets all state
 * and parses; once the header is complete, a callback throws a SAXException wrapping
 * XMIContentReachedException, and readHeader answers that with the header, while other errors
 * become CoreException. The header is built from the URI of an "xmi" prefix mapping, which is
 * reported before the root starts. Failing that, it comes from the root's xmi.version (1.x) or
 * xmi:version (2.x) attribute, and the URI of a "uml" prefix is copied in as its namespace.
 */
package com.dorlenex.rhapsody.toolkit.engine;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.util.io.XMLDefaultHandler;
import com.dorlenex.mdw.core.util.io.XMLUtils;
import com.dorlenex.mdw.corext.model.io.xmi.XMIHeader;
import com.dorlenex.mdw.corext.model.io.xmi.XMIVersion;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;

import org.eclipse.emf.ecore.xmi.XMIException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class RhpXMIHeaderHandler extends XMLDefaultHandler {

  /*
   * The exporter may be given as an attribute of the documentation element or as a sub element. In case of a sub
   * element, the value is read only in the endElement (important for the tag <xmi:exporter> defined twice).
   */
  private enum XMINamespaces {
    XMI_1_0("http://schema.omg.org/spec/XMI/1.0", XMIVersion.XMI_1_0),
    XMI_1_1("http://schema.omg.org/spec/XMI/1.1", XMIVersion.XMI_1_1),
    XMI_1_2("http://schema.omg.org/spec/XMI/1.2", XMIVersion.XMI_1_2),
    XMI_2_0("http://schema.omg.org/spec/XMI/2.0", XMIVersion.XMI_2_0),
    XMI_2_1("http://schema.omg.org/spec/XMI/2.1", XMIVersion.XMI_2_1),
    XMI_2_1_1("http://schema.omg.org/spec/XMI/2.1.1", XMIVersion.XMI_2_1),
    XMI_2_4_1("http://www.omg.org/spec/XMI/20110701", XMIVersion.XMI_2_1),
    XMI_2_4_1_RSA("http://www.omg.org/spec/XMI/2.4.1", XMIVersion.XMI_2_1),
    XMI_2_5("http://www.omg.org/spec/XMI/20131001", XMIVersion.XMI_2_1);
    private final String namespace;

    private final XMIVersion version;

    XMINamespaces(String namespace, XMIVersion version) {
      this.namespace = namespace;
      this.version = version;
    }

    public String getNamespace() {
      return this.namespace;
    }

    public XMIVersion getVersion() {
      return this.version;
    }

    /**
     * Exact string match in declaration order; an unknown URI gives null, and the header is then
     * left to the root element's version attribute.
     */
    public static XMIVersion getVersion(String namespace) {
      for (XMINamespaces ns : values()) {
        if (ns.getNamespace().equals(namespace)) {
          return ns.getVersion();
        }
      }
      return null;
    }
  }

  public RhpXMIHeaderHandler() {
    super();
  }

  /**
   * Carries no data; it only marks a deliberate stop, so readHeader can tell it apart from parse
   * errors via getException().
   */
  private static class XMIContentReachedException extends Exception {
    private static final long serialVersionUID = 7506733996089540929L;
  }

  private XMIHeader header;
  private StringBuffer buffer;
  private boolean readNextForDocumentation = false;
  private boolean isUML1X = false;
  private boolean isInDocumentation = false;

  private String nsPrefix;
  private String nsURI;

  protected XMIHeader getHeader() {
    return this.header;
  }

  protected void setHeader(XMIHeader header) {
    this.header = header;
  }

  protected StringBuffer getBuffer() {
    if (this.buffer == null) {
      this.buffer = new StringBuffer();
    }
    return this.buffer;
  }

  public XMIHeader readHeader(InputStream is) throws IOException, CoreException {
    try {
      // Reset so a previous result or state is never reused. A document with no recognised XMI
      // root or namespace yields null.
      setHeader(null);
      readNextForDocumentation = isUML1X = isInDocumentation = false;
      nsPrefix = nsURI = null;
      SAXParser saxParser = XMLUtils.newParser();
      saxParser.parse(is, this);

      // Reached only when the document ends without a stop marker, e.g. an XMI 2.x file with no
      // xmi:Documentation is parsed to the end; the result is null if no header was ever created.
      return getHeader();
    } catch (SAXParseException e) {
      throw XMLUtils.createCoreException(e);
    } catch (SAXException e) {
      if (e.getException() instanceof XMIContentReachedException) {
        // Fine, we reached the XMI content, stop there.
        return getHeader();
      }
      throw XMLUtils.createCoreException(e);
    } catch (Exception e) {
      throw new CoreException(e);
    }
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
    // Dropping the buffer means each end tag sees only text since the last start tag, so
    // <XMI.owner>text</XMI.owner> yields "text".
    this.buffer = null;

    // sequence 7
    if ((getHeader() == null) && (qName.equals("XMI") || qName.equals("xmi:XMI"))) {

      // This branch runs only while no header exists; when an "xmi" prefix mapping with a known
      // URI already built one, the root falls through to sequence 6 instead.
      String versionName = attrs.getValue("xmi.version");
      if (versionName == null) {
        // called if XMI 2.x
        versionName = attrs.getValue("xmi:version");
        if (versionName == null) {
          throw new SAXException(new XMIException("xmi.version attribute not found"));
        }
      } else {
        // Only XMI 1.x uses the xmi.version attribute, so its presence marks the document as 1.x.
        isUML1X = true;
      }

      if (!attemptHeaderCreation(XMIVersion.getVersion(versionName))) {
        throw new SAXException(new CoreException("Unsupported xmi header " + versionName));
      }

      getHeader().setXMITimestamp(attrs.getValue("timestamp"));
      // For 2.x the "uml" prefix must be mapped on or before the root to be recorded here.
      if (!isUML1X) {
        // The root is read here and not in sequence 6, so the next element may be the documentation.
        getHeader().setNamespace(nsPrefix, nsURI);
        readNextForDocumentation = true;
      }

      // sequence 1
    } else if (qName.equals("XMI.model")) {
      getHeader().setModelName(attrs.getValue("xmi.name"));
      getHeader().setModelVersion(attrs.getValue("xmi.version"));

      // sequence 2
    } else if (qName.equals("XMI.metamodel")) {
      getHeader().setMetamodelName(attrs.getValue("xmi.name"));
      getHeader().setMetamodelVersion(attrs.getValue("xmi.version"));

      // sequence 3
    } else if (qName.equals("XMI.metametamodel")) {
      getHeader().setMetametamodelName(attrs.getValue("xmi.name"));
      getHeader().setMetametamodelVersion(attrs.getValue("xmi.version"));

      // sequence 4
    } else if (isInDocumentation) {
      if (qName.equals("xmi:exporter")) {
        getBuffer().setLength(0);

      }
    } else if (isUML1X || !readNextForDocumentation) {
      // sequence 6
      if (getHeader() != null) {
        // Set registered namepace
        getHeader().setNamespace(nsPrefix, nsURI);

        // In 1.x, elements not matched above land here and rewrite the namespace; in 2.x this is
        // the root when the prefix mapping built the header.
        readNextForDocumentation = true;
      }
    } else {
      // sequence 5
      if (qName.equals("xmi:Documentation")) {
        // From here on, start elements are tested for xmi:exporter instead; an element other than
        // xmi:Documentation never reaches this and leaves the test armed for later elements.
        isInDocumentation = true;
        readNextForDocumentation = false;
        // We look if we can have the exporter in the attributes
        String value = attrs.getValue("exporter");
        // An exporter attribute finishes the header at once; otherwise the exporter comes from the
        // text of an xmi:exporter child, and the end of the documentation stops the parse.
        if (value != null) {
          getHeader().setDocExporter(value);
          // We have reached the end of the header
          throw new SAXException(new XMIContentReachedException());
        }
      }
    }

  }

  /**
   * @param version XMI version
   * @return <code>true</code> if the version is supported
   */
  private boolean attemptHeaderCreation(XMIVersion version) {
    if (XMIVersion.getSupportedVersions().contains(version)) {
      setHeader(new XMIHeader(version));
      return true;
    }
    return false;
  }

  @Override
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
    // sequence 8
    if ((getHeader() == null) && prefix.equals("xmi")) {

      // Builds the header before the root element starts; an unsupported version is ignored here,
      // and the root attribute gets another chance.
      XMIVersion versionDetected = XMINamespaces.getVersion(uri);
      if (versionDetected != null) {
        attemptHeaderCreation(versionDetected);
      }
    } else if (prefix.equals("uml")) {
      // Recorded whenever seen, even after the header exists; a later "uml" mapping replaces an
      // earlier one.
      this.nsPrefix = prefix;
      this.nsURI = uri;
    }

  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // SAX may split text over several calls, so chunks are appended.
    getBuffer().append(ch, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (qName.equals("XMI.header")) {

      // Ends the 1.x header, so XMI.model, XMI.metamodel and documentation elements inside it are
      // read before the stop.
      throw new SAXException(new XMIContentReachedException());

    } else if (qName.equals("XMI.owner")) {
      getHeader().setDocOwner(getBuffer().toString());

    } else if (qName.equals("XMI.contact")) {
      getHeader().setDocContact(getBuffer().toString());

    } else if (qName.equals("XMI.longDescription")) {
      getHeader().setDocLongDescription(getBuffer().toString());

    } else if (qName.equals("XMI.shortDescription")) {
      getHeader().setDocShortDescription(getBuffer().toString());

    } else if (qName.equals("XMI.exporter")) {
      getHeader().setDocExporter(getBuffer().toString());

    } else if (qName.equals("XMI.exporterVersion")) {
      getHeader().setDocExporterVersion(getBuffer().toString());

    } else if (qName.equals("XMI.exporterID")) {
      getHeader().setDocExporterID(getBuffer().toString());

    } else if (qName.equals("XMI.notice")) {
      getHeader().setDocNotice(getBuffer().toString());

    } else if (qName.equals("xmi:exporter")) {

      // Each end tag overwrites the exporter, so with two xmi:exporter elements the last one wins.
      getHeader().setDocExporter(getBuffer().toString());

    } else if (qName.equals("xmi:Documentation")) {
      isInDocumentation = false;
      // We have reach the end of the header
      throw new SAXException(new XMIContentReachedException());

    }

  }
}
