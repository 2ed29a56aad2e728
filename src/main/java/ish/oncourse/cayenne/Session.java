/*
 * Persists a timetable session of a course class and also serves it to a calendar library as an
 * activity with views, states and extra properties. The stored start and end datetimes are the
 * source of the base date range, and a base range set through setProperty is written back into
 * them. Calendar-only properties live in a transient map keyed by PropertyKey identity; each
 * change can notify instance listeners and a static listener set, then repaint the views cached
 * per parent component. Clash text for rooms, tutors and unavailable rules is built lazily by
 * getValidationString and cached in clashValidationMessage. Setters that move times or change the
 * room, tutors, duration or pay adjustment clear that cache.
 */
package ish.oncourse.cayenne;

import com.google.inject.Inject;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.AbstractActivity;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.activity.view.DefaultActivityView;
import com.miginfocom.util.ListenerSet;
import com.miginfocom.util.MigUtil;
import com.miginfocom.util.PropertyAdjustingSupport;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.PropertyValidator;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.states.States;
import com.miginfocom.util.states.StatesI;

import ish.common.types.KeyCode;
import ish.messaging.IModule;
import ish.messaging.ISession;
import ish.oncourse.cayenne.glue._Session;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.entity.services.SessionService;
import ish.oncourse.view.cell.TableCellRendererDateTime;
import ish.oncourse.view.cell.TableCellRendererDuration;
import ish.oncourse.view.cell.TableCellRendererIcon;
import ish.persistence.CommonExpressionFactory;
import ish.util.DateFormatter;
import ish.util.DateTimeFormatter;
import ish.util.DurationFormatter;
import ish.util.TimeFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationWarning;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.calendar.ISHActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * A model entity representing a session for the purposes of the date calendar.
 */
@SuppressWarnings("all")
public class Session extends _Session implements ISession, ISHActivity, StatesI
{
	private static final long	serialVersionUID	= 1L;

	private static final Logger	logger				= Logger.getLogger(Session.class);

	/**
	 * Keys for properties of this category.
	 */
	public static final Long						DISABLED						= 121L;

	/**
	 * These keys are compared with == in setProperty and removeProperty and stored in an
	 * IdentityHashMap, so callers must pass these constant instances and not equal copies.
	 */
	public static final PropertyKey					PROP_CLIENT_CREATED_MILLIS		= PropertyKey.getKey("clientCreatedMillis", Long.class);
	public static final PropertyKey					PROP_STORAGE_CREATED_MILLIS		= PropertyKey.getKey("storageCreatedMillis", Long.class);
	public static final PropertyKey					PROP_LAST_MODIFIED_MILLIS		= PropertyKey.getKey("lastModifiedMillis", Long.class);
	public static final PropertyKey					PROP_DESCRIPTION				= PropertyKey.getKey("description", String.class);
	public static final PropertyKey					PROP_LOCATION					= PropertyKey.getKey("location", String.class);
	public static final PropertyKey					PROP_SUMMARY					= PropertyKey.getKey("summary", String.class);
	public static final PropertyKey					PROP_ID_OBJECT					= PropertyKey.getKey("idObject");

	public static final PropertyKey					PROP_ENABLED					= PropertyKey.getKey("enabled", Boolean.class);

	/**
	 * Setting this key through setProperty also writes the range's start and end into the
	 * persistent start and end datetimes.
	 */
	public static final PropertyKey					BASE_DATE_RANGE					= PropertyKey.getKey("baseDateRange", ImmutableDateRange.class);
	/**
	 * Recomputed from getBaseDateRange whenever the base range or the recurrence changes. Storing
	 * it sets layoutNeeded, so calendar layout is redone.
	 */
	public static final PropertyKey					PROP_AFFECTED_DATE_RANGE		= PropertyKey.getKey("affectedDateRange", ImmutableDateRange.class);
	public static final PropertyKey					PROP_PAINT_CONTEXT				= PropertyKey.getKey("paintContext", String.class);
	public static final PropertyKey					PROP_LAYOUT_CONTEXT				= PropertyKey.getKey("layoutContext", String.class);
	public static final PropertyKey					PROP_LAYER_INDEX				= PropertyKey.getKey("layerIndex", Integer.class);

	public static final PropertyKey					PROP_RECURRENCE					= PropertyKey.getKey("recurrence", Recurrence.class);

	/**
	 * Holds only calendar-side values. Because it is an IdentityHashMap, a key matches only the
	 * same PropertyKey object. It is transient, so the values are not serialised with the entity.
	 */
	private final transient Map<PropertyKey, Object>	propMap							= new IdentityHashMap<PropertyKey, Object>(8);

	/**
	 * One support object is shared by all sessions. Each call passes getID() so that adjusting
	 * state is kept apart per session.
	 */
	private static final PropertyAdjustingSupport	TRANS_PROP_SUPPORT				= new PropertyAdjustingSupport();
	/**
	 * Starts true so the first layout happens. It is set again when the affected range is stored,
	 * and reset only by clearLayoutNeededFlag.
	 */
	private transient boolean						layoutNeeded					= true;
	
	/**
	 * Used as the first segment of the DB path that matches a tutor through the session's tutor
	 * attendances in getClashingSessions.
	 */
	public static final String SESSION_TUTORS_DB_PROPERTY = "sessionTutors";
	public static final String DURATION_PROP = "durationProperty";
	/**
	 * In minutes; DEFAULT_DURATION below is the same hour in milliseconds: 60 × 60 × 1000 =
	 * 3,600,000.
	 */
	public static final Long DEFAULT_DURATION_MINUTES = 60L;
	public static final Long DEFAULT_DURATION = 60L * 60L * 1000L;
	/**
	 * With the suffix "_icon" appended, this same prefix forms the key of the clash icon column.
	 */
	public static final String CLASH_VALIDATION_PROP = "clash_validation";
	public static final String PAYABLE_TIME_PROP = "payable_time";
	public static final String TUTOR_NAMES_PROPERTY = "tutorNamesProperty";
	/**
	 * Computed key whose value is the start date formatted as day and short month, such as "5
	 * Mar".
	 */
	public static final String START_DATETIME_PROPERTY_FORATTENDANCE = "startdatetime_forAttendance";
	
	/**
	 * Null means the clash text must be rebuilt; any other value is returned by
	 * getValidationString until a setter resets it to null.
	 */
	private String clashValidationMessage = null;
	/**
	 * Marker removed from the cached text by replace before it is returned.
	 */
	private static final String NO_CLASH = "noclash";
	
	/**
	 * Generated keys followed by the computed keys added below. The set is unmodifiable, and
	 * LinkedHashSet keeps that insertion order.
	 */
	public static final Set<String> allPropertyKeys;
	
	@Inject
	private transient SessionService sessionService;
	
	static {
		// Five computed keys are appended after the generated ones: payable time, duration, clash
		// text, clash icon and the attendance start date.
		Set<String> allprops = new LinkedHashSet<String>(_PropertyKeys);
		allprops.add(PAYABLE_TIME_PROP);
		allprops.add(DURATION_PROP);
		allprops.add(CLASH_VALIDATION_PROP);
		allprops.add(CLASH_VALIDATION_PROP + "_icon");
		allprops.add(START_DATETIME_PROPERTY_FORATTENDANCE);
		allPropertyKeys = Collections.unmodifiableSet(allprops);
	}
	
	@Override
	public void onEntityCreation() {
		// A new session gets a pay adjustment of 0 minutes, so payable time equals the full
		// duration until it is changed.
		if(getPayAdjustment() == null)
			setPayAdjustment(0);
		super.onEntityCreation();
	}
	
	@Override
	public void validateForSave(ValidationResult result)
	{
		// When the application's result type already holds a validation of this object as a
		// Session, the checks are not run a second time.
		if(result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, Session.class)){
			return;
		}
		
		super.validateForSave(result);

		// Objects being deleted in this context skip the remaining field checks; only the
		// superclass validation above has run for them.
		if (getContext().deletedObjects().contains(this))
			return;
		// Warnings exist only on the application's result subclass, so the room capacity warning
		// is added only when the result is of that type.
		boolean canAddWarnings = false;
		if ( result instanceof ish.validation.ValidationResult )
			canAddWarnings = true;
		if (getCourseClass() == null)
			result.addFailure(ValidationFailure.validationFailure(this, "courseClass",
					"This session must be linked to a class."));
		if (getStartDatetime() == null)
			result.addFailure(ValidationFailure.validationFailure(this, Session.START_DATETIME_PROPERTY, "Please set the start date for this session."));
		else if(getValueForKey(DURATION_PROP) == null || getValueForKey(DURATION_PROP) instanceof Long && (Long)getValueForKey(DURATION_PROP) == 0)
			result.addFailure(ValidationFailure.validationFailure(this, DURATION_PROP, "Please set the duration for this session."));
		if(getEndDatetime() == null)
			result.addFailure(ValidationFailure.validationFailure(this, Session.END_DATETIME_PROPERTY, "Please set the end date for this session."));
		// The minimum is 1000 × 60 × 15 = 900,000 ms. A session from 10:00 to 10:10 spans 600,000
		// ms, so failures are put on both the end field and the duration field. An end before the
		// start also fails here.
		if(getEndDatetime() != null && getStartDatetime() != null) {
			long duration = getEndDatetime().getTime() - getStartDatetime().getTime();
			if(duration < 1000 * 60 * 15) {
				result.addFailure(ValidationFailure.validationFailure(this, END_DATETIME_PROPERTY, "Minimum session duration is 15 minutes."));
				result.addFailure(ValidationFailure.validationFailure(this, DURATION_PROP, "Minimum session duration is 15 minutes."));
			}
		}
		
