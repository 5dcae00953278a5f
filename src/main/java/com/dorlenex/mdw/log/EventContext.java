/*
 * Key-value data attached to an event, plus a simple name and a URL.
 */
package com.dorlenex.mdw.log;

import java.util.Collection;

public interface EventContext {

    Collection<String> getKeys();

    boolean hasValue(String key);

    Object getValue(String key);

    String getValueDescription(String key);

    String getSimpleName();

    String getURL();
}
