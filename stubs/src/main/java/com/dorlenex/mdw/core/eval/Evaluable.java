/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.eval;

import com.dorlenex.mdw.core.CoreException;

/** What an evaluation runs, given its context. */
public interface Evaluable {

   void evaluate(EvaluationContext context) throws CoreException;
}
