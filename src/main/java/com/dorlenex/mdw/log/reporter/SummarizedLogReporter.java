/*
 * Writes one count-and-name line per group of a tree built from the severity-filtered statuses.
 * The lines are either indented by depth or a flat list of leaf groups with qualified names. The
 * header is written by the inherited constructor, and the footer follows the groups.
 */
package com.dorlenex.mdw.log.reporter;

import com.dorlenex.mdw.log.EventSeverity;
import com.dorlenex.mdw.log.EventStatus;
import com.dorlenex.mdw.log.reporter.tree.SubTreeGenerator;
import com.dorlenex.mdw.log.reporter.tree.Tree;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

/**
 * A log reporter which writes a summarized view of the events of the log: for each group of the tree generator,
 * the number of contained events and the group name, either indented by tree level or flat with qualified names.
 */
public class SummarizedLogReporter extends TextLogReporter{

	
	private final SubTreeGenerator treeGen;
	private final boolean isFlat;
	
	public SummarizedLogReporter(EventSeverity minimumSeverity, EventSeverity maximumSeverity, Writer writer, String header, String footer, SubTreeGenerator treeGen, boolean isFlat) throws IOException {
		super(minimumSeverity, maximumSeverity, writer, header, footer);
		this.treeGen = treeGen;
		this.isFlat = isFlat;
	}

	@Override
	public void report(List<EventStatus> statusList) throws IOException {
		Tree rootTree = Tree.getTree(statusList, treeGen, minimumSeverity, maximumSeverity);
		if(isFlat) {
			List<Tree> leafs = new LinkedList<Tree>();
			populateLeafRecursive(rootTree, leafs);
			for (Tree tree : leafs) 
				writeTree(tree, "", true);
		} else
			writeTree(rootTree, "", false);
		writeFooter();
	}

	protected void writeTree(Tree tree, String tab, boolean qualifiedName) throws IOException {
		// Nodes with a negative group level are not printed and do not indent their children.
		if(tree.getGroupLevel()>=0) {
			// Counts cover the whole subtree, so two direct statuses plus three in a child print
			// as "5 name".
			writer.append(tab + getContainedStatusRecursive(tree) + " " + (qualifiedName ? tree.getQualifiedName() : tree.getContent()));
			writer.append(LS);
			tab+="\t";
		}
		for (Tree subTree : tree.getChildren())
			writeTree(subTree, tab, qualifiedName);
	}
	
	private int getContainedStatusRecursive(Tree tree) {
		int nb = tree.getContainedStatus().size();
		for (Tree subTree : tree.getChildren()) 
			nb += getContainedStatusRecursive(subTree);
		return nb;
	}

	/**
	 * Leaves are collected depth-first in child order, which sets the flat output order.
	 */
	private void populateLeafRecursive(Tree tree, List<Tree> leafs) {
		if(!tree.isLeaf())
			for (Tree subTree : tree.getChildren())
				populateLeafRecursive(subTree, leafs);
		else 
			leafs.add(tree);
	}



	
}
