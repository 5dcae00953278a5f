/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core;

import com.dorlenex.mdw.core.util.log.AbstractLogger;
import com.dorlenex.mdw.core.util.log.Level;
import com.dorlenex.mdw.core.util.log.Logger;

/** The workbench settings the rulesets read: the logger they write their events to. */
public class Configuration {

   private Logger logger = new AbstractLogger() {
      @Override
      protected void log(Level level, Object message, Throwable error) {
         System.out.println(level + ": " + message);
      }
   };

   public Logger getLogger() {
      return logger;
   }

   public void setLogger(Logger logger) {
      this.logger = logger;
   }
}
