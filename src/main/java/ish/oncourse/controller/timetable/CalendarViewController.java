/*
 * Controls the timetable calendar panel: it decides which sessions, proposed sessions and
 * unavailable periods are shown, works out the visible date range for each view type, and passes
 * user actions on to its parent controller. View and navigation buttons call setCurrentViewType or
 * displayDateOnCalendar to move the visible range, then displayDataOnCalendar, which empties this
 * controller's activity depository and refills it with clash activities, the entities' enabled
 * sessions and any proposed activities. The clash list comes from getPotentiallyClashingActivities
 * and is cached with the date range it was built for. It is rebuilt when that range changes, when
 * a refresh is asked for, or when the extra room or contacts are replaced. Property-change events
 * from the view are handled here, forwarded to the parent, or both, and most then fire
 * value-change events so the view re-reads values through getValueForKey.
 */
package ish.oncourse.controller.timetable;

import com.miginfocom.ashape.Visibility;
import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.datearea.ActivityMoveEvent;
import com.miginfocom.calendar.datearea.ActivityMoveListener;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.GridRow;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;

import ish.common.types.KeyCode;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CalendarEnabled;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.timetable.CalendarView;
import ish.util.SecurityUtil;
import ish.view.StyleManager;
import ish.view.calendar.ISHActivity;
import ish.view.calendar.ProposedActivity;
import ish.view.calendar.UnavailableActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

/**
 * This class is interposed between the main controller and its views to enable
 * smooth interaction between all GUI elements.
 *
 */
public class CalendarViewController extends ViewController {

    private final static Logger logger = Logger.getLogger(CalendarViewController.class);

    /**
     * Pattern gives the full weekday name, the day number and the full month name; getValueForKey
     * uses it for the range label, and one static instance serves every controller.
     */
    private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE d MMMM");

    /**
     * Created in init before setCurrentViewType runs, because that method and the contextual menu
     * both call into this view.
     */
    private CalendarView calendarView;    // view for this controller
    /**
     * When true, getPotentiallyClashingActivities skips every session-based, entity, room, site
     * and tutor unavailable activity and keeps only college rules and the extra rules.
     */
    private boolean isAllSessionsInView;

    /**
     * Property names for events passed between the view, this controller and its parent;
     * propertyChange matches SELECT, REMOVE and ADD session and the unavailable-rule names itself
     * and hands other names to the superclass.
     */
    public static final String ADD_SESSION_ACTION = "cal_addSessionAction";
    public static final String REMOVE_SESSION_ACTION = "cal_removeSessionAction";
    public static final String SELECT_SESSION_ACTION = "cal_selectSessionAction";
    public static final String OPEN_ACTION = "cal_openAction";
    public static final String MOVE_ACTIVITY_ACTION = "cal_updateAction";
    public static final String PRINT_ACTION = "cal_printAction";
    public static final String UPDATE_CATEGORIES_ACTION = "cal_update_categories";
    public static final String ADD_UNAVAILABLE_RULE_ACTION = "cal_add_unavailable_ruleAction";
    public static final String REMOVE_UNAVAILABLE_RULE_ACTION = "cal_remove_unavailable_ruleAction";

    /**
     * Event names for redraw requests; none is handled by name in this controller.
     */
    public static final String REDRAW_CALENDAR_ACTION = "cal_redraw_calendar";
    public static final String REDRAW_LISTS_ACTION = "cal_redraw_lists";
    public static final String REDRAW_SESSION_LIST_ACTION = "cal_redraw_session_list";
    public static final String REDRAW_UNAVAILABLE_LIST_ACTION = "cal_redraw_unavailable_list";

    /**
     * Further event names shared with the view and the parent; SET_PROPOSED_SESSIONS_ACTION is the
     * one propertyChange handles by replacing the proposed activities.
     */
    public static final String UNAVAILABLE_RULE_SELECTED = "cal_unavailable_rule_selected";
    public static final String SET_CLASH_SESSIONS_ACTION = "set_clash_sessions";
    public static final String SET_CLASH_OBJECTS_ACTION = "set_clash_objects";
    public static final String SET_PROPOSED_SESSIONS_ACTION = "set_proposed_sessions";

    /**
     * View type values kept in currentViewType, passed to calendarView.setDisplayMode and saved to
     * preferences by disposeFrame; they are compared only with equals, so their differing spelling
     * styles do not matter.
     */
    public static final String VIEW_DAY = "dayView";
    public static final String VIEW_8_WEEKS = "VIEW_8_WEEKS";
    public static final String VIEW_WEEK = "weekView";
    public static final String VIEW_MONTH = "monthView";
    public static final String VIEW_LIST = "listView";
    /**
     * UNAVAILABILITY_FOR_ENTITY is both a value key forwarded to the parent and an event name
     * fired after unavailable rules change.
     */
    public static final String UNAVAILABILITY_FOR_ENTITY = "cal_unavailability";
    public static final String SELECTED_UNAVAILABILITY_RULE = "cal_selected_unavailability_rule";

    public static final String SELECTED_SESSION = "cal_selected_session";

    /**
     * Prefix that setStaticOverrides puts in front of a shape name so the same override also
     * applies to the month view's shapes.
     */
    public static final String SHAPE_PREFIX_MONTH = "month_";

    /**
     * Key fired after the visible range changes; getValueForKey answers it with the formatted
     * range label.
     */
    public static final String DATE_RANGE_DISPLAY = "DATE_RANGE_DISPLAY";


    /**
     * The fourth Color argument is alpha out of 255, so these are translucent; for example 85 lets
     * roughly two thirds of what lies beneath show through.
     */
    public static final Color SAME_RESOURCE_COLOUR = new Color(254, 240, 10, 85);
    public static final Color UNAVAILABLE_RULE_COLOUR = new Color(200, 200, 200, 75);
    public static final Color ENTITY_RULE_COLOUR = new Color(200, 150, 150, 100);

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, and a week is seven times that, 604,800,000 ms;
     * getValueForKey and the eight-week branch of displayDateOnCalendar compare range lengths
     * against the day value.
     */
    public static final long DAY_MILLISECONDS = 86400000;
    public static final long WEEK_MILLISECONDS = DAY_MILLISECONDS * 7;

    /**
     * Objects whose sessions and unavailable rules the calendar shows; may be null or empty, which
     * gives an empty session list and makes init default to the list view.
     */
    private List<? extends PersistentObject> calendarEntities;
    /**
     * Built lazily by getContextualMenu, so it exists only after calendarView does.
     */
    private ContextualMenu contextualMenu;
    private ArrayList<Session> clashSessions;

    private HashSet<Session> unavailableSessions; // sessions available to calendar, though perhaps not displayed.

    /**
     * Null until init calls setCurrentViewType; nextBActionPerformed and previousBActionPerformed
     * call equals on it, so they must not run before init.
     */
    private String currentViewType;
    /**
     * Anchor date that navigation steps from; it can sit anywhere inside the visible range, not
     * only at its start.
     */
    private Date currentDisplayedDate;

    /**
     * Both fields are filled lazily; the context name ties this controller's depository to its two
     * date areas.
     */
    private ActivityDepository activityDepository;
    private String activityDepositoryContext;

    /**
     * Cache of clash activities and the date range it was built for; set to null to force a
     * rebuild on the next call.
     */
    private ArrayList<ISHActivity> potentiallyClashingActivities;
    private ImmutableDateRange potentiallyClashingActivitiesDateRange;
    private ArrayList<ISHActivity> proposedActivities;
    /**
     * Overwritten by getCalendarSessions with the session list of the last saved calendar-enabled
     * entity it reads, and reset to null at the start of displayDataOnCalendar.
     */
    private List<Session> displayedSessions;


