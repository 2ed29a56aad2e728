// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx.geometry.numbers;

/** A position at the value itself, from the start of the span (a fixed size). */
public class AtFixed extends AtNumber {

	public AtFixed(float value) {
		super(value);
	}

	@Override
	public float getValue(float lo, float hi) {
		return lo + value;
	}
}
