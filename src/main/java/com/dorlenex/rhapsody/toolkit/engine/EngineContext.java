package com.dorlenex.rhapsody.toolkit.engine;

import com.dorlenex.mdw.core.util.log.Logger;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;

/**
 * The context to run the engine. That context mostly provides the parameters to use during the run.
 */
public interface EngineContext {

  /**
   * Gets the parameters.
   * 
   * @return the context parameters
   */
  RhapsodyXMIToolkitParameters getParameters();

  /**
   * Get the standard logger.
   * 
   * @return the logger.
   */
  Logger getDirectOutLogger();

  /**
   * Get the error logger.
   * 
   * @return the logger.
   */
  Logger getErrLogger();

  /**
   * Get the output logger.
   * 
   * @return the logger.
   */
  Logger getOutLogger();

  /**
   * Get the transform engine.
   * 
   * @return the engine.
   */
  XMIEngine getXMIEngine();

  /**
   * Set the transform engine.
   * 
   * @param engine the engine.
   */
  void setXMIEngine(XMIEngine engine);

}
