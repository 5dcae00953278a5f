/*
 * Routes each log call to one of two loggers while keeping its level. EventStatus messages and
 * DEBUG or INFO levels go to out; everything else goes to err.
 */
package com.dorlenex.rhapsody.toolkit.engine.uml21;

import com.dorlenex.mdw.core.util.log.AbstractLogger;
import com.dorlenex.mdw.core.util.log.Level;
import com.dorlenex.mdw.core.util.log.Logger;
import com.dorlenex.mdw.log.EventStatus;

public class EventToPrintLogger extends AbstractLogger {

  private final Logger out;
  private final Logger err;

  public EventToPrintLogger(Logger out, Logger err) {
    this.out = out;
    this.err = err;
  }
  
  @Override
  protected void log(Level level, Object message, Throwable error) {
    Logger logToUse = err;
    // For example, an EventStatus logged at ERROR still goes to out, as an error; levels other
    // than the four below are dropped.
    if (message instanceof EventStatus||level == Level.DEBUG|| level == Level.INFO){
      logToUse = out; 
    }
    if (Level.DEBUG.equals(level)){
      logToUse.debug(message, error);
    }
    else if (Level.ERROR.equals(level)){
      logToUse.error(message, error);
    }
    else if (Level.WARNING.equals(level)){
      logToUse.warning(message, error);
    }
    else if (Level.INFO.equals(level)){
      logToUse.info(message, error);
    }
  }

}
