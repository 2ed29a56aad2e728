/*
 * Drives a timetable editor for one entity (a course class, a room or another calendar-enabled
 * record) or, with no entity, for sessions supplied by the parent controller. Session values are
 * read and written through string keys under three prefixes (all sessions, selected sessions, new
 * sessions), which match editor tabs 0, 1 and 2. init seeds the new-session defaults and builds a
 * CalendarViewController child and an UnavailableRuleEditController child inside a
 * TimetableEditView. View input arrives through setValueForKey, valueChanged, propertyChange,
 * actionPerformed and stateChanged. These write to the sessions or the class, rebuild the
 * proposed-session preview with its clash messages, and fire value-change events so the view reads
 * fresh values back through getValueForKey. The tab index stored by stateChanged decides which
 * sessions sessionsToBeUpdated returns, so every session-wide getter and setter depends on it.
 */
package ish.oncourse.controller.timetable;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.MutableDateRange;

import ish.common.types.KeyCode;
import ish.common.types.SessionRepetitionType;
import ish.common.types.TypesUtil;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.cayenne.CalendarEnabled;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.qe.QEPrivateBookingController;
import ish.oncourse.view.cell.TableCellEditorCheckbox;
import ish.oncourse.view.cell.TableCellRendererBoolean;
import ish.oncourse.view.timetable.CalendarView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.util.DateTimeFormatter;
import ish.util.DurationFormatter;
import ish.util.IntegerNumberFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.calendar.ISHActivity;
import ish.view.calendar.ProposedActivity;
import ish.view.calendar.UnavailableActivity;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

public class TimetableViewController extends ViewController implements CustomComponentListener, ChangeListener {

	private static final Logger logger = Logger.getLogger(TimetableViewController.class);

	/**
	 * HTML heading that appendIfNotContain puts once before the first clash in the preview
	 * message; getValueForKey removes it again when it returns PROPOSED_SESSIONS_VALIDATION.
	 */
	private static final String PROPOSED_SESSIONS_CLASH_MESSAGE = "<p>One or more of the proposed sessions have the following clashes:</p>";

	/**
	 * Recurring preview of the sessions the new-session fields would create.
	 * setupProposedSessions(true) rebuilds it, selectSessionForEditing clears it, and it stays
	 * null while there is no course class or the repeat settings are incomplete.
	 */
	private ProposedActivity proposedSessions;

	/**
	 * Suffix of all common site-room property. All session are updated in case
	 * if user will change value for site-room
	 */
	private static final String SITE_SUFFIX = "_room.site";

	/**
	 * Suffix of all common room property. All session are updated in case if
	 * user will change value for room
	 */
	private static final String ROOM_SUFFIX = "_room";

	/**
	 * Suffix of all common start date property. All session are updated in case
	 * if user will change value for start date
	 */
	private static final String START_DATE_SUFFIX = "_startDateTime";

	/**
	 * Suffix of all common duration property. All session are updated in case if
	 * user will change value for duration
	 */
	private static final String DURATION_SUFFIX = "_minutesPerSession";

	/**
	 * Suffix of all common payable time property. All session are updated in
	 * case if user will change value for payable time
	 */
	private static final String PAYABLE_SUFFIX = "_payableTime";

	/**
	 * Default colour for all sessions
	 */
	public static final Color ALL_SESSIONS_COLOUR = new Color(200, 255, 200);

	/**
	 * Same hue as ALL_SESSIONS_COLOUR but darker, with an alpha of 100 out of 255 so that what
	 * lies beneath shows through.
	 */
	public static final Color ALL_SESSIONS_COLOUR_TRANSPARENT = new Color(100, 255, 100, 100);

	/**
	 * Prefix of all common session property
	 */
	private static final String ALL_SESSIONS_PREFIX = "allSessions";

	/**
	 * Common site property for all sessions
	 */
	public static final String ALL_SESSIONS_SITE = ALL_SESSIONS_PREFIX + SITE_SUFFIX;

	/**
	 * Common room property for all sessions
	 */
	public static final String ALL_SESSIONS_ROOM = ALL_SESSIONS_PREFIX + ROOM_SUFFIX;

	/**
	 * Common start date property for all sessions
	 */
	public static final String ALL_SESSIONS_START_DATE_TIME = ALL_SESSIONS_PREFIX + START_DATE_SUFFIX;

	/**
	 * Common session duration property for all sessions
	 */
	public static final String ALL_SESSIONS_DURATION = ALL_SESSIONS_PREFIX + DURATION_SUFFIX;

	/**
	 * Common payable time property for all session
	 */
	public static final String ALL_SESSIONS_PAYABLE_TIME = ALL_SESSIONS_PREFIX + PAYABLE_SUFFIX;

	/**
	 * Property for message displayed when validation for all session if
	 * necessary
	 */
	public static final String ALL_SESSIONS_VALIDATION = "ALL_SESSIONS_VALIDATION";

	/**
	 * Default color for selected sessions
	 */
	public static final Color SELECTED_SESSION_COLOUR = new Color(200, 200, 255);

	/**
	 * Partly transparent form of SELECTED_SESSION_COLOUR, with alpha 100 out of 255.
	 */
	public static final Color SELECTED_SESSION_COLOUR_TRANSPARENT = new Color(100, 100, 255, 100);

	/**
	 * Prefix for property of selected sessions
	 */
	private static final String SELECTED_SESSIONS_PREFIX = "selectedSessions";

	/**
	 * Common sesion duration property for selected sessions
	 */
	public static final String SELECTED_SESSIONS_DURATION = SELECTED_SESSIONS_PREFIX + DURATION_SUFFIX;

	/**
	 * Common site property for selected sessions
	 */
	public static final String SELECTED_SESSIONS_SITE = SELECTED_SESSIONS_PREFIX + SITE_SUFFIX;

	/**
	 * Common room property for selected sessions
	 */
	public static final String SELECTED_SESSIONS_ROOM = SELECTED_SESSIONS_PREFIX + ROOM_SUFFIX;

	/**
	 * Common start date property for selected sessions
	 */
	public static final String SELECTED_SESSIONS_START_DATE_TIME = SELECTED_SESSIONS_PREFIX + START_DATE_SUFFIX;

	/**
	 * Common payable time property for selected sessions
	 */
	public static final String SELECTED_SESSIONS_PAYABLE_TIME = SELECTED_SESSIONS_PREFIX + PAYABLE_SUFFIX;

	/**
	 * Property for message displayed when validation for selected session if
	 * necessary
	 */
	public static final String SELECTED_SESSIONS_VALIDATION = "SELECTED_SESSIONS_VALIDATION";

	/**
	 * New session colour
	 */
	public static final Color NEW_SESSIONS_COLOUR = new Color(250, 240, 140);

	/**
	 * Partly transparent form of NEW_SESSIONS_COLOUR, with alpha 100 out of 255 and the blue
	 * channel at zero.
	 */
	public static final Color NEW_SESSIONS_COLOUR_TRANSPARENT = new Color(250, 240, 0, 100);

	/**
	 * New session property prefix
	 */
	private static final String NEW_SESSIONS_PREFIX = "newSessions";

	/**
	 * New session start date property
	 */
	public static final String NEW_SESSIONS_START_DATE_TIME = NEW_SESSIONS_PREFIX + START_DATE_SUFFIX;

	/**
	 * New session duration property
	 */
	public static final String NEW_SESSIONS_DURATION = NEW_SESSIONS_PREFIX + DURATION_SUFFIX;

	/**
	 * New session payable time property
	 */
	public static final String NEW_SESSIONS_PAYABLE_TIME = NEW_SESSIONS_PREFIX + PAYABLE_SUFFIX;

	/**
	 * New session site property
	 */
	public static final String NEW_SESSIONS_SITE = NEW_SESSIONS_PREFIX + SITE_SUFFIX;

	/**
	 * New session room property
	 */
	public static final String NEW_SESSIONS_ROOM = NEW_SESSIONS_PREFIX + ROOM_SUFFIX;

	/**
	 * New session count property
	 */
	public static final String NEW_SESSIONS_COUNT = NEW_SESSIONS_PREFIX + "sessionCount";

	/**
	 * The label for every "XX Days ", "XX Weeks", "XX Months" or "XX Years"
	 * repeat interval
	 */
	public static final String NEW_SESSIONS_EVERY_LABEL = NEW_SESSIONS_PREFIX + "everyLabel";

	/**
	 * Skip week-ends property for new session
	 */
	public static final String NEW_SESSIONS_SKIP_WEEKENDS = NEW_SESSIONS_PREFIX + "skipWeekends";

	/**
	 * Repeat interval property for new session
	 */
	public static final String NEW_SESSIONS_REPEAT_INTERVAL = NEW_SESSIONS_PREFIX + "repeatInterval";

	/**
	 * Repeat type of new session (Days, Week, Month, Year)
	 */
	public static final String NEW_SESSIONS_REPEAT_TYPE = NEW_SESSIONS_PREFIX + "repeatType";

	/**
	 * Object that is linked to current timetable editor.
	 */
	public static final String TIMETABLED_OBJECT = "timetabledObject";

	/**
	 * binding property for session list
	 */
	public static final String SESSION_LIST = "timetabled_session_list";

	/**
	 * binding for filtering the sessions to current classes only
	 */
	public static final String ONLY_CURRENT_CLASSES = "onlyCurrentClasses";

	/**
	 * particular action (has nothing common with default one) will create
	 * sessions
	 */
	public static final String CREATE_SESSIONS_ACTION_KEY = "createSessionsAction";

	/**
	 * particular action for saving unavailable rule
	 */
	public static final String SAVE_UNAVAILABLE_RULE = "SAVE_UNAVAILABLE_RULE";

	/**
	 * Binding key for CourseClassTutor objects.
	 */
	public static final String DISPLAYED_TUTOR_PROXIES_PROPERTY = "tutors_displayed";

	/**
	 * Binding key for Modules objects.
	 */
	public static final String MODULES_FOR_SELECTED_SESSIONS = "modules_for_selected_session";

	/**
	 * Action used to add tutor proxies. Handled by the parent controller.
	 */
	public static final String ADD_TUTOR_PROXY_ACTION = "add_tutor_proxy_action";

	/**
	 * Action used to delete tutor proxies. Called when CourseClassTutor role is
	 * deleted.
	 */
	public static final String REMOVE_TUTOR_PROXY_ACTION = "remove_tutor_proxy_action";

	/**
	 * Binding key for selected session property.
	 */
	public static final String SELECTED_SESSIONS_PROPERTY = "sessions_selected";

	/**
	 * Message about proposed session. If clashes happen.
	 */
	public static final String PROPOSED_SESSIONS_VALIDATION = "PROPOSED_SESSIONS_VALIDATION";

	/**
	 * Used to display clash as warning icon in session list of timetable
	 * editor.
	 */
	public static final String CLASH_VALIDATION_ICON_PROP = "clash_validation_icon";

	/**
	 * Filename used to display warning.
	 */
	public static final String clashValidationImageFilePath = "resources/images/validation_error.png";

	/**
	 * Filename used to display tutor cursor.
	 */
	public static final String tutorImageFilePath = "resources/images/tutor.png";

	/**
	 * Icon for session list, generated from resource file.
	 */
	public static final Icon clashValidationIcon = ResourcesUtil.imageIcon("/" + clashValidationImageFilePath);

	/**
	 * Filename URL used to display warning.
	 */
	public static final String clashValidationImageFileURL = ResourcesUtil.fileURL(clashValidationImageFilePath);

	/**
	 * Filename URL used to display tutor cursor.
	 */
	public static final String tutorImageFileURL = ResourcesUtil.fileURL(tutorImageFilePath);

	/**
	 * Colour of unavailability clash message.
	 */
	public static final String UNAVAILABLE_CLASH_TEXT_COLOUR = "#883300";

	/**
	 * Background colour of clash message. Warning colour.
	 */
	public static final String CLASH_WARNING_BACKGROUND_COLOUR = "#FFA07A";

	/**
	 * Border colour of clash message. Warning colour.
	 */
	public static final String CLASH_WARNING_BORDER_COLOUR = "#ff0000";

	/**
	 * Session clashes colour text.
	 */
	public static final String SESSION_CLASH_TEXT_COLOUR = "black";

	/**
	 * Prefix for tutor cursor.
	 */
	public static final String TUTOR_P_TAG = "<p style=\"background-image:url(" + tutorImageFileURL + "); background-repeat:none; padding-left:15px;\" >";

	/**
	 * Prefix for Class title text. Used in timetable editor.
	 */
	public static final String CLASS_TITLE_P_TAG = "<p style=\"background-color:#666666; " + "border:1px solid gray; color:white; " + "padding:2px; padding-left:5px;\" >";

	/**
	 * Prefix for clash warning box.
	 */
	public static final String CLASH_ERROR_P_TAG = "<p style=\"color:" + SESSION_CLASH_TEXT_COLOUR + "; " + "background-image:url(" + clashValidationImageFileURL + "); " + "background-color: " + CLASH_WARNING_BACKGROUND_COLOUR + "; " + "border: 1px solid " + CLASH_WARNING_BORDER_COLOUR + "; " + "background-repeat:none; " + "padding:2px; padding-left:15px; "
			+ "background-position: 4px 4px; " + "margin-bottom: 2px;\">";

	/**
	 * Prefix for unavailability warning box.
	 */
	public static final String CLASH_WARNING_P_TAG = "<p style=\"color:" + UNAVAILABLE_CLASH_TEXT_COLOUR + "; " + "background-image:url(" + clashValidationImageFileURL + "); " + "background-color: " + CLASH_WARNING_BACKGROUND_COLOUR + "; " + "border: 1px solid " + CLASH_WARNING_BORDER_COLOUR + "; " + "background-repeat:none; " + "padding:2px; padding-left:15px; "
			+ "background-position: 4px 4px; " + "margin-bottom: 2px;\">";

	/**
	 * List of properties that trigger a redraw event for the timetable editor.
	 * They determine which UI aspect should be redrawn.
	 */
	public static final List<String> KEYS_THAT_TRIGGER_REDRAW;

