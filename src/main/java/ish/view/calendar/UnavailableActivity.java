package ish.view.calendar;

import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.timetable.CalendarViewController;

import java.awt.Color;

import com.miginfocom.calendar.activity.AbstractActivity;
import com.miginfocom.util.dates.ImmutableDateRange;

/**
 * A period the timetable cannot use: another session sharing a room or tutor with the sessions shown, or an unavailable
 * rule (repeating as the rule does).
 */
public class UnavailableActivity extends AbstractActivity implements ISHActivity {

	private final Session session;
	private final UnavailableRule rule;
	/**
	 * Not final: set after construction, and only changes the colour.
	 */
	private PersistentObject relatedEntity;

	/**
	 * The time of another session, which is therefore busy.
	 */
	public UnavailableActivity(Session session) {
		// The busy period is the session's own date range.
		super(session.getBaseDateRange());
		this.session = session;
		this.rule = null;
		setSummary(session.getSummary());
	}

	/**
	 * The periods of an unavailable rule; the rule needs its start and end.
	 */
	public UnavailableActivity(UnavailableRule rule) {
		// The range is read in the rule's time zone; start and end must be set.
		super(new ImmutableDateRange(rule.getStartDateTime(), rule.getEndDateTime(), false, rule.getTimeZone(), null));
		this.session = null;
		this.rule = rule;
		// The recurrence makes the calendar repeat the period as the rule repeats.
		setRecurrence(rule.getRecurrence());
		setSummary(rule.getExplanation());
	}

	/**
	 * @return the busy session, or null for a rule
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * @return the rule, or null for a session
	 */
	public UnavailableRule getUnavailableRule() {
		return rule;
	}

	/**
	 * Marks the rule as one of a record whose timetable is shown (rather than of a room, site, tutor or the whole
	 * business).
	 */
	public void setRelatedEntity(PersistentObject relatedEntity) {
		this.relatedEntity = relatedEntity;
	}

	/**
	 * @return the colour of a rule: one of a record whose timetable is shown stands out from the others
	 */
	public Color getPreferredColour() {
		return relatedEntity != null ? CalendarViewController.ENTITY_RULE_COLOUR : CalendarViewController.UNAVAILABLE_RULE_COLOUR;
	}

	public String getHTMLInTooltip() {
		// The constructors set exactly one of session and rule, so rule is never null here when
		// session is null.
		return session != null ? session.getHTMLInTooltip() : rule.getHTMLExplanation();
	}
}
