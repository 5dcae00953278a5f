/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.progress;

/** Maps a whole sub-task onto ticks of its parent monitor. */
public class SubProgressMonitor implements ProgressMonitor {

   private final ProgressMonitor parent;
   private final int parentTicks;
   private int total;
   private int done;
   private int reported;

   public SubProgressMonitor(ProgressMonitor parent, int parentTicks) {
      this.parent = parent;
      this.parentTicks = parentTicks;
   }

   public void beginTask(String name, int totalWork) {
      total = totalWork;
      done = 0;
   }

   public void done() {
      parent.worked(parentTicks - reported);
      reported = parentTicks;
   }

   public boolean isCanceled() {
      return parent.isCanceled();
   }

   public void subTask(String name) {
      parent.subTask(name);
   }

   public void worked(int work) {
      done += work;
      if (total > 0) {
         int ticks = Math.min(parentTicks, done * parentTicks / total);
         parent.worked(ticks - reported);
         reported = ticks;
      }
   }
}
