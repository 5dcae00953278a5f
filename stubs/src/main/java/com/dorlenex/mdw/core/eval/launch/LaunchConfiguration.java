/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core.eval.launch;

import com.dorlenex.mdw.core.eval.Evaluable;
import com.dorlenex.mdw.core.eval.project.Project;

/** An evaluation ready to launch: what it runs and the project it runs in. */
public interface LaunchConfiguration extends Evaluable {

   Project getProject();
}
