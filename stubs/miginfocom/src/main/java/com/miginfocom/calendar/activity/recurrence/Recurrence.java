// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity.recurrence;

import java.util.ArrayList;

import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.MutableDateRange;

/** How an activity repeats. */
public interface Recurrence {

	/**
	 * @param base the range of the first occurrence
	 * @param within the range to look in
	 * @param overlapping true: the occurrences that overlap the range; false: at least those that start in it (a
	 *            {@link RecurrenceRule} gives every occurrence that overlaps the range either way: the clash check of a
	 *            busy period asks with false and tests the overlap itself)
	 * @return the ranges of those occurrences, in order
	 */
	ArrayList<MutableDateRange> getDateRanges(DateRangeI base, DateRangeI within, boolean overlapping);
}
