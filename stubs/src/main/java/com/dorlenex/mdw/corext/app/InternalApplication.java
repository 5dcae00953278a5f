/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.corext.app;

public interface InternalApplication {

   String getName();

   String getID();
}
