package ish.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Building maps.
 */
public final class Maps {

	private Maps() {
	}

	/**
	 * @return a map of each key to the value at the same index, in the order given
	 * @throws IllegalArgumentException if the arrays differ in length
	 */
	public static <K, V> Map<K, V> asLinkedMap(K[] keys, V[] values) {
		if (keys.length != values.length) {
			throw new IllegalArgumentException(keys.length + " keys for " + values.length + " values");
		}
		// LinkedHashMap keeps the order of the keys; a repeated key keeps its first place but
		// takes the later value.
		Map<K, V> result = new LinkedHashMap<K, V>();
		for (int i = 0; i < keys.length; i++) {
			result.put(keys[i], values[i]);
		}
		return result;
	}
}
