/*
 * Builds a three-tab Swing editor for a course class's sessions, with tabs "All", "Selected" and
 * "New" at indices 0, 1 and 2. Each tab is a ScrollablePanel inside a borderless JScrollPane and
 * holds components tagged with property keys; the keys use one prefix per tab (allSessions_,
 * selectedSessions_, newSessions). The constructor builds two column models first, and all three
 * tutor lists and the modules list use them, so it must finish that before initComponents runs.
 * initComponents then creates the tabs in a fixed order, disables tab contents by the current
 * user's SESSION access, and adds the tab pane to this panel.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.common.types.SessionRepetitionType;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.ScrollablePanel;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ClassEditTimetableView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ClassEditTimetableView.class);

	// predefined names so we can style them
	public static final String CLASS_TIMING_CREATE_SESSIONS = "classTimingCreateSessions";
	public static final String CLASS_TIMING_EXISTING_SESSIONS = "classTimingExistingSessions";
	public static final String CLASS_RESOURCES_CREATE_SESSIONS = "classResourcesCreateSessions";
	public static final String CLASS_RESOURCES_EXISTING_SESSIONS = "classResourcesExistingSessions";

    public static final String RESOURCES_LABEL = "resources-label";
	public static final String TIMING_LABEL = "timing-label";
	
	public static final String TIMETABLE_SESSIONS_EDITOR = "timetable-sessions-editor";
	
	/**
	 * These indices match the order in which initComponents adds the tabs; reordering the create
	 * calls there would make them point at the wrong tabs.
	 */
	public static final int TAB_INDEX_ALL = 0;
	public static final int TAB_INDEX_SELECTED = 1;
	public static final int TAB_INDEX_NEW = 2;
	

	// default MigLayout parameters - wrap to single column, align everything to
	// the left, and hide components that are not visible
	private String layoutmode = "wrap 1, insets 5, align left top, hidemode 3, gapy 0";
	// constrain the widths to be no less than 240px
	private String layoutx = "[240::, fill, grow]";

	// default row constraints
	private String layouty = "grow, fill";

	
	

	// instead of decorating the getter for the array of CourseClassTutor
	// instances we create a new type of column model which
	// understands how to display CourseClassTutor instances
	private PersistentObjectTableColumnModel tutorProxyModel;
	/**
	 * Columns for the Modules list on the Selected tab: a selection column with an empty header,
	 * then national code and title.
	 */
	private PersistentObjectTableColumnModel modulesProxyModel;
	
	/**
	 * Created at field initialisation, so it already exists when initComponents registers the
	 * listener and adds tabs to it.
	 */
	private JTabbedPane tabs = new JTabbedPane();
	
	/**
	 * Use this to edit the dates and times of a course class
	 * @param controller
	 */
	public ClassEditTimetableView(ViewController controller) {
		// Stores the controller in ViewPanel; the instanceof checks below and in initComponents
		// read it back.
		super(controller);
		
		// One tutor column model is shared by the table models of the tutor lists on all three
		// tabs, so a column added here shows on every tab.
		this.tutorProxyModel = new PersistentObjectTableColumnModel(CourseClassTutor.class, controller);
		
		// the selection column is only shown when a timetabled course class is available
		if (controller instanceof TimetableViewController) {
			
			// Added before the Name and Role columns, so the empty-header selection column comes
			// first; it is added only if a timetabled course class is set when the view is
			// constructed.
			if (((TimetableViewController) controller).getTimetabledCourseClass() != null) {
				tutorProxyModel.addColumn(new PersistentObjectTableColumn("courseClassTutor_is_selected", ""));
			}
		}
		this.tutorProxyModel.addColumn(new PersistentObjectTableColumn(
				"tutor.contact.full_name", "Name"));
		this.tutorProxyModel.addColumn(new PersistentObjectTableColumn(
				"definedTutorRole.name", "Role"));

		// set up the columns for the modules of the class
		this.modulesProxyModel = new PersistentObjectTableColumnModel(Module.class, controller);
		// Unlike the tutor columns, the module selection column is added unconditionally.
		this.modulesProxyModel.addColumn(new PersistentObjectTableColumn("module_is_selected", ""));		
		this.modulesProxyModel.addColumn(new PersistentObjectTableColumn("nationalCode", "Code"));
		this.modulesProxyModel.addColumn(new PersistentObjectTableColumn("title", "Name"));
		
				// Runs last because the tab builders pass both column models into their table
				// models, so both must already be assigned.
				this.initComponents();
	}

	/**
	 * Initializes all of the form fields used in the view. It is called
	 * from the class constructor.
	 */
	public void initComponents() {

		// Tags this whole panel with the timetable sessions editor key, separate from the keys of
		// the fields inside it.
		this.setPropertyKey(ClassEditTimetableView.TIMETABLE_SESSIONS_EDITOR);
		
		// register the controller with the tabbed pane in order to get notified about tab selection
		if (this.getViewController() instanceof TimetableViewController) {
			// The controller hears ChangeEvents from the tabbed pane, and it is registered before
			// any tab exists.
			tabs.addChangeListener((TimetableViewController)this.getViewController());
		}
		
		// The outer layout has no insets and uses nogrid, so the tab pane sits flush with this
		// panel's edges.
		this.setLayout(new MigLayout("insets 0, align left top, hidemode 3, nogrid, gapy 0", this.layoutx, this.layouty));
			
		// The order here fixes the tab indices: All is 0, Selected is 1, New is 2, matching the
		// TAB_INDEX constants that enableTabComponents is called with below.
		createAllSessionsTab();
		createSelectedSessionsTab();
		createNewSessionsTab();
		
		// without access 4 all tabs are disabled, without access 2 only the new sessions tab
		if (!LoginController.getCurrentUser().can(KeyCode.SESSION, 4)) {
			// Without SESSION access level 4, all three tabs have their components disabled. With
			// 4 but without 2, only the New tab's components are disabled. The tab headers stay
			// selectable either way.
			enableTabComponents(TAB_INDEX_ALL, false);
			enableTabComponents(TAB_INDEX_SELECTED, false);
			enableTabComponents(TAB_INDEX_NEW, false);
		} else if (!LoginController.getCurrentUser().can(KeyCode.SESSION, 2)) 
			enableTabComponents(TAB_INDEX_NEW, false);
			
		// Added only after all three tabs are filled; "newline 10" starts a new row with a gap of
		// 10.
		this.add(tabs, "newline 10");
	}

	
	/**
	 * The index should be one of the TAB_INDEX constants. JTabbedPane throws
	 * IndexOutOfBoundsException for values below -1 or at or beyond the tab count.
	 */
	public void selectTab(int tabIndex) {
		this.tabs.setSelectedIndex(tabIndex);
	}
	
	/**
	 * Enables or disables the tab header itself, so a disabled tab cannot be selected.
	 * enableTabComponents instead changes only the components inside a tab.
	 */
	public void setTabEnabled(int tabIndex, boolean enabled) {
		this.tabs.setEnabledAt(tabIndex, enabled);
	}

	/**
	 * Relies on every tab being a JScrollPane whose viewport view is a JPanel, as the create
	 * methods build them; any other tab content would make these casts throw ClassCastException.
	 */
	private void enableTabComponents(int tabIndex, boolean enabled) {
		
		// each tab is a scroll pane wrapping the panel with the components
		JScrollPane scroll = (JScrollPane)tabs.getComponentAt(tabIndex);
		JPanel tab = (JPanel)scroll.getViewport().getView();
		for (Component comp : tab.getComponents()) {
			// Only direct children of the tab panel that are CustomComponents are changed. Plain
			// JLabels such as the Site and Room labels are left alone, and nested children are not
			// visited.
			if (comp instanceof CustomComponent)
				comp.setEnabled(enabled);
		}
	}
	
	/**
	 * The tab is added to the pane before its components exist; they are added to the panel
	 * afterwards, and the scroll pane shows them through its viewport.
	 */
	private void createAllSessionsTab() {
		
		JPanel allSessions = new ScrollablePanel();
		allSessions.setLayout(new MigLayout(
				this.layoutmode, this.layoutx, this.layouty));
		// The panel is made non-opaque, so its own background is not painted; the viewport
		// background set below shows the same colour behind it.
		allSessions.setBackground(TimetableViewController.ALL_SESSIONS_COLOUR);
		allSessions.setOpaque(false);
		
		
		// add the panel to a scroll pane
		JScrollPane scroll = new JScrollPane(allSessions);
		// With horizontal scrolling off, the content has to fit the viewport width, and the 240
		// minimum in layoutx still applies; only a vertical scroll bar appears, and only when
		// needed.
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.getViewport().setBackground(TimetableViewController.ALL_SESSIONS_COLOUR);
		
		tabs.add("All", scroll);
		
		LabelComponent allResources = new LabelComponent();
		allResources.setLabelText("Resources");
		allResources.setFont(StyleManager.SubHeadFont);
		allResources.setPropertyKey(ClassEditTimetableView.RESOURCES_LABEL);
		
		JLabel allSiteLabel = new JLabel();
		allSiteLabel.setText("Site");
		allSiteLabel.setFont(StyleManager.SmallLabelFont);

		// A Site lookup field that lists matches after one typed character and displays each site
		// by its name.
		final ClairvoyanceField<Site> courseSiteField = new ClairvoyanceField<>(Site.class);
		courseSiteField.setLabelText(null);
		courseSiteField.setCharsBeforeListShown(1);
		courseSiteField.setDisplayFieldPropertyKey("name");
		// this field is bound to the site of the room of all sessions
		courseSiteField.setPropertyKey("allSessions_room.site");
		courseSiteField.setAllowDrop(true);
		courseSiteField.setEnabled(true);

		JLabel classRoomLabel = new JLabel();
		classRoomLabel.setText("Room");
		classRoomLabel.setFont(StyleManager.SmallLabelFont);

		// Bound to the room of all sessions; the site field above uses the same room key with
		// ".site" after it.
		ComboBox classRoomComboBox =
			new ComboBox();
		classRoomComboBox.setLabelText(null);
		// this is the room
		classRoomComboBox
				.setPropertyKey("allSessions_room");

		// The key "tutors_displayed" is the same on all three tabs, and so are the add and remove
		// action names, so every tab's tutor list is tagged identically.
		SubrecordList<CourseClassTutor> classTutors =
			new SubrecordList<CourseClassTutor>();
		classTutors.setLabelText("Tutors");
		classTutors.setObjectClass(CourseClassTutor.class);
		classTutors.setPropertyKey("tutors_displayed");
		// Each list gets its own table model but shares the single tutor column model built in the
		// constructor.
		classTutors.setTableModel(new PersistentObjectTableModel<CourseClassTutor>(
						this.tutorProxyModel));
		classTutors.setAddButtonAction("add_tutor_proxy_action");
		classTutors.setRemoveButtonAction("remove_tutor_proxy_action");
		classTutors.setFocusable(false);
		
		LabelComponent classTimingLabel = new LabelComponent();
		classTimingLabel.setLabelText("Timing");
		classTimingLabel.setPropertyKey(ClassEditTimetableView.TIMING_LABEL);
		classTimingLabel.setFont(StyleManager.SubHeadFont);

		
		TextFieldWithLabel classStartDate =
			new TextFieldWithLabel();
		classStartDate.setLabelText("First session starts");
		classStartDate.setPropertyKey("allSessions_startDateTime");

		TextFieldWithLabel classDuration =
			new TextFieldWithLabel();
		classDuration.setLabelText("Session duration");
		classDuration.setPropertyKey("allSessions_minutesPerSession");

		TextFieldWithLabel classPayableTime =
			new TextFieldWithLabel();
		classPayableTime.setLabelText("Payable Time");
		classPayableTime.setPropertyKey("allSessions_payableTime");

		
		// Only the All tab has this summary label; it wraps its text and, through "growy" below,
		// takes extra vertical space.
		LabelComponent classSessionsTimingSummary = new LabelComponent();
		classSessionsTimingSummary.setPropertyKey("sessionsSummary");
		classSessionsTimingSummary.setWrap(true);
		classSessionsTimingSummary.setFont(StyleManager.SmallLabelFont);

		
		LabelComponent classClashes = new LabelComponent();
		classClashes.setPropertyKey("ALL_SESSIONS_VALIDATION");
		// set a small Font
		classClashes.setFont(StyleManager.SublistCellFont);
		
		// add the components to the panel for this tab
		allSessions.add(allResources);
		allSessions.add(allSiteLabel);
		allSessions.add(courseSiteField);
		allSessions.add(classRoomLabel);
		allSessions.add(classRoomComboBox);

		// "height 100!" fixes the tutor list at exactly 100 pixels high, whatever the list length.
		allSessions.add(classTutors, "height 100!");
		
		// Gap of 10 above separates the Timing section from the Resources section.
		allSessions.add(classTimingLabel, "gaptop 10");
		
		allSessions.add(classStartDate);
		allSessions.add(classDuration);
		allSessions.add(classPayableTime, "gapbottom 10");

		allSessions.add(classSessionsTimingSummary, "growy");
		allSessions.add(classClashes);

	}
	
	/**
	 * Builds the Selected tab (index 1). It matches the All tab, with keys prefixed
	 * selectedSessions_, but adds a Modules list and has no timing summary.
	 */
	private void createSelectedSessionsTab() {
		
		JPanel selectedSession = new ScrollablePanel();
		selectedSession.setLayout(new MigLayout(
				this.layoutmode, this.layoutx, this.layouty));
		selectedSession.setBackground(TimetableViewController.SELECTED_SESSION_COLOUR);
		selectedSession.setOpaque(false);

		// add the panel to a scroll pane
		JScrollPane scroll = new JScrollPane(selectedSession);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.getViewport().setBackground(TimetableViewController.SELECTED_SESSION_COLOUR);
		
		// Second tab added, so its index is TAB_INDEX_SELECTED.
		tabs.add("Selected", scroll);
		
		LabelComponent sessionResources = new LabelComponent();
		sessionResources.setLabelText("Resources");
		sessionResources.setFont(StyleManager.SubHeadFont);
		sessionResources.setPropertyKey(ClassEditTimetableView.RESOURCES_LABEL);
		
		JLabel siteLabel = new JLabel();
		siteLabel.setText("Site");
		siteLabel.setFont(StyleManager.SmallLabelFont);

		// Unlike the All tab's site field, this one gets no explicit setEnabled call.
		final ClairvoyanceField<Site> siteField = new ClairvoyanceField<Site>(Site.class);
		siteField.setLabelText(null);
		siteField.setCharsBeforeListShown(1);
		siteField.setDisplayFieldPropertyKey("name");
		// this field is bound to the site of the room of the selected sessions
		siteField.setPropertyKey("selectedSessions_room.site");
		siteField.setAllowDrop(true);

		JLabel roomLabel = new JLabel();
		roomLabel.setText("Room");
		roomLabel.setFont(StyleManager.SmallLabelFont);

		ComboBox roomComboBox =
			new ComboBox();
		roomComboBox.setLabelText(null);
		// this is the room
		roomComboBox.setPropertyKey("selectedSessions_room");

		SubrecordList<CourseClassTutor> sessionTutors =
			new SubrecordList<CourseClassTutor>();
		sessionTutors.setLabelText("Tutors");
		sessionTutors.setObjectClass(CourseClassTutor.class);
		sessionTutors.setPropertyKey("tutors_displayed");
		sessionTutors.setTableModel(new PersistentObjectTableModel<CourseClassTutor>(
						this.tutorProxyModel));
		sessionTutors.setAddButtonAction("add_tutor_proxy_action");
		sessionTutors.setRemoveButtonAction("remove_tutor_proxy_action");
		sessionTutors.setFocusable(false);
		
		// The Modules list uses the shared module column model and is tagged with
		// "modules_for_selected_session"; no add or remove actions are set on it.
		SubrecordList<Module> sessionModules = new SubrecordList<Module>();
		sessionModules.setLabelText("Modules");
		sessionModules.setObjectClass(Module.class);
		sessionModules.setPropertyKey("modules_for_selected_session");
		sessionModules.setTableModel(new PersistentObjectTableModel<Module>(this.modulesProxyModel));
		sessionModules.setAddButtonAction(null);
		sessionModules.setRemoveButtonAction(null);

		
		LabelComponent timingLabel = new LabelComponent();
		timingLabel.setLabelText("Timing");
		timingLabel.setPropertyKey(ClassEditTimetableView.TIMING_LABEL);
		timingLabel.setFont(StyleManager.SubHeadFont);
		
		TextFieldWithLabel startDate =
			new TextFieldWithLabel();
		startDate.setLabelText("Session starts");
		startDate.setPropertyKey("selectedSessions_startDateTime");

		TextFieldWithLabel duration =
			new TextFieldWithLabel();
		duration.setLabelText("Session duration");
		duration.setPropertyKey("selectedSessions_minutesPerSession");

		TextFieldWithLabel payableTime =
			new TextFieldWithLabel();
		payableTime.setLabelText("Payable Time");
		payableTime.setPropertyKey("selectedSessions_payableTime");

		LabelComponent clashes = new LabelComponent();
		clashes.setPropertyKey("SELECTED_SESSIONS_VALIDATION");
		// set a small Font
		clashes.setFont(StyleManager.SublistCellFont);

		selectedSession.add(sessionResources);
		selectedSession.add(siteLabel);
		selectedSession.add(siteField);
		selectedSession.add(roomLabel);
		selectedSession.add(roomComboBox);

		selectedSession.add(sessionTutors, "height 100!");
		// Fixed at exactly 200 pixels, twice the height of the tutor list above it.
		selectedSession.add(sessionModules, "height 200!");
		
		selectedSession.add(timingLabel, "gaptop 10");

		selectedSession.add(startDate);
		selectedSession.add(duration);
		selectedSession.add(payableTime, "gapbottom 10");

		selectedSession.add(clashes);

	}

	/**
	 * Builds the New tab (index 2), which has fields for the count and repetition of sessions and
	 * a Create Sessions button. Its Resources and Timing labels get no property key.
	 */
	private void createNewSessionsTab() {
		
		JPanel newSessions = new ScrollablePanel();
		newSessions.setLayout(new MigLayout(
				this.layoutmode, this.layoutx, this.layouty));
		newSessions.setBackground(TimetableViewController.NEW_SESSIONS_COLOUR);
		newSessions.setOpaque(false);

		// add the panel to a scroll pane
		JScrollPane scroll = new JScrollPane(newSessions);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.getViewport().setBackground(TimetableViewController.NEW_SESSIONS_COLOUR);
		
		// Third tab added, so its index is TAB_INDEX_NEW.
		tabs.add("New", scroll);
		
		LabelComponent newResources = new LabelComponent();
		newResources.setLabelText("Resources");
		newResources.setFont(StyleManager.SubHeadFont);

		JLabel newSiteLabel = new JLabel();
		newSiteLabel.setText("Site");
		newSiteLabel.setFont(StyleManager.SmallLabelFont);

		final ClairvoyanceField<Site> newSiteField = new ClairvoyanceField<Site>(Site.class);
		newSiteField.setLabelText(null);
		newSiteField.setCharsBeforeListShown(1);
		newSiteField.setDisplayFieldPropertyKey("name");
		// this field is bound to the site of the room of the new sessions
		newSiteField.setPropertyKey("newSessions_room.site");
		newSiteField.setAllowDrop(true);

		JLabel newRoomLabel = new JLabel();
		newRoomLabel.setText("Room");
		newRoomLabel.setFont(StyleManager.SmallLabelFont);

		ComboBox newRoomComboBox =
			new ComboBox();
		newRoomComboBox.setLabelText(null);
		// this is the room
		newRoomComboBox.setPropertyKey("newSessions_room");

		SubrecordList<CourseClassTutor> newSessionTutors =
			new SubrecordList<CourseClassTutor>();
		newSessionTutors.setLabelText("Tutors");
		newSessionTutors.setObjectClass(CourseClassTutor.class);
		newSessionTutors.setPropertyKey("tutors_displayed");
		newSessionTutors.setTableModel(new PersistentObjectTableModel<CourseClassTutor>(
						this.tutorProxyModel));
		newSessionTutors.setAddButtonAction("add_tutor_proxy_action");
		newSessionTutors.setRemoveButtonAction("remove_tutor_proxy_action");
		newSessionTutors.setFocusable(false);
		
		LabelComponent newTimingLabel = new LabelComponent();
		newTimingLabel.setLabelText("Timing");
		newTimingLabel.setFont(StyleManager.SubHeadFont);

		
		TextFieldWithLabel newStartDate =
			new TextFieldWithLabel();
		// The leading <html> makes Swing render the label as HTML, so "NEW" appears in bold.
		newStartDate.setLabelText("<html>First <strong>NEW</strong> session date and time");
		newStartDate.setPropertyKey("newSessions_startDateTime");

		TextFieldWithLabel newDuration =
			new TextFieldWithLabel();
		newDuration.setLabelText("New sessions duration");
		newDuration.setPropertyKey("newSessions_minutesPerSession");

		TextFieldWithLabel newPayableTime =
			new TextFieldWithLabel();
		newPayableTime.setLabelText("New sessions payable time");
		newPayableTime.setPropertyKey("newSessions_payableTime");

		TextFieldWithLabel numberOfSessions =
			new TextFieldWithLabel();
		numberOfSessions.setLabelText("");
		// This key and the interval, type and skip-weekends keys below join "newSessions" straight
		// to the field name, with no underscore, unlike the room and timing keys above.
		numberOfSessions.setPropertyKey("newSessionssessionCount");

		ish.view.components.Label sessions =
			new ish.view.components.Label();
		sessions.setText("session(s)");
		sessions.setFont(StyleManager.EntryFieldFont);

		ish.view.components.Label everyLabel =
			new ish.view.components.Label();
		everyLabel.setText("every");
		everyLabel.setFont(StyleManager.EntryFieldFont);

		TextFieldWithLabel noSessionsTimingRepeat =
			new TextFieldWithLabel();
		noSessionsTimingRepeat.setLabelText(null);
		noSessionsTimingRepeat
				.setPropertyKey("newSessionsrepeatInterval");

		ComboBox noSessionsTimingRepeatType =
			new ComboBox();
		noSessionsTimingRepeatType.setLabelText("");
		noSessionsTimingRepeatType
				.setPropertyKey("newSessionsrepeatType");
		// Both the custom and the none repetition choices are removed from this combo, so only the
		// other repetition types can be picked.
		noSessionsTimingRepeatType.addToExcludedChoices(SessionRepetitionType.CUSTOM_CHOICE.getDisplayName());
		noSessionsTimingRepeatType.addToExcludedChoices(SessionRepetitionType.NONE_CHOICE.getDisplayName());
	
		CheckBox noSessionsTimingSkipWeekends =
			new CheckBox();
		noSessionsTimingSkipWeekends
				.setLabelText("Skipping weekends");
		noSessionsTimingSkipWeekends
				.setPropertyKey("newSessionsskipWeekends");

		// Tagged with "createSessionsAction" instead of a value key; this is the only button on
		// the three tabs.
		Button noSessionsTimingCreateButton =
			new Button();
		noSessionsTimingCreateButton.setLabelText("Create Sessions");
		noSessionsTimingCreateButton
				.setPropertyKey("createSessionsAction");

		LabelComponent proposedClashes = new LabelComponent();
		proposedClashes.setPropertyKey("PROPOSED_SESSIONS_VALIDATION");
		// set a small Font
		proposedClashes.setFont(StyleManager.SublistCellFont);
				
		// add the components to the panel for this tab
		newSessions.add(newResources);
		newSessions.add(newSiteLabel);
		newSessions.add(newSiteField);
		newSessions.add(newRoomLabel);
		newSessions.add(newRoomComboBox);
		
		newSessions.add(newSessionTutors, "height 100!");
		
		newSessions.add(newTimingLabel, "gaptop 10");
		newSessions.add(newStartDate);
		newSessions.add(newDuration);
		newSessions.add(newPayableTime, "gapbottom 10");
		// "split 2" puts the count field, fixed at 30 pixels wide, and the "session(s)" label in
		// one cell, so the row reads, for example, "[5] session(s)".
		newSessions.add(numberOfSessions, "split 2, w 30!, gapbottom 5");
		newSessions.add(sessions, "growx, gaptop 5");

		// "split 3" places "every", the interval field and the repetition type combo on one row,
		// for example "every [2]" followed by the chosen type.
		newSessions.add(everyLabel, "split 3, gaptop 5");
		newSessions.add(noSessionsTimingRepeat, "gaptop 2");
		newSessions.add(noSessionsTimingRepeatType, "growx");
		// Takes a row of its own because the split above ends after three components.
		newSessions.add(noSessionsTimingSkipWeekends);
		
		// Gaps of 10 above and below set the button apart from the repetition fields and the
		// validation label.
		newSessions.add(noSessionsTimingCreateButton, "gaptop 10, gapbottom 10");
		
		// Validation label for the proposed new sessions, kept last so it sits under the Create
		// Sessions button.
		newSessions.add(proposedClashes);

	}

}
