/*
 * Models a busy period that may repeat, tied through a rule relation to one contact, course, room
 * or site, or to the whole business when no relation is set. The start and end getters widen
 * all-day periods to whole days. getRecurrence builds a repeat rule from frequency, interval,
 * count and until date, and intersects uses those widened times and that rule to test overlap with
 * a date range. getTimeZone takes the zone from a linked room's site or a linked site and feeds
 * both. The class also supplies a table column model, renderers, HTML explanation text and clash
 * messages for display.
 */
package ish.oncourse.cayenne;

import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.recurrence.RecurrenceRule;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;

import ish.common.types.SessionRepetitionType;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._UnavailableRule;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.cell.TableCellRendererDateTime;
import ish.validation.ValidationFailure;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("all")
public class UnavailableRule extends _UnavailableRule {

	private static final long serialVersionUID = 1L;

	public final static Set<String> allPropertyKeys = _UnavailableRule._PropertyKeys;

	private static Logger logger = Logger.getLogger(UnavailableRule.class);

	/**
	 * Computed key with no stored column: getValueForKey answers it with endsDescription.
	 */
	public static String ENDS_DESCRIPTION_PROPERTY = "ends_description";
	public final static String	SKIP_WEEKENDS	= "skipWeekeds";
	public static final String ENDING_NEVER = "Never";
	public static final String ENDING_AFTER = "After";
	public static final String ENDING_ON = "On date";
	/**
	 * Each label maps to itself. The LinkedHashMap keeps the order Never, After, On date, and the
	 * map is wrapped unmodifiable.
	 */
	public static final Map<String, String> StandardRepetitionEndings;

    static {
        Map<String, String> repetitionTypes = new LinkedHashMap<String, String>();
        repetitionTypes.put(ENDING_NEVER, ENDING_NEVER);
        repetitionTypes.put(ENDING_AFTER, ENDING_AFTER);
        repetitionTypes.put(ENDING_ON, ENDING_ON);
        StandardRepetitionEndings = Collections.unmodifiableMap(repetitionTypes);
    }

	/**
	 * The "Repeat" column reads the computed ENDS_DESCRIPTION_PROPERTY key, so its text comes from
	 * endsDescription rather than a stored field.
	 */
	public static PersistentObjectTableColumnModel createTableColumnModelForUnavailableRules()
	{
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(UnavailableRule.class);
		model.addColumn(new PersistentObjectTableColumn("startDateTime", "Event starts"));
		model.addColumn(new PersistentObjectTableColumn("endDateTime", "Event ends"));
		model.addColumn(new PersistentObjectTableColumn(UnavailableRule.ENDS_DESCRIPTION_PROPERTY, "Repeat"));
		model.addColumn(new PersistentObjectTableColumn("recurrenceFrequency", "Every"));
		model.addColumn(new PersistentObjectTableColumn("explanation", "Explanation"));
		return model;
	}

	/**
	 * Only the three date keys get a date-time renderer. Every other key gets null.
	 */
	public static TableCellRenderer getDefaultRendererForKey(String key)
	{
		if("startDateTime".equals(key) ||
				"endDateTime".equals(key) ||
				"untilDateTime".equals(key)){
			return new TableCellRendererDateTime();
		}else{
			return null;
		}
	}

	
	@Override
	public void setValueForKey(String key, Object value) {
		// Changing the frequency also sets the interval before the frequency itself. CUSTOM_CHOICE
		// keeps an existing interval or starts it at 1, NONE_CHOICE clears it, and any other
		// choice resets it to 1. The choices are compared by identity.
		if ("recurrenceFrequency".equals(key)) {
			//handle special cases for recurrence_... 
			if (SessionRepetitionType.CUSTOM_CHOICE == value) {
				if (getRecurrenceInterval() == null) {
					setRecurrenceInterval(1);
				}
			} else if (SessionRepetitionType.NONE_CHOICE == value) {
				setRecurrenceInterval(null);
			} else {
				setRecurrenceInterval(1);
			}
			// The value must be a SessionRepetitionType, or the cast throws.
			setRecurrenceFrequency((SessionRepetitionType)value);
		} else {
			super.setValueForKey(key, value);
		}
	}
	
