/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.util.io;

import com.dorlenex.mdw.core.CoreException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLUtils {

   /** A namespace-aware parser: handlers receive the prefix mappings. */
   public static SAXParser newParser() throws ParserConfigurationException, SAXException {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newSAXParser();
   }

   public static CoreException createCoreException(SAXException e) {
      Throwable cause = e.getException() != null ? e.getException() : e;
      String message = cause.getMessage();
      if (e instanceof SAXParseException) {
         message = "Line " + ((SAXParseException) e).getLineNumber() + ": " + message;
      }
      return new CoreException(message, cause);
   }
}
