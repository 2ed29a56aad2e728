package ish.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The time zones a user can choose from.
 */
public final class TimeZoneUtil {

	private TimeZoneUtil() {
	}

	/**
	 * @return the zones named after a place ("Australia/Sydney"), sorted by id: the id as shown, with its offset from
	 *         UTC, mapped to the id
	 */
	public static Map<String, String> getChoices() {
		String[] ids = TimeZone.getAvailableIDs();
		Arrays.sort(ids);
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String id : ids) {
			// Keeps area/place ids and drops Etc/ and SystemV/ ids and ids without a slash, such
			// as "UTC".
			if (id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
				// The raw offset ignores daylight saving, so Australia/Sydney shows +10:00 all
				// year. A value of -210 gives "-03:30".
				int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
				result.put(String.format("%s (UTC%s%02d:%02d)", id, minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60), id);
			}
		}
		return result;
	}
}
