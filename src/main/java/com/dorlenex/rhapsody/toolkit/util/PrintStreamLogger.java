package com.dorlenex.rhapsody.toolkit.util;

import com.dorlenex.mdw.core.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A print stream that hands each line written to it to a logger: at error level for an error
 * stream, at info level otherwise. Text without a line end waits for the next one.
 */
public class PrintStreamLogger extends PrintStream {

  public PrintStreamLogger(final Logger logger, final boolean isError) {
    super(new ByteArrayOutputStream() {
      @Override
      public synchronized void write(int b) {
        if (b != '\n') {
          super.write(b);
          return;
        }
        // A "\r\n" line end leaves its '\r' behind, which is dropped here.
        String line = toString().replaceFirst("\r$", "");
        reset();
        if (isError) {
          logger.error(line);
        } else {
          logger.info(line);
        }
      }

      @Override
      public synchronized void write(byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
          write(bytes[i]);
        }
      }
    }, true);
  }
}
