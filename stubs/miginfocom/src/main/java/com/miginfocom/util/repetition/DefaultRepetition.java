// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.repetition;

import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/** Picks every interval-th item from an offset on, and the span (start to end) that a picked item covers. */
public class DefaultRepetition {

	private final int offset, interval;
	private final AtNumber start, end;

	/** @param start where a picked item begins in its span, or null for the span's start; end likewise */
	public DefaultRepetition(int offset, int interval, AtNumber start, AtNumber end) {
		this.offset = offset;
		this.interval = interval;
		this.start = start;
		this.end = end;
	}

	/** @return true if the item with the index is picked */
	public boolean matches(int index) {
		return index >= offset && (interval <= 0 ? index == offset : (index - offset) % interval == 0);
	}

	public AtNumber getStart() {
		return start;
	}

	public AtNumber getEnd() {
		return end;
	}
}
