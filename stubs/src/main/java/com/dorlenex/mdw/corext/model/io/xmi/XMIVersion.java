/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.model.io.xmi;

import java.util.Arrays;
import java.util.List;

/** The XMI versions, by the value of the xmi.version / xmi:version attribute. */
public enum XMIVersion {
   XMI_1_0("1.0"), XMI_1_1("1.1"), XMI_1_2("1.2"), XMI_2_0("2.0"), XMI_2_1("2.1");

   private final String versionName;

   XMIVersion(String versionName) {
      this.versionName = versionName;
   }

   /** The version of that name; the dated names of XMI 2.4.1 and 2.5 read as 2.1. Null when unknown. */
   public static XMIVersion getVersion(String versionName) {
      for (XMIVersion version : values()) {
         if (version.versionName.equals(versionName)) {
            return version;
         }
      }
      if ("20110701".equals(versionName) || "20131001".equals(versionName) || "2.4.1".equals(versionName)) {
         return XMI_2_1;
      }
      return null;
   }

   public static List<XMIVersion> getSupportedVersions() {
      return Arrays.asList(values());
   }
}
