// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.layout;

import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/**
 * How a date area places activities: each occurrence's range (rounded first, if a rounder is given) covers a stretch of
 * a grid line; the place rectangle is taken inside that stretch, and overlapping activities share it. Across the time
 * axis they are given the size each (if set, else an equal share), with the gap between them.
 */
public abstract class ActivityLayout {

	private final AtNumber gap, size, minLength;
	private final AbsRect place;
	private final BoundaryRounder rounder;

	protected ActivityLayout(AtNumber gap, AbsRect place, AtNumber size, AtNumber minLength, BoundaryRounder rounder) {
		this.gap = gap;
		this.place = place;
		this.size = size;
		this.minLength = minLength;
		this.rounder = rounder;
	}

	public int getGap() {
		return gap != null ? Math.max(0, Math.round(gap.getValue(0, 0))) : 0;
	}

	public AbsRect getPlace() {
		return place;
	}

	/** @return the size of each activity across the time axis, or 0 to share the room equally */
	public int getSize() {
		return size != null ? Math.round(size.getValue(0, 0)) : 0;
	}

	/** @return the least length of an activity along the time axis */
	public int getMinLength() {
		return minLength != null ? Math.round(minLength.getValue(0, 0)) : 12;
	}

	public BoundaryRounder getRounder() {
		return rounder;
	}
}