    /**
     * Extra inputs for clash building: the rules are always added as activities, while the room
     * and contacts join the rooms and tutors gathered from visible sessions.
     */
    private List<UnavailableRule> extraUnavailableRulesForDisplay;
    private Room extraRoomForUnavailability;
    private List<Contact> extraContactsForUnavailability;

    // Shape overrides that customise how activities are drawn,
    // e.g. unavailable activities and clashing sessions
    static {
        // Registered under both the plain and the month-prefixed name; title text is blank for
        // unavailable activities and shows start to end time for all others.
        setStaticOverrides("defaultTitleText", AShape.A_TEXT, new OverrideFilter() {
            private final String newTemplate = ActivityInteractor.TEMPL_START_TIME + " - " + ActivityInteractor.TEMPL_END_TIME_EXCL;

            public Object getOverride(Object subject, Object defaultObject) {
                Activity activity = ((ActivityView) subject).getModel();
                if (activity instanceof UnavailableActivity) {
                    return "";
                }
                return newTemplate;
            }
        });

        // Title and main text use the shared label font for every activity in both views.
        setStaticOverrides("defaultTitleText", AShape.A_FONT, new OverrideFilter() {
            public Object getOverride(Object subject, Object defaultObject) {
                return StyleManager.LabelFont;
            }
        });


        setStaticOverrides("defaultMainText", AShape.A_FONT, new OverrideFilter() {
            public Object getOverride(Object subject, Object defaultObject) {
                return StyleManager.LabelFont;
            }
        });


        // The validation icon shows only on a session or proposed activity whose clashing flag is
        // set; unavailable activities and non-clashing ones keep it hidden.
        setStaticOverrides(CalendarView.VALIDATION_ICON_CALENDAR_IDENTIFIER, AShape.A_VISIBILITY, new OverrideFilter() {
            public Object getOverride(Object subject, Object defaultObject) {
                Activity activity = ((ActivityView) subject).getModel();
                if (activity instanceof Session && ((Session) activity).getIsClashing()) {
                    return Visibility.TRUE;
                } else if (activity instanceof ProposedActivity && ((ProposedActivity) activity).getIsClashing()) {
                    return Visibility.TRUE;
                }
                return Visibility.FALSE;
            }
        });


        // Clashing sessions and clashing proposed activities get a red outline; unavailable
        // activities and all others return null.
        setStaticOverrides("defaultOutline", AShape.A_PAINT, new OverrideFilter() {
            public Object getOverride(Object subject, Object defaultObject) {
                Activity activity = ((ActivityView) subject).getModel();
                if (activity instanceof UnavailableActivity) {
                    return null;
                } else if (activity instanceof ProposedActivity) {
                    if (((ProposedActivity) activity).getIsClashing()) {
                        return Color.RED;
                    }
                } else if (activity instanceof Session && ((Session) activity).getIsClashing()) {
                    return Color.RED;
                }
                return null;
            }
        });


        // Registered for the day shape only, so month shapes use the separate filter below. Checks
        // run in order: an unavailable activity built from a session gets the same-resource
        // yellow, a rule-based one its own colour, then proposed, then state 2 (the state
        // propertyChange sets on a selected session), and finally the default session colour.
        ActivityInteractor.setStaticOverride("defaultBackground", AShape.A_PAINT, new OverrideFilter() {
            public Object getOverride(Object subject, Object defaultObject) {
                Activity activity = ((ActivityView) subject).getModel();
                if (activity instanceof UnavailableActivity) {
                    if (((UnavailableActivity) activity).getSession() != null) {
                        return SAME_RESOURCE_COLOUR;
                    } else {
                        return ((UnavailableActivity) activity).getPreferredColour();
                    }
                } else if (activity instanceof ProposedActivity) {
                    return TimetableViewController.NEW_SESSIONS_COLOUR_TRANSPARENT;
                } else if (activity.getStates().isStateSet(2)) {
                    return TimetableViewController.SELECTED_SESSION_COLOUR_TRANSPARENT;
                } else {
                    return TimetableViewController.ALL_SESSIONS_COLOUR_TRANSPARENT;
                }
            }
        });

        // Month background: an unavailable activity is filled only when it recurs and comes from
        // an all-day rule, so one-off and timed unavailability leave month cells unfilled;
        // sessions follow the same order as the day filter.
        ActivityInteractor.setStaticOverride("month_defaultBackground", AShape.A_PAINT, new OverrideFilter() {
            public Object getOverride(Object subject, Object defaultObject) {
                Activity activity = ((ActivityView) subject).getModel();
                if (activity instanceof UnavailableActivity) {
                    UnavailableActivity ua = (UnavailableActivity) activity;
                    if (ua.getRecurrence() != null && ua.getUnavailableRule() != null && Boolean.TRUE.equals(ua.getUnavailableRule().getAllDay())) {
                        return ua.getPreferredColour();
                    }
                    return null;
                } else if (activity instanceof ProposedActivity) {
                    return TimetableViewController.NEW_SESSIONS_COLOUR_TRANSPARENT;
                } else if (activity.getStates().isStateSet(2)) {
                    return TimetableViewController.SELECTED_SESSION_COLOUR_TRANSPARENT;
                } else {
                    return TimetableViewController.ALL_SESSIONS_COLOUR_TRANSPARENT;
                }
            }
        });
    }


    /**
     * Created on first use with the current calendarView, so calling it before init would hand the
     * menu a null view.
     */
    public ContextualMenu getContextualMenu() {
        if (contextualMenu == null) {
            contextualMenu = new ContextualMenu(calendarView);
        }
        return contextualMenu;
    }

    /**
     * Popup menu for the calendar: a View submenu of radio items that switch the view type, plus
     * session items that are enabled only when the user holds the matching session permission.
     */
    public class ContextualMenu extends JPopupMenu {
        private static final long serialVersionUID = 1L;


        /**
         * These five radio items are added to bg in the constructor, so choosing one in the menu
         * deselects the others.
         */
        JRadioButtonMenuItem dayMenuItem = new JRadioButtonMenuItem("Day");
        JRadioButtonMenuItem weekMenuItem = new JRadioButtonMenuItem("Week");
        JRadioButtonMenuItem weeksMenuItem = new JRadioButtonMenuItem("Weeks");
        JRadioButtonMenuItem monthMenuItem = new JRadioButtonMenuItem("Month");
        JRadioButtonMenuItem listMenuItem = new JRadioButtonMenuItem("List");
        ButtonGroup bg = new ButtonGroup();

        /**
         * Each session item combines the flag that show sets with a fresh permission check against
         * the current user, so a permission change takes effect the next time Swing asks
         * isEnabled.
         */
        JMenuItem editMenuItem = new JMenuItem("Edit session") {
            private static final long serialVersionUID = 1L;

            public boolean isEnabled() {
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 4);
            }
        };


