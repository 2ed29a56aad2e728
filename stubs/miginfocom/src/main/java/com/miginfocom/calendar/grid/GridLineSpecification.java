// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

/** Which grid lines a date area draws: the horizontal ones (indexed downwards) and the vertical ones (left to right). */
public class GridLineSpecification {

	private final DefaultGridLineProvider horizontal, vertical;

	public GridLineSpecification(DefaultGridLineProvider horizontal, DefaultGridLineProvider vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public DefaultGridLineProvider getHorizontal() {
		return horizontal;
	}

	public DefaultGridLineProvider getVertical() {
		return vertical;
	}
}
