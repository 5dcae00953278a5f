/*
 * Wizard reached through the UML 2.1 node, offering a units selection page and then an import
 * method page. A page whose values were given on the command line is not added. When the units
 * page is skipped, mainPage points to the import method page instead.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import org.eclipse.jface.wizard.WizardPage;

public class ImportUML21Wizard  extends ToolkitWizard{

	private static String importMethodPageTitle = "Select import method";
	private static String unitsSelectionPageTitle = "Units selection";
	private ImportMethodWizardPage importMethodPage;
	
	ImportUML21Wizard(ToolkitUIManager manager) {
		super(manager);
		setWindowTitle(manager.getToolkit().getParameters().getCustomization().name + " importer");
	}

	@Override
	public void addPages() {
		// The isPagesReady guard keeps pages from being added twice if addPages is called again.
		if ( !isPagesReady() ) {
			mainPage = new ImportUnitsSelectionWizardPage(manager, unitsSelectionPageTitle);
			importMethodPage = new ImportMethodWizardPage(manager, importMethodPageTitle);
			// The units page is always created, even when it is not added, because it is needed to
			// query the command line.
			if (! ((ImportUnitsSelectionWizardPage)mainPage).isCommandLineFilled()) {
				super.addPage(mainPage);
			} else {
				// Makes getUnitsSelectionPage return the import method page when the units page is
				// skipped.
				mainPage = importMethodPage;
			}
			if (! importMethodPage.isRecursiveCommandLineFilled())
					super.addPage(importMethodPage);
		}
	}

	public WizardPage getUnitsSelectionPage(){
		return mainPage;
	}
	
	public ImportMethodWizardPage getImportMethodPage(){
		return importMethodPage;
	}
}
