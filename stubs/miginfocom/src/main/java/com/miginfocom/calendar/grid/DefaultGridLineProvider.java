// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

/** Decides each grid line by the first repetition that matches its index. */
public class DefaultGridLineProvider {

	private final GridLineRepetition[] repetitions;

	public DefaultGridLineProvider(GridLineRepetition[] repetitions) {
		this.repetitions = repetitions;
	}

	/** @return the repetition that draws the line, or null when the line is not drawn */
	public GridLineRepetition getRepetition(int index) {
		for (GridLineRepetition r : repetitions)
			if (r.matches(index))
				return r;
		return null;
	}
}
