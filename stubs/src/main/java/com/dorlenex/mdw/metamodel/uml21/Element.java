/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

import com.dorlenex.mdw.core.model.MDWList;
import com.dorlenex.mdw.core.model.MDWObject;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A UML element: its owner and owned elements (containment) and its stereotype applications. An
 * application is a dynamic EObject of the EClass built for the stereotype in its profile, with a
 * base_Element reference and one String attribute per attribute of the stereotype.
 */
public interface Element extends MDWObject {

   /** The containing element, or null. */
   Element getOwner();

   MDWList<Element> getOwnedElements();

   MDWList<Stereotype> getAppliedStereotypes();

   /** The applied stereotype of that qualified name ("Profile::Stereotype"), or null. */
   Stereotype getAppliedStereotype(String qualifiedName);

   boolean isStereotypeApplied(Stereotype stereotype);

   /** Applies the stereotype (once) and returns its application. */
   EObject applyStereotype(Stereotype stereotype);

   List<EObject> getStereotypeApplications();

   /** True when the stereotype is applied and its property of that name is set. */
   boolean hasValue(Stereotype stereotype, String propertyName);

   Object getValue(Stereotype stereotype, String propertyName);

   void setValue(Stereotype stereotype, String propertyName, Object newValue);
}
