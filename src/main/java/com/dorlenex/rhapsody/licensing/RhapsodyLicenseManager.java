/*
 * Checks licence features in and out of a running Rhapsody application by handing each API call to
 * RhapsodyAPIExec.synchExec. Checkin swallows every failure, while checkout prints a CoreException
 * and returns null when the application is null or the call fails.
 */
package com.dorlenex.rhapsody.licensing;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.rhapsody.toolkit.util.thread.RhapsodyAPIExec;
import com.telelogic.rhapsody.core.IRPApplication;

public class RhapsodyLicenseManager {
  
  public static void checkin(final String feature, final IRPApplication application) {
    try {
      if ( application != null ) {
        RhapsodyAPIExec.synchExec(new Runnable() {
          @Override
          public void run() {
            application.rhpCheckinLicense(feature);
          }
        });
      }
    } catch (Exception e) {
      // ignore
    }
  }
  
  public static String checkout(final String feature, final IRPApplication application) {
    // A one-element array lets the anonymous Runnable store the result, since captured locals must
    // be final; it stays null if the callback never sets it.
    final String[] result = new String[1];
    if ( application != null ) {
      try {
        RhapsodyAPIExec.synchExec(new Runnable() {
          @Override
          public void run() {
            result[0] = application.rhpCheckoutLicense(feature);
          }
        });
      } catch (CoreException e) {
        e.printStackTrace();
      }
    }
    return result[0];
  }

}
