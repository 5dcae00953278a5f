/* Stand-in for the engine's Rhapsody metamodel: written from the toolkit's calls only. */
package com.dorlenex.mdw.metamodel.rhapsody.util;

import java.util.ArrayList;
import java.util.List;

/** The elements a connector processed, given to it as option "mdw.connector.countProcessedElements". */
public class Counter {

   private final List<Object> elements = new ArrayList<Object>();

   public void add(Object element) {
      elements.add(element);
   }

   public int size() {
      return elements.size();
   }
}
