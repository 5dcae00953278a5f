/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.util;

import java.net.URL;

public class ClassLocator {

   /** The jar or class folder the class was loaded from. */
   public static URL getSourceLocation(Class<?> type) {
      return type.getProtectionDomain().getCodeSource().getLocation();
   }
}
