package ish.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows times of day as "9:30am" and reads the times users type: hours and minutes ("9:30", "14.00") or hours with
 * am/pm ("9am", "9:30 pm").
 */
public final class TimeFormatter {

	/**
	 * Hours are one or two digits, with optional minutes after ':' or '.' and an optional am/pm, a
	 * or p in any case.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d{1,2})(?:[:.](\\d{2}))?\\s*(am|pm|a|p)?", Pattern.CASE_INSENSITIVE);

	private TimeFormatter() {
	}

	/**
	 * @return the time of day of the date in the time zone (the default zone if null), e.g. "9:30am"; "" for no date
	 */
	public static String formatTime(Date date, TimeZone timeZone) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat each call, as the class isn't safe to share between threads.
		SimpleDateFormat format = new SimpleDateFormat("h:mma");
		format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
		return format.format(date).toLowerCase();
	}

	/**
	 * Sets the time of day of the calendar from the text ("9am", "9:30 pm", "14:00"), clearing seconds.
	 *
	 * @throws ParseException if the text is not a time of day
	 */
	static void parseTime(String text, Calendar calendar) throws ParseException {
		Matcher m = TIME.matcher(text.trim());
		// A bare number such as "9" is refused; it needs minutes or am/pm.
		if (!m.matches() || (m.group(2) == null && m.group(3) == null)) {
			throw new ParseException("Not a time: " + text, 0);
		}
		int hour = Integer.parseInt(m.group(1));
		int minute = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		String half = m.group(3) == null ? null : m.group(3).toLowerCase();
		if (half != null) {
			// With am/pm the hour must be 1 to 12, so "13pm" and "0am" fail.
			if (hour < 1 || hour > 12) {
				throw new ParseException("Not a time: " + text, 0);
			}
			// 12am becomes 0, 12pm stays 12, and 9pm becomes 21.
			hour = hour % 12 + (half.startsWith("p") ? 12 : 0);
		}
		// A 24-hour time goes up to 23:59; "24:00" fails.
		if (hour > 23 || minute > 59) {
			throw new ParseException("Not a time: " + text, 0);
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
