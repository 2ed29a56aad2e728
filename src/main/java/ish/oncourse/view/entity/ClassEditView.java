/*
 * Builds the Swing edit screen for a course class: a header row that binds the course (by name and
 * by code) and the class code, above a tabbed pane of general summary, tutor, budget, VET, web,
 * notes, enrolment, attendance, outcome and, for traineeships, DET export tabs. No component is
 * filled directly; each gets a property key, and sometimes a Cayenne filter expression, which the
 * inherited edit framework resolves against the record. The constructor builds the shared table
 * column models first, then initComponents assembles the tabs and calls the create helpers for the
 * general, budget and VET tabs. Whether the VET, Outcomes and DET export tabs appear is fixed
 * once, at construction, from a preference and from the record the controller holds.
 */
package ish.oncourse.view.entity;

import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.common.types.KeyCode;
import ish.oncourse.IconStore;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.SessionModule;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.attendance.AttendanceController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.view.cell.TableCellRendererCurrency;
import ish.oncourse.view.cell.TableCellRendererCurrencyRatio;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.util.RuntimeUtil;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableColumnSummaryType;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SplitPane;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Relies on the inherited tabbedPane and getViewController; the controller behind
 * getViewController must be a ClassEditController, because initComponents casts it to one to read
 * the record.
 */
