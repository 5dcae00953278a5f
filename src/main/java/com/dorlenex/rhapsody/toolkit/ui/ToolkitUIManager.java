/*
 * Builds and runs the toolkit's JFace wizard. It creates the import or export wizard and its
 * WizardDialog, steps into sub-wizards whose selection is already fixed by the command line, and
 * opens the last dialog it built. One help listener, created lazily and shared by every widget
 * that asks for it, toggles the help tray and records the tray state in the toolkit parameters.
 * The class also loads the icon registry lazily, holds the chosen file path, and hands the run and
 * the cleanup to the toolkit on finish or cancel. openWizard blocks until the dialog closes and
 * then disposes the display.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.model.Model;
import com.dorlenex.mdw.core.model.io.ConnectorDescriptor;
import com.dorlenex.rhapsody.toolkit.XMIToolkitApplication;
import com.dorlenex.rhapsody.toolkit.engine.uml21.UML21ImportRunner;

import java.io.File;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Manager of the User Interface of the toolkit
 */

public class ToolkitUIManager {
	
	private static final String icon_folder 	 = "icons";
	/**
	 * Subfolder of the icon folder; images from it are registered under keys that keep this
	 * prefix.
	 */
	public static final String  RHP_FOLDER 		 = "rhp";
	public static final String  EXPORT 			 = "export.png";
	public static final String  IMPORT 			 = "import.png";
	public static final String  RHAPSODY 		 = "rhp.png";
	public static final String  CLOSE 			 = "delete_edit_002.gif";
	public static final String  CLOSE_BACKGROUND = "delete_obj.gif";
	public static final String  RHP_ACTOR 			= "Actor.gif";
	public static final String  RHP_ASSOCIATIONCLASS= "AssociationClass.gif";
	public static final String  RHP_CLASS 			= "Class.gif";
	public static final String  RHP_COLLABORATIONDIAGRAM = "CollaborationDiagram.gif";
	public static final String  RHP_COMPONENT 		= "Component.gif";
	public static final String  RHP_CONTROLLEDFILE 	= "ControlledFile.gif";
	public static final String  RHP_EVENT 			= "Event.gif";
	public static final String  RHP_EVENTRECEPTION 	= "EventReception.gif";
	public static final String  RHP_FILE 			= "File.gif";
	public static final String  RHP_FLOWCHART 		= "Flowchart.gif";
	public static final String  RHP_FLOWITEM 		= "FlowItem.gif";
	public static final String  RHP_INSTANCE 		= "Instance.gif";
	public static final String  RHP_MODULE 		  	= "Module.gif";
	public static final String  RHP_NODE 			= "Node.gif";
	public static final String  RHP_OPERATION 		= "Operation.gif";
	public static final String  RHP_PACKAGE 		= "Package.gif";
	public static final String  RHP_PORT 			= "Port.gif";
	public static final String  RHP_PROFILE 		= "Profile.gif";
	public static final String  RHP_PROJECT 		= "Project.gif";
	public static final String  RHP_RELATION 		= "Relation.gif";
	public static final String  RHP_SEQUENCEDIAGRAM  = "SequenceDiagram.gif";
	public static final String  RHP_STATECHART 		= "Statechart.gif";
	public static final String  RHP_STEREOTYPE 		= "Stereotype.gif";
	public static final String  RHP_SYSMLPORT 		= "SysMLPort.gif";
	public static final String  RHP_TYPE 			= "Type.gif";
	public static final String  RHP_USECASE 		= "UseCase.gif";
	/**
	 * Display used for the registry, the dialog's parent shell and the fallback shell; it is
	 * disposed at the end of openWizard.
	 */
	private final Display display;
	private ImageRegistry imageRegistry;
	private HelpListener helpListener;
	private final RhapsodyXMIToolkit toolkit;
	private ToolkitWizard wizard;
	/**
	 * Dialog of the most recently created wizard; each createDialog call replaces it, and it is
	 * null before the first call.
	 */
	private WizardDialog dialog;
	/**
	 * Path chosen in the UI; when it is set, getImportModel copies it into the toolkit parameters.
	 */
	private String xmiFilename;
	/**
	 * Set on the first performFinish so that a second finish request does not run the toolkit
	 * again.
	 */
	private boolean wasLaunched = false;
	
