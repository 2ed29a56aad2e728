/*
 * Builds the timetable calendar panel: a day/week grid with an all-day strip above it, a month
 * grid, and a session/availability list, of which setDisplayMode shows one at a time. The
 * CalendarViewController handed to the constructor must already be set by super before
 * initComponents runs, because construction reads its view type and its parent
 * TimetableViewController's object class. Mouse and interaction listeners share the
 * mouseOverSession flag to tell clicks on empty cells from clicks on activities, and turn them
 * into controller events or property changes. Navigation buttons call the controller, and visible
 * ranges reach the grids through updateDisplayedRanges.
 */
package ish.oncourse.view.timetable;

import com.miginfocom.ashape.interaction.InteractionEvent;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.ashape.interaction.MouseInteractionListener;
import com.miginfocom.ashape.shapes.ImageAShape;
import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.beans.CategoryTreeBean;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateGroupConnectorBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.DateSpinnerBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.beans.NorthCategoryHeaderBean;
import com.miginfocom.beans.PaintPanelBean;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.datearea.DateArea;
import com.miginfocom.calendar.datearea.DateAreaContainer;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.DefaultGridLineProvider;
import com.miginfocom.calendar.grid.GridLineException;
import com.miginfocom.calendar.grid.GridLineRepetition;
import com.miginfocom.calendar.grid.GridLineSpecProvider;
import com.miginfocom.calendar.grid.GridLineSpecification;
import com.miginfocom.calendar.grid.OffsetException;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.calendar.header.DefaultSubRowLevel;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.calendar.layout.FlexGridLayout;
import com.miginfocom.calendar.layout.TimeBoundsLayout;
import com.miginfocom.util.LicenseValidator;
import com.miginfocom.util.MigUtil;
import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MillisRounder;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.gfx.ShapeGradientPaint;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;
import com.miginfocom.util.states.ToolTipProvider;

import ish.common.types.KeyCode;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.timetable.CalendarViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.util.SwingUtil;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.calendar.ISHActivity;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Extends ViewPanel, whose getViewController() supplies the controller for every listener below;
 * controller() narrows it to CalendarViewController and yields null for any other controller type.
 */