public class ClassEditView extends TimetabledEditView {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ClassEditView.class);
	
	/**
	 * Column models are built in the constructor before initComponents, because the subrecord
	 * lists wrap them in table models there. The same costsListModel instance is passed to every
	 * budget section list, so changing its columns changes all of them.
	 */
	private PersistentObjectTableColumnModel	enrolmentListModel;
	private PersistentObjectTableColumnModel	attachmentListModel;
	private PersistentObjectTableColumnModel	tutorsListModel;
	private PersistentObjectTableColumnModel	costsListModel;

	/**
	 * Its edit view becomes the Attendance tab, so it must be assigned before initComponents runs.
	 */
	private AttendanceController			attendanceController;

	private SubrecordList<AttachmentInfo>	attachments;
	private TextFieldWithLabel							classCode;
	/**
	 * Bound to the same "course" property as courseCode; this one shows the course name and
	 * courseCode shows the code, so picking in either sets the same relationship.
	 */
	private ClairvoyanceField<Course>		courseClairvoyanceField;
	private JPanel									enrolmentsPanel;
	private SubrecordList<Enrolment>		enrolmentsView;
	/**
	 * Shows only the "-" between the course code and class code fields in the header row.
	 */
	private JLabel									jLabel1;
	private JPanel									outcomePanel;
	private SubrecordList<Outcome>			outcomesView;
	private SubrecordList<SessionModule>	trainingPlans;
	private SubrecordList<CourseClassTutor>	tutorList;
	private TextAreaWithLabel						textAreaWithLabel2;
	private ClairvoyanceField<Course>		courseCode;
	private JPanel									webPanel;
	
	/**
	 * Order matters: the controller is passed to the superclass, the attendance controller and all
	 * four column models are set up, and only then are the components built that use them.
	 */
	public ClassEditView(EditController<?> controller, AttendanceController attendanceController) {
		super(controller);
		this.attendanceController = attendanceController;
		logger.debug("init");
		enrolmentListModel = new PersistentObjectTableColumnModel(Enrolment.class);
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("student.contact.full_name", "Name"));
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", "Class"));
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("courseClass.course.name", "Course name"));
		enrolmentListModel.addColumn(new PersistentObjectTableColumn("status", "Status"));
		
		attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
		attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType", ""));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));

		tutorsListModel = new PersistentObjectTableColumnModel(CourseClassTutor.class);
		tutorsListModel.addColumn(new PersistentObjectTableColumn("tutor.contact.full_name", "Name"));
		tutorsListModel.addColumn(new PersistentObjectTableColumn("confirmedOn", "Confirmed on"));
		tutorsListModel.addColumn(new PersistentObjectTableColumn("definedTutorRole.name", "Role"));
		tutorsListModel.addColumn(new PersistentObjectTableColumn("inPublicity", "In publicity"));

		costsListModel = new PersistentObjectTableColumnModel(ClassCost.class);
		costsListModel.addColumn(new PersistentObjectTableColumn("description", ""));
		// The three money columns sit at indexes 3, 4 and 5, are 75 wide and use SUM summaries, so
		// each budget section list shows totals for the maximum, budgeted and actual figures.
		costsListModel.addColumn(new PersistentObjectTableColumn("type_summary", "Amount"));
		PersistentObjectTableColumn col = new PersistentObjectTableColumn(3, 75, new TableCellRendererCurrency(), null, "maximum_displayString", "",
		false, PersistentObjectTableColumnSummaryType.SUM);
		costsListModel.addColumn(col);
		col = new PersistentObjectTableColumn(4, 75, new TableCellRendererCurrency(), null, "budgeted_displayString", "", false,
		PersistentObjectTableColumnSummaryType.SUM);
		costsListModel.addColumn(col);
		col = new PersistentObjectTableColumn(5, 75, new TableCellRendererCurrencyRatio(), null, "actual_displayString", "", false,
		PersistentObjectTableColumnSummaryType.SUM);
		costsListModel.addColumn(col);

		// Any exception while building components is only printed, so the view is still
		// constructed but may be missing tabs or fields from the point of failure onward.
		try {			
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Creates every component, binds it by property key and adds tabs in a fixed order: General,
	 * Tutor, Budget, VET if enabled, Web, Notes, Enrolments, Attendance, Outcomes if enabled, then
	 * DET export for existing traineeship classes.
	 */
	private void initComponents() {

		courseClairvoyanceField = new ClairvoyanceField<Course>(Course.class);
		jLabel1 = new JLabel();
		classCode = new TextFieldWithLabel();
		courseCode = new ClairvoyanceField<Course>(Course.class);
		JPanel generalPanel = new JPanel();
		enrolmentsPanel = new JPanel();
		enrolmentsView = new SubrecordList<Enrolment>(KeyCode.ENROLMENT);
		outcomePanel = new JPanel();
		outcomesView = new SubrecordList<Outcome>(KeyCode.OUTCOMES);
		// Registered with the same KeyCode as the outcomes list.
		trainingPlans = new SubrecordList<SessionModule>(KeyCode.OUTCOMES);
		tutorList = new SubrecordList<CourseClassTutor>();
		webPanel = new JPanel();
		textAreaWithLabel2 = new TextAreaWithLabel();
		attachments = new SubrecordList<AttachmentInfo>();

		setMinimumSize(new Dimension(900, 600));

		courseClairvoyanceField.setLabelText("Course");
		courseClairvoyanceField.setDisplayFieldPropertyKey("name");
		courseClairvoyanceField.setPropertyKey("course");
		// Restricts the course lookup to courses whose currentlyOffered is true; courseCode uses
		// the same filter so both header fields offer the same choices.
		courseClairvoyanceField.setExpression(ExpressionFactory.matchExp("currentlyOffered", true));

		jLabel1.setText("-");

		classCode.setLabelText("Class code");
		classCode.setPropertyKey("code");

		courseCode.setLabelText("Course code");
		courseCode.setDisplayFieldPropertyKey("code");
		courseCode.setPropertyKey("course");
		courseCode.setExpression(ExpressionFactory.matchExp("currentlyOffered", true));

		// The tab pane is inherited; it is given its own property key like the other bound
		// components.
		tabbedPane.setPropertyKey("tabPanel");

		generalPanel.setOpaque(false);
		createGeneralTab(generalPanel);
		tabbedPane.addTab("General", generalPanel);

		tutorList.setLabelText("Tutors");
		tutorList.setObjectClass(CourseClassTutor.class);
		tutorList.setPropertyKey("tutorRoles");
		tutorList.setTableModel(new PersistentObjectTableModel<CourseClassTutor>(tutorsListModel));
		tutorList.setBorder(new EmptyBorder(0, 20, 0, 20));
		JPanel tutorListPanel = new JPanel();
		tutorListPanel.setOpaque(false);
		tutorListPanel.setLayout(new MigLayout("fill"));
		tutorListPanel.add(tutorList, "grow");
		tabbedPane.addTab("Tutor", tutorListPanel);

		tabbedPane.addTab("Budget", createBudgetPanel(), new ViewTabAction(KeyCode.BUDGET));

		JPanel vetPanel = new JPanel(); 
		vetPanel.setOpaque(false);
		createVETTab(vetPanel);
		// The VET panel is always built, but it is added as a tab only when the preference is on,
		// and the check is made once here.
		if (PreferenceController.getController().getShowRTOGUI())
		tabbedPane.addTab("VET", vetPanel);
				
		webPanel.setOpaque(false);

		textAreaWithLabel2.setLabelText("Class specific web description");
		textAreaWithLabel2.setPropertyKey("webDescription");
		textAreaWithLabel2.setTextileEnabled(true);

		attachments.setLabelText("Attachments");
		attachments.setObjectClass(AttachmentInfo.class);
		attachments.setRemoveButtonDeletesFromDb(false);
		attachments.setPropertyKey("attachmentInfos");
		attachments.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(attachmentListModel));

		tabbedPane.addTab("Web", webPanel);

		// One column and two growing rows, so the web description and the attachment list share
		// the height; the edit screen inset values are placed in the constraint strings as the
		// outer gaps.
		webPanel.setLayout(new MigLayout("wrap 1", StyleManager.editScreenInsets.left + "[grow, fill]" + StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top + "[grow, fill]10[grow,fill]" + StyleManager.editScreenInsets.bottom));
		webPanel.add(textAreaWithLabel2);	
		webPanel.add(attachments);
		
		enrolmentsPanel.setOpaque(false);

		enrolmentsView.setAddButtonAction("");
		enrolmentsView.setLabelText("");
		enrolmentsView.setObjectClass(Enrolment.class);
		enrolmentsView.setPropertyKey("enrolments");
		enrolmentsView.setTableModel(new PersistentObjectTableModel(enrolmentListModel));
		enrolmentsView.setRemoveButtonAction("");

		TextAreaWithLabel notes = new TextAreaWithLabel();
		notes.setPropertyKey("notes");
		notes.setLabelText("");
		JPanel notesPanel = new JPanel();
		notesPanel.setOpaque(false);
		notesPanel.setLayout(new MigLayout("fill"));
		notesPanel.add(notes, "grow");
		tabbedPane.addTab("Notes", notesPanel);

		tabbedPane.addTab("Enrolments", enrolmentsPanel);

		// A single growing cell, so the enrolment list fills the whole tab.
		enrolmentsPanel.setLayout(new MigLayout("wrap 1", "[grow, fill]", "[grow, fill]"));
		enrolmentsPanel.add(enrolmentsView);

		// The attendance tab is the attendance controller's own view, not built here.
		tabbedPane.addTab("Attendance", attendanceController.getEditView());

		
		outcomePanel.setOpaque(false);

		outcomesView.setAddButtonAction("");
		outcomesView.setLabelText("Outcomes");
		outcomesView.setObjectClass(Outcome.class);
		outcomesView.setPropertyKey("outcomes");
		outcomesView.setTableModel(new PersistentObjectTableModel<Outcome>(Outcome.createTableColumnModel(true)));
		outcomesView.setRemoveButtonAction("");

		outcomesView.setMinimumSize(new Dimension(400,100));
		
		
		trainingPlans.setOpaque(false);
		trainingPlans.setAddButtonAction("");
		trainingPlans.setLabelText("modules in training plan");
		trainingPlans.setObjectClass(SessionModule.class);
		trainingPlans.setPropertyKey("unique_session_modules");
		trainingPlans.setTableModel(new PersistentObjectTableModel<SessionModule>(createTrainingPlansTableColumnModel()));
		trainingPlans.setRemoveButtonAction("");

		trainingPlans.setMinimumSize(new Dimension(400,100));
		
		SplitPane outcomesTrainingSplit = new SplitPane();
		// With a resize weight of 0.35, the top training plan list gets 35% of any extra height
		// and the outcome list below gets the rest.
		outcomesTrainingSplit.setResizeWeight(0.35);
		outcomesTrainingSplit.setOpaque(false);
		outcomesTrainingSplit.setOrientation(SplitPane.VERTICAL_SPLIT);
		outcomesTrainingSplit.setBorder(new EmptyBorder(0, 20, 0, 20));
		outcomesTrainingSplit.setTopComponent(trainingPlans);
		outcomesTrainingSplit.setBottomComponent(outcomesView);

		// As with VET, the outcome panel and its split pane are always built but added as a tab
		// only when the preference is on.
		if (PreferenceController.getController().getShowRTOGUI())
		tabbedPane.addTab("Outcomes", outcomePanel, new ViewTabAction(KeyCode.OUTCOMES));
		
		// hidemode 3 makes invisible components take no space in the MigLayout grid.
		outcomePanel.setLayout(new MigLayout("wrap 1, hidemode 3", "[grow, fill]", "[grow, fill]"));

		outcomePanel.add(outcomesTrainingSplit);
		// The record is read once while the view is built, so the DET export tab is added only if
		// at that moment the class is not new, has a course, and that course's traineeship flag is
		// exactly Boolean.TRUE; a null flag counts as false.
		CourseClass cc = ((ClassEditController)this.getViewController()).getRecord();
		if (!cc.isNewRecord()
				&& 	cc.getCourse() != null
				&&  Boolean.TRUE.equals(cc.getCourse().getIsTraineeship())) {
			JPanel det = new JPanel();
			det.setOpaque(false);
			// A single column followed by a push gap keeps the three fixed 200-pixel DET fields
			// left-aligned and stops them from stretching.
			det.setLayout(new MigLayout("wrap 1", "[]push"));

			TextFieldWithLabel initialDETexport = new TextFieldWithLabel();
			initialDETexport.setPropertyKey("initialDETexport");
			initialDETexport.setLabelText("Initial DET export");

			TextFieldWithLabel midwayDETexport = new TextFieldWithLabel();
			midwayDETexport.setPropertyKey("midwayDETexport");
			midwayDETexport.setLabelText("Midway DET export");

			TextFieldWithLabel finalDETexport = new TextFieldWithLabel();
			finalDETexport.setPropertyKey("finalDETexport");
			finalDETexport.setLabelText("Final DET export");

			det.add(initialDETexport, "w 200!");
			det.add(midwayDETexport, "w 200!");
			det.add(finalDETexport, "w 200!");
			tabbedPane.addTab("DET export", det);
		}

		jLabel1.setBorder(null);
		// Header grid: a growing course name column, a 100-pixel course code column, a 6-pixel
		// column for the dash label and a 100-pixel class code column, with the edit screen insets
		// as outer gaps. The first row is top-aligned and the second row, holding the tab pane,
		// takes the remaining height.
		setLayout(new MigLayout("wrap 5", StyleManager.editScreenInsets.left + "[grow, fill]8[100:100, fill]1[6:6]1[100:100,fill]" + StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top + "[top]10[grow,fill]" + StyleManager.editScreenInsets.bottom));

		add(courseClairvoyanceField);
		add(courseCode);
		add(jLabel1);
		add(classCode, "wrap");
		// Spans all five cells of the second row, so the tabs run under the whole header.
		add(tabbedPane, "span 5, growx");
	}
	/**
	 * Builds the Budget tab: an add button, a scrollable five-column grid with a header row for
	 * place counts, then filtered cost lists and total lines, followed by a bound summary label at
	 * the bottom.
	 */
	private JPanel createBudgetPanel() {
		JPanel result  = new JPanel();
		result.setOpaque(false);
		// Paints alternating vertical bands behind the budget grid: grey over 40–60% and 80–100%
		// of the width, the background colour over 0–40% and 60–80%.
		JPanel budgetPanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				// The bands take the outer panel's background colour, or a fixed tab background
				// colour on macOS, so the unshaded bands match the surrounding tab.
				Color originalColor = result.getBackground();
				if (RuntimeUtil.isRunningOnMac()){
					originalColor = StyleManager.DEFAULT_BG_COLOR_OSX_TAB;
				}
				int x = 0;
				// Band sizes come from the clip rectangle's width and height, and every band is
				// drawn from y = 0.
				int width = g.getClipBounds().width;
				int height = g.getClipBounds().height;
				g.setColor(new Color(219, 219, 219));
				// For a width of 500, the grey bands start at 200 (101 wide) and at 399 (102
				// wide). The background bands cover 0–200 and 300–400; they are painted
				// afterwards, so they win on shared edge pixels, and the extra pixels stop integer
				// division from leaving gaps.
				g.fillRect(width * 40 / 100, x, width * 20 / 100 + 1, height);
				g.fillRect(width * 80 / 100 - 1, x, width * 20 / 100 + 2, height);
				g.setColor(originalColor);
				g.fillRect(x, x, width * 40 / 100, height);
				g.fillRect(width * 60 / 100, x, width * 20 / 100, height);
				// Called last; the panel is non-opaque, so the default painting leaves the bands
				// in place rather than filling over them.
				super.paintComponent(g);
			}
		};
		budgetPanel.setOpaque(false);

		
		JScrollPane scroll = new JScrollPane(budgetPanel);
		// Horizontal scrolling is disabled, so the grid must fit the tab's width and only scrolls
		// vertically.
		scroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setBorder(BorderFactory.createEmptyBorder());

		Label minimumLabel = new Label();
		minimumLabel.setText("Minimum");
		minimumLabel.setFont(StyleManager.EntryFieldFont);
		minimumLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

		Label maximumLabel = new Label();
		maximumLabel.setText("Maximum");
		maximumLabel.setFont(StyleManager.EntryFieldFont);
		maximumLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

		Label projectedLabel = new Label();
		projectedLabel.setText("Projected");
		projectedLabel.setFont(StyleManager.EntryFieldFont);
		projectedLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));

		Label actualLabel = new Label();
		actualLabel.setText("Actual");
		actualLabel.setFont(StyleManager.EntryFieldFont);

		Label enrolmentsLabel = new Label();
		enrolmentsLabel.setText("Enrolments");
		enrolmentsLabel.setFont(StyleManager.EntryFieldFont);

		LabelComponent runningCostsLabel = new LabelComponent();
		runningCostsLabel.setPropertyKey("enrolments_to_proceed");
		runningCostsLabel.setFont(StyleManager.LabelFont);
		
		TextFieldWithLabel minimum = new TextFieldWithLabel();
		minimum.setPropertyKey("minimumPlaces");
		minimum.setLabelText("");
		minimum.setAlignsTextRight(true);
		// The right borders of 4, 3 and 2 pixels on the minimum, maximum and projected fields
		// match those on their heading labels, keeping the values and headings right-aligned
		// together.
		minimum.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

		TextFieldWithLabel maximum = new TextFieldWithLabel();
		maximum.setPropertyKey("maximumPlaces");
		maximum.setLabelText("");
		maximum.setFont(StyleManager.SubHeadFont);
		maximum.setAlignsTextRight(true);
		maximum.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

		TextFieldWithLabel projected = new TextFieldWithLabel();
		projected.setPropertyKey("budgetedPlaces");
		projected.setLabelText("");
		projected.setFont(StyleManager.SubHeadFont);
		projected.setAlignsTextRight(true);
		projected.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		
		TextFieldWithLabel actual = new TextFieldWithLabel();
		// Shows the count of successful and queued enrolments; it is disabled, so it displays a
		// count and is not edited here.
		actual.setPropertyKey("successAndQueuedEnrolmentsCount");
		actual.setLabelText("");
		actual.setEnabled(false);
		actual.setAlignsTextRight(true);
		
		LabelComponent roomsLabel = new LabelComponent();
		// Placed under the maximum field to show room capacity beside the place limit.
		roomsLabel.setPropertyKey("room_capacity");
		roomsLabel.setFont(StyleManager.SmallLabelFont);
		roomsLabel.setHorizontalAlignment(LabelComponent.RIGHT);
		roomsLabel.setHorizontalTextPosition(LabelComponent.RIGHT);
		roomsLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));


		// Five columns: a growing left label column (at least 200), a 70 column, and three
		// right-aligned 145 columns for the maximum, projected and actual figures. The row
		// constraints space the header rows, the section lists and the total lines.
		budgetPanel.setLayout(new MigLayout("wrap 5, hidemode 3","0[fill, grow 200, 200::, left][right, grow 70, 70::][right, grow 145, 145::][right, grow 145, 145::][right, grow 145, 145::]3",
				"[10][20]0[10]10[fill]15[fill]15[fill]15[fill]15[]30[fill]15[fill]15[]20[]push"));

		Button addButton = new Button();
		addButton.setPropertyKey("class_cost_add");
		addButton.setLabelText("Add budget item...");
		addButton.setIcon(IconStore.ADD_ICON_BIG);
		addButton.setDisabledIcon(IconStore.ADD_ICON_BIG_DISABLED);
		addButton.setPressedIcon(IconStore.ADD_ICON_BIG_PRESSED);
		addButton.setBorderPainted(false);
		addButton.setBorder(BorderFactory.createEmptyBorder());
		addButton.setContentAreaFilled(false);
		
		budgetPanel.add(enrolmentsLabel);
		budgetPanel.add(minimumLabel);
		budgetPanel.add(maximumLabel);
		budgetPanel.add(projectedLabel);
		budgetPanel.add(actualLabel);
		// skip 1 leaves the first column empty, so the four fields fall under the Minimum,
		// Maximum, Projected and Actual headings. The grid then wraps, and roomsLabel skips two
		// cells to land in the third column, under Maximum.
		budgetPanel.add(minimum, "skip 1, al right, w 100!");
		budgetPanel.add(maximum, "w 100!");
		budgetPanel.add(projected, "w 100!");
		budgetPanel.add(actual, "w 100!");
		budgetPanel.add(roomsLabel, "al right, wrap, skip 2");


		// EnrolmentFee + Enrolment discounts
		// Expression for 'enrolment' income
		Expression e1 = ExpressionFactory.matchExp("repetitionType",ClassCostRepetitionType.PER_ENROLMENT);
		e1 = e1.andExp(ExpressionFactory.matchExp("invoiceToStudent", true));
		e1 = e1.andExp(ExpressionFactory.matchExp("flowType", ClassCostFlowType.INCOME));
		addSectionLine(budgetPanel,e1,"enrolment fee component(s)",true);
		
		Expression e2 = ExpressionFactory.matchExp("flowType", ClassCostFlowType.DISCOUNT);
		addSectionLine(budgetPanel,e2,"discount(s)",true);
		
		// income that is not enrolment fee income
		Expression e3 = ExpressionFactory.matchExp("flowType", ClassCostFlowType.INCOME);
		// Other income is every income cost not matched by e1, so each income cost appears in
		// exactly one of the two lists. For example, a per-enrolment income cost with
		// invoiceToStudent false is listed here rather than under enrolment fees.
		e3 = e3.andExp(e1.notExp());
		addSectionLine(budgetPanel,e3,"other income",true);
		
		addBudgetSummaryLine(budgetPanel, "Total income", null,
				"classBudget_maximum_total_income","classBudget_budgeted_total_income","classBudget_actual_total_income");

		
		Expression e4 = ExpressionFactory.matchExp("flowType", ClassCostFlowType.EXPENSE);
		// Costs cover both expense and wages flow types; the next two lists split them by the
		// isSunk flag.
		e4 = e4.orExp(ExpressionFactory.matchExp("flowType", ClassCostFlowType.WAGES));

		// Only costs with isSunk true go to the sunk list and only those with isSunk false go to
		// the running list.
		addSectionLine(budgetPanel, e4.andExp(ExpressionFactory.matchExp("isSunk", true)),"sunk cost(s)",true);
		addSectionLine(budgetPanel, e4.andExp(ExpressionFactory.matchExp("isSunk", false)),"running cost(s)",true);

		addBudgetSummaryLine(budgetPanel, "Total costs", null,
				"classBudget_maximum_total_cost","classBudget_budgeted_total_cost","classBudget_actual_total_cost");
				
		// Only the profit line gets an info label, bound to enrolments_to_profit; the two total
		// lines pass null for it.
		addBudgetSummaryLine(budgetPanel, "Profit", "enrolments_to_profit",
				"classBudget_maximum_total_profit","classBudget_budgeted_total_profit","classBudget_actual_total_profit");

 
		// Placed below the scroll pane, so this enrolments_to_proceed label stays visible while
		// the grid scrolls.
		LabelComponent summaryLabel = new LabelComponent();
		summaryLabel.setPropertyKey("enrolments_to_proceed");
		summaryLabel.setFont(StyleManager.EntryFieldFont);


		// Three rows: the add button at a fixed 145 width, the scroll pane taking all spare
		// height, and the summary label with a 5-pixel bottom gap.
		result.setLayout(new MigLayout("wrap 1","[grow,fill]","0[][grow,fill][]5"));
		result.add(addButton, "wrap, al left, w 145!");
		result.add(scroll);
		result.add(summaryLabel, "span 5, al left");
		
		
		return result;
	}

	
	/**
	 * Adds one total line across a budget grid row: a title and an optional info label share the
	 * first cell, the second column is skipped, and three right-aligned bound labels fill the
	 * maximum, projected and actual columns at 100 pixels each.
	 */
	private void addBudgetSummaryLine(JPanel panel,
									String titleString,
									String infoKey,
									String maxPropKey,
									String budgetedPropKey,
									String actualPropKey) {
		Label title = new Label();
		title.setFont(StyleManager.SubHeadFont);
		title.setText(titleString);
		
		LabelComponent info = new LabelComponent();
		info.setFont(StyleManager.SmallLabelFont);
		info.setPropertyKey(infoKey);

		LabelComponent max = new LabelComponent();
		max.setFont(StyleManager.SubHeadFont);
		max.setPropertyKey(maxPropKey);
		max.setHorizontalAlignment(LabelComponent.RIGHT);
		max.setHorizontalTextPosition(LabelComponent.RIGHT);
		
		LabelComponent budgeted = new LabelComponent();
		budgeted.setFont(StyleManager.SubHeadFont);
		budgeted.setPropertyKey(budgetedPropKey);
		budgeted.setHorizontalAlignment(LabelComponent.RIGHT);
		budgeted.setHorizontalTextPosition(LabelComponent.RIGHT);
		
		LabelComponent actual = new LabelComponent();
		actual.setFont(StyleManager.SubHeadFont);
		actual.setPropertyKey(actualPropKey);
		actual.setHorizontalAlignment(LabelComponent.RIGHT);
		actual.setHorizontalTextPosition(LabelComponent.RIGHT);
		

		// split 2 puts the title and info label in the first column's cell; skip 1 then leaves the
		// minimum column empty so the three totals line up with the figures above.
		panel.add(title, "split 2");
		panel.add(info, "al left, growx");
		panel.add(max, "skip 1, w 100!");
		panel.add(budgeted, "w 100!");
		panel.add(actual, "w 100!");

	}

	/**
	 * Adds one full-width cost list to the budget grid. It is bound to the record's "costs" and
	 * filtered by the given expression, so every section shows a different subset of the same
	 * relationship.
	 */
	private void addSectionLine(JPanel panel, Expression e, String title, boolean enableRemove) {
		SubrecordList<ClassCost> list = new SubrecordList<ClassCost>(KeyCode.BUDGET);
		list.setTableModel(new PersistentObjectTableModel<ClassCost>(costsListModel));
		list.setObjectClass(ClassCost.class);
		list.setLabelText(title);
		list.setPropertyKey("costs");
		// Auto height makes each list size to its rows, so the surrounding scroll pane, not the
		// list, handles overflow.
		list.setAutoHeight(true);
		list.setExpression(e);
		// Lists have no add action; new costs are created through the panel's add budget item
		// button.
		list.setAddButtonAction(null);
		list.setPresentSummary(true);
		list.setAllowAutomaticWidthAdjusting(false);
		// Each call in this class passes true, so the remove action is kept on every section.
		if (!enableRemove)
			list.setRemoveButtonAction(null);
		panel.add(list, "newline, span 5, growx");

	}
	/**
	 * Builds the General tab: tags across the top, a timetable and tutor summary on the left, a
	 * fee and cost summary on the right, then the cancellation label and status combo, and the
	 * operator message spanning the width.
	 */
	private void createGeneralTab(JPanel panel) {
		
		TextAreaWithLabel message = new TextAreaWithLabel();
		TagsComponent tagsComponent1 = new TagsComponent();
		LabelComponent summaryTimetableHeading = new LabelComponent();
		LabelComponent summaryTimetable = new LabelComponent();
		LabelComponent summaryFeeHeading = new LabelComponent();
		LabelComponent summaryFee = new LabelComponent();
		LabelComponent summaryFeeDiscounts = new LabelComponent();
		LabelComponent summaryTutorHeading = new LabelComponent();
		LabelComponent summaryTutor = new LabelComponent();
		LabelComponent summaryEnrolmentsToProceed = new LabelComponent();
		LabelComponent summaryEnrolmentsToProfit = new LabelComponent();
		ComboBox statusCombo = new ComboBox();
		CheckBox selfPaced = new CheckBox();
		TextFieldWithLabel maximumDays = new TextFieldWithLabel();
		TextFieldWithLabel expectedHours = new TextFieldWithLabel();
		ComboBox siteCombo = new ComboBox();

		selfPaced.setPropertyKey("isDistantLearningCourse");
		selfPaced.setLabelText("Self paced (no timetable)");

		maximumDays.setPropertyKey("maximumDays");
		maximumDays.setLabelText("Maximum days to complete");

		expectedHours.setPropertyKey("expectedHours");
		expectedHours.setLabelText("Expected study hours");

		siteCombo.setPropertyKey("virtual_site_prop");
		siteCombo.setLabelText("Virtual site");

		statusCombo.setPropertyKey("status_prop");
		statusCombo.setLabelText("Status");

		LabelComponent cancelledLabel = new LabelComponent();
		cancelledLabel.setPropertyKey("class_cancelled_string");

		summaryTimetableHeading.setLabelText("Timetable Summary"); //$NON-NLS-1$
		summaryTimetableHeading.setFont(StyleManager.SubHeadFont);

		summaryTimetable.setPropertyKey("timetableSummary"); //$NON-NLS-1$
		summaryTimetable.setWrap(true);

		summaryFeeHeading.setLabelText("Budget Summary"); //$NON-NLS-1$
		summaryFeeHeading.setFont(StyleManager.SubHeadFont);

		summaryFee.setPropertyKey("summary_fee"); //$NON-NLS-1$
		summaryFee.setWrap(true);

		summaryFeeDiscounts.setPropertyKey("summary_fee_discounts");
		summaryFeeDiscounts.setWrap(true);
		
		summaryEnrolmentsToProceed.setPropertyKey("enrolments_to_proceed");
		summaryEnrolmentsToProceed.setWrap(true);

		summaryEnrolmentsToProfit.setPropertyKey("enrolments_to_profit");
		summaryEnrolmentsToProfit.setWrap(true);

		summaryTutorHeading.setLabelText("Tutor Summary"); //$NON-NLS-1$
		summaryTutorHeading.setFont(StyleManager.SubHeadFont);

		summaryTutor.setPropertyKey("summary_tutor"); //$NON-NLS-1$
		summaryTutor.setWrap(true);

		message.setLabelText("Message (alert for operator)");
		message.setMinimumSize(new Dimension(250, 100));
		message.setPropertyKey("message");
		
		LabelComponent enrolmentsToProceedLab = new LabelComponent();
		enrolmentsToProceedLab.setLabelText("Enrolments required to proceed");

		LabelComponent enrolmentsToProfitLab = new LabelComponent();
		enrolmentsToProfitLab.setLabelText("Enrolments required to profit");

		LabelComponent enrolmentsToProceed = new LabelComponent();
		enrolmentsToProceed.setPropertyKey("enrolments_to_proceed");

		LabelComponent feeEditLabel = new LabelComponent();
		feeEditLabel.setPropertyKey("edit_fee_link");
		feeEditLabel.setUnderlineWhenMouseOver(true);
		
		tagsComponent1.setPropertyKey("taggingRelations");

		JPanel timetableAndTutorSum = new JPanel();
		timetableAndTutorSum.setOpaque(false);
		// A single zero-gap column, so each summary stacks vertically and fills the width of its
		// half of the tab.
		timetableAndTutorSum.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "[][][][][][][]"));

		timetableAndTutorSum.add(summaryTimetableHeading, "split 2");
		timetableAndTutorSum.add(selfPaced, "al left");
		timetableAndTutorSum.add(summaryTimetable);
		// split 2 puts the two 180-pixel fields side by side in one row; the site combo below is
		// 385 wide, about the width of both fields.
		timetableAndTutorSum.add(maximumDays, "split 2, w 180!");
		timetableAndTutorSum.add(expectedHours,"w 180!");
		timetableAndTutorSum.add(siteCombo, "w 385!");
		timetableAndTutorSum.add(summaryTutorHeading, "gaptop 20");
		timetableAndTutorSum.add(summaryTutor);

		JPanel feeAndClassCostSum = new JPanel();
		feeAndClassCostSum.setOpaque(false);
		feeAndClassCostSum.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "[][][]20[]"));

		feeAndClassCostSum.add(summaryFeeHeading);
		feeAndClassCostSum.add(summaryFee, "split 2");
		// The fee summary and the edit fee link share a row; the link takes the spare width.
		feeAndClassCostSum.add(feeEditLabel, "al left, growx");
		feeAndClassCostSum.add(summaryFeeDiscounts);
		feeAndClassCostSum.add(enrolmentsToProceed);
		
		// Two equal growing columns; the second row, holding the two summary panels, takes the
		// spare height, and hidemode 3 removes hidden components from the grid.
		panel.setLayout(new MigLayout("wrap 2, hidemode 3", "[grow, fill][grow, fill]", "[][grow, fill][][]"));
		
		panel.add(tagsComponent1, "span 2, growx");
		panel.add(timetableAndTutorSum);
		panel.add(feeAndClassCostSum);
		panel.add(cancelledLabel, "growx, growy");
		panel.add(statusCombo, "growx, growy");
		// newline and span 2 put the message on its own full-width row at a fixed height of 60.
		panel.add(message, "newline, span 2, growx, h 60!");
	}
	
	/**
	 * Builds the VET tab as rows of one or two fields with no wrap setting, so each new row is
	 * started with newline; row constraints are collected as the rows are added and applied at the
	 * end.
	 */
	private void createVETTab(final JPanel panel) {
		
		MigLayout layout = new MigLayout("aligny top","grow","");
		panel.setLayout(layout);
		// One "[]" is appended for each row as it is added, five in all, so the row count in the
		// constraints keeps up with the rows.
		StringBuilder rowConstraints = new StringBuilder();
		
		rowConstraints.append("[]");
		
		ComboBox deliveryModeCombo = new ComboBox();
		deliveryModeCombo.setLabelText("Delivery mode");
		deliveryModeCombo.setPropertyKey("deliveryMode");
		panel.add(deliveryModeCombo, "growx");

        CheckBox suprssAvetmissExport = new CheckBox();
        suprssAvetmissExport.setPropertyKey("suppressAvetmissExport");
        suprssAvetmissExport.setLabelText("Do not report for AVETMISS");
        // The suppress-export checkbox sits beside the delivery mode combo; the 10-pixel bottom
        // gap separates this first row from the funding fields.
        panel.add(suprssAvetmissExport, "growx, gapbottom 10");
		
		rowConstraints.append("[]");

		ComboBox fundingSourceCombo = new ComboBox();
		fundingSourceCombo.setLabelText("Funding source national");
		fundingSourceCombo.setPropertyKey("fundingSource");
		panel.add(fundingSourceCombo, "newline, growx");
		
		TextFieldWithLabel vetFundingSourceStateID = new TextFieldWithLabel();
		vetFundingSourceStateID.setLabelText("Funding source state");
		vetFundingSourceStateID.setPropertyKey("vetFundingSourceStateID");
		panel.add(vetFundingSourceStateID, "growx");
		
		rowConstraints.append("[]");

		TextFieldWithLabel detBookingId = new TextFieldWithLabel();
		detBookingId.setLabelText("DET booking identifier (NSW)");
		detBookingId.setPropertyKey("detBookingId");

		TextFieldWithLabel vetCourseSiteID = new TextFieldWithLabel();
		vetCourseSiteID.setLabelText("Course site identifier (NSW)");
		vetCourseSiteID.setPropertyKey("vetCourseSiteID");

		panel.add(detBookingId, "newline, growx");
		panel.add(vetCourseSiteID, "growx");
		
		rowConstraints.append("[]");
		
		TextFieldWithLabel vetPurchasingContractID = new TextFieldWithLabel();
		vetPurchasingContractID.setLabelText("Purchasing contract identifier");
		vetPurchasingContractID.setPropertyKey("vetPurchasingContractID");
		panel.add(vetPurchasingContractID, "newline, growx");
		
		TextFieldWithLabel vetPurchasingContractScheduleID = new TextFieldWithLabel();
		vetPurchasingContractScheduleID.setLabelText("Purchasing contract schedule identifier");
		vetPurchasingContractScheduleID.setPropertyKey("vetPurchasingContractScheduleID");
		panel.add(vetPurchasingContractScheduleID, "growx");

		rowConstraints.append("[]");
		
		TextFieldWithLabel qualificationHours = new TextFieldWithLabel();
		qualificationHours.setPropertyKey("course.qualification.nominalHours");
		qualificationHours.setLabelText("Qualification hours");
		qualificationHours.setEnabled(false);
		// split 3 packs the qualification, nominal and classroom hour fields into one cell; these
		// and student contact hours are disabled, so they are shown and not edited here.
		panel.add(qualificationHours, "newline, split 3, growx");

		TextFieldWithLabel nominalHours = new TextFieldWithLabel();
		nominalHours.setPropertyKey("nominalHoursProp");
		nominalHours.setLabelText("Nominal hours");
		nominalHours.setEnabled(false);
		panel.add(nominalHours,"growx");
		
		TextFieldWithLabel classroomHours = new TextFieldWithLabel();
		classroomHours.setPropertyKey("classroomHoursProp");
		classroomHours.setLabelText("Classroom hours");
		classroomHours.setEnabled(false);
		panel.add(classroomHours,"growx");

		TextFieldWithLabel studentContactHours = new TextFieldWithLabel();
		studentContactHours.setPropertyKey("studentContactHoursProp");
		studentContactHours.setLabelText("Student contact hours");
		studentContactHours.setEnabled(false);
		// A bare split starts a second shared cell on the same row, holding student contact hours
		// and the editable reportable hours.
		panel.add(studentContactHours, "split, growx");
		
		TextFieldWithLabel reportableHours = new TextFieldWithLabel();
		reportableHours.setPropertyKey("reportableHours");
		reportableHours.setLabelText("Reportable hours");
		panel.add(reportableHours, "growx");
		// Applied only after all components are added, using the five row entries collected above.
		layout.setRowConstraints(rowConstraints.toString());
	}


	/**
	 * Builds a new column model on each call for the training plan list: module code, title and
	 * the module's start and end dates.
	 */
	private PersistentObjectTableColumnModel createTrainingPlansTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(SessionModule.class);
		model.addColumn(new PersistentObjectTableColumn("module.nationalCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("module.title", "Name"));
		model.addColumn(new PersistentObjectTableColumn("module_start_date", "Start date"));
		model.addColumn(new PersistentObjectTableColumn("module_end_date", "End date"));
		return model;
	}
}
