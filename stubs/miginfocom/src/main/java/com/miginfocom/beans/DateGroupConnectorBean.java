// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.util.Date;

import com.miginfocom.calendar.datearea.DateAreaContainer;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

/** Makes a date area show the units (of a boundary type) around a date, e.g. the year a date spinner shows. */
public class DateGroupConnectorBean {

	private int boundaryType = DateRangeI.YEAR, expandCount = 1;
	private DateAreaContainer connected;
	private Date date = new Date();

	public void setBoundaryType(int type) {
		boundaryType = type;
		apply();
	}

	/** @param count how many units from the one holding the date are shown */
	public void setExpandCount(int count) {
		expandCount = count;
		apply();
	}

	public void setConnectedDateArea(DateAreaContainer container) {
		connected = container;
		apply();
	}

	public void setDate(Date date) {
		this.date = date;
		apply();
	}

	private void apply() {
		if (connected == null)
			return;
		long start = DateRangeI.floor(date.getTime(), boundaryType, null, null);
		long end = DateRangeI.add(start, boundaryType, expandCount, null, null);
		connected.getDateArea().setVisibleDateRange(new ImmutableDateRange(new Date(start), new Date(end), false, null, null));
	}
}
