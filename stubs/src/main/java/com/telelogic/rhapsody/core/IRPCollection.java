/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

import java.util.ArrayList;
import java.util.List;

public class IRPCollection {

   private final List<?> items;

   IRPCollection(List<?> items) {
      this.items = new ArrayList<Object>(items);
   }

   /** A new modifiable list of the items, typed as the caller needs. */
   @SuppressWarnings("unchecked")
   public <T extends IRPModelElement> List<T> toList() {
      return new ArrayList<T>((List<T>) items);
   }
}
