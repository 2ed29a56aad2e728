// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity;

import javax.swing.JComponent;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.states.StatesI;

/** Something that takes place over a date range and is shown in date areas. */
public interface Activity {

	ImmutableDateRange getBaseDateRange();

	/** Moves the activity (a date area does so when the user drags it). */
	void setBaseDateRange(ImmutableDateRange range);

	DateRangeI getDateRangeForReading();

	/** @return the layer; activities of higher layers are drawn on top */
	int getLayerIndex();

	StatesI getStates();

	/** @return the text of the "$summary$" template */
	String getSummary();

	/** @return the views of the activity in the container for the occurrences that overlap the range */
	ActivityView[] getViews(JComponent container, InteractionListener listener, DateRangeI withinRange);

	Object getProperty(PropertyKey key);

	/** Sets a property, firing a change event when fireChangeEvent says so (null: if the value changed). @return the old value */
	Object setPropertySilent(PropertyKey key, Object value, Boolean fireChangeEvent);
}
