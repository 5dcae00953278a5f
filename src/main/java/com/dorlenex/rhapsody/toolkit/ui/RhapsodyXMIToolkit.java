/*
 * Runs one XMI import or export session from setup to cleanup. A constructor reads the arguments
 * into the parameters, creates the engine with this object as its context, then chooses loggers
 * and routes System.out and System.err into them. actionProceed runs an XMITask under a progress
 * dialog, saves the parameters, flushes the event-stack logger and shows either a completion
 * dialog or a warnings dialog. The advanced-logger flag decides which loggers are built, and that
 * same flag decides which console sink isEmptyOutLog checks. cleanAtEnd restores the original
 * streams and finishes the API thread.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.util.log.FileLogger;
import com.dorlenex.mdw.core.util.log.Logger;
import com.dorlenex.mdw.log.EventSeverity;
import com.dorlenex.mdw.log.EventStackLogger;
import com.dorlenex.mdw.log.reporter.HTMLTreeLogReporter;
import com.dorlenex.mdw.log.reporter.SummarizedLogReporter;
import com.dorlenex.mdw.log.reporter.TextLogReporter;
import com.dorlenex.mdw.log.reporter.tree.ModelSubTreeGenerator;
import com.dorlenex.rhapsody.toolkit.XMIToolkitApplication;
import com.dorlenex.rhapsody.toolkit.engine.EngineContext;
import com.dorlenex.rhapsody.toolkit.engine.XMIEngine;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.util.NullLogger;
import com.dorlenex.rhapsody.toolkit.util.PrintStreamLogger;
import com.dorlenex.rhapsody.toolkit.util.ReportTreeGenerator;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;
import com.telelogic.rhapsody.core.IRPApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Passed to each XMIEngine it creates as that engine's context.
 */
public class RhapsodyXMIToolkit implements EngineContext {

	private XMIEngine engine = null;

	/**
	 * Original streams saved by setSystemStreams; they stay null until then, and
	 * unsetSystemStreams restores only the ones that are not null.
	 */
	private PrintStream defaultSysOut = null;

	private PrintStream defaultSysErr = null;

	/**
	 * In advanced mode both fields hold the same EventStackLogger; otherwise they hold two file
	 * loggers or two NullLoggers. unsetSystemStreams sets both to null.
	 */
	private Logger errLogger;
	private Logger outLogger;

	private RhapsodyXMIToolkitParameters properties;

	public RhapsodyXMIToolkit(String[] args) {
		// Delegates with an rhpID of 0.
		this(args, 0);
	}

	/** constructor for the xmitoolkit API */
	public RhapsodyXMIToolkit(String[] args, IRPApplication irpApplication) {
		this(args, new RhapsodyXMIToolkitParameters(),irpApplication);
	} 
	
	  /** constructor for the xmitoolkit API */
	public RhapsodyXMIToolkit(String[] args, int rhpID) {
		this(args, new RhapsodyXMIToolkitParameters(),rhpID);
	}
	
