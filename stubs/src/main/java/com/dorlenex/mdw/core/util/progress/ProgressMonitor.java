/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.progress;

public interface ProgressMonitor {

   int UNKNOWN = -1;

   void beginTask(String name, int totalWork);

   void done();

   boolean isCanceled();

   void setCanceled(boolean canceled);

   void subTask(String name);

   void worked(int work);
}
