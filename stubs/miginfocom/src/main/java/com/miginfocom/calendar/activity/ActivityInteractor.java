// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.calendar.activity;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;

/**
 * Holds the overrides of how activity shapes are drawn, by shape name and property, and fills in the text templates of
 * activities: {@link #TEMPL_START_TIME}, {@link #TEMPL_END_TIME_EXCL} and "$summary$".
 */
public final class ActivityInteractor {

	public static final String TEMPL_START_TIME = "$startTime$";
	public static final String TEMPL_END_TIME_EXCL = "$endTimeExcl$";
	private static final String TEMPL_SUMMARY = "$summary$";

	private static final Map<String, OverrideFilter> OVERRIDES = new HashMap<>();

	private ActivityInteractor() {
	}

	/** Overrides a property of the shapes of that name for all activities. @return the override it replaces */
	public static synchronized OverrideFilter setStaticOverride(String shapeName, PropertyKey key, OverrideFilter filter) {
		return OVERRIDES.put(shapeName + '|' + key.getName(), filter);
	}

	/** @return the overridden value of the shape's property for the subject, or the default when none is set */
	public static synchronized Object getOverride(String shapeName, PropertyKey key, Object subject, Object defaultObject) {
		OverrideFilter f = OVERRIDES.get(shapeName + '|' + key.getName());
		return f != null ? f.getOverride(subject, defaultObject) : defaultObject;
	}

	/** @return the template with the view's values filled in */
	public static String expand(String template, ActivityView view) {
		if (template == null || template.indexOf('$') < 0)
			return template;
		DateRangeI r = view.getViewDateRange();
		DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
		String summary = view.getModel().getSummary();
		return template.replace(TEMPL_START_TIME, time.format(r.getStartTime())).replace(TEMPL_END_TIME_EXCL, time.format(r.getEndTime()))
				.replace(TEMPL_SUMMARY, summary != null ? summary : "");
	}
}
