// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/** A preferred size, kept between an optional minimum and maximum. */
public class SizeSpec {

	private final AtNumber preferred, min, max;

	public SizeSpec(AtNumber preferred, AtNumber min, AtNumber max) {
		this.preferred = preferred;
		this.min = min;
		this.max = max;
	}

	public int getPreferred() {
		float p = preferred.getValue(0, 0);
		if (min != null)
			p = Math.max(p, min.getValue(0, 0));
		if (max != null)
			p = Math.min(p, max.getValue(0, 0));
		return Math.round(p);
	}
}
