/*
 * Shows a titled text field with a Browse button for choosing the toolkit's XMI file, and checks
 * the path each time the text changes. Every edit, whether typed, restored from the saved
 * parameters or picked in the file dialog, goes through checkFileValidity. That method asks
 * computeURIErrorMessage for a message, shows it in the wizard dialog and, when there is no error,
 * stores the path in the manager. Import mode needs an existing absolute file whose UML version
 * can be detected, and records that version in importMetamodel and the toolkit parameters. Export
 * mode needs an absolute, non-directory path with a writable UML extension.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.rhapsody.toolkit.engine.MetamodelChecker;
import com.dorlenex.rhapsody.toolkit.properties.RhapsodyXMIToolkitParameters;
import com.dorlenex.rhapsody.toolkit.properties.UMLVersionKind;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Control managing a file path
 */
public class ShowFileControl extends Composite 
{
    
    /**
     * Shared UI manager that supplies the mode, the help listener, the toolkit parameters and the
     * dialog that shows error messages.
     */
    private final ToolkitUIManager manager;
    /**
     * Page whose completion flag this control sets, in export mode only.
     */
    private final WizardPage page;
    private final Label title;
    /**
     * Two-column row that holds the path field and the Browse button; it must exist before
     * createContents runs.
     */
    private final Composite saveFileComposite;
    /** <code>Text</code> filename where validation occurs */
    private Text fileName;
    /**
     * Kept so that getFileNameSelectionListener can hand the Browse behaviour to other callers.
     */
    private SelectionListener fileNameSelectionListener;
    /** name of the UML version detected by the file name checker */
    private UMLVersionKind importMetamodel = null;
    /** Valid UML writable extensions */
    private static final Set<String> UMLExtensionsWritable = new HashSet<String>();
    
    static {
        // Extensions are stored in lower case because isUMLExtensionWritable lower-cases the
        // suffix before the lookup.
        UMLExtensionsWritable.add("xmi");
        UMLExtensionsWritable.add("uml");
        UMLExtensionsWritable.add("uml2");
    }
    
    private static final String errorDirectory 		 		 = "This file is a directory";
    private static final String errorNotExist 				 = "This file does not exist";
    private static final String errorNotAbsolute 			 = "The file path must be absolute";
    private static final String errorMetamodel 		         = "Cannot determine UML version";
    private static final String errorNotUMLExtensionWritable = "The file does not contain valid UML extension (.xmi, .uml, .uml2)";
    
    /**
     * Constructor
     * 
     * @param parent
     * @param page
     * @param manager
     * @param label
     */
    ShowFileControl(final Composite parent, WizardPage page, final ToolkitUIManager manager, final String label) {
        // The row composite is built before createContents runs, because that method places the
        // text field and the button inside it.
        super(parent, SWT.NONE);
        this.page = page;
        this.setLayout(new GridLayout(1, false));
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        setLayoutData(layoutData);
        this.manager = manager;
        title = new Label(this, SWT.NONE);
        title.setText(label);
        saveFileComposite = new Composite(this, SWT.NONE);
        saveFileComposite.setLayout(new GridLayout(2, false));
        GridData layoutData2 = new GridData(GridData.FILL_HORIZONTAL);
        saveFileComposite.setLayoutData(layoutData2);
        createContents();
    }

