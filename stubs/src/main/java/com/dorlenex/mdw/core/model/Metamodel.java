/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.model;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/** A metamodel: its EMF package, its identity and its reader and writer connectors. */
public abstract class Metamodel {

   private final String uniqueID;
   private final String name;
   private final String version;
   private final String presentationName;
   private final List<ConnectorDescriptor> readers = new ArrayList<ConnectorDescriptor>();
   private final List<ConnectorDescriptor> writers = new ArrayList<ConnectorDescriptor>();

   protected Metamodel(String uniqueID, String name, String version, String presentationName) {
      this.uniqueID = uniqueID;
      this.name = name;
      this.version = version;
      this.presentationName = presentationName;
   }

   public abstract EPackage getEPackage();

   public String getUniqueID() {
      return uniqueID;
   }

   public String getName() {
      return name;
   }

   public String getVersion() {
      return version;
   }

   public String getPresentationName() {
      return presentationName;
   }

   protected void addReader(String readerName, ConnectorDescriptor.Connector connector) {
      readers.add(new ConnectorDescriptor(readerName, true, connector));
   }

   protected void addWriter(String writerName, ConnectorDescriptor.Connector connector) {
      writers.add(new ConnectorDescriptor(writerName, false, connector));
   }

   public List<ConnectorDescriptor> getModelReaderDescriptors() {
      return readers;
   }

   public List<ConnectorDescriptor> getModelWriterDescriptors() {
      return writers;
   }

   /** The reader of that name, or null when this metamodel has none. */
   public ConnectorDescriptor getModelReaderDescriptor(String descriptorName) throws CoreException {
      return find(readers, descriptorName);
   }

   public ConnectorDescriptor getModelWriterDescriptor(String descriptorName) throws CoreException {
      return find(writers, descriptorName);
   }

   private static ConnectorDescriptor find(List<ConnectorDescriptor> descriptors, String descriptorName) {
      for (ConnectorDescriptor descriptor : descriptors) {
         if (descriptor.getName().equals(descriptorName)) {
            return descriptor;
         }
      }
      return null;
   }

   public Model createModel() {
      return new Model(this);
   }

   public Model readModel(String readerName, String uri) throws CoreException {
      Model model = createModel();
      model.read(readerName, uri);
      return model;
   }

   /** A new instance of the named metatype, not yet in any model. */
   public MDWObject create(String typeName) {
      EClass eClass = (EClass) getEPackage().getEClassifier(typeName);
      if (eClass == null) {
         throw new IllegalArgumentException(getName() + " has no type " + typeName);
      }
      return (MDWObject) getEPackage().getEFactoryInstance().create(eClass);
   }
}
