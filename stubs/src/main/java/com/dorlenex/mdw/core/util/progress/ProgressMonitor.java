/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.progress;

public interface ProgressMonitor {

   void beginTask(String name, int totalWork);

   void done();

   boolean isCanceled();

   void subTask(String name);

   void worked(int work);
}