	@Override
	public Object getValueForKey(String key) {
		if (ENDS_DESCRIPTION_PROPERTY.equals(key)) {
			return endsDescription();
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * A count wins over an until date, and an until date wins over an open-ended repeat. For
	 * example, a count of 5 gives "5 times" even when an until date is set. A rule with no repeat
	 * settings gives an empty string.
	 */
	public String endsDescription() {
		if (getRepetitionCount() != null) {
			return getRepetitionCount() + " times";
		} else if (this.getUntilDateTime() != null) {
			// The date is appended with Date's default toString text.
			return "until " + getUntilDateTime();
		} else if (getRecurrenceFrequency() != null && getRecurrenceInterval() != null) {
			return "forever";
		}
		return "";
	}
	
	@Override
	public Date getEndDateTime() {
		// All-day end becomes the last millisecond of its day: midnight plus 86,400,000 ms minus
		// 1. An end of 14:30 becomes 23:59:59.999 the same day. Truncation uses the default time
		// zone.
		if (super.getEndDateTime()!=null && Boolean.TRUE.equals(this.getAllDay())) {
			return new Date(DateUtils.truncate(super.getEndDateTime(), Calendar.DATE).getTime() + 1000 * 60 * 60 * 24 - 1);  
		} else {
			return super.getEndDateTime();
		}
	}
	
	@Override
	public Date getStartDateTime() {
		if (super.getStartDateTime() != null && Boolean.TRUE.equals(getAllDay())) {
			// All-day start is truncated to midnight of its day.
			return DateUtils.truncate(super.getStartDateTime(), Calendar.DATE);
		} else {
			return super.getStartDateTime();
		}
	}

	/**
	 * Create a dated range rule.
	 * @param context the CayenneContext to associate the objects with
	 * @param entity the Course, Room, Site or Contact to which the rule applies,
	 * a blank argument applies the rule to the whole college
	 */
	public static UnavailableRule newRuleForEntity(CayenneContext context, final PersistentObject entity) {
		UnavailableRule rule = (UnavailableRule) ((org.apache.cayenne.CayenneContext) context).newObject(UnavailableRule.class);
		// The relation stays null for a null entity or an unlisted type, so the rule then applies
		// to the whole business.
		UnavailableRuleRelation relation = null;
		if (entity!=null) {
			if (entity instanceof Contact) {
				relation = (ContactUnavailableRuleRelation) ((org.apache.cayenne.CayenneContext) context).newObject(ContactUnavailableRuleRelation.class);
			} else if (entity instanceof Course) {
				relation = (CourseUnavailableRuleRelation) ((org.apache.cayenne.CayenneContext) context).newObject(CourseUnavailableRuleRelation.class);
			} else if (entity instanceof Room) {
				relation = (RoomUnavailableRuleRelation) ((org.apache.cayenne.CayenneContext) context).newObject(RoomUnavailableRuleRelation.class);
			} else if (entity instanceof Site) {
				relation = (SiteUnavailableRuleRelation) ((org.apache.cayenne.CayenneContext) context).newObject(SiteUnavailableRuleRelation.class);
			}
			if (relation != null) {
				// The entity is cast to CalendarEnabled, so it must implement that type. The
				// relation is attached to the new rule.
				relation.setEntity((CalendarEnabled) entity);
				rule.setRuleRelation(relation);
			}
		}
		return rule;
	}

	public String getHTMLExplanation() {
		// A missing relation and a relation with no entity both take the "Whole of business"
		// branch below.
		PersistentObject object = (PersistentObject) (getRuleRelation()==null ? null : getRuleRelation().getEntity());
		String exp = "<html><strong>";
		if (object != null) {
			// An entity that is not CalendarEnabled adds no title line.
			if (object instanceof CalendarEnabled) {
				exp += ((CalendarEnabled)object).calendarTitle() + "<br>";  
			}
		} else {
			exp += "<em style=\"color:gray;\">Whole of business</em><br>";
		}
		return exp + "</strong>"+ (super.getExplanation()==null ? "" : super.getExplanation()) + "</html>";
	}

	/**
	 * Returns early when an ish ValidationResult reports this object as already validated. That
	 * check is keyed with Session.class.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		// skip if this rule has already been validated within this result
		if( result instanceof ish.validation.ValidationResult)
		{
			if(((ish.validation.ValidationResult) result).isValidated(this, Session.class))
			{
				return;
			}
		}
		
		super.validateForSave(result);

		// Deleted rules get only the superclass checks.
		if (getContext()!=null && getContext().deletedObjects().contains(this)) {
			return;
		}		
		
		// These checks use the overridden getters, so all-day rules are compared on their widened
		// times. Equal start and end pass because only after() fails.
		if (getStartDateTime() == null) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"startDateTime", "The busy period must have a start."));
		}
		if (getEndDateTime() == null) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"endDateTime", "The busy period must have an end."));
		}
		if (getStartDateTime() != null && getEndDateTime() != null &&  getStartDateTime().after(getEndDateTime())) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"endDateTime", "The end is before the start."));
		}
	}

	/**
	 * @return the repetition rule
	 */
	public Recurrence getRecurrence() {
		// Reading the frequency's database value needs a non-null frequency. onEntityCreation sets
		// NONE_CHOICE when none is given.
		Integer count = this.getRepetitionCount();
		Integer frequency = this.getRecurrenceFrequency().getDatabaseValue();
		Integer interval = this.getRecurrenceInterval();
		Date until = this.getUntilDateTime();

		RecurrenceRule baseRecurrenceRule = null;
		// Returns null when the frequency value is negative or there is no interval. Callers such
		// as intersects treat null as a rule that does not repeat.
		if (frequency >= 0 && interval != null) {
			baseRecurrenceRule = new RecurrenceRule(frequency, interval);
			baseRecurrenceRule.setRepetitionCount(count);

			if (until != null) {
				// The until date is placed in a Calendar in the rule's own time zone, so the
				// recurrence ends by that zone.
				Calendar cal = Calendar.getInstance(getTimeZone());
				cal.setTime(until);
				baseRecurrenceRule.setUntilDate(cal);
			}
			baseRecurrenceRule.setRepetitionCount(count);
		}

		return baseRecurrenceRule;
	}

	/**
	 * A rule whose end is already past counts as non-intersecting only when it does not repeat. A
	 * repeating rule is still tested.
	 */
	public boolean intersects(ImmutableDateRange range) {
		// A null range, a missing start or end, or a non-repeating end already past means no intersection.
		if (range == null
				|| getStartDateTime() == null
				|| getEndDateTime() == null
				|| (getEndDateTime().before(new Date()) && getRecurrence() == null)) {
			return false;
		}
		
		// Each end is shrunk by one minute, so ranges that only touch do not clash. For example, a
		// 9:00 to 10:00 rule becomes 9:01 to 9:59, and a session starting at 10:00 misses it.
		ImmutableDateRange ruleRange = new ImmutableDateRange(new Date(getStartDateTime().getTime() + 1000 * 60), new Date(getEndDateTime().getTime() - 1000 * 60), false, getTimeZone(), Locale.getDefault());

		if (getRecurrence() == null) {
			return ruleRange.isOverlapping(range);
		} else {
			// get all possible occurrence ranges in range
			ArrayList<MutableDateRange> list = getRecurrence().getDateRanges(ruleRange, range, false);
			for (MutableDateRange r : list) {
				if (r.isOverlapping(range)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * @param start - optional date to include in message
	 * @return the clash warning message
	 */
	public String clashMessage(Date start) {
		// The message opens with the shared clash paragraph tag and is closed with "</p>" below.
		StringBuffer msg = new StringBuffer(TimetableViewController.CLASH_WARNING_P_TAG);
		Object entity = getRuleRelation() == null ? null : getRuleRelation().getEntity();
		// Rooms, sites and contacts are named. Any other entity, including a course or no relation
		// at all, gives "Whole of business busy".
		if (entity instanceof Room) {
			msg.append("<strong>"+ ((Room) entity).getHelpfulName() + "</strong> is busy");
		} else if (entity instanceof Site) {
			msg.append("<strong>"+ ((Site) entity).getName() + "</strong> is busy");
		} else if (entity instanceof Contact) {
			msg.append("<strong>"+ ((Contact) entity).getName(false) + "</strong> is busy");
		} else {
			msg.append("Whole of business busy");
		}
		if (start != null) {
			msg.append(" " + TimetableViewController.sessionDateTimeFormat.format(start));
		}
		String explanation = getExplanation();
		// An empty explanation is treated like a null one and adds nothing.
		if (explanation!=null && !"".equals(explanation)) {
			msg.append(": " + explanation);
		}
		msg.append( "</p>" );
		return msg.toString();
		
	}
	
	/**
	 * The expression means "ruleRelation+.entityIdentifier matches null". The "+" makes the path
	 * an outer join, so rules with no relation at all are included. The relation is prefetched
	 * with the results.
	 */
	public static List<UnavailableRule> getCollegeRules(CayenneContext context) {
		SelectQuery query = new SelectQuery(UnavailableRule.class, 
					ExpressionFactory.noMatchExp(
						"ruleRelation" + "+.entityIdentifier", null).notExp());
		query.addPrefetch("ruleRelation");
		return context.performQuery(query);
	}
	
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (super.getAllDay()==null) {
			setAllDay(false);
		}
		if (getRecurrenceFrequency()==null) {
			setRecurrenceFrequency(SessionRepetitionType.NONE_CHOICE);
		}
	}
	
	@Override
	public TimeZone getTimeZone() {
		// A room uses the time zone of its getSite_2() site. A site uses its own zone. Contacts,
		// courses and unlinked rules use the JVM default.
		Object entity = getRuleRelation() == null ? null : getRuleRelation().getEntity();
		if (entity instanceof Room) {
			return ((Room)entity).getSite_2().getTimeZone();
		} else if (entity instanceof Site) {
			return ((Site)entity).getTimeZone();
		} else {
			return TimeZone.getDefault();
		}
	}
}
