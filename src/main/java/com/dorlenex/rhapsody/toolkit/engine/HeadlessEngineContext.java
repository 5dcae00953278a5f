/*
 * Supplies the engine with its parameters and loggers for a run without UI. The constructor opens
 * system_out.txt and system_err.txt, resolved against the working directory, as file loggers. It
 * then swaps System.out and System.err for streams that write into them, so later console output
 * of the process goes to those files. The engine reference stays null until setXMIEngine is
 * called.
 */
package com.dorlenex.rhapsody.toolkit.engine;

import com.dorlenex.mdw.core.util.log.FileLogger;
import com.dorlenex.mdw.core.util.log.Logger;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.util.NullLogger;
import com.dorlenex.rhapsody.toolkit.util.PrintStreamLogger;

import java.io.File;
import java.io.IOException;

/**
 * The context to run the engine without UI.
 */
public class HeadlessEngineContext implements EngineContext {

  private RhapsodyXMIToolkitParameters parameters;
  private Logger outLogger;
  private Logger errLogger;
  private XMIEngine engine = null;

  public HeadlessEngineContext(RhapsodyXMIToolkitParameters parameters) {
    this.parameters = parameters;

    // Init loggers
    outLogger = buildStandardLogger("system_out.txt", "Standard Output Logger");
    errLogger = buildStandardLogger("system_err.txt", "Standard Error Logger");

    // redirect System.out and System.err
    setSystemStreams();
  }

  @Override
  public RhapsodyXMIToolkitParameters getParameters() {
    return parameters;
  }

  @Override
  public Logger getErrLogger() {
    return errLogger;
  }

  @Override
  public Logger getOutLogger() {
    return outLogger;
  }

  @Override
  public Logger getDirectOutLogger() {
    return outLogger;
  }

  /**
   * If the file cannot be opened, the IOException is printed and a NullLogger is kept, so
   * construction still completes.
   */
  private Logger buildStandardLogger(String filename, String label) {
    Logger logLogger = new NullLogger();
    try {
      logLogger = new FileLogger(new File(filename));
    } catch (IOException e) {
      e.printStackTrace();
    }
    return logLogger;
  }

  /**
   * Runs after both loggers exist; any failure is printed and whichever streams were already set
   * stay in place.
   */
  private void setSystemStreams() {
    try {
      System.setOut(new PrintStreamLogger(outLogger, false));
      System.setErr(new PrintStreamLogger(errLogger, true));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public XMIEngine getXMIEngine() {
    return engine;
  }

  @Override
  public void setXMIEngine(XMIEngine engine) {
    this.engine = engine;
  }

}
