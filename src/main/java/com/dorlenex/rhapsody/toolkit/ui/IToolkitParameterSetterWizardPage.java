/*
 * Contract for wizard pages that write their choices into parameters and report whether the
 * command line already supplies them.
 */
package com.dorlenex.rhapsody.toolkit.ui;

interface IToolkitParameterSetterWizardPage {
	void setParameters();
	boolean isCommandLineFilled();
	boolean isRecursiveCommandLineFilled();
	
}
