/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Appends one line per message ("LEVEL: message"), with the stack trace of an error, to a file. */
public class FileLogger extends AbstractLogger {

   private final File file;

   /** Starts the file anew. */
   public FileLogger(File file) throws IOException {
      this.file = file;
      file.getAbsoluteFile().getParentFile().mkdirs();
      new FileWriter(file).close();
   }

   @Override
   protected synchronized void log(Level level, Object message, Throwable error) {
      try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
         out.println(level + ": " + message);
         if (error != null) {
            error.printStackTrace(out);
         }
      } catch (IOException e) {
         System.err.println("Cannot write " + file + ": " + e.getMessage());
      }
   }
}