	public ToolkitUIManager(RhapsodyXMIToolkit toolkit) {
		super();
		this.display = Display.getDefault();
		this.toolkit = toolkit;
		// Gives the toolkit a reference to this manager.
		toolkit.setManager(this);
		}

	/**
     * open the Import wizard in graphic mode
     */
	public void openImportWizard() {
		wizard = new ImportWizard(this);
		createDialog(wizard);
		// The help tray is reopened at startup only when the OS is not Linux and the parameters
		// say help was open.
		if (!System.getProperty("os.name").startsWith("Linux")) {
			if (getToolkit().getParameters().getHelpIsOpen()) {
				openTray();
			}
		}
		// While the current wizard's main page is filled from the command line and has a selected
		// node, this loop steps into that node's wizard and builds a dialog for it. A node whose
		// wizard is not a ToolkitWizard ends the loop. Example: an import wizard whose selection
		// page already has a node chosen is replaced by that node's wizard, and only the dialog
		// built last is opened.
		while (wizard.isMainPageCommandLineFilled() && (wizard.getMainPage() instanceof WizardSelectionPage) && (((WizardSelectionPage) wizard.getMainPage()).getSelectedNode() != null)) {
			IWizard next = ((WizardSelectionPage) wizard.getMainPage()).getSelectedNode().getWizard();
			if (next instanceof ToolkitWizard) {
		        wizard = (ToolkitWizard) next;
		        createDialog(wizard);
			} else {
				break;
			}
		}
		openWizard();
	}
	
	public void openExportWizard() {
		wizard = new ExportWizard(this);
		createDialog(wizard);
		// This is the same loop as in openImportWizard, but the export path never reopens the help
		// tray.
		while (wizard.isMainPageCommandLineFilled() && (wizard.getMainPage() instanceof WizardSelectionPage) && (((WizardSelectionPage) wizard.getMainPage()).getSelectedNode() != null)) {
			IWizard next = ((WizardSelectionPage) wizard.getMainPage()).getSelectedNode().getWizard();
			if (next instanceof ToolkitWizard) {
		        wizard = (ToolkitWizard) next;
		        createDialog(wizard);
			} else {
				break;
			}
		}
		openWizard();
	}

	/**
	 * Getter of display
	 * 
	 * @return the display
	 */
	public Display getDisplay() {
		return display;
	}

