// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx.geometry.numbers;

/** A position at the end of the span plus the value. */
public class AtEnd extends AtNumber {

	public AtEnd(float value) {
		super(value);
	}

	@Override
	public float getValue(float lo, float hi) {
		return hi + value;
	}

	@Override
	public float getAlignment() {
		return 1;
	}
}
