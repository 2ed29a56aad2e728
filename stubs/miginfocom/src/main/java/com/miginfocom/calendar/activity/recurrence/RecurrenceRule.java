// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity.recurrence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.MutableDateRange;

/** Repeats an occurrence every interval units of a calendar field, a number of times or until a date (or forever). */
public class RecurrenceRule implements Recurrence {

	private final int frequency, interval;
	private Integer repetitionCount;
	private Calendar untilDate;

	/**
	 * @param frequency the java.util.Calendar field that the occurrences step by (e.g. Calendar.WEEK_OF_YEAR)
	 * @param interval how many of those each step is
	 */
	public RecurrenceRule(int frequency, int interval) {
		this.frequency = frequency;
		this.interval = interval;
	}

	/** @param count the number of occurrences, or null for no limit */
	public void setRepetitionCount(Integer count) {
		repetitionCount = count;
	}

	/** @param until the last instant an occurrence may start at, or null for no limit */
	public void setUntilDate(Calendar until) {
		untilDate = until;
	}

	@Override
	public ArrayList<MutableDateRange> getDateRanges(DateRangeI base, DateRangeI within, boolean overlapping) {
		ArrayList<MutableDateRange> ranges = new ArrayList<>();
		long length = base.getEndMillis() - base.getStartMillis();
		for (int i = 0; repetitionCount == null || i < repetitionCount; i++) {
			Calendar c = base.getStart();
			c.add(frequency, interval * i);
			long start = c.getTimeInMillis();
			if (untilDate != null && start > untilDate.getTimeInMillis() || within != null && start >= within.getEndMillis())
				break;
			DateRange r = new DateRange(c.getTime(), new Date(start + length), false, c.getTimeZone(), null);
			if (within == null || r.isOverlapping(within))
				ranges.add(r);
			if (interval <= 0 || within == null && repetitionCount == null && untilDate == null)
				break;
		}
		return ranges;
	}
}
