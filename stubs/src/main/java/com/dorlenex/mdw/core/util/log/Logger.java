/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.log;

public interface Logger {

   void debug(Object message, Throwable error);

   void info(Object message);

   void info(Object message, Throwable error);

   void warning(Object message);

   void warning(Object message, Throwable error);

   void error(Object message);

   void error(Object message, Throwable error);

   boolean isLoggable(Level level);
}
