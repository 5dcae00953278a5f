/*
 * Supplies the import-mode unit tree from a loaded UML model: the roots are namespaces with no
 * container, and the children of each namespace are its owned namespaces. filterChildren sorts
 * every namespace into one of three groups: shown in the tree, registered with
 * UnitsSelectionControl as always selected, or registered as hidden under its parent so that it is
 * exported only when that parent is selected. Registration happens only when the private
 * getChildren receives the flag set to true, which the viewer's own calls pass and hasChildren
 * does not.
 */
package com.dorlenex.rhapsody.toolkit.ui;

import com.dorlenex.mdw.metamodel.uml21.Association;
import com.dorlenex.mdw.metamodel.uml21.BehavioralFeature;
import com.dorlenex.mdw.metamodel.uml21.Element;
import com.dorlenex.mdw.metamodel.uml21.InformationItem;
import com.dorlenex.mdw.metamodel.uml21.InteractionOperand;
import com.dorlenex.mdw.metamodel.uml21.Model;
import com.dorlenex.mdw.metamodel.uml21.Namespace;
import com.dorlenex.mdw.metamodel.uml21.OpaqueBehavior;
import com.dorlenex.mdw.metamodel.uml21.Region;
import com.dorlenex.mdw.metamodel.uml21.Signal;
import com.dorlenex.mdw.metamodel.uml21.State;
import com.dorlenex.mdw.metamodel.uml21.StructuredActivityNode;
import com.dorlenex.mdw.metamodel.uml21.Transition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class is the content provider to populate the unit tree of import mode
 */
public class UnitsTreeImportContentProvider implements ITreeContentProvider {

	private final UnitsSelectionControl control;

	/**
	 * Constructor
	 * @param control control to populate
	 */
	UnitsTreeImportContentProvider(UnitsSelectionControl control) {
		this.control = control;
	}

	/**
	 * Always-selected units are packages with the Ecore::EPackage stereotype, the models whose
	 * qualified name is UMLPrimitiveTypes or RhapsodyStandardModel, and any ownerless element of a
	 * kind that would otherwise be tied to a parent, since it has no owner to follow.
	 */
	private boolean isHiddenAlwaysSelectedUnit(Namespace unit) {
		if(unit instanceof com.dorlenex.mdw.metamodel.uml21.Package && unit.getAppliedStereotype("Ecore::EPackage") != null) {
			return true;
		}
		if(unit instanceof Model && "UMLPrimitiveTypes".equals(unit.getQualifiedName())) {
			return true;
		}
		if(unit instanceof Model && "RhapsodyStandardModel".equals(unit.getQualifiedName())) {
			return true;
		}
		if((unit.getOwner() == null) && isHiddenUnitsSelectedWithParents(unit)) {
			return true;
		}
		return false;
	}

	/**
	 * Features, associations, information items, signals, opaque behaviors, interaction operands,
	 * states, regions, structured activity nodes and transitions are never shown; they go with the
	 * parent passed to filterChildren.
	 */
	private boolean isHiddenUnitsSelectedWithParents(Namespace unit) {
		if(unit instanceof BehavioralFeature) {
			return true;
		}
		if(unit instanceof Association) {
			return true;
		}
		if(unit instanceof InformationItem) {
			return true;
		}
		if(unit instanceof Signal) {
			return true;
		}
		if(unit instanceof OpaqueBehavior) {
			return true;
		}
		if(unit instanceof InteractionOperand) {
			return true;
		}
		if(unit instanceof State) {
			return true;
		}
		if(unit instanceof Region) {
			return true;
		}
		if(unit instanceof StructuredActivityNode) {
			return true;
		}
		if(unit instanceof Transition) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parent) {
		return getChildren(parent, true);
	}


	@SuppressWarnings("unchecked")
	private Object[] getChildren(Object parent, boolean registerHidden) {
		// Two Model types meet here: the loaded core model at the root, whose namespaces are
		// filtered down to roots, and the UML Model, which takes the Namespace branch. Any other
		// parent returns null.
		if (parent instanceof com.dorlenex.mdw.core.model.Model) {
			com.dorlenex.mdw.core.model.Model model = (com.dorlenex.mdw.core.model.Model)parent;
			// Roots are namespaces whose eContainer is null, so a package inside a top-level model
			// appears only under that model.
			return filterChildren(rejectContainedElements(model.getInstances("Namespace", true)), parent, registerHidden);
		} else if (parent instanceof Namespace) {
			Namespace namespace = (Namespace)parent;
			return filterChildren(namespace.getOwnedElements().getInstances("Namespace", true), parent, registerHidden);
		}
		return null;
	}

	private List<Namespace> rejectContainedElements(List<Namespace> elements) {
		List<Namespace> notOwnedElements = new ArrayList<Namespace>();
		for (Namespace element : elements) {
			if (element.eContainer() == null) {
				notOwnedElements.add(element);
			}
		}
		return notOwnedElements;
	}

	private Object[] filterChildren(List<? extends Element> children, Object parent, boolean registerHidden) {
		List<Namespace> returnList = new ArrayList<Namespace>();
		for (Element child : children) {
			// Children that are not namespaces are dropped.
			if(child instanceof Namespace) {
				Namespace childNS = (Namespace)child;
				// The always-selected test runs first, so an ownerless State joins every selection
				// instead of being tied to this parent. Example: a Signal owned by package P is
				// hidden and is exported only when P is in the selection.
				if(this.isHiddenAlwaysSelectedUnit(childNS)) {
					if(registerHidden) {
						this.control.addHiddenUnitsAlwaysSelected(childNS);
					}
				} else if(this.isHiddenUnitsSelectedWithParents(childNS)) {
					if(registerHidden) {
						this.control.addHiddenUnitsSelectedWithParents(parent, childNS);
					}
				} else {
					returnList.add(childNS);
				}
			}
		}
		return returnList.toArray();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		// getChildren returns null only for parents that are neither kind of model nor a
		// namespace, which the instanceof check rules out before the length is read.
		if (element instanceof Namespace && this.getChildren(element, false).length > 0) {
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
		// Non-model input yields null; a model input gets its root namespaces, and its hidden
		// units are registered.
		if(inputElement != null && inputElement instanceof com.dorlenex.mdw.core.model.Model) {
			return getChildren(inputElement);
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
