// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.layout;

import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/** Places activities by their time (see {@link ActivityLayout}). */
public class TimeBoundsLayout extends ActivityLayout {

	/**
	 * @param x1 the place rectangle's left edge in the stretch an activity covers; y1, x2, y2 its other edges
	 * @param alignment, maxSize, layoutContexts kept for the callers; this stand-in lays out every activity alike
	 * @param size the size across the time axis, or null for an equal share
	 * @param minSize the least length along the time axis
	 * @param rounder rounds each range before it is placed, or null
	 */
	public TimeBoundsLayout(AtNumber gap, AtNumber x1, AtNumber x2, AtNumber y1, AtNumber y2, int alignment, AtNumber size, AtNumber minSize, AtNumber maxSize,
			String[] layoutContexts, BoundaryRounder rounder) {
		super(gap, new AbsRect(x1, y1, x2, y2, null, null, null), size, minSize, rounder);
	}
}
