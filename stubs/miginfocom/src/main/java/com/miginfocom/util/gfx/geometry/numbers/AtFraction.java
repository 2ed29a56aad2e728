// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx.geometry.numbers;

/** A position at the fraction of the span given by the value. */
public class AtFraction extends AtNumber {

	public AtFraction(float value) {
		super(value);
	}

	@Override
	public float getValue(float lo, float hi) {
		return lo + (hi - lo) * value;
	}

	@Override
	public float getAlignment() {
		return value;
	}
}
