/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.model;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;

import java.util.HashMap;
import java.util.Map;

/** The instances of one metamodel, with the connectors that read or wrote them. */
public class Model {

   private final Metamodel metamodel;
   private final MDWList<MDWObject> instances = new MDWList<MDWObject>();
   private ConnectorDescriptor reader;
   private ConnectorDescriptor writer;
   private String readURI;

   public Model(Metamodel metamodel) {
      this.metamodel = metamodel;
   }

   public Metamodel getMetamodel() {
      return metamodel;
   }

   public ConnectorDescriptor getReader() {
      return reader;
   }

   public ConnectorDescriptor getWriter() {
      return writer;
   }

   public String getReadURI() {
      return readURI;
   }

   @SuppressWarnings("unchecked")
   public <T extends MDWObject> MDWList<T> getInstances() {
      return new MDWList<T>((MDWList<T>) (MDWList<?>) instances);
   }

   /** The instances of exactly that type; an unknown type name gives an empty list. */
   public <T extends MDWObject> MDWList<T> getInstances(String typeName) {
      return getInstances(typeName, false);
   }

   public <T extends MDWObject> MDWList<T> getInstances(String typeName, boolean withSubtypes) {
      return instances.getInstances(typeName, withSubtypes);
   }

   public void add(MDWObject object) {
      if (!instances.contains(object)) {
         instances.add(object);
      }
   }

   /** Creates an instance of the named type of this model's metamodel and adds it. */
   @SuppressWarnings("unchecked")
   public <T extends MDWObject> T create(String typeName) {
      MDWObject object = metamodel.create(typeName);
      add(object);
      return (T) object;
   }

   public void read(String readerName, String uri) throws CoreException {
      ConnectorDescriptor descriptor = metamodel.getModelReaderDescriptor(readerName);
      if (descriptor == null) {
         throw new CoreException("Unknown reader " + readerName + " for " + metamodel.getName());
      }
      descriptor.run(this, uri, new HashMap<String, Object>());
      reader = descriptor;
      readURI = uri;
   }

   public void write(String writerName, String uri, Map<String, Object> options) throws CoreException {
      ConnectorDescriptor descriptor = metamodel.getModelWriterDescriptor(writerName);
      if (descriptor == null) {
         throw new CoreException("Unknown writer " + writerName + " for " + metamodel.getName());
      }
      descriptor.run(this, uri, options);
      writer = descriptor;
   }
}
