/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.security;

public class LicenseFeature {

   private final String name;
   private final String version;

   public LicenseFeature(String name, String version) {
      this.name = name;
      this.version = version;
   }

   @Override
   public String toString() {
      return name + " " + version;
   }
}
