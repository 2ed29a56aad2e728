// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.datearea;

import java.awt.event.InputEvent;
import java.util.EventObject;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.MutableDateRange;

/**
 * An activity dropped at a new place of a date area (the source). Listeners may change the new range, e.g. set it back
 * to the activity's own to refuse the move.
 */
public class ActivityMoveEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Activity activity;
	private final transient MutableDateRange newRange;
	private final InputEvent event;

	public ActivityMoveEvent(DefaultDateArea source, Activity activity, MutableDateRange newRange, InputEvent event) {
		super(source);
		this.activity = activity;
		this.newRange = newRange;
		this.event = event;
	}

	public Activity getActivity() {
		return activity;
	}

	public MutableDateRange getNewRange() {
		return newRange;
	}

	/** @return the mouse event of the drop */
	public InputEvent getEvent() {
		return event;
	}
}
