// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.grid;

/** Leaves out the lines that a repetition matches. */
public class OffsetException extends GridLineException {

	private final GridLineRepetition repetition;

	public OffsetException(GridLineRepetition repetition) {
		this.repetition = repetition;
	}

	@Override
	public boolean isException(int index) {
		return repetition.matches(index);
	}
}
