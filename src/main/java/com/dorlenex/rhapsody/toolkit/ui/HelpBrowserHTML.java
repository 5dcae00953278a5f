package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.rhapsody.toolkit.properties.ImportToolKind;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Help tray content: the help page of the current customization, from the help folder, in a
 * browser.
 */
public class HelpBrowserHTML extends HelpSection {

	private static final int WIDTH = 300;

	public HelpBrowserHTML(File helpFolder, ToolkitUIManager manager, Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		Browser browser = new Browser(this, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = WIDTH;
		browser.setLayoutData(data);
		// getCustomization() drops the command-line format the first time it is called, which the
		// export still needs; the export help is the XMI page anyway.
		ImportToolKind kind = manager.isImportMode() ? manager.getToolkit().getParameters().getCustomization() : ImportToolKind.XMI;
		browser.setUrl(new File(helpFolder, kind.helpFileName).toURI().toString());
	}

	@Override
	public int getwidth() {
		return WIDTH;
	}
}
