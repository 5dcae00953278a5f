/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.log;

/** Routes every level to log(level, message, error). */
public abstract class AbstractLogger implements Logger {

   protected abstract void log(Level level, Object message, Throwable error);

   private void filter(Level messageLevel, Object message, Throwable error) {
      if (isLoggable(messageLevel)) {
         log(messageLevel, message, error);
      }
   }

   public void debug(Object message, Throwable error) {
      filter(Level.DEBUG, message, error);
   }

   public void info(Object message) {
      filter(Level.INFO, message, null);
   }

   public void info(Object message, Throwable error) {
      filter(Level.INFO, message, error);
   }

   public void warning(Object message) {
      filter(Level.WARNING, message, null);
   }

   public void warning(Object message, Throwable error) {
      filter(Level.WARNING, message, error);
   }

   public void error(Object message) {
      filter(Level.ERROR, message, null);
   }

   public void error(Object message, Throwable error) {
      filter(Level.ERROR, message, error);
   }

   public boolean isLoggable(Level messageLevel) {
      return messageLevel != null;
   }
}
