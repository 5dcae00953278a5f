/*
 * Groups logged event statuses into a report tree of three levels: severity name, then the event
 * code's kind, then "Model" or "Misc" depending on whether the status context is a model element.
 * getComment describes each level's groups, and canGenerateSubTrees stops splitting below level 2.
 * With hideUnknownCode set, unknown-code statuses get no group and branches holding only such
 * statuses are not split.
 */
package com.dorlenex.rhapsody.toolkit.util;

import com.dorlenex.mdw.log.EventStackLogger;
import com.dorlenex.mdw.log.EventStatus;
import com.dorlenex.mdw.log.context.ModelElementContext;
import com.dorlenex.mdw.log.reporter.tree.SubTreeGenerator;
import com.dorlenex.mdw.log.reporter.tree.Tree;

public class ReportTreeGenerator extends SubTreeGenerator {

  /**
   * When true, statuses with EventStackLogger.UnknownCode are kept out of the tree; the
   * no-argument constructor leaves it off.
   */
  protected boolean hideUnknownCode;
  private static final String SORT_NAME = "Events severity and Events kind";

  public ReportTreeGenerator() {
    hideUnknownCode = false;
  }

  public ReportTreeGenerator(boolean displayUnnamedGroup, boolean hideUnknownCode) {
    super(displayUnnamedGroup);
    this.hideUnknownCode = hideUnknownCode;
  }

  @Override
  protected String getComment(String groupID, int groupLevel, EventStatus status) {
    switch (groupLevel) {
    case 0:
      return status.getEventSeverity().getDescription();
    case 1:
      return status.getEventCode().getKind().getDescription();
    case 2:
      if (status.getContext() instanceof ModelElementContext) {
        return "Event applied on an element of the model";
      } else
        return "Event applied on an unknown step. Probably I/O.";
    default:
      return "";
    }
  }

  @Override
  protected String getGroupID(EventStatus status, int groupLevel) {
    if (hideUnknownCode && status.getEventCode() instanceof EventStackLogger.UnknownCode) {
      //the status will not be added to the tree
      return null;
    }
    switch (groupLevel) {
    case 0:
      return status.getEventSeverity().name();
    case 1:
      return status.getEventCode().getKind().name();
    case 2:
      if (status.getContext() instanceof ModelElementContext) {
        return "Model";
      } else
        return "Misc";
    default:
      return "";
    }
  }

  @Override
  public String getSortName() {
    return SORT_NAME;
  }

  @Override
  public boolean canGenerateSubTrees(Tree tree) {
    // Levels 0 and 1 are split and level 2 is a leaf. With hiding on, one known code suffices: two
    // unknown plus one known status still splits.
    if (tree.getGroupLevel() < 2) {
      if (hideUnknownCode) {
        // we need at least one defined status in the branch.
        for (EventStatus status : tree.getContainedStatus()) {
          if (!(status.getEventCode() instanceof EventStackLogger.UnknownCode)) {
            return true;
          }
        }
        return false;
      } else
        return true;
    } else {
      return false;
    }
  }
}
