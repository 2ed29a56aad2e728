// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A read-only date range from start (included) to end (excluded), with the time zone and locale its calendar fields
 * are read in. Boundary types name calendar units: 41 year, 42 month, 43 week, 44 day, 45 hour, 46 minute, 47 second;
 * 48 stands for a whole range rather than a unit.
 */
public abstract class DateRangeI {

	public static final int YEAR = 41, MONTH = 42, WEEK = 43, DAY = 44, HOUR = 45, MINUTE = 46, SECOND = 47, WHOLE = 48;
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	long start, end;
	TimeZone zone;
	Locale locale;

	DateRangeI(long start, long end, TimeZone zone, Locale locale) {
		this.start = start;
		this.end = end;
		this.zone = zone != null ? zone : TimeZone.getDefault();
		this.locale = locale != null ? locale : Locale.getDefault();
	}

	public long getStartMillis() {
		return start;
	}

	public long getEndMillis() {
		return end;
	}

	public Date getStartTime() {
		return new Date(start);
	}

	public Date getEndTime() {
		return new Date(end);
	}

	/** @return a new GregorianCalendar set to the start */
	public Calendar getStart() {
		return calendar(start, zone, locale);
	}

	/** @return a new GregorianCalendar set to the (excluded) end */
	public Calendar getEnd() {
		return calendar(end, zone, locale);
	}

	public int getStartField(int field) {
		return getStart().get(field);
	}

	public int getEndField(int field) {
		return getEnd().get(field);
	}

	public boolean isSorted() {
		return start <= end;
	}

	public boolean isContaining(long millis, boolean endIncluded) {
		return millis >= start && (millis < end || endIncluded && millis == end);
	}

	/** A zero length range overlaps the ranges that contain its instant. */
	public boolean isOverlapping(DateRangeI r) {
		return r != null && (start < r.end && r.start < end || start == r.start);
	}

	/** @return the milliseconds from start to end, counting the start and the end millisecond themselves as asked */
	public long getMillisSpanned(boolean countStart, boolean countEnd) {
		return Math.max(0, end - start - 1 + (countStart ? 1 : 0) + (countEnd ? 1 : 0));
	}

	public ImmutableDateRange getImmutable() {
		return new ImmutableDateRange(start, end, zone, locale);
	}

	public MutableDateRange getDateRangeClone() {
		return new DateRange(start, end, zone, locale);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DateRangeI && ((DateRangeI) o).start == start && ((DateRangeI) o).end == end;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(start) * 31 + Long.hashCode(end);
	}

	@Override
	public String toString() {
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
		f.setTimeZone(zone);
		return f.format(getStartTime()) + " - " + f.format(getEndTime());
	}

	static GregorianCalendar calendar(long millis, TimeZone zone, Locale locale) {
		GregorianCalendar c = new GregorianCalendar(zone != null ? zone : TimeZone.getDefault(), locale != null ? locale : Locale.getDefault());
		c.setTimeInMillis(millis);
		return c;
	}

	/** @return the start of the unit of the boundary type that holds the instant */
	public static long floor(long millis, int boundaryType, TimeZone zone, Locale locale) {
		Calendar c = calendar(millis, zone, locale);
		switch (boundaryType) { // each unit also clears the fields of the smaller ones
			case WHOLE:
				return millis;
			case WEEK:
				c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
				return floor(c.getTimeInMillis(), DAY, zone, locale);
			case YEAR:
				c.set(Calendar.MONTH, 0);
			case MONTH:
				c.set(Calendar.DAY_OF_MONTH, 1);
			case DAY:
				c.set(Calendar.HOUR_OF_DAY, 0);
			case HOUR:
				c.set(Calendar.MINUTE, 0);
			case MINUTE:
				c.set(Calendar.SECOND, 0);
			case SECOND:
				c.set(Calendar.MILLISECOND, 0);
				return c.getTimeInMillis();
			default:
				throw new IllegalArgumentException("Unknown boundary type " + boundaryType);
		}
	}

	/** @return the instant count units of the boundary type after the given one */
	public static long add(long millis, int boundaryType, int count, TimeZone zone, Locale locale) {
		if (boundaryType < YEAR || boundaryType > SECOND)
			throw new IllegalArgumentException("Unknown boundary type " + boundaryType);
		Calendar c = calendar(millis, zone, locale);
		c.add(FIELDS[boundaryType - YEAR], count);
		return c.getTimeInMillis();
	}
}
