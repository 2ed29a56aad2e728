package ish.oncourse.cayenne;

import java.util.List;

import org.apache.cayenne.exp.Expression;

/**
 * A record with a timetable of its own: its sessions and the periods it is unavailable.
 */
public interface CalendarEnabled extends PersistentObjectI {

	/**
	 * @return the title of the record's calendar
	 */
	String calendarTitle();

	/**
	 * @return the qualifier on Session that selects the sessions of this record
	 */
	Expression getSessionsExpression();

	/**
	 * @return the unavailable rules attached to this record
	 */
	List<UnavailableRule> getUnavailableRules();
}