	static {
		// Besides the prefixed session keys and the binding keys of this class, the list holds
		// plain keys, among them the two calendar unavailable-rule action names that
		// propertyChange handles. Any key a consumer matches here counts as a reason for a full
		// redraw.
		KEYS_THAT_TRIGGER_REDRAW = new ArrayList<String>();
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_SKIP_WEEKENDS);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_REPEAT_INTERVAL);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_REPEAT_TYPE);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_SITE);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(DISPLAYED_TUTOR_PROXIES_PROPERTY);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_PROPERTY);
		KEYS_THAT_TRIGGER_REDRAW.add(TIMETABLED_OBJECT);
		KEYS_THAT_TRIGGER_REDRAW.add(SESSION_LIST);
		KEYS_THAT_TRIGGER_REDRAW.add(ONLY_CURRENT_CLASSES);
		KEYS_THAT_TRIGGER_REDRAW.add("cal_add_unavailable_ruleAction");
		KEYS_THAT_TRIGGER_REDRAW.add("cal_remove_unavailable_ruleAction");
		KEYS_THAT_TRIGGER_REDRAW.add("allDay");
		KEYS_THAT_TRIGGER_REDRAW.add("startDateTime");
		KEYS_THAT_TRIGGER_REDRAW.add("endDateTime");
		KEYS_THAT_TRIGGER_REDRAW.add("recurrenceInterval");
		KEYS_THAT_TRIGGER_REDRAW.add("recurrenceFrequency");
		KEYS_THAT_TRIGGER_REDRAW.add("END_OPTION");
		KEYS_THAT_TRIGGER_REDRAW.add("repetitionCount");
		KEYS_THAT_TRIGGER_REDRAW.add("TIMES_LABEL");
		KEYS_THAT_TRIGGER_REDRAW.add("untilDateTime");
		KEYS_THAT_TRIGGER_REDRAW.add("explanation");
		KEYS_THAT_TRIGGER_REDRAW.add("timetableSummary");
	}

	/**
	 * List of properties that trigger redrawSessionInterface event for timetable
	 * editor. They determine which UI aspect should be redrawn.
	 */
	public static final List<String> KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW;

	static {
		// Holds the all-sessions site, room and start keys and the new-session plan keys.
		// NEW_SESSIONS_COUNT appears in this list only, not in KEYS_THAT_TRIGGER_REDRAW.
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW = new ArrayList<String>();
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(ALL_SESSIONS_SITE);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(ALL_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(ALL_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_COUNT);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_REPEAT_INTERVAL);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_REPEAT_TYPE);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_SKIP_WEEKENDS);
	}

	/**
	 * List of properties that trigger redrawBudgetSummary event for timetable
	 * editor. They determine which UI aspect should be redrawn.
	 */
	public static final List<String> KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW;

	static {
		// Holds the keys whose values change session times or paid minutes (starts, durations,
		// payable times and the new-session repeat settings), because the budget summary depends
		// on them.
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW = new ArrayList<String>();
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(NEW_SESSIONS_REPEAT_INTERVAL);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(NEW_SESSIONS_REPEAT_TYPE);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(NEW_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(SELECTED_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(SELECTED_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(SELECTED_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(ALL_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(ALL_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(ALL_SESSIONS_PAYABLE_TIME);
	}

	/*
	 * SimpleDateFormat used to display date format in standard way. (format the
	 * string message systematically)
	 */
	public static final SimpleDateFormat sessionDateTimeFormat = new SimpleDateFormat("E d MMM H:mm");

	/**
	 * Entity (class, room, etc) that this editor controller is responsible for.
	 */
	private PersistentObject timetabledObject;

	/**
	 * Entities displayed on the calendar.
	 */
	private List<PersistentObject> calendarObjects;

	/**
	 * List of selected objects which is editable for user.
	 */
	private List<Session> selectedSessions = new ArrayList<Session>();

	/**
	 * Controller class which is responsible for communication with timetable
	 * editor.
	 */
	private CalendarViewController calendarViewController;

	/**
	 * Starts as the embedded rule editor created in init. propertyChange replaces it with a new
	 * controller when an unavailability rule is opened from the calendar, so the getter returns
	 * whichever was set last.
	 */
	private UnavailableRuleEditController unavailableEditController;

	/**
	 * Interface that will display timetable editor.
	 */
	private CalendarView calendarView;

	/**
	 * Class of the timetabled objects.
	 */
	private Class objectClass = null;

	/**
	 * Selected editor tab.
	 */
	private int selectedSessionEditorTab;

	/**
	 * Stays false while init seeds the new-session keys. setValueForKey's new-session branch needs
	 * it to be true, so during seeding the class is not written and the site-change logic does not
	 * run; the values only reach the base store and the tail refreshes.
	 */
	private boolean initialisationComplete = false;

	public UnavailableRuleEditController getUnavailableEditController() {
		return unavailableEditController;
	}

	/**
	 * Creates the controller with no entity and no calendar objects. init then shows college-wide
	 * unavailability rules, disables session removal and leaves only the selected-session tab
	 * enabled.
	 */
	public TimetableViewController(ViewController viewController, boolean isModal, CayenneContext context) {
		this(viewController, isModal, context, null, null);
	}

	/**
	 * Both fields are set before init runs because init reads them. The list is cast without a
	 * check, and initialisationComplete is set only after init returns, which turns on the
	 * class-syncing branch of setValueForKey.
	 */
	public TimetableViewController(ViewController viewController, boolean isModal, CayenneContext context, PersistentObject timetabledObject, List<? extends PersistentObject> calendarObjects) {
		super(viewController, isModal, context);

		this.timetabledObject = timetabledObject;
		this.calendarObjects = (List<PersistentObject>) calendarObjects;

		init();
		initialisationComplete = true;
		logger.debug("initialising a timetable controller with " + viewController.getClass());
	}

	/**
	 * The timetable editor controller is interact with Class Editor controller,
	 * and it is necessary to have one visual presentation of
	 * editors((session/class) editor, visual timetable presentation, etc).
	 */
	@Override
	protected void init() {

		ArrayList<PersistentObject> list = null;
		if (timetabledObject != null) {
			list = new ArrayList<PersistentObject>();
			list.add(timetabledObject);
		}
		// A class with no sessions but a stored session count already holds a plan. The
		// new-session fields are filled from it: count, repeat interval and type, skip-weekends
		// flag and start.
		if (getTimetabledCourseClass() != null && getTimetabledCourseClass().getSessions().isEmpty() && getTimetabledCourseClass().getSessionsCount() != null) {
			setValueForKey(NEW_SESSIONS_COUNT, getTimetabledCourseClass().getSessionsCount());
			setValueForKey(NEW_SESSIONS_REPEAT_INTERVAL, getTimetabledCourseClass().getSessionRepeatInterval());
			setValueForKey(NEW_SESSIONS_REPEAT_TYPE, getTimetabledCourseClass().getSessionRepeatType());
			setValueForKey(NEW_SESSIONS_SKIP_WEEKENDS, getTimetabledCourseClass().getSessionsSkipWeekends());
			setValueForKey(NEW_SESSIONS_START_DATE_TIME, getTimetabledCourseClass().getStartDateTime());
		} else {
			// If we don't know class start time we suggest the first session to
			// start tomorrow at
			// 9 in the morning
			setValueForKey(NEW_SESSIONS_COUNT, 1);
			// Defaults when no plan is stored: one session, repeated every 1 week, weekends not
			// skipped.
			setValueForKey(NEW_SESSIONS_REPEAT_INTERVAL, 1);
			setValueForKey(NEW_SESSIONS_REPEAT_TYPE, SessionRepetitionType.WEEK_CHOICE);
			setValueForKey(NEW_SESSIONS_SKIP_WEEKENDS, false);
			// When the class has a start time, that start time is used even though the rest of the
			// plan falls back to the defaults above.
			if (getTimetabledCourseClass() != null && getTimetabledCourseClass().getStartDateTime() != null) {
				setValueForKey(NEW_SESSIONS_START_DATE_TIME, getTimetabledCourseClass().getStartDateTime());

			} else {
				// The relative text is parsed in the zone that getTimeZoneForSessions resolves, so
				// "9am" means 9 o'clock local to the sessions' site or the class where one is
				// known.
				setValueForKey(NEW_SESSIONS_START_DATE_TIME, DateTimeFormatter.parseDateTime("+1 9am", getTimeZoneForSessions()));
			}
		}

		// The class's room also sets the new-session site. newSessionsRoomChoices builds its list
		// from that site, so the preset room appears among the choices.
		if (getTimetabledCourseClass() != null && getTimetabledCourseClass().getRoom() != null) {
			setValueForKey(NEW_SESSIONS_SITE, getTimetabledCourseClass().getRoom().getSite_2());
			setValueForKey(NEW_SESSIONS_ROOM, getTimetabledCourseClass().getRoom());
		}

		// The duration in milliseconds is taken from the first of these that is set: the class's
		// duration for all sessions; minutesPerSession times 60000 (for example 90 minutes gives
		// 5,400,000); the first session's duration; Session.DEFAULT_DURATION.
		Long duration = null;
		if (getTimetabledCourseClass() != null) {
			duration = getTimetabledCourseClass().getDurationForAllSessions();
			if (duration == null && getTimetabledCourseClass().getMinutesPerSession() != null) {
				// minutes -> milli-seconds
				duration = ((long) getTimetabledCourseClass().getMinutesPerSession()) * 60 * 1000;
			}
			if (duration == null && hasSessions()) {
				duration = getTimetabledCourseClass().getSessions().get(0).getDuration();
			}

		}
		setValueForKey(NEW_SESSIONS_DURATION, duration == null ? Session.DEFAULT_DURATION : duration);

		// Payable time in minutes, chosen in the same order: the class's payable time,
		// minutesPerSession, then the first session's payable minutes. longValue stores a Long
		// because valueChanged and refreshSessionInterface read this key back as a Long or a
		// Number.
		Integer payableTime = null;
		if (getTimetabledCourseClass() != null) {
			payableTime = getTimetabledCourseClass().getPayableTimeForAllSessions();
			if (payableTime == null && getTimetabledCourseClass().getMinutesPerSession() != null) {
				payableTime = getTimetabledCourseClass().getMinutesPerSession();
			}
			if (payableTime == null && hasSessions()) {
				payableTime = getTimetabledCourseClass().getSessions().get(0).getPayableDurationInMinutes();
			}
		}
		setValueForKey(NEW_SESSIONS_PAYABLE_TIME, payableTime == null ? Session.DEFAULT_DURATION_MINUTES : payableTime.longValue());

		// Starts the session list filtered to current classes. getSessions passes this flag to
		// Session.getSessionsForObject for saved non-class entities.
		setValueForKey(ONLY_CURRENT_CLASSES, Boolean.TRUE);

		// here we use a helper to extract the relevant entities for the
		// calendar views controller
		// so it doesn't have to know the nature of the object
		refreshCalendarEntities();

		// Created only after refreshCalendarEntities, so it receives the final calendarObjects
		// list. Its edit view becomes the calendar panel that the master view embeds.
		calendarViewController = new CalendarViewController(this, false, getContext(), calendarObjects);
		calendarView = (CalendarView) calendarViewController.getEditView();

		// With no timetabled entity there is no owner from which to delete sessions, so the
		// calendar's remove control is turned off.
		if (timetabledObject == null) {
			calendarView.disableSessionRemove();
		}

		// Registered as a child so that propertyChangeToChildControllers reaches it, for example
		// with "set_proposed_sessions".
		addChild(calendarViewController);
		logger.debug("Creating timetableEditView with calendarView=" + calendarView);

		// create the unavailability rule pane controller
		unavailableEditController = new UnavailableRuleEditController(this, getContext(), null, false);
		// Created with no rule; it receives a rule later through the
		// "cal_unavailable_rule_selected" broadcast from propertyChange.
		addChild(unavailableEditController);

		// create the master view, embedding the unavailability rule editor,
		// with the session
		// details page and the calendar view components
		TimetableEditView timetableEditView = new TimetableEditView(this, calendarView);

		// Must be set before the tab calls below, which reach the view through getEditView.
		setViewPanel(timetableEditView);

		// do another refresh to make sure that tabs are in the right state
		if (getTimetabledCourseClass() != null) {
			// For a class, tab state depends on whether it has sessions and on the session
			// permission; see refreshSessionEditorViewForClassEdit.
			refreshSessionEditorViewForClassEdit(timetableEditView);
		}
		// for qe popup propose sessions create
		else {
			// Without a class only tab 1 stays enabled: it is shown, and the all-sessions and
			// new-sessions tabs are disabled.
			timetableEditView.selectTab(1);
			timetableEditView.setTabEnabled(0, false);

			timetableEditView.setTabEnabled(2, false);

		}

		// Runs after the view panel exists, so the base setup works on the finished view; the
		// preview and field refreshes below depend on it.
		super.init();

		setupProposedSessions(true);
		refreshSessionInterface();
		refreshTimetableEditorFieldValues();

		// Makes the same choice as getUnavailabilityRulesForEntity (college rules without an
		// entity, otherwise the entity's own rules) but passes the collection itself instead of a
		// copy.
		fireEvent(new CustomValueChangeEvent(this, "cal_unavailability", (timetabledObject == null) ? UnavailableRule.getCollegeRules(getContext()) : ((CalendarEnabled) timetabledObject).getUnavailableRules(), true));

		// Sets the session list's access level: 4 when an entity is timetabled, 0 when there is
		// none.
		fireEvent(new AccessRightsChangeEvent(this, SESSION_LIST, timetabledObject == null ? 0 : 4));

		// Outside new mode, the modules list is disabled when the course of the sessions being
		// edited has no modules. getCourseForSessions returns null when those sessions span
		// courses, so the list is left alone in that case.
		if (!isNewMode() && getCourseForSessions() != null && getCourseForSessions().getModules().isEmpty()) {
			fireEvent(new AccessRightsChangeEvent(this, MODULES_FOR_SELECTED_SESSIONS, 0));
		}
		// Both displays are filled last, after the preview, field values and rules have been set
		// up.
		calendarViewController.displayDataOnCalendar();
		calendarViewController.displayDataOnList();

	}

	private void refreshSessionEditorViewForClassEdit(TimetableEditView timetableEditView) {
		// Tab 1 (selected session) starts disabled until a session is picked. With sessions, tab 0
		// is shown, and tab 2 is disabled unless the user holds SESSION right 2. With no sessions,
		// tab 2 is shown and tab 0 disabled; without the right the whole view is also disabled.
		timetableEditView.showTimetableEditor(true, "session_editor");
		timetableEditView.setTabEnabled(1, false);
		if (getTimetabledCourseClass().hasSessions()) {
			timetableEditView.selectTab(0);
			if (!can(KeyCode.SESSION, 2)) {
				timetableEditView.setTabEnabled(2, false);
			}
		} else {
			if (can(KeyCode.SESSION, 2)) {
				timetableEditView.selectTab(2);
				timetableEditView.setTabEnabled(0, false);
			} else {
				timetableEditView.setEnabled(false);
				timetableEditView.selectTab(2);
				timetableEditView.setTabEnabled(0, false);
			}
		}
	}

	/**
	 * Set by refreshCalendarEntities to the class of the timetabled entity or of the first
	 * calendar object; Session when the list is empty; null when there is neither.
	 */
	public Class getObjectClass() {
		return objectClass;
	}

	/**
	 * Returns the tutor roles available for the edited sessions, with their
	 * selection state set: selected for all sessions, for none, or mixed (null).
	 */
	public List<CourseClassTutor> displayedTutorProxies() {
		List<CourseClassTutor> displayedTutorProxies = availableTutorRoles();
		CourseClass courseClass = getTimetabledCourseClass();
		if (courseClass != null) {
			if (displayedTutorProxies != null) {
				for (CourseClassTutor cct : displayedTutorProxies) {
					// In new mode the user's own ticks are kept, and a null selection is turned
					// into false, so each role ends up explicitly on or off.
					if (isNewMode()) {
						cct.setIsSelected(Boolean.TRUE.equals(cct.getIsSelected()));
					} else {
						boolean selectedForAllSessions = true;
						Boolean selectedForAnySession = null;
						// For each role, the sessions being edited decide a three-way state.
						// Example: selected in 2 of 3 sessions gives null (mixed); in 0 of 3 gives
						// FALSE; in all 3 gives TRUE. With no sessions to update the loop does not
						// run and the role shows TRUE. The state is written onto the shared
						// CourseClassTutor objects.
						for (Session s : sessionsToBeUpdated()) {
							boolean selectedForSession = s.getTutorAttendanceForRole(cct) != null;
							selectedForAllSessions = selectedForAllSessions && selectedForSession;
							if (selectedForSession) {
								selectedForAnySession = true;
							}
						}
						Boolean isSelected = selectedForAllSessions ? Boolean.TRUE : Boolean.TRUE.equals(selectedForAnySession) ? null : Boolean.FALSE;
						cct.setIsSelected(isSelected);
					}
				}
			}
		}
		return displayedTutorProxies;
	}

	public List<Contact> extraContactsForCollisions() {
		// Contacts that setupProposedSessions checks for unavailability. For a class without
		// sessions every role's tutor is included whether ticked or not, and that branch wins even
		// in new mode. Otherwise new mode includes only ticked roles, and any other case gives an
		// empty list.
		ArrayList<Contact> tutors = new ArrayList<Contact>();
		if (getTimetabledCourseClass() != null && !hasSessions()) {
			for (CourseClassTutor role : getTimetabledCourseClass().getTutorRoles()) {
				if (role.getTutor() != null) {
					tutors.add(role.getTutor().getContact_2());
				}
			}
		} else if (isNewMode()) {
			for (CourseClassTutor proxy : displayedTutorProxies()) {
				if (Boolean.TRUE.equals(proxy.getIsSelected())) {
					tutors.add(proxy.getTutor().getContact_2());
				}
			}
		}
		return tutors;
	}

	/**
	 * Returns the formatters for the session editor fields.
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// Integers for count and interval. Start fields use a DateTimeFormatter in the sessions'
		// time zone, so times appear in site-local time. Durations use the day/hour/minute
		// pattern. Payable fields get a 60000 factor because payable values are held in minutes,
		// while durations are in milliseconds.
		if (NEW_SESSIONS_REPEAT_INTERVAL.equals(key) || NEW_SESSIONS_COUNT.equals(key)) {
			return new IntegerNumberFormatter();
		} else if (ALL_SESSIONS_START_DATE_TIME.equals(key) || NEW_SESSIONS_START_DATE_TIME.equals(key) || SELECTED_SESSIONS_START_DATE_TIME.equals(key)) {
			return new DateTimeFormatter(getTimeZoneForSessions());
		} else if (NEW_SESSIONS_DURATION.equals(key) || SELECTED_SESSIONS_DURATION.equals(key) || ALL_SESSIONS_DURATION.equals(key)) {
			return new DurationFormatter("d'd' H'h' m'min'");
		} else if (SELECTED_SESSIONS_PAYABLE_TIME.equals(key) || ALL_SESSIONS_PAYABLE_TIME.equals(key) || NEW_SESSIONS_PAYABLE_TIME.equals(key)) {
			return new DurationFormatter("d'd' H'h' m'min'", 60000L);
		} else
			return super.getFormatterForKey(key);
	}

	/**
	 * @return The unavailability rules relevant to the current timetabled
	 *         entity. In the case where the entity is not yet created (=null)
	 *         then all college-wide rules are returned.
	 */
	private List<UnavailableRule> getUnavailabilityRulesForEntity() {
		// Returns a new list in both branches. The add-rule handler in propertyChange appends a
		// new rule to it without touching the entity's own collection.
		if (timetabledObject != null) {
			return new ArrayList<UnavailableRule>(((CalendarEnabled) timetabledObject).getUnavailableRules());
		} else {
			// when no entity is created all college rules are shown.
			ArrayList<UnavailableRule> rules = new ArrayList<UnavailableRule>();
			rules.addAll(UnavailableRule.getCollegeRules(getContext()));
			return rules;
		}
	}

	// ---------- Generic Getter and Setter -------------------------- //
	@Override
	public Object getValueForKey(String key) {
		// Return the option value specified by the key.
		if (key.startsWith(NEW_SESSIONS_PREFIX)) {
			// New-session values are plain stored values in the base controller, not derived from
			// sessions.
			return super.getValueForKey(key);
		} else if (key.startsWith(SELECTED_SESSIONS_PREFIX) || key.startsWith(ALL_SESSIONS_PREFIX)) {
			Object result = null;
			// Site is normally derived from the sessions' rooms. When none of the sessions has a
			// room, the value stored by setValueForKey is returned instead, so a site picked
			// before any room is chosen is not lost.
			if (key.endsWith(ROOM_SUFFIX + ".site")) {
				boolean roomNotSet = true;
				for (Session s : sessionsToBeUpdated()) {
					if (s.getRoom() != null) {
						roomNotSet = false;
					}
				}
				if (roomNotSet) {
					return super.getValueForKey(key);
				} else {
					// getSiteForSessions returns null when any session has no room or when the
					// sessions span several sites.
					result = getSiteForSessions();
				}
			} else if (key.endsWith(ROOM_SUFFIX)) {
				// Both prefixes go to the same getters, and those use sessionsToBeUpdated, so the
				// sessions actually read depend on the current tab, not on which prefix the key
				// carries.
				result = getRoomForSessions();
			} else if (key.endsWith(START_DATE_SUFFIX)) {
				result = getStartDateTimeForSessions();
			} else if (key.endsWith(DURATION_SUFFIX)) {
				result = getDurationForSessions();
			} else if (key.endsWith(PAYABLE_SUFFIX)) {
				result = getPayableDurationForSessions();
			}

			// A null result means the sessions disagree or there are none. In all-sessions mode
			// for a class with no sessions, the full prefixed key is passed to the class, which
			// holds the plan values there.
			if (result == null) {
				if (isAllMode() && sessionsToBeUpdated().size() == 0 && getTimetabledCourseClass() != null) {
					result = getTimetabledCourseClass().getValueForKey(key);
				}
			}

			return result;
		} else if ("cal_unavailability".equals(key)) {
			return getUnavailabilityRulesForEntity();
		} else if (SESSION_LIST.equals(key)) {
			return getSessions();
		} else if (DISPLAYED_TUTOR_PROXIES_PROPERTY.equals(key)) {
			return displayedTutorProxies();
		} else if (SELECTED_SESSIONS_PROPERTY.equals(key)) {
			return selectedSessions;
		} else if (PROPOSED_SESSIONS_VALIDATION.equals(key)) {
			// The preview tooltip HTML is returned without its clash heading and without the
			// "Proposed session" lead text. When there is no preview, control falls through to the
			// base lookup at the end of the method.
			if (proposedSessions != null) {
				return proposedSessions.getHTMLInTooltip().replaceAll(PROPOSED_SESSIONS_CLASH_MESSAGE, "").replaceAll("Proposed session", "");
			}
		} else if (ALL_SESSIONS_VALIDATION.equals(key) || SELECTED_SESSIONS_VALIDATION.equals(key)) {
			// Builds one HTML block: the class tooltip first, then one line per session that has a
			// tooltip and a non-empty validation string, each labelled with its start formatted in
			// the sessions' zone. A session whose start cannot be formatted is logged and left
			// out.
			List<Session> sessionsToUpdate = sessionsToBeUpdated();
			if (sessionsToUpdate != null && !sessionsToUpdate.isEmpty() && getTimetabledCourseClass() != null) {
				String classValidationTooltip = getTimetabledCourseClass().getValidationTooltip();
				String validationMessage = "<html>" + (classValidationTooltip == null ? "" : classValidationTooltip);
				for (Session s : sessionsToUpdate) {
					String validationString = s.getValidationString();
					if (s.getValidationTooltip() != null && validationString != null && validationString.length() > 0) {
						try {
							validationMessage += "Session " + getFormatterForKey(SELECTED_SESSIONS_START_DATE_TIME).valueToString(s.getStartDatetime()) + ":" + validationString;
						} catch (ParseException e) {
							logger.error("session start time is invalid");
						}
					}
				}
				validationMessage += "</html>";
				return validationMessage;
			} else {
				return null;
			}

		} else if ("sessionsSummary".equals(key)) {
			// Null when no class is timetabled; otherwise the class's own timetable summary text.
			return getTimetabledCourseClass() == null ? null : getTimetabledCourseClass().timetableSummary();
		} else if (MODULES_FOR_SELECTED_SESSIONS.equals(key))
			return getModulesForSelectedSessions();

		// Keys not handled above, and the proposed-validation key when no preview exists, go to
		// the base controller's store.
		return super.getValueForKey(key);
	}

	private List<Session> getSessions() {
		// Source of the session list by entity type: a class's own sessions; a new unsaved room's
		// in-memory sessions; an empty list for any other new entity; a query filtered by
		// ONLY_CURRENT_CLASSES for saved calendar-enabled entities; and, with no entity, the
		// parent's "sessions_prop" value.
		if (timetabledObject instanceof CourseClass) {
			return ((CourseClass) timetabledObject).getSessions();
		} else if (timetabledObject != null && timetabledObject.isNewRecord()) {
			if (timetabledObject instanceof Room) {
				return ((Room) timetabledObject).getSessions();
			} else {
				return new ArrayList<Session>();
			}
		} else if (timetabledObject instanceof CalendarEnabled) {
			return Session.getSessionsForObject((CalendarEnabled) timetabledObject, (Boolean) getValueForKey(ONLY_CURRENT_CLASSES));
		} else {
			return (List<Session>) getParentController().getValueForKey("sessions_prop");
		}
	}

	// common methods
	@Override
	public void setValueForKey(String key, Object value) {

		// This branch runs only after init, so seeding does not write the class or cascade a site
		// change.
		if (key.startsWith(NEW_SESSIONS_PREFIX) && initialisationComplete) {

			// changeSite is worked out before the new value is stored, by comparing it with the
			// old one; null to a site counts as a change, and so does any unequal value.
			if (key.endsWith(SITE_SUFFIX)) {
				// Check to see if we need to change the
				// room choices and update the room
				// with the first room in the selected site.
				boolean changeSite = ((getValueForKey(key) == null) && (value != null)) || ((getValueForKey(key) != null) && !getValueForKey(key).equals(value));

				super.setValueForKey(key, value);

				if (changeSite) {
					if ((value != null) && (((Site) value).getRooms().size() > 0)) {
						Room roomObj = null;
						// Picks the room whose name sorts first by the default-locale Collator.
						// For example, with rooms "B2" and "a1" it picks "a1", whereas plain
						// String comparison would put "B2" first.
						for (Room room : ((Site) value).getRooms()) {
							if (roomObj == null) {
								roomObj = room;
							} else {
								Collator myCollator = Collator.getInstance();
								if (myCollator.compare(room.getName(), roomObj.getName()) < 0) {
									roomObj = room;
								}
							}
						}
						// The nested call enters the course-class branch below, which writes the
						// room to the class and refreshes time zones, and then runs the tail
						// refresh.
						setValueForKey(NEW_SESSIONS_ROOM, roomObj);

						fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_ROOM, roomObj, true));
						// The start-time formatter is reset because the room's site sets the time
						// zone in which the start is shown.
						fireEvent(new CustomPropertyChangeEvent(this, NEW_SESSIONS_START_DATE_TIME, "formatter_changed", "whatever-notImportant"));
					} else {
						// A site with no rooms, or no site at all, clears the room.
						setValueForKey(NEW_SESSIONS_ROOM, null);

						fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_ROOM, null, true));
						fireEvent(new CustomPropertyChangeEvent(this, NEW_SESSIONS_START_DATE_TIME, "formatter_changed", "whatever-notImportant"));
					}
					refreshTimezones();
				}

				// update the proposed sessions
				setupProposedSessions(true);
				// The method returns after this call, so the base store and tail refresh at the
				// end are not reached again for the site key; the site value was already stored
				// above.
				refreshValidation();

				return;

			} else if (timetabledObject instanceof CourseClass) {

				// While the class has no sessions, each new-session setting is copied into the
				// class's plan fields, which init reads back later. The room is copied even when
				// sessions exist.
				CourseClass cc = (CourseClass) timetabledObject;
				boolean hasSessions = getTimetabledCourseClass().getSessions().size() > 0;

				if (key.endsWith(NEW_SESSIONS_COUNT) && !hasSessions) {

					cc.setSessionsCount((Integer) value);

				} else if (key.endsWith(NEW_SESSIONS_ROOM)) {

					cc.setRoom((Room) value);

					fireEvent(new CustomPropertyChangeEvent(this, NEW_SESSIONS_START_DATE_TIME, "formatter_changed", "whatever-notImportant"));
					refreshTimezones();

				} else if (key.endsWith(NEW_SESSIONS_START_DATE_TIME) && !hasSessions) {

					cc.setStartDateTime((Date) value);

				} else if (key.endsWith(NEW_SESSIONS_REPEAT_INTERVAL) && !hasSessions) {

					cc.setSessionRepeatInterval((Integer) value);

				} else if (key.endsWith(NEW_SESSIONS_REPEAT_TYPE) && !hasSessions) {

					cc.setSessionRepeatType((SessionRepetitionType) value);

				} else if (key.endsWith(NEW_SESSIONS_SKIP_WEEKENDS) && !hasSessions) {

					cc.setSessionsSkipWeekends((Boolean) value);
				}

				// For these keys the value is stored first, so the reads below see the new value
				// together with the other stored settings.
				if (key.endsWith(NEW_SESSIONS_DURATION) || key.endsWith(NEW_SESSIONS_COUNT) || key.endsWith(NEW_SESSIONS_REPEAT_INTERVAL) || key.endsWith(NEW_SESSIONS_REPEAT_TYPE) || key.endsWith(NEW_SESSIONS_START_DATE_TIME)) {

					super.setValueForKey(key, value);

					Integer sessionCount = (Integer) getValueForKey(NEW_SESSIONS_COUNT);
					Date startDate = (Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME);
					Integer interval = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
					SessionRepetitionType repeatType = (SessionRepetitionType) getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
					Boolean skipWeekends = (Boolean) getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);
					Long sessionDuration = (Long) getValueForKey(NEW_SESSIONS_DURATION);
					if (!hasSessions) {
						// Converts milliseconds to whole minutes. For example, 5,400,000 / 60 /
						// 1000 = 90, and any leftover seconds are dropped. Count and minutes are
						// always overwritten; the other plan fields are filled only where the
						// class still has none.
						getTimetabledCourseClass().setMinutesPerSession((int) ((sessionDuration / 60) / 1000));
						getTimetabledCourseClass().setSessionsCount(sessionCount);

						if (getTimetabledCourseClass().getStartDateTime() == null) {
							getTimetabledCourseClass().setStartDateTime(startDate);
						}
						if (getTimetabledCourseClass().getSessionRepeatInterval() == null) {
							getTimetabledCourseClass().setSessionRepeatInterval(interval);
						}
						if (getTimetabledCourseClass().getSessionRepeatType() == null) {
							getTimetabledCourseClass().setSessionRepeatType(repeatType);
						}

						if (getTimetabledCourseClass().getSessionsSkipWeekends() == null) {
							getTimetabledCourseClass().setSessionsSkipWeekends(skipWeekends);
						}
					}
					// Computes the class end as the start of the last session. For example, a
					// Monday 9:00 start, weekly, interval 1, count 4, takes three steps and ends
					// on the Monday three weeks later at 9:00.
					if ((startDate != null) && (sessionCount != null) && (interval != null) && (repeatType != null) && (skipWeekends != null)) {

						// set end time to the start of the last session
						Calendar endDate = new GregorianCalendar();
						endDate.setTime(startDate);

						// step forward once per remaining session, not counting
						// weekend days when they are skipped and a step can leave the weekend
						// (no step, or a step of whole weeks, keeps the weekday, so its landings are counted)
						boolean canLeaveWeekend = interval != 0 && ((SessionRepetitionType.HOUR_CHOICE.equals(repeatType) && interval % (7 * 24) != 0)
								|| (SessionRepetitionType.DAY_CHOICE.equals(repeatType) && interval % 7 != 0)
								|| SessionRepetitionType.MONTH_CHOICE.equals(repeatType) || SessionRepetitionType.YEAR_CHOICE.equals(repeatType));
						// Takes count - 1 steps, so a count of 1 leaves the end at the start date.
						for (int i = 0; i < sessionCount.intValue() - 1; i++) {
							if (SessionRepetitionType.HOUR_CHOICE.equals(repeatType)) {
								endDate.add(Calendar.HOUR, interval);
							} else if (SessionRepetitionType.DAY_CHOICE.equals(repeatType)) {
								endDate.add(Calendar.DATE, interval);
							} else if (SessionRepetitionType.WEEK_CHOICE.equals(repeatType)) {
								endDate.add(Calendar.WEEK_OF_YEAR, interval);
							} else if (SessionRepetitionType.MONTH_CHOICE.equals(repeatType)) {
								endDate.add(Calendar.MONTH, interval);
							} else if (SessionRepetitionType.YEAR_CHOICE.equals(repeatType)) {
								endDate.add(Calendar.YEAR, interval);
							}

							// Decrementing i makes a weekend landing not count. For example,
							// Friday start, daily, interval 1, count 3, skip weekends: Saturday
							// and Sunday are not counted, so the sessions fall on Friday, Monday
							// and Tuesday and the end is Tuesday. Weekday checks use the default
							// time zone of the GregorianCalendar created above.
							if (skipWeekends && canLeaveWeekend && ((endDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (endDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))) {
								i--;
							}
						}

						// Set even when the class has sessions; only the plan fields above are
						// guarded by hasSessions.
						getTimetabledCourseClass().setEndDateTime(endDate.getTime());

					}

					// The parent is told so it rereads the sessions summary, which depends on the
					// class values just written.
					getParentController().fireEvent(new CustomValueChangeEvent(this, "sessionsSummary"));

				}
			}
		} else if (key.startsWith(SELECTED_SESSIONS_PREFIX) || key.startsWith(ALL_SESSIONS_PREFIX)) {

			if (key.endsWith(ROOM_SUFFIX + ".site")) {

				// Both-null also counts as a change, so clearing an empty site still clears the
				// room. The old value is derived through getValueForKey from the sessions, not
				// read from the store.
				boolean changeSite = ((getValueForKey(key) == null) && (value != null)) || ((getValueForKey(key) == null) && (value == null)) || !getValueForKey(key).equals(value);
				super.setValueForKey(key, value);

				// update the room for all sessions

				if (changeSite) {
					// The room and start keys that go with the prefix of the incoming site key.
					String keyForValue = null, dateFieldToUpdate = null;
					if (key.startsWith(SELECTED_SESSIONS_PREFIX)) {
						keyForValue = SELECTED_SESSIONS_ROOM;
						dateFieldToUpdate = SELECTED_SESSIONS_START_DATE_TIME;
					} else {
						keyForValue = ALL_SESSIONS_ROOM;
						dateFieldToUpdate = ALL_SESSIONS_START_DATE_TIME;
					}
					if ((value != null) && (((Site) value).getRooms().size() > 0)) {
						Room roomObj = null;
						// The room whose name sorts first by the default-locale Collator becomes
						// the new room, as in the new-session branch above.
						for (Room room : ((Site) value).getRooms()) {
							if (roomObj == null) {
								roomObj = room;
							} else {
								Collator myCollator = Collator.getInstance();
								if (myCollator.compare(room.getName(), roomObj.getName()) < 0) {
									roomObj = room;
								}
							}
						}

						// The nested call enters the room branch below, which sets that room on
						// every session being edited and on the class.
						setValueForKey(keyForValue, roomObj);

						fireEvent(new CustomValueChangeEvent(this, keyForValue, roomObj, true));
						fireEvent(new CustomPropertyChangeEvent(this, dateFieldToUpdate, "formatter_changed", "whatever-notImportant"));
					} else {
						setValueForKey(keyForValue, null);

						fireEvent(new CustomValueChangeEvent(this, keyForValue, null, true));
						fireEvent(new CustomPropertyChangeEvent(this, dateFieldToUpdate, "formatter_changed", "whatever-notImportant"));
					}
					refreshTimezones();
				}

			} else if (key.endsWith(ROOM_SUFFIX)) {

				// Writes the room to every session returned by sessionsToBeUpdated; with no
				// sessions nothing is written.
				setRoomForSessions((Room) value);

				// For the UI update we reset the room for proposed sessions but
				// because the
				// calendar endTime / startTime fields are formatted according
				// to the timezone
				// we need to reset the formatter

				if (getTimetabledCourseClass() != null) {
					// The class room is updated in both the all and the selected mode, so editing
					// one selected session's room also changes the class room.
					getTimetabledCourseClass().setRoom((Room) value);
				}

				// The preview is rebuilt because its room clashes depend on the room now in force.
				setupProposedSessions(true);

				fireEvent(new CustomValueChangeEvent(this, "room", null, true));
				if (key.startsWith(SELECTED_SESSIONS_PREFIX)) {
					fireEvent(new CustomPropertyChangeEvent(this, SELECTED_SESSIONS_START_DATE_TIME, "formatter_changed", "whatever-notImportant"));
				} else {
					fireEvent(new CustomPropertyChangeEvent(this, ALL_SESSIONS_START_DATE_TIME, "formatter_changed", "whatever-notImportant"));
				}

				// The calendar also shows unavailability for this room, so its blocked times
				// appear next to the sessions.
				calendarViewController.setExtraRoomForUnavailability((Room) value);

			} else if (key.endsWith(START_DATE_SUFFIX)) {

				// A null start is ignored because setStartDateTimeForSessions would treat it as
				// time 0 and shift every session by the full distance back to 1970.
				if (value == null) {
					return;
				}

				setStartDateTimeForSessions((Date) value);

			} else if (key.endsWith(DURATION_SUFFIX)) {

				// A null duration reaches the sessions as zero length; see setDurationForSessions.
				setDurationForSessions((Long) value);

			} else if (key.endsWith(PAYABLE_SUFFIX)) {

				// The value arrives in minutes as a Long and is narrowed to int.
				setPayableDurationForSessions(((Long) value).intValue());

			}

			// In all mode, when the class has no sessions, the value is also written to the class
			// under the prefixed key, so getValueForKey's fallback can read it back.
			if (isAllMode() && sessionsToBeUpdated().size() == 0) {
				getTimetabledCourseClass().setValueForKey(key, value);
			}

			// Session edits are redrawn at once, and validation messages refreshed, on both
			// calendar and list.
			calendarViewController.displayDataOnCalendar();
			calendarViewController.displayDataOnList();
			refreshValidation();

			// Returns before the base store at the end, so derived session values are not cached
			// there. Only the site key, stored above, is kept, which getValueForKey relies on when
			// no session has a room.
			return;
		} else if (TIMETABLED_OBJECT.equals(key)) {

			// Swapping the entity rebuilds the calendar entities, drops any selection and preview,
			// resets the tabs for a class and reloads unavailability. The new object is then also
			// stored by the base call at the end.
			timetabledObject = (PersistentObject) value;

			/// reinitializing calendar view controller:

			refreshCustomComponents();

			// refresh the custom components and the proposed sessions
			refreshCalendarEntities();
			calendarViewController.setCalendarEntities(calendarObjects);
			selectSessionForEditing(null);
			TimetableEditView timetableEditView = (TimetableEditView) getEditView();
			if (getTimetabledCourseClass() != null) {
				refreshSessionEditorViewForClassEdit(timetableEditView);
			}
			updateCalendarContents();
		} else if (DISPLAYED_TUTOR_PROXIES_PROPERTY.equals(key)) {
			logger.warn("Warning: should not be setting tutor proxies");
		} else if ("cal_updateAction".equals(key)) {
			logger.debug(".........Dragged a " + value.getClass().getName());
			if (value instanceof ProposedActivity) {
				ProposedActivity activity = (ProposedActivity) value;
				// The dragged preview's start becomes the first-session start. That nested call
				// already rebuilds the preview in its tail; the call with false then reruns the
				// clash checks on that same preview without replacing it.
				setValueForKey(NEW_SESSIONS_START_DATE_TIME, activity.getBaseDateRange().getStartTime());
				setupProposedSessions(false);
				refreshTimetableEditorFieldValues();
			} else if (value instanceof Session) {
				// A dragged session is selected for editing if it is not already.
				if (!selectedSessions.contains(value)) {
					selectSessionForEditing((Session) value);
				}
				// update the range of all clash-related messages in case
				// of session change
				List<Session> sessions = calendarViewController.getCalendarSessions();
				// Moving one session can start or end clashes with others, so every session shown
				// on the calendar is marked to recompute its clash message.
				for (Session ses : sessions) {
					ses.needUpdateClashValidationMessageForSession();
				}
				refreshTimetableEditorFieldValues();
			} else {
				// Any other dragged value makes the list and unavailability rules be read again.
				fireEvent(new CustomValueChangeEvent(this, SESSION_LIST));
				fireEvent(new CustomValueChangeEvent(this, "cal_unavailability"));
			}
		}
		// Stores the value for every key that did not return earlier. For new-session keys the
		// preview and the create button state are then recomputed, and validation messages are
		// refreshed in every case.
		super.setValueForKey(key, value);

		if (key.startsWith(NEW_SESSIONS_PREFIX)) {
			setupProposedSessions(true);
			refreshSessionInterface();
		}

		refreshValidation();
	}

	// ---------- End Common Getter and Setter -------------------------- //

	/**
	 * This method is called when a modification is made to one of the object
	 * contained in a ViewController. Module selection is passed on to the
	 * parent controller; when a tutor role is (de)selected the tutor is added
	 * to or removed from the sessions being edited.
	 */
	@Override
	public void valueChanged(PersistentObjectI object, String property, Object value) {
		// Module ticks are handled by the parent alone; this controller's base handling is
		// skipped.
		if ("module_is_selected".equals(property)) {
			if (getParentController() != null) {
				getParentController().valueChanged(object, property, value);
			}
			return;
		} else {
			super.valueChanged(object, property, value);
		}

		// In new mode the tick only marks the role, which feeds rolesForAddedSessions for the
		// preview and for creation. Otherwise attendance is added or removed in each session being
		// edited. A null value, as from a mixed checkbox, counts as unticked and removes the
		// tutor.
		if ("courseClassTutor_is_selected".equals(property)) {
			CourseClassTutor cct = (CourseClassTutor) object;
			if (isNewMode()) {
				cct.setIsSelected(Boolean.TRUE.equals(value));
				setupProposedSessions(true);
				fireEvent(new CustomValueChangeEvent(this, PROPOSED_SESSIONS_VALIDATION));
			} else {
				// add or delete the tutor roles for all sessions
				for (Session s : sessionsToBeUpdated()) {
					TutorAttendance ta = s.getTutorAttendanceForRole(cct);
					if (Boolean.TRUE.equals(value)) {
						if (ta == null) {
							s.addToTutorRoles(cct);
						}
					} else {
						if (ta != null) {
							s.removeFromSessionTutors(ta);
						}
					}
				}
				calendarViewController.displayDataOnCalendar();
			}
		}
	}

	/**
	 * Support for the SessionPayableTimeSpinner which adjusts to changes int he
	 * duration field
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {

		// Captures the old new-session duration before the base call stores the new one. The
		// payable time is then moved so that the unpaid part stays the same.
		Long oldDuration = null;
		if (NEW_SESSIONS_DURATION.equals(source.getPropertyKey())) {
			// we have to watch for duration changes and modify
			// new sessions payable time accordingly
			oldDuration = (Long) getValueForKey(NEW_SESSIONS_DURATION);
		}

		// call the default implementation to update the value
		super.valueChanged(source, value);

		// Example: old duration 2 h (7,200,000 ms) with payable 100 min leaves 1,200,000 unpaid. A
		// new duration of 90 min gives payable (5,400,000 - 1,200,000) / 60000 = 70 min. If the
		// new duration is shorter than the unpaid part, for example 15 min, payable becomes the
		// whole 15 min, so it never goes negative.
		if (NEW_SESSIONS_DURATION.equals(source.getPropertyKey())) {
			// we should have updated the duration by now but we have to
			// watch for negative payable durations
			if (oldDuration != null) {
				Long newDuration = (Long) getValueForKey(NEW_SESSIONS_DURATION);
				// A cleared duration is treated as 0, so payable becomes 0 unless the unpaid part
				// was already 0.
				if (newDuration == null) {
					newDuration = 0l;
				}
				Long oldPayable = (Long) getValueForKey(NEW_SESSIONS_PAYABLE_TIME);
				// convert oldPayable to ms
				Long difference = oldDuration - (oldPayable * 60 * 1000);
				if (difference > newDuration) {
					// converting ms to minutes.
					setValueForKey(NEW_SESSIONS_PAYABLE_TIME, newDuration / 60 / 1000);
				} else {
					// converting ms to minutes.
					setValueForKey(NEW_SESSIONS_PAYABLE_TIME, (newDuration - difference) / 60 / 1000);
				}
			}
			// The payable spinner is told to reread. For the selected and all keys only this event
			// is needed, because setDurationForSessions has already adjusted the sessions.
			fireEvent(new CustomValueChangeEvent(source, NEW_SESSIONS_PAYABLE_TIME));

		} else if (SELECTED_SESSIONS_DURATION.equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(source, SELECTED_SESSIONS_PAYABLE_TIME));

		} else if (ALL_SESSIONS_DURATION.equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(source, ALL_SESSIONS_PAYABLE_TIME));
		}

		// Runs validation after every component edit, so the payable-versus-duration checks see
		// the adjusted value.
		processValidation();
	}

	@Override
	public String getPreferenceIdentifier() {
		// Key under which this editor's preferences are stored.
		return "timetable";
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// Each prefix gets its own room list, built from the site that its key currently resolves
		// to. The TreeMap sorts by name, and rooms with the same name collapse into one entry.
		if (ALL_SESSIONS_ROOM.equals(key)) {
			return classRoomChoices();

		} else if (SELECTED_SESSIONS_ROOM.equals(key)) {
			return sessionRoomChoices();

		} else if (NEW_SESSIONS_ROOM.equals(key)) {
			return newSessionsRoomChoices();

		} else if ("tax".equals(key)) {
			// Tax choices come from the global tax list, not from the timetabled entity.
			return Tax.getTaxes();

		} else if (NEW_SESSIONS_REPEAT_TYPE.equals(key)) {
			return TypesUtil.getValuesAsMap(SessionRepetitionType.class);

		} else {
			return super.getChoicesForKey(key);
		}
	}

	/**
	 * Returns all rooms available in the current site. Used to populate the room
	 * selector for all sessions.
	 */
	private Map<String, Room> classRoomChoices() {
		// Adds a "various" entry mapped to null when the class is in several rooms, to match
		// getRoomForSessions returning null for mixed rooms. A site whose rooms collection is null
		// gets an "unspecified" null entry instead.
		Site currentSite = (Site) getValueForKey(ALL_SESSIONS_SITE);
		Map<String, Room> newRooms = new TreeMap<String, Room>();
		if (currentSite != null && currentSite.getRooms() != null) {
			for (Room room : currentSite.getRooms()) {
				newRooms.put(room.getName(), room);
			}

			if (getTimetabledCourseClass() != null && getTimetabledCourseClass().isInMultipleRooms()) {
				newRooms.put("various", null);
			}
		} else if (currentSite != null) {
			newRooms.put("unspecified", null);
		}
		return newRooms;
	}

	/**
	 * Returns all rooms available in the current site. Used to populate the room
	 * selector for the selected sessions.
	 */
	private Map<String, Room> sessionRoomChoices() {
		// Same as classRoomChoices but with no "various" entry, because the selected sessions'
		// room is null only when they disagree or have none.
		Site currentSite = (Site) getValueForKey(SELECTED_SESSIONS_SITE);
		Map<String, Room> newRooms = new TreeMap<String, Room>();
		if (currentSite != null && currentSite.getRooms() != null) {
			for (Room room : currentSite.getRooms()) {
				newRooms.put(room.getName(), room);
			}
		} else if (currentSite != null) {
			newRooms.put("unspecified", null);
		}
		return newRooms;
	}

	private Map<String, Room> newSessionsRoomChoices() {
		// No placeholder entries; with no site, or a site with a null rooms collection, the map is
		// empty.
		Site currentSite = (Site) getValueForKey(NEW_SESSIONS_SITE);
		Map<String, Room> newRooms = new TreeMap<String, Room>();
		if (currentSite != null && currentSite.getRooms() != null) {
			for (Room room : currentSite.getRooms()) {
				newRooms.put(room.getName(), room);
			}
		}
		return newRooms;
	}

	private Map<String, ?> definedTutorRolesAsMap() {
		return DefinedTutorRole.mapALLRecordsToKey(getContext(), "name");
	}

	/**
	 * Fires events to update the values in the editor. This should always be
	 * called to update the state of the timetable editor, and child CustomTableModels.
	 */
	public void refreshTimetableEditorFieldValues() {
		// Site events come before room events, and the room choices are built from the site value.
		// The parent gets "tutorRoles" and the list of displayed tutor roles, both of which
		// displayedTutorProxies recomputes.
		logger.debug("refresh.....");

		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_SITE));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_ROOM));

		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_SITE));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_ROOM));

		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_SITE));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_ROOM));

		getParentController().fireEvent(new CustomValueChangeEvent(this, "tutorRoles"));
		fireEvent(new CustomValueChangeEvent(this, DISPLAYED_TUTOR_PROXIES_PROPERTY));

		// The session list event is fired with the extra flag set, like the other list and
		// validation events in this class.
		fireEvent(new CustomValueChangeEvent(this, SESSION_LIST), true);

		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_START_DATE_TIME));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_START_DATE_TIME));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_START_DATE_TIME));

		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_DURATION));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_DURATION));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_DURATION));

		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_PAYABLE_TIME));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_PAYABLE_TIME));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_PAYABLE_TIME));

		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_COUNT));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_REPEAT_INTERVAL));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_REPEAT_TYPE));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_SKIP_WEEKENDS));

		refreshValidation();

		fireEvent(new CustomValueChangeEvent(this, "sessionsSummary"));
		// The parent's timetable summary is refreshed only while the class has no sessions, when
		// the summary shows the plan held on the class.
		if (getTimetabledCourseClass() != null && getTimetabledCourseClass().getSessions().isEmpty()) {
			getParentController().fireEvent(new CustomValueChangeEvent(this, "timetableSummary"));
		}
		// Labels and formatters are refreshed last, after the site and room values above have been
		// pushed.
		refreshTimezones();

	}

	/**
	 * Update the labels on date-time controls to reflect date in UI.
	 */
	private void refreshTimezones() {
		// In new mode the label uses the new-session site's zone. Otherwise it uses the first
		// distinct zone of the sessions being edited, even when they span several zones. An empty
		// string means no zone suffix.
		String timezone = "";

		if (isNewMode()) {
			if (getValueForKey(NEW_SESSIONS_SITE) instanceof Site) {
				Site s = (Site) getValueForKey(NEW_SESSIONS_SITE);
				timezone = "<font color=#444444 size=-2>(" + DateTimeFormatter.getUserReadableTimezoneName(s.getTimeZone()) + ")</font>";
			}
			fireEvent(new CustomPropertyChangeEvent(this, NEW_SESSIONS_START_DATE_TIME, "label_changed", "<html>First <strong>NEW</strong> session date and time " + timezone + "</body></html>"));
			fireEvent(new CustomPropertyChangeEvent(this, NEW_SESSIONS_START_DATE_TIME, "formatter_changed", "not important"));
		} else {
			if (getTimeZonesForSessions().size() > 0) {
				timezone = "<font color=#444444 size=-2>(" + DateTimeFormatter.getUserReadableTimezoneName(getTimeZonesForSessions().get(0)) + ")</font>";
			}
			fireEvent(new CustomPropertyChangeEvent(this, ALL_SESSIONS_START_DATE_TIME, "label_changed", "<html>First session starts " + timezone + "</body></html>"));
			fireEvent(new CustomPropertyChangeEvent(this, SELECTED_SESSIONS_START_DATE_TIME, "label_changed", "<html>Session starts " + timezone + "</body></html>"));
			fireEvent(new CustomPropertyChangeEvent(this, ALL_SESSIONS_START_DATE_TIME, "formatter_changed", "not important"));
			fireEvent(new CustomPropertyChangeEvent(this, SELECTED_SESSIONS_START_DATE_TIME, "formatter_changed", "not important"));
		}
	}

	/**
	 * Update the validaton error message.
	 */
	private void refreshValidation() {
		// One event per validation display: calendar clashes, the preview message, and the all-
		// and selected-session messages built in getValueForKey.
		fireEvent(new CustomValueChangeEvent(this, "clash_validation"));
		fireEvent(new CustomValueChangeEvent(this, PROPOSED_SESSIONS_VALIDATION));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_VALIDATION));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_VALIDATION));
	}

	/**
	 * Selects the provided session for editing. Without a session it shows the
	 * all sessions tab, or the new sessions tab when the class has no sessions.
	 */
	public void selectSessionForEditing(Session session) {
		// A fresh empty selection is put in place first. The preview is removed from the
		// calendar's store and from its display, so no stale preview stays after switching to a
		// single session.
		deselectSessions();

		// delete changes to proposed sessions (if any)
		if (proposedSessions != null) {
			calendarViewController.getActivityDepository().removeBrokedActivity(proposedSessions);
			proposedSessions = null;

			calendarViewController.setProposedSessions(new ArrayList<>());
			calendarViewController.displayDataOnCalendar();
		}
		if (session != null) {
			selectTab(1);
			((TimetableEditView) getEditView()).setTabEnabled(1, true);
			((TimetableEditView) getEditView()).selectTab(1);
			((TimetableEditView) getEditView()).showTimetableEditor(true, "session_editor");
			// At most one session is selected through this path, because deselectSessions replaced
			// the list above.
			selectedSessions.add(session);
			calendarViewController.displayDateOnCalendar(session.getStartDatetime());
			processValidation();

		} else {
			// With no session given: tab 0 when the class has sessions; the new-sessions tab with
			// a fresh preview when a class has none; otherwise the session editor is hidden.
			if (hasSessions()) {
				((TimetableEditView) getEditView()).setTabEnabled(0, true);
				((TimetableEditView) getEditView()).selectTab(0);
				((TimetableEditView) getEditView()).showTimetableEditor(true, "session_editor");
			} else if (getTimetabledCourseClass() != null) {
				((TimetableEditView) getEditView()).selectTab(2);
				((TimetableEditView) getEditView()).setTabEnabled(0, false);
				setupProposedSessions(true);
			} else {
				((TimetableEditView) getEditView()).showTimetableEditor(false, "session_editor");
			}

		}
		refreshSessionInterface();
		refreshTimetableEditorFieldValues();
		// A null session clears the list's selection.
		fireEvent(new CustomPropertyChangeEvent(this, SESSION_LIST, "valueSelected", session), true);
		fireEvent(new CustomValueChangeEvent(this, DISPLAYED_TUTOR_PROXIES_PROPERTY));
		fireEvent(new CustomValueChangeEvent(this, MODULES_FOR_SELECTED_SESSIONS));
	}

	public boolean sessionsAreSelected() {
		// True only for a non-empty selection; tab state is not checked.
		return selectedSessions != null && selectedSessions.size() > 0;
	}

	public void deselectSessions() {
		// A new list replaces the old one, so a list handed out earlier through
		// SELECTED_SESSIONS_PROPERTY or linked to modules keeps its old contents.
		selectedSessions = new ArrayList<Session>();
		calendarView.deselectListSessions();
	}

	public Room getRoomForAllSessions() {
		// Sessions without a room are skipped and leading nulls are passed over. For example,
		// [none, A, A] gives A, and [A, B] gives null because two different rooms are present.
		Room room = null;
		for (Session session : sessionsToBeUpdated()) {
			if (room == null) {
				room = session.getRoom();
			}
			if ((session.getRoom() != null) && (room != null) && !session.getRoom().equals(room)) {
				return null;
			}
		}
		return room;
	}

	public CourseClass getTimetabledCourseClass() {
		// Null for every non-class entity, and for no entity. Most class-specific steps in this
		// controller are guarded by this check.
		if (timetabledObject instanceof CourseClass) {
			return (CourseClass) timetabledObject;
		} else {
			return null;
		}
	}

	private void refreshSessionInterface() {
		// update the create button state
		Integer repeatInterval = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
		// Create is allowed in two cases. First: class, room, start, count above 1 and interval
		// above 0. Second: class, start, count above 0 and payable not above duration. Example:
		// count 1, payable 60 min, duration 45 min fails both, since count is not above 1 and
		// 3,600,000 > 2,700,000.
		getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);
		Integer scount = (Integer) getValueForKey(NEW_SESSIONS_COUNT);
		Room room = (Room) getValueForKey(NEW_SESSIONS_ROOM);
		Date start = (Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME);
		Boolean isPayableTimeGreaterThanSessionsDuration = false;
		if (getValueForKey(NEW_SESSIONS_PAYABLE_TIME) != null && getValueForKey(NEW_SESSIONS_DURATION) != null) {
			isPayableTimeGreaterThanSessionsDuration = (((Number) getValueForKey(NEW_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number) getValueForKey(NEW_SESSIONS_DURATION)).longValue());

		}
		// allow editing
		boolean edit = (getTimetabledCourseClass() != null) && (room != null) && (start != null) && (scount != null) && (scount > 1);

		// allow create
		boolean allowCreate = ((edit) && (repeatInterval != null) && (repeatInterval > 0)) || ((getTimetabledCourseClass() != null) && (start != null) && (scount != null) && (scount > 0) && (!isPayableTimeGreaterThanSessionsDuration));

		List<String> keys = new ArrayList<String>();
		// The create action gets level 4 when allowed and 1 otherwise.
		fireEvent(new AccessRightsChangeEvent(this, CREATE_SESSIONS_ACTION_KEY, allowCreate ? 4 : 1));

		// The save-rule action gets level 4 when no entity is timetabled and 0 otherwise.
		fireEvent(new AccessRightsChangeEvent(this, SAVE_UNAVAILABLE_RULE, (timetabledObject == null) ? 4 : 0), true);
		Object rpt = (Object) getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
		// The skip-weekends control gets level 1 when the repeat type equals
		// CourseClass.WEEK_CHOICE or MONTH_CHOICE, and 4 otherwise.
		boolean canSkipWeekends = !(CourseClass.WEEK_CHOICE).equals(rpt) && !(CourseClass.MONTH_CHOICE).equals(rpt);
		fireEvent(new AccessRightsChangeEvent(this, NEW_SESSIONS_SKIP_WEEKENDS, canSkipWeekends ? 4 : 1));
	}

	public boolean hasSessions() {
		// Checks the course class only; sessions of a room or other entity do not count here.
		return getTimetabledCourseClass() != null && getTimetabledCourseClass().getSessions() != null && getTimetabledCourseClass().getSessions().size() > 0;
	}

	public void setupProposedSessions(boolean redrawCalendar) {

		// Without a course class no preview is built, and the calendar's proposed list is left as
		// it was.
		if (getTimetabledCourseClass() == null) {
			return;
		}

		// re-initialise the list of clash values
		if (isNewMode()) {
			// In new mode the calendar also shows unavailability for the chosen room and for the
			// contacts from extraContactsForCollisions, so clashes are visible before anything is
			// created.
			calendarViewController.setExtraRoomForUnavailability((Room) getValueForKey(NEW_SESSIONS_ROOM));
			calendarViewController.setExtraContactsForUnavailability(extraContactsForCollisions());
		}

		// the proposed sessions are for new sessions - we don't need this if
		// looking for validation
		// of existing ones.
		if (redrawCalendar) {
			// With true the preview is discarded and rebuilt below. With false the existing
			// preview is kept and only its clash state is reset and recomputed.
			proposedSessions = null;
		}

		if (!redrawCalendar & (proposedSessions != null)) {
			proposedSessions.setIsClashing(false);
		}

		ArrayList<ProposedActivity> list = new ArrayList<ProposedActivity>();
		Date firstSessionStart = (Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME);

		// A preview is built only in new mode. In other modes the list stays empty, so a redraw
		// removes any preview from the calendar.
		if (isNewMode() && (firstSessionStart != null)) {

			Integer interval = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
			SessionRepetitionType repeat = (SessionRepetitionType) getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
			Integer count = (Integer) getValueForKey(NEW_SESSIONS_COUNT);
			Boolean skipWeekends = (Boolean) getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);
			Number duration = (Number) getValueForKey(NEW_SESSIONS_DURATION);

			/** Used to calculate collisions* */
			DateRange firstSessionRange = new DateRange(firstSessionStart, firstSessionStart, false, getTimeZoneForSessions(), null);

			if ((skipWeekends == null) || (CourseClass.WEEK_CHOICE).equals(interval) || (CourseClass.MONTH_CHOICE).equals(interval)) {
				skipWeekends = false;
			}

			// Needs a positive duration, interval and count and a repeat type; otherwise nothing
			// is added and a redraw clears the preview.
			if (duration != null && (duration.longValue() > 0) && (interval != null) && (interval.intValue() > 0) && repeat != null && count != null && (count.intValue() > 0)) {

				// calculate the end date if the duration is set
				// end is based on duration and start date
				Date firstSessionEnd = new Date(firstSessionStart.getTime() + duration.longValue());

				// The preview runs from the first session start to start + duration. For example,
				// 9:00 plus 5,400,000 ms ends at 10:30, repeated count times at the interval.
				// skipWeekends was set to false above when it was null, so booleanValue is safe.
				if (redrawCalendar && duration.longValue() > 0) {
					proposedSessions = new ProposedActivity(firstSessionStart, firstSessionEnd, interval.intValue(), repeat, count.intValue(), skipWeekends.booleanValue(), getTimeZoneForSessions());
				}

				// find the collisions and set the icon color if needed
				List<MutableDateRange> proposedDateRanges = proposedSessions.getRecurrence().getDateRanges(firstSessionRange, proposedSessions.dateRangeForAllSessions(), true);
				// proposedDateRanges holds one range per planned occurrence, anchored on the
				// zero-length first-session range. Each rule below is tested against every
				// occurrence.
				Room room = (Room) getValueForKey(NEW_SESSIONS_ROOM);

				// Record ids of the tutors on ticked roles; tutor clashes with existing sessions
				// are matched against them.
				Set<Object> tutorsIds = new HashSet<Object>();
				for (CourseClassTutor role : rolesForAddedSessions()) {
					if (role.getTutor() != null) {
						tutorsIds.add(role.getTutor().getRecordId());
					}
				}

				// The message starts with "Proposed session", which getValueForKey removes before
				// showing it.
				StringBuffer msg = new StringBuffer("Proposed session");

				if (proposedSessions.getIsClashing()) {
					msg.append(proposedSessions.getMessage());
				}

				// Only activities that overlap the whole preview span are checked.
				List<ISHActivity> otherActivities = calendarViewController.getPotentiallyClashingActivities(proposedSessions.dateRangeForAllSessions(), false);
				List<Contact> proposedTutors = contactsForProposedSessions();
				for (ISHActivity activity : otherActivities) {

					if (activity instanceof UnavailableActivity) {

						UnavailableActivity unavailableActivity = (UnavailableActivity) activity;
						if (unavailableActivity.getSession() != null) {
							Session session = unavailableActivity.getSession();
							// Rooms are compared by object id. A session in the same room clashes
							// when it overlaps any part of the preview.
							if ((room != null) && (session.getRoom() != null) && room.getObjectId().equals(session.getRoom().getObjectId())) {
								if (proposedSessions.intersects(session.getBaseDateRange())) {

									appendIfNotContain(msg, session.clashMessageForObject(room));
									proposedSessions.setIsClashing(true);
								}
							}

							if (!tutorsIds.isEmpty()) {
								// A tutor clash needs the tutor to have attendance in that session
								// for the role, and that tutor to be on a ticked role of the
								// preview.
								for (CourseClassTutor role : session.getPossibleTutorRoles()) {
									if ((session.getTutorAttendanceForRole(role) != null) && tutorsIds.contains(role.getTutor().getRecordId())) {
										if (proposedSessions.intersects(session.getBaseDateRange())) {
											appendIfNotContain(msg, session.clashMessageForObject(role.getTutor()));
											proposedSessions.setIsClashing(true);
										}
									}
								}
							}
						} else {
							UnavailableRule rule = ((UnavailableActivity) activity).getUnavailableRule();
							if (rule != null) {
								// The rule's linked entity decides who it blocks: a matching room,
								// the site of the chosen room, a contact among the proposed
								// tutors, or, with no linked entity, every preview occurrence.
								PersistentObject entity = (PersistentObject) (rule.getRuleRelation() == null ? null : rule.getRuleRelation().getEntity());

								if (entity instanceof Room) {
									if (entity.equals(room)) {
										for (MutableDateRange range : proposedDateRanges) {
											if (rule.intersects(range.getImmutable())) {
												appendIfNotContain(msg, rule.clashMessage(range.getStartTime()));
												proposedSessions.setIsClashing(true);
											}
										}
									}
								} else if (entity instanceof Site) {
									if (room != null && entity.equals(room.getSite_2())) {
										for (MutableDateRange range : proposedDateRanges) {
											if (rule.intersects(range.getImmutable())) {
												appendIfNotContain(msg, rule.clashMessage(range.getStartTime()));
												proposedSessions.setIsClashing(true);
											}
										}
									}
								} else if (entity instanceof Contact) {
									if (proposedTutors.contains(entity)) {
										for (MutableDateRange range : proposedDateRanges) {
											if (rule.intersects(range.getImmutable())) {
												appendIfNotContain(msg, rule.clashMessage(range.getStartTime()));
												proposedSessions.setIsClashing(true);
											}
										}
									}
								} else {
									for (MutableDateRange range : proposedDateRanges) {
										if (rule.intersects(range.getImmutable())) {
											appendIfNotContain(msg, rule.clashMessage(range.getStartTime()));
											proposedSessions.setIsClashing(true);
										}
									}
								}

							}
						}
					}
				}
				// The message is saved on the preview whether or not clashes were found.
				proposedSessions.setMessage(msg.toString());

				list.add(proposedSessions);
			}
		}
		if (redrawCalendar) {
			// The children receive the list only when redrawing; with false, the existing preview
			// object has already been updated in place.
			propertyChangeToChildControllers("set_proposed_sessions", list);
		}
	}

	/**
	 * append clashMessage in msg if msg didn't include it
	 */
	private void appendIfNotContain(StringBuffer msg, String clashMessage) {
		// return if this clash has already added
		if (msg.indexOf(clashMessage) != -1) {
			// Example: with msg "Proposed session", the first clash adds the heading and then the
			// clash text. Repeating the same clash text adds nothing, and a second different clash
			// adds only its text.
			return;
		}
		if (msg.indexOf(PROPOSED_SESSIONS_CLASH_MESSAGE) == -1) {
			msg.append(PROPOSED_SESSIONS_CLASH_MESSAGE);
		}
		msg.append(clashMessage);
	}

	/**
	 * Sends a property change and a value change event for the key to every
	 * child controller.
	 */
	public void propertyChangeToChildControllers(String key, Object value) {
		// Each child gets a property change carrying the value, then a value-change event for the
		// same key.
		for (ViewController controller : getChildControllers()) {
			controller.propertyChange(new PropertyChangeEvent(this, key, null, value));
			controller.fireEvent(new CustomValueChangeEvent(this, key));
		}
	}

	/**
	 * Field values, button states and calendar contents all refreshed in one call.
	 */
	public void redrawAll() {
		refreshTimetableEditorFieldValues();
		refreshSessionInterface();
		updateCalendarContents();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Selecting a rule on the calendar shows the rule editor and passes the rule to every
		// child.
		if ("cal_selected_unavailability_rule".equals(evt.getPropertyName())) {
			if (evt.getNewValue() instanceof UnavailableRule) {

				((TimetableEditView) getEditView()).showTimetableEditor(true, "unavailable_editor");

				UnavailableRule rule = ((UnavailableRule) evt.getNewValue());

				propertyChangeToChildControllers("cal_unavailable_rule_selected", rule);
			}
		} else if ("cal_add_unavailable_ruleAction".equals(evt.getPropertyName())) {

			((TimetableEditView) getEditView()).showTimetableEditor(true, "unavailable_editor");

			// create a new default rule then select it

			// a session gets no rule relation of its own
			UnavailableRule rule = UnavailableRule.newRuleForEntity(getContext(), (timetabledObject instanceof Session) ? null : timetabledObject);

			// The new rule is linked to the timetabled entity, or to nothing when that entity is a
			// session. It starts now and lasts one hour (3,600,000 ms).
			rule.setStartDateTime(new Date());
			rule.setEndDateTime(new Date(rule.getStartDateTime().getTime() + 3600000));

			// this is causing the parent to select this rule
			List<UnavailableRule> rules = getUnavailabilityRulesForEntity();
			// The rule is appended to a copied list, which is broadcast before the selection so
			// the children already hold the rule when it is selected.
			rules.add(rule);
			propertyChangeToChildControllers("cal_unavailability", rules);
			propertyChangeToChildControllers("cal_unavailable_rule_selected", rule);

		} else if ("cal_remove_unavailable_ruleAction".equals(evt.getPropertyName())) {
			Object value = evt.getNewValue();
			if (value instanceof UnavailableRule) {
				// The rule is deleted, and the change is committed here only when no course class
				// is timetabled.
				getContext().deleteObjects(value);
				if (getTimetabledCourseClass() == null) {
					getContext().commitChanges();
				}
				((TimetableEditView) getEditView()).showTimetableEditor(false, "session_editor");
				((TimetableEditView) getEditView()).showTimetableEditor(false, "unavailable_editor");
				propertyChangeToChildControllers("cal_unavailability", getUnavailabilityRulesForEntity());
			}
		} else if ("cal_selectSessionAction".equals(evt.getPropertyName())) {
			if (evt.getNewValue() instanceof Session) {
				// Only a Session value is acted on; anything else is ignored.
				selectSessionForEditing((Session) evt.getNewValue());
			}
		} else if ("cal_addSessionAction".equals(evt.getPropertyName())) {
			logger.debug("clicked on the [+] in the session list");
			// The class creates the new session, which then becomes the selected session.
			Session newSession = getTimetabledCourseClass().newSessionForClass();
			selectSessionForEditing(newSession);
		} else if ("cal_removeSessionAction".equals(evt.getPropertyName())) {
			Session session = (Session) evt.getNewValue();
			CourseClass cc = session.getCourseClass();
			// When the last session is removed the new-session plan returns to its defaults, with
			// count 0 and no start. Each of those calls runs its own refresh. The class then
			// recomputes its start and end dates from the remaining sessions.
			session.getContext().deleteObjects(session);
			if (cc.getSessions().size() == 0) {
				// if no sessions left clear values to default
				setValueForKey(NEW_SESSIONS_COUNT, 0);
				setValueForKey(NEW_SESSIONS_REPEAT_INTERVAL, 1);
				setValueForKey(NEW_SESSIONS_REPEAT_TYPE, SessionRepetitionType.WEEK_CHOICE);
				setValueForKey(NEW_SESSIONS_SKIP_WEEKENDS, false);
				setValueForKey(NEW_SESSIONS_START_DATE_TIME, null);
			}
			cc.updateStartEndDates();
			selectSessionForEditing(null);
			if (getTimetabledCourseClass() != null) {
				refreshSessionEditorViewForClassEdit((TimetableEditView) getEditView());
			}
			processValidation();
			refreshSessionInterface();
			refreshTimetableEditorFieldValues();
			calendarViewController.displayDataOnCalendar();
			if (getParentController() instanceof ClassEditController) {
				((ClassEditController) getParentController()).refreshBudget();
				((ClassEditController) getParentController()).refreshRoom();
			}
			// Rebuilt last, after the plan values and dates above have settled.
			setupProposedSessions(true);
		} else if (ADD_TUTOR_PROXY_ACTION.equals(evt.getPropertyName())) {
			// Adding a tutor is passed to a ClassEditController parent when the user holds CLASS
			// right 4, or to a QEPrivateBookingController parent.
			if ((getParentController() instanceof ClassEditController) && LoginController.getCurrentUser().can(KeyCode.CLASS, 4)) {
				((ClassEditController) getParentController()).addTutor();
			} else if (getParentController() instanceof QEPrivateBookingController) {
				((QEPrivateBookingController) getParentController()).addTutor();
			} else {
				logger.warn("trying to add tutor role, but not availabe");
			}
			// Returns without the base handling.
			return;
		} else if (REMOVE_TUTOR_PROXY_ACTION.equals(evt.getPropertyName())) {
			// Removing needs a class and CLASS right 4. A role with session attendance asks first,
			// and a choice value of 2 stops the removal. The parent removes that tutor's wages
			// before the role is deleted.
			if (getTimetabledCourseClass() != null && LoginController.getCurrentUser().can(KeyCode.CLASS, 4)) {
				CourseClassTutor recordToBeDeleted = (CourseClassTutor) evt.getNewValue();
				if (recordToBeDeleted != null) {
					if (recordToBeDeleted.getSessionsTutors().size() > 0) {
						int choice = getFrame().createModalDialog("The action will also remove the tutor from sessions, delete anyway?", 2, new String[] { "Yes", "No" });
						if (choice == 2) {
							return;
						}
					}
					if (getParentController() instanceof ClassEditController) {
						((ClassEditController) getParentController()).removeWagesOfTutor(recordToBeDeleted);
					}
					getContext().deleteObjects(recordToBeDeleted);
				}
				// In new mode the preview is rebuilt because its tutor clashes depend on the
				// remaining roles.
				if (isNewMode()) {
					setupProposedSessions(true);
				}
				redrawAll();
			}
			return;
		} else if ("cal_openAction".equals(evt.getPropertyName())) {
			if (evt.getNewValue() instanceof PersistentObject) {
				// A record opens its own editor. An unavailability with a rule opens a new rule
				// editor, which replaces unavailableEditController.
				controllerManager().addController(ControllerFactory.createEditController((PersistentObject) evt.getNewValue(), this, true, getContext()));
				setupProposedSessions(true);
			} else if (evt.getNewValue() instanceof UnavailableActivity) {
				UnavailableActivity activity = (UnavailableActivity) evt.getNewValue();
				if (activity.getUnavailableRule() != null) {
					unavailableEditController = new UnavailableRuleEditController(thisController(), getContext(), ((UnavailableActivity) activity).getUnavailableRule(), true);
					controllerManager().addController(unavailableEditController);
					unavailableEditController.init();
				} else {
					logger.warn("Editing is not yet supported for this type of unavailable rule");
				}
			} else {
				if (evt.getNewValue() != null) {
					logger.warn("Editing is not yet supported for " + evt.getNewValue().getClass().getName());
				}
			}
		} else if (SESSION_LIST.equals(evt.getPropertyName())) {
			if (evt.getNewValue() != null) {
				refreshSessionInterface();
			}
		} else if ("timetable-sessions-editor".equals(evt.getPropertyName())) {
			refreshSessionInterface();
			refreshTimetableEditorFieldValues();
		} else if ("sessions_prop".equals(evt.getPropertyName())) {
			// The calendar switches to the parent's session list and redisplays it.
			calendarViewController.setIsAllSessionsInView(true);
			calendarViewController.setCalendarEntities((List) getParentController().getValueForKey("sessions_prop"));
			calendarViewController.displayDataOnCalendar();
			calendarViewController.fireEvent(new CustomValueChangeEvent(this, SESSION_LIST), false);
		}
		// We are always redefining our handler, so we must let the super do
		// it's handling as well.
		else {
			// Property names not handled above go to the base controller.
			super.propertyChange(evt);
		}

	}

	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// Every session of the entity runs its own save checks. The mode checks follow: 15 minutes
		// is 900,000 ms, and payable minutes times 60000 must not exceed the duration. Example:
		// payable 50 min against 45 min gives 3,000,000 > 2,700,000, a warning in new mode but a
		// failure in the selected and all modes.
		if (timetabledObject != null) {
			for (Session s : getSessions()) {
				s.validateForSave(vr);
			}
		}
		if (isNewMode()) {
			if (getValueForKey(NEW_SESSIONS_START_DATE_TIME) == null) {
				vr.addWarning(new ValidationWarning(this, NEW_SESSIONS_START_DATE_TIME, "The start date of the new session must be set"));
			}
			if (getValueForKey(NEW_SESSIONS_DURATION) == null) {
				vr.addWarning(new ValidationWarning(this, NEW_SESSIONS_DURATION, "The duration of the new session must be set"));
			}
			// durations are in milliseconds
			if (getValueForKey(NEW_SESSIONS_DURATION) != null && (Long) getValueForKey(NEW_SESSIONS_DURATION) < (15 * 60 * 1000)) {
				vr.addWarning(new ValidationWarning(this, NEW_SESSIONS_DURATION, "Minimum session duration is 15 minutes."));
			}

			// A zero or missing count is flagged only when there is no class or the class has no
			// sessions yet.
			if ((getValueForKey(NEW_SESSIONS_COUNT) == null || ((Integer) getValueForKey(NEW_SESSIONS_COUNT)) == 0) && (getTimetabledCourseClass() == null || getTimetabledCourseClass().getSessions().size() == 0)) {
				vr.addWarning(new ValidationWarning(this, NEW_SESSIONS_COUNT, "The number of sessions must be positive"));
			}
			if (getValueForKey(NEW_SESSIONS_PAYABLE_TIME) != null && getValueForKey(NEW_SESSIONS_DURATION) != null && ((Number) getValueForKey(NEW_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number) getValueForKey(NEW_SESSIONS_DURATION)).longValue()) {
				vr.addWarning(new ValidationWarning(this, NEW_SESSIONS_PAYABLE_TIME, "The payable time cannot be greater than " + "session duration"));
			}
		} else if (isSelectedMode()) {
			if (getValueForKey(SELECTED_SESSIONS_START_DATE_TIME) == null) {
				vr.addWarning(new ValidationWarning(this, SELECTED_SESSIONS_START_DATE_TIME, "The start date of the new session must be set"));
			}
			if (getValueForKey(SELECTED_SESSIONS_DURATION) != null && ((Long) getValueForKey(SELECTED_SESSIONS_DURATION)) < (15 * 60 * 1000)) {
				vr.addWarning(new ValidationWarning(this, SELECTED_SESSIONS_DURATION, "Minimum session duration is 15 minutes."));
			}
			if (getValueForKey(SELECTED_SESSIONS_PAYABLE_TIME) != null && getValueForKey(SELECTED_SESSIONS_DURATION) != null && ((Number) getValueForKey(SELECTED_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number) getValueForKey(SELECTED_SESSIONS_DURATION)).longValue()) {

				vr.addFailure(ValidationFailure.validationFailure(this, SELECTED_SESSIONS_PAYABLE_TIME, "The payable time cannot be greater than session duration"));
			}
		} else if (isAllMode()) {
			if (getValueForKey(ALL_SESSIONS_START_DATE_TIME) == null) {
				vr.addWarning(new ValidationWarning(this, ALL_SESSIONS_START_DATE_TIME, "The start date of the new session must be set"));
			}
			if (getValueForKey(ALL_SESSIONS_DURATION) != null && ((Long) getValueForKey(ALL_SESSIONS_DURATION)) < (15 * 60 * 1000)) {
				vr.addWarning(new ValidationWarning(this, ALL_SESSIONS_DURATION, "Minimum session duration is 15 minutes."));
			}
			if (getValueForKey(ALL_SESSIONS_PAYABLE_TIME) != null && getValueForKey(ALL_SESSIONS_DURATION) != null && ((Number) getValueForKey(ALL_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number) getValueForKey(ALL_SESSIONS_DURATION)).longValue()) {

				vr.addFailure(ValidationFailure.validationFailure(this, ALL_SESSIONS_PAYABLE_TIME, "The payable time cannot be greater than session duration"));
			}
		}

		// The result is published to listeners before it is returned.
		fireEvent(new ValidationChangeEvent(this, vr), true);
		return vr;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String key = null;
		// Custom components are identified by their property key, and other sources by their
		// action command.
		if (e.getSource() instanceof CustomComponent) {
			key = ((CustomComponent) e.getSource()).getPropertyKey();
		} else {
			key = e.getActionCommand();
		}

		// create the proposed sessions
		if (CREATE_SESSIONS_ACTION_KEY.equals(key)) {

			// Sessions are created from the stored new-session values and the ticked roles.
			// Skip-weekends is passed as true only when it is exactly TRUE.
			getTimetabledCourseClass().createSessions((Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME), ((Number) getValueForKey(NEW_SESSIONS_DURATION)).longValue(), ((Number) getValueForKey(NEW_SESSIONS_PAYABLE_TIME)).intValue(), (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL),
					(SessionRepetitionType) getValueForKey(NEW_SESSIONS_REPEAT_TYPE), (Integer) getValueForKey(NEW_SESSIONS_COUNT), (Room) getValueForKey(NEW_SESSIONS_ROOM), rolesForAddedSessions(), Boolean.TRUE.equals(getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS)), false);

			Integer interval = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
			SessionRepetitionType repeat = (SessionRepetitionType) getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
			Boolean skipWeekends = (Boolean) getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);

			if ((skipWeekends == null) || (CourseClass.WEEK_CHOICE).equals(interval) || (CourseClass.MONTH_CHOICE).equals(interval)) {
				skipWeekends = false;
			}
			// The repeat plan is stored on the class and its dates recomputed from the new
			// sessions. The view then moves to the all-sessions tab.
			getTimetabledCourseClass().setSessionRepeatInterval(interval);
			getTimetabledCourseClass().setSessionRepeatType(repeat);
			getTimetabledCourseClass().updateStartEndDates();
			getTimetabledCourseClass().setSessionsSkipWeekends(skipWeekends);

			// setup the focus to the session tab instead of new session tab
			((TimetableEditView) getEditView()).setTabEnabled(0, true);
			((TimetableEditView) getEditView()).selectTab(0);

			getParentController().fireEvent(new CustomValueChangeEvent(this, "timetableSummary"));
			fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_COUNT));
			fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_START_DATE_TIME));
			fireEvent(new CustomValueChangeEvent(this, SESSION_LIST));

			refreshSessionInterface();
			refreshTimetableEditorFieldValues();
			setupProposedSessions(true);
			updateCalendarContents();

			if (getParentController() instanceof ClassEditController) {
				((ClassEditController) getParentController()).refreshBudget();
				((ClassEditController) getParentController()).refreshRoom();
			}
		} else if ("cal_add_unavailable_ruleAction".equals(key)) {
			// nothing to do here
		} else if (SAVE_UNAVAILABLE_RULE.equals(key)) {
			// Commits the whole context, not only the rule, then reloads the rule list into the
			// children.
			getContext().commitChanges();
			propertyChangeToChildControllers("cal_unavailability", getUnavailabilityRulesForEntity());
			((TimetableEditView) getEditView()).showTimetableEditor(false, "session_editor");
		} else {
			// Other actions, such as "cal_add_unavailable_ruleAction" above, need nothing here or
			// go to the base controller.
			super.actionPerformed(e);
		}
	}

	public void updateCalendarContents() {
		// This key goes to getRoomForSessions, so the room comes from the sessions of the current
		// tab; with mixed rooms or none it is null. Unavailability is then sent both to the
		// children and through the custom event dispatcher.
		Room room = (Room) getValueForKey(ALL_SESSIONS_ROOM);
		calendarViewController.setExtraRoomForUnavailability(room);

		logger.debug("sending unavailability update to " + getChildControllers());

		fireEvent(new CustomValueChangeEvent(this, "cal_unavailability"), true);

		logger.debug("sending unavailability update to getCustomEventDispatcher");
		getCustomEventDispatcher().fireEvent(new CustomValueChangeEvent(this, "cal_unavailability"));

		calendarViewController.displayDataOnCalendar();
	}

	// ---------- Query Methods -------------------------- //
	public List<CourseClassTutor> availableTutorRoles() {
		// A class supplies all of its roles. Without one, the first selected session's roles are
		// used, or an empty list.
		CourseClass courseClass = getTimetabledCourseClass();
		if (courseClass != null) {
			return courseClass.getTutorRoles();
		} else {
			if (selectedSessions != null && !selectedSessions.isEmpty()) {
				Session selected = selectedSessions.get(0);
				List<CourseClassTutor> roles = selected.getTutorRoles();
				if (roles != null) {
					return roles;
				}
			}
			return new ArrayList<CourseClassTutor>();
		}
	}

	/**
	 * @return the sessions affected by edits in the current editor tab.
	 */
	public List<Session> sessionsToBeUpdated() {
		// Without a class, the selection is used on any tab. In all mode all sessions of the class
		// are returned, in a list of their own that the setters may sort. In new mode the list is
		// empty, so the session-wide setters do nothing.
		if (getTimetabledCourseClass() == null) {
			return selectedSessions;
		} else if (isAllMode()) {
			return new ArrayList<Session>(getTimetabledCourseClass().getSessions());
		} else if (isSelectedMode() && selectedSessions != null) {
			return selectedSessions;
		} else {
			return new ArrayList<Session>();
		}
	}

	@Override
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		// Both selection columns get checkbox editors built with this controller.
		if ("courseClassTutor_is_selected".equals(key)) {
			return new TableCellEditorCheckbox("courseClassTutor_is_selected", this, true, false);
		} else if ("module_is_selected".equals(key)) {
			return new TableCellEditorCheckbox("module_is_selected", this, true, false);
		} else {
			return super.getEditorForKey(entityClass, key);
		}
	}

	@Override
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		// Both selection columns render as checkboxes.
		if ("courseClassTutor_is_selected".equals(key)) {
			return new TableCellRendererBoolean(key, false, true);
		} else if ("module_is_selected".equals(key)) {
			return new TableCellRendererBoolean(key, false, true);
		} else {
			return super.getRendererForKey(entityClass, key);
		}
	}

	/**
	 * @return null if no single tutor or the tutor object. If no tutors then
	 *         return null.
	 */
	@Deprecated
	public Contact getSingleTutor() {
		// With nothing to update, every class role must have the same tutor; for example, two
		// roles for one tutor give that tutor's contact. Otherwise every session must have
		// attendance for every available role, all with one contact; any gap or second contact
		// gives null.
		if ((sessionsToBeUpdated() == null) || (sessionsToBeUpdated().size() == 0)) {
			if ((getTimetabledCourseClass() != null) && (getTimetabledCourseClass().getTutorRoles().size() > 0)) {
				Tutor tutor = null;
				for (CourseClassTutor role : getTimetabledCourseClass().getTutorRoles()) {
					logger.debug("testing single tutor for role " + ((role == null) ? "NULL" : ((role.getDefinedTutorRole() == null) ? "NO ROLE" : role.getDefinedTutorRole().getName())));
					if (tutor == null) {
						tutor = role.getTutor();
					}
					if ((tutor != null) && (role.getTutor() != null) && tutor.getRecordId().equals(role.getTutor().getRecordId())) {
						// nothing is happening here
					} else {
						return null;
					}
				}
				return (tutor == null) ? null : tutor.getContact_2();
			}
		} else {
			Contact tutor = null;
			List<CourseClassTutor> availableTutorRoles = availableTutorRoles();
			for (Session session : sessionsToBeUpdated()) {

				for (CourseClassTutor role : availableTutorRoles) {

					TutorAttendance attendance = session.getTutorAttendanceForRole(role);
					if ((attendance != null) && (attendance.getContact_2() != null)) {

						Contact contact = attendance.getContact_2();

						if (tutor == null) {
							tutor = contact;
						} else if (!tutor.getRecordId().equals(attendance.getContact_2().getRecordId())) {
							return null;
						}

					} else {
						return null;
					}
				}
			}
			if (tutor != null) {
				return tutor;
			}
		}

		return null;
	}

	/**
	 * @return the calendarViewController
	 */
	public CalendarViewController getCalendarViewController() {
		return calendarViewController;
	}

	/**
	 * Overridden with an empty body, so this controller sets no frame title.
	 */
	@Override
	public void setFrameTitle(ViewController controller) {

	}

	public List<Contact> contactsForProposedSessions() {
		// The contacts whose contact-linked unavailability rules can clash with the preview:
		// ticked roles in new mode, all available roles otherwise.
		List<CourseClassTutor> roles = null;
		if (isNewMode()) {
			roles = rolesForAddedSessions();
		} else {
			roles = availableTutorRoles();
		}
		ArrayList<Contact> tutors = new ArrayList<Contact>();
		for (CourseClassTutor role : roles) {
			if (role.getTutor() != null) {
				tutors.add(role.getTutor().getContact_2());
			}
		}

		return tutors;
	}

	public List<CourseClassTutor> rolesForAddedSessions() {
		// The ticked roles. Going through displayedTutorProxies also recomputes each role's
		// selection state first.
		ArrayList<CourseClassTutor> rolesForAddedSessions = new ArrayList<CourseClassTutor>();
		if (getTimetabledCourseClass() != null) {
			for (CourseClassTutor stp : displayedTutorProxies()) {
				if (Boolean.TRUE.equals(stp.getIsSelected())) {
					rolesForAddedSessions.add(stp);
				}
			}
		}
		return rolesForAddedSessions;
	}

	public void displayDateOnCalendar(Date startDate) {
		// Moves the calendar to show the given date.
		calendarViewController.displayDateOnCalendar(startDate);
	}

	public boolean canDrag(Activity activity) {
		// The preview can always be dragged and unavailability never. Sessions can be dragged only
		// on the selected-session tab.
		if (activity instanceof ProposedActivity) {
			return true;
		} else if (activity instanceof UnavailableActivity) {
			return false;
		} else {
			return isSelectedMode();
		}
	}

	public void selectTab(int tabIndex) {
		// Tutor roles are ticked by default only when selectedSessionEditorTab is already 2, since
		// isNewMode reads that field. Index 0 only clears the selection, and other indexes do
		// nothing.
		if (2 == tabIndex) {
			deselectSessions();
			refreshSessionInterface();
			if (isNewMode()) {
				for (CourseClassTutor cct : displayedTutorProxies()) {
					cct.setIsSelected(true);
				}
			}
			refreshTimetableEditorFieldValues();
			updateCalendarContents();
		} else if (0 == tabIndex) {
			deselectSessions();
		}
	}

	public int getSelectedSessionEditorTab() {
		// The index saved by stateChanged; the mode checks read it.
		return selectedSessionEditorTab;
	}

	private void refreshCalendarEntities() {
		// A calendar-enabled entity becomes the only calendar object. Otherwise objectClass is set
		// once from the first given object, or Session for an empty list, and stays null when
		// there is no list.
		if (timetabledObject instanceof CalendarEnabled) {
			calendarObjects = new ArrayList<PersistentObject>();
			calendarObjects.add(timetabledObject);
			objectClass = timetabledObject.getClass();
		} else if (objectClass == null && calendarObjects != null) {
			if (calendarObjects.size() > 0) {
				objectClass = calendarObjects.get(0).getClass();
			} else {
				objectClass = Session.class;
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		JTabbedPane pane = (JTabbedPane) e.getSource();
		// The index is stored first because every mode check below reads it.
		selectedSessionEditorTab = pane.getSelectedIndex();

		// Leaving tab 1 disables it again until a session is selected.
		if (getEditView() != null && !isSelectedMode()) {
			// changing tabs, old event is no longer relevant.
			((TimetableEditView) getEditView()).setTabEnabled(1, false);
		}
		// In new and all modes the selection is dropped. The preview is rebuilt in new mode and
		// cleared from the calendar in all mode, since only new mode builds one.
		if (isNewMode() || isAllMode()) {
			deselectSessions();
			// redraw the proposed sessions
			setupProposedSessions(true);
			processValidation();
		}
		// Fields are refreshed on every tab change, because the values shown depend on which
		// sessions the new tab edits.
		refreshTimetableEditorFieldValues();
	}

	public boolean isAllMode() {
		// Tab 0 edits all sessions, tab 1 the selected sessions, tab 2 new sessions.
		return 0 == selectedSessionEditorTab;
	}

	public boolean isSelectedMode() {
		return 1 == selectedSessionEditorTab;
	}

	public boolean isNewMode() {
		return 2 == selectedSessionEditorTab;
	}

	// ----- Session wide property set and getters.-----//

	/**
	 * returns the room for all sessions to be changed.
	 */
	private Room getRoomForSessions() {
		// Returns the one room the sessions share, ignoring roomless sessions and leading nulls.
		// For example, [A, none, A] gives A and [A, B] gives null, which matches the "various"
		// entry in classRoomChoices.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return null;
		}
		Room room = null;
		for (Session session : sessions) {
			if (room == null) {
				room = session.getRoom();
			} else if ((session.getRoom() != null) && !session.getRoom().equals(room)) {
				return null;
			}
		}
		return room;
	}

	/**
	 * Sets the room for all sessions affected by this change.
	 */
	private void setRoomForSessions(Room room) {
		// Sessions that had no room also receive the room. Time zones are refreshed because the
		// room's site sets them.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return;
		}
		for (Session session : sessions) {
			session.setRoom(room);
		}
		refreshTimezones();
	}

	/**
	 * Returns the site for all sessions to be changed.
	 */
	private Site getSiteForSessions() {
		// Unlike the room getter, a single roomless session makes the site null.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return null;
		}
		Site site = null;
		for (Session session : sessions) {
			if (session.getRoom() == null) {
				return null;
			} else if (site == null) {
				site = session.getRoom().getSite_2();
			} else if (!session.getRoom().getSite_2().equals(site)) {
				return null;
			}
		}
		return site;
	}

	private List<Site> getSitesForSessions() {
		// Distinct sites in session order, skipping sessions without a room.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return new ArrayList<Site>(0);
		}

		List<Site> result = new ArrayList<Site>();
		for (Session session : sessions) {
			Site s = null;
			if (session.getRoom() != null) {
				s = session.getRoom().getSite_2();
			}
			if (s != null && !result.contains(s)) {
				result.add(session.getRoom().getSite_2());
			}
		}
		return result;
	}

	/**
	 * returns the start date for all sessions to be changed.
	 */
	private Date getStartDateTimeForSessions() {
		// Sorts the list in place. In all mode it is a copy, but on the selected tab, or without a
		// class, it is the selection list itself, which is reordered.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return null;
		}
		// sort sessions by date.
		Ordering o = new Ordering("startDatetime", SortOrder.ASCENDING);
		o.orderList(sessions);

		return sessions.get(0).getStartDatetime();
	}

	/**
	 * sets the start date for all sessions to be changed.
	 */
	private void setStartDateTimeForSessions(Date date) {
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return;
		}
		// sort sessions by date.
		Ordering o = new Ordering("startDatetime", SortOrder.ASCENDING);
		// The list is ordered by start time so that index 0 is the earliest session, which the
		// shift is measured from.
		o.orderList(sessions);

		// calculate the shift in time if there are multiple sessions
		Date startDatetime = sessions.get(0).getStartDatetime();
		// Every session moves by the same shift, measured from the earliest one. For example,
		// moving a Monday 9:00 first session to 10:30 gives a shift of 5,400,000 ms, so a
		// Wednesday 14:00 session moves to 15:30.
		long sessionStartDateChange = (date == null ? 0 : date.getTime()) - (startDatetime == null ? 0 : startDatetime.getTime());

		for (Session session : sessions) {

			// set the same durations for all of the sessions that change, but
			// coordinate with starting time for first one.
			long currentDuration = session.getEndDatetime().getTime() - session.getStartDatetime().getTime();

			// The duration was read before the start moves and is set again after, so each session
			// keeps its length and its end moves with it.
			Date newStartDate = new Date();
			newStartDate.setTime(session.getStartDatetime().getTime() + sessionStartDateChange);
			session.setStartDatetime(newStartDate);

			session.setDuration(currentDuration);
		}
	}

	/**
	 * @return the duration of all sessions or null if some sessions have
	 *         different durations
	 */
	private Long getDurationForSessions() {
		// The common duration of the sessions, with null durations skipped, or null when two
		// durations differ.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return null;
		}
		Long result = null;
		for (Session session : sessions) {
			if (result == null) {
				result = session.getDuration();
			} else if ((session.getDuration() != null) && !session.getDuration().equals(result)) {
				return null;
			}
		}
		return result;
	}

	/**
	 * set the duration for all sessions to be changed.
	 */
	private void setDurationForSessions(Long duration) {
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return;
		}
		for (Session session : sessions) {
			// The pay adjustment is reset to 0 when it is missing, when the duration is null, or
			// when its minutes are not below the new duration.
			if (session.getPayAdjustment() == null || duration == null || session.getPayAdjustment() * 60 * 1000L >= duration) {
				// A non-null adjustment whose minutes fall below the new duration is kept
				// unchanged.
				session.setPayAdjustment(0);
			}

			// The end becomes start + duration, so a null duration leaves each session with zero
			// length.
			session.setEndDatetime(new Date(session.getStartDatetime().getTime() + ((duration == null) ? 0 : duration)));
		}
	}

	/**
	 * @return the payable duration of all sessions or a null if some sessions
	 *         have different payable durations
	 */
	private Integer getPayableDurationForSessions() {
		// The common payable minutes, with nulls skipped, or null when two values differ.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return null;
		}
		Integer result = null;
		for (Session session : sessions) {
			if (result == null) {
				result = session.getPayableDurationInMinutes();
			} else if ((session.getPayableDurationInMinutes() != null) && !session.getPayableDurationInMinutes().equals(result)) {
				return null;
			}
		}
		return result;
	}

	/**
	 * set the payable duration for all sessions to be changed.
	 */
	private void setPayableDurationForSessions(Integer duration) {
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return;
		}
		for (Session session : sessions) {
			// The same minute value is written to every session being edited.
			session.setPayableDurationInMinutes(duration);
		}
	}

	/**
	 * get the course for all of the sessions to be changed or null if not the
	 * same.
	 */
	private Course getCourseForSessions() {
		// The shared course of the sessions, or null when they differ or there are no sessions.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return null;
		}
		Course result = null;
		for (Session session : sessions) {
			if (result == null) {
				result = session.getCourse();
			} else if ((session.getCourse() != null) && !session.getCourse().equals(result)) {
				return null;
			}
		}
		return result;
	}

	private CourseClass getCourseClassForSessions() {
		// Compares course classes, but only for sessions that have a course.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) {
			return null;
		}
		CourseClass result = null;
		for (Session session : sessions) {
			if (result == null) {
				result = session.getCourseClass();
			} else if ((session.getCourse() != null) && !session.getCourseClass().equals(result)) {
				return null;
			}
		}
		return result;
	}

	private List<Module> getModulesForSelectedSessions() {
		// Each module of the sessions' course is linked to the current selection, so its checkbox
		// reflects those sessions. Otherwise the shared immutable empty list is returned.
		if (getCourseClassForSessions() != null && getCourseClassForSessions().getCourse() != null) {
			List<Module> modules = getCourseClassForSessions().getCourse().getModules();
			for (Module module : modules) {
				module.setLinkedSessions(selectedSessions);
			}
			return modules;
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Get the timezone for use in working with sessions. Either from the class
	 * or the site's property.
	 */
	private TimeZone getTimeZoneForSessions() {
		// Without sessions a class uses its own zone. One distinct zone among the sessions' sites
		// is used directly. Several zones, or none without a class, fall back to the JVM default;
		// for example, sessions in two sites with different zones use the default.
		if (getTimeZonesForSessions().isEmpty() && getTimetabledCourseClass() != null) {
			return getTimetabledCourseClass().getTimeZone();
		} else if (getTimeZonesForSessions().size() == 1) {
			return getTimeZonesForSessions().get(0);
		} else {
			return TimeZone.getDefault();
		}
	}

	private List<TimeZone> getTimeZonesForSessions() {
		// Distinct non-null zones of the sites of the sessions being edited, in the order the
		// sites first appear.
		if (getSitesForSessions().isEmpty()) {
			return new ArrayList<TimeZone>(0);

		}

		List<TimeZone> timezones = new ArrayList<TimeZone>();
		for (Site s : getSitesForSessions()) {
			if (s.getTimeZone() != null && !timezones.contains(s.getTimeZone())) {
				timezones.add(s.getTimeZone());
			}
		}
		return timezones;
	}

}
