package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.util.log.AbstractLogger;
import com.dorlenex.mdw.core.util.log.Level;
import com.dorlenex.rhapsody.toolkit.engine.XMIEngine;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;

/**
 * A logger that displays log messages in the Rhapsody output window.
 */
public class RhapsodyConsolLogger extends AbstractLogger {
	
	private XMIEngine engine;
	private boolean emptyLog = true;
	
	public RhapsodyConsolLogger(XMIEngine engine) {
		this.engine = engine;
	}

	@Override
	protected void log(Level level, final Object message, Throwable error) {
		// Null messages are dropped and leave isEmpty unchanged.
		if (message != null) {
			// special case: don't consider empty log for INFO nor DEBUG, else a simple time of operation would do the trick
			if (!level.isInfo() && !level.isDebug()) {
				emptyLog = false;
			}
			try {
				// Each message is posted on a separate line. A failure to post is printed, never
				// thrown, so logging cannot break the caller.
				RhapsodyAPIExec.synchExec(new Runnable() {
					@Override
					public void run() {
						engine.getApplication().writeToOutputWindow("Toolkit", message.toString() + "\n");
					}
				});
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns true if this logger got no message other than INFO or DEBUG.
	 */
	public boolean isEmpty() {
		return emptyLog;
	}
}
