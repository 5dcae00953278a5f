/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.rhapsody.api.utils;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

public class RhapsodyAccessor {

   /**
    * The running tool, or null when none runs. The stand-in tool runs inside this process on every
    * system, so the flag changes nothing.
    */
   public static IRPApplication getApplication(boolean isLinux) {
      return RhapsodyAppServer.attachToRhapsodyApplication((int) ProcessHandle.current().pid());
   }
}
