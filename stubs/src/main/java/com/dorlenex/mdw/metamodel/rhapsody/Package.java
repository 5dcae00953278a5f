/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

import com.dorlenex.mdw.core.model.MDWList;

public interface Package extends Unit {

   MDWList<Package> getPackages();

   MDWList<Class> getClasses();

   MDWList<Component> getComponents();
}