		// Add warning if we set a room that is too small
		if (canAddWarnings
				&& getRoom() != null 
				&& getRoom().getSeatedCapacity() != null 
				&& getCourseClass() != null && getCourseClass().getMaximumPlaces() != null
				&& getRoom().getSeatedCapacity().compareTo(getCourseClass().getMaximumPlaces()) < 0) {
			// Example: with 20 seats and 25 maximum places, compareTo returns a negative number,
			// so the warning is attached to the room field. Saving is not blocked by it.
			result.addFailure(ValidationWarning.validationWarning(this, Session.ROOM_PROPERTY, "The seated capacity for this room (" + getRoom().getSeatedCapacity() + ") may be exceeded if the class is fully enrolled (" + getCourseClass().getMaximumPlaces() + " places)."));
		}
	}

	@Override
	public void validateForDelete(ValidationResult result)
	{
		// Deletion fails as soon as the session has at least one pay line. A null list is treated
		// like an empty one.
		super.validateForDelete(result);
		// raise an error if attempting to delete class and payLines exist
		if (getPayLines() != null && getPayLines().size() != 0)
			result.addFailure(ValidationFailure.validationFailure(this, "payLines",
					"Unable to remove this session because it linked to paylines."));
	}

	/**
	 * Used internally to grab information on whether or not this session has any
	 * validation errors, such as being in the same room and time.
	 */
	public boolean getIsClashing()
	{

		// Computes the clash text on first use. Text that is only whitespace counts as no clash.
		String validationString = getValidationString();
		
		return  (validationString != null && validationString.trim().length() > 0);

	}

	/**
	 * Get a list of sessions which clash with the passed object (room, a tutor)
	 * during the start and end datetime of the passed session.
	 */
	public static List<Session> getClashingSessions(Object o, Session session, ObjectContext cc)
	{

		// Returns an empty list for a session with no class, a cancelled class, a missing start or
		// end, or an end already before now. These guards run before any query.
		List<Session> result = new ArrayList<Session>();

		if (session.getCourseClass() == null || session.getCourseClass().getIsCancelled())
			return result;

		if (session.getStartDatetime() == null || session.getEndDatetime() == null)
			return result;

		if (session.getEndDatetime().before(new Date()))
			return result;
		
		// Only sessions of classes that are not cancelled are searched. When o is neither a Room
		// nor a Tutor, no owner filter is added, so any overlapping session matches.
		Expression ex = ExpressionFactory.matchExp("courseClass.isCancelled", false);

		if (o instanceof Room)
			ex = ex.andExp(ExpressionFactory.matchDbExp("room.id", ((Room) o).getId()));
		else if (o instanceof Tutor)
			ex = ex.andExp(ExpressionFactory.matchDbExp(SESSION_TUTORS_DB_PROPERTY + ".courseClassTutor.tutor.id", ((Tutor) o).getId()));

		if (ex != null)
		{

			// Two ranges overlap when each starts before the other ends; the strict bounds mean a
			// session ending exactly when this one starts is not returned.
			Expression timeExp = ExpressionFactory.greaterExp(END_DATETIME_PROPERTY, session.getStartDatetime());
			timeExp = timeExp.andExp(ExpressionFactory.lessExp(START_DATETIME_PROPERTY, session.getEndDatetime()));

			ex = ex.andExp(timeExp);
			SelectQuery sq = new SelectQuery(Session.class, ex);
			// The prefetches load the class, room, room rules and site with the result rows. Clash
			// messages and unavailable rules read these relations afterwards.
			sq.addPrefetch("courseClass");
			sq.addPrefetch("room");
			sq.addPrefetch("room.unavailableRuleRelations");
			sq.addPrefetch("room.site");
			
			// The query matches stored values. The session itself is dropped from the result if it
			// was returned. getClashingModifiedSessions corrects the list for objects that are new
			// or modified in the context.
			result = cc.performQuery(sq);
			result.remove(session);

		}

		return result;
	}

	/**
	 * Get a list of all the clashing sessions for the given object=Tutor,Room after
	 * the objectcontext has been modified.
	 * 
	 * @param o the Tutor,Room being checked.
	 * @param session the session being checked.
	 * @param cc modified objectcontext.
	 * @return a list of sessions that clash in the given objectcontext.
	 */
	public static List<Session> getClashingModifiedSessions(Object o, Session session, ObjectContext cc)
	{
		// Get the original list of clashing sessions.
		List<Session> result = getClashingSessions(o, session, cc);

		// Must pass validation first.
		if (session.getCourseClass() == null || session.getCourseClass().getIsCancelled())
			return result;

		// These guards repeat those in getClashingSessions. When one applies, the result from
		// there is already empty and is returned unchanged.
		if (session.getStartDatetime() == null || session.getEndDatetime() == null)
			return result;

		if (session.getEndDatetime().before(new Date()))
			return result;
		// Modified and new objects are collected together, so in-memory sessions that have not
		// been saved yet also take part in the check.
		ArrayList<Object> nodes = new ArrayList<Object>();
		nodes.addAll(cc.modifiedObjects());
		nodes.addAll(cc.newObjects());

		// For all the sessions that have been edited check that times/days don't intersect.
		for (Object object : nodes)
		{
			// Objects that are not sessions, and the checked session itself, are never compared.
			if ( ! (object instanceof Session) || object.equals(session))
				continue;
			
			Session s = (Session)object;
			
			// Each edited session is removed first and then added back only if its current
			// in-memory times and room or tutor still clash. Example: a stored match that has been
			// moved to another day disappears from the list.
			if (result.contains(s))
				result.remove(s);
			
			// Sessions of cancelled classes don't clash.
			if (s.getCourseClass().getIsCancelled())
				continue;

			// Check that dates should clash
			if ((session.getStartDatetime().compareTo(s.getEndDatetime()) < 0 && session.getStartDatetime().compareTo(s.getStartDatetime()) > 0)
					|| (session.getEndDatetime().compareTo(s.getEndDatetime()) < 0 && session.getEndDatetime().compareTo(s.getStartDatetime()) > 0)
					|| (session.getStartDatetime().compareTo(s.getEndDatetime()) < 0 && session.getStartDatetime().compareTo(s.getStartDatetime()) < 0 && session.getEndDatetime()
						.compareTo(s.getEndDatetime()) > 0))
			{

				// Now do the intersection check.
				if (o instanceof Room)
				{
					// Only add the sessions in the same room,
					if (o.equals(s.getRoom()))
						result.add(s);
				}
				else if (o instanceof Tutor)
				{
					// Only add the sessions with the same tutor.
					for (CourseClassTutor role : s.getPossibleTutorRoles())
					{
						// A session counts for a tutor only if it has an attendance for that role
						// and the role's tutor equals o. The break stops s from being added once
						// for each matching role.
						if (s.getTutorAttendanceForRole(role) != null && role.getTutor() != null)
						{
							if (role.getTutor().equals(o))
							{
								result.add(s);
								break;
							}
						}
					}

				}
			}
		}

		return result;
	}
	
	@Override
	public void setStartDatetime(Date startDatetime) {
		// The new start is applied only when there is no current user or the user passes
		// can(KeyCode.SESSION, 4); otherwise the value is ignored without an error. The class
		// start and end dates are refreshed after a change, and the clash cache is cleared either
		// way.
		if(LoginController.getCurrentUser() == null || LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
			super.setStartDatetime(startDatetime);
			if(getCourseClass() != null)
				getCourseClass().updateStartEndDates();
		}
		clashValidationMessage = null;
	}

	@Override
	public void setEndDatetime(Date endDatetime) {
		// Uses the same permission gate and class date refresh as setStartDatetime.
		if(LoginController.getCurrentUser() == null || LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
			super.setEndDatetime(endDatetime);
			if(getCourseClass() != null)
				getCourseClass().updateStartEndDates();
		}
		clashValidationMessage = null;
	}

	// ---------------------------------------------------------------------------------
	// Date range handling
	// ---------------------------------------------------------------------------------

	@Override
	public ImmutableDateRange getBaseDateRange()
	{
		// Built in the session's time zone, from getTimeZone, and the default locale. With only a
		// start, the range has zero length at the start. With neither value, the default empty
		// range is returned.
		if (getStartDatetime() != null && getEndDatetime() != null)
			return new ImmutableDateRange(getStartDatetime(), getEndDatetime(), false, getTimeZone(), Locale.getDefault());
		if (getStartDatetime() != null)
			return new ImmutableDateRange(getStartDatetime(), getStartDatetime(), false, getTimeZone(), Locale.getDefault());

		return new ImmutableDateRange();
	}
	
	/**
	 * Uses strict bounds on both sides. Example: a session from 10:00 to 11:00 against a range
	 * from 11:00 to 12:00 gives 10:00 < 12:00 true but 11:00 > 11:00 false, so the result is
	 * false.
	 */
	public boolean intersects(ImmutableDateRange range) {
		if(range == null)
			return false;
		ImmutableDateRange base = getBaseDateRange();
		return base != null && base.getStartMillis() < range.getEndMillis() && base.getEndMillis() > range.getStartMillis();
	}

	@Override
	public Object getValueForKey(String key) {
		// Milliseconds derived from the base range, with nothing stored. Example: 09:00 to 10:30
		// gives 5,400,000, and a session with no end gives 0.
		if(DURATION_PROP.equals(key))
			return getBaseDateRange().getEndMillis() - getBaseDateRange().getStartMillis();
		// In minutes: the duration minus the pay adjustment.
		if(PAYABLE_TIME_PROP.equals(key))
			return getPayableDurationInMinutes();
		// Returns the controller's icon only when getIsClashing is true; otherwise null, so the
		// cell stays empty.
		if((CLASH_VALIDATION_PROP + "_icon").equals(key)) {
			if(getIsClashing())
				return TimetableViewController.clashValidationIcon;
			return null;
		}
		if(CLASH_VALIDATION_PROP.equals(key)) {
			return getValidationTooltip();
		}
		
		if(START_DATETIME_PROPERTY_FORATTENDANCE.equals(key)) {
			// SimpleDateFormat here uses the JVM default time zone, not the session zone that
			// getTimeZone returns.
			return new SimpleDateFormat("d MMM").format(getStartDatetime());
		}
		
		// Joins with ", " the names of tutors whose class roles have an attendance on this
		// session. Roles without an attendance or without a tutor are left out.
		if(TUTOR_NAMES_PROPERTY.equals(key)) {
			String names = "";
			for (CourseClassTutor role : getPossibleTutorRoles()) {
				if(role.getTutor() != null && getTutorAttendanceForRole(role) != null) {
					if(names.length() > 0)
						names += ", ";
					names += role.getTutor().getContact().getName(false);
				}
			}
			return names;
		}
		return super.getValueForKey(key);
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		// Any write may change clashes, so the cache is cleared first. Duration is applied by
		// moving the end datetime, and a value that is not a Long is ignored.
		clashValidationMessage = null;
		if(DURATION_PROP.equals(key)) {
			if(value instanceof Long) {
				setDuration((Long)value);
			}
		}
		else
			super.setValueForKey(key, value);
	}

	public boolean startAdjusting(PropertyKey key)
	{
		// These adjusting methods delegate to the shared TRANS_PROP_SUPPORT and use getID() to
		// identify this session.
		return TRANS_PROP_SUPPORT.startAdjusting(getID(), this, key);
	}

	public boolean isAdjusting(PropertyKey key)
	{
		return TRANS_PROP_SUPPORT.isAdjusting(getID(), key);
	}

	public Object rollbackAdjusting(PropertyKey key)
	{
		return TRANS_PROP_SUPPORT.rollbackAdjusting(getID(), this, key);
	}

	public Object endAdjusting(PropertyKey key)
	{
		// The event carries the value saved when adjusting started and the value now held in
		// propMap.
		Object old = TRANS_PROP_SUPPORT.endAdjusting(getID(), key);
		firePropertyChangeEvent(key.getName(), old, getProperty(key));
		return old;
	}

	public void setBaseDateRange(ImmutableDateRange range)
	{
		// Unsorted ranges and ranges shorter than 900,000 ms (15 minutes) are dropped without
		// notice. Example: 10:00 to 10:10 leaves the times unchanged. Accepted ranges reach
		// setProperty, which writes start and end.
		clashValidationMessage = null;
		if (!range.isSorted())
			return;

		if (range.getMillisSpanned(true, true) < 1000 * 60 * 15)
			return;

		setPropertySilent(BASE_DATE_RANGE, range, null);
	}

	public MutableDateRange getDateRangeClone()
	{
		// Returns a mutable copy, so changing it has no effect on the session.
		return getBaseDateRange().getDateRangeClone();
	}

	public MutableDateRange getWritableDateRange()
	{
		// Changes must go through setBaseDateRange or setProperty, which keep the persistent
		// datetimes in step.
		throw new UnsupportedOperationException("ActivityView's date range not directly writable!");
	}

	@Override
	public DateRangeI getDateRangeForReading()
	{
		return getBaseDateRange();
	}

	// ---------------------------------------------------------------------------------
	// Implement extra methods from 'Activity'
	// ---------------------------------------------------------------------------------

	public Long getCreatedByStorageDate()
	{
		// Read only from propMap. Its setter throws, so only setProperties or addProperties can
		// supply the value.
		return (Long) propMap.get(PROP_STORAGE_CREATED_MILLIS);
	}

	public Object[] getCategoryIDs()
	{
		// Category IDs are derived from relations: DISABLED for a cancelled class, then primary
		// keys of the room, the class and each tutor. Objects that are new records have no key yet
		// and are skipped.
		ArrayList<Object> result = new ArrayList<Object>();

		if (this.getCourseClass()!=null && this.getCourseClass().getIsCancelled())
			result.add(DISABLED);

		if (this.getRoom()!=null && !this.getRoom().isNewRecord())
			result.add(Cayenne.pkForObject(this.getRoom()));

		if (this.getCourseClass()!=null && !this.getCourseClass().isNewRecord())
			result.add(Cayenne.pkForObject(this.getCourseClass()));

		if (this.getTutors()!=null)
			for (Tutor t : this.getTutors())
				if (!t.isNewRecord())
					result.add(Cayenne.pkForObject(t));

		// With no categories, a zero-length array is returned instead of null.
		if (result.size() == 0)
			return new Object[0];
		
		return result.toArray();
		
	}

	/**
	 * Categories come only from relations, so every category mutator throws.
	 */
	public void setCategoryIDs(Object[] catIDs)
	{
		throw new IllegalStateException("not allowed");
	}

	public boolean isCategory(Object objId)
	{
		// Compares with equals against the derived IDs. A null ID is never a category.
		if (objId == null)
			return false;

		Object[] catIDs = getCategoryIDs();
		if (catIDs != null)
		{
			for (int i = 0; i < catIDs.length; i++)
			{
				if (objId.equals(catIDs[i]))
					return true;
			}
		}

		return false;
	}

	public void addCategoryID(Object catID, int index)
	{
		throw new IllegalStateException("not allowed");
	}

	public void removeCategoryID(Object catID)
	{
		throw new RuntimeException("not allowed");
	}

	protected void setCreatedByStorageDate(Long millis)
	{
		throw new RuntimeException("not allowed");
	}

	public Long getCreatedDateByClientDate()
	{
		// Taken from the persistent createdOn timestamp.
		return getCreatedOn().getTime();
	}

	protected void setCreatedDateByClientDate(Long millis)
	{
		throw new RuntimeException("not allowed");
	}

	public String getDescription()
	{
		// Combines the range's text with the class code, so a course class must be set.
		return getDateRangeForReading() + " " + getCourseClass().getCode();
	}

	public void setDescription(String descr)
	{
		throw new RuntimeException("not allowed");
	}

	public String getLocation()
	{
		// Location exists only in propMap and is not persisted.
		return (String) propMap.get(PROP_LOCATION);
	}

	public void setLocation(String location)
	{
		setPropertySilent(PROP_LOCATION, location, null);
	}

	public Object getID()
	{
		// The primary key is used only for a saved record with a permanent object ID that has a
		// replacement ID attached. Otherwise the ID is the identity hash code as a String, so its
		// value and type differ between those two states.
		if(!isNewRecord() && !getObjectId().isTemporary() && (getObjectId().isReplacementIdAttached())) {
			return Cayenne.pkForObject(this);
		}
		else
			return  String.valueOf(hashCode());
	}

	public void setID(Object idObject)
	{
		throw new RuntimeException("not allowed");
	}

	public long getLastModified()
	{
		// Both directions map onto the persistent modifiedOn timestamp.
		return getModifiedOn().getTime();
	}

	public void setLastModified(long millis)
	{
		setModifiedOn( new Date(millis));
	}

	public void setSummary(String summary)
	{
		throw new RuntimeException("not allowed");
	}

	public String getSummary()
	{
		// Two lines: the class's unique code, then the course name. "unknown class" is returned
		// when no class is linked.
		if (this.getCourseClass() == null)
			return "unknown class";

		return this.getCourseClass().getUniqueCode() + "\n" + this.getCourseClass().getCourse().getName();
	}

	@Override
	public String getHTMLInTooltip()
	{

		// The tooltip shows the header with code and course, start and end time with the date and
		// zone name in the session zone, the fee, the room and site, the attending tutors with
		// their roles, the modules, and then the clash text.
		StringBuffer s = new StringBuffer("<html>");
		if (getCourseClass() == null || getCourseClass().getCourse() == null)
			s.append("Course is unspecified");
		if (getCourseClass() != null && getCourseClass().getCourse() != null)
		{
			s.append("<p style=\"background-color:#666666; border:1px solid gray; color:white; padding:2px; padding-left:5px;\" >");
			s.append("<strong>");
			s.append(getCourseClass().getUniqueCode());
			s.append("</strong> ");
			s.append(getCourseClass().getCourse().getName());
			s.append(" ");
			s.append("</p>");
		}
		
		s.append("<p>" + TimeFormatter.formatTime(getStartDatetime(), getTimeZone()) + " to ");

		// append the end time
		s.append(TimeFormatter.formatTime(getEndDatetime(), getTimeZone()));
		s.append(" ");

		//Append session date
		s.append(DateFormatter.formatDate(getStartDatetime(), getTimeZone()));
		s.append(" <font color=#444444 size=-2>(");
		s.append(DateTimeFormatter.getUserReadableTimezoneName(getTimeZone()));
		s.append(")</font></body></html>");
		s.append("</p>");
		
		if(getCourseClass() != null)
			s.append("<p>" + getCourseClass().getFeeIncGst() + "</p>");
		
		// The room line is added only when the site has a name.
		if (getRoom() != null && getRoom().getSite().getName() != null)
		{
			s.append("<p><strong>" + getRoom().getHelpfulName() + "</strong>, ");
			s.append(getRoom().getSite().getName() + "</p>");
		}
		
		// A tutor is listed only for roles that have an attendance on this session. The role name
		// is added when one is defined.
		for (CourseClassTutor cct : getPossibleTutorRoles()) {
			Tutor tutor = null;
			if(getTutorAttendanceForRole(cct) != null){
				tutor = cct.getTutor();
			}
			if(tutor != null){
				s.append(TimetableViewController.TUTOR_P_TAG);
				s.append(tutor.getContact().getName(false));
				if (cct.getDefinedTutorRole() != null) {
					s.append(" (");
					s.append(cct.getDefinedTutorRole().getName());
					s.append(")");
				}
				s.append("</p>");
			}
		}
		
		for (ish.oncourse.cayenne.Module module : getModules()) {
			s.append("<p>" + module.getNationalCode() + " " + module.getTitle() + "</p>");
		}
		
		String validation = getValidationTooltip();
		return s.toString() + (validation != null ? validation : "") + "</html>";
	}

	public boolean isEnabled()
	{
		// Deleted sessions, sessions without a class and sessions of cancelled classes are
		// disabled. getSettableStates then allows no states for them.
		if (this.getPersistenceState() == PersistenceState.DELETED)
			return false;
		if (getCourseClass() == null)
		{
			return false;
		}
		if (Boolean.TRUE.equals(getCourseClass().getIsCancelled()))
		{
			return false;
		}
		return true;
	}

	public boolean setEnabled(boolean b)
	{
		throw new RuntimeException("not allowed");
	}

	public Object setPropertySilent(PropertyKey property, Object value, Boolean fireChangeEvent)
	{
		// A veto is swallowed, and null is returned as if there were no old value.
		try
		{
			return setProperty(property, value, fireChangeEvent);
		}
		catch (PropertyVetoException e)
		{
		}
		return null;
	}

	public Object setProperty(PropertyKey property, Object value, Boolean fireChangeEvent) throws PropertyVetoException
	{
		// The value is checked against the key's declared type before any state changes.
		property.checkTypeOfValue(value);

		logger.debug("setting property : " + property + " : " + value);

		// The static validator can veto by throwing PropertyVetoException or return a replacement
		// value, which is then stored.
		if (validator != null)
		{
			value = validator.validateSet(this, property, value);
		}

		// The range is copied into the persistent datetimes through their setters, so the
		// permission gate applies. getBaseDateRange reads those datetimes, not propMap.
		if(property == BASE_DATE_RANGE) {
			setStartDatetime(((ImmutableDateRange)value).getStartTime());
			setEndDatetime(((ImmutableDateRange)value).getEndTime());
		}
		
		Object old = propMap.put(property, value);

		if (property == PROP_AFFECTED_DATE_RANGE)
		{
			layoutNeeded = true;
		}

		// Recursion with FALSE stores the new affected range without firing a second event. That
		// inner call also sets layoutNeeded.
		if (property == BASE_DATE_RANGE || property == PROP_RECURRENCE)
			setProperty(PROP_AFFECTED_DATE_RANGE, getBaseDateRange(), Boolean.FALSE);

		// With a null flag, the event fires only when old and new values differ by MigUtil.equals.
		// TRUE always fires and FALSE never fires.
		if (fireChangeEvent == null ? !MigUtil.equals(old, value) : fireChangeEvent.booleanValue())
			firePropertyChangeEvent(property.getName(), old, value);

		return old;
	}

	public void setPropertiesSilent(Map properties, Boolean fireChangeEvent)
	{
		try
		{
			setProperties(properties, fireChangeEvent);
		}
		catch (PropertyVetoException e)
		{
		}
	}

	public void setProperties(Map properties, Boolean fireChangeEvent) throws PropertyVetoException
	{
		// check if all the property keys/values are OK and legal.
		for (Map.Entry<PropertyKey, Object> entry : ((Set<Map.Entry<PropertyKey, Object>>) properties.entrySet()))
		{
			entry.getKey().checkTypeOfValue(entry.getValue());
		}

		if (validator != null)
		{
			// The validator sees a read-only view and can return a different map, which then
			// replaces the input.
			properties = validator.validateSet(this, Collections.unmodifiableMap(properties));
		}

		// The whole map is replaced, not merged. A BASE_DATE_RANGE entry put here is not copied
		// into the start and end datetimes, unlike in setProperty.
		propMap.clear();
		propMap.putAll(properties);

		// The affected range is always recomputed after a full replacement, and the clash cache is
		// cleared.
		setProperty(PROP_AFFECTED_DATE_RANGE, getBaseDateRange(), Boolean.FALSE);
		clashValidationMessage = null;
		
		boolean fireEvent = fireChangeEvent == null ? !MigUtil.equals(propMap, properties) : fireChangeEvent.booleanValue();

		// A single event with a null name signals that many properties changed at once.
		if (fireEvent)
			firePropertyChangeEvent(null, null, null);
	}

	public void addPropertiesSilent(Map properties, Boolean fireChangeEvent)
	{
		try
		{
			addProperties(properties, fireChangeEvent);
		}
		catch (PropertyVetoException e)
		{
		}
	}

	public void addProperties(Map properties, Boolean fireChangeEvent) throws PropertyVetoException
	{
		// TRUE fires regardless of changes, FALSE never fires, and null fires only if some value
		// changed.
		boolean fireEvent = fireChangeEvent != null && fireChangeEvent.booleanValue();

		for (Map.Entry<PropertyKey, Object> entry : ((Set<Map.Entry<PropertyKey, Object>>) properties.entrySet()))
		{
			PropertyKey key = entry.getKey();
			Object value = entry.getValue();
			key.checkTypeOfValue(value);

			if (validator != null)
			{
				value = validator.validateSet(this, key, value);
			}

			// Unlike setProperties, existing entries not named in properties are kept.
			Object old = propMap.put(key, value);

			// Once a change is seen, fireEvent stays true for the remaining entries.
			if (!fireEvent && fireChangeEvent == null)
				fireEvent = !MigUtil.equals(old, value);
		}

		// The affected range is recomputed only when the base range or the recurrence was among
		// the added keys.
		if (properties.containsKey(BASE_DATE_RANGE) || properties.containsKey(PROP_RECURRENCE))
			setProperty(PROP_AFFECTED_DATE_RANGE, getBaseDateRange(), Boolean.FALSE);

		if (fireEvent)
			firePropertyChangeEvent(null, null, null);
	}

	public Object getProperty(PropertyKey property)
	{
		logger.debug("get property : " + property + " : " + propMap.get(property));
		return propMap.get(property);
	}

	public Map<PropertyKey, Object> getProperties()
	{
		// Returns a copy, so callers cannot change propMap through it.
		return new IdentityHashMap<PropertyKey, Object>(propMap);
	}

	public void setProperties(Map props)
	{
		// Replaces all properties, fires only on a change and ignores vetoes.
		setPropertiesSilent(props, null);
	}

	public Object removeProperty(PropertyKey property)
	{
		return removePropertySilent(property, null);
	}

	public Object removeProperty(PropertyKey property, Boolean fireChangeEvent) throws PropertyVetoException
	{
		if (validator != null)
		{
			// A veto from the validator stops the removal before propMap changes.
			validator.validateRemove(this, property);
		}

		logger.debug("removing property : " + property);

		// Read before the removal, because a key mapped to null still counts as present for
		// firing.
		boolean containsKey = propMap.containsKey(property);

		Object old = propMap.remove(property);

		// Removing the recurrence makes the affected range equal to the base range again.
		if (property == PROP_RECURRENCE)
			setProperty(PROP_AFFECTED_DATE_RANGE, getBaseDateRange(), Boolean.FALSE);

		// With a null flag, the event fires only if the key was present.
		boolean fireEvent = fireChangeEvent != null ? fireChangeEvent.booleanValue() : containsKey;

		if (fireEvent)
			firePropertyChangeEvent(property.getName(), old, null);

		return old;
	}

	public Object removePropertySilent(PropertyKey property, Boolean fireChangeEvent)
	{
		try
		{
			return removeProperty(property, fireChangeEvent);
		}
		catch (PropertyVetoException e)
		{
			return null;
		}
	}

	public boolean containsProperty(PropertyKey property)
	{
		return propMap.containsKey(property);
	}

	public int compareTo(Object o)
	{
		// Ordering puts the higher layer index first, then the earlier start, then the earlier
		// end. Example: layers 2 and 0 give 0 − 2 = −2, so this session sorts first.
		Activity oA = (Activity) o;
		int lIx = getLayerIndex();
		int olIx = oA.getLayerIndex();
		if (lIx != olIx)
			return olIx - lIx;
		DateRangeI oR = oA.getDateRangeForReading();
		DateRangeI br = getDateRangeForReading();
		long stTime = br.getStartMillis() - oR.getStartMillis();
		if (stTime < 0)
			return -1;
		if (stTime > 0)
			return 1;
		long endTime = br.getEndMillis() - oR.getEndMillis();
		if (endTime < 0)
			return -1;
		if (endTime > 0)
			return 1;
		return 0;
	}

	public boolean isLayoutNeeded()
	{
		// Layout code reads this flag and then calls clearLayoutNeededFlag once it has laid the
		// activity out.
		return layoutNeeded;
	}

	public void clearLayoutNeededFlag()
	{
		layoutNeeded = false;
	}

	/**
	 * Sets recurring rule settings.
	 * 
	 * @param rec The recurring settings or null.
	 */
	public void setRecurrence(Recurrence rec)
	{
		// Changing the recurrence also recomputes the affected range and alters which views
		// getViews creates.
		setPropertySilent(PROP_RECURRENCE, rec, null);
	}

	/**
	 * Gets recurring rule settings.
	 * 
	 * @return The recurring settings or null.
	 */
	public Recurrence getRecurrence()
	{
		return (Recurrence) propMap.get(PROP_RECURRENCE);
	}

	/**
	 * Checks if this activity is repeated recurrently.
	 * 
	 * @return true if recurrently repeated.
	 */
	public boolean isRecurrent()
	{
		// A session is recurrent exactly when propMap holds a non-null recurrence.
		return propMap.get(PROP_RECURRENCE) != null;
	}

	public String getPaintContext()
	{
		return (String) propMap.get(PROP_PAINT_CONTEXT);
	}

	public void setPaintContext(String context)
	{
		setPropertySilent(PROP_PAINT_CONTEXT, context, null);
	}

	public String getLayoutContext()
	{
		return (String) propMap.get(PROP_LAYOUT_CONTEXT);
	}

	public void setLayoutContext(String context)
	{
		setPropertySilent(PROP_LAYOUT_CONTEXT, context, null);
	}

	@Override
	public int getLayerIndex()
	{
		// With no stored layer index the layer is 0, which sets the first comparison in compareTo.
		Integer i = (Integer) propMap.get(PROP_LAYER_INDEX);
		return i != null ? i.intValue() : 0;
	}

	public void setLayerIndex(int ix)
	{
		setPropertySilent(PROP_LAYER_INDEX, new Integer(ix), null);
	}

	/**
	 * Get all of the current session entries for a given tutor or room. Current in this case means in classes that haven't ended yet.
	 * 
	 * @param source Tutor or room
	 */
	public static List<Session> getSessionsForObject (CalendarEnabled source, boolean limitToCurrentClasses) {

		// The source must be saved, because its sessions expression is evaluated by a query.
		if (source.isNewRecord()) {
			throw new RuntimeException("Cannot fetch sessions for an object which hasn't been saved to the database.");
		}
		Expression expression = source.getSessionsExpression();
		
		// Keeps classes with no end or an end at or after the previous midnight, and drops
		// cancelled classes. Example: at 14:30, a class that ended at 09:00 today is still
		// included.
		if(limitToCurrentClasses) {
			// Look for a session which takes place after the beginning of today.
			Expression currentExp = ExpressionFactory.matchExp("courseClass.endDateTime", null);
			currentExp = currentExp.orExp(ExpressionFactory.greaterOrEqualExp("courseClass.endDateTime", CommonExpressionFactory.previousMidnight(new Date())));
			// Ignore cancelled classes
			currentExp = currentExp.andExp(ExpressionFactory.noMatchExp("courseClass.isCancelled", Boolean.TRUE));
			expression = expression.andExp(currentExp);
		}
		SelectQuery query = new SelectQuery(Session.class, expression);
						
		// Results are sorted by start datetime, earliest first.
		Ordering ordering = new Ordering(Session.START_DATETIME_PROPERTY, SortOrder.ASCENDING);
		query.addOrdering(ordering);
		
		return source.getContext().performQuery(query);	
	}
	
	// Static Property Change Implementation
	private static final ListenerSet	staticPropListenerList	= new ListenerSet(PropertyChangeListener.class);

	/**
	 * Static listeners receive the property events of every session. asWeakRef is passed on to
	 * ListenerSet.
	 */
	public static void addStaticPropertyChangeListener(PropertyChangeListener l, boolean asWeakRef)
	{
		staticPropListenerList.add(l, asWeakRef);
	}

	public static void removeStaticPropertyChangeListener(PropertyChangeListener l)
	{
		staticPropListenerList.remove(l);
	}

	public static void fireStaticPropertyChangeEvent(PropertyChangeEvent e)
	{
		staticPropListenerList.fireEvent(e);
	}

	/**
	 * Shared by all sessions; while it is null, property values are stored without validation.
	 */
	private static transient PropertyValidator	validator	= null;

	public static void setPropertyValidator(PropertyValidator validator)
	{
		MigUtil.checkComponentVersion(600);
		Session.validator = validator;
	}

	public static PropertyValidator getPropertyValidator()
	{
		return validator;
	}

	// active listeners
	private final transient ListenerSet	propListenerSet	= new ListenerSet(PropertyChangeListener.class);

	public void addPropertyListener(PropertyChangeListener l)
	{
		// Registers the listener with a strong reference.
		addPropertyListener(l, false);
	}

	public void addPropertyListener(PropertyChangeListener l, boolean asWeakRef)
	{
		propListenerSet.add(l, asWeakRef);
	}

	public void removePropertyListener(PropertyChangeListener l)
	{
		propListenerSet.remove(l);
	}

	public boolean isIgnorePropertyEvents()
	{
		// The ignore flag applies to propListenerSet only; propertyChange still notifies static
		// listeners and repaints views.
		return propListenerSet.isIgnoreEvents();
	}

	public boolean setIgnorePropertyEvents(boolean b)
	{
		return propListenerSet.setIgnoreEvents(b);
	}

	protected void firePropertyChangeEvent(String propName, Object oldValue, Object newValue)
	{
		// Events from this class pass through propertyChange, so listeners are notified and views
		// repainted in the same way.
		propertyChange(new PropertyChangeEvent(this, propName, oldValue, newValue));
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		// For a recurrent session, a base range change is not followed by a repaint here, because
		// the occurrence views must be rebuilt rather than repainted.
		boolean recurrent = (isRecurrent() && AbstractActivity.BASE_DATE_RANGE.getName().equals(e.getPropertyName()));
		// The event is re-created with this session as its source before it reaches either
		// listener set.
		e = new PropertyChangeEvent(this, e.getPropertyName(), e.getOldValue(), e.getNewValue());
		propListenerSet.fireEvent(e);
		fireStaticPropertyChangeEvent(e);
		if (!recurrent)
			repaintViews();
	}

	/**
	 * Shared empty state array returned when no state is set.
	 */
	private static final int[]			NA				= new int[0];
	/**
	 * Null means that no state is set; setStates drops the object when its last state is cleared.
	 */
	private transient States			state			= null;
	private transient Map<Integer, Object>	groupStateCtxMap = null;
	/**
	 * One array of views per parent component. A parent is identified by the container of its
	 * first view, and cleared slots are set to null.
	 */
	private transient ActivityView[][]	parentViews		= (ActivityView[][])null;
	/**
	 * Shared empty result for views that fall outside the requested range.
	 */
	private static final ActivityView[]	EM				= new ActivityView[0];

	/**
	 * Methods to implement State Management properly. To be implemnented and customized by inheriting classes.
	 */
	@Override
	public StatesI getStates()
	{
		// The session manages its own states, so it returns itself.
		return this;
	}

	public ActivityView[] getViews(JComponent parent, InteractionListener iListener, DateRangeI withinRange)
	{
		ActivityView[] retViews = null;

		if (parent != null)
		{
			// Recurrent sessions rebuild their occurrence views for withinRange on every call,
			// then pass them through the cache.
			if (isRecurrent())
			{
				retViews = createViewList(parent, iListener, withinRange);
				if (retViews.length > 0)
				{
					retViews = cacheViews(parent, retViews);
				}

			}
			else
			{

				// A non-recurrent session reuses cached views for this parent and creates and
				// caches them only on a miss.
				retViews = getCachedViews(parent);// Returning alias
				
				if (retViews == null)
				{
					retViews = createViewList(parent, iListener, withinRange);
					
					if(retViews.length > 0) {
						retViews = cacheViews(parent, retViews);
					}
				}
				else if (retViews.length == 1)
				{
					// Example: a view for 10:00 to 11:00 and a withinRange of the following day do
					// not overlap, so an empty array is returned.
					if(!(retViews[0].getViewDateRange().isOverlapping(withinRange)))
						retViews = EM;
				}
				else {
					// Drop cached views outside the requested range
					System.out.println("Should not happen 1...");
					// Walks backwards so that removing an element does not shift the indices still
					// to be checked.
					for(int i=retViews.length-1; i >= 0; i--) {
						if(!(retViews[i].getViewDateRange().isOverlapping(withinRange)))
							retViews = (ActivityView[])MigUtil.removeFromArray(retViews, i);
					}
				}
			}
		}
		else
		{

			// Without a parent, fresh views are created and not cached.
			retViews = createViewList(null, iListener, withinRange);

		}
		
		// Each returned view, cached or new, gets the listener passed to this call.
		for (ActivityView retView : retViews) {
			retView.setInteractionListener(iListener);
		}

		return retViews;
	}

	public ActivityView getBaseView(JComponent parent, InteractionListener iListener)
	{
		ActivityView retView = null;

		if (parent != null)
		{
			// On a miss, a view is created with a null range and cached as this parent's only
			// view.
			ActivityView[] cachedViews = getCachedViews(parent);

			if (cachedViews == null)
			{
				retView = createView(parent, iListener, null);
				cachedViews = cacheViews(parent, new ActivityView[] { retView });
			}
			else
			{
				if (cachedViews.length != 1)
				{
					// With several cached views, the one whose range equals the base range is
					// chosen. If none matches, null is returned.
					ImmutableDateRange baseRange = getBaseDateRange();
					for (ActivityView cachedView : cachedViews)
					{
						if (cachedView.getViewDateRange().equals(baseRange))
						{
							retView = cachedView;
							break;
						}
					}
				}
				else
				{
					retView = cachedViews[0];
				}
			}

		}
		else
		{

			// Without a parent the view is created and not cached.
			retView = createView(null, iListener, null);
		}
		
		
		if( retView != null)
			retView.setInteractionListener(iListener);

		return retView;
	}

	private ActivityView[] getCachedViews(JComponent parent)
	{
		if (parentViews != null)
		{
			for (ActivityView[] views : parentViews)
			{
				// Cached arrays are assumed to be non-empty, since element 0 is read to find the
				// parent.
				if (views != null && views[0].getContainer() == parent)
					return views;
			}
		}
		return null;
	}

	public void clearCachedViews(JComponent container)
	{
		// Only one slot is cleared per call. A null container matches at index 0, so slot 0 is
		// cleared.
		if (parentViews != null)
		{
			for (int i = 0; i < parentViews.length; i++)
			{
				if (container == null
						|| (parentViews[i] != null && parentViews[i][0].getContainer() == container))
				{
					parentViews[i] = null;
					return;
				}
			}
		}
	}

	private ActivityView[] cacheViews(JComponent parent, ActivityView[] views)
	{
		// An empty array is only traced here; caching goes on afterwards.
		if (views.length == 0)
		{
			MigUtil.TRACE("Not 0!!");
		}

		if (parentViews == null)
			parentViews = new ActivityView[][] { views };
		else
		{
			// The first null slot takes the new views. When the parent already has an entry,
			// arrays of different lengths return the new views and keep the cached ones. Arrays of
			// equal length replace the cache if any range differs, and otherwise the cached views
			// are returned.
			for (int i = 0; i < parentViews.length; i++)
			{
				ActivityView[] curViews = parentViews[i];
				if (curViews == null)
				{
					parentViews[i] = views;
					return views;
				}

				if (curViews[0].getContainer() == parent)
				{
					if (views.length != curViews.length)
					{
						return views;
					}
					else
					{
						for (int j = 0; j < views.length; j++)
						{
							if (!views[j].getViewDateRange().equals(parentViews[i][j].getViewDateRange()))
							{
								parentViews[i] = views;
								return views;
							}
						}
						return parentViews[i];
					}
				}
			}
			// The new views are appended when no free slot or matching parent was found.
			parentViews = (ActivityView[][]) MigUtil.addToArray(parentViews, views, 99999);
		}

		return views;
	}

	protected ActivityView[] createViewList(JComponent parent, InteractionListener iListener, DateRangeI withinRange)
	{

		Recurrence rec = getRecurrence();

		ImmutableDateRange dr = getBaseDateRange();

		// A recurrence produces one view for each occurrence range within withinRange.
		if (rec != null)
		{
			ArrayList<MutableDateRange> ranges = rec.getDateRanges(dr, withinRange, true);
			ActivityView[] retArr = new ActivityView[ranges.size()];
			for (int i = 0, iSize = ranges.size(); i < iSize; i++)
				retArr[i] = createView(parent, iListener, ranges.get(i).getImmutable());
			return retArr;
		}
		else if (dr.isOverlapping(withinRange))
			return new ActivityView[] { getBaseView(parent, iListener) };
		else
			return EM;
	}

	public ActivityView createView(JComponent parent, InteractionListener iListener, ImmutableDateRange viewRange)
	{
		// A new view object is created on each call.
		return new DefaultActivityView(parent, this, iListener, viewRange);
	}

	public void invalidateViews()
	{
		iterateViews(false);
	}

	public void repaintViews()
	{
		iterateViews(true);
	}

	/**
	 * Views whose container is invisible are dropped from the cache, and the rest are repainted or
	 * invalidated. Slots whose container is null are left untouched.
	 */
	private void iterateViews(boolean isRepaint)
	{
		if (parentViews != null)
		{
			for (int i = 0; i < parentViews.length; i++)
			{
				if (parentViews[i] != null)
				{
					JComponent comp = parentViews[i][0].getContainer();
					if (comp != null)
					{
						if (!comp.isVisible())
						{
							System.out.println("unvis!!");
							parentViews[i] = null; //clear caches for invisible components!
						}
						else
						{
							for (int j = 0; j < parentViews[i].length; j++)
							{
								if (isRepaint)
									parentViews[i][j].repaint();
								else
									parentViews[i][j].invalidate();
							}
						}
					}
				}
			}
		}
	}

	public Object getGroupToggleContext(int aState)
	{
		// The map is created on the first set, and each state value has its own context.
		return groupStateCtxMap == null ? null : groupStateCtxMap.get(new Integer(aState));
	}

	public void setGroupToggleContext(int state, Object context)
	{
		if (groupStateCtxMap == null)
			groupStateCtxMap = new HashMap<Integer, Object>(4, 0.5f);
		groupStateCtxMap.put(new Integer(state), context);
	}

	public int getHandledStates()
	{
		// 31 is the bitwise OR of 1, 2, 4, 8 and 16, the five values that getStateType accepts.
		return 31;
	}

	public int getStateType(int aState)
	{
		// Takes a single state bit. A combined mask such as 3 falls to the default branch and
		// throws.
		switch (aState)
		{
			case 1:
			case 4:
			case 8:
			case 16:
				return 1;
			case 2:
				return 3;
			default:
				throw new IllegalArgumentException("Wrong, unsupported or multiple states: " + aState);
		}
	}

	public boolean isMultiState(int aState)
	{
		// Every state except 1 is reported as multi-state.
		return aState != 1;
	}

	public boolean isHandlingStates(int states)
	{
		// True only if every bit in states is among the handled ones. Example: 6 gives true, while
		// 32 gives false.
		return (states & getHandledStates()) == states;
	}

	public int getSettableStates(int states)
	{
		// Disabled sessions, as defined by isEnabled, cannot have any state set.
		return isEnabled() ? states : 0;
	}

	public boolean areStatesSet(int states, boolean allStatesSet)
	{
		return state != null && state.areStatesSet(states, allStatesSet);
	}

	public int[] getStateArray()
	{
		return state != null ? state.getStateArray() : NA;
	}

	public boolean isAnyStateSet()
	{
		return state != null && state.isAnyStateSet();
	}

	@Override
	public boolean isStateSet(int s)
	{
		return state != null && state.isStateSet(s);
	}

	public int getStatesSet()
	{
		return state != null ? state.getStatesSet() : 0;
	}

	public boolean setStates(int states, boolean b)
	{
		// Captured before the change so the event can report the old and new masks.
		int oldStates = getStatesSet();

		if (state == null)
			state = new States();

		boolean res = state.setStates(states, b);

		// The States object is discarded once no state is left, so a null state means that no
		// state is set.
		if (!state.isAnyStateSet())
			state = null;

		// A "states" event fires only when setStates reports a change.
		if (res)
			propertyChange(new PropertyChangeEvent(this, "states", new Integer(oldStates), new Integer(getStatesSet())));

		return res;
	}

	/**
	 * /// Class specific default stuff /////////////////
	 */

	public static TableCellRenderer getDefaultRendererForKey(String key)
	{
		// Gives renderers for the start and the computed keys. Null means the table falls back to
		// its default renderer.
		if(START_DATETIME_PROPERTY.equals(key))
			return new TableCellRendererDateTime();
		if(DURATION_PROP.equals(key))
			return new TableCellRendererDuration("d'd' H'h' m'min'");
		if((CLASH_VALIDATION_PROP + "_icon").equals(key))
			return new TableCellRendererIcon();
		if(TUTOR_NAMES_PROPERTY.equals(key))
			return new DefaultTableCellRenderer();
		return null;
	}

	public static PersistentObjectTableColumnModel createTableColumnModelForSession(boolean room, boolean tutor)
	{
		// Leaves out the course and clash columns.
		return createTableColumnModelForSession(false, room, tutor, false);
	}

	public static PersistentObjectTableColumnModel createTableColumnModelForSession(boolean course, boolean room, boolean tutors, boolean clash)
	{
		// Column order: optional clash icon (centred, width 25), start, optional class name and
		// code, optional tutors, duration, then optional site and room.
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Session.class);
		
		if(clash)
			model.addColumn(new PersistentObjectTableColumn(SwingConstants.CENTER, 25, null, null, CLASH_VALIDATION_PROP + "_icon", "", true));

		model.addColumn(new PersistentObjectTableColumn(START_DATETIME_PROPERTY, "Start date and time"));
		
		if(course) {
			model.addColumn(new PersistentObjectTableColumn("courseClass.course.name", " Class "));
			model.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", " Code "));
		}
		if(tutors)
			model.addColumn(new PersistentObjectTableColumn(TUTOR_NAMES_PROPERTY, " Tutors "));
			
		model.addColumn(new PersistentObjectTableColumn(DURATION_PROP, " Duration "));
		
		if(room) {
			model.addColumn(new PersistentObjectTableColumn("room.site.name", " Site "));
			model.addColumn(new PersistentObjectTableColumn("room.name", " Room "));
		}
					
		return model;
	}

	public BigDecimal getDurationInHours()
	{
		// Relies on the injected sessionService.
		return this.sessionService.getDurationInHours(this);
	}

	
	public BigDecimal getPayableDurationInHours() {
		// Example: 10:00 to 12:00 with an adjustment of 30 gives 7,200,000 − 30 × 60,000 =
		// 5,400,000 ms to parse. Without both datetimes the result is 0.
		if(getEndDatetime() != null && getStartDatetime() != null)
			return DurationFormatter.parseDurationInHours(getEndDatetime().getTime() - getStartDatetime().getTime() - ((getPayAdjustment() == null ? 0 : getPayAdjustment()) * 1000 * 60));
		return new BigDecimal("0");

	}
	
	public void setDurationInMinutes(Integer minutes) {
		if(minutes == null)
			return;
		// Converts minutes to milliseconds, so 90 becomes 5,400,000. A null value is ignored.
		setDuration(minutes * 60 * 1000L);
	}

	public void setDuration(Long miliseconds) {
		// A duration can be set only after the start is set; otherwise the call does nothing.
		if(miliseconds == null || getStartDatetime() == null)
			return;
		if(getStartDatetime() != null) {
			// A copy of the base range is stretched to the new span, and its end is written
			// through setEndDatetime, so the permission gate applies.
			MutableDateRange d = getBaseDateRange().getDateRangeClone();
			d.setMillisSpanned(miliseconds, true, false);
			setEndDatetime(d.getEndTime());
		}
		else
			setEndDatetime(getStartDatetime());
		
		// Preserve payable time
		
		setPayableDurationInMinutes(getPayableDurationInMinutes());
		clashValidationMessage = null;
	}
	
	public static DefaultFormatter getDefaultFormatterForKey(String key)
	{
		// Payable time is held in minutes and duration in milliseconds. The payable formatter is
		// given 60,000, the number of milliseconds in a minute.
		if(PAYABLE_TIME_PROP.equals(key))
		{
			return new DurationFormatter("d'd' H'h' m'min'", 1000 * 60L);
		}
		
		if(DURATION_PROP.equals(key))
			{
			return new DurationFormatter("d'd' H'h' m'min'");
		}
		return null;
	}

	
	/**
	 * Adds a tutor as a potential attendee to this session.
	 * @param t the tutor to add as a potential attendee.
	 */
	public void addToTutors(Tutor t)
	{
		// Does nothing when no class is linked, because tutor roles belong to the class.
		if (getCourseClass() != null) {

			// Use an existing tutor role of this class for the tutor if there is one.
			for (CourseClassTutor cct : getPossibleTutorRoles()) {
				// The tutor is mapped into this session's context before comparison, so a Tutor
				// from another context can still match an existing role.
				if (cct.getTutor().equals(getObjectContext().localObject(t.getObjectId(), null))) {
					addToTutorRoles(cct);
					return;
				}
			}

			//If we get to here, then no tutor role exists yet for this tutor, so add a new one.
			CourseClassTutor cct = (CourseClassTutor)getObjectContext().newObject(CourseClassTutor.class);
			cct.setCourseClass(getCourseClass());
			cct.setTutor((t));
			addToTutorRoles(cct);
		}
	}

	public TutorAttendance getTutorAttendanceForRole(CourseClassTutor tutorRole) {
		// Depends on the injected sessionService to find the attendance for the role.
		return (TutorAttendance)sessionService.getTutorAttendanceForRole(this, tutorRole);
	}

	@Override
	public void addToTutorRoles(CourseClassTutor object) {
		// A change of tutors can change clashes, so the cache is cleared.
		clashValidationMessage = null;
		
		TutorAttendance ta = getTutorAttendanceForRole(object);
		// Try to revive the attendance.
		if(ta == null) {
			// The list is copied because removing from removedAttendances while iterating over it
			// would throw ConcurrentModificationException.
			List<TutorAttendance> removed = new ArrayList<TutorAttendance>();
			removed.addAll(removedAttendances);
			for(TutorAttendance r : removed) {
				if(r.getCourseClassTutor().equals(object)) {
					removedAttendances.remove(r);
					// A previously removed attendance for the same role is re-linked rather than
					// duplicated, and it keeps its earlier values.
					r.setSession(this);
					return;
				}
			}
		}
		
		if(ta == null) {
			// A new attendance starts out selected and is linked to both this session and the
			// role.
			ta = (TutorAttendance)getObjectContext().newObject(TutorAttendance.class);
			ta.setIsSelected(true);
			
			ta.setSession(this);
			ta.setCourseClassTutor(object);
		}

	}
	
	@Override
	public void removeFromSessionTutors(TutorAttendance object)
	{
		clashValidationMessage = null;
		// Kept so that addToTutorRoles can revive the same attendance if the role is added again.
		removedAttendances.add(object);
		super.removeFromSessionTutors(object);
	}

	/**
	 * Not transient, and owned by this session. getRemovedAttendances exposes the list itself.
	 */
	private List<TutorAttendance> removedAttendances = new ArrayList<TutorAttendance>();

	/**
	 * Collects the college, room, site and tutor unavailable rules which intersect with this session.
	 */
	public ArrayList<UnavailableRule> getClashingUnavailableRules() {
		// Collects college rules, room and site rules, and the contact rules of tutors who attend,
		// keeping only those that intersect the base range.
		ArrayList<UnavailableRule> list = new ArrayList<UnavailableRule>();
		List<UnavailableRule> rules = UnavailableRule.getCollegeRules(this.getContext());
		for(UnavailableRule rule : rules) {
			if(rule.intersects(getBaseDateRange()))
				list.add(rule);
		}
		// Site rules are read only when a room is set, through the room's site.
		if(getRoom() != null) {
			for(UnavailableRule rule : getRoom().getUnavailableRules()) {
				if(rule.intersects(getBaseDateRange()))
					list.add(rule);
			}
			for(UnavailableRule rule : getRoom().getSite().getUnavailableRules()) {
				if(rule.intersects(getBaseDateRange()))
					list.add(rule);
			}
		}
		for (CourseClassTutor role : getPossibleTutorRoles()) {
			// Only check that the tutor is okay if there is an attendance record attached for it.
			if(getTutorAttendanceForRole(role) != null) {
				Tutor tutor = role.getTutor();
				if(tutor != null){
					for(UnavailableRule rule : tutor.getContact().getUnavailableRules()) {
						if(rule.intersects(getBaseDateRange()))
							list.add(rule);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Gets the HTML text to be displayed for this object's validation problems.
	 * @return An HTML string showing error messages.
	 */
	@Override
	public String getValidationTooltip()
	{
		String validationString = getValidationString();

		// Blank clash text gives null, so no tooltip section is shown.
		if (validationString == null || validationString.trim().length() == 0)
			return null;
		return "<html>" + validationString + "</html>";
	}

	
	/**
	 * Gets the clash messages for this session, cached in clashValidationMessage.
	 * @return The message to display in a tooltip.
	 */
	public String getValidationString()
	{
		if(clashValidationMessage == null) {
			// Sessions with no end or with an end already passed return null without caching, so
			// this check runs again on every call.
			if(getEndDatetime() == null || getEndDatetime().before(new Date()))
				return null;
	
			StringBuffer msg = new StringBuffer("");
	
			// Roll through the tutors in the list of roles to find clashes
			for (CourseClassTutor role : getPossibleTutorRoles())
			{
				// Only check that the tutor is okay if there is an attendance record attached for it.
				if(getTutorAttendanceForRole(role) != null) {
					Tutor tutor = role.getTutor();
					if(tutor != null){
						// Clashes are found with the modified-context variant, so unsaved edits
						// elsewhere are taken into account. Each message is produced by the other
						// session and describes its booking.
						List<Session> clashes = Session.getClashingModifiedSessions(tutor, this, getObjectContext());
	
						for (Session clash : clashes)
						{
							String clashMessage = clash.clashMessageForObject(tutor);
							appendIfNotContain(msg, clashMessage);
						}
					}
				}
			}
	
			// Check for new clashes with the room record.
			if(getRoom() != null) {
				List<Session> clashes = Session.getClashingModifiedSessions(getRoom(), this, getObjectContext());

				for(Session clash : clashes) {
					String clashMessage = clash.clashMessageForObject(getRoom());
					appendIfNotContain(msg, clashMessage);
				}
			}
	
			// Unavailable rule messages are added after the tutor and room clashes.
			for(UnavailableRule rule : getClashingUnavailableRules()) {
				String clashMessage = rule.clashMessage(null);
				appendIfNotContain(msg, clashMessage);
			}
			// When there are no clashes the empty string is cached, so later calls skip the
			// queries until a setter clears the cache.
			clashValidationMessage = msg.toString();
			if(clashValidationMessage == null)
				clashValidationMessage = NO_CLASH;
		}
		return clashValidationMessage.replace(NO_CLASH, "");
	}

	private void appendIfNotContain(StringBuffer msg, String clashMessage)
	{
		// The check is a substring test, so a message already contained in the text is not added
		// again.
		if(msg.indexOf(clashMessage) == -1)
			msg.append(clashMessage);
	}
	
	/**
	 * Constructs an error message to display with a particular object
	 * @param object the tutor or room whose error message to construct.
	 * @return an error message.
	 */
	public String clashMessageForObject(Object object)
	{
		StringBuffer msg = new StringBuffer();

		// Names the booked room or tutor, followed by this session's course and class codes and
		// its start. Any other object leaves the name empty.
		msg.append(TimetableViewController.CLASH_ERROR_P_TAG);

		msg.append("<strong>");

		if (object instanceof Room)
		{
			Room room = (Room)object;
			msg.append((room).getHelpfulName());
		}
		else if (object instanceof Tutor)
		{
			msg.append(((Tutor)object).getContact().getName(false));
		}

		msg.append("</strong> is already booked for");

		if (getCourseClass() != null && getCourseClass().getCourse() != null)
			msg.append(" " + this.getCourseClass().getCourse().getCode() + "-" + this.getCourseClass().getCode());
		else
			msg.append(" an unspecified course");

		// Uses the controller's shared date and time format, and requires a start datetime.
		msg.append(" at " + TimetableViewController.sessionDateTimeFormat.format(this.getStartDatetime()) + ".</p>");

		return msg.toString();
	}

	public boolean equalProperties(Activity activity)
	{
		// Always reports that the properties differ from another activity's.
		return false;
	}

    public static Expression getExpressionForSessionsInClassesWhichNotEnded() {
        // Truncates now to the start of the day, so classes ending earlier today still match.
        return ExpressionFactory.greaterOrEqualExp("courseClass.endDateTime", DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
    }
    
    public static Expression getExpressionForSessionsInNotCancelledClasses() {
    	// Selects sessions whose class is not flagged as cancelled.
    	return ExpressionFactory.noMatchExp("courseClass.isCancelled", Boolean.TRUE);
    }

    /**
     * @return Expression for choosing sessions in classes which end date is null or haven't ended yet
     */
    public static Expression getExpressionForSessionsInClassesWhichNotEndedOrHaveNoEndDate() {
    	// Combines the parts as (not ended or no end date) and not cancelled, since the OR is
    	// built before the AND.
    	Expression result = getExpressionForSessionsInClassesWhichNotEnded();
    	result = result.orExp(ExpressionFactory.matchExp("courseClass.endDateTime",null));
    	result = result.andExp(getExpressionForSessionsInNotCancelledClasses());
    	return result;
    }

    @Override
    public void addToAttachmentRelations(AttachmentRelation relation) {
    	// The cast means only session attachment relations are accepted; other relation types
    	// throw ClassCastException.
    	addToAttachmentRelations((SessionAttachmentRelation)relation);
    }
    
    @Override
    public void removeFromAttachmentRelations(AttachmentRelation relation) {
    	removeFromAttachmentRelations((SessionAttachmentRelation)relation);
    }

	public Long getDuration()
	{
		// Delegates to the injected sessionService.
		return sessionService.getDuration(this);
	}

	public Integer getDurationInMinutes() {
		// Whole minutes between the start and end datetimes, computed by DurationFormatter.
		return DurationFormatter.parseDurationInMinutes(getStartDatetime(), getEndDatetime());
	}
	
	public Integer getPayableDurationInMinutes() {
		// Example: a duration of 120 with an adjustment of 15 gives 105. A null adjustment means
		// the full duration.
		Integer adjustment = getPayAdjustment();
		if(adjustment == null)
			return getDurationInMinutes();
		return getDurationInMinutes() - adjustment;
	}
	
	public void setPayableDurationInMinutes(Integer value) {
		// Stores the difference as the adjustment: a duration of 120 with a value of 100 stores
		// 20. A null value makes payable time equal to the duration.
		if(value == null)
			setPayAdjustment(0);
		else
			setPayAdjustment(getDurationInMinutes() - value);
		clashValidationMessage = null;
	}

	public List<CourseClassTutor> getPossibleTutorRoles() {
		if(getCourseClass() == null)
 return new ArrayList<CourseClassTutor>();
		// Returns the class's own list, or a new empty list when there is no class or no roles.
		List<CourseClassTutor> tutorRoles = getCourseClass().getTutorRoles();
		return tutorRoles == null ? new ArrayList<CourseClassTutor>() : tutorRoles;
	}
	
	public List<TutorAttendance> getRemovedAttendances() {
		return removedAttendances;
	}
	
	@Override
	public void setRoom(Room room) {
		// A different room can change clashes, so the cache is cleared before the change.
		clashValidationMessage = null;
		super.setRoom(room);
	}

	public void needUpdateClashValidationMessageForSession() {
		// Lets other code force the clash text to be rebuilt after changes this session cannot
		// see.
		clashValidationMessage = null;
	}

	public boolean hasModule(IModule module) {
		// Filters the session's module links in memory, without a query.
		Expression exp = ExpressionFactory.matchExp("module", module);
		return !exp.filterObjects(getSessionModules()).isEmpty();
	}

	@Override
	public TimeZone getTimeZone() {
		// Uses the site's local zone only for a non-virtual site that has one; otherwise the JVM
		// default. TimeZone.getTimeZone returns GMT for an ID it does not recognise.
		if(getRoom() != null && getRoom().getSite() != null && !getRoom().getSite().getIsVirtual() && getRoom().getSite().getLocalTimezone() != null)
		{
			return TimeZone.getTimeZone(
					getRoom().getSite().getLocalTimezone()
			);
		}else
		{
			return TimeZone.getDefault();
		}
	}
}
