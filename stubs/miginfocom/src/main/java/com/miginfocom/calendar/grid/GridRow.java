// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

/** A row (dimension 1) or column (dimension 0) of a date grid. */
public final class GridRow {

	private final int dimension, index;

	GridRow(int dimension, int index) {
		this.dimension = dimension;
		this.index = index;
	}

	@Override
	public String toString() {
		return (dimension == 0 ? "column " : "row ") + index;
	}
}
