/*
 * Runs an XMIEngine under a progress monitor as one task of unknown length (-1), making sure the
 * monitor is marked done however the run ends.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.OperationCanceledException;
import com.dorlenex.mdw.core.util.progress.ProgressMonitor;
import com.dorlenex.rhapsody.toolkit.engine.XMIEngine;

class XMITask {

  private RhapsodyXMIToolkit owner;
  private XMIEngine engine;

  public XMITask(RhapsodyXMIToolkit toolkit, XMIEngine engine) {
    this.owner = toolkit;
    this.engine = engine;
  }

  /**
   * Runs the operation.
   * @throws Throwable
   */
  public void run(ProgressMonitor monitor) throws Throwable {
    // Cancellation, by flag or by OperationCanceledException, ends quietly; any other Throwable is
    // rethrown after done().
    try {
      monitor.beginTask("", -1);
      this.engine.run(monitor);
      if (monitor.isCanceled()) {
        monitor.done();
        return;
      }
      monitor.done();
    } catch (OperationCanceledException e) {
      monitor.done();
      return;
    } catch (Throwable e) {
      monitor.done();
      throw e;
    }
  }

}
