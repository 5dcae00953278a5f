/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.app;

import com.dorlenex.mdw.corext.security.LicenseAdapter;

/** What an application built on the engine registers (java.util.ServiceLoader) to be known to it. */
public interface ApplicationProvider {

   InternalApplication createApplication();

   LicenseAdapter createLicenseAdapter();
}
