/*
 * Logger that drops every message at every level, including any throwable.
 */
package com.dorlenex.rhapsody.toolkit.util;

import com.dorlenex.mdw.core.util.log.AbstractLogger;
import com.dorlenex.mdw.core.util.log.Level;

public class NullLogger extends AbstractLogger {

  @Override
  protected void log(Level level, Object message, Throwable t) {
  }
}
