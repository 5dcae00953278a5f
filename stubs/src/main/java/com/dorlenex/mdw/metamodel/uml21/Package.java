/* Stand-in for the engine's UML metamodel (uml21): written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.uml21;

import com.dorlenex.mdw.core.model.MDWList;

import org.eclipse.emf.common.util.EList;

/** A UML package: packaged elements and profile applications. */
public interface Package extends Namespace {

   EList<NamedElement> getPackagedElements();

   MDWList<Profile> getAppliedProfiles();

   /** The profiles applied to this package and to the packages that own it. */
   MDWList<Profile> getAllAppliedProfiles();

   ProfileApplication applyProfile(Profile profile);
}
