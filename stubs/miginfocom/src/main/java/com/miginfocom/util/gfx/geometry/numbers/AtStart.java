// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx.geometry.numbers;

/** A position at the start of the span plus the value. */
public class AtStart extends AtNumber {

	public AtStart(float value) {
		super(value);
	}

	@Override
	public float getValue(float lo, float hi) {
		return lo + value;
	}
}
