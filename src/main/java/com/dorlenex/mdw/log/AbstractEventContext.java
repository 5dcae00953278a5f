/*
 * Builds string forms of an event context from the subclass's getKeys, hasValue and getValue.
 */
package com.dorlenex.mdw.log;

public abstract class AbstractEventContext implements EventContext {

    public String getValueDescription(String key)
    {
        // A key with no value gives null.
        String result = null;
        if (hasValue(key))
        {
            result = getValue(key).toString();
        }
        return result;
    }


    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String key : getKeys())
        {
            // For example, keys a=1 and b unset render as "[a=1;b=null;]".
            sb.append(key + "=" + getValueDescription(key) + ";");
        }
        sb.append(']');
        return sb.toString();
    }

}
