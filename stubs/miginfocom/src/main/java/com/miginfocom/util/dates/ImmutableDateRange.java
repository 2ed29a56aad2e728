// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A date range that cannot change. */
public final class ImmutableDateRange extends DateRangeI {

	/** An empty range at the current time. */
	public ImmutableDateRange() {
		super(System.currentTimeMillis(), 0, null, null);
		end = start;
	}

	/**
	 * @param endIncluded true when the end instant itself belongs to the range
	 * @param zone null for the default time zone
	 * @param locale null for the default locale
	 */
	public ImmutableDateRange(Date start, Date end, boolean endIncluded, TimeZone zone, Locale locale) {
		super(start.getTime(), end.getTime() + (endIncluded ? 1 : 0), zone, locale);
	}

	ImmutableDateRange(long start, long end, TimeZone zone, Locale locale) {
		super(start, end, zone, locale);
	}

	@Override
	public ImmutableDateRange getImmutable() {
		return this;
	}
}
