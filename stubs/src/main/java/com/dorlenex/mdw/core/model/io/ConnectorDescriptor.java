/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.model.io;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.MDWorkbenchFactory;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.corext.security.LicenseAdapter;
import com.dorlenex.mdw.corext.security.LicenseData;

import java.util.HashMap;
import java.util.Map;

/** A named reader or writer of a metamodel, with the properties that tune it. */
public class ConnectorDescriptor {

   /** What a reader or writer does with the model and the URI it is given. */
   public interface Connector {
      void run(Model model, String uri, Map<String, Object> options, ConnectorDescriptor descriptor) throws CoreException;
   }

   private final String name;
   private final boolean reader;
   private final Connector connector;
   private final Map<String, Object> properties = new HashMap<String, Object>();

   public ConnectorDescriptor(String name, boolean reader, Connector connector) {
      this.name = name;
      this.reader = reader;
      this.connector = connector;
   }

   public String getName() {
      return name;
   }

   public boolean isReader() {
      return reader;
   }

   public Object getProperty(String key) {
      return properties.get(key);
   }

   public void setProperty(String key, Object value) {
      properties.put(key, value);
   }

   /** Runs the connector once the application's licence adapter grants it. */
   public void run(Model model, String uri, Map<String, Object> options) throws CoreException {
      LicenseAdapter adapter;
      LicenseData license;
      try {
         adapter = MDWorkbenchFactory.getLicenseAdapter();
         license = adapter.checkoutConnector(name, this);
      } catch (SecurityException e) {
         throw new CoreException(e.getMessage(), e);
      }
      try {
         connector.run(model, uri, options, this);
      } finally {
         adapter.checkin(license);
      }
   }
}
