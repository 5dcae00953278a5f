/*
 * Import counterpart of the export entry: it clears the shared flag first so XMIToolkitPlugin runs
 * in IMPORT mode; initialisation is forwarded unchanged.
 */
package com.dorlenex.rhapsody.mdw;

public class XMIToolkitImportPlugin {
  
  public static void RhpPluginInvokeItem() {
    XMIToolkitPlugin.isExport = false;
    XMIToolkitPlugin.RhpPluginInvokeItem();
  }
  
  public static void RhpPluginInit(int nativeIRPApp) {
    XMIToolkitPlugin.RhpPluginInit(nativeIRPApp);
  }
  
}