	/**
	 * The parameters are read first because logger setup reads the log directory and the
	 * advanced-logger flag from them. Any Throwable, including one from read, is shown only as an
	 * error dialog, so the fields not yet assigned stay null.
	 */
	private RhapsodyXMIToolkit(String[] args, RhapsodyXMIToolkitParameters properties,int rhpID) {
		try {
			this.properties = properties;
			getProperties().read(args);
			engine = new XMIEngine(this, rhpID);
			initialize();
		} catch (Throwable e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), getToolkitName(), "Unable to start " + getToolkitName() + " :\n\n" + e.toString());
		}
	}
	private RhapsodyXMIToolkit(String[] args, RhapsodyXMIToolkitParameters properties,IRPApplication irpApplication) {
		try {
			this.properties = properties;
			getProperties().read(args);
			engine = new XMIEngine(this, irpApplication);
			initialize();
		} catch (Throwable e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), getToolkitName(), "Unable to start " + getToolkitName() + " :\n\n" + e.toString());
		}
	}


	/**
	 * Built only on the basic path; once set, getDirectOutLogger prefers it.
	 */
	private RhapsodyConsolLogger outRhapsodyLogger;
	private void createBasicLoggers() {
		outRhapsodyLogger = new RhapsodyConsolLogger(engine);

		File logout = new File(getProperties().getLogDirectory(), "system_out.txt");
		File logerr = new File(getProperties().getLogDirectory(), "system_err.txt");

		// If either file cannot be opened, both loggers fall back to NullLogger, so output is
		// dropped instead of stopping startup.
		try {
			outLogger = new FileLogger(logout);
			errLogger = new FileLogger(logerr);
		} catch (Exception e) {
			outLogger = new NullLogger();
			errLogger = new NullLogger();
			e.printStackTrace();
		}
	}

	/**
	 * Returns the console logger in basic mode, and outLogger (the event-stack logger) in advanced
	 * mode.
	 */
	public Logger getDirectOutLogger(){
		if(outRhapsodyLogger!=null)return outRhapsodyLogger;
		else return this.outLogger;
	}

	private RhapsodyConsoleWriter rhapsodyConsoleWriter;

	/**
	 * Registers up to four reporters on one EventStackLogger. Each has its own try, so a failed
	 * log file does not block the others. INFO to WARNING goes to system_out.txt, ERROR to FATAL
	 * to system_err.txt, INFO to FATAL to log.html as a tree, and WARNING to FATAL to the console
	 * writer as a summary.
	 */
	private void createEventStackLogger(Shell shell) {
		rhapsodyConsoleWriter = new RhapsodyConsoleWriter(engine);

		File logout = new File(getProperties().getLogDirectory(), "system_out.txt");
		File logerr = new File(getProperties().getLogDirectory(), "system_err.txt");
		File logHtml= new File(getProperties().getLogDirectory(), "log.html");
		EventStackLogger logLogger = new EventStackLogger();

		try {
			logLogger.registerReporter(new TextLogReporter(EventSeverity.INFO, EventSeverity.WARNING, new PrintWriter(logout), "", "", false));
		} catch (Exception e) {
			showErrorDialog(shell, "Impossible to create log " + logout.getAbsolutePath() + ". Due to error " + e.getMessage());
		}

		try {
			logLogger.registerReporter(new TextLogReporter(EventSeverity.ERROR, EventSeverity.FATAL, new PrintWriter(logerr), "", "", false));
		} catch (Exception e) {
			showErrorDialog(shell, "Impossible to create log " + logerr.getAbsolutePath() + ". Due to error " + e.getMessage());
		}

		try{
			logLogger.registerReporter(new  HTMLTreeLogReporter(EventSeverity.INFO, EventSeverity.FATAL,  
					new FileWriter(logHtml),
					"<H1>IBM Rhapsody XMIToolkit logs "+
							Calendar.getInstance().getTime().toString()+"</H1><BR>",
							"End of log<BR>",
							"XMIToolkit report",new File(getProperties().getResourcesDirectory(),"htmlReport"),new ReportTreeGenerator(false, false),new ModelSubTreeGenerator(false)));
		} catch (Exception e) {
			showErrorDialog(shell, "Impossible to create log " + logHtml.getAbsolutePath() + ". Due to error " + e.getMessage());
		}

		try {
			// Whether this writer receives anything decides, in isEmptyOutLog, whether a
			// completion dialog or a warnings dialog is shown.
			logLogger.registerReporter(new SummarizedLogReporter(EventSeverity.WARNING, EventSeverity.FATAL, rhapsodyConsoleWriter, "Launching XMIToolkit...", "Execution done.", new ReportTreeGenerator(false, true),false));
		} catch (Exception e) {
			showErrorDialog(shell, "Impossible to create log in Rhapsody Console. Due to error " + e.getMessage());
		}
		// Both fields point at the same logger, so both redirected system streams feed it.
		errLogger = logLogger;
		outLogger = logLogger;
	}
	private RhapsodyXMIToolkitParameters getProperties() {
		return properties;
	}

	public File getToolkitDirectory() {
		return getProperties().getToolkitDirectory();
	}

	/**
	 * Runs after the engine exists because the console loggers are built from it. Streams are
	 * redirected last so they wrap the loggers just chosen.
	 */
	private void initialize() {

		if(getParameters().getAdvancedLogger()){
			createEventStackLogger(null);
		} else{
			createBasicLoggers();
		}
		setSystemStreams();
	}

	/**
	 * Streams are restored before the API thread is finished; a CoreException is only printed.
	 */
	void cleanAtEnd(){
		try {
			unsetSystemStreams();
			RhapsodyAPIExec.synchExec(RhapsodyAPIExec.FINISH_THREAD);
		} catch (CoreException e) {			
			e.printStackTrace();
		}
	}



	/**
	 * Keeps the current streams before replacing them so unsetSystemStreams can put them back. The
	 * error stream is wrapped with the flag true, and the output stream with false.
	 */
	private void setSystemStreams() {
		try {
			// register report to system console
			defaultSysOut = System.out;
			System.setOut(new PrintStreamLogger(getOutLogger(), false));
			defaultSysErr = System.err;
			System.setErr(new PrintStreamLogger(getErrLogger(), true));
		} catch (Throwable e) {
			showErrorDialog(null, "Cannot attach logger to System.out / Sytem.err due to error " + e.getMessage());
		}
	}

	private void unsetSystemStreams() {
		// After this, getOutLogger and getErrLogger return null.
		outLogger = null;
		errLogger = null;
		try {
			if (defaultSysOut != null) {
				System.setOut(defaultSysOut);
			}
			if (defaultSysErr != null) {
				System.setErr(defaultSysErr);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the advanced logger is active.
	 */
	private void flushEventStackLogger(boolean onlyWithStack) throws IOException {
		if (outLogger instanceof EventStackLogger) {
			((EventStackLogger) outLogger).flush(onlyWithStack);
		}
	}

	private void showInformationMessage(Shell shell, String message) {
		MessageDialog.openInformation(shell, getToolkitName(), message);
	}

	private void showErrorMessage(Shell shell, String message) {
		MessageDialog.openError(shell, getToolkitName(), message);
	}

	/** true is the xsd validation is to be performed against the XMI */
	protected static final String VALIDATION_PROPERTY = "http://xml.org/sax/features/validation";

	public String[] languages = new String[] { "", "Java", "Ada", "C++", "C" };

	/** method called on the PROCEED button callback */
	public void actionProceed(final ProgressMonitorDialog monitorDialog) {
		// A filename given as the "xmi" command-line property takes priority over the one chosen
		// in the UI.
		if (!getParameters().isCommandLineProperty("xmi")) {
			getParameters().setXMIFilename(manager.getXMIFilename());
		}
		basicActionProceed(monitorDialog);
	}

	public RhapsodyXMIToolkitParameters getParameters() {
		return getProperties();
	}

	private void basicActionProceed(final ProgressMonitorDialog monitorDialog) {

		try { 
			// Forked and cancellable run. Any Throwable from the task is wrapped so it reaches the
			// InvocationTargetException handler below.
			monitorDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					try {
						XMITask task = new XMITask(RhapsodyXMIToolkit.this, engine);
						task.run(new EclipseProgressMonitor(monitor));
					} catch (Throwable e) {
						throw new InvocationTargetException(e);
					}

				}
			});

			try {
				// A failed save is only printed; it does not change which dialog is shown.
				getParameters().save();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On success this flush(false) is followed by flush(true) in the finally block. On an
			// exception only flush(true) runs.
			flushEventStackLogger(false);
			if(isEmptyOutLog()){
				showCompletedDialog(null);
			}else {
				showErrorsDialog(null);
			}
		} catch (InvocationTargetException e) {
			// InterruptedException here comes from cancelling the progress dialog.
			XMIToolkitApplication.displayErrorUI(Display.getDefault().getActiveShell(), e);
		} catch (InterruptedException e) {      
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Cancelled", e.getMessage());
		} catch (IOException e) {			
			showErrorDialog(null, "Impossible to generate logs due to error " + e.getMessage());
		} finally {
			//flush logger
			try {
				// Runs on every path, including cancel and task failure.
				flushEventStackLogger(true);
			} catch (IOException e) {
				showErrorDialog(null, "Impossible to generate logs due to error " + e.getMessage());
			}
		} 


	}

	public RhapsodyXMIToolkitParameters getRhapsodyParameters() {
		return getProperties();
	}

	public String getToolkitName() {
		return "XMI Toolkit for Rhapsody";
	}

	private ToolkitUIManager manager;

	public void setManager(ToolkitUIManager manager) {
		this.manager = manager;
	}

	/**
	 * @return the errLogger
	 */
	public Logger getErrLogger() {
		return errLogger;
	}

	/**
	 * @return the outLogger
	 */
	public Logger getOutLogger() {
		return outLogger;
	}

	public XMIEngine getEngine() {
		return engine;
	}

	/** typically true is the execution contained no severe error */
	public boolean isEmptyOutLog() {
		if(getParameters().getAdvancedLogger()){
			return rhapsodyConsoleWriter.isEmpty();
		} else {
			return outRhapsodyLogger.isEmpty();
		}
	}

	private void showErrorsDialog(Shell shell) {
		showErrorDialog(shell, ((getParameters().isImportMode())?"Import":"Export") + " completed, but there are warnings !" );
	}

	private void showCompletedDialog(Shell shell) {
		// Missing showInfoDialog counts as "true". Any other value, for example "false", hides
		// this dialog.
		String showDialog = getParameters().getCommandLineProperties().getProperty("showInfoDialog", "true");
		if ("true".equalsIgnoreCase(showDialog)) {
			showInformationMessage(shell, ((getParameters().isImportMode())?"Import":"Export") + " completed" );
		}
	}

	private void showErrorDialog(Shell shell, String message) {
		// The same showInfoDialog setting also hides error dialogs, including those from logger
		// creation.
		String showDialog = getParameters().getCommandLineProperties().getProperty("showInfoDialog", "true");
		if ("true".equalsIgnoreCase(showDialog)) {
			showErrorMessage(shell, message);
		}
	}

	public XMIEngine getXMIEngine(){
		return engine;
	}

	/**
	 * Loggers and console writers already built keep the engine they were created with.
	 */
	public void setXMIEngine(XMIEngine engine){
		this.engine=engine;
	}
}
