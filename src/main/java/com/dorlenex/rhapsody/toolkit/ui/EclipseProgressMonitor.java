package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.util.progress.ProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The engine's progress monitor over a JFace one, so that the engine reports in the progress
 * dialog and sees its Cancel button. Both sides use -1 for an unknown amount of work.
 */
public class EclipseProgressMonitor implements ProgressMonitor {

	private final IProgressMonitor monitor;

	public EclipseProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public void beginTask(String name, int totalWork) {
		monitor.beginTask(name, totalWork);
	}

	public void done() {
		monitor.done();
	}

	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	public void subTask(String name) {
		monitor.subTask(name);
	}

	public void worked(int work) {
		monitor.worked(work);
	}
}