public class CalendarView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CalendarView.class);

	/**
	 * The navigation icons are loaded once, when the class is initialised. Each plain icon has an
	 * _OVER partner used as the rollover icon and, for the view toggle buttons, also as the
	 * selected icon, so the active view's button stays drawn in its highlighted form.
	 */
	public static final ImageIcon LEFT_ARROW = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavArrowLeft.png");
	public static final ImageIcon LEFT_ARROW_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavArrowLeftActive.png");
	public static final ImageIcon RIGHT_ARROW = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavArrowRight.png");
	public static final ImageIcon RIGHT_ARROW_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavArrowRightActive.png");
	public static final ImageIcon DAY_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavDay.png");
	public static final ImageIcon DAY_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavDayActive.png");
	public static final ImageIcon WEEK_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavWeek.png");
	public static final ImageIcon WEEK_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavWeekActive.png");
	public static final ImageIcon WEEKS_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavWeeks.png");
	public static final ImageIcon WEEKS_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavWeeksActive.png");
	public static final ImageIcon MONTH_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavMonth.png");
	public static final ImageIcon MONTH_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavMonthActive.png");
	public static final ImageIcon LIST_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavList.png");
	public static final ImageIcon LIST_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarNavListActive.png");
	public static final ImageIcon DAYS_MONDAY_BUTTON_ICON = ResourcesUtil
			.imageIcon("/resources/images/CalendarMondays.png");
	public static final ImageIcon DAYS_MONDAY_BUTTON_ICON_OVER = ResourcesUtil
			.imageIcon("/resources/images/CalendarMondaysActive.png");

	/**
	 * Name given to the clash-validation image sub-shape that initComponents adds to the day
	 * activity shape.
	 */
	public static String VALIDATION_ICON_CALENDAR_IDENTIFIER = "validation_icon_id";

	/**
	 * True while the pointer is over an activity. The interaction listener sets it on mouseEntered
	 * and clears it on mouseExited. The empty-area mouse listener reads it, so a double-click on
	 * an activity does not also create a session and a single click on one does not clear the
	 * selection.
	 */
	private boolean mouseOverSession = false;
	/**
	 * Mode string last passed to setDisplayMode. currentVisibleDateRange reads it, and while it is
	 * still null the day area is the one used.
	 */
	private String displayMode;
	private ButtonGroup buttonGroup1;
	private JToggleButton dayB;
	private JToggleButton monthB;
	private JButton nextB;
	private JButton previousB;
	private JToggleButton weekB;
	private JToggleButton weeksB;
	private JToggleButton listB;
	private LabelComponent dateRangeDisplay;
	private ActivityAShapeBean activityDayAShape;
	private ActivityAShapeBean activityMonthAShape;
	private JLabel allDayLabel;
	private CategoryTreeBean catTree;
	private DateSpinnerBean dateSpinnerBean1;
	private NorthCategoryHeaderBean dayCategoryHeader;
	private DateAreaBean dayDateArea;
	private DateHeaderBean dayDateHeader;
	private GridDimensionLayoutBean dayLayout;
	private JPanel dayPanel;
	private DateHeaderBean dayTimeHeader;
	private JPanel mainParentPanel;
	private DateAreaBean monthDateArea;
	private DateAreaBean overviewDateArea;
	private DateHeaderBean overviewNorthHeader;
	private GridDimensionLayoutBean overviewVerticalLayout;
	private DateHeaderBean overviewWestHeader;
	private PaintPanelBean paintPanelBean2;
	private JPanel southPanel;
	private JPanel spacer1;
	private JPanel spacer2;
	private JButton todayButton;
	private ActivityAShapeBean topDayAShape;
	private DateAreaBean topDayArea;
	private JPanel topDayLeftPanel;
	private JPanel topDayPanel;
	private PaintPanelBean topDivider;
	private JPanel topEndSpacer;
	private DateHeaderBean weekDateHeader;
	private GridDimensionLayoutBean weekLayout;
	private JPanel westPanel;
	private DateGroupConnectorBean yearConnector;
	private JLabel yearLabel;
	/**
	 * Built in initComponents with an empty add action; setAllowAddSession switches that action on
	 * and off.
	 */
	private SubrecordList<Session> sessionList;
	private SubrecordList<UnavailableRule> unavailableRuleList;
	/**
	 * Set only when the object class is something other than CourseClass, Session or null. The
	 * resize listener re-centres its divider only when this is non-null.
	 */
	private JSplitPane sessionAndUnavailableLists;
	/**
	 * Created only when the object class is neither CourseClass nor Session, and left null
	 * otherwise.
	 */
	private CheckBox onlyCurrentClasses;
	/**
	 * The component initComponents picked for list view: the session panel, the rule list, or a
	 * split pane holding both. setDisplayMode toggles its visibility.
	 */
	private JComponent sessionListPanel;

	/**
	 * super(controller) has to run before initComponents, which reads getViewController() to
	 * decide which lists to build. Tooltips, drag-and-drop and click handling are installed only
	 * when AngelApp.APPLICATION_DEPLOYED is true; otherwise the calendar is built and shown
	 * without any of these listeners.
	 */
	public CalendarView(CalendarViewController controller) {
		super(controller);

		initComponents();

		logger.debug("version " + LicenseValidator.getComponentVersion());

		if (AngelApp.APPLICATION_DEPLOYED) {

			// -----------------------------------------------------------------------
			// Set a ToolTipProvider on the Calendar. This is the easiest way to
			// get tool tips on every ActivityAShape for the entire calendar.
			// -----------------------------------------------------------------------
			ToolTipProvider ttp = new ToolTipProvider() {
				@Override
				public int configureToolTip(final JToolTip toolTip,
						MouseEvent e, Object source) {
					// Only mouse-move events over an activity view produce a tooltip. The model is
					// cast to ISHActivity, so every activity shown in these areas has to be one.
					// The method returns 1 after setting the HTML text and 0 to leave the tooltip
					// unchanged.
					if (e.getID() == MouseEvent.MOUSE_MOVED
							&& source instanceof ActivityView) {
						toolTip.setForeground(Color.DARK_GRAY);

						String summary = ((ISHActivity) ((ActivityView) source)
								.getModel()).getHTMLInTooltip();
						toolTip.setTipText(summary);
						return 1;
					}
					return 0;
				}
			};

			// The same provider instance serves both the month area and the day area.
			monthDateArea.getDateArea().setToolTipProvider(ttp);
			dayDateArea.getDateArea().setToolTipProvider(ttp);

			// The controller supplies one move listener for each area. They are attached only if
			// the current user passes the SESSION check at level 4; otherwise neither area gets a
			// move listener.
			if (LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
				// Drag and drop
				dayDateArea.getDateArea().addActivityMoveListener(
						controller.dayDateAreaActivityMoveListener());
				monthDateArea.getDateArea().addActivityMoveListener(
						controller.monthDateAreaActivityMoveListener());
			}

			// -----------------------------------------------------------------------
			// Add a mouse listener to the calendar. We get mouse events when
			// clicking in calendar areas where there is no activity. Clicks on
			// an activity are handled by the interaction listener below. We allow
			// the user to add a new session by double clicking on an empty area.
			// -----------------------------------------------------------------------
			MouseAdapter mouseAdapter = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// getEditable always returns true in this class, so this guard never blocks a
					// click.
					if (getEditable()) {
						// A popup trigger on empty space opens the contextual menu with null as
						// the activity, because no activity lies under the pointer.
						if (SwingUtil.isMouseEventAPopupTrigger(e)) {
							controller().getContextualMenu().show(
									e.getPoint(), null);
						}

						else if (e.getClickCount() == 2
								&& LoginController.getCurrentUser()
										.can(KeyCode.SESSION, 2)) {
							// This branch is reached only for a double-click by a user who passes
							// the SESSION check at level 2. The mouseOverSession test keeps a
							// double-click on an activity from also adding a new session.
							if (!mouseOverSession) {
								// The date range under the click comes from whichever area matches
								// the controller's current view type. Every type other than
								// monthView reads from the day area.
								MutableDateRange mdr = null;
								if (controller().getCurrentViewType().equals(
										"monthView")) {
									mdr = monthDateArea
											.getDateArea()
											.getDateRangeForPoint(e.getPoint(),
													true, true, false);
								} else {
									mdr = dayDateArea
											.getDateArea()
											.getDateRangeForPoint(e.getPoint(),
													true, true, false);
								}
								// 15 * 60 * 1000 ms equals 900000 ms, or 15 minutes. The clicked
								// range is rounded with this step before its start time is used.
								MillisRounder mr = new MillisRounder(
										15 * 60 * 1000L, true, true, false);
								mdr = mr.round(mdr);

								// A month cell carries no time of day, so its start is forced to
								// 9:00:00 (HOUR_OF_DAY 9, AM_PM 0). For example, double-clicking
								// any day in month view proposes a session that starts at 9:00 on
								// that day.
								if (controller().getCurrentViewType().equals(
										"monthView")) {
									mdr.setStartField(Calendar.HOUR_OF_DAY, 9);
									mdr.setStartField(Calendar.AM_PM, 0);
									mdr.setStartField(Calendar.MINUTE, 0);
									mdr.setStartField(Calendar.SECOND, 0);
								}

								// The new session's start time is sent to the controller as a
								// cal_addSessionAction event. Inside this anonymous class, `this`
								// is the mouse adapter, so the adapter rather than the view is the
								// event source.
								controller().fireEvent(
										new CustomValueChangeEvent(
												this,
												"cal_addSessionAction",
												mdr.getStartTime()), true);
							}
						} else if (!mouseOverSession) {
							// Any other click on empty space, including a double-click that fails
							// the level-2 check, clears the session selected for editing. The
							// parent controller is cast to TimetableViewController, so any other
							// parent type would throw ClassCastException here.
							final TimetableViewController timetableViewController = (TimetableViewController) controller()
									.getParentController();
							timetableViewController.selectSessionForEditing(null);
						}
					}
				}
			};
			dayDateArea.getDateArea().addMouseListener(mouseAdapter);
			monthDateArea.getDateArea().addMouseListener(mouseAdapter);

			// -----------------------------------------------------------------------
			// Add an interaction listener to the calendars. We listen for if
			// the mouse enters/exits the activity, and for clicks on it.
			// -----------------------------------------------------------------------
			InteractionListener interactionListener = new InteractionListener() {
				@Override
				public void interactionOccured(InteractionEvent e) {
					if (getEditable()) {
						// mouseEntered and mouseExited only update mouseOverSession. They then
						// fall through to the checks below but match none of the command strings
						// there.
						Object commandValue = e.getCommand().getValue();
						if (MigUtil.equals(commandValue, "mouseEntered")) {
							((ActivityView) e.getInteractor().getInteracted())
									.getModel();
							mouseOverSession = true;
						}
						if (MigUtil.equals(commandValue, "mouseExited"))
							mouseOverSession = false;

						// Only mouse-driven interactions on an activity view go any further. The
						// command string then chooses between the context menu, opening the
						// activity and selecting it.
						Object o = e.getInteractor().getInteracted();
						if (o instanceof ActivityView
								&& e.getSourceEvent() instanceof MouseEvent) {
							// Opens the contextual menu at the mouse position with the activity
							// that was clicked; the empty-area listener passes null instead.
							if ("popupTriggger".equals(commandValue)) {
								controller()
										.getContextualMenu()
										.show(((MouseEvent) e.getSourceEvent())
												.getPoint(),
												(ISHActivity) ((ActivityView) o)
														.getModel());
							} else if ("doubleClicked".equals(commandValue)) {
								// Opening an activity needs the SESSION check at level 4, the same
								// level that drag-and-drop uses. The activity model becomes the
								// new value of the cal_openAction property change, with an empty
								// string as the old value.
								if (LoginController.getCurrentUser()
										.can(KeyCode.SESSION, 4))
									firePropertyChange(
											"cal_openAction",
											"",
											((ActivityView) o)
													.getModel());
							} else if ("clicked".equals(commandValue)
									|| "selectedPressed".equals(commandValue)) {
								// Only Session models can be selected this way; other activity
								// models are ignored. The property change is fired first and
								// highlightSession runs after it.
								if (((ActivityView) o).getModel() instanceof Session) {
									Session session = (Session) ((ActivityView) o)
											.getModel();
									firePropertyChange(
											"cal_selectSessionAction",
											"", session);
									highlightSession(session);
								}
							}
						}
					}
				}
			};
			dayDateArea.getDateArea().addInteractionListener(
					interactionListener);
			monthDateArea.getDateArea().addInteractionListener(
					interactionListener);

		}
		// Runs whether or not the deployed-only listeners above were installed.
		setVisible(true);
	}

	/**
	 * Puts the session into state 2 in the day area's and the month area's state handlers, so the
	 * session is marked in both views. Both areas are then revalidated.
	 */
	public void highlightSession(Session session) {
		dayDateArea.getDateArea().getStateHandler()
				.setState(2, true, session, null);
		monthDateArea.getDateArea().getStateHandler()
				.setState(2, true, session, null);
		dayDateArea.getDateArea().revalidate();
		monthDateArea.getDateArea().revalidate();
	}

	/**
	 * Renders the currently active calendar view into an image.
	 */
	public Image getCalendarImage() {
		// The area to print is chosen from the controller's view type: monthView prints the month
		// area, and every other type prints the day area.
		logger.debug("getting calendar image");
		DateAreaContainer mainCalendarContainer = null;
		if (controller().getCurrentViewType().equals(
				"monthView")) {
			mainCalendarContainer = this.monthDateArea;
		} else {
			mainCalendarContainer = this.dayDateArea;
		}

		// Before printing, a 400x300 minimum size is set and the area's visibility optimisations
		// and activity layout delay are switched off, so activities are laid out at once rather
		// than deferred.
		mainCalendarContainer.setMinimumSize(new Dimension(400, 300));
		mainCalendarContainer.getDateArea().setUseVisibilityOptimizations(false);
		mainCalendarContainer.getDateArea().setActivityLayoutDelay(0);

		JFrame frame = new JFrame();

		// Adding the panel to a new frame moves it there, because a Swing component has only one
		// parent. pack() then lays the panel out so the chosen container gets a real width and
		// height.
		frame.getContentPane().add(this);
		frame.pack();

		// The image takes the container's packed size in RGB, and printAll paints the container
		// and its children into it. If the width or height were zero, the BufferedImage
		// constructor would throw IllegalArgumentException. The frame is disposed once painting is
		// done.
		BufferedImage image = new BufferedImage(
				mainCalendarContainer.getWidth(),
				mainCalendarContainer.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		mainCalendarContainer.printAll(g);
		frame.dispose();
		return image;
	}

	/**
	 * Counts the activity views of the month area for monthView and of the day area for every
	 * other view type, so list view reports the day area's count.
	 */
	public int getNumberOfActivitiesInCurrentView() {
		DateAreaContainer mainCalendarContainer = null;
		if (controller().getCurrentViewType().equals(
				"monthView")) {
			mainCalendarContainer = this.monthDateArea;
		} else {
			mainCalendarContainer = this.dayDateArea;
		}
		return mainCalendarContainer.getDateArea().getActivityViews().size();

	}

	public void forceSetVisibleDateRange(GregorianCalendar from,
			GregorianCalendar to) {
		// Builds a mutable range from the two calendars and passes an immutable copy to
		// updateDisplayedRanges. That call applies it to the current area and to the all-day
		// strip.
		DateRange dr = new DateRange();
		dr.setStart(from);
		dr.setEnd(to, true);
		updateDisplayedRanges(dr.getImmutable());
	}

	/**
	 * Returns null when there is no CalendarViewController or it has no view type yet. Otherwise
	 * it returns the month bean for monthView and the day bean for every other type, list view
	 * included. updateDisplayedRanges and repaint check for the null case.
	 */
	public DateAreaBean getCurrentCalendarBean() {
		if (controller() != null && controller().getCurrentViewType() != null) {
			if (controller().getCurrentViewType().equals(
					"monthView")) {
				return monthDateArea;
			} else {
				return dayDateArea;
			}
		}
		return null;
	}

	/**
	 * Creates and returns a DateRange based on the current time, with the
	 * start fields reset to the beginning of the day.
	 */
	private MutableDateRange today() {
		MutableDateRange today = new DateRange(new Date(), new Date(), false,
				null, null);
		today.setStartField(Calendar.AM_PM, 0);
		today.setStartField(Calendar.MILLISECOND, 0);
		today.setStartField(Calendar.SECOND, 0);
		today.setStartField(Calendar.MINUTE, 0);
		today.setStartField(Calendar.HOUR_OF_DAY, 0);
		today.setEndField(Calendar.AM_PM, 1);

		today.setStartField(Calendar.MILLISECOND, 999);
		today.setStartField(Calendar.SECOND, 59);
		today.setStartField(Calendar.MINUTE, 59);
		today.setStartField(Calendar.HOUR_OF_DAY, 23);

		return today;
	}

	/**
	 * @return the visible date range for the currently active view.
	 */
	public synchronized ImmutableDateRange currentVisibleDateRange() {

		// Reads the displayMode field that setDisplayMode sets. The methods above instead ask the
		// controller for its view type.
		if ("monthView".equals(displayMode)) {
			return monthDateArea.getDateArea().getVisibleDateRange();
		} else {
			return dayDateArea.getDateArea().getVisibleDateRange();
		}
	}

	/**
	 * s must not be null: listView is tested with a null-safe equals, but the else branch calls
	 * s.equals. Because mainParentPanel uses hidemode 3, hidden children take no space, so the one
	 * child left visible fills the panel. For example, weekView shows dayPanel and selects weekB,
	 * and VIEW_8_WEEKS shows dayPanel and selects weeksB.
	 */
	public synchronized void setDisplayMode(String s) {
		displayMode = s;
		// List view hides both calendar grids and shows only the list component chosen in
		// initComponents.
		if ("listView".equals(s)) {
			dayB.setSelected(false);
			weekB.setSelected(false);
			weeksB.setSelected(false);
			monthB.setSelected(false);
			listB.setSelected(true);
			monthDateArea.setVisible(false);
			dayPanel.setVisible(false);
			sessionListPanel.setVisible(true);

		} else {
			if (s.equals("monthView")) {
				monthDateArea.setVisible(true);
				dayPanel.setVisible(false);
				sessionListPanel.setVisible(false);

			} else {
				monthDateArea.setVisible(false);
				dayPanel.setVisible(true);
				sessionListPanel.setVisible(false);
			}

			dayB.setSelected("dayView".equals(s));
			weekB.setSelected("weekView".equals(s));
			weeksB.setSelected("VIEW_8_WEEKS".equals(s));
			monthB.setSelected("monthView".equals(s));
			listB.setSelected(false);
		}
	}

	private void initComponents() {
		// In MigLayout, hidemode 3 gives invisible children no space. The single column and row
		// both grow, with zero gaps at the edges.
		setLayout(new MigLayout("hidemode 3", "0[fill, grow]0", "0[fill, grow]0"));
		buttonGroup1 = new ButtonGroup();
		previousB = new JButton();
		nextB = new JButton();
		dayB = new JToggleButton();
		weekB = new JToggleButton();
		weeksB = new JToggleButton();
		monthB = new JToggleButton();
		listB = new JToggleButton();
		todayButton = new JButton();
		dateRangeDisplay = new LabelComponent();
		overviewWestHeader = new DateHeaderBean();
		overviewNorthHeader = new DateHeaderBean();
		overviewVerticalLayout = new GridDimensionLayoutBean();
		activityDayAShape = new ActivityAShapeBean();
		activityMonthAShape = new ActivityAShapeBean();
		weekLayout = new GridDimensionLayoutBean();
		weekDateHeader = new DateHeaderBean();
		dayLayout = new GridDimensionLayoutBean();
		dayDateHeader = new DateHeaderBean();
		yearConnector = new DateGroupConnectorBean();
		dayTimeHeader = new DateHeaderBean();
		dayCategoryHeader = new NorthCategoryHeaderBean();
		topDayAShape = new ActivityAShapeBean();
		westPanel = new JPanel();
		spacer2 = new JPanel();
		catTree = new CategoryTreeBean();
		spacer1 = new JPanel();
		paintPanelBean2 = new PaintPanelBean();
		dateSpinnerBean1 = new DateSpinnerBean();
		overviewDateArea = new DateAreaBean();
		southPanel = new JPanel();
		mainParentPanel = new JPanel();
		dayPanel = new JPanel();
		topDayPanel = new JPanel();
		topDayLeftPanel = new JPanel();
		yearLabel = new JLabel();
		allDayLabel = new JLabel();
		topDayArea = new DateAreaBean();
		topEndSpacer = new JPanel();
		topDivider = new PaintPanelBean();
		dayDateArea = new DateAreaBean();
		monthDateArea = new DateAreaBean();

		//======== this ========

		dateRangeDisplay.setPropertyKey("DATE_RANGE_DISPLAY");
		dateRangeDisplay.setFont(StyleManager.SmallLabelFont);

		//======== overviewWestHeader ========
		{
			// Month-name column (pattern MMM) down the side of the year overview, drawn in white
			// bold text on a grey gradient.
			overviewWestHeader.setHeaderRows(new CellDecorationRow[] {
				new CellDecorationRow(42, new DateFormatList("MMM", null), new AtFixed(17), new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), new Paint[] {
					new ShapeGradientPaint(new Color(161, 161, 161), new Color(191, 191, 191), 0, 1, 0.5f, false)
				}, new Paint[] {
					new Color(255, 255, 255)
				}, new DefaultRepetition(0, 1, null, null), new Font[] {
					new Font("Dialog", Font.BOLD, 11)
				}, new Integer[] {
					null
				}, new AtFraction(0.5f), new AtFraction(0.8f))
			});
			overviewWestHeader.setBackgroundPaint(new Color(160, 160, 160));
			overviewWestHeader.setGridLineExceptions(new GridLineException[] {
				new OffsetException(new GridLineRepetition(0, Integer.MAX_VALUE, null, null, 0, null, null, null))
			});
			overviewWestHeader.setLabelRotation(3);
			overviewWestHeader.setTextAntiAlias(5);
		}

		//======== overviewNorthHeader ========
		{
			// Weekday header row across the top of the year overview, in 9-point black text on a
			// light blue-grey gradient.
			overviewNorthHeader.setHeaderRows(new CellDecorationRow[] {
				new CellDecorationRow(44, new DateFormatList("2E", null), new AtFixed(25), new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), null, new Paint[] {
					new Color(0, 0, 0)
				}, new DefaultRepetition(0, 1, null, null), new Font[] {
					new Font("Dialog", Font.PLAIN, 9)
				}, new Integer[] {
					null
				}, new AtFraction(0.5f), new AtFraction(0.90000004f))
			});
			overviewNorthHeader.setBackgroundPaint(new ShapeGradientPaint(new Color(218, 226, 233), new Color(235, 239, 243), 90, 1, 0.5f, false));
			overviewNorthHeader.setExpandToCorner(3);
			overviewNorthHeader.setTextAntiAlias(5);
		}

		//======== overviewVerticalLayout ========
		{
			// Each row of the year overview is a fixed 23 pixels high.
			overviewVerticalLayout.setRowSizeNormal(new SizeSpec(new AtFixed(23), null, null));
		}

		//======== activityDayAShape ========
		{
			// Shape for activities in the day grid: a rounded box with a drop shadow. The title
			// shows the start time through the $startTime$ template, and the text area begins 13
			// pixels down, below the title.
			activityDayAShape.setCornerRadius(2.0);
			activityDayAShape.setOutlineStrokeWidth(1.0f);
			// The paint context "day" matches dayDateArea.setActivityPaintContext("day"). This
			// string is the only thing in this code that pairs this shape bean with the day area,
			// so the two values have to change together.
			activityDayAShape.setPaintContext("day");
			activityDayAShape.setRepaintPadding(new Insets(4, 4, 8, 8));
			activityDayAShape.setShadowCornerRadius(16.0);
			activityDayAShape.setShadowPlaceRect(new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, new Insets(0, 1, 2, 1)));
			activityDayAShape.setShadowSliceSize(20);
			activityDayAShape.setTextFont(new Font("Dialog", Font.PLAIN, 10));
			activityDayAShape.setTextPlaceRect(new AbsRect(new AtStart(3.0f), new AtStart(13), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null));
			activityDayAShape.setTitleFont(new Font("Dialog", Font.PLAIN, 9));
			activityDayAShape.setTitlePlaceRect(new AbsRect(new AtStart(3.0f), new AtStart(4), new AtEnd(-14), new AtStart(15), null, null, null));
			activityDayAShape.setTitleTemplate("$startTime$");
			// Adds TimetableViewController.clashValidationIcon to each day activity as an image
			// sub-shape named VALIDATION_ICON_CALENDAR_IDENTIFIER.
			activityDayAShape.addSubShape(new ImageAShape(VALIDATION_ICON_CALENDAR_IDENTIFIER, TimetableViewController.clashValidationIcon, new AbsRect(new AtFraction(0.5f), new AtEnd(-10))));
		}

		//======== activityMonthAShape ========
		{
			// Shape for activities in the month grid. The empty text template leaves only the
			// $summary$ title on each month bar.
			activityMonthAShape.setBackgroundPlaceRect(new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null));
			activityMonthAShape.setCornerRadius(2.0);
			activityMonthAShape.setOutlineStrokeWidth(1.0f);
			// The paint context "week" matches monthDateArea.setActivityPaintContext("week"),
			// which is how this shape bean is tied to the month area.
			activityMonthAShape.setPaintContext("week");
			// Month activities have no resize handles.
			activityMonthAShape.setResizeHandles(0);
			activityMonthAShape.setShapeNamePrefix("month_");
			activityMonthAShape.setTextFont(new Font("Dialog", Font.PLAIN, 9));
			activityMonthAShape.setTextTemplate("");
			activityMonthAShape.setTitleAlignX(new AtStart(5.0f));
			activityMonthAShape.setTitleAlignY(new AtStart(0.0f));
			activityMonthAShape.setTitleFont(new Font("Dialog", Font.PLAIN, 10));
			activityMonthAShape.setTitleForeground(new Color(80, 80, 120));
			activityMonthAShape.setTitlePlaceRect(new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null));
			activityMonthAShape.setTitleTemplate("$summary$");
			activityMonthAShape.addMouseInteractionListener(new MouseInteractionListener() {
				public void mouseInteracted(MouseInteractionEvent e) {
				}
			});
		}

		//======== weekLayout ========
		{
			// Month rows are normally 40 pixels high and expand to fill the available height.
			weekLayout.setRowSizeNormal(new SizeSpec(new AtFixed(40), null, null));
			weekLayout.setExpandRowsToFit(true);
		}

		//======== weekDateHeader ========
		{
			weekDateHeader.setHeaderRows(new CellDecorationRow[] {
				new CellDecorationRow(48, new DateFormatList("MMMM yyyy", null), new AtFixed(25), new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), null, new Paint[] {
					new Color(80, 80, 80)
				}, null, new Font[] {
					new Font("SansSerif", Font.BOLD, 16)
				}, new Integer[] {
					null
				}, new AtFraction(0.5f), new AtFraction(0.5f)),
				new CellDecorationRow(44, new DateFormatList("EEEE", null), new AtFixed(21), new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), null, new Paint[] {
					new Color(118, 118, 118)
				}, new DefaultRepetition(0, 1, null, null), new Font[] {
					new Font("Dialog", Font.PLAIN, 10)
				}, new Integer[] {
					null
				}, new AtFraction(0.5f), new AtFraction(0.5f))
			});
			weekDateHeader.setBackgroundPaint(new Color(255, 255, 255));
			weekDateHeader.setTextAntiAlias(5);
		}

		//======== dayLayout ========
		{
			// Rows inside the 00.00-08.00 range are compressed to 2 pixels, while all other rows
			// are 15 pixels, so early-morning hours take little room. Rows still expand to fit the
			// height.
			dayLayout.setCompressRowsFormat(1);
			dayLayout.setCompressRowsRanges("00.00-08.00");
			dayLayout.setRowSizeCompressed(new SizeSpec(new AtFixed(2), null, null));
			dayLayout.setRowSizeNormal(new SizeSpec(new AtFixed(15), null, null));
			dayLayout.setExpandRowsToFit(true);
		}

		//======== dayDateHeader ========
		{
			// Date header placed above the all-day strip. The DateFormatList holds three formats
			// separated by |, running from the longest (EEE, MMM d) to the shortest.
			dayDateHeader.setHeaderRows(new CellDecorationRow[] {
				new CellDecorationRow(44, new DateFormatList("EEE, MMM d|EEE|1E", null), new AtFixed(25), new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), null, new Paint[] {
					new Color(0, 0, 0)
				}, new DefaultRepetition(0, 1, null, null), new Font[] {
					new Font("Dialog", Font.PLAIN, 10)
				}, new Integer[] {
					null
				}, new AtFraction(0.5f), new AtFraction(0.5f))
			});
			dayDateHeader.setBackgroundPaint(new Color(255, 255, 255));
			dayDateHeader.setTextAntiAlias(5);
		}

		//======== yearConnector ========
		{
			// dateSpinnerBean1 takes this connector through setDateGroupConnector, which ties the
			// year spinner to overviewDateArea.
			yearConnector.setBoundaryType(41);
			yearConnector.setConnectedDateArea(overviewDateArea);
			yearConnector.setExpandCount(1);
		}

		//======== dayTimeHeader ========
		{
			// Hour labels (pattern H.mm) down the left side of the day grid, in grey 9-point text.
			dayTimeHeader.setHeaderRows(new CellDecorationRow[] {
				new CellDecorationRow(45, new DateFormatList("H.mm", null), new AtFixed(46), new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), null, new Paint[] {
					new Color(161, 161, 161)
				}, new DefaultRepetition(0, 1, new AtStart(2.0f), null), new Font[] {
					new Font("Dialog", Font.PLAIN, 9)
				}, new Integer[] {
					null
				}, new AtEnd(-3.0f), new AtStart(-7.0f))
			});
			dayTimeHeader.setBackgroundPaint(new Color(255, 255, 255));
		}

		//======== dayCategoryHeader ========
		{
			dayCategoryHeader.setHeaderLevels(new DefaultSubRowLevel[] {
				new DefaultSubRowLevel("$gridRowName$", new AtFixed(15), new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null), null, new Paint[] {
					new Color(102, 102, 102)
				}, null, 999, new Font[] {
					new Font("Dialog", Font.PLAIN, 9)
				}, new Integer[] {
					null
				}, new AtFraction(0.5f), new AtStart(2.0f), 1, 0)
			});
			dayCategoryHeader.setBackgroundPaint(new Color(255, 255, 255));
			dayCategoryHeader.setCellBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, new Color(204, 204, 204)));
		}

		//======== topDayAShape ========
		{
			// Shape for the all-day strip: no outline, no resize handles and a darker shadow, with
			// the summary as its title.
			topDayAShape.setOutlinePaint(null);
			// The paint context "top" matches topDayArea.setActivityPaintContext("top"), which
			// pairs this shape with the all-day strip.
			topDayAShape.setPaintContext("top");
			topDayAShape.setResizeHandles(0);
			topDayAShape.setShadowCornerRadius(12.0);
			topDayAShape.setShadowPaint(new Color(0, 0, 0, 213));
			topDayAShape.setShadowPlaceRect(new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, new Insets(0, 1, 2, 1)));
			topDayAShape.setShapeNamePrefix("top_");
			topDayAShape.setTitleAlignX(new AtStart(2.0f));
			topDayAShape.setTitleAlignY(new AtStart(1.0f));
			topDayAShape.setTitleFont(new Font("SansSerif", Font.PLAIN, 10));
			topDayAShape.setTitleTemplate("$summary$");
		}

		//======== westPanel ========
		{
			// A column 190 pixels wide that stacks, from top to bottom: a spacer, the category
			// tree, a spacer, the year spinner bar and the year overview.
			westPanel.setBackground(new Color(219, 227, 234));
			westPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(170, 170, 170)));
			westPanel.setMinimumSize(new Dimension(190, 26));
			westPanel.setPreferredSize(new Dimension(190, 100));
			westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));

			//---- spacer2 ----
			spacer2.setMinimumSize(new Dimension(10, 8));
			spacer2.setOpaque(false);
			spacer2.setPreferredSize(new Dimension(10, 8));
			westPanel.add(spacer2);

			//======== catTree ========
			{
				// Leaf rows carry the check boxes that getSelectedCategoryIDs reads. Folder checks
				// are hidden and zero-width, so only leaves can be ticked. Tree interactions are
				// passed to catTreeInteractionOccured.
				catTree.setBorder(BorderFactory.createEmptyBorder(4, 12, 10, 10));
				catTree.setShowsRootHandles(true);
				catTree.setBackgroundPaint(new Color(255, 255, 255));
				catTree.setFolderCheckVisible(false);
				catTree.setFolderCheckWidth(0);
				catTree.setFolderFont(new Font("Dialog", Font.BOLD, 12));
				catTree.setFolderForeground(new Color(80, 80, 120));
				catTree.setFolderIconTextGap(6);
				catTree.setFont(new Font("SansSerif", Font.PLAIN, 11));
				catTree.setLeafCheckCursor(new Cursor(Cursor.HAND_CURSOR));
				catTree.setLeafCheckPlaceRect(new AbsRect(new AtStart(1.0f), new AtStart(4.0f), new AtEnd(-1.0f), new AtEnd(-4.0f), null, null, null));
				catTree.setLeafCheckWidth(15);
				catTree.setLeafLabelCursor(new Cursor(Cursor.HAND_CURSOR));
				catTree.setLeafLabelSelectable(true);
				catTree.setLeafRowHeight(21);
				catTree.setLeafSelectedFont(new Font("SansSerif", Font.BOLD, 11));
				catTree.setMinimumSize(new Dimension(54, 140));
				catTree.setOpaque(false);
				catTree.addInteractionListener(new InteractionListener() {
					public void interactionOccured(InteractionEvent e) {
						catTreeInteractionOccured(e);
					}
				});
				westPanel.add(catTree);
			}

			//---- spacer1 ----
			spacer1.setMinimumSize(new Dimension(10, 12));
			spacer1.setOpaque(false);
			spacer1.setPreferredSize(new Dimension(10, 12));
			westPanel.add(spacer1);

			//======== paintPanelBean2 ========
			{
				paintPanelBean2.setBackgroundPaint(new ShapeGradientPaint(new Color(223, 223, 223), new Color(252, 252, 252), 90, 1, 0.5f, false));
				paintPanelBean2.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(165, 165, 165)));
				paintPanelBean2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

				//---- dateSpinnerBean1 ----
				dateSpinnerBean1.setAlignment(SwingConstants.TRAILING);
				// A year spinner (Calendar.YEAR, format yyyy) that cannot be typed into. Through
				// yearConnector it steps the year shown in overviewDateArea.
				dateSpinnerBean1.setArrowShadowColor(new Color(204, 204, 204));
				dateSpinnerBean1.setArrowSize(10);
				dateSpinnerBean1.setCalendarField(Calendar.YEAR);
				dateSpinnerBean1.setDateFormatString("yyyy");
				dateSpinnerBean1.setDateGroupConnector(yearConnector);
				dateSpinnerBean1.setEditable(false);
				dateSpinnerBean1.setEditorBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
				dateSpinnerBean1.setFont(new Font("Dialog", Font.BOLD, 12));
				paintPanelBean2.add(dateSpinnerBean1);
			}
			westPanel.add(paintPanelBean2);

			//======== overviewDateArea ========
			{
				// Year overview used only for picking dates, since activities are switched off.
				// Today's cell is drawn with a blue background and white text.
				overviewDateArea.setBackground(new Color(219, 227, 234));
				overviewDateArea.setNorthDateHeader(overviewNorthHeader);
				overviewDateArea.setSecondaryDimensionLayout(overviewVerticalLayout);
				overviewDateArea.setWestDateHeader(overviewWestHeader);
				overviewDateArea.setActivitiesSupported(false);
				overviewDateArea.setBackgroundPaint(new ShapeGradientPaint(new Color(198, 204, 211), new Color(218, 226, 233), 90, 1, 0.5f, false));
				overviewDateArea.setDateAreaInnerBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(160, 160, 160)));
				overviewDateArea.setDateAreaOuterBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(182, 197, 212)));
				overviewDateArea.setDesignTimeHelp(false);
				overviewDateArea.setDividerPaint(new Color(160, 160, 160));
				overviewDateArea.setHorizontalGridLinePaintEven(new Color(182, 197, 212));
				overviewDateArea.setHorizontalGridLinePaintOdd(new Color(182, 197, 212));
				overviewDateArea.setLabelAntiAlias(5);
				overviewDateArea.setLabelBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, new Color(255, 255, 255, 100)));
				overviewDateArea.setLabelDateFormat("d");
				overviewDateArea.setLabelFont(new Font("SansSerif", Font.BOLD, 12));
				overviewDateArea.setLabelForeground(new Color(51, 51, 51));
				overviewDateArea.setLabelNowBackground(new Color(109, 138, 183));
				overviewDateArea.setLabelNowBorder(BorderFactory.createCompoundBorder(new MatteBorder(2, 0, 0, 0,
												new Color(0, 0, 0, 150)),
										new MatteBorder(1, 1, 1, 1, new Color(0, 0, 0, 50))));
				overviewDateArea.setLabelNowForeground(Color.white);
				overviewDateArea.setLabelNowShadowForeground(Color.black);
				overviewDateArea.setLabelPlaceRect(new AbsRect(new AtStart(0.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtEnd(0.0f), null, null, null));
				overviewDateArea.setLabelShadowForeground(Color.white);
				overviewDateArea.setLayerForGridLines(85);
				overviewDateArea.setOpaque(false);
				overviewDateArea.setSelectionBoundaryType(42);
				overviewDateArea.setSelectionPaint(new ShapeGradientPaint(new AtStart(0), new AtStart(30), new Color(110, 130, 150, 70), new AtStart(0), new AtStart(0), new Color(110, 130, 150, 40),
							false));
				overviewDateArea.setSelectionType(1);
				overviewDateArea.setVerticalGridLinePaintEven(new Color(182, 197, 212));
				overviewDateArea.setVerticalGridLinePaintOdd(new Color(182, 197, 212));
				overviewDateArea.setVerticalGridLineShowLast(true);
				// Forwards the overview's date changes to overviewDateAreaDateRangeChanged, which
				// moves the main views to the selected range.
				overviewDateArea.addDateChangeListener(new DateChangeListener() {
					public void dateRangeChanged(DateChangeEvent e) {
						overviewDateAreaDateRangeChanged(e);
					}
				});
				westPanel.add(overviewDateArea);
			}
		}

		//---- southPanel ----
		{
			southPanel.setOpaque(false);
			// A 45-pixel left gap followed by zero-gap columns. Each button's "w N!" constraint
			// fixes its width.
			southPanel.setLayout(new MigLayout("", "45[]0[]0[]0[]0[]0[]", "0[]0"));

			//---- previousB ----
			previousB.setIcon(LEFT_ARROW);
			previousB.setBorderPainted(false);
			previousB.setRolloverIcon(LEFT_ARROW_OVER);
			previousB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller().previousBActionPerformed(e);
				}
			});
			southPanel.add(previousB, "w 20!");

			//---- dayB ----
			buttonGroup1.add(dayB);
			dayB.setIcon(DAY_BUTTON_ICON);
			dayB.setBorderPainted(false);
			dayB.setRolloverIcon(DAY_BUTTON_ICON_OVER);
			dayB.setSelectedIcon(DAY_BUTTON_ICON_OVER);
			dayB.setRolloverSelectedIcon(DAY_BUTTON_ICON_OVER);
			// setSelectedSessionStartDate runs before the controller switches view, so the new
			// view opens on the selected session's date whenever a session is selected. The week,
			// weeks and month buttons below follow the same order.
			dayB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedSessionStartDate();
					controller().dayBActionPerformed(e);
				}
			});
			southPanel.add(dayB, "w 55!");

			//---- weekB ----
			buttonGroup1.add(weekB);
			weekB.setIcon(WEEK_BUTTON_ICON);
			weekB.setBorderPainted(false);
			weekB.setRolloverIcon(WEEK_BUTTON_ICON_OVER);
			weekB.setSelectedIcon(WEEK_BUTTON_ICON_OVER);
			weekB.setRolloverSelectedIcon(WEEK_BUTTON_ICON_OVER);
			weekB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedSessionStartDate();
					controller().weekBActionPerformed(e);
				}
			});
			southPanel.add(weekB, "w 57!");

			//---- weeksB ----
			buttonGroup1.add(weeksB);
			weeksB.setIcon(WEEKS_BUTTON_ICON);
			weeksB.setBorderPainted(false);
			weeksB.setRolloverIcon(WEEKS_BUTTON_ICON_OVER);
			weeksB.setSelectedIcon(WEEKS_BUTTON_ICON_OVER);
			weeksB.setRolloverSelectedIcon(WEEKS_BUTTON_ICON_OVER);
			weeksB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedSessionStartDate();
					controller().weeksBActionPerformed(e);
				}
			});
			southPanel.add(weeksB, "w 57!");

			//---- monthB ----
			buttonGroup1.add(monthB);
			monthB.setIcon(MONTH_BUTTON_ICON);
			monthB.setBorderPainted(false);
			monthB.setRolloverIcon(MONTH_BUTTON_ICON_OVER);
			monthB.setSelectedIcon(MONTH_BUTTON_ICON_OVER);
			monthB.setRolloverSelectedIcon(MONTH_BUTTON_ICON_OVER);
			monthB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedSessionStartDate();
					controller().monthBActionPerformed(e);
				}
			});
			southPanel.add(monthB, "w 55!");

			//---- listB ----
			buttonGroup1.add(listB);
			listB.setIcon(LIST_BUTTON_ICON);
			listB.setBorderPainted(false);
			listB.setRolloverIcon(LIST_BUTTON_ICON_OVER);
			listB.setSelectedIcon(LIST_BUTTON_ICON_OVER);
			listB.setRolloverSelectedIcon(LIST_BUTTON_ICON_OVER);
			// List view and the two arrow buttons do not sync to the selected session; they call
			// the controller directly.
			listB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller().listBActionPerformed(e);
				}
			});
			southPanel.add(listB, "w 55!");

			//---- nextB ----
			nextB.setIcon(RIGHT_ARROW);
			nextB.setBorderPainted(false);
			nextB.setRolloverIcon(RIGHT_ARROW_OVER);
			nextB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller().nextBActionPerformed(e);
				}
			});
			southPanel.add(nextB, "w 20!");

			//---- dateRangeDisplay ----
			southPanel.add(dateRangeDisplay, "gapx 20!");
		}
		add(southPanel, "South");

		//======== mainParentPanel ========
		{
			mainParentPanel.setOpaque(false);
			// wrap 1 stacks the children in a single column, and with hidemode 3 only the child
			// that setDisplayMode left visible takes the space.
			mainParentPanel.setLayout(new MigLayout("wrap 1, hidemode 3", "0[fill, grow]0", "0[fill, grow]0"));

			//======== dayPanel ========
			{
				dayPanel.setLayout(new BorderLayout());

				//======== topDayPanel ========
				{
					topDayPanel.setLayout(new BorderLayout());

					//======== topDayLeftPanel ========
					{
						topDayLeftPanel.setOpaque(false);
						// A 46-pixel-wide area to the left of the all-day strip that holds the
						// year label and the "all-day" caption.
						topDayLeftPanel.setPreferredSize(new Dimension(46, 10));
						topDayLeftPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 7));

						//---- yearLabel ----
						yearLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
						yearLabel.setHorizontalAlignment(SwingConstants.CENTER);
						// Starts out as the current year. updateDisplayedRanges replaces the text
						// for each new range.
						yearLabel.setText(String.valueOf(new GregorianCalendar().
										get(Calendar.YEAR)));
						topDayLeftPanel.add(yearLabel);

						//---- allDayLabel ----
						allDayLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
						allDayLabel.setForeground(new Color(161, 161, 161));
						allDayLabel.setHorizontalAlignment(SwingConstants.CENTER);
						allDayLabel.setText("all-day");
						topDayLeftPanel.add(allDayLabel);
					}
					topDayPanel.add(topDayLeftPanel, BorderLayout.WEST);

					//======== topDayArea ========
					{
						// The all-day strip sits above the timed grid and uses a single
						// TimeBoundsLayout named TimeBounds.
						topDayArea.setActivityLayouts(new ActivityLayout[] {
							new TimeBoundsLayout(new AtFixed(1), new AtStart(1.0f), new AtEnd(-1.0f), new AtStart(1.0f), new AtEnd(0.0f), 2, new AtFixed(16), null, null, new String[] {
								"TimeBounds"
							}, new BoundaryRounder(44, true, true, false, null, null, 0))
						});
						topDayArea.setActivityPaintContext("top");
						// dayDateHeader is set as the north header of the strip, not of
						// dayDateArea, so the date titles appear above the all-day row. The timed
						// grid below has only the hour header on its west side.
						topDayArea.setNorthDateHeader(dayDateHeader);
						topDayArea.setWrapBoundary(null);
						topDayArea.setCategoryShowRoot(true);
						topDayArea.setDesignTimeHelp(false);
						topDayArea.setHorizontalGridLinePaintEven(new Color(204, 204, 204));
						topDayArea.setHorizontalGridLinePaintOdd(new Color(204, 204, 204));
						topDayArea.setHorizontalGridLineShowFirst(true);
						topDayArea.setVerticalGridLinePaintEven(new Color(204, 204, 204));
						topDayArea.setVerticalGridLinePaintOdd(new Color(204, 204, 204));
						topDayArea.setVerticalGridLineShowFirst(true);
						topDayArea.setVerticalGridLineShowLast(true);
					}
					topDayPanel.add(topDayArea, BorderLayout.CENTER);

					//---- topEndSpacer ----
					topEndSpacer.setOpaque(false);
					topEndSpacer.setPreferredSize(new Dimension(13, 10));
					topDayPanel.add(topEndSpacer, BorderLayout.EAST);

					//======== topDivider ========
					{
						topDivider.setBackgroundPaint(new ShapeGradientPaint(new AtStart(0), new AtStart(1), new Color(236, 236, 236), new AtStart(0), new AtEnd(-1), new Color(223, 223, 223), false));
						topDivider.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(200, 200, 200)));
						topDivider.setMinimumSize(new Dimension(100, 4));
						topDivider.setPreferredSize(new Dimension(100, 4));
						topDivider.setLayout(new FlowLayout(FlowLayout.LEFT, 50, 0));
					}
					topDayPanel.add(topDivider, BorderLayout.SOUTH);
				}
				dayPanel.add(topDayPanel, BorderLayout.NORTH);

				//======== dayDateArea ========
				{
					// The timed day grid places activities with a TimeBoundsLayout named
					// TimeBounds and draws its grid lines from the provider set below.
					dayDateArea.setActivityLayouts(new ActivityLayout[] {
						new TimeBoundsLayout(new AtFraction(-1), new AtStart(0.0f), new AtEnd(0.0f), new AtStart(-1.0f), new AtEnd(1.0f), -1, null, null, null, new String[] {
							"TimeBounds"
						}, null)
					});
					dayDateArea.getDateArea().setGridLineSpecProvider(new GridLineSpecProvider() {
						public GridLineSpecification createSpecification(
								DateArea dateArea) {
							// A new specification is built each time the area asks for one. Each
							// of the two DefaultGridLineProviders combines a darker grey (204) and
							// a lighter grey (229) GridLineRepetition.
							GridLineSpecification g = new GridLineSpecification(
									new DefaultGridLineProvider(
											new GridLineRepetition[] {
													new GridLineRepetition(0, 2,
															new AtStart(1.0f),
															new AtEnd(-1.0f),
															1, new Color(204,
																	204, 204)),
													new GridLineRepetition(1, 1,
															new AtStart(1.0f),
															new AtEnd(-1.0f),
															1, new Color(229,
																	229, 229)) }),
									new DefaultGridLineProvider(
											new GridLineRepetition[] {
													new GridLineRepetition(0, 7,
															new AtStart(-7.0f),
															new AtEnd(0.0f), 1,
															new Color(204, 204,
																	204)),
													new GridLineRepetition(1, 1,
															new AtStart(1.0f),
															new AtEnd(-1.0f),
															1, new Color(229,
																	229, 229)) }));
							return g;
						}
					});
					dayDateArea.setActivityPaintContext("day");
					dayDateArea.setPrimaryDimension(1);
					dayDateArea.setPrimaryDimensionCellType(46);
					dayDateArea.setPrimaryDimensionCellTypeCount(30);
					dayDateArea.setPrimaryDimensionLayout(dayLayout);
					dayDateArea.setWestDateHeader(dayTimeHeader);
					dayDateArea.setWrapBoundary(44);
					dayDateArea.setCategoryShowRoot(true);
					dayDateArea.setDesignTimeHelp(false);
					dayDateArea.setHorizontalGridLineShowFirst(true);
					dayDateArea.setHorizontalGridLineShowLast(true);
					// Activities under the mouse and selected activities are drawn above the ones
					// they overlap.
					dayDateArea.setMouseOverActivitiesOntop(true);
					dayDateArea.setSelectedActivitiesOntop(true);
					dayDateArea.setSelectionBoundaryType(46);
					dayDateArea.setSelectionType(1);
					dayDateArea.setSelectedActivitiesOntop(true);
					dayDateArea.setShowNoFitIcon(true);
					dayDateArea.setVerticalGridLineShowFirst(true);
				}
				dayPanel.add(dayDateArea, BorderLayout.CENTER);
			}
			mainParentPanel.add(dayPanel);

			//======== monthDateArea ========
			{
				// Both layouts, TimeBounds and FlexGrid, start activities 14 pixels below the top
				// of the cell. The day-number label is placed 2 to 15 pixels down, so the
				// activities sit under it.
				monthDateArea.setActivityLayouts(new ActivityLayout[] {
					new TimeBoundsLayout(new AtFixed(1.0f), new AtStart(0.0f), new AtEnd(0.0f), new AtStart(14.0f), new AtEnd(0.0f), 0, new AtFixed(12), new AtFixed(8), null, new String[] {
						"TimeBounds"
					}, new BoundaryRounder(44, true, true, false, null, null, 0)), new FlexGridLayout(new AtStart(0.0f), new AtStart(1.0f), true, true, 1, null, 13, 1, 0, new AbsRect(new AtStart(0.0f),
											new AtStart(14.0f),
											new AtEnd(0.0f),
											new AtEnd(0.0f), null,
											null, null), new String[] {
						"FlexGrid"
					})
				});
				monthDateArea.setActivityPaintContext("week");
				monthDateArea.setNorthDateHeader(weekDateHeader);
				monthDateArea.setSecondaryDimensionLayout(weekLayout);
				monthDateArea.setDesignTimeHelp(false);
				monthDateArea.setDividerPaint(new Color(161, 165, 180));
				monthDateArea.setHorizontalGridLinePaintEven(new Color(204, 204, 204));
				monthDateArea.setHorizontalGridLinePaintOdd(new Color(204, 204, 204));
				monthDateArea.setHorizontalGridLineShowFirst(true);
				monthDateArea.setLabelAlignX(new AtFraction(1));
				monthDateArea.setLabelAlignY(new AtStart(0.0f));
				monthDateArea.setLabelAntiAlias(5);
				// Each cell shows its day number (pattern d), and the first date shown uses the
				// same pattern.
				monthDateArea.setLabelDateFormat("d");
				monthDateArea.setLabelFirstDateFormat("d");
				monthDateArea.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
				monthDateArea.setLabelForeground(new Color(48, 48, 48));
				monthDateArea.setLabelPlaceRect(new AbsRect(new AtStart(0.0f), new AtStart(2), new AtEnd(-3), new AtStart(15), null, null, null));
				monthDateArea.setLayoutOptimizeBoundary(43);
				monthDateArea.setSelectionMousePressedPaint(new Color(251, 248, 244));
				monthDateArea.setSelectionType(1);
				monthDateArea.setVerticalGridLinePaintEven(new Color(204, 204, 204));
				monthDateArea.setVerticalGridLinePaintOdd(new Color(204, 204, 204));
				monthDateArea.addDateChangeListener(new DateChangeListener() {
					public void dateRangeChanged(DateChangeEvent e) {
					}
				});
			}
			mainParentPanel.add(monthDateArea);
			// Holds the optional check box and the session list in one column. Its row constraints
			// are redefined when the check box is added.
			final JPanel sessionPanel = new JPanel();
			sessionPanel.setLayout(new MigLayout("hidemode 3, wrap 1", "0[fill, grow]0",
					"0[fill,grow]0"));

			// When the view controller is a TimetableViewController, the object class comes from
			// it. When it is a CalendarViewController, the object class comes from that
			// controller's parent. For any other controller the class stays null.
			Class objectClass = null;
			if (getViewController() instanceof TimetableViewController)
				objectClass = ((TimetableViewController) getViewController())
						.getObjectClass();
			else if (getViewController() instanceof CalendarViewController) {
				// The parent of a CalendarViewController must be a TimetableViewController, or
				// this cast throws ClassCastException.
				objectClass = ((TimetableViewController) getViewController()
						.getParentController()).getObjectClass();
			}
			// The "current classes" filter is offered only when the view is not for a single class
			// or a single session; a null object class is included.
			if (!CourseClass.class.equals(objectClass)
					&& !Session.class.equals(objectClass)) {
				onlyCurrentClasses = new CheckBox();
				onlyCurrentClasses
						.setLabelText("Display only sessions for current classes");
				onlyCurrentClasses.setPropertyKey("onlyCurrentClasses");
				onlyCurrentClasses.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						// Stores the choice on the parent controller first, and only then fires
						// onlyCurrentClasses followed by timetabled_session_list. The second name
						// is sessionList's property key, so the list is refreshed after the new
						// value is in place.
						final TimetableViewController timetableViewController = (TimetableViewController) controller()
								.getParentController();
						timetableViewController.setValueForKey(
								"onlyCurrentClasses", onlyCurrentClasses.isSelected());
						controller().fireEvent(
								new CustomValueChangeEvent(controller(),
										"onlyCurrentClasses"));
						controller().fireEvent(
								new CustomValueChangeEvent(controller(),
										"timetabled_session_list"));
					}
				});
				((MigLayout) sessionPanel.getLayout()).setRowConstraints("0[20!]0[fill, grow]0");
				// The preceding setRowConstraints call gives the check box a fixed 20-pixel row
				// above the growing list row.
				sessionPanel.add(onlyCurrentClasses, "h 20!, wrap");
			}
			// Removing a row fires cal_removeSessionAction. Selecting a row fires
			// cal_selectSessionAction, the same name the calendar fires when a session is clicked
			// in the grid.
			sessionList = new SubrecordList<>(false, false, KeyCode.SESSION);
			sessionList.setAddButtonAction("");
			sessionList.setRemoveButtonAction("cal_removeSessionAction");
			sessionList.setSelectRecordAction("cal_selectSessionAction");
			sessionList.setLabelText("Sessions");
			sessionList.setPropertyKey("timetabled_session_list");
			// The column model's first flag is false only when the view is for a CourseClass.
			sessionList.setTableModel(new PersistentObjectTableModel<>(Session
					.createTableColumnModelForSession(
							(!CourseClass.class.equals(objectClass)), true, true,
							true)));
			sessionList.setObjectClass(Session.class);
			// Unless the parent's object class is CourseClass, only sessions whose
			// courseClass.isCancelled equals FALSE are listed. This cast requires the parent to be
			// a TimetableViewController in every case.
			if (((TimetableViewController) getViewController().getParentController())
					.getObjectClass() != CourseClass.class)
				sessionList.setExpression(ExpressionFactory.matchExp(
						"courseClass" + "." + "isCancelled", Boolean.FALSE));
			sessionPanel.add(sessionList);

			// List of availability rules, with its own add, select and remove action names and the
			// property key cal_unavailability.
			unavailableRuleList = new SubrecordList<>(
					KeyCode.UNAVAILABLE_RULE);
			unavailableRuleList
					.setAddButtonAction("cal_add_unavailable_ruleAction");
			unavailableRuleList
					.setSelectRecordAction("cal_selected_unavailability_rule");
			unavailableRuleList
					.setRemoveButtonAction("cal_remove_unavailable_ruleAction");
			unavailableRuleList
					.setLabelText("Availability rules: busy at the following times");
			unavailableRuleList
					.setPropertyKey("cal_unavailability");
			unavailableRuleList.setTableModel(new PersistentObjectTableModel<>(
					UnavailableRule.createTableColumnModelForUnavailableRules()));
			unavailableRuleList.setObjectClass(UnavailableRule.class);

			todayButton.setText(" Today ");
			todayButton.setDefaultCapable(false);
			todayButton.setFocusPainted(false);
			// The listener comes from todayButtonActionListener, which forwards to
			// todayButtonActionPerformed.
			todayButton.addActionListener(todayButtonActionListener());

			// CourseClass shows sessions only. Session shows sessions above rules in a split pane.
			// Null shows rules only. Any other class shows the same split, kept in
			// sessionAndUnavailableLists.
			if (CourseClass.class.equals(objectClass))
				sessionListPanel = sessionPanel;
			else if (Session.class.equals(objectClass))
				sessionListPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
						sessionPanel, unavailableRuleList);
			else if (objectClass == null)
				sessionListPanel = unavailableRuleList;
			else {
				sessionAndUnavailableLists = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
						true, sessionPanel, unavailableRuleList);
				sessionListPanel = sessionAndUnavailableLists;
			}
			mainParentPanel.add(sessionListPanel);
			// On every resize, the split kept in sessionAndUnavailableLists is reset to half. The
			// split built for the Session case is not stored in that field, so its divider is left
			// where it is.
			mainParentPanel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					if (sessionAndUnavailableLists != null)
						sessionAndUnavailableLists.setDividerLocation(.5);
				}
			});
		}
		add(mainParentPanel);
	}

	/**
	 * This method is called when the user selects one of the time period buttons
	 * on the south panel. We then sync the date displayed in the view with the
	 * date of the currently selected session. Does nothing if there is no
	 * selected session.
	 */
	private void setSelectedSessionStartDate() {
		// Uses the first entry of the parent's sessionsToBeUpdated list. A null or empty list
		// leaves the displayed date unchanged.
		final TimetableViewController timetableViewController = (TimetableViewController) controller()
				.getParentController();
		final List<Session> sessions = timetableViewController
				.sessionsToBeUpdated();
		if (sessions != null && sessions.size() > 0)
			controller().setCurrentDisplayedDate(sessions.get(0).getStartDatetime());
	}

	/**
	 * Called when user changes selected date range in the overview date area.
	 */
	private void overviewDateAreaDateRangeChanged(DateChangeEvent evt) {
		// Only events of type 2 move the main views; every other date-change type from the
		// overview is ignored.
		if (evt.getType() == 2) {
			updateDisplayedRanges(evt.getNewRange());
		}
	}

	/**
	 * Applies the range to the current grid, skipped when getCurrentCalendarBean returns null, and
	 * always to the all-day strip, so both show the same days. It then updates the year label.
	 */
	public void updateDisplayedRanges(ImmutableDateRange range) {
		if (getCurrentCalendarBean() != null) {
			getCurrentCalendarBean().getDateArea().setVisibleDateRange(range);
			getCurrentCalendarBean().revalidate();
		}
		topDayArea.getDateArea().setVisibleDateRange(range);
		topDayArea.revalidate();

		// The years are read from the range's start and end. When the end year is later, both
		// years are shown stacked in 8-point type; a week that crosses New Year, for example,
		// shows the old year above the new one. Otherwise a single year is shown in 10-point type.
		int startYear = range.getStart().get(Calendar.YEAR);
		int endYear = range.getEnd().get(Calendar.YEAR);
		if (endYear - startYear > 0) {
			yearLabel.setFont(new Font("Dialog", Font.PLAIN, 8));
			yearLabel.setText("<html>" + String.valueOf(startYear) + "<br>"
					+ String.valueOf(endYear) + "</body></html>");
		} else {
			yearLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
			yearLabel.setText(String.valueOf(startYear));
		}
	}

	private void catTreeInteractionOccured(InteractionEvent evt) {

		// When a leaf check box is clicked, the current grid rebuilds its activity views so the
		// new category selection takes effect. getCurrentCalendarBean is not null-checked here, so
		// a controller with a view type must exist by this point.
		if ("checkClicked".equals(evt.getCommand().getValue()))
			getCurrentCalendarBean().getDateArea().recreateActivityViews();

	}

	/**
	 * enables/disables the calendar
	 */
	@Override
	public void setEnabled(boolean b) {
		// Switches both the bean and its inner DateArea for the day and month grids. The all-day
		// strip, the overview and the lists keep their own enabled state.
		super.setEnabled(b);
		dayDateArea.setEnabled(b);
		dayDateArea.getDateArea().setEnabled(b);
		monthDateArea.setEnabled(b);
		monthDateArea.getDateArea().setEnabled(b);
	}

	public ActionListener todayButtonActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				todayButtonActionPerformed(evt);
			}
		};
	}

	/**
	 * Builds a range sized by the overview's selection boundary type and makes it the overview's
	 * selected range. The overview's date-change listener is the route by which selections reach
	 * the main views.
	 */
	private void todayButtonActionPerformed(ActionEvent evt) {
		final DateRange todayRange = new DateRange();
		int bType = overviewDateArea.getSelectionBoundaryType();
		todayRange.setSize(bType, 1, 1000);
		overviewDateArea.getDateArea().setSelectedRange(todayRange);
	}

	public DefaultDateArea getDayDateArea() {
		return dayDateArea.getDateArea();
	}

	public DefaultDateArea getMonthDateArea() {
		return monthDateArea.getDateArea();
	}

	/**
	 * Always true, so the editable checks in the click listeners never block.
	 */
	public boolean getEditable() {
		return true;
	}

	@Override
	public void repaint() {
		// Repaints the active grid before the panel itself. The null check covers calls made
		// before a controller with a view type is available.
		if (getCurrentCalendarBean() != null)
			getCurrentCalendarBean().repaint();

		super.repaint();
	}

	public CalendarViewController controller() {
		// Gives null for any other controller type. Most callers in this class use the result
		// directly, so they rely on the controller being a CalendarViewController.
		return getViewController() instanceof CalendarViewController ? (CalendarViewController) getViewController()
				: null;
	}

	/**
	 * A tick counts only when the category's CHECK_SELECTED_KEY property is Boolean true; a
	 * missing property counts as unticked.
	 */
	public ArrayList getSelectedCategoryIDs() {
		final ArrayList catIDs = new ArrayList<>();

		// Walks the tree's displayed rows from last to first, so the IDs come back in reverse row
		// order. Rows inside collapsed folders are not counted by JTree.getRowCount and so are
		// never read.
		for (int i = catTree.getTree().getRowCount() - 1; i >= 0; i--) {
			Category cat = (Category) catTree.getTree().getPathForRow(i).getLastPathComponent();
			Boolean sel = (Boolean) cat.getProperty(CategoryTreeBean.CHECK_SELECTED_KEY);
			if (sel != null && sel.booleanValue()) {
				catIDs.add(cat.getId());
			}
		}
		return catIDs;
	}

	public void setAllowAddSession(boolean allow) {
		// true sets the add action to cal_addSessionAction, which is the same event the
		// double-click on an empty cell fires. false sets it to null.
		if (sessionList != null)
			sessionList
					.setAddButtonAction((allow ? "cal_addSessionAction"
							: null));
	}

	public void deselectListSessions() {
		// Clears only the list selection; the state that highlightSession set on the calendar
		// grids is left unchanged.
		sessionList.deselectAllRecords();
	}

	/**
	 * Disable the removal of sessions via the 'remove' button on the
	 * SubRecordList used to list the matching sessions under/below the calendar
	 */
	public void disableSessionRemove() {
		// Sets the remove action to an empty name, the same form the add action is given when the
		// list is built.
		this.sessionList.setRemoveButtonAction("");
	}
}
