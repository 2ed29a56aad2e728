// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miginfocom.calendar.activity.Activity;

/** Keeps the values that properties had when their adjusting began, so an adjustment can be ended or rolled back. */
public class PropertyAdjustingSupport {

	private final Map<List<Object>, Object> startValues = new HashMap<>();

	/** Remembers the property's value. @return false if the property of that object is being adjusted already */
	public synchronized boolean startAdjusting(Object id, Activity source, PropertyKey key) {
		List<Object> k = Arrays.asList(id, key);
		if (startValues.containsKey(k))
			return false;
		startValues.put(k, source.getProperty(key));
		return true;
	}

	public synchronized boolean isAdjusting(Object id, PropertyKey key) {
		return startValues.containsKey(Arrays.asList(id, key));
	}

	/** Puts the remembered value back and ends the adjusting. @return that value */
	public synchronized Object rollbackAdjusting(Object id, Activity source, PropertyKey key) {
		if (!isAdjusting(id, key))
			return null;
		Object value = startValues.remove(Arrays.asList(id, key));
		source.setPropertySilent(key, value, Boolean.FALSE);
		return value;
	}

	/** Ends the adjusting. @return the value the property had when it began */
	public synchronized Object endAdjusting(Object id, PropertyKey key) {
		return startValues.remove(Arrays.asList(id, key));
	}
}
