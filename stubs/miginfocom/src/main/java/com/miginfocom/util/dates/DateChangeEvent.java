// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.dates;

import java.util.EventObject;

/** Tells that a range of a date area changed. */
public class DateChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** The type of event sent when the selected range changes. */
	public static final int SELECTED = 2;

	private final int type;
	private final transient ImmutableDateRange newRange;

	public DateChangeEvent(Object source, int type, ImmutableDateRange newRange) {
		super(source);
		this.type = type;
		this.newRange = newRange;
	}

	public int getType() {
		return type;
	}

	public ImmutableDateRange getNewRange() {
		return newRange;
	}
}
