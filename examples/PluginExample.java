import com.dorlenex.rhapsody.mdw.XMIToolkitExportPlugin;

/**
 * Does the modeling tool's part for the toolkit's Java plug-in menu entry: RhpPluginInit with the
 * running tool's id, then RhpPluginInvokeItem, which opens the export wizard attached to that tool.
 * The stand-in tool runs in this process: {@code -Drhapsody.project=<project file>}.
 */
public class PluginExample {

   public static void main(String[] args) {
      XMIToolkitExportPlugin.RhpPluginInit((int) ProcessHandle.current().pid());
      XMIToolkitExportPlugin.RhpPluginInvokeItem();
   }
}
