/*
 * Identifies an event by numeric code, name, description and kind.
 */
package com.dorlenex.mdw.log;

public interface EventCode {

    int getCode();

    String getName();

    String getDescription();

    EventKind getKind();
}
