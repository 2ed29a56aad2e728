package ish.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formatter of dates with a time of day for the fields, in a given time zone: shows "3 Mar 2014 9:30am" and reads a
 * date in the forms of {@link DateFormatter} followed by a time in the forms of {@link TimeFormatter}, e.g.
 * "+1 9am" for tomorrow at nine. A date alone is taken at midnight, a time alone as today. Empty text is no date.
 */
public class DateTimeFormatter extends DefaultFormatter {

	private static final long serialVersionUID = 1L;

	private final TimeZone timeZone;

	/**
	 * A formatter in the default time zone.
	 */
	public DateTimeFormatter() {
		this(null);
	}

	/**
	 * @param timeZone the zone the dates are shown and read in; the default zone if null
	 */
	public DateTimeFormatter(TimeZone timeZone) {
		this.timeZone = timeZone;
		setValueClass(Date.class);
	}

	/**
	 * Reads a date and time as this formatter does.
	 *
	 * @param timeZone the zone of the text; the default zone if null
	 * @return the date, or null if the text is neither a date nor a time
	 */
	public static Date parseDateTime(String text, TimeZone timeZone) {
		String s = text.trim();
		int split = s.lastIndexOf(' ');
		// the time is the last word (or the last two, as in "9:30 pm"); without it the whole text is the date
		for (int i = 0; i < 2 && split > 0; i++) {
			try {
				Calendar calendar = DateFormatter.parseDate(s.substring(0, split), timeZone);
				TimeFormatter.parseTime(s.substring(split + 1), calendar);
				return calendar.getTime();
			} catch (ParseException e) {
				split = s.lastIndexOf(' ', split - 1);
			}
		}
		// With no date and time split, the whole text is tried as a date at midnight, then as a
		// time today. Null means neither fits.
		try {
			return DateFormatter.parseDate(s, timeZone).getTime();
		} catch (ParseException e) {
			try {
				Calendar today = DateFormatter.parseDate("today", timeZone);
				TimeFormatter.parseTime(s, today);
				return today.getTime();
			} catch (ParseException notTime) {
				return null;
			}
		}
	}

	/**
	 * @return a short name of the zone for the user, e.g. "AEST"
	 */
	public static String getUserReadableTimezoneName(TimeZone timeZone) {
		TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
		// Daylight saving is judged for the current moment, not for any date being shown.
		return zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "";
		}
		return DateFormatter.formatDate((Date) value, timeZone) + " " + TimeFormatter.formatTime((Date) value, timeZone);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		Date result = parseDateTime(text, timeZone);
		if (result == null) {
			throw new ParseException("Not a date and time: " + text, 0);
		}
		return result;
	}
}
