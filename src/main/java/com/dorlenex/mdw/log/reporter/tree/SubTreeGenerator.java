package com.dorlenex.mdw.log.reporter.tree;

import com.dorlenex.mdw.log.EventStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class create and add sub Tree for the given Tree. It group their child status by a common key, and add the sub tree.
 */
public abstract class SubTreeGenerator {

  /**
   * A group name used for the "unnamed" group ; the group of element which have not the group attribute.
   */
  public static final String EMPTY_GROUP_NAME = "MISC";
  protected final boolean displayUnnamedGroup;

  /**
   * Equivalent to {@code SubTreeGenerator(true)}
   */
  public SubTreeGenerator() {
    this(true);
  }

  /**
   *
   * @param displayUnnamedGroup true to display a group named "unnamed" (ie groups of element which have not the grouped attribute)
   */
  public SubTreeGenerator(boolean displayUnnamedGroup) {
    this.displayUnnamedGroup = displayUnnamedGroup;
  }

  /**
   * Add group sub trees to the given parent tree.
   *
   * @param tree the parent tree, to which the added group sub trees appear as children.
   * @return the children of the given tree, or an empty list if it cannot be split.
   */
  public Collection<Tree> generateSubTrees(Tree tree) {

    // Returns the shared immutable empty list, so callers must not add to it.
    if ( !canGenerateSubTrees(tree) ) { return Collections.EMPTY_LIST; }

    // A HashMap is used, so the order of the children follows the hash order, not the order of the
    // statuses.
    Map<String, Tree> groupID2Tree = new HashMap<String, Tree>();
    int groupLevel = tree.getGroupLevel() + 1;
    // generate sub tree for all contained status
    for (EventStatus child : tree.getContainedStatus()) {
      // get the group ID for the child according element context
      String groupID = this.getGroupID(child, groupLevel);
      if (groupID == null) {
        if ( !displayUnnamedGroup ) {
          // The status is left out of every sub tree. After the parent is reinitialised it is no
          // longer counted anywhere.
          continue;
        }
        groupID = EMPTY_GROUP_NAME;
      }

      // if the sub tree doesn't exist create it
      if ( !groupID2Tree.containsKey(groupID) ) {
        // Content, comment and qualified name come from the first status seen with this ID. Later
        // statuses in the same group do not change them.
        groupID2Tree.put(groupID, createTree(groupID, groupLevel, child));
      }
      // add the child in the matching sub tree
      groupID2Tree.get(groupID).getContainedStatus().add(child);
    }

    // Statuses move from the parent into its children, so getAllContainedStatusNumber counts each
    // one once.
    tree.reinitContainedStatus();
    tree.getChildren().addAll(groupID2Tree.values());
    // This is the tree's live children list, including any children added earlier.
    return tree.getChildren();

  }

  protected Tree createTree(String groupID, int groupLevel, EventStatus status) {
    return new Tree(getContent(groupID, groupLevel, status), getComment(groupID, groupLevel, status), getQualifiedName(groupID, groupLevel, status), groupLevel);
  }

  /**
   * @param parent
   * @return true if the given parent have status which can be splited by the underlying logic.
   */
  public abstract boolean canGenerateSubTrees(Tree parent);

  /**
   * @return the content String of the created sub tree. By default the sub tree content is the groupID.
   */
  protected String getContent(String groupID, int groupLevel, EventStatus status) {
    return groupID;
  }

  /**
   * @return the comment String of the created sub tree.
   */
  protected abstract String getComment(String groupID, int groupLevel, EventStatus status);

  /**
   * @return the qualifiedname String of the created sub tree.
   */
  protected String getQualifiedName(String groupID, int groupLevel, EventStatus status) {
    return groupID;
  }

  /**
   * @return the group ID that has to be use as key for the sub tree gathering the given element status
   */
  protected abstract String getGroupID(EventStatus element, int groupLevel);

  /**
   * @return the name of the sort provided by this generator.
   */
  public abstract String getSortName();

}
