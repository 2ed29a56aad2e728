// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.activity.view.DefaultActivityView;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.states.States;
import com.miginfocom.util.states.StatesI;

/** An activity that keeps its date range and other properties in a map; a recurrence repeats it. */
public abstract class AbstractActivity implements Activity {

	public static final PropertyKey BASE_DATE_RANGE = PropertyKey.getKey("baseDateRange", ImmutableDateRange.class);
	public static final PropertyKey PROP_SUMMARY = PropertyKey.getKey("summary", String.class);
	public static final PropertyKey PROP_LAYER_INDEX = PropertyKey.getKey("layerIndex", Integer.class);
	public static final PropertyKey PROP_RECURRENCE = PropertyKey.getKey("recurrence", Recurrence.class);

	private final Map<PropertyKey, Object> properties = new HashMap<>();
	private final States states = new States();

	protected AbstractActivity(ImmutableDateRange range) {
		properties.put(BASE_DATE_RANGE, range);
	}

	@Override
	public ImmutableDateRange getBaseDateRange() {
		return (ImmutableDateRange) properties.get(BASE_DATE_RANGE);
	}

	@Override
	public void setBaseDateRange(ImmutableDateRange range) {
		setPropertySilent(BASE_DATE_RANGE, range, null);
	}

	@Override
	public DateRangeI getDateRangeForReading() {
		return getBaseDateRange();
	}

	@Override
	public int getLayerIndex() {
		Integer i = (Integer) properties.get(PROP_LAYER_INDEX);
		return i != null ? i : 0;
	}

	@Override
	public StatesI getStates() {
		return states;
	}

	@Override
	public String getSummary() {
		return (String) properties.get(PROP_SUMMARY);
	}

	public void setSummary(String summary) {
		setPropertySilent(PROP_SUMMARY, summary, null);
	}

	/** @return the recurrence, or null if the activity happens once */
	public Recurrence getRecurrence() {
		return (Recurrence) properties.get(PROP_RECURRENCE);
	}

	public void setRecurrence(Recurrence recurrence) {
		setPropertySilent(PROP_RECURRENCE, recurrence, null);
	}

	@Override
	public Object getProperty(PropertyKey key) {
		return properties.get(key);
	}

	/** Activities of this kind have no listeners, so no change event is fired. */
	@Override
	public Object setPropertySilent(PropertyKey key, Object value, Boolean fireChangeEvent) {
		key.checkTypeOfValue(value);
		return value == null ? properties.remove(key) : properties.put(key, value);
	}

	@Override
	public ActivityView[] getViews(JComponent container, InteractionListener listener, DateRangeI withinRange) {
		List<ActivityView> views = new ArrayList<>();
		Recurrence recurrence = getRecurrence();
		if (recurrence != null) {
			for (MutableDateRange r : recurrence.getDateRanges(getBaseDateRange(), withinRange, true))
				views.add(new DefaultActivityView(container, this, listener, r.getImmutable()));
		} else if (getBaseDateRange().isOverlapping(withinRange))
			views.add(new DefaultActivityView(container, this, listener, null));
		return views.toArray(new ActivityView[0]);
	}
}
