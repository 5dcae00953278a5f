/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.security;

public class LicenseException extends SecurityException {

   public LicenseException(String message) {
      super(message);
   }
}
