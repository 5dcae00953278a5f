/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class IOUtils {

   public static void closeQuietly(Closeable closeable) {
      try {
         closeable.close();
      } catch (IOException e) {
         // nothing to report
      }
   }

   /** Deletes the file when there is one; a null file is ignored. */
   public static boolean deleteFile(File file) {
      return file != null && file.delete();
   }

   public static void copy(File from, File to) throws IOException {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
   }
}
