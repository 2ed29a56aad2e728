// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity.view;

import javax.swing.JComponent;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.ImmutableDateRange;

/** One occurrence of an activity as shown in one container. */
public interface ActivityView {

	Activity getModel();

	JComponent getContainer();

	/** @return the range of the occurrence shown */
	ImmutableDateRange getViewDateRange();

	/** @param listener where the container sends the interactions with this view */
	void setInteractionListener(InteractionListener listener);

	InteractionListener getInteractionListener();

	void repaint();

	/** Marks the view's place as stale so the container lays it out again. */
	void invalidate();
}
