package com.dorlenex.rhapsody.toolkit.engine;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.util.progress.ProgressMonitor;

/**
 * Single operation for running an engine under a progress monitor.
 */
public interface EngineRunner {

  /**
   * Run the engine.
   * 
   * @param monitor the progress monitor.
   * @throws CoreException if an error occurs.
   */
  void run(ProgressMonitor monitor) throws CoreException;

}
