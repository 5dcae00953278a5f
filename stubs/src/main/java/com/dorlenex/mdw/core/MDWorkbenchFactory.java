/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core;

import com.dorlenex.mdw.corext.app.ApplicationProvider;
import com.dorlenex.mdw.corext.security.LicenseAdapter;
import com.dorlenex.mdw.corext.security.LicenseException;

import java.util.ServiceLoader;

public class MDWorkbenchFactory {

   public static MDWorkbench create(String applicationID) throws CoreException {
      return new MDWorkbench();
   }

   /** The licence adapter of the application registered with java.util.ServiceLoader. */
   public static LicenseAdapter getLicenseAdapter() throws LicenseException {
      for (ApplicationProvider provider : ServiceLoader.load(ApplicationProvider.class, MDWorkbenchFactory.class.getClassLoader())) {
         return provider.createLicenseAdapter();
      }
      throw new LicenseException("No application is registered with the engine.");
   }
}
