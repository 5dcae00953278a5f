/*
 * Keeps log entries in memory as EventStatus objects and hands the whole buffer to registered
 * reporters on flush. An EventStatus message is stored as it is. Any other message is wrapped with
 * an UnknownCode that carries the message text. flush passes the same list to each reporter in
 * registration order and then clears it, so a reporter must copy any entries it needs to keep.
 */
package com.dorlenex.mdw.log;

import com.dorlenex.mdw.core.util.log.AbstractLogger;
import com.dorlenex.mdw.core.util.log.Level;
import com.dorlenex.mdw.log.reporter.LogReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EventStackLogger extends AbstractLogger {

    /**
     * Code for messages without their own: code 0, name UNKNOWN, kind MISC, and the message text
     * as description.
     */
    public final static class UnknownCode implements EventCode {

        private final String description;


        private UnknownCode(String description) {
            this.description = description;
        }


        public int getCode() {
            return 0;
        }


        public String getName() {
            return "UNKNOWN";
        }


        public String getDescription() {
            return this.description;
        }


        public EventKind getKind() {
            return EventKind.MISC;
        }

    }

    protected final List<EventStatus> stack = new LinkedList<EventStatus>();
    private final List<LogReporter> reporters = new ArrayList<LogReporter>();

    public EventStackLogger() {
    }


    protected void log(Level level, Object message, Throwable error) {

        // Entries below the logger's level are dropped before anything is buffered.
        if(!isLoggable(level)){
            return;
        }
        if (message instanceof EventStatus) {
            log((EventStatus) message);
        } else {
            // Maps the four known Levels one to one onto EventSeverity; FATAL is never produced
            // here.
            EventSeverity severity = null;
            if (Level.DEBUG == level) {
                severity = EventSeverity.DEBUG;
            } else if (Level.ERROR == level) {
                severity = EventSeverity.ERROR;
            } else if (Level.INFO == level) {
                severity = EventSeverity.INFO;
            } else if (Level.WARNING == level) {
                severity = EventSeverity.WARNING;
            }
            log(EventStatus.createStatus(new UnknownCode(message.toString()), severity, error, null));
        }
    }


    private void log(EventStatus status) {
        this.stack.add(status);
    }

    public void registerReporter(LogReporter reporter) {
        this.reporters.add(reporter);
    }

    public void flush() throws IOException {
        flush(false);
    }

    public void flush(boolean onlyWithStack) throws IOException {
        // flush(true) on an empty buffer skips the reporters; flush(false) calls them even with an
        // empty list.
        if (onlyWithStack && this.stack.isEmpty()) {
            return;
        }
        for (LogReporter logReporter : this.reporters) {
            logReporter.report(this.stack);
        }
        // Clearing comes after all reporters have run, so an IOException from one of them leaves
        // the entries buffered for the next flush.
        this.stack.clear();
    }


    /**
     * Pending entries are flushed only when at least one reporter is registered.
     */
    protected void finalize() throws Throwable {
        if (!this.reporters.isEmpty() && !this.stack.isEmpty()) {
            flush();
        }
        super.finalize();
    }


}
