package ish.view.calendar;

import com.miginfocom.calendar.activity.Activity;

/**
 * An activity the timetable calendar shows: a session, the proposed new sessions of a class, or a period some resource
 * is unavailable.
 */
public interface ISHActivity extends Activity {

	/**
	 * @return the HTML shown as tooltip of the activity in the calendar
	 */
	String getHTMLInTooltip();
}
