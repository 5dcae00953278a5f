/*
 * Single entry point for writing a list of event statuses out as a report.
 */
package com.dorlenex.mdw.log.reporter;

import com.dorlenex.mdw.log.EventStatus;

import java.io.IOException;
import java.util.List;

public interface LogReporter {

	public void report(List<EventStatus> statusList) throws IOException;
	
}
