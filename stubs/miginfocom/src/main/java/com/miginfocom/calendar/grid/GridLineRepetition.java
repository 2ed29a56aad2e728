// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

import java.awt.Paint;

import com.miginfocom.util.gfx.geometry.numbers.AtNumber;
import com.miginfocom.util.repetition.DefaultRepetition;

/** Grid lines drawn every interval-th line from an offset on, with a thickness and paint. */
public class GridLineRepetition extends DefaultRepetition {

	private final int thickness;
	private final Paint paint;
	private final Integer first, last;

	/** @param start where a line begins across the area (null: at its start); end likewise */
	public GridLineRepetition(int offset, int interval, AtNumber start, AtNumber end, int thickness, Paint paint) {
		this(offset, interval, start, end, thickness, paint, null, null);
	}

	/** @param first the first line index it applies to, or null; last likewise */
	public GridLineRepetition(int offset, int interval, AtNumber start, AtNumber end, int thickness, Paint paint, Integer first, Integer last) {
		super(offset, interval, start, end);
		this.thickness = thickness;
		this.paint = paint;
		this.first = first;
		this.last = last;
	}

	@Override
	public boolean matches(int index) {
		return super.matches(index) && (first == null || index >= first) && (last == null || index <= last);
	}

	public int getThickness() {
		return thickness;
	}

	public Paint getPaint() {
		return paint;
	}
}
