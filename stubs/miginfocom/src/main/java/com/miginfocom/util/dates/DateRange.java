// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The plain changeable date range. */
public class DateRange extends MutableDateRange {

	/** An empty range at the current time. */
	public DateRange() {
		super(System.currentTimeMillis(), 0, null, null);
		end = start;
	}

	/**
	 * @param endIncluded true when the end instant itself belongs to the range
	 * @param zone null for the default time zone
	 * @param locale null for the default locale
	 */
	public DateRange(Date start, Date end, boolean endIncluded, TimeZone zone, Locale locale) {
		super(start.getTime(), end.getTime() + (endIncluded ? 1 : 0), zone, locale);
	}

	DateRange(long start, long end, TimeZone zone, Locale locale) {
		super(start, end, zone, locale);
	}
}