    /**
     * Creates SWT contents.
     */
    public void createContents() {
        // widthHint asks for a preferred width of 500 pixels, while FILL_HORIZONTAL lets the field
        // stretch wider.
        fileName = new Text(saveFileComposite, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 500;
        fileName.setLayoutData(data);
        fileName.addHelpListener(manager.getHelpListener());
        Button save = new Button(saveFileComposite, SWT.PUSH);
        save.setText("Browse...");
        fileNameSelectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int style;
                // Import mode uses an open dialog because the file is read; export mode uses a
                // save dialog because the file is written.
                if (manager.isImportMode()) {
                    style = SWT.OPEN;
                }
                else {
                    style = SWT.SAVE;
                }
                FileDialog dlg = new FileDialog(getShell(), style);
                String[] FILTER_NAMES;
                String[] FILTER_EXTS;
                if (manager.isImportMode()) {
                    // Names and extensions are parallel arrays: each name labels the pattern at
                    // the same index, and a semicolon joins several patterns into one filter.
                    FILTER_NAMES = new String[] {"XMI files (*.xmi, *.xml)", "RSx emx files (*.emx)", "RSx epx files (*.epx)", "Eclipse UML files (*.uml)", "All files (*.*)"};
                    FILTER_EXTS = new String[] {"*.xmi; *.xml", "*.emx", "*.epx", "*.uml", "*.*"};
                }
                else {
                    // TODO : select right Eclipse UML extension, .uml, .uml2 or both ?
                    FILTER_NAMES = new String[] {"XMI files (*.xmi, *.xml)", "Eclipse UML files (*.uml)", "All files (*.*)"};
                    FILTER_EXTS = new String[] {"*.xmi; *.xml", "*.uml", "*.*"};
                }
                dlg.setFilterNames(FILTER_NAMES);
                dlg.setFilterExtensions(FILTER_EXTS);
                // open returns null when the user cancels, which leaves the field as it was;
                // otherwise setText fires the modify listener and the chosen path is checked
                // again.
                String fn = dlg.open();
                if (fn != null) {
                    fileName.setText(fn);
                }
            }
        };
        save.addSelectionListener(fileNameSelectionListener);
        // This runs on every text change, so in import mode each keystroke reads the file again to
        // detect its UML version.
        fileName.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                checkFileValidity();
            }
        });
        save.addHelpListener(manager.getHelpListener());
        String lastFileName = manager.getToolkit().getParameters().getXMIFilename();
        // The modify listener is already attached, so setting a different text here checks the
        // restored name and stores it in the manager.
        fileName.setText(lastFileName != null ? lastFileName : "");
        // The error is computed here directly so that it appears even when setText fired no modify
        // event; a null result leaves the dialog message unchanged.
        String message = computeURIErrorMessage(fileName.getText().trim());
        layout(true, true);
        pack();
        if (message != null) {
            manager.getDialog().setErrorMessage(message);
        }
    }

    /**
     * Checks if the file path corresponds to an absolute path of an existing file
     */
    void checkFileValidity() {
        // Trimming keeps surrounding spaces away from the manager and from the File checks.
        String filePath = fileName.getText().trim();
        String message = computeURIErrorMessage(filePath);
        // Only a non-blank path with no error is stored in the manager; an invalid edit leaves the
        // last stored path in place.
        if ((message == null) && (filePath.length() > 0)) {
            manager.setXmiFilename(filePath);
            // In import mode this method leaves the page completion flag untouched.
            if (!manager.isImportMode()) {
            	page.setPageComplete(true);
            }
        }
        else {
            if (!manager.isImportMode()) {
            	page.setPageComplete(false);
            }
        }
        // A null message clears the dialog's error line, so correcting the path removes the
        // earlier error.
        manager.getDialog().setErrorMessage(message);
    }

    /**
     * Computes error messages to display with respect to current state of the path
     * 
     * @param resolvedURI : path of the current selected file
     * @return the error message, or <code>null</code> if the path is valid
     */
    public String computeURIErrorMessage(String resolvedURI) {
        // Besides returning a message, the import branch sets importMetamodel as a side effect;
        // the export branch leaves it unchanged.
        File file = new File(resolvedURI);
        if (manager.isImportMode()) {
            // Existence is checked before absoluteness, so a missing relative path is reported as
            // not existing.
            if (!file.exists()) {
            	importMetamodel = null;
                return errorNotExist;
            }
            else if (!file.isAbsolute()) {
            	importMetamodel = null;
                return errorNotAbsolute;
            }
            else {
                try {
                    // The checker reads the file to name its metamodel, and setMetamodel turns
                    // that name into importMetamodel and stores the selection in the parameters.
                    String[] metamodel = new MetamodelChecker(manager.getToolkit()).getMetamodelNamedInXMI(resolvedURI);
                    setMetamodel(metamodel);
                    if (importMetamodel != null) {
                        return null;
                    }
                    else {
                        return errorMetamodel;
                    }
                }
                catch (CoreException e) {
                	// A failed read clears the detected version and shows the checker's own
                	// message.
                	importMetamodel = null;
                    return e.getMessage();
                }
            }
        }
        else {
            // An export target need not exist yet; only a directory, a relative path or a wrong
            // extension is rejected.
            if (file.isDirectory()) {
                return errorDirectory;
            }
            else if (!file.isAbsolute()) {
                return errorNotAbsolute;
            }
            else if (!isUMLExtensionWritable(file)) {
            	return errorNotUMLExtensionWritable;
            }
        }
        return null;
    }

    private boolean isUMLExtensionWritable(File file) {
    	// Example: for "a.b.XMI" the last dot gives the suffix "XMI", which is lower-cased to
    	// "xmi" and accepted; "model" has no dot and is rejected.
    	int index = file.getName().lastIndexOf('.');
    	if (index >= 0) {
    		return UMLExtensionsWritable.contains(file.getName().substring(index + 1).toLowerCase());
    	}
    	return false;
    }

    /**
     * Expects {family, version, optional variant}. Only version "2.1" assigns a value; any other
     * version resets importMetamodel.
     */
    private void setMetamodel(String[] metamodel) {
        // A missing array, an array shorter than family plus version, or another family clears the
        // detected version.
        if ((metamodel == null) || (metamodel.length < 2) || (metamodel[0] != "UML")) {
        	importMetamodel = null;
        }
        else {
        	RhapsodyXMIToolkitParameters parameters = manager.getToolkit().getParameters();
			if (metamodel[1] == "2.1") {
        		// A variant is used only when its flag is enabled in the parameters; otherwise the
        		// file falls back to plain uml21.
        		if ((metamodel.length > 2) && (metamodel[2] == "EA") && manager.getToolkit().getParameters().getEnableUMLEA()) {
        			importMetamodel = UMLVersionKind.uml21EA;
        		}
        		else if ((metamodel.length > 2) && (metamodel[2] == "MD") && manager.getToolkit().getParameters().getEnableUMLMD()) {
        			importMetamodel = UMLVersionKind.uml21MD;
        		}
        		else {
        			importMetamodel = UMLVersionKind.uml21;
        		}
        		// The chosen kind is written into the parameters together with its command-line
        		// form, so this detection sets the metamodel selection.
        		parameters.setSelectedMetamodel(parameters.getMetamodelFromCommandLineFormat(importMetamodel), importMetamodel);
        	} else {
        		importMetamodel = null;
        	}
        }
    }
    
    /**
     * Get current <code>fileName</code>
     * 
     * @return
     */
    public Text getFileName() {
        return fileName;
    }

    /**
     * Get current <code>fileNameSelectionListener</code>
     * 
     * @return
     */
    public SelectionListener getFileNameSelectionListener() {
        return fileNameSelectionListener;
    }

    /**
     * Getter of title
     * 
     * @return the title
     */
    public Label getTitle() {
        return title;
    }
    
    /**
     * Get the name of the UML version detected by the file name checker
     * 
     * @return name of the UML version detected by the file name checker
     */
    public UMLVersionKind getImportMetamodel() {
    	// This stays null until an import-mode check detects a version, and each failed
    	// import-mode check resets it.
    	return importMetamodel;
    }
    
    
}
