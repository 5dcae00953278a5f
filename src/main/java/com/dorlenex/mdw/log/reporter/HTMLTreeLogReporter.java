/*
 * Renders filtered event statuses as nested HTML ordered lists, one tree per sub-tree generator.
 * report first builds every tree, then writes the HEAD with stylesheet links and title, a subtitle
 * and list per tree, and the footer, then flushes. Each group label is tied through a matching
 * "treeID" number to a hidden checkbox, so the linked stylesheets can expand and collapse groups
 * without scripts. The header and footer hooks of the text reporter are emptied, so all output
 * comes from report. treeID is never reset, so IDs stay distinct across reports on one instance.
 */
package com.dorlenex.mdw.log.reporter;

import com.dorlenex.mdw.log.EventSeverity;
import com.dorlenex.mdw.log.EventStatus;
import com.dorlenex.mdw.log.reporter.tree.SubTreeGenerator;
import com.dorlenex.mdw.log.reporter.tree.Tree;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * A log reporter which renders the event trees as HTML, linking the CSS files found in the resource folder.
 * The HTML does not use JavaScript.
 */
public class HTMLTreeLogReporter extends TextLogReporter {

	//members to generate the trees
	private final SubTreeGenerator[] treeGens;
	/**
	 * Only files ending in ".css" directly inside this folder are linked; a null folder or a
	 * non-directory links none.
	 */
	private final File ressourceFolder;
	private final String title;
	//HTML specifics
	protected static final String HTML_TREE = "OL";
	protected static final String HTML_SUBTREE = "LI";
	protected static final String HTML_LABEL = "LABEL";
	protected static final String HTML_SELECTOR = "INPUT";
	protected static final String HTML_CLASS_FILE = "file";
	protected static final String HTML_CLASS_ROOT_TREE = "tree";
	//internal counters
	protected int treeID = 0;
	
	/**
	 * The superclass constructor calls writeHeader before title and ressourceFolder are assigned.
	 * The empty override here keeps that call from writing anything.
	 */
	public HTMLTreeLogReporter(EventSeverity minimumSeverity, EventSeverity maximumSeverity, Writer writer, String header, String footer, String title, File ressourceFolder, SubTreeGenerator ...treeGens) throws IOException {
		super(minimumSeverity, maximumSeverity, writer, header, footer);
		this.treeGens = treeGens;
		this.title = title;
		this.ressourceFolder = ressourceFolder;
	}
	
	@Override
	public void report(List<EventStatus> statusList) throws IOException {
		// All trees are built before anything is written.
		Tree[] rootTrees = new Tree[treeGens.length];
		for (int i = 0; i < treeGens.length; i++) 
			rootTrees[i] = Tree.getTree(statusList, treeGens[i], minimumSeverity, maximumSeverity);
		writeHeaderHTML();
		for (int i = 0; i < rootTrees.length; i++) {
			writeSubTitle("Event tree based on " + treeGens[i].getSortName());
			// Only the outermost list of each tree gets the "tree" class.
			writeSubTree(rootTrees[i], "", true);
		}
		writeFooterHTML();
		writer.flush();
	}
	
	protected void writeSubTitle(String subTitle) throws IOException {
		writer.append("<H2>" + escape(subTitle) + "</H2>");
	}
	@Override
	protected void writeHeader() throws IOException {
	}
	/**
	 * The footer is written instead by writeFooterHTML, inside BODY, at the end of report.
	 */
	@Override
	protected void writeFooter() throws IOException {
	}
	
	protected void writeHeaderHTML() throws IOException {
		writer.append("<HTML>\n");
		writer.append("<HEAD>\n");
		if(ressourceFolder!=null && ressourceFolder.isDirectory()) {
			FilenameFilter isCSS = new FilenameFilter() {
				public boolean accept(final File dir, final String name) {
					return name.endsWith(".css");
				}
			};
			for(File cssFile : ressourceFolder.listFiles(isCSS)) {
				// Each stylesheet is linked twice inside conditional comments. The first is read
				// by Internet Explorer 9 and later, and the second by non-IE browsers, which
				// ignore the conditional markers. Older IE versions get neither.
				writer.append("<!--[if gte IE 9 ]><link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssFile.toURL().toString() + "\" media=\"screen\"><![endif]-->\n");
				writer.append("<!--[if !IE]>--><link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssFile.toURL().toString() + "\" media=\"screen\"><!--<![endif]-->\n");
			}
		}
	     if(title!=null)
				writer.append("\t<TITLE>"+escape(title)+"</TITLE>\n");
	    writer.append("</HEAD>\n"+
				"<BODY>\n");
		// Header and footer are appended unescaped, so they may carry HTML markup.
		writer.append(header);
	}
		
