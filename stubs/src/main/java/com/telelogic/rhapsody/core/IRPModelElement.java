/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

import java.util.List;

public interface IRPModelElement {

   String getName();

   String getGUID();

   void setGUID(String guid);

   String getMetaClass();

   String getUserDefinedMetaClass();

   IRPModelElement getOwner();

   /** Nested elements other than tags (tags come from getLocalTags). */
   IRPCollection getNestedElements();

   /** A directly nested element of that name and metaclass (null metaclass: any). */
   IRPModelElement findNestedElement(String name, String metaClass);

   /** "A::B::C" below this element, the last one of that metaclass (null: any). */
   IRPModelElement findElementsByFullName(String fullName, String metaClass);

   IRPTag getTag(String name);

   IRPCollection getLocalTags();

   /** The hyperlinks of the project whose target is this element. */
   IRPCollection getReferences();

   String getPropertyValue(String key);

   void setPropertyValue(String key, String value);

   /** Keys of this element's own properties (stand-in only). */
   List<String> getPropertyKeys();

   IRPModelElement addNewAggr(String metaClass, String name);
}
