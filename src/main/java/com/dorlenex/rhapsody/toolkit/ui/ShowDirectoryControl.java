package com.dorlenex.rhapsody.toolkit.ui;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Create a composite which contain : 
 * - 1 field displaying the name of the directory entered (or to enter)
 * - 1 button to choose the directory
 */
public class ShowDirectoryControl extends Composite {


	private ToolkitUIManager manager;
	private SaveDirectoryWizardPage page;

	private Label title;
	private Composite saveDirectoryComposite;

	private Text DirectoryName;



	private static String Area_errorNotDirectory = "This file is not a directory";

	/** build a save area for the string & to choose where to save the files */
	ShowDirectoryControl(final Composite parent, SaveDirectoryWizardPage page, ToolkitUIManager manager, String label) {
		// Single column: the label sits above an inner two-column composite that holds the text
		// field and the Browse button.
		super(parent, SWT.NONE);
		this.page = page;
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		GridData d = new GridData(GridData.FILL_HORIZONTAL);
		setLayoutData(d);
		this.manager = manager;

		title = new Label(this, SWT.NONE);
		title.setText(label);

		saveDirectoryComposite = new Composite(this, SWT.NONE);
		GridLayout layout2 = new GridLayout(2, false);
		saveDirectoryComposite.setLayout(layout2);
		saveDirectoryComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Must follow creation of saveDirectoryComposite, which the text field and button are
		// added to.
		createContents();
	}

	/** text field with the directory path + directory select button */
	public void createContents() {

		/*
		 * Text on the top
		 */
		DirectoryName = new Text(saveDirectoryComposite, SWT.BORDER);
		GridData data;
		/* Set width of the text DirectoryName */
		data = new GridData(GridData.FILL_HORIZONTAL);
		DirectoryName.setLayoutData(data);
		DirectoryName.addHelpListener(manager.getHelpListener());

		/*
		 * The button to the right
		 */
		Button save = new Button(saveDirectoryComposite, SWT.PUSH);
		save.setText("Browse");
		save.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dlg = new DirectoryDialog(getShell(), SWT.SAVE);
				// A cancelled dialog returns null and leaves the field unchanged.
				String fn = dlg.open();
				if (fn != null) {
					DirectoryName.setText(fn);
				}
			}
		});

		/*
		 * The directory to export to
		 */
		DirectoryName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {				 
				// An empty trimmed path gives no error message but still leaves the page
				// incomplete.
				String directoryPath = DirectoryName.getText().trim();
				// text field: check teh directory is well formed
				String message = computeURIErrorMessage(directoryPath);					
				// Only export mode stores the directory and sets page completion. Import mode
				// leaves the page state untouched.
				if (message == null && directoryPath.length() > 0) {					
					// check is the mode in export or is importMode
					if (!manager.isImportMode()) {									
						manager.setDirectoryname(directoryPath);				
						//We run in export mode, so the finish is enabled
						//there is only 1 page on the wizard, so we can enable the page
						page.setPageComplete(true);
					}					 
				}else{
					if (!manager.isImportMode()) {
						page.setPageComplete(false);
					}
				}
				// Recomputed on each edit. A null result clears the previous message.
				manager.getDialog().setErrorMessage(computeURIErrorMessage(directoryPath));
			}
		});

		save.addHelpListener(manager.getHelpListener());

		layout(true, true);
		pack();
	}

	protected String computeURIErrorMessage(String resolvedURI) {
		File file = new File(resolvedURI);

		// A path that does not exist yet is accepted. Only an existing non-directory is rejected.
		if (file.exists() && !file.isDirectory()) {
			return Area_errorNotDirectory;
		}
		return null;
	}


}
