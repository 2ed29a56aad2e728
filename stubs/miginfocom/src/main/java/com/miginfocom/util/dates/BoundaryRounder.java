// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.util.Locale;
import java.util.TimeZone;

/** Rounds the ends of a range to the boundaries of a calendar unit (see the boundary types of {@link DateRangeI}). */
public class BoundaryRounder {

	private final int boundaryType, minUnits;
	private final boolean roundStart, roundEnd, nearest;
	private final TimeZone zone;
	private final Locale locale;

	/**
	 * @param roundStart round the start (down, or to the nearest boundary)
	 * @param roundEnd round the end (up, or to the nearest boundary)
	 * @param nearest round both to the nearest boundary instead
	 * @param zone the zone of the boundaries; null for the range's own
	 * @param locale the locale of the boundaries (first day of the week); null for the range's own
	 * @param minUnits the least number of units the rounded range spans
	 */
	public BoundaryRounder(int boundaryType, boolean roundStart, boolean roundEnd, boolean nearest, TimeZone zone, Locale locale, int minUnits) {
		this.boundaryType = boundaryType;
		this.roundStart = roundStart;
		this.roundEnd = roundEnd;
		this.nearest = nearest;
		this.zone = zone;
		this.locale = locale;
		this.minUnits = minUnits;
	}

	/** Rounds the range in place. @return the range */
	public MutableDateRange round(MutableDateRange r) {
		TimeZone z = zone != null ? zone : r.zone;
		Locale l = locale != null ? locale : r.locale;
		if (roundStart)
			r.start = round(r.start, false, z, l);
		if (roundEnd)
			r.end = round(r.end, true, z, l);
		if (minUnits > 0)
			r.end = Math.max(r.end, DateRangeI.add(r.start, boundaryType, minUnits, z, l));
		return r;
	}

	private long round(long t, boolean up, TimeZone z, Locale l) {
		long down = DateRangeI.floor(t, boundaryType, z, l);
		if (down == t)
			return t;
		long next = DateRangeI.add(down, boundaryType, 1, z, l);
		return nearest ? (t - down < next - t ? down : next) : (up ? next : down);
	}
}
