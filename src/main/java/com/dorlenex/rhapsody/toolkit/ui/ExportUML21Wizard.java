package com.dorlenex.rhapsody.toolkit.ui;

/**
 * Export wizard holding the units selection page.
 */

public class ExportUML21Wizard extends ToolkitWizard {
  private static String unitsSelectionPageTitle = "Units selection"; //$NON-NLS-1$

  /**
   * Initialize the wizard.
   */
  ExportUML21Wizard(ToolkitUIManager manager) {
    super(manager);
    setWindowTitle(ExportWizard.title);
  }

  public void addPages() {
    // This guard keeps repeated addPages calls from adding the page twice.
    if (!isPagesReady()) {
      mainPage = new ExportUnitsSelectionWizardPage(manager, unitsSelectionPageTitle);
      super.addPage(mainPage);
    }
  }

  /**
   * Returns the units selection page.
   */
  public ToolkitWizardSelectionPage getUnitsSelectionPage() {
    // The cast relies on addPages having stored the units selection page in mainPage.
    return (ToolkitWizardSelectionPage) mainPage;
  }
}
