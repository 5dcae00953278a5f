package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.rhapsody.toolkit.engine.XMIEngine;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;

import java.io.IOException;
import java.io.Writer;

/**
 * A writer that send text into the Rhapsody Console window
 */
public class RhapsodyConsoleWriter extends Writer {

	private final XMIEngine engine;
	private boolean emptyLog = true;

	/**
	 * @param engine in order to send the text to Rhapsody output window
	 */
	RhapsodyConsoleWriter(XMIEngine engine) {
		this.engine = engine;
	}

	@Override
	public void write(final char[] cbuf, final int off, final int len) throws IOException {
		// A zero-length write keeps the writer empty but still posts an empty line.
		if (len>0)
			emptyLog = false;
		try {
			RhapsodyAPIExec.synchExec(new Runnable() {
				@Override
				public void run() {
					// A newline is appended per call, so text written in several pieces appears on
					// several lines.
					engine.getApplication().writeToOutputWindow("Toolkit", new String(cbuf, off, len) + "\n");
				}
			});
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is buffered, since every write is posted at once.
	 */
	@Override
	public void flush() throws IOException {
		// nothing to do
	}

	@Override
	public void close() throws IOException {
		// nothing to do
	}

	/**
	 * Returns true if this Writer got no textual content.
	 */
	public boolean isEmpty() {
		return emptyLog;
	}
}
