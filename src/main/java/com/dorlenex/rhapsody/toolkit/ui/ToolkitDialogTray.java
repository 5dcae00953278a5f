/*
 * Supplies the help panel that the wizard's tray dialog shows beside it. The tray keeps the help
 * folder and the manager until createContents builds an HTML help browser, and getBrowser and
 * getWidth need that call to have run.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import java.io.File;

import org.eclipse.jface.dialogs.DialogTray;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ToolkitDialogTray extends DialogTray {

	private HelpSection browser;
	private File HelpFilesFolder;
	private ToolkitUIManager manager;
	
	public ToolkitDialogTray(File file, ToolkitUIManager manager) {
		this.manager = manager;
		HelpFilesFolder = file; 
	}

	@Override
	protected Control createContents(Composite parent) {
		browser = new HelpBrowserHTML(HelpFilesFolder, manager, parent, SWT.NONE);
		return browser;
	}

	public HelpSection getBrowser() {
		return browser;
	}

	public int getWidth() {
		return browser.getwidth();
	}

}
