// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

/** Rounds the ends of a range to a multiple of some milliseconds of local time. */
public class MillisRounder {

	private final long millis;
	private final boolean roundStart, roundEnd, nearest;

	/**
	 * @param roundStart round the start (down, or to the nearest multiple)
	 * @param roundEnd round the end (up, or to the nearest multiple)
	 * @param nearest round both to the nearest multiple instead
	 */
	public MillisRounder(long millis, boolean roundStart, boolean roundEnd, boolean nearest) {
		this.millis = millis;
		this.roundStart = roundStart;
		this.roundEnd = roundEnd;
		this.nearest = nearest;
	}

	/** Rounds the range in place. @return the range */
	public MutableDateRange round(MutableDateRange r) {
		if (roundStart)
			r.start = round(r, r.start, false);
		if (roundEnd)
			r.end = round(r, r.end, true);
		return r;
	}

	private long round(DateRangeI r, long t, boolean up) {
		long offset = r.zone.getOffset(t), local = t + offset, down = Math.floorDiv(local, millis) * millis;
		long to = nearest ? (local - down >= millis / 2 ? down + millis : down) : (up && down != local ? down + millis : down);
		return to - offset;
	}
}