	protected void writeFooterHTML() throws IOException {
		writer.append(footer);
		writer.append("</BODY>\n"+
						"</HTML>\n");
	}
	
	protected void writeTree(Tree tree, String tab) throws IOException {
		// With treeID 3 the label gets for="treeID3" and the checkbox gets id="treeID3", after
		// which the counter is 4. The bracketed number is the tree's total contained status count,
		// and the comment becomes a hover title.
		writer.append("<" + HTML_LABEL + " class=" + '\'' + "folder" + '\'' + 
				(tree.getComment()!=null ? " title=\"" + escape(tree.getComment()) + "\"" : "") + 
				" for=\"" + "treeID" + treeID + "\">" + 
				"[" +(tree.getAllContainedStatusNumber()) + "]" + escape(tree.getContent()) + "</" + HTML_LABEL + ">");
		writer.append("<" + HTML_SELECTOR + " type=\"checkbox\" style=\"display:none\" id=\"" + "treeID" + (treeID++) + "\"/>\n");
		writeSubTree(tree, tab, false);
	}
	
	protected void writeSubTree(Tree tree, String tab, boolean isRoot) throws IOException {
		// Each nesting level adds one tab, and the closing tag drops that tab again to line up
		// with the opening one.
		writer.append(tab + "<" + HTML_TREE + (isRoot ? " class=\"tree\"" : "") + ">\n");
		tab += '\t';
		// Child groups are listed before the statuses held directly by this tree.
		for (Tree subtree : tree.getChildren()) {
			writer.append(tab + "<" + HTML_SUBTREE + ">");
			writeTree(subtree, tab);
			writer.append(tab + "</" + HTML_SUBTREE + ">\n");
		}
		for (EventStatus status : tree.getContainedStatus()) {
			writer.append(tab + "<" + HTML_SUBTREE + ">");
			writeStatus(status, tab);
			writer.append(tab + "</" + HTML_SUBTREE + ">\n");
		}
		writer.append(tab.substring(0, tab.length() - 1) + "</" + HTML_TREE + ">\n");
	}
	
	
	protected void writeStatus(EventStatus status, String tab) throws IOException {
		writeStatusDescription(status, tab);
		writer.append('\n');
		tab+="\t";
		// Exceptions show only their toString text, via writeException.
		if(status.getException()!=null) {
			writer.append(tab.substring(0, tab.length()-1) + "<BR>Caused by:<BR>" + tab);
			writeException(status.getException(), tab);
		}
		if(status.getChildren()!=null && status.getChildren().length>0) {
			writer.append(tab.substring(0, tab.length()-1) + "<BR>Childrens:");
			for (int i = 0; i < status.getChildren().length; i++) {
				writer.append("<BR>" + tab);
				// Children that are not an EventStatus are shown through their escaped toString.
				if(status.getChildren()[i] instanceof EventStatus)
					writeStatus((EventStatus) status.getChildren()[i], tab);
				else
					writer.append(escape(status.getChildren()[i].toString()));
			}
		}
	}

	protected void writeException(Throwable exception, String tab) throws IOException {
		writer.append(escape(exception.toString()));
	}

	protected void writeStatusDescription(EventStatus status, String tab) throws IOException {
		// Escaping turns a single quote into &#39;, so context text cannot close the single-quoted
		// title attribute.
		writer.append("<LABEL title='"+escape(status.getEventCode().getKind().getName()+" Event"+(status.getContext()!=null ? " at "+status.getContext().toString() : "")) +"'>");
		writer.append("<b>{" + escape(status.getEventSeverity()) + "}</b> " + escape(status.getMessage())+(status.getContext()!=null ? " at <i>"+escape(status.getContext().getSimpleName()) + "</i>" : "") + "</LABEL>");
	}

	/**
	 * String.valueOf turns null into "null"; for example, "a<b & 'c'" becomes "a&lt;b &amp;
	 * &#39;c&#39;".
	 */
	private static String escape(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
