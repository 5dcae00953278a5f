package com.dorlenex.rhapsody.toolkit.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * The units tree of the units pages. Checking a unit checks its whole subtree, and a checked unit
 * whose subtree is not all checked is shown grayed; such a unit does not count as checked.
 */
public class UnitsTreeViewer extends CheckboxTreeViewer {

	public UnitsTreeViewer(Composite parent) {
		super(parent, SWT.CHECK | SWT.BORDER);
		// Registered first, so the pages' own listeners already see the updated tree.
		addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				setSubtreeChecked(event.getElement(), event.getChecked());
				Widget item = findItem(event.getElement());
				if (item instanceof TreeItem) {
					updateParents(((TreeItem) item).getParentItem());
				}
			}
		});
	}

	/**
	 * Called for an item whose subtree gets checked or unchecked, then for each item below it:
	 * none of them stays grayed.
	 */
	@Override
	protected void setCheckedChildren(Item item, boolean state) {
		((TreeItem) item).setGrayed(false);
		super.setCheckedChildren(item, state);
	}

	/**
	 * A parent is checked when one of its children is, and a checked parent stays checked when
	 * its children are unchecked; it is grayed unless all its children are checked.
	 */
	private void updateParents(TreeItem parent) {
		for (; parent != null; parent = parent.getParentItem()) {
			boolean all = true;
			boolean none = true;
			for (TreeItem child : parent.getItems()) {
				all &= child.getChecked() && !child.getGrayed();
				none &= !child.getChecked();
			}
			parent.setChecked(parent.getChecked() || !none);
			parent.setGrayed(parent.getChecked() && !all);
		}
	}

	/**
	 * Checks or unchecks every element of the tree, also those not shown yet: their items are
	 * created, so the content provider sees every element.
	 */
	@Override
	public void setAllChecked(boolean state) {
		for (TreeItem item : getTree().getItems()) {
			setSubtreeChecked(item.getData(), state);
		}
	}

	/**
	 * The checked elements, without the grayed (partly checked) ones.
	 */
	@Override
	public Object[] getCheckedElements() {
		List<Object> checked = new ArrayList<Object>(Arrays.asList(super.getCheckedElements()));
		checked.removeAll(Arrays.asList(getGrayedElements()));
		return checked.toArray();
	}

	/**
	 * @return true when no element of the tree is unchecked or grayed
	 */
	public boolean getAllElementsAreSelected() {
		return isAllChecked(getTree().getItems());
	}

	private boolean isAllChecked(TreeItem[] items) {
		for (TreeItem item : items) {
			if (!item.getChecked() || item.getGrayed() || !isAllChecked(item.getItems())) {
				return false;
			}
		}
		return true;
	}
}
