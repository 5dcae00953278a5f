/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

import com.dorlenex.mdw.core.model.MDWList;

public interface Class extends Unit {

   MDWList<Operation> getOperations();
}
