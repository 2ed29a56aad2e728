// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.layout;

import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/**
 * Places activities in rows of a fixed size inside a place rectangle (see {@link ActivityLayout}). The other arguments
 * are kept for the callers; this stand-in stacks the rows from the top.
 */
public class FlexGridLayout extends ActivityLayout {

	/**
	 * @param gap between the rows
	 * @param rowSize the size of each row
	 */
	public FlexGridLayout(AtNumber x, AtNumber gap, boolean fillX, boolean fillY, int alignment, Integer maxRows, int rowSize, int minRows, int sortOrder,
			AbsRect place, String[] layoutContexts) {
		super(gap, place, new AtFixed(rowSize), null, null);
	}
}
