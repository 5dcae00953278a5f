/*
 * Base composite for help panels; each subclass reports its width through getwidth.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.swt.widgets.Composite;

public abstract class HelpSection extends Composite {

	public HelpSection(Composite parent, int style) {
		super(parent, style);
	}

	public abstract int getwidth();
	
}
