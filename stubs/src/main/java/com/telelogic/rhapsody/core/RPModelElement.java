/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a stand-in project. A project file (and a unit file) is XML whose tags are the
 * metaclasses, with attributes name, guid, value, target (a HyperLink's target GUID),
 * separateSaveUnit, referenceUnit, external and filename, and child elements
 * {@code <Property key=".." value=".."/>}.
 * Metaclasses without a class of their own are plain elements of this class.
 */
class RPModelElement implements IRPModelElement {

   private static long stamp;

   final String metaClass;
   String name;
   String guid = "GUID " + UUID.randomUUID();
   String value;
   String target;
   boolean separate;
   boolean reference;
   boolean external;
   String filename;
   final Map<String, String> properties = new LinkedHashMap<String, String>();
   final List<RPModelElement> children = new ArrayList<RPModelElement>();
   RPModelElement owner;

   RPModelElement(String metaClass, String name) {
      this.metaClass = metaClass;
      this.name = name;
   }

   static RPModelElement create(String metaClass, String name) {
      switch (metaClass) {
      case "Project": return new Project(name);
      case "Package": return new Package(name);
      case "Profile": return new Profile(name);
      case "Class": return new RPClass(name);
      case "Component": return new Component(name);
      case "Operation": return new Operation(name);
      case "Tag": return new Tag(name);
      case "HyperLink": return new HyperLink(name);
      default: return new RPModelElement(metaClass, name);
      }
   }

   Project project() {
      return owner != null ? owner.project() : this instanceof Project ? (Project) this : null;
   }

   /** Records a change of the project holding this element. */
   void touch() {
      if (project() != null) {
         project().modified = ++stamp;
      }
   }

   public String getName() { return name; }

   public String getGUID() { return guid; }

   public void setGUID(String guid) { this.guid = guid; touch(); }

   public String getMetaClass() { return metaClass; }

   /**
    * Always the plain metaclass in this stub, unlike Rhapsody, which gives the name of the new
    * term for an element whose stereotype defines one.
    */
   public String getUserDefinedMetaClass() { return metaClass; }

   public IRPModelElement getOwner() { return owner; }

   public IRPCollection getNestedElements() {
      List<RPModelElement> result = new ArrayList<RPModelElement>();
      for (RPModelElement child : children) {
         if (!(child instanceof Tag)) {
            result.add(child);
         }
      }
      return new IRPCollection(result);
   }

   public IRPModelElement findNestedElement(String name, String metaClass) {
      for (RPModelElement child : children) {
         if (child.name.equals(name) && (metaClass == null || metaClass.equals(child.metaClass))) {
            return child;
         }
      }
      return null;
   }

   public IRPModelElement findElementsByFullName(String fullName, String metaClass) {
      return find(fullName.split("::"), 0, metaClass);
   }

   private RPModelElement find(String[] names, int i, String metaClass) {
      for (RPModelElement child : children) {
         if (child.name.equals(names[i])) {
            RPModelElement found = i + 1 < names.length ? child.find(names, i + 1, metaClass)
                  : metaClass == null || metaClass.equals(child.metaClass) ? child : null;
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   public IRPTag getTag(String name) {
      return (IRPTag) findNestedElement(name, "Tag");
   }

   public IRPCollection getLocalTags() {
      List<RPModelElement> tags = new ArrayList<RPModelElement>();
      for (RPModelElement child : children) {
         if (child instanceof Tag) {
            tags.add(child);
         }
      }
      return new IRPCollection(tags);
   }

   public IRPCollection getReferences() {
      List<RPModelElement> links = new ArrayList<RPModelElement>();
      if (project() != null) {
         project().collectLinksTo(guid, links);
      }
      return new IRPCollection(links);
   }

   void collectLinksTo(String targetGUID, List<RPModelElement> links) {
      if (this instanceof HyperLink && targetGUID.equals(target)) {
         links.add(this);
      }
      for (RPModelElement child : children) {
         child.collectLinksTo(targetGUID, links);
      }
   }

   public String getPropertyValue(String key) { return properties.get(key); }

   public void setPropertyValue(String key, String value) { properties.put(key, value); touch(); }

   public List<String> getPropertyKeys() { return new ArrayList<String>(properties.keySet()); }

   public IRPModelElement addNewAggr(String metaClass, String name) {
      RPModelElement element = create(metaClass, name);
      add(element, children.size());
      return element;
   }

   void add(RPModelElement element, int index) {
      element.owner = this;
      children.add(index, element);
      touch();
   }

   void deleteFromProject() {
      if (owner != null) {
         touch();
         owner.children.remove(this);
         owner = null;
      }
   }

   RPModelElement findByGUID(String guid) {
      if (guid.equals(this.guid)) {
         return this;
      }
      for (RPModelElement child : children) {
         RPModelElement found = child.findByGUID(guid);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   // Unit members, public here for the unit classes below.

   public void save(int withSubUnits) {
      // The withSubUnits flag is ignored here, and the whole subtree, separate save units
      // included, goes into this one file, unlike Rhapsody, which writes each separate save unit
      // to a file of its own and saves sub-units only when asked.
      write(new File(getCurrentDirectory(), getFilename()));
   }

   public int isSeparateSaveUnit() { return separate ? 1 : 0; }

   public void setSeparateSaveUnit(int separate) { this.separate = separate == 1; touch(); }

   public String getFilename() {
      return filename != null ? filename : name + ("Class".equals(metaClass) ? ".cls" : "Component".equals(metaClass) ? ".cmp" : ".sbs");
   }

   public void setFilename(String filename) { this.filename = filename; touch(); }

   public String getCurrentDirectory() {
      return project() == null ? null : project().file.getParent();
   }

   public IRPCollection getNestedSaveUnits() {
      List<RPModelElement> units = new ArrayList<RPModelElement>();
      collectSaveUnits(units);
      return new IRPCollection(units);
   }

   private void collectSaveUnits(List<RPModelElement> units) {
      for (RPModelElement child : children) {
         if (child instanceof IRPUnit && child.separate) {
            units.add(child);
         } else {
            child.collectSaveUnits(units);
         }
      }
   }

   public int isReferenceUnit() { return reference ? 1 : 0; }

   public int getIsExternal() { return external ? 1 : 0; }

   // XML

   void write(File file) {
      try {
         Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         document.appendChild(toXml(document));
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
         file.getAbsoluteFile().getParentFile().mkdirs();
         transformer.transform(new DOMSource(document), new StreamResult(file));
      } catch (Exception e) {
         throw new RhapsodyRuntimeException("Cannot save " + file + ": " + e);
      }
   }

   private Element toXml(Document document) {
      Element element = document.createElement(metaClass);
      element.setAttribute("name", name);
      element.setAttribute("guid", guid);
      if (value != null) {
         element.setAttribute("value", value);
      }
      if (target != null) {
         element.setAttribute("target", target);
      }
      if (this instanceof IRPUnit) {
         element.setAttribute("separateSaveUnit", String.valueOf(isSeparateSaveUnit() == 1));
      }
      if (reference) {
         element.setAttribute("referenceUnit", "true");
      }
      if (external) {
         element.setAttribute("external", "true");
      }
      if (filename != null) {
         element.setAttribute("filename", filename);
      }
      for (Map.Entry<String, String> property : properties.entrySet()) {
         Element p = document.createElement("Property");
         p.setAttribute("key", property.getKey());
         p.setAttribute("value", property.getValue());
         element.appendChild(p);
      }
      for (RPModelElement child : children) {
         element.appendChild(child.toXml(document));
      }
      return element;
   }

   /** Reads a project or unit file; its root element has no owner yet. */
   static RPModelElement read(File file) {
      try {
         return fromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
      } catch (Exception e) {
         throw new RhapsodyRuntimeException("Cannot read " + file + ": " + e);
      }
   }

   private static RPModelElement fromXml(Element xml) {
      RPModelElement element = create(xml.getTagName(), xml.getAttribute("name"));
      if (xml.hasAttribute("guid")) {
         element.guid = xml.getAttribute("guid");
      }
      element.value = xml.hasAttribute("value") ? xml.getAttribute("value") : null;
      element.target = xml.hasAttribute("target") ? xml.getAttribute("target") : null;
      element.separate = "true".equals(xml.getAttribute("separateSaveUnit"));
      element.reference = "true".equals(xml.getAttribute("referenceUnit"));
      element.external = "true".equals(xml.getAttribute("external"));
      element.filename = xml.hasAttribute("filename") ? xml.getAttribute("filename") : null;
      for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
         if (node instanceof Element && "Property".equals(((Element) node).getTagName())) {
            element.properties.put(((Element) node).getAttribute("key"), ((Element) node).getAttribute("value"));
         } else if (node instanceof Element) {
            RPModelElement child = fromXml((Element) node);
            child.owner = element;
            element.children.add(child);
         }
      }
      return element;
   }

   // The metaclasses of the stand-in.

   static class Project extends RPModelElement implements IRPProject {
      File file;
      long modified = ++stamp;
      RPApplication application;

      Project(String name) { super("Project", name); }

      /** The project file is the root of the save units, not one of them. */
      public int isSeparateSaveUnit() { return 0; }

      public String getFilename() { return file.getName(); }

      /**
       * The flag is ignored: the whole project, with every unit below it, is written into the one
       * project file, unlike Rhapsody, which keeps separate save units in files of their own.
       */
      public void save(int withSubUnits) { save(); }

      public void save() {
         write(file);
         RhapsodyAppServer.log("saved " + file.getAbsolutePath());
      }

      public void close() {
         if (application != null && application.projects.remove(this)) {
            RhapsodyAppServer.log("closed " + file.getAbsolutePath());
         }
      }

      public IRPCollection getProfiles() {
         List<RPModelElement> profiles = new ArrayList<RPModelElement>();
         for (RPModelElement child : children) {
            if (child instanceof Profile) {
               profiles.add(child);
            }
         }
         return new IRPCollection(profiles);
      }

      public IRPModelElement findElementByGUID(String guid) { return findByGUID(guid); }

      public String getLastModifiedTime() { return String.valueOf(modified); }
   }

   static class Package extends RPModelElement implements IRPPackage {
      Package(String name) { super("Package", name); }
   }

   static class Profile extends RPModelElement implements IRPProfile {
      Profile(String name) { super("Profile", name); }
   }

   static class RPClass extends RPModelElement implements IRPClass {
      RPClass(String name) { super("Class", name); }
   }

   static class Component extends RPModelElement implements IRPComponent {
      Component(String name) { super("Component", name); }
   }

   static class Operation extends RPModelElement implements IRPOperation {
      Operation(String name) { super("Operation", name); }
   }

   static class Tag extends RPModelElement implements IRPTag {
      Tag(String name) { super("Tag", name); }

      public String getValue() { return value; }

      public void setValue(String value) { this.value = value; touch(); }
   }

   static class HyperLink extends RPModelElement implements IRPHyperLink {
      HyperLink(String name) { super("HyperLink", name); }
   }
}
