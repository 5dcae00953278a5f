/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.progress;

/** A monitor that shows nothing and is never canceled. */
public class NullProgressMonitor implements ProgressMonitor {

   public void beginTask(String name, int totalWork) {
   }

   public void done() {
   }

   public boolean isCanceled() {
      return false;
   }

   public void subTask(String name) {
   }

   public void worked(int work) {
   }
}
