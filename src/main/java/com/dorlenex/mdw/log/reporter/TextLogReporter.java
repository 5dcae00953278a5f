/*
 * Writes each status whose severity lies in the configured range as indented text lines. Each
 * status gets an optional severity prefix, the exception message and its recursively dumped
 * children. The header goes out from the constructor, and the footer follows the last status, then
 * a flush. Subclasses redefine report and the header and footer hooks to change the layout. The
 * writer is closed only from finalize.
 */
package com.dorlenex.mdw.log.reporter;

import com.dorlenex.mdw.log.EventSeverity;
import com.dorlenex.mdw.log.EventStatus;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A default text implementation of a log reporter.
 */
public class TextLogReporter implements LogReporter {
	
	protected static final String LS = System.getProperty("line.separator");

	protected final EventSeverity minimumSeverity;
	protected final EventSeverity maximumSeverity;
	protected final Writer writer;
	/**
	 * The six-argument constructor sets this only after the header has been written.
	 */
	protected boolean displaySeverity = true;
	protected final  String header;
	protected final  String footer;

	
	public TextLogReporter(EventSeverity minimumSeverity, EventSeverity maximumSeverity, Writer writer, String header, String footer) throws IOException {
		super();
		this.minimumSeverity = minimumSeverity;
		this.maximumSeverity = maximumSeverity;
		this.writer = writer;
		this.header = header;
		this.footer = footer;
		// The header is written from the constructor, before any report. An overriding
		// writeHeader runs before the subclass fields are assigned.
		writeHeader();
	}
	
	protected void writeHeader() throws IOException {
		writer.append(header);
	}
	
	protected void writeFooter() throws IOException {
		writer.append(footer);
	}
	
	
	public TextLogReporter(EventSeverity minimumSeverity, EventSeverity maximumSeverity, Writer writer, String header, String footer, boolean displaySeverity) throws IOException {
		this(minimumSeverity, maximumSeverity, writer, header, footer);
		this.displaySeverity = displaySeverity;
	}

	/**
	 * Create a textual, line by line report for the log
	 */
	public void report(List<EventStatus> statusList) throws IOException {
		// Only top-level statuses are filtered; their children are dumped whatever their severity.
		for (EventStatus eventStatus : statusList)
			if(!isFiltered(eventStatus))
				dump(eventStatus, "");
		writeFooter();
		writer.flush();
	}
	
	
	protected boolean isFiltered(EventStatus eventStatus) {
		// A status is kept when minimum <= severity <= maximum by compareTo, so both bounds are
		// inclusive.
		return eventStatus.getEventSeverity().compareTo(minimumSeverity)<0 ||   eventStatus.getEventSeverity().compareTo(maximumSeverity)>0;
	}


	protected void dump(EventStatus status, String tab)  throws IOException {
		if(displaySeverity)
			writer.append(tab + status.getEventSeverity().name() + ' ');
		String content = translateLineJumps(status.toString());
		writer.append(content);
		// Skipping the separator when the content already ends with one avoids a blank line.
		if(!content.endsWith(LS))
			writer.append(LS); 
		tab += '\t';
		if (status.getException() != null) {
			writer.append(tab + "@Caused by Exception: " + status.getException().getLocalizedMessage());
			writer.append(LS); 
		}
		// The "@Children:" line precedes every child, and each child must be an EventStatus for
		// the cast. Children are indented two tabs deeper than their parent's line.
		for (IStatus child : status.getChildren()) {
			writer.append(tab + "@Children:");
			writer.append(LS);
			dump((EventStatus) child, tab + '\t');
		}
	}
	
	//adapt content line jump to the platform line jump
	protected String translateLineJumps(String content) {
		// With "\r\n" as the separator, "a\nb" becomes "a\r\nb".
		return content.replaceAll("\n",LS);
	}

	@Override
	protected void finalize() throws Throwable {
		writer.close();
		super.finalize();
	}

}
