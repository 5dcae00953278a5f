/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.log;

/** Logging levels, from the most verbose to the most severe. */
public enum Level {
   DEBUG, INFO, WARNING, ERROR;

   public boolean isDebug() {
      return this == DEBUG;
   }

   public boolean isInfo() {
      return this == INFO;
   }
}
