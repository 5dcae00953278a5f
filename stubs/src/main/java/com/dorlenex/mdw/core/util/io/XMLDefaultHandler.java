/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.io;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** A SAX handler that never fetches external entities or DTDs. */
public class XMLDefaultHandler extends DefaultHandler {

   @Override
   public InputSource resolveEntity(String publicId, String systemId) {
      return new InputSource(new StringReader(""));
   }
}
