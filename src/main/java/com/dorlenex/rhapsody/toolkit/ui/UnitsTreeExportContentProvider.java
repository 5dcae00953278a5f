/*
 * Supplies the export-mode unit tree from the live Rhapsody model: the root is the active project,
 * and the visible children of each unit are its nested save units, plus, for the project, any
 * profiles not already among them. While computing children it registers with
 * UnitsSelectionControl the nested elements that are not separate save units as hidden units tied
 * to their parent, and the predefined-types packages as always selected. Rhapsody API access from
 * the public methods goes through RhapsodyAPIExec.synchExec, and tree elements are
 * RhapsodyUnitHandler wrappers around the IRP objects.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.rhapsody.toolkit.util.RhapsodyUnitHandler;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;
import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPPackage;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class is the content provider to populate the unit tree of export mode
 */
public class UnitsTreeExportContentProvider implements ITreeContentProvider {

	private final UnitsSelectionControl control;

	/**
	 * Constructor
	 * @param control control to populate
	 */
	UnitsTreeExportContentProvider (UnitsSelectionControl control) {
		super();
		this.control = control;
	}

	/**
	 * Calls the Rhapsody API directly, so it is meant to run inside RhapsodyAPIExec.synchExec, as
	 * the public getChildren does. The parent is the unwrapped IRP object, not the handler, and
	 * any other type yields an empty array.
	 */
	private Object[] getChildrenUnSecuredThread(Object parent, boolean registerHiddenUnits) {
		if (parent instanceof IRPApplication) {
			return new Object[] {new RhapsodyUnitHandler(((IRPApplication)parent).activeProject())};
		} else if (parent instanceof IRPUnit) {
			// Only save units become visible children; other nested elements are folded into the
			// parent's hidden list below.
			List<RhapsodyUnitHandler> returnList = new ArrayList<RhapsodyUnitHandler>();

			// Add child units
			@SuppressWarnings("unchecked")
			List<IRPUnit> subUnits = ((IRPUnit)parent).getNestedSaveUnits().toList();
			for(IRPUnit subUnit : subUnits) {
				returnList.add(new RhapsodyUnitHandler(subUnit));
			}

			// Register the other children
			@SuppressWarnings("unchecked")
			List<IRPModelElement> children = ((IRPUnit)parent).getNestedElements().toList();
			for(Object child : children) {
				if(child instanceof IRPModelElement) {
					// An element is hidden when it is not a unit, or is a unit stored inside its
					// parent's file (isSeparateSaveUnit() == 0), because separate save units were
					// already added as visible children above. This registration runs whatever
					// registerHiddenUnits says.
					if(!(child instanceof IRPUnit) || (((IRPUnit)child).isSeparateSaveUnit() == 0)) {
						control.addHiddenUnitsSelectedWithParents(new RhapsodyUnitHandler((IRPUnit)parent), new RhapsodyUnitHandler((IRPModelElement)child));
					}
				}
			}
			children.clear();

			// Add profiles and register predefined types packages
			if(parent instanceof IRPProject) {
				// Profiles can already be nested save units; the set keeps them from appearing
				// twice.
				Set<IRPUnit> savedUnits = new HashSet<IRPUnit>(((IRPUnit)parent).getNestedSaveUnits().toList());
				for(Object obj : ((IRPProject)parent).getProfiles().toList()) {
					IRPUnit subUnit = (IRPUnit)obj;
					if(!savedUnits.contains(subUnit)) {
						returnList.add(new RhapsodyUnitHandler(subUnit));
					}
				}
				// The flag gates only the lookup of the predefined-types packages by full name;
				// each package that is found is added to every selection, and each one that is
				// missing is skipped by its null check.
				if(registerHiddenUnits) {
					IRPPackage pdt = (IRPPackage)((IRPProject)parent).findElementsByFullName("PredefinedTypes", "Package");
					IRPPackage pdtJava = (IRPPackage)((IRPProject)parent).findElementsByFullName("PredefinedTypesJava", "Package");
					IRPPackage pdtCpp = (IRPPackage)((IRPProject)parent).findElementsByFullName("PredefinedTypesCpp", "Package");
					IRPPackage pdtC = (IRPPackage)((IRPProject)parent).findElementsByFullName("PredefinedTypesC", "Package");
					IRPPackage pdtAda = (IRPPackage)((IRPProject)parent).findElementsByFullName("PredefinedTypesAda", "Package");
					
					if(pdt != null) {
						control.addHiddenUnitsAlwaysSelected(new RhapsodyUnitHandler(pdt));
					}
					if(pdtJava != null) {
						control.addHiddenUnitsAlwaysSelected(new RhapsodyUnitHandler(pdtJava));
					}
					if(pdtCpp != null) {
						control.addHiddenUnitsAlwaysSelected(new RhapsodyUnitHandler(pdtCpp));
					}
					if(pdtC != null) {
						control.addHiddenUnitsAlwaysSelected(new RhapsodyUnitHandler(pdtC));
					}
					if(pdtAda != null) {
						control.addHiddenUnitsAlwaysSelected(new RhapsodyUnitHandler(pdtAda));
					}
				}
			}

			return returnList.toArray();
		}

		return new Object[0];
	}

	/*
	 * Get the children of a unit handler in the Rhapsody API thread,
	 * optionally registering the hidden units.
	 */
	public Object[] getChildren(final Object parent, final boolean registerHiddenUnits) {
		// Results pass through a final list because the anonymous Runnable cannot assign to a
		// local variable. A parent that is not a handler gives an empty array; on CoreException
		// the stack trace is printed and the list's contents are still returned.
		final List<Object> result = new ArrayList<Object>();
		if (parent instanceof RhapsodyUnitHandler) {
			try {
				RhapsodyAPIExec.synchExec(new Runnable() {
					@Override
					public void run() {
						result.addAll(Arrays.asList(getChildrenUnSecuredThread(((RhapsodyUnitHandler) parent).getIRPInterface(), registerHiddenUnits)));
					}
				});
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return result.toArray();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parent) {
		// The viewer's own calls pass true, so the predefined-types packages are registered while
		// the tree is filled.
		return getChildren(parent, true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		// No parent links are kept, so the viewer cannot walk upward from an element.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		// Computes the full child array just to test its length, with the predefined-types
		// registration switched off; the nested hidden elements are still registered, as noted in
		// getChildrenUnSecuredThread.
		if (element instanceof RhapsodyUnitHandler && this.getChildren(element, false).length > 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// The array has the project as its one element, or none if synchExec throws. Input that is
		// not an application yields null.
		if (inputElement instanceof IRPApplication) {
			final IRPApplication application = (IRPApplication)inputElement;
			// A one-slot array lets the Runnable hand the project handler back to this method.
			final RhapsodyUnitHandler[] project = new RhapsodyUnitHandler[1];
			try {
				RhapsodyAPIExec.synchExec(new Runnable() {
					@Override
					public void run() {
						project[0] = new RhapsodyUnitHandler(application.activeProject());
					}
				});
			} catch (CoreException e) {
				e.printStackTrace();
				return new RhapsodyUnitHandler[0];
			}
			return project;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#dispose()
	 */
	@Override
	public void dispose() {}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
}
