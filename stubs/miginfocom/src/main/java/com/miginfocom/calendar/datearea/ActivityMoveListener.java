// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.datearea;

import java.util.EventListener;

/** Listens for activities dragged in a date area. */
public interface ActivityMoveListener extends EventListener {

	void activityMoved(ActivityMoveEvent e);
}
