// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util;

import java.util.HashMap;
import java.util.Map;

/** A named key of a property, one instance per name, that may restrict the type of its values. */
public final class PropertyKey {

	private static final Map<String, PropertyKey> KEYS = new HashMap<>();

	private final String name;
	private final Class<?> type;

	private PropertyKey(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	/** @return the key of the name, which takes values of any type if it is new */
	public static PropertyKey getKey(String name) {
		return getKey(name, null);
	}

	/** @return the key of the name, made with the value type if it is new */
	public static synchronized PropertyKey getKey(String name, Class<?> type) {
		return KEYS.computeIfAbsent(name, n -> new PropertyKey(n, type));
	}

	public String getName() {
		return name;
	}

	/** @throws IllegalArgumentException if the value is not of this key's type */
	public void checkTypeOfValue(Object value) {
		if (value != null && type != null && !type.isInstance(value))
			throw new IllegalArgumentException("Property " + name + " takes " + type.getName() + ", not " + value.getClass().getName());
	}

	@Override
	public String toString() {
		return name;
	}
}
