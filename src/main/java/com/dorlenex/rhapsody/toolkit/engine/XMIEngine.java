/*
 * Runs one XMI import or export against a running Rhapsody instance. run either calls basicRun
 * directly in command-line or no-thread mode, or hands it to the Rhapsody API thread through
 * RhapsodyAPIExec.synchExec. basicRun checks out a license feature and applies any "units"
 * selection. It then checks that a project is open and passes the work to the UML21 import or
 * export runner, reporting four progress steps. Its finally block checks the license back in and
 * drops the connection. The application handle is cached in rpApplication and rebuilt on demand
 * from the "asPlugin" parameter that the constructors set.
 */
package com.dorlenex.rhapsody.toolkit.engine;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.OperationCanceledException;
import com.dorlenex.mdw.core.util.progress.ProgressMonitor;
import com.dorlenex.mdw.rhapsody.api.utils.RhapsodyAccessor;
import com.dorlenex.rhapsody.licensing.RhapsodyLicenseManager;
import com.dorlenex.rhapsody.toolkit.engine.uml21.UML21ExportRunner;
import com.dorlenex.rhapsody.toolkit.engine.uml21.UML21ImportRunner;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.properties.XMIMode;
import com.dorlenex.rhapsody.toolkit.ui.NoLicenseException;
import com.dorlenex.rhapsody.toolkit.util.RhapsodyUnitHandler;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;
import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.RhapsodyAppServer;
import com.telelogic.rhapsody.core.RhapsodyRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class XMIEngine {

	/**
	 * Cached connection; null means basicGetApplication must attach again on the next use.
	 */
	private IRPApplication rpApplication;

	private final EngineContext context;
	
	private final RhapsodyXMIToolkitParameters properties;

	private static final int SECRETCODE = 67780580;
	/**
	 * When true, clearModel leaves the Rhapsody session open and only drops the cached handle.
	 */
	private boolean isPlugin = false;

	/**
	 * A nonzero rhapID is stored as "asPlugin", so basicGetApplication attaches to that id; zero
	 * stores 0 and takes the plugin flag from the parameters.
	 */
	public XMIEngine(EngineContext context, int rhapID) {
		this.properties = context.getParameters();
		this.context = context;
		if (rhapID != 0) {
			this.isPlugin = true;
			this.context.getParameters().setProperty("asPlugin", rhapID);
		} else {
			this.context.getParameters().setProperty("asPlugin", 0);
			this.isPlugin = getProperties().getIsPlugin();
		}
	}

	/**
	 * Unlike the int constructor, this one registers itself with the context and keeps the given
	 * handle; a non-null handle sets "asPlugin" to -1, which is nonzero.
	 */
	public XMIEngine(EngineContext context, IRPApplication irpApplication) {
		this.properties = context.getParameters();
		this.context = context;
		this.context.setXMIEngine(this);
		this.rpApplication = irpApplication;
		if (irpApplication != null) {
			this.isPlugin = true;
			this.context.getParameters().setProperty("asPlugin", -1);
		} else{
			this.context.getParameters().setProperty("asPlugin", 0);
			this.isPlugin = getProperties().getIsPlugin();
		}
	}

	/**
	 * Probes the cached handle with version(); on failure it clears the cache and attaches once
	 * more, and a second failure becomes a RuntimeException. Off the Rhapsody thread the probes
	 * run through synchExec, where failures arrive as CoreException.
	 */
	public IRPApplication getApplication() {
		if (RhapsodyAPIExec.isInRhapsodyThread()) {
			try {
				basicGetApplication().version();
				return rpApplication;
			} catch (Exception e) {
				try {
					rpApplication = null;
					basicGetApplication().version();
					return rpApplication;
				} catch (Exception e1) {
					throw new RuntimeException("Unable to connect to a running Rhapsody.\n" + e1.getMessage());
				}
			}
		} else {
			try {
				RhapsodyAPIExec.synchExec(new Runnable() {

					@Override
					public void run() {
						basicGetApplication().version();
					}
				});
				return rpApplication;
			} catch (CoreException e) {
				rpApplication = null;
				try {
					RhapsodyAPIExec.synchExec(new Runnable() {

						@Override
						public void run() {
							basicGetApplication().version();
						}
					});
					return rpApplication;
				} catch (CoreException e1) {
					throw new RuntimeException("Unable to connect to a running Rhapsody.\n" + e1.getMessage());
				}
			}

		}
	}

	/**
	 * Tells RhapsodyAccessor whether the OS name starts with "Linux".
	 */
	private IRPApplication forceGetNonPluginApplication() {
		return RhapsodyAccessor.getApplication(System.getProperty("os.name").startsWith("Linux"));
	}

	/**
	 * An existing handle is returned as is; otherwise a nonzero "asPlugin" attaches to that id and
	 * zero uses the standalone lookup.
	 */
	private IRPApplication basicGetApplication() {
		if (this.rpApplication == null) {
			int rhpID = context.getParameters().getProperty("asPlugin", 0);
			if (rhpID != 0) {
				rpApplication = RhapsodyAppServer.attachToRhapsodyApplication(rhpID);
			} else {
				// try to get a software reference of the running version
				rpApplication = forceGetNonPluginApplication();
			}
		} 
		return rpApplication;
	}

	/**
	 * For a standalone connection only, unregisters this client and closes the session on the
	 * Rhapsody thread; the cache is cleared in every case, so the next getApplication reconnects.
	 */
	private void clearModel() {
		if (rpApplication != null && !isPlugin) {
			try {
				RhapsodyAPIExec.synchExec(new Runnable() {

					@Override
					public void run() {
						// Inside the anonymous Runnable, this.hashCode() is the Runnable's hash,
						// not the engine's.
						rpApplication.unregisterCOMClient(Math.abs(this.hashCode()), new File(getProperties().getToolkitDirectory(), "XMI4Rhapsody.exe").getPath(),
								SECRETCODE);
						RhapsodyAppServer.CloseSession();
					}
				});
			} catch (CoreException e) {
				// Printed, not rethrown, so cleanup in basicRun's finally does not replace an
				// exception already in flight.
				e.printStackTrace();
			}
		}
		rpApplication = null;
	}

	/**
	 * Only the metamodel with unique ID "uml21" is exported; null or any other is logged.
	 * Cancellation propagates, while any other Throwable is logged and swallowed.
	 */
	private void exportProject(final ProgressMonitor monitor) {
		try {
			if(getProperties().getSelectedMetamodel() != null && getProperties().getSelectedMetamodel().getUniqueID().equals("uml21")){
				EngineRunner runner = new UML21ExportRunner(context, getProperties().getToolkitDirectory().getAbsolutePath());
				runner.run(monitor);
			}
			else{
				context.getOutLogger().error("Selected metamodel doesn't exist");
			}
		} catch (OperationCanceledException e) {
			throw e;
		} catch (Throwable e) {
			context.getOutLogger().error("Error exporting project.", e);
		}
	}

	/**
	 * A one-element array carries the result out of the anonymous Runnable. The RuntimeException
	 * for a missing project reaches openProject as the cause of a CoreException.
	 */
	public IRPProject getActiveProject() throws CoreException {
		final IRPProject[] project = new IRPProject[1];
		RhapsodyAPIExec.synchExec(new Runnable() {
			public void run() {
				project[0] = getApplication().activeProject();
				if (getApplication().activeProject() == null)
					throw new RuntimeException("No opened project found in Rhapsody !");
			}
		});
		return project[0];
	}

	/**
	 * Used only as a check; the project is discarded. A plain RuntimeException cause, such as no
	 * open project, is rethrown as is; a RhapsodyRuntimeException is wrapped with the edition
	 * message; anything else is wrapped.
	 */
	private void openProject() {
		try {
			getActiveProject();
		} catch (CoreException e1) {
			if (e1.getCause() instanceof RuntimeException && !(e1.getCause() instanceof RhapsodyRuntimeException)) {
				throw (RuntimeException) e1.getCause();
			}
			if (e1.getCause() instanceof RhapsodyRuntimeException){
				throw new RuntimeException("XMI Import/Export can not be performed in this edition", e1.getCause());
			}
			throw new RuntimeException(e1);
		}
	}

	private RhapsodyXMIToolkitParameters getProperties() {
		return properties;
	}

	/**
	 * In command-line or no-thread mode basicRun runs on the caller's thread; otherwise it runs on
	 * the Rhapsody thread, with any Throwable wrapped in RuntimeException.
	 */
	public void run(final ProgressMonitor monitor) throws Throwable {
		if (getProperties().isRhapsodyCL() || getProperties().isNoThread()) {
			basicRun(monitor);
		}else {
			RhapsodyAPIExec.synchExec(new Runnable() {

				@Override
				public void run() {
					try {
						basicRun(monitor);
					} catch (Throwable e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	private void basicRun(ProgressMonitor monitor) throws Throwable {

		// TAU modes need "RPTAUXMI"; every other mode needs "RPXMI".
		String licenseFeature = "RPXMI";
		if (getProperties().getMode() == XMIMode.TAU_EXPORT || getProperties().getMode() == XMIMode.TAU_IMPORT) {
			licenseFeature = "RPTAUXMI";
		}

		// Any non-empty answer from checkout counts as refusal; this throw comes before the try,
		// so no checkin follows it.
		if (!"".equals(RhapsodyLicenseManager.checkout(licenseFeature, getApplication()))) {
			throw new NoLicenseException(licenseFeature);
		}

		try {

			if (getProperties().isSilentMode()) {
				getProperties().checkSilentParameters();
			}

			if (getProperties().isRhapsodyCL() || getProperties().isNoThread()) {
				// Static flag, so it changes how later RhapsodyAPIExec calls run for the rest of
				// the process.
				RhapsodyAPIExec.NO_THREAD = true;
			}

			// Returning early still runs the finally block, so the license is checked in and the
			// connection cleared.
			if (monitor.isCanceled()) {
				return;
			}

			if (getProperties().isImportMode()) {
				// A comma-separated list such as "A,B" selects namespaces [A, B] and clears
				// all-units; an empty value keeps the default selection.
				String namespacesSelection = properties.getCommandLineProperties().getProperty("units", "");
				if (namespacesSelection.length() > 0) {
					properties.setSelectedNamespacesToImport(new ArrayList(Arrays.asList(namespacesSelection.split("\\,"))));
					properties.setAllUnitsAreSelected(false);
				}
				// Four units: connect, import, build, finish; the middle two only change the
				// label, and the real import happens in the runner.
				monitor.beginTask("", 4);
				monitor.worked(1);
				monitor.subTask("Connecting to Rhapsody...");
				openProject();

				if (monitor.isCanceled()) {
					return;
				}

				monitor.worked(1);
				monitor.subTask("Importing XMI file...");

				if (monitor.isCanceled()) {
					return;
				}

				monitor.worked(1);
				monitor.subTask("Building Rhapsody project...");

				if (monitor.isCanceled()) {
					return;
				}
	
				if(getProperties().getSelectedMetamodel() != null && getProperties().getSelectedMetamodel().getUniqueID().equals("uml21")){
					EngineRunner runner = new UML21ImportRunner(context, getProperties().getToolkitDirectory().getAbsolutePath(), getApplication());
					runner.run(monitor);
				}
				else{
					context.getOutLogger().error("Selected metamodel doesn't exist");
				}
				monitor.worked(1);
				monitor.subTask("Import Finished.");

			} else {
				String namespacesSelection = properties.getCommandLineProperties().getProperty("units", "");
				if (namespacesSelection.length() > 0) {
					// Names are resolved against the active project, so this call already needs a
					// connection before openProject runs.
					properties.setSelectedUnitsToExport(RhapsodyUnitHandler.createList(namespacesSelection.split("\\,"),getActiveProject()));
					properties.setAllUnitsAreSelected(false);
				}
				monitor.beginTask("", 4);
				monitor.worked(1);
				monitor.subTask("Connecting to Rhapsody...");
				if (monitor.isCanceled()) {
					return;
				}

				openProject();
				monitor.worked(1);
				monitor.subTask("Building XMI model...");

				if (monitor.isCanceled()) {
					return;
				}

				// exportProject swallows its own errors, so "Export Finished" is shown even after
				// a logged failure.
				exportProject(monitor);
				monitor.worked(1);
				monitor.subTask("Export Finished.");
			}
		} finally {
			// getApplication may reconnect here if the cached handle was lost.
			RhapsodyLicenseManager.checkin(licenseFeature, getApplication());
			clearModel();
		}
	}

	public EngineContext getContext() {
		return context;
	}

}
