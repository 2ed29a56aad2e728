// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** A date range that can be changed. */
public abstract class MutableDateRange extends DateRangeI {

	MutableDateRange(long start, long end, TimeZone zone, Locale locale) {
		super(start, end, zone, locale);
	}

	/** Sets a java.util.Calendar field of the start. */
	public void setStartField(int field, int value) {
		start = set(start, field, value);
	}

	/** Sets a java.util.Calendar field of the end. */
	public void setEndField(int field, int value) {
		end = set(end, field, value);
	}

	public void setStart(Calendar c) {
		start = c.getTimeInMillis();
	}

	/** @param endIncluded true when the given instant itself belongs to the range */
	public void setEnd(Calendar c, boolean endIncluded) {
		end = c.getTimeInMillis() + (endIncluded ? 1 : 0);
	}

	/** Moves the end so that {@link #getMillisSpanned(boolean, boolean)} with the same flags gives the milliseconds. */
	public void setMillisSpanned(long millis, boolean countStart, boolean countEnd) {
		end = start + millis + 1 - (countStart ? 1 : 0) - (countEnd ? 1 : 0);
	}

	/** Makes this range equal to another, time zone and locale included. */
	public void setToRange(DateRangeI r) {
		start = r.start;
		end = r.end;
		zone = r.zone;
		locale = r.locale;
	}

	/**
	 * Makes the range count whole units of the boundary type, beginning with the unit that holds the instant found
	 * align thousandths of the way from start to end.
	 */
	public void setSize(int boundaryType, int count, int align) {
		long at = start + (end - start) * align / 1000;
		start = floor(at, boundaryType, zone, locale);
		end = add(start, boundaryType, count, zone, locale);
	}

	private long set(long millis, int field, int value) {
		Calendar c = calendar(millis, zone, locale);
		c.set(field, value);
		return c.getTimeInMillis();
	}
}
