package com.dorlenex.mdw.log.reporter.tree;

import com.dorlenex.mdw.log.EventSeverity;
import com.dorlenex.mdw.log.EventStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A Tree is used to represent the results of an analyze. Represent a "node" which represent a set of violation of the same level. Each Tree can contains
 * several status. A tree keep sub trees. The logic to built and manage the Tree is included in this class.
 */
public class Tree {

    /**
     * Child trees for this Tree. May be empty if the Tree's content represent a leaf.
     *
     * @see SubTreeGenerator
     */
    private final List<Tree> children = new ArrayList<Tree>();

    /**
     * The elementStatus for this Tree
     */
    List<EventStatus> containedStatus = new ArrayList<EventStatus>();

    
    /**
     * The content to display for this Tree.
     */
    private final String content;

    /**
     * The comment to display for this Tree.
     */
    private final String comment;

    /**
     * The qualifiedName to display for this Tree.
     */
    private final String qualifiedName;

    /**
     * The group level for this Tree, which specify the logical criterium used to group its status.
     */
    private final int groupLevel;

    /**
     * Create a tree with the given content, comment, qualified name and group level.
     */
    Tree(String content, String comment, String qualifiedName,  int groupLevel) {
        super();
        this.content = content;
        this.comment = comment;
        this.qualifiedName = qualifiedName;
        this.groupLevel = groupLevel;
    }

    /**
     * Get the group level for this tree. When used as Tree factory this represents the grouping criterium.
     *
     * @return the group level for this Tree
     */
    public int getGroupLevel() {
        return groupLevel;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }
    
    /**
     * @return the qualified name
     */
    public String getQualifiedName() {
        return qualifiedName;
    }
    
    /**
     * Get the children for this Tree. Allow to update, for example for a treeCOntentProvider.
     *
     * @return the children
     */
    public List<Tree> getChildren() {
        return children;
    }

    /**
     * Return sub Tree elements if the tree contains sub tree objects ; or the containing element if the tree is a node.
     */
    public List<EventStatus> getContainedStatus() {
        return containedStatus;
    }

    /**
     * Reinit the internal list of contained status, used when the status are splited into several trees.
     */
    public void reinitContainedStatus() {
        // Replaces the list rather than clearing it, so a list returned earlier by
        // getContainedStatus keeps its elements.
        containedStatus = new ArrayList<EventStatus>();
    }

    /**
     * Generate the complete tree from the given status List, the given treeGen. And the given severity filter.
     *
     * @param statusList the list of status for which create a tree
     * @param treeGen the sub tree generator
     * @param minimumSeverity
     * @param maximumSeverity
     * @return the generated tree
     */
    public static Tree getTree(List<EventStatus> statusList, SubTreeGenerator treeGen, EventSeverity minimumSeverity, EventSeverity maximumSeverity) {
        // create the root tree and add all the status with the correct severity
        Tree rootTree = new Tree("", "", "", -1);
        for (EventStatus eventStatus : statusList) {
            // Both bounds are inclusive in the severity order. If the minimum is above the
            // maximum, no status is kept.
            if (eventStatus.getEventSeverity().compareTo(minimumSeverity) >= 0 && eventStatus.getEventSeverity().compareTo(maximumSeverity) <= 0) {
                rootTree.containedStatus.add(eventStatus);
            }
        }

        // Breadth-first queue of trees still to split. The root starts at level -1 so its first
        // split gives level-0 groups.
        LinkedList<Tree> treeToSplit = new LinkedList<Tree>();
        treeToSplit.add(rootTree);

        // generate all the subtrees.
        while ( !treeToSplit.isEmpty() ) {
            Tree tree = treeToSplit.getFirst();
            treeToSplit.removeFirst();
            // A split empties the tree and queues its children. A tree that cannot be split keeps
            // its statuses and stays a leaf. canGenerateSubTrees runs again inside
            // generateSubTrees.
            if (treeGen.canGenerateSubTrees(tree)) {
                treeToSplit.addAll(treeGen.generateSubTrees(tree));
            }
        }
        // If the root was split, its statuses are already in its children. If it could not be
        // split, this discards every status and the result is empty.
        rootTree.reinitContainedStatus();
        return rootTree;

    }

    /**
     * @return true if this tree not containt sub tree
     */
    public boolean isLeaf() {
        // Only children decide this. A leaf may still hold statuses.
        return this.getChildren().isEmpty();
    }

    /**
     * Count all the ElementStatus contained in this Tree by summing the status contained in this Tree and in its children.
     *
     * @return the number of element contained in this tree (sum of the element contained in this tree + the sub tree element)
     */
    public int getAllContainedStatusNumber() {
        // Split trees hold no statuses, so in practice this sums the statuses held by the leaves.
        int total = containedStatus.size();
        for (Tree child : this.children) {
            total += child.getAllContainedStatusNumber();
        }
        return total;
    }
}
