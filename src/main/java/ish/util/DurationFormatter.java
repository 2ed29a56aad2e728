package ish.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatter of durations for the fields. The pattern names the units shown, largest first, each followed by its
 * quoted label: "d'd' H'h' m'min'" shows 90 minutes as "1h 30min" (units that are zero are left out), "m'min'" as
 * "90min". Users may type "1h 30min", "1.5h", "2 days", "1:30" (hours:minutes) or a bare number of the smallest
 * unit. The value is a Long counted in units of the given number of milliseconds (milliseconds by default).
 */
public class DurationFormatter extends DefaultFormatter {

	private static final long serialVersionUID = 1L;

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * A run of one letter, as in "HH", is one unit. The quoted label after it is optional.
	 */
	private static final Pattern PATTERN_FIELD = Pattern.compile("([dHms])+\\s*(?:'([^']*)')?");
	private static final Pattern AMOUNT = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([a-zA-Z]*)");
	private static final Pattern HOURS_MINUTES = Pattern.compile("(\\d+):(\\d{1,2})");

	private final String pattern;
	private final long unit;

	/**
	 * @param pattern the units to show, e.g. "d'd' H'h' m'min'"
	 */
	public DurationFormatter(String pattern) {
		this(pattern, 1L);
	}

	/**
	 * @param pattern the units to show, e.g. "d'd' H'h' m'min'"
	 * @param unit the number of milliseconds in one of the value, e.g. 60000 for a value in minutes
	 */
	public DurationFormatter(String pattern, long unit) {
		this.pattern = pattern;
		this.unit = unit;
		setValueClass(Long.class);
	}

	/**
	 * @param duration in milliseconds
	 * @param pattern the units to show, see the class comment
	 * @return the duration as text, "" for no duration
	 */
	public static String formatDuration(Long duration, String pattern) {
		if (duration == null) {
			return "";
		}
		List<Long> sizes = new ArrayList<Long>();
		List<String> labels = new ArrayList<String>();
		Matcher m = PATTERN_FIELD.matcher(pattern);
		while (m.find()) {
			sizes.add(unitSize(m.group(1).charAt(0)));
			labels.add(m.group(2) == null ? "" : m.group(2));
		}
		// Works on the absolute value and puts the sign back at the end: -5,400,000 ms is "-1h
		// 30min".
		long rest = Math.abs(duration);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < sizes.size(); i++) {
			// Example with "d'd' H'h' m'min'" and 5,400,000 ms: 0 days (left out), 1 hour leaving
			// 1,800,000, then 30 minutes.
			long amount = rest / sizes.get(i);
			rest -= amount * sizes.get(i);
			// zero units are left out, but the last one is shown when nothing was
			if (amount != 0 || (i == sizes.size() - 1 && result.length() == 0)) {
				result.append(result.length() == 0 ? "" : " ").append(amount).append(labels.get(i));
			}
		}
		if (duration < 0) {
			result.insert(0, '-');
		}
		return result.toString();
	}

	/**
	 * @return the minutes between the dates (rounded), or null if either is missing
	 */
	public static Integer parseDurationInMinutes(Date start, Date end) {
		if (start == null || end == null) {
			return null;
		}
		// Rounds to the nearest minute: 90,000 ms (1.5 min) gives 2.
		return Math.round((end.getTime() - start.getTime()) / (float) MINUTE);
	}

	/**
	 * @param duration in milliseconds
	 * @return the duration in hours, to two decimal places
	 */
	public static BigDecimal parseDurationInHours(long duration) {
		// 5,400,000 ms gives 1.50; half-up rounding applies to the second decimal place.
		return new BigDecimal(duration).divide(new BigDecimal(HOUR), 2, RoundingMode.HALF_UP);
	}

	private static long unitSize(char c) {
		switch (c) {
		case 'd':
			return DAY;
		case 'H':
			return HOUR;
		case 'm':
			return MINUTE;
		default:
			// 's' and any other letter the pattern allows count as seconds.
			return 1000L;
		}
	}

	private static long unitSize(String word, long smallest) throws ParseException {
		String w = word.toLowerCase();
		// A number without a word is in the pattern's smallest unit: "90" with "H'h' m'min'" is 90
		// minutes.
		if (w.length() == 0) {
			return smallest;
		} else if (w.startsWith("d")) {
			return DAY;
		} else if (w.startsWith("h")) {
			return HOUR;
		} else if (w.startsWith("m")) {
			return MINUTE;
		} else if (w.startsWith("s")) {
			return 1000L;
		}
		throw new ParseException("Not a unit of time: " + word, 0);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "";
		}
		return formatDuration(((Number) value).longValue() * unit, pattern);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		long millis;
		Matcher hm = HOURS_MINUTES.matcher(s);
		if (hm.matches()) {
			// "1:30" is 5,400,000 ms whatever the pattern. Minutes are not limited to 59: "1:75"
			// is 2h 15min.
			millis = Long.parseLong(hm.group(1)) * HOUR + Long.parseLong(hm.group(2)) * MINUTE;
		} else {
			// Starts at a day, so with no unit in the pattern a bare number counts as days.
			long smallest = DAY;
			Matcher f = PATTERN_FIELD.matcher(pattern);
			while (f.find()) {
				smallest = Math.min(smallest, unitSize(f.group(1).charAt(0)));
			}
			BigDecimal total = BigDecimal.ZERO;
			Matcher m = AMOUNT.matcher(s);
			int end = 0;
			while (m.find()) {
				// Only spaces and commas may stand between amounts, as in "1h, 30min". Any other
				// text is an error at that position.
				if (s.substring(end, m.start()).trim().replace(",", "").length() > 0) {
					throw new ParseException("Not a duration: " + text, end);
				}
				total = total.add(new BigDecimal(m.group(1)).multiply(new BigDecimal(unitSize(m.group(2), smallest))));
				end = m.end();
			}
			// An end of zero means no amount was found. Text left over after the last amount is
			// also rejected.
			if (end == 0 || s.substring(end).trim().length() > 0) {
				throw new ParseException("Not a duration: " + text, end);
			}
			// Fractions are summed exactly, then rounded to whole milliseconds: "1.5h" is
			// 5,400,000.
			millis = total.setScale(0, RoundingMode.HALF_UP).longValue();
		}
		// Converts to the value's unit, rounding: with a unit of 60000, "90s" is 1.5 and gives 2.
		return Math.round(millis / (double) unit);
	}
}
