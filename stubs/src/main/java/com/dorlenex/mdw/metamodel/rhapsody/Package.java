/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody;

public interface Package extends Unit {
}
