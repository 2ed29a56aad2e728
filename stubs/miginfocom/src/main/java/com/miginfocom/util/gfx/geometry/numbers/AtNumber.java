// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx.geometry.numbers;

/** A position (or size) given relative to a span from lo to hi. */
public abstract class AtNumber {

	protected final float value;

	protected AtNumber(float value) {
		this.value = value;
	}

	/** @return the position this number names in the span from lo to hi */
	public abstract float getValue(float lo, float hi);

	/** @return which point of a thing placed here sits at the position: 0 its start, 1 its end */
	public float getAlignment() {
		return 0;
	}
}
