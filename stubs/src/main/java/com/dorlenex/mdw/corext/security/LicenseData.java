/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.security;

/** A granted feature. */
public class LicenseData {

   private final LicenseFeature feature;

   public LicenseData(LicenseFeature feature) {
      this.feature = feature;
   }
}
