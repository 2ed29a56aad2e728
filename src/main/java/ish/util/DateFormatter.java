package ish.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatter of dates (the day only) for the fields: shows "3 Mar 2014" and reads the forms users type: a date
 * ("3 Mar 2014", "3/3/2014", "3/3/14", "2014-03-03", "3 Mar" or "3/3" for this year), "today", "tomorrow",
 * "yesterday", or a number of days from today ("+7", "-1"). Empty text is no date.
 */
public class DateFormatter extends DefaultFormatter {

	private static final long serialVersionUID = 1L;

	private static final String DISPLAY_PATTERN = "d MMM yyyy";
	// "yy" reads two digits as a year of this century and four digits as they are
	private static final String[] FULL_PATTERNS = { "d MMM yy", "d MMMM yy", "d/M/yy", "d-M-yy", "d.M.yy", "yy-M-d" };
	private static final String[] NO_YEAR_PATTERNS = { "d MMM", "d MMMM", "d/M", "d-M", "d.M" };
	private static final Pattern RELATIVE = Pattern.compile("([+-])\\s*(\\d+)");
	/**
	 * Removes a leading weekday word such as "Mon " or "Mon, " before a digit, so text shown with
	 * the day of the week reads back as a date.
	 */
	private static final Pattern DAY_OF_WEEK = Pattern.compile("^[a-zA-Z]+,?\\s+(?=\\d)");

	private final boolean withDayOfWeek;

	public DateFormatter() {
		this(false);
	}

	/**
	 * @param withDayOfWeek true to show the day of the week before the date, e.g. "Mon 3 Mar 2014"
	 */
	public DateFormatter(boolean withDayOfWeek) {
		this.withDayOfWeek = withDayOfWeek;
		setValueClass(Date.class);
	}

	/**
	 * @return the date as "3 Mar 2014" in the default time zone; "" for no date
	 */
	public static String formatDate(Date date) {
		return formatDate(date, null);
	}

	/**
	 * @return the date as "3 Mar 2014" in the time zone (the default zone if null); "" for no date
	 */
	public static String formatDate(Date date, TimeZone timeZone) {
		return format(date, timeZone, DISPLAY_PATTERN);
	}

	static String format(Date date, TimeZone timeZone, String pattern) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
		return format.format(date);
	}

	/**
	 * Reads a date in any of the forms this formatter accepts.
	 *
	 * @return a calendar in the time zone (the default zone if null) set to midnight of that day
	 * @throws ParseException if the text is not a date
	 */
	static Calendar parseDate(String text, TimeZone timeZone) throws ParseException {
		TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
		Calendar result = Calendar.getInstance(zone);
		// The calendar starts at midnight of today, so the keyword and relative forms below need
		// only add days.
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		// Lower case is used only to match the keywords and the relative form. The patterns below
		// read the trimmed text as typed.
		String s = text.trim().toLowerCase();
		Matcher relative = RELATIVE.matcher(s);
		if ("today".equals(s) || "now".equals(s)) {
			return result;
		} else if ("tomorrow".equals(s)) {
			result.add(Calendar.DATE, 1);
			return result;
		} else if ("yesterday".equals(s)) {
			result.add(Calendar.DATE, -1);
			return result;
		} else if (relative.matches()) {
			// The sign gives the direction and spaces may follow it: "+7" is a week ahead, "- 3"
			// three days back.
			result.add(Calendar.DATE, ("-".equals(relative.group(1)) ? -1 : 1) * Integer.parseInt(relative.group(2)));
			return result;
		}
		s = DAY_OF_WEEK.matcher(text.trim()).replaceFirst("");
		Date date = parse(s, zone, FULL_PATTERNS);
		if (date != null) {
			result.setTime(date);
			return result;
		}
		// Tried only after every full pattern has failed. Otherwise "3/3" would also match the
		// start of "3/3/14".
		date = parse(s, zone, NO_YEAR_PATTERNS);
		if (date != null) {
			// The current year is read before setTime replaces the calendar with the parsed date,
			// which has no year of its own.
			int year = result.get(Calendar.YEAR);
			result.setTime(date);
			result.set(Calendar.YEAR, year);
			return result;
		}
		throw new ParseException("Not a date: " + text, 0);
	}

	private static Date parse(String text, TimeZone zone, String[] patterns) {
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects "31/2" instead of rolling it over into March.
			format.setLenient(false);
			format.setTimeZone(zone);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// The whole text must be used. A pattern that reads only a prefix, such as "d/M" on
			// "3/3/2014", does not count as a match.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return format((Date) value, null, withDayOfWeek ? "EEE " + DISPLAY_PATTERN : DISPLAY_PATTERN);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return parseDate(text, null).getTime();
	}
}
