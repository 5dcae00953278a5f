/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.model.io.xmi;

/** What the header of an XMI file declares. */
public class XMIHeader {

   private final XMIVersion version;
   private String xmiTimestamp;
   private String modelName;
   private String modelVersion;
   private String metamodelName;
   private String metamodelVersion;
   private String metametamodelName;
   private String metametamodelVersion;
   private String namespacePrefix;
   private String namespaceURI;
   private String docExporter;
   private String docExporterVersion;
   private String docExporterID;
   private String docOwner;
   private String docContact;
   private String docLongDescription;
   private String docShortDescription;
   private String docNotice;

   public XMIHeader(XMIVersion version) {
      this.version = version;
   }

   public void setXMITimestamp(String xmiTimestamp) {
      this.xmiTimestamp = xmiTimestamp;
   }

   public void setModelName(String modelName) {
      this.modelName = modelName;
   }

   public void setModelVersion(String modelVersion) {
      this.modelVersion = modelVersion;
   }

   public String getMetamodelName() {
      return metamodelName;
   }

   public void setMetamodelName(String metamodelName) {
      this.metamodelName = metamodelName;
   }

   public String getMetamodelVersion() {
      return metamodelVersion;
   }

   public void setMetamodelVersion(String metamodelVersion) {
      this.metamodelVersion = metamodelVersion;
   }

   public void setMetametamodelName(String metametamodelName) {
      this.metametamodelName = metametamodelName;
   }

   public void setMetametamodelVersion(String metametamodelVersion) {
      this.metametamodelVersion = metametamodelVersion;
   }

   public void setNamespace(String prefix, String uri) {
      this.namespacePrefix = prefix;
      this.namespaceURI = uri;
   }

   public String getNamespacePrefix() {
      return namespacePrefix;
   }

   public String getNamespaceURI() {
      return namespaceURI;
   }

   public String getDocExporter() {
      return docExporter;
   }

   public void setDocExporter(String docExporter) {
      this.docExporter = docExporter;
   }

   public void setDocExporterVersion(String docExporterVersion) {
      this.docExporterVersion = docExporterVersion;
   }

   public void setDocExporterID(String docExporterID) {
      this.docExporterID = docExporterID;
   }

   public void setDocOwner(String docOwner) {
      this.docOwner = docOwner;
   }

   public void setDocContact(String docContact) {
      this.docContact = docContact;
   }

   public void setDocLongDescription(String docLongDescription) {
      this.docLongDescription = docLongDescription;
   }

   public void setDocShortDescription(String docShortDescription) {
      this.docShortDescription = docShortDescription;
   }

   public void setDocNotice(String docNotice) {
      this.docNotice = docNotice;
   }
}
