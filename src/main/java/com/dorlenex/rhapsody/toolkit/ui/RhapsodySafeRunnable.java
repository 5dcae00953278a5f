package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.eval.EvaluationException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Shell;

/**
 * SafeRunnable that reports failures in an error dialog owned by the given shell.
 */
public abstract class RhapsodySafeRunnable extends SafeRunnable {

	private Shell shell;
	
	public RhapsodySafeRunnable(Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * The child entries are the reporting thread's current stack, not the stack of t. The top
	 * message is t.toString().
	 */
	private static MultiStatus createMultiStatus(String msg, Throwable t) {

		List<Status> childStatuses = new ArrayList<Status>();
  
		for (StackTraceElement stackTrace : Thread.currentThread().getStackTrace()) {
			Status status = new Status(IStatus.ERROR, RhapsodySafeRunnable.class.getPackage().getName(), stackTrace.toString());
			childStatuses.add(status);
		}

		return new MultiStatus(RhapsodySafeRunnable.class.getPackage().getName(), 
				IStatus.ERROR, childStatuses.toArray(new Status[] {}), t.toString(), t);

	}
	
	public void handleException(Throwable e) {
		handleException(this.shell, e);
	}
	
	/**
	 * Handler in order to display to the user a Message Dialog if an error/exception occurs during a catch statement .
	 * @param shell : Shell from the user interface which was active when the error/exception occurs
	 * @param e : Error/exception that is being handled
	 */
	public static void handleException(Shell shell, Throwable e) {
		// make the exception a bit more readable if possible, for easier user understanding
		if (e instanceof InvocationTargetException) {
			// Unwraps in a fixed order, each wrapper at most once: InvocationTargetException, then
			// CoreException, then EvaluationException.
			e = e.getCause();
		}
		if (e instanceof CoreException && e.getCause()!=null) {
			e = e.getCause();
		}
		if (e instanceof EvaluationException && e.getCause()!=null) {
			e = e.getCause();
		}
		// Running out of memory gets its own title and a hint about memory settings, instead of
		// the generic error.
		if (e instanceof OutOfMemoryError){
			ErrorDialog.openError(shell, "Out of memory","The model size requires more memory than allowed by current setup.\nPlease check section \"Managing huge models\" in XMIToolkit User Guide for increasing memory.",createMultiStatus("Message",e));
		}
		else {
			ErrorDialog.openError(shell, "Unexpected error","An unexpected error has been thrown",createMultiStatus("Message",e));
		}
	}
}
