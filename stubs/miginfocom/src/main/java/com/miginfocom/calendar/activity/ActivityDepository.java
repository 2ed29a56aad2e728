// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The activities of one context, which the date areas of that context show. */
public class ActivityDepository {

	private static final Map<String, ActivityDepository> INSTANCES = new HashMap<>();

	private final List<Activity> activities = new ArrayList<>();
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

	private ActivityDepository() {
	}

	/** @return the depository of the context, made when first asked for */
	public static synchronized ActivityDepository getInstance(String context) {
		return INSTANCES.computeIfAbsent(context, c -> new ActivityDepository());
	}

	/** @param broker who brokers the activities */
	public void addBrokedActivities(Collection<? extends Activity> added, Object broker) {
		activities.addAll(added);
		fireChanged();
	}

	public void removeBrokedActivity(Activity activity) {
		if (activities.remove(activity))
			fireChanged();
	}

	public void removeAllBrokedActivities() {
		activities.clear();
		fireChanged();
	}

	/** @return a copy of the activities */
	public List<Activity> getActivities() {
		return new ArrayList<>(activities);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireChanged() {
		for (ChangeListener l : listeners)
			l.stateChanged(new ChangeEvent(this));
	}
}
