/*
 * Eclipse IStatus whose message, code and severity come from an EventCode and an EventSeverity,
 * with an optional exception, context and child statuses. Code and severity must be given at
 * construction. The exception and severity can be replaced later, while the code, context and
 * children stay fixed.
 */
package com.dorlenex.mdw.log;

import com.dorlenex.mdw.core.util.log.Level;

import org.eclipse.core.runtime.IStatus;

public class EventStatus implements IStatus {

    private final IStatus[] children;

    private final EventCode code;

    private Throwable exception;

    private EventSeverity severity;

    private final EventContext context;

    public EventStatus(EventCode code, EventSeverity severity, Throwable exception, EventContext context, IStatus... children) {
        if (code == null || severity == null) {
            throw new IllegalArgumentException("Code or Severity of an EventStatus cannot be null.");
        }

        // An explicit null array becomes empty, so getChildren never returns null.
        this.children = (children != null) ? children : new IStatus[0];
        this.code = code;
        this.exception = exception;
        this.severity = severity;
        this.context = context;
    }

    @Override
    public IStatus[] getChildren() {
        return this.children;
    }

    public EventCode getEventCode() {
        return this.code;
    }

    @Override
    public Throwable getException() {
        return this.exception;
    }

    @Override
    public String getMessage() {
        // Statuses that share a code also share this message text.
        return this.code.getDescription();
    }

    @Override
    public int getSeverity() {
        return this.severity.getSeverity();
    }

    public EventSeverity getEventSeverity() {
        return this.severity;
    }

    public Level getLevel() {
        return this.severity.getLevel();
    }

    public EventContext getContext() {
        return this.context;
    }

    @Override
    public boolean isOK() {
        // True only for severity IStatus.OK, which among EventSeverity values is DEBUG.
        return getSeverity() == IStatus.OK;
    }

    /**
     * True when the severity is one of the bits of the mask, e.g. an error matches ERROR | WARNING.
     */
    @Override
    public boolean matches(int severityMask) {
        // With IStatus values WARNING 2 and ERROR 4, an error against mask 6 gives 4 & 6 = 4, a
        // match; DEBUG maps to 0 and so matches no mask.
        if ((getSeverity() & severityMask) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getCode() {
        return this.code.getCode();
    }

    @Override
    public String getPlugin() {
        // Every status reports this fixed plugin id, whatever its code.
        return "com.dorlenex.mdw.log";
    }

    @Override
    public boolean isMultiStatus() {
        if(this.children != null && this.children.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same as the constructor, including its null checks.
     */
    public static EventStatus createStatus(EventCode code, EventSeverity severity, Throwable exception, EventContext context, IStatus... childrens) {
        return new EventStatus(code, severity, exception, context, childrens);
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setSeverity(EventSeverity severity) {
        this.severity = severity;
    }


    public String toString() {
        StringBuilder buffer = new StringBuilder();
        appendRepresentation(buffer);
        return buffer.toString();
    }

    /**
     * Renders the code description, then " at " and the context when there is one, e.g.
     * "Attribute's type missing at [type=null;]".
     */
    protected void appendRepresentation(StringBuilder buffer) {
        buffer.append(this.code.getDescription());
        if (this.context != null) {
            buffer.append(" at ");
            buffer.append(this.context.toString());
        }
    }

}
