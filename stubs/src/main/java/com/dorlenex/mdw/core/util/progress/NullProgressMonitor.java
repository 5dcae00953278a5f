/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.progress;

/** A monitor that shows nothing; it only remembers whether it was canceled. */
public class NullProgressMonitor implements ProgressMonitor {

   private boolean canceled;

   public void beginTask(String name, int totalWork) {
   }

   public void done() {
   }

   public boolean isCanceled() {
      return canceled;
   }

   public void setCanceled(boolean canceled) {
      this.canceled = canceled;
   }

   public void subTask(String name) {
   }

   public void worked(int work) {
   }
}
