/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core;

public class CoreException extends Exception {

   public CoreException(String message) {
      super(message);
   }

   public CoreException(Throwable cause) {
      super(cause == null ? null : cause.getMessage(), cause);
   }

   public CoreException(String message, Throwable cause) {
      super(message, cause);
   }
}
