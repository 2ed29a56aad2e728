// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.datearea;

import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.util.dates.ImmutableDateRange;

/** A component that shows a range of dates as a grid. */
public interface DateArea {

	ImmutableDateRange getVisibleDateRange();

	DateGrid getDateGrid();
}
