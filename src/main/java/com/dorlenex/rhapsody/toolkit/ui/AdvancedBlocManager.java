package com.dorlenex.rhapsody.toolkit.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * createContent runs createFields, then createAndResetListener, then registerListener, and
 * subclasses rely on that order.
 */
public abstract class AdvancedBlocManager extends Composite {

  protected Button advanced;
  protected String titleLabel;
  protected Group advancedGroup;
  protected Label title;
  protected ToolkitUIManager manager;
  protected Composite rootComposite;
  protected ToolkitWizardSelectionPage page;
  protected SelectionListener listener;
  protected Map<String, Button> properties = new HashMap<String, Button>();

  /**
   * This stays -1 until the first expand. It holds the height added to the shell, or 0 when
   * nothing was added.
   */
  private int advancedGroupHeight = -1;
  private int advancedGroupWidth = -1;

  public AdvancedBlocManager(Composite parent, ToolkitWizardSelectionPage page, ToolkitUIManager manager,
      String titleLabel) {
    super(parent, SWT.NONE);
    this.page = page;
    this.manager = manager;
    this.titleLabel = titleLabel;
  }

  protected void createContent() {

    createFields();
    // The listener must exist before createAdvancedButton registers it, and SWT rejects a null
    // listener.
    createAndResetListener();

    registerListener();
  }

  protected abstract void createAdvancedProperties();

  protected abstract void registerListener();

  protected abstract void createFields();

  protected abstract void createAndResetListener();

  // create the advanced button
  protected void createAdvancedButton() {
    advanced = new Button(this, SWT.LEFT_TO_RIGHT);
    advanced.setText("Advanced >>"); //$NON-NLS-1$
    advanced.setLayoutData(new GridData());
    layout(true, true);
    advanced.addSelectionListener(listener);
    advanced.addHelpListener(manager.getHelpListener()); // to register help with "F1"
  }

  protected void clearAdvancedProperties() {
    advanced.setText("Advanced >>"); //$NON-NLS-1$
    ((GridData) advancedGroup.getLayoutData()).exclude = true; // clear advanced group properties
    advancedGroup.setVisible(false);
    layout();
  }

  protected void showAdvancedButton() {
    advanced.setText("Advanced >>"); //$NON-NLS-1$
    ((GridData) advanced.getLayoutData()).exclude = false; // show button
    advanced.setVisible(true);
    layout();
  }

  protected void showAdvancedProperties() {
    advanced.setText("<< Advanced"); //$NON-NLS-1$
    ((GridData) advancedGroup.getLayoutData()).exclude = false; // advanced group properties visible
    advancedGroup.setVisible(true);
    layout();

  }

  /**
   * The button is stored under parameterKey for getAdvancedPropertyValue, and a repeated key
   * replaces the earlier button.
   */
  protected Button createCheckButton(Composite parent, String text, String parameterKey, boolean defaultValue) {
    Button button = new Button(parent, SWT.CHECK);
    button.setText(text);
    properties.put(parameterKey, button);
    button.setSelection(manager.getToolkit().getParameters().getProperty(parameterKey, defaultValue));
    return button;
  }

  protected void clearAdvancedButton() {
    advanced.setVisible(false);
    ((GridData) advanced.getLayoutData()).exclude = true; // hide button
    layout(true, true);
  }

  /**
   * An unregistered property reads as false.
   */
  protected boolean getAdvancedPropertyValue(String property) {
    if (properties.get(property) != null) {
      Button pButton = properties.get(property);
      return pButton.getSelection();
    }
    return false;
  }

  /**
   * Resizes the shell after the advanced group has been shown or hidden.
   */
  protected void handleAdvancedButtonSelect() {
    // This does nothing until a subclass has created the advanced group.
    if (advancedGroup == null) {
      return;
    }

    Shell shell = page.getShell();
    Point shellSize = shell.getSize();

    Composite composite = (Composite) page.getControl();
    // The shell shrinks by exactly what the last expand added, and the height is reset so a second
    // shrink removes nothing more.
    if (!advancedGroup.isVisible()) { // shrink part
      if (advancedGroupHeight != 0) {
        shell.setSize(shellSize.x, shellSize.y - advancedGroupHeight);
        advancedGroupHeight = 0;
      }
    } else { // expand part

      // compute the size of the advancedGroup
      Point groupSize = advancedGroup.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      // With a layout marginHeight of 5 and a group height of 100, this gives 10 and then 110.
      int marginHeight = 5 + ((GridLayout) this.getLayout()).marginHeight;
      advancedGroupHeight = marginHeight + advancedGroup.getBounds().height;

      // unfortunately, the tray doesn't expose any API to know its width!!!!!
      int toolkitDialogTrayWidth = 0;
      // With margins of 5 in both layouts, this is 10 + 5 + 2*5 = 25.
      int marginWidth = 10 + ((GridLayout) advancedGroup.getLayout()).marginWidth + 2
          * ((GridLayout) this.getLayout()).marginWidth;
      // the toolkit dialog can be different from the dialog owned by tray
      if ((null != manager.getDialog().getTray()) && (manager.getDialog().getTray() instanceof ToolkitDialogTray)) {
        ToolkitDialogTray toolkitDialogTray = (ToolkitDialogTray) manager.getDialog().getTray();
        // offset of 8 pixels for the borders
        toolkitDialogTrayWidth = toolkitDialogTray.getWidth() + 8;
      }
      // With a group 400 wide, margins of 25 and a tray 200 wide, this is 400 + 25 + 208 = 633.
      advancedGroupWidth = groupSize.x + marginWidth + toolkitDialogTrayWidth;

      if (shellSize.x < advancedGroupWidth) { // need to get larger for tray/advanced

        // Example: a composite height of 300, a stored height of 110 and a group y of 250 give 190
        // < 250, so the stored height becomes 250 + 110 - 300 = 60 and the shell grows by 60.
        if (this.getBounds().height - advancedGroupHeight < advancedGroup.getBounds().y) { // need to get larger to have
                                                                                           // a view on the advancedGroup
          advancedGroupHeight = advancedGroup.getBounds().y + advancedGroupHeight - this.getBounds().height;
          shell.setSize(advancedGroupWidth, shellSize.y + advancedGroupHeight);
        } else { // need to get larger just for tray.
          advancedGroupHeight = 0;
          shell.setSize(advancedGroupWidth, shellSize.y);
        }

      } else { // stays transparent for the previous width
        if (this.getBounds().height - advancedGroupHeight < advancedGroup.getBounds().y) { // need to get larger to have
                                                                                           // a view on the advancedGroup
          advancedGroupHeight = advancedGroup.getBounds().y + advancedGroupHeight - this.getBounds().height;
          shell.setSize(shellSize.x, shellSize.y + advancedGroupHeight);
        } else { // stays transparent for the previous size.
          // The height is reset to 0 so a later shrink does not remove height that was never
          // added.
          advancedGroupHeight = 0;
          shell.setSize(shellSize.x, shellSize.y);
        }
      }
    }

    // The page control is laid out again so its children fit the resized shell.
    composite.layout();
  }


}
