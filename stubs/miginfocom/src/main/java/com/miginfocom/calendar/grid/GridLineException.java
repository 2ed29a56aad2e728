// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

/** Names grid lines that are not to be drawn. */
public abstract class GridLineException {

	/** @return true if the line with the index is left out */
	public abstract boolean isException(int index);
}