        JMenuItem addMenuItem = new JMenuItem("Add session") {
            private static final long serialVersionUID = 1L;

            public boolean isEnabled() {
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 2);
            }
        };

        JMenuItem deleteMenuItem = new JMenuItem("Delete session") {
            private static final long serialVersionUID = 1L;

            public boolean isEnabled() {
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 8);
            }
        };

        JMenuItem printItem = new JMenuItem("Print schedule") {
            private static final long serialVersionUID = 1L;

            public boolean isEnabled() {
                return super.isEnabled() && LoginController.getCurrentUser().can(KeyCode.SESSION, 16);
            }
        };

        /**
         * Point where the menu was last opened, recorded by show.
         */
        Point lastPoint;
        final CalendarView calendar;


        /**
         * Each select method clears all five radio items first, so exactly one is selected
         * afterwards even when called from outside the button group's own handling.
         */
        public void selectDay() {
            this.deselectButtons();
            dayMenuItem.setSelected(true);
        }

        public void selectWeek() {
            this.deselectButtons();
            weekMenuItem.setSelected(true);
        }

        public void selectWeeks() {
            this.deselectButtons();
            weeksMenuItem.setSelected(true);
        }

        public void selectMonth() {
            this.deselectButtons();
            monthMenuItem.setSelected(true);
        }

        public void selectList() {
            this.deselectButtons();
            listMenuItem.setSelected(true);
        }

        public void deselectButtons() {
            dayMenuItem.setSelected(false);
            monthMenuItem.setSelected(false);
            weekMenuItem.setSelected(false);
            weeksMenuItem.setSelected(false);
            listMenuItem.setSelected(false);
        }

        /**
         * Clears every view item and selects none.
         */
        public void selectSelectedDays() {
            this.deselectButtons();
        }

        /**
         * Each radio item's listener sets the view type and then redraws the data, the same pair
         * of calls the toolbar button handlers make.
         */
        public ContextualMenu(CalendarView cal) {
            calendar = cal;

            JMenu viewMenu = new JMenu("View");

            // Set the View menu to day view
            bg.add(dayMenuItem);
            dayMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setCurrentViewType(VIEW_DAY);
                    displayDataOnCalendar();
                }
            });
            viewMenu.add(dayMenuItem);

            // Set the View menu to week view
            bg.add(weekMenuItem);
            weekMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    setCurrentViewType(VIEW_WEEK);
                    displayDataOnCalendar();
                }
            });
            viewMenu.add(weekMenuItem);

            // Set the View menu to 8 weeks view
            bg.add(weeksMenuItem);
            weeksMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setCurrentViewType(CalendarViewController.VIEW_8_WEEKS);
                    displayDataOnCalendar();
                }
            });
            viewMenu.add(weeksMenuItem);

            // Set the View menu to month view
            bg.add(monthMenuItem);
            monthMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setCurrentViewType(VIEW_MONTH);
                    displayDataOnCalendar();
                }
            });
            viewMenu.add(monthMenuItem);

            // Set the View menu to list view
            bg.add(listMenuItem);
            listMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setCurrentViewType(VIEW_LIST);
                    displayDataOnCalendar();
                }
            });
            viewMenu.add(listMenuItem);

            // The top level holds the View submenu, a separator and the edit item.
            this.add(viewMenu);
            this.add(new Separator());

            this.add(editMenuItem);
            editMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
            });

            addMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
            });

            deleteMenuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
            });

            // Renders the current calendar bean into an image the size of its date area and
            // publishes it as a PRINT_ACTION property change on this menu.
            printItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {

                    // Sizes are truncated to int; BufferedImage throws IllegalArgumentException if
                    // the date area has zero width or height.
                    BufferedImage image = new BufferedImage((int) calendarView.getCurrentCalendarBean().getDateArea().getSize().getWidth(), (int) calendarView.getCurrentCalendarBean().getDateArea().getSize().getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics g = image.getGraphics();
                    logger.warn("printing image " + image);
                    calendarView.getCurrentCalendarBean().print(g);
                    // firePropertyChange only notifies when old and new values differ; a String
                    // "dummy" never equals an image, so listeners always receive it.
                    ContextualMenu.this.firePropertyChange(CalendarViewController.PRINT_ACTION, "dummy", image);
                }
            });

        }

        /**
         * Enables items according to what was clicked and then shows the popup; s is null when the
         * click was on empty calendar space.
         */
        public void show(Point p, ISHActivity s) {

            lastPoint = p;

            // Example: a click on an activity enables edit and delete, subject to permission, and
            // disables add; a click on empty space does the reverse.
            editMenuItem.setEnabled(s != null && LoginController.getCurrentUser().can(KeyCode.SESSION, 4));
            deleteMenuItem.setEnabled(s != null && LoginController.getCurrentUser().can(KeyCode.SESSION, 8));
            addMenuItem.setEnabled(s == null && LoginController.getCurrentUser().can(KeyCode.SESSION, 2));

            // Coordinates are taken relative to the current calendar bean's date area, so p must
            // be in that component's space.
            super.show(calendarView.getCurrentCalendarBean().getDateArea(), p.x, p.y);

        }

    }

    public void setClashSessions(ArrayList<Session> clashSessions) {
        this.clashSessions = clashSessions;
    }

    public ArrayList<Session> getClashSessions() {
        return clashSessions;
    }

    /**
     * The list view has no visible date range to move, so it only refreshes the range label; every
     * other view recomputes its range around the current displayed date.
     */
    public void setCurrentViewType(String mode) {
        currentViewType = mode;
        calendarView.setDisplayMode(mode);
        if (VIEW_LIST.equals(mode)) {
            fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));
        } else {
            displayDateOnCalendar(getCurrentDisplayedDate());
        }

    }

    /**
     * A per-controller name formed from "print" and a ten-character generated suffix, made once
     * and reused so the depository and both date areas keep using the same context.
     */
    public String getActivityDepositoryContext() {
        if (activityDepositoryContext == null) {
            activityDepositoryContext = "print" + SecurityUtil.generateRandomPassword(10);
        }
        return activityDepositoryContext;
    }

    /**
     * Fetched once for the context name above and cached; later calls return the same depository.
     */
    public ActivityDepository getActivityDepository() {
        if (activityDepository == null) {
            activityDepository = ActivityDepository.getInstance(getActivityDepositoryContext());
        }
        return activityDepository;
    }


    /**
     * Collects enabled sessions: Session entities directly, and for each saved calendar-enabled
     * entity every enabled session it owns. New records are skipped and a null entity list gives
     * an empty result.
     */
    public List<Session> getCalendarSessions() {
        List<Session> sessions = new ArrayList<Session>();
        if (calendarEntities != null) {
            for (Object object : calendarEntities) {
                if (object instanceof Session && ((Session) object).isEnabled()) {
                    sessions.add((Session) object);
                } else if (object instanceof CalendarEnabled && object instanceof PersistentObject && !((PersistentObject) object).isNewRecord()) {
                    // Replaces displayedSessions on each matching entity, so with several entities
                    // only the last one's list remains.
                    displayedSessions = Session.getSessionsForObject((CalendarEnabled) object, true);
                    for (Session s : displayedSessions) {
                        if (s.isEnabled()) {
                            sessions.add(s);
                        }
                    }
                }
            }
        }
        return sessions;
    }

    /**
     * Returns the entity only when there is exactly one and it is calendar-enabled; zero, several,
     * or a single other type give null.
     */
    public CalendarEnabled getSingleCalendarObject() {
        if (calendarEntities != null && calendarEntities.size() == 1) {
            return (calendarEntities.get(0) instanceof CalendarEnabled ? (CalendarEnabled) calendarEntities.get(0) : null);
        }
        return null;
    }

    /**
     * Installs the filter for both the plain shape name and its month-prefixed copy, returning
     * whatever the plain registration returns.
     */
    public static OverrideFilter setStaticOverrides(String name, PropertyKey propertyKey, OverrideFilter filter) {
        ActivityInteractor.setStaticOverride(SHAPE_PREFIX_MONTH + name, propertyKey, filter);
        return ActivityInteractor.setStaticOverride(name, propertyKey, filter);
    }

    /**
     * Construct a CalendarViewController
     *
     * @param _parentController - calling parent controller
     */
    public CalendarViewController(ViewController _parentController, boolean isModal, CayenneContext c, List<PersistentObject> objects) {
        // calendarEntities must be set before init, because init uses it to choose the default
        // view type.
        super(_parentController, isModal, c);
        calendarEntities = objects;
        logger.debug("Creating calendar with entities = " + objects);
        init();
    }

    /**
     * Builds the view, installs it as the panel, runs the superclass setup, then sets the starting
     * date and view type.
     */
    protected void init() {
        calendarView = new CalendarView(this);
        calendarView.setAllowAddSession(false);
        setViewPanel(calendarView);

        super.init();

        // Midnight today is set before setCurrentViewType, which reads it through
        // getCurrentDisplayedDate to place the first range.
        currentDisplayedDate = today().getStartTime();

        // A saved view type wins; when none is saved, an empty or missing entity list opens in the
        // list view and any other opens in the month view.
        String preferenceCurentViewType = PreferenceController.getController().getTimetableCurrentViewType();
        if (preferenceCurentViewType == null || preferenceCurentViewType.equals("")) {
            preferenceCurentViewType = calendarEntities == null || calendarEntities.size() == 0 ? VIEW_LIST : VIEW_MONTH;
        }

        this.setCurrentViewType(preferenceCurentViewType);
    }

    /**
     * Key under which this controller's preferences are stored.
     */
    public String getPreferenceIdentifier() {
        return "calendarview";
    }

    /**
     * Set the frame title for the app
     */
    public void setFrameTitle(ViewController controller) {
    }


    /**
     * Retrieve key from the ValueObject layer
     *
     * @param key - key
     * @return requested value
     */
    public Object getValueForKey(String key) {
        // List and month views show no range label. Other views print the start, and add " to "
        // and the end when the range is longer than one day: the day view's 22-hour range shows
        // only its weekday and date, while a week view shows a Monday and the following Sunday.
        if (DATE_RANGE_DISPLAY.equals(key)) {
            if (VIEW_LIST.equals(currentViewType) || VIEW_MONTH.equals(currentViewType)) {
                return "";
            }
            StringBuffer buff = new StringBuffer();

            Date start = currentVisibleDateRange().getStartTime();
            Date end = currentVisibleDateRange().getEndTime();

            buff.append(dateTimeFormat.format(start));
            if (end.getTime() - (start.getTime()) > DAY_MILLISECONDS) {
                buff.append(" to ");
                buff.append(dateTimeFormat.format(end));
            }
            return buff.toString();
        } else if (UNAVAILABILITY_FOR_ENTITY.equals(key)) {
            // Both this branch and the fallback forward the key unchanged to the parent
            // controller.
            return getParentController().getValueForKey(UNAVAILABILITY_FOR_ENTITY);
        } else {
            return getParentController().getValueForKey(key);
        }
    }

    /**
     * Set value for key in the ValueObject layer
     *
     * @param key   - key
     * @param value - value
     */
    public void setValueForKey(String key, Object value) {
        // Every value set through this controller is forwarded straight to the parent.
        getParentController().setValueForKey(key, value);
    }

    /**
     * Drop handler for the day area: an allowed drag is hit-tested against the grid and reported
     * to the parent; a refused drag has its proposed range reset to the activity's current range.
     */
    public ActivityMoveListener dayDateAreaActivityMoveListener() {
        return new ActivityMoveListener() {
            public void activityMoved(ActivityMoveEvent e) {
                logger.debug("Dragging " + e.getActivity().getClass().getName());
                if (canDrag(e.getActivity())) {
                    logger.debug(">>>>>>> dragged to " + e.getEvent() + " at " + e.getNewRange());
                    DefaultDateArea da = (DefaultDateArea) e.getSource();
                    Point p = ((MouseEvent) e.getEvent()).getPoint();
                    e.getNewRange();
                    // When no grid row lies under the drop point the method returns at once, the
                    // parent is not told of the move, and no relayout happens.
                    GridRow row = da.getDateGrid().getRowAt(1, p, 1000);
                    if (row == null) {
                        return;
                    }
                    ISHActivity activity = (ISHActivity) e.getActivity();
                    // The parent receives the activity itself under MOVE_ACTIVITY_ACTION and reads
                    // its new times from it.
                    getParentController().setValueForKey(CalendarViewController.MOVE_ACTIVITY_ACTION, activity);
                    da.doLayout();
                } else {
                    logger.debug("xxxxxxxxxx can't drag, so reset times");
                    // Copying the activity's current range into the proposed range makes the drop
                    // change nothing.
                    e.getNewRange().setToRange(e.getActivity().getDateRangeForReading());
                }
            }
        };
    }

    /**
     * Drop handler for the month area: it keeps the activity's time of day, takes only the
     * calendar date from the drop, and also selects a moved session.
     */
    public ActivityMoveListener monthDateAreaActivityMoveListener() {
        return new ActivityMoveListener() {
            public void activityMoved(ActivityMoveEvent e) {

                if (canDrag(e.getActivity())) {
                    DefaultDateArea da = (DefaultDateArea) e.getSource();
                    Point p = ((MouseEvent) e.getEvent()).getPoint();
                    MutableDateRange newDate = e.getNewRange();
                    // When moved to another day, keep the original times but take the new date
                    if (newDate.getStartField(Calendar.DAY_OF_MONTH) != e.getActivity().getBaseDateRange().getStartField(Calendar.DAY_OF_MONTH)) {
                        // Example: a 10:00–12:00 activity on the 3rd dropped on the 5th ends up
                        // 10:00–12:00 on the 5th, because the base range is restored first and
                        // only day, month and year are overwritten.
                        int dayStart = newDate.getStartField(Calendar.DAY_OF_MONTH);
                        int monthStart = newDate.getStartField(Calendar.MONTH);
                        int yearStart = newDate.getStartField(Calendar.YEAR);
                        int dayEnd = newDate.getEndField(Calendar.DAY_OF_MONTH);
                        int monthEnd = newDate.getEndField(Calendar.MONTH);
                        int yearEnd = newDate.getEndField(Calendar.YEAR);
                        newDate.setToRange(e.getActivity().getBaseDateRange());
                        newDate.setStartField(Calendar.DAY_OF_MONTH, dayStart);
                        newDate.setStartField(Calendar.MONTH, monthStart);
                        newDate.setStartField(Calendar.YEAR, yearStart);
                        newDate.setEndField(Calendar.DAY_OF_MONTH, dayEnd);
                        newDate.setEndField(Calendar.MONTH, monthEnd);
                        newDate.setEndField(Calendar.YEAR, yearEnd);
                    } else {
                        // Dropped on the same day, the base range is restored so the times stay as
                        // they were.
                        newDate.setToRange(e.getActivity().getBaseDateRange());
                    }

                    GridRow row = da.getDateGrid().getRowAt(1, p, 1000);
                    if (row == null) {
                        return;
                    }
                    ISHActivity activity = (ISHActivity) e.getActivity();
                    getParentController().setValueForKey(CalendarViewController.MOVE_ACTIVITY_ACTION, activity);
                    // Moved sessions are also sent as a SELECT_SESSION_ACTION change so the parent
                    // selects them.
                    if (activity instanceof Session) {
                        getParentController().propertyChange(new PropertyChangeEvent(thisController(), SELECT_SESSION_ACTION, null, activity));
                    }

                    da.doLayout();
                } else {
                    e.getNewRange().setToRange(e.getActivity().getDateRangeForReading());
                }
            }
        };
    }

    /**
     * Dragging is allowed only when the parent is a TimetableViewController, and then that
     * controller decides for each activity.
     */
    public boolean canDrag(Activity activity) {
        if (!(getParentController() instanceof TimetableViewController)) {
            return false;
        }

        return ((TimetableViewController) getParentController()).canDrag(activity);
    }


    /**
     * Each toolbar handler first syncs the popup menu's radio item so both controls show the same
     * view, then sets the type and redraws.
     */
    public void listBActionPerformed(ActionEvent evt) {
        getContextualMenu().selectList();
        setCurrentViewType(VIEW_LIST);
        displayDataOnCalendar();
    }

    public void monthBActionPerformed(ActionEvent evt) {
        getContextualMenu().selectMonth();
        setCurrentViewType(VIEW_MONTH);
        displayDataOnCalendar();
    }

    public void weekBActionPerformed(ActionEvent evt) {
        getContextualMenu().selectWeek();
        setCurrentViewType(VIEW_WEEK);
        displayDataOnCalendar();
    }

    public void weeksBActionPerformed(ActionEvent evt) {
        getContextualMenu().selectWeeks();
        setCurrentViewType(VIEW_8_WEEKS);
        displayDataOnCalendar();
    }

    public void dayBActionPerformed(ActionEvent evt) {
        getContextualMenu().selectDay();
        setCurrentViewType(VIEW_DAY);
        displayDataOnCalendar();
    }


    /**
     * Day, week and month step the displayed date forward by one day, one week or one month and
     * rebuild the range from it.
     */
    public void nextBActionPerformed(ActionEvent evt) {
        GregorianCalendar start = new GregorianCalendar();
        start.setTime(getCurrentDisplayedDate());


        if (currentViewType.equals(VIEW_DAY)) {
            start.add(Calendar.DAY_OF_YEAR, 1);
            this.displayDateOnCalendar(start.getTime());
        } else if (currentViewType.equals(VIEW_WEEK)) {
            start.add(Calendar.DAY_OF_YEAR, 7);
            this.displayDateOnCalendar(start.getTime());
        } else if (currentViewType.equals(VIEW_MONTH)) {
            start.add(Calendar.MONTH, 1);
            this.displayDateOnCalendar(start.getTime());
        } else if (currentViewType.equals(VIEW_8_WEEKS)) {
            // The eight-week view slides the visible window forward seven days without recomputing
            // it from the displayed date.
            GregorianCalendar start8 = (GregorianCalendar) this.currentVisibleDateRange().getStart();
            start8.add(Calendar.DAY_OF_YEAR, 7);
            GregorianCalendar end8 = (GregorianCalendar) this.currentVisibleDateRange().getEnd();
            end8.add(Calendar.DAY_OF_YEAR, 7);
            calendarView.forceSetVisibleDateRange(start8, end8);

            // The displayed date moves forward a week only if it would now fall before the
            // window's new start, keeping it inside the window.
            if (start.before(start8)) {
                start.add(Calendar.DAY_OF_YEAR, 7);
                currentDisplayedDate = new Date(start.getTimeInMillis());
            }
        }
        // The label and the data are refreshed for every view type, including the eight-week case,
        // which skips displayDateOnCalendar.
        fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));

        displayDataOnCalendar();
    }

    /**
     * Mirror of nextBActionPerformed: each step goes back by one day, one week or one month, and
     * the eight-week window slides back seven days.
     */
    public void previousBActionPerformed(ActionEvent evt) {
        GregorianCalendar start = new GregorianCalendar();
        start.setTime(getCurrentDisplayedDate());

        if (currentViewType.equals(VIEW_DAY)) {
            start.add(Calendar.DAY_OF_YEAR, -1);
            this.displayDateOnCalendar(start.getTime());
        } else if (currentViewType.equals(VIEW_WEEK)) {
            start.add(Calendar.DAY_OF_YEAR, -7);
            this.displayDateOnCalendar(start.getTime());
        } else if (currentViewType.equals(VIEW_MONTH)) {
            start.add(Calendar.MONTH, -1);
            this.displayDateOnCalendar(start.getTime());
        } else if (currentViewType.equals(VIEW_8_WEEKS)) {
            GregorianCalendar start8 = (GregorianCalendar) this.currentVisibleDateRange().getStart();
            start8.add(Calendar.DAY_OF_YEAR, -7);
            GregorianCalendar end8 = (GregorianCalendar) this.currentVisibleDateRange().getEnd();
            end8.add(Calendar.DAY_OF_YEAR, -7);
            calendarView.forceSetVisibleDateRange(start8, end8);

            // The displayed date moves back a week only if it now lies after the window's new end.
            if (start.after(end8)) {
                start.add(Calendar.DAY_OF_YEAR, -7);
                currentDisplayedDate = new Date(start.getTimeInMillis());
            }
        }
        fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));

        displayDataOnCalendar();

    }


    /**
     * Receive properties change events from child views. A few are needed here.
     * The rest are passed to the parent controller for handling.
     *
     * @param _propertyChangeEvent - the channged event
     */
    public void propertyChange(PropertyChangeEvent _propertyChangeEvent) {

        // The selection goes to the parent first, then state 2 is set on the session in both the
        // month and day areas, which the background overrides paint as selected.
        if (SELECT_SESSION_ACTION.equals(_propertyChangeEvent.getPropertyName()) && _propertyChangeEvent.getNewValue() instanceof Session) {
            this.getParentController().propertyChange(_propertyChangeEvent);
            calendarView.getMonthDateArea().getStateHandler().setState(2, true, (Session) _propertyChangeEvent.getNewValue(), null);
            calendarView.getDayDateArea().getStateHandler().setState(2, true, (Session) _propertyChangeEvent.getNewValue(), null);
        } else if (SELECTED_UNAVAILABILITY_RULE.equals(_propertyChangeEvent.getPropertyName())) {
            // Need to know what unavailability rule was selected in list so that
            // we can delete that unavailability from either the site, room, or tutor
            this.getParentController().propertyChange(_propertyChangeEvent);
        } else if (ADD_UNAVAILABLE_RULE_ACTION.equals(_propertyChangeEvent.getPropertyName())) {
            this.getParentController().propertyChange(_propertyChangeEvent);
            this.fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
        } else if (REMOVE_UNAVAILABLE_RULE_ACTION.equals(_propertyChangeEvent.getPropertyName())) {
            this.getParentController().propertyChange(_propertyChangeEvent);
            this.fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
        } else if (SET_PROPOSED_SESSIONS_ACTION.equals(_propertyChangeEvent.getPropertyName())) {
            // The new value is cast without a check and is expected to be a list of ISHActivity; a
            // null value clears the proposed activities.
            this.setProposedSessions((ArrayList<ISHActivity>) _propertyChangeEvent.getNewValue());

        } else if (REMOVE_SESSION_ACTION.equals(_propertyChangeEvent.getPropertyName()) && _propertyChangeEvent.getNewValue() instanceof Session) {
            Session session = (Session) _propertyChangeEvent.getNewValue();
            // Delete validation writes into the controller's validation result; any failure shows
            // the first message in a modal dialog and stops before the depository or parent is
            // touched.
            session.validateForDelete(getValidationResult());

            if (getValidationResult().hasFailures()) {
                logger.debug("Validation error: cannot delete session with id " + session.getID() + ". It linked to paylines.");
                getFrame().createModalDialog("You cannot remove this record.<br>" + ((ValidationFailure) getValidationResult().getFailures().get(0)).getError());
                return;
            }

            // The session's activity leaves the depository before the parent handles the removal,
            // then the session list is told to refresh.
            getActivityDepository().removeBrokedActivity((Session) _propertyChangeEvent.getNewValue());
            this.getParentController().propertyChange(_propertyChangeEvent);
            this.fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));
        } else if (ADD_SESSION_ACTION.equals(_propertyChangeEvent.getPropertyName())) {
            this.getParentController().propertyChange(_propertyChangeEvent);
            this.fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));

        } else if ("timetabledObject".equals(_propertyChangeEvent.getPropertyName())) {
            this.fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));
            this.fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
        } else {
            // Names not matched above go to the superclass handler.
            super.propertyChange(_propertyChangeEvent);
        }
    }

    /**
     * Stores the proposed activities, rebuilds the calendar's contents so they appear, and
     * repaints the view.
     */
    public void setProposedSessions(ArrayList<ISHActivity> proposed) {
        logger.debug("setting proposed sessions");
        this.proposedActivities = proposed;
        this.displayDataOnCalendar();
        this.calendarView.repaint();
    }


    /**
     * Get the current view.
     *
     * @return the current view type
     */
    public String getCurrentViewType() {
        return currentViewType;
    }


    /**
     * Function for defining the current date. This is used to
     * set the current date in the calendar.
     */
    private MutableDateRange today() {
        // Builds the range for today with both ends at the current instant, then pulls the start
        // back to 00:00:00.000.
        MutableDateRange today = new DateRange(new Date(), new Date(), false, null, null);
        today.setStartField(Calendar.AM_PM, 0);
        today.setStartField(Calendar.MILLISECOND, 0);
        today.setStartField(Calendar.SECOND, 0);
        today.setStartField(Calendar.MINUTE, 0);
        today.setStartField(Calendar.HOUR_OF_DAY, 0);
        // The end is pushed to 23:59:59.999 of the same day; AM_PM is set as well as HOUR_OF_DAY
        // on both ends.
        today.setEndField(Calendar.AM_PM, 1);
        today.setEndField(Calendar.MILLISECOND, 999);
        today.setEndField(Calendar.SECOND, 59);
        today.setEndField(Calendar.MINUTE, 59);
        today.setEndField(Calendar.HOUR_OF_DAY, 23);
        return today;
    }


    /**
     * Dispose of the frame.
     */
    public void disposeFrame() {
        // Saves the current view type so the next controller's init opens in the same view.
        PreferenceController.getController().setTimetableCurrentViewType(this.getCurrentViewType());
        super.disposeFrame();
    }

    /**
     * Asks the view to re-read the class filter, the session list, the unavailability list and the
     * range label.
     */
    public void displayDataOnList() {
        fireEvent(new CustomValueChangeEvent(this, "onlyCurrentClasses"));
        fireEvent(new CustomValueChangeEvent(this, "timetabled_session_list"));
        fireEvent(new CustomValueChangeEvent(this, UNAVAILABILITY_FOR_ENTITY));
        fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));

    }

    /**
     * Skipped for the list view; otherwise empties the depository and refills it in order with
     * clash activities, the entities' sessions and any proposed activities.
     */
    public void displayDataOnCalendar() {
        if (!VIEW_LIST.equals(currentViewType)) {
            // Clearing first stops activities from an earlier range or entity set from staying on
            // screen.
            this.getActivityDepository().removeAllBrokedActivities();
            List<ISHActivity> displayedActivities = new ArrayList<ISHActivity>();
            // Reset here, then refilled by the getCalendarSessions call below.
            displayedSessions = null;

            for (ISHActivity activity : getPotentiallyClashingActivities()) {
                displayedActivities.add(activity);
            }

            displayedActivities.addAll(getCalendarSessions());

            if (proposedActivities != null && proposedActivities.size() > 0) {
                displayedActivities.addAll(proposedActivities);
            }

            // The depository is touched only when there is at least one activity to add.
            if (displayedActivities.size() > 0) {
                this.getActivityDepository().addBrokedActivities(displayedActivities, this);
            }


            // Both date areas are pointed at this controller's context, so each shows what was
            // just added.
            calendarView.getDayDateArea().setActivityDepositoryContext(getActivityDepositoryContext());
            calendarView.getMonthDateArea().setActivityDepositoryContext(getActivityDepositoryContext());


            // Sessions the parent holds as selected are highlighted again after the refill; a null
            // answer highlights nothing.
            List<Session> sessions = (List<Session>) this.getParentController().getValueForKey("sessions_selected");
            if (sessions != null) {
                for (Session session : sessions) {
                    calendarView.highlightSession(session);
                }
            }

        }
        // The range label is refreshed even in the list view.
        fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));

    }

    /**
     * Uses the visible range as its own limit and forces a rebuild. With refresh true the
     * session-based unavailable activities are not built, since that step runs only when refresh
     * is false.
     */
    public List<ISHActivity> getPotentiallyClashingActivities() {
        return getPotentiallyClashingActivities(currentVisibleDateRange(), true);
    }


    // Basically logic based on which sessions might be availble for use in this calendar, but not
    // mossible as displayed sessions
    public List<ISHActivity> getPotentiallyClashingActivities(ImmutableDateRange withinDateRange, boolean refresh) {
        // With no visible range and no limit there is nothing to examine, so an empty list comes
        // back.
        if (currentVisibleDateRange() == null && withinDateRange == null) {
            return new ArrayList<ISHActivity>();
        }

        ImmutableDateRange dateRangeToExamine = currentVisibleDateRange();
        if (withinDateRange != null) {
            // Ensure that the date where we get clashing activities from be no less than+
            // the current visible date range, and no more
            // basically between the current visible date, and the withinDateRange
            if (!(dateRangeToExamine.getStartTime().after(withinDateRange.getStartTime()))
                    && !(dateRangeToExamine.getEndTime().before(withinDateRange.getEndTime()))) {
                // If the limit lies inside the visible range the limit alone is used, for example
                // Wednesday–Thursday inside a Monday–Sunday view; otherwise each end is widened to
                // whichever range reaches further, giving their union.
                dateRangeToExamine = new ImmutableDateRange(withinDateRange.getStartTime(), withinDateRange.getEndTime(), true, TimeZone.getDefault(), Locale.getDefault());
            } else {
                if (dateRangeToExamine.getStartTime().after(withinDateRange.getStartTime())) {
                    dateRangeToExamine = new ImmutableDateRange(withinDateRange.getStartTime(), dateRangeToExamine.getEndTime(), true, TimeZone.getDefault(), Locale.getDefault());
                }
                if (dateRangeToExamine.getEndTime().before(withinDateRange.getEndTime())) {
                    dateRangeToExamine = new ImmutableDateRange(dateRangeToExamine.getStartTime(), withinDateRange.getEndTime(), true, TimeZone.getDefault(), Locale.getDefault());
                }
            }
        }

        // This function can't return any past events, so adjust the date range to avoid any
        if (dateRangeToExamine.getEndTime().before(new Date())) {
            return new ArrayList<ISHActivity>();
        }

        // A range that has started is clipped to begin now, so a Monday–Sunday range examined on
        // Wednesday noon runs from Wednesday noon to Sunday.
        if (dateRangeToExamine.getStartTime().before(new Date())) {
            dateRangeToExamine = new ImmutableDateRange(new Date(), dateRangeToExamine.getEndTime(), true, TimeZone.getDefault(), Locale.getDefault());
        }

        // The cached list is reused only when it exists, was built for an equal range and no
        // refresh is asked for.
        if (potentiallyClashingActivities == null || !dateRangeToExamine.equals(potentiallyClashingActivitiesDateRange) || refresh) {
            potentiallyClashingActivities = new ArrayList<ISHActivity>();

            // Selects sessions overlapping the range: NOT(end ≤ range start OR start ≥ range end),
            // excluding cancelled classes. For a 09:00–17:00 range a 08:00–10:00 session matches,
            // while 17:00–18:00 does not because its start equals the range end.
            Expression sessionsInVisibleRangeExp = ExpressionFactory.lessOrEqualExp("endDatetime", dateRangeToExamine.getStartTime()).orExp(
                    ExpressionFactory.greaterOrEqualExp("startDatetime", dateRangeToExamine.getEndTime())).notExp().andExp(
                    ExpressionFactory.matchExp("courseClass.isCancelled", Boolean.TRUE).notExp());

            SelectQuery sessionsQuery = new SelectQuery(Session.class, sessionsInVisibleRangeExp);
            sessionsQuery.addPrefetch("room");
            sessionsQuery.addPrefetch("room.site");
            sessionsQuery.addPrefetch("courseClass");
            sessionsQuery.addPrefetch("courseClass.tutorRoles");
            sessionsQuery.addPrefetch("courseClass.tutorRoles.tutor");
            sessionsQuery.addPrefetch("courseClass.tutorRoles.tutor.contact");

            // Saved sessions come from the shared context; the calendar's own sessions, which may
            // hold unsaved edits, are filtered in memory with the same expression and added to
            // that result.
            List<Session> possiblyClashingSessions = ContextManager.getSharedContext().performQuery(sessionsQuery);
            List<Session> sessionsInView = sessionsInVisibleRangeExp.filterObjects(getCalendarSessions());
            possiblyClashingSessions.addAll(sessionsInView);

            // Sessions deleted in this controller's context are collected by ID so they neither
            // mark resources as used nor count as clashes.
            List<Object> locallyDeletedSessiosIds = new ArrayList<Object>();
            for (Object o : getContext().deletedObjects()) {
                if (o instanceof Session) {
                    locallyDeletedSessiosIds.add(((Session) o).getId());
                }
            }

            // A collection of sessions which have been changed but not yet globally saved.
            // We use these in preference to those from our copy if the ID's match
            Map<Long, Session> changedSessions = new HashMap<Long, Session>();
            // Map from record ID to this context's modified sessions, used below to build
            // unavailable activities from the edited copy.
            for (PersistentObject o : this.getContext().getModifiedObjectsOfType(Session.class)) {
                changedSessions.put((Long) o.getRecordId(), (Session) o);
            }

            // clashing rooms
            HashMap<Object, Room> roomsUsed = new HashMap<Object, Room>();
            HashMap<Object, Site> sitesUsed = new HashMap<Object, Site>();
            // The extra room and its site count as used even when no visible session is in them.
            if (extraRoomForUnavailability != null) {
                roomsUsed.put(extraRoomForUnavailability.getRecordId(), extraRoomForUnavailability);
                sitesUsed.put(extraRoomForUnavailability.getSite_2().getRecordId(), extraRoomForUnavailability.getSite_2());
            }

            // clashing tutors
            HashMap<Object, Contact> tutorsUsed = new HashMap<Object, Contact>();
            if (extraContactsForUnavailability != null) {
                for (Contact contact : extraContactsForUnavailability) {
                    tutorsUsed.put(contact.getRecordId(), contact);
                }
            }
            // Rooms, sites and tutor contacts of the visible sessions define which resources other
            // sessions could clash over; the maps are keyed by record ID, so repeated resources
            // collapse to one entry.
            for (Session s : sessionsInView) {
                if (locallyDeletedSessiosIds.contains(s.getId())) {
                    continue;
                }

                if (s.getRoom() != null) {
                    roomsUsed.put(s.getRoom().getRecordId(), s.getRoom());
                    sitesUsed.put(s.getRoom().getSite_2().getRecordId(), s.getRoom().getSite_2());
                }

                // A tutor counts only when the session has an attendance record for that tutor's
                // role.
                for (CourseClassTutor role : s.getPossibleTutorRoles()) {
                    if (s.getTutorAttendanceForRole(role) != null && role.getTutor() != null) {
                        tutorsUsed.put(role.getTutor().getContact_2().getRecordId(), role.getTutor().getContact_2());
                    }
                }

            }

            logger.debug("Clash tutors = " + tutorsUsed.size() + ", clash rooms = " + roomsUsed.size());
            if (!(this.isAllSessionsInView)) {
                // Session clashes are rebuilt only when refresh is false, so calls that force a
                // refresh add only rule-based activities.
                if (!refresh) {
                    unavailableSessions = new HashSet<Session>();

                    for (Session s : possiblyClashingSessions) {
                        if (locallyDeletedSessiosIds.contains(s.getId())) {
                            continue;
                        }

                        // We need to see which sessions could clash
                        // That is either if they are in the same room, or a tutor is bring used
                        // by the two
                        if (s.getRoom() != null && roomsUsed.get(s.getRoom().getRecordId()) != null) {
                            this.unavailableSessions.add(s);
                        } else {
                            // Without a shared room, a session clashes when any tutor with
                            // attendance in it has a contact that is in tutorsUsed; the first
                            // match is enough.
                            for (CourseClassTutor role : s.getCourseClass().getTutorRoles()) {
                                if (s.getTutorAttendanceForRole(role) != null) {
                                    Tutor tutor = role.getTutor();
                                    // Note that tutorsUsed is keyed by the contact's record id
                                    // (see the fill loop above), and this lookup uses the
                                    // tutor's contact record id too.
                                    if (tutor != null && tutor.getContact_2() != null && tutorsUsed.get(tutor.getContact_2().getRecordId()) != null) {
                                        this.unavailableSessions.add(s);
                                        break;
                                    }
                                }
                            }
                        }

                    }

                    // now, create activities for the unavailable sessions, possibly from some offline copy.
                    for (Session s : this.unavailableSessions) {
                        // A saved session that was edited in this context is replaced by the
                        // edited copy, so the greyed block shows the unsaved times.
                        if (!s.isNewRecord() && changedSessions.containsKey(s.getRecordId())) {
                            s = changedSessions.get(s.getRecordId());
                        }
                        UnavailableActivity un = new UnavailableActivity(s);
                        potentiallyClashingActivities.add(un);
                    }


                }

                // Rules of the calendar's own entities are tagged with the entity they belong to;
                // the rules of rooms, sites and tutors below are not.
                if (calendarEntities != null) {
                    for (PersistentObject thing : calendarEntities) {
                        if (thing instanceof CalendarEnabled) {
                            for (UnavailableRule rule : ((CalendarEnabled) thing).getUnavailableRules()) {
                                // Rules are used only when both ends are set and the end is
                                // strictly after the start, so zero-length or reversed rules are
                                // dropped.
                                if (rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
                                    UnavailableActivity un = new UnavailableActivity(rule);
                                    un.setRelatedEntity(thing);
                                    potentiallyClashingActivities.add(un);
                                }
                            }
                        }
                    }
                }
                for (Room room : roomsUsed.values()) {
                    for (UnavailableRule rule : room.getUnavailableRules()) {
                        if (rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
                            UnavailableActivity un = new UnavailableActivity(rule);
                            potentiallyClashingActivities.add(un);
                        }
                    }
                }
                for (Site site : sitesUsed.values()) {
                    for (UnavailableRule rule : site.getUnavailableRules()) {
                        if (rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
                            UnavailableActivity un = new UnavailableActivity(rule);
                            potentiallyClashingActivities.add(un);
                        }
                    }
                }

                for (Contact tutor : tutorsUsed.values()) {
                    for (UnavailableRule rule : tutor.getUnavailableRules()) {
                        if (rule.getStartDateTime() != null && rule.getEndDateTime() != null && rule.getEndDateTime().after(rule.getStartDateTime())) {
                            UnavailableActivity un = new UnavailableActivity(rule);
                            potentiallyClashingActivities.add(un);
                        }
                    }
                }
            }

            // College-wide rules are added whether or not all sessions are in view; a rule whose
            // activity fails to build is logged and skipped instead of stopping the rebuild.
            List<UnavailableRule> rules = UnavailableRule.getCollegeRules(getContext());
            for (UnavailableRule rule : rules) {
                try {
                    potentiallyClashingActivities.add(new UnavailableActivity(rule));
                } catch (Exception e) {
                    logger.warn("???????????????? could not use rule: " + rule + " because " + e);
                }
            }

            // Use locally cached UnavailableRules. The are certain UnavailableActivity objects which would not have been cached, and we need to add them as UnavailbleActivities for
            // proper mouse over tool tips.
            if (extraUnavailableRulesForDisplay != null) {
                // Extra rules are added in the same way and also skip any rule that fails to
                // build.
                for (UnavailableRule rule : extraUnavailableRulesForDisplay) {
                    try {
                        potentiallyClashingActivities.add(new UnavailableActivity(rule));
                    } catch (Exception e) {
                        logger.warn("???????????????? could not use rule: " + rule + " because " + e);
                    }
                }
            }

            // The cache records the clipped range it was built for, which the equality check above
            // compares against.
            potentiallyClashingActivitiesDateRange = dateRangeToExamine;
        }
        return potentiallyClashingActivities;
    }


    /**
     * Adds a category to the shared category depository only when none with that ID is present
     * yet.
     */
    private void attemptToAddCategory(Long id, String name, Object parentId) {
        if (!CategoryDepository.containsCategory(id)) {
            CategoryDepository.addBrokedCategory(new Category(id, name, parentId), this, 0);
        }
    }

    /**
     * Replaces the shown entities and asks the superclass to refresh its custom components; the
     * calendar contents change on the next displayDataOnCalendar.
     */
    public void setCalendarEntities(List<? extends PersistentObject> entities) {
        calendarEntities = entities;
        this.refreshCustomComponents();
    }

    /**
     * Records the new anchor date and computes a start and end from it according to the current
     * view type, then pushes that range to the view.
     */
    public void displayDateOnCalendar(Date startDate) {
        this.currentDisplayedDate = startDate;
        GregorianCalendar start = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();

        start.setTime(startDate);
        end.setTime(startDate);
        // Only the hour is reset to zero; minutes and seconds keep whatever the given date
        // carries, which is zero for dates that come from today().
        start.set(Calendar.HOUR_OF_DAY, 0);

        if (VIEW_MONTH.equals(currentViewType)) {
            // Month view runs from the 1st to one hour before the next month's 1st; a date
            // mid-month at midnight gives the 1st at 00:00 to the last day at 23:00.
            start.set(Calendar.DAY_OF_MONTH, 1);
            end.setTime(start.getTime());
            end.add(Calendar.MONTH, 1);
            end.add(Calendar.HOUR, -1);
        } else if (VIEW_WEEK.equals(currentViewType)) {
            // Calendar numbers Sunday as 1. Rolling back one week first makes a Sunday map to the
            // Monday before it where weeks begin on Sunday, since setting DAY_OF_WEEK stays within
            // the current week.
            if (start.get(Calendar.DAY_OF_WEEK) == 1) // Sunday
            {
                start.roll(Calendar.WEEK_OF_YEAR, -1);
            }

            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            end.setTime(start.getTime());
            // The week range runs from Monday midnight to Sunday 23:00, seven days less an hour.
            end.add(Calendar.DAY_OF_MONTH, 7);
            end.add(Calendar.HOUR, -1);
        } else if (VIEW_DAY.equals(currentViewType)) {
            // The day view covers 22 hours from midnight.
            end.setTime(start.getTime());
            end.add(Calendar.HOUR, 22);
        } else if (VIEW_8_WEEKS.equals(currentViewType)) {
            // If the date is already inside an eight-week window the range is left alone. A week
            // range, seven days less an hour, is not over eight days, so switching from week view
            // still builds a fresh eight-week range.
            long range = currentVisibleDateRange().getEndMillis() - currentVisibleDateRange().getStartMillis();
            if (currentVisibleDateRangeContainsDate(startDate) && range > 8 * DAY_MILLISECONDS) {
                return;
            }
            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            end.setTime(start.getTime());
            // Adding to DAY_OF_WEEK adds whole days, so the window runs 56 days from the Monday,
            // to Monday midnight eight weeks later.
            end.add(Calendar.DAY_OF_WEEK, 8 * 7);
        } else if (VIEW_LIST.equals(currentViewType)) {
            // The list range runs from midnight of the given day to one millisecond past the given
            // instant.
            end.add(Calendar.MILLISECOND, 1);
        } else {
            logger.warn("Unrecognised view type: " + currentViewType);
            // An unrecognised type is logged and the method returns, so neither the view nor the
            // label changes, though the displayed date has already been updated.
            return;
        }


        // The range is forced on the view, then the label is refreshed to match.
        this.calendarView.forceSetVisibleDateRange(start, end);
        fireEvent(new CustomValueChangeEvent(this, DATE_RANGE_DISPLAY));
    }

    /**
     * Checks the given instant against the view's current visible range.
     */
    public boolean currentVisibleDateRangeContainsDate(Date date) {
        return (this.calendarView.currentVisibleDateRange().isContaining(date.getTime(), false));
    }

    public ImmutableDateRange currentVisibleDateRange() {
        return this.calendarView.currentVisibleDateRange();
    }


    /**
     * Falls back to the start of the visible range when no anchor date has been set yet.
     */
    public Date getCurrentDisplayedDate() {
        if (this.currentDisplayedDate == null) {
            currentDisplayedDate = (this.currentVisibleDateRange()).getStartTime();
        }
        return currentDisplayedDate;
    }

    public void setCurrentDisplayedDate(Date date) {
        currentDisplayedDate = date;
    }


    /**
     * Stored only; the rules appear the next time the clash list is rebuilt.
     */
    public void setExtraUnavailableRulesForDisplay(List<UnavailableRule> rules) {
        this.extraUnavailableRulesForDisplay = rules;
    }

    /**
     * Clearing the cache makes the next call rebuild it with the new tutors.
     */
    public void setExtraContactsForUnavailability(List<Contact> tutors) {
        this.extraContactsForUnavailability = tutors;
        potentiallyClashingActivities = null;
    }

    /**
     * The room's site also counts as used when the cache is rebuilt; a null room clears the extra
     * room.
     */
    public void setExtraRoomForUnavailability(Room room) {
        this.extraRoomForUnavailability = room;
        potentiallyClashingActivities = null;
    }

    public boolean getIsAllSessionsInView() {
        return this.isAllSessionsInView;
    }

    /**
     * Changes only the flag; the cached clash list keeps its current contents until it is next
     * rebuilt.
     */
    public void setIsAllSessionsInView(boolean isAllSessionsInView) {
        this.isAllSessionsInView = isAllSessionsInView;
    }
}
