package ish.util;

import java.util.Map;

/**
 * Lookups in maps.
 */
public final class MapsUtil {

	private MapsUtil() {
	}

	/**
	 * @return the first key (in the map's order) mapped to a value equal to the given one (null matches null), or
	 *         null if there is none
	 */
	public static Object getKeyForValue(Object value, Map<?, ?> map) {
		if (map == null) {
			return null;
		}
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// Null needs its own test, because equals cannot be called on a null value.
			if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}
}
