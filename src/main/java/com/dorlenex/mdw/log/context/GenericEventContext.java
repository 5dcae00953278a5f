/*
 * Log context whose values live in a key-to-value map, filled either by subclasses or by parsing
 * "key=value" strings. getKeys returns the map's live key set, and getURL always yields null.
 */
package com.dorlenex.mdw.log.context;

import com.dorlenex.mdw.log.AbstractEventContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GenericEventContext extends AbstractEventContext {
	
	protected final Map<String,Object> key2value = new HashMap<String,Object>();
	
	public GenericEventContext(String... keysEqualValues) {
		super();
		for(String keysEqualValue : keysEqualValues) {
			int equalInd = keysEqualValue.indexOf('=');
			// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c"; entries without
			// '=' or starting with '=' are skipped, and a repeated key keeps its last value.
			if(equalInd <= 0) {
				//nothing to parse
			} else {
				key2value.put(keysEqualValue.substring(0, equalInd), keysEqualValue.substring(equalInd + 1));
			}
		}
	}

	public Collection<String> getKeys() {
		return key2value.keySet();
	}

	public boolean hasValue(String key) {
		return getValue(key)!=null;
	}

	public Object getValue(String key) {
		return key2value.get(key);
	}

	public String getSimpleName() {
		return toString();
	}

	public String getURL() {
		return null;
	}
}
