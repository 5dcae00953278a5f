/*
 * Ranks event severity, linking each step to a logging Level and an Eclipse IStatus severity
 * value.
 */
package com.dorlenex.mdw.log;

import com.dorlenex.mdw.core.util.log.Level;

import org.eclipse.core.runtime.IStatus;

public enum EventSeverity {

    /**
     * DEBUG maps to IStatus.OK, so a DEBUG status answers isOK true.
     */
    DEBUG (Level.DEBUG, IStatus.OK, "Only information flow in a debug mode"),
    INFO (Level.INFO, IStatus.INFO, "Only information flow"),
    WARNING (Level.WARNING, IStatus.WARNING, "Issue which does not corrupt the Event"),
    ERROR (Level.ERROR, IStatus.ERROR, "Error which impact the Event"),
    /**
     * FATAL shares ERROR's Level and IStatus value, so only the constant or its description tells
     * them apart.
     */
    FATAL (Level.ERROR, IStatus.ERROR, "Error which avoid the completion of the Event");

    private final Level level;
    private final int iStatusLevel;
    private final String description;

    private EventSeverity(Level level, int iStatusLevel, String description) {
        this.level = level;
        this.iStatusLevel = iStatusLevel;
        this.description = description;
    }

    public Level getLevel() {
        return this.level;
    }

    /**
     * Returns the IStatus value that EventStatus uses for getSeverity and matches.
     */
    public int getSeverity() {
        return this.iStatusLevel;
    }
    public String getDescription() {
        return this.description;
    }


}
