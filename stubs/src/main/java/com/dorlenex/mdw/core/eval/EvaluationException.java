/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.eval;

import com.dorlenex.mdw.core.CoreException;

/** A rule that failed; the cause is what the rule threw. */
public class EvaluationException extends CoreException {

   public EvaluationException(String message, Throwable cause) {
      super(message, cause);
   }
}