	/**
	 * Getter of imageRegistry
	 * 
	 * @return the imageRegistry
	 */
	public ImageRegistry getImageRegistry() {
		// The registry is built on first use, so images load only when something needs them; later
		// calls return the same registry.
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(display);
			registerImage(EXPORT);
			registerImage(IMPORT);
			registerImage(RHAPSODY);
			registerImage(CLOSE);
			registerImage(CLOSE_BACKGROUND);
			registerRHPImage(RHP_ACTOR);
			registerRHPImage(RHP_ASSOCIATIONCLASS);
			registerRHPImage(RHP_CLASS);
			registerRHPImage(RHP_COLLABORATIONDIAGRAM);
			registerRHPImage(RHP_COMPONENT);
			registerRHPImage(RHP_CONTROLLEDFILE);
			registerRHPImage(RHP_EVENT);
			registerRHPImage(RHP_EVENTRECEPTION);
			registerRHPImage(RHP_FILE);
			registerRHPImage(RHP_FLOWCHART);
			registerRHPImage(RHP_FLOWITEM);
			registerRHPImage(RHP_INSTANCE);
			registerRHPImage(RHP_MODULE);
			registerRHPImage(RHP_NODE);
			registerRHPImage(RHP_OPERATION);
			registerRHPImage(RHP_PACKAGE);
			registerRHPImage(RHP_PORT);
			registerRHPImage(RHP_PROFILE);
			registerRHPImage(RHP_PROJECT);
			registerRHPImage(RHP_RELATION);
			registerRHPImage(RHP_SEQUENCEDIAGRAM);
			registerRHPImage(RHP_STATECHART);
			registerRHPImage(RHP_STEREOTYPE);
			registerRHPImage(RHP_SYSMLPORT);
			registerRHPImage(RHP_TYPE);
			registerRHPImage(RHP_USECASE);
		}
		return imageRegistry;
	}
	
	private void registerImage(String name) {
		// Images are classpath resources under /icons, and the registry key is the name passed in,
		// so RHP_CLASS is stored under "rhp/Class.gif" and read from "/icons/rhp/Class.gif".
		String file = "/" + ToolkitUIManager.icon_folder + '/' + name;
		imageRegistry.put(name, ImageDescriptor.createFromURL(ToolkitUIManager.class.getResource(file)));
		
	}
	
	private void registerRHPImage(String name) {
		registerImage(RHP_FOLDER + '/' + name);
	}

	/**
	 * Getter of toolkit
	 * 
	 * @return the toolkit
	 */
	public RhapsodyXMIToolkit getToolkit() {
		return toolkit;
	}
	
	/**
	 * Getter of isImportMode
	 * 
	 * @return true if in import mode
	 */
	public boolean isImportMode() {
		// The mode is read from the parameters on every call, so a change there is seen at once.
		return getToolkit().getParameters().isImportMode();
	}

	/**
	 * Getter of wizard
	 * 
	 * @return the wizard
	 */
	public IWizard getWizard() {
		return wizard;
	}

	public void setDialog(WizardDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Getter of helpListener
	 * 
	 * @return helpListener
	 */
	public HelpListener getHelpListener() {
		if (helpListener == null) {
			helpListener = new HelpListener() {
				public void helpRequested(HelpEvent e) {
					// Help requests made before any dialog exists are ignored; after that, each
					// request opens the tray or closes it.
					if (dialog != null){
						if (dialog.getTray() == null){
							openTray();
						} else {
							closeTray();
						}
					}
				}
			};
		}
		return helpListener;
	}

	/**
     * close the used help file
     */
	protected void closeTray(){
		// The saved flag lets the next import wizard start with the tray in the same state.
		dialog.closeTray();
		getToolkit().getParameters().setHelpIsOpen(false);
	}
	
	/**
     * Open the help tray
     */
	protected void openTray(){
		// Each opening builds a new tray, and with it a new help browser.
		dialog.openTray(new ToolkitDialogTray(getHelpFilesFolder(), this));
		getToolkit().getParameters().setHelpIsOpen(true);

	}
	
	/**
	 * Getter of the folder containing the html help files
	 * @return
	 */
	private File getHelpFilesFolder() {
		// Example: a toolkit directory of /opt/tk gives /opt/tk/doc where the file separator is a
		// slash.
		return new File(toolkit.getToolkitDirectory() + File.separator + "doc");
	}

	
	/**
	 * Setter of helpListener
	 * 
	 * @param helpListener
	 */
	public void setHelpListener(HelpListener helpListener) {
		// Widgets that already registered the previous listener keep it; only later
		// getHelpListener calls return the new one.
		this.helpListener = helpListener;
	}

	public WizardDialog getDialog() {
		return dialog;
	}

	/**
	 * Getter of xmiFilename
	 * 
	 * @return the xmiFilename
	 */
	public String getXMIFilename() {
		return xmiFilename;
	}

	/**
	 * Setter of xmiFilename
	 * 
	 * @param xmiFilename
	 */
	public void setXmiFilename(String xmiFilename) {
		this.xmiFilename = xmiFilename;
	}

	/**
	 * Stores a directory name as xmiFilename
	 * 
	 * @param xmiFilename
	 */
	public void setDirectoryname(String xmiFilename) {
		// This writes the same field as setXmiFilename, so getXMIFilename returns whichever value
		// was set last.
		this.xmiFilename = xmiFilename;
	}

	protected WizardDialog createDialog(ToolkitWizard wizard) {
    	// This is set before the dialog is constructed so that the dialog shows its help button.
    	TrayDialog.setDialogHelpAvailable(true);
		dialog = new WizardDialog(display.getActiveShell(), wizard);
		dialog.setTitle(wizard.getWindowTitle());
		// create builds the shell and the button bar, and the bar must exist before the help
		// listener is attached to it.
		dialog.create();
		dialog.buttonBar.addHelpListener(getHelpListener());
		
		// When the newly shown page implements IPageChangedListener, the page-change event is
		// forwarded to it, so pages can react to being displayed.
		dialog.addPageChangedListener(new IPageChangedListener() {
			
			@Override
			public void pageChanged(PageChangedEvent event) {
				if(event.getSelectedPage() instanceof IPageChangedListener)
				{
					((IPageChangedListener) event.getSelectedPage()).pageChanged(event);
				}
				
			}
		});
		return dialog;
		
	}
	
	protected void openWizard() {
		// Without an active shell, a new shell is made only to carry the RHAPSODY icon, which the
		// dialog then copies.
		Shell parentShell = display.getActiveShell();
		if (parentShell == null) {
			parentShell = new Shell(display);
			parentShell.setImage(this.getImageRegistry().get(RHAPSODY));
		}
		if (parentShell.getImage() != null) {
			dialog.getShell().setImage(parentShell.getImage());
		}
		// JFace windows block on open by default, so open returns only after the dialog closes,
		// and the display is disposed right after that.
		dialog.open();
		display.dispose();
	}
	
	public boolean performFinish() {
		// A repeated finish returns true without running the toolkit again.
		if (wasLaunched){
			return true;
		}
		wasLaunched = true;
		final Display display = Display.getDefault();
        // The progress dialog takes the active shell as its parent and is passed to the toolkit,
        // which runs the action with it.
        final ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(display.getActiveShell());
        try {
        	// Any Throwable is shown, and cleanAtEnd runs whether or not the run fails.
        	toolkit.actionProceed(monitorDialog);
		} catch (Throwable e) {
			XMIToolkitApplication.displayErrorUI(display.getActiveShell(), e);
		}
		cleanAtEnd();
		// Returning true lets the wizard close even when the run failed and its error was shown.
		return true;
	}

	protected void cleanAtEnd() {
		toolkit.cleanAtEnd();
		
	}

	/**
	 * Cancel the toolkit : performs a clean clearance.
	 */
	
	public boolean performCancel() {
		// Cancel does the same cleanup as finish and always lets the wizard close.
		cleanAtEnd();
		return true;
	}

	/**
	 * retrieve the icon filename associated with the current runner
	 */
	public String getIconFileName(){
		// The returned names are also image registry keys and can be used with getImageRegistry.
		if (getToolkit().getParameters().isImportMode()) {
			return ToolkitUIManager.IMPORT;
		} else {
			return ToolkitUIManager.EXPORT;
		}
		
	}

    /**
     * Returns the read XMI Model. An XMI model is an XML file that respects the
     * XMI specification.
     * <p>
     * The model is read from the XMI filename held by the toolkit parameters
     * and is stored back into these parameters.
     * </p>
     * 
     * @throws CoreException
     *             if a problem occurs while loading or analyzing the model.
     */
    public Model getImportModel() throws CoreException {
        // The file chosen on the file page (a command-line -xmi still wins in the parameters).
        if (xmiFilename != null) {
            // When the field is null, the filename already held in the parameters stays in place.
            toolkit.getParameters().setXMIFilename(xmiFilename);
        }
        // When no connector is found, the reader named "XMI" is used instead.
        ConnectorDescriptor selectedReader = UML21ImportRunner.getUMLModelConnector(toolkit.getParameters());
        // The model is read through the uml21 metamodel, and a CoreException from reading reaches
        // the caller.
        Model model = toolkit.getParameters().getMDWorkbench().getMetamodelManager().getMetamodel("uml21").readModel((selectedReader != null) ? selectedReader.getName() : "XMI", toolkit.getParameters().getXMIFilename());
        // The read model is kept in the parameters as well as returned.
        getToolkit().getParameters().setAlreadyReadImportModel(model);
        return model;
    }

}
