package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for the enumerations stored by database value.
 */
public final class TypesUtil {

	private TypesUtil() {
	}

	/**
	 * Returns the values of an enumeration implementing {@link DisplayableExtendedEnumeration} keyed by display name, in
	 * declaration order. The map is a new, modifiable one.
	 * 
	 * @param type the enumeration class
	 * @throws IllegalArgumentException if the class is no such enumeration
	 */
	@SuppressWarnings("unchecked")
	public static <T extends DisplayableExtendedEnumeration> Map<String, T> getValuesAsMap(Class<?> type) {
		// Both checks are needed because the casts below assume enum constants that have display
		// names.
		if (!type.isEnum() || !DisplayableExtendedEnumeration.class.isAssignableFrom(type)) {
			throw new IllegalArgumentException(type + " is not an enumeration of displayable values");
		}
		Map<String, T> result = new LinkedHashMap<String, T>();
		for (Object value : type.getEnumConstants()) {
			// Display names must be unique, or a later value replaces an earlier one under the
			// same key.
			result.put(((T) value).getDisplayName(), (T) value);
		}
		return result;
	}

	/**
	 * Returns the value of an enumeration with the given database value, or null if none has it. The database value is
	 * compared by its string form, so a stored "3" finds the value whose database value is 3.
	 */
	public static <T extends DisplayableExtendedEnumeration> T getEnumForDatabaseValue(Object databaseValue, Class<T> type) {
		if (databaseValue != null) {
			for (T value : type.getEnumConstants()) {
				// Comparing string forms lets an Integer, a Long or the String "3" all match the
				// value numbered 3.
				if (String.valueOf(value.getDatabaseValue()).equals(databaseValue.toString())) {
					return value;
				}
			}
		}
		return null;
	}
}
