/*
 * Builds the edit form for a traineeship record: a name and code row above a tabbed pane with
 * General and Web tabs, plus a VET tab when the RTO preference is on. The constructor first
 * prepares the column models for attachments, modules and course relations, then calls
 * initComponents, which hands those models to subrecord lists. That order matters, because
 * initComponents would otherwise receive null models. Each control is given a property key naming
 * the record property it shows. The tabbed pane itself is inherited from the TimetabledEditView
 * chain. Preferences are read while the form is built, so the qualification filters and the VET
 * tab follow the preferences in force at construction time.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseRelation;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.cell.TableCellRendererCourseRelation;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * The view for the Traineeship entity.
 */
public class TraineeshipEditView extends TimetabledEditView {
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Logger.getLogger(TraineeshipEditView.class);

	/**
	 * Action names are public so code outside the view can use the same strings that the module
	 * list's add and remove buttons are given further down.
	 */
	public static final String REMOVE_MODULE_ACTION = "remove_module";
	public static final String ADD_MODULE_ACTION = "add_module";
	
	/**
	 * These column models are fields because the constructor builds them before initComponents
	 * runs, and initComponents then wraps each one in a PersistentObjectTableModel.
	 */
	private PersistentObjectTableColumnModel attachmentListModel;
	private PersistentObjectTableColumnModel moduleListModel;
	private PersistentObjectTableColumnModel courseRelationListModel;

	/**
	 * Constructs an instance of TraineeshipEditView.
	 *
	 * @param vc the ViewController associated with this view.
	 */
	public TraineeshipEditView(ViewController vc) {
		super(vc);
		
		// Attachment rows get four columns; the mimeType column has an empty header.
		attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
		attachmentListModel.addColumn(
			new PersistentObjectTableColumn("mimeType", ""));
		attachmentListModel.addColumn(
			new PersistentObjectTableColumn("name", "Name"));
		attachmentListModel.addColumn(
			new PersistentObjectTableColumn("isWebVisible", "Web visible"));
		attachmentListModel.addColumn(
			new PersistentObjectTableColumn("byteSize", "Size"));
		
		moduleListModel = new PersistentObjectTableColumnModel(Module.class);
		moduleListModel.addColumn(
			new PersistentObjectTableColumn("nationalCode", "Code"));
		moduleListModel.addColumn(
			new PersistentObjectTableColumn("title", "Title"));
		// The type column reads the property named IS_MODULE_SHORT_STRING_PROPERTY as it stands.
		moduleListModel.addColumn(
			new PersistentObjectTableColumn("IS_MODULE_SHORT_STRING_PROPERTY", "Type"));
		moduleListModel.addColumn(
			new PersistentObjectTableColumn("isOffered", "Offered"));
		
		courseRelationListModel = new PersistentObjectTableColumnModel(CourseRelation.class);
		// Course relations get a single column whose cells are drawn by
		// TableCellRendererCourseRelation rather than the default renderer.
		PersistentObjectTableColumn tableColumnCourseRelation = new PersistentObjectTableColumn("relation_prop", "Name");
		tableColumnCourseRelation.setCellRenderer(new TableCellRendererCourseRelation());
		
		this.courseRelationListModel.addColumn(tableColumnCourseRelation);
		
		// Must stay last: initComponents reads all three column models assigned above.
		initComponents();
	}
	
	/**
	 * Column model over Enrolment rows, following paths from each enrolment to its student's
	 * contact name and to its class's start and end times.
	 */
	private PersistentObjectTableColumnModel createColumnModelForCourseClasses() {
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(Enrolment.class);
		columnModel.addColumn(new PersistentObjectTableColumn("student.contact.contactName", "Name"));
		columnModel.addColumn(new PersistentObjectTableColumn("courseClass.startDateTime", "Start date"));
		columnModel.addColumn(new PersistentObjectTableColumn("courseClass.endDateTime", "End date"));
		
		return columnModel;
	}
	
	/**
	 * Column model over Session rows: the start date-time, a durationProperty column, and the room
	 * name reached through the room relation.
	 */
	private PersistentObjectTableColumnModel createColumnModelForSessions() {
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(Session.class);
		columnModel.addColumn(new PersistentObjectTableColumn("startDatetime", "Start date and time"));
		
		PersistentObjectTableColumn ptcDuration = new PersistentObjectTableColumn("durationProperty", "Duration");
		columnModel.addColumn(ptcDuration);
		
		columnModel.addColumn(new PersistentObjectTableColumn("room.name", " Room "));
		
		return columnModel;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		TextFieldWithLabel firstName = new ish.view.components.TextFieldWithLabel();
		TextFieldWithLabel code = new ish.view.components.TextFieldWithLabel();
		JPanel generalTab = new JPanel();
		SubrecordList<CourseClass> courseClassList = new SubrecordList<CourseClass>();
		TextAreaWithLabel printedDescription = new TextAreaWithLabel();
		CheckBox allowWaitingLists = new CheckBox();
		CheckBox shownOnline = new CheckBox();
		TagsComponent tagsComponent = new TagsComponent();
		JPanel marketingTab = new JPanel();
		TextAreaWithLabel webDescription = new ish.view.components.TextAreaWithLabel();
		SubrecordList<AttachmentInfo> attachmentList = new SubrecordList<AttachmentInfo>();
		attachmentList.setRemoveButtonDeletesFromDb(false);
		JPanel vetTab = new JPanel();
		CheckBox currentlyOffered = new CheckBox();

		SubrecordList<Module> moduleList = new SubrecordList<Module>();
		ClairvoyanceField<Qualification> qualificationTitle = new ClairvoyanceField<Qualification>(Qualification.class);
		CheckBox sufficientForQualification = new CheckBox();
		TextFieldWithLabel tfNominalHours = new TextFieldWithLabel();
		TextFieldWithLabel tfLevel = new TextFieldWithLabel();
		ClairvoyanceField<Qualification> nationalCode = new ClairvoyanceField<Qualification>(Qualification.class);
		
		firstName.setLabelText("Name");
		firstName.setPropertyKey("name");

		code.setLabelText("Code");
		code.setPropertyKey("code");
		
		currentlyOffered.setPropertyKey("currentlyOffered");
		currentlyOffered.setLabelText("Currently offered");

		tabbedPane.setFont(StyleManager.TabPanelFont);
		// Non-opaque tabs let the tabbed pane's own background show through.
		generalTab.setOpaque(false);
		
		courseClassList.setLabelText("Enrolments");
		courseClassList.setObjectClass(CourseClass.class);
		courseClassList.setPropertyKey("enrolments");
		// Rows come from the record's enrolments property and are shown through the Enrolment
		// column model built above.
		courseClassList.setTableModel(new PersistentObjectTableModel(createColumnModelForCourseClasses()));

		printedDescription.setLabelText("Print brochure description");
		printedDescription.setPropertyKey("printedBrochureDescription");
		
		allowWaitingLists.setLabelText("Allows waiting lists");
		allowWaitingLists.setPropertyKey("allowWaitingLists");

		tagsComponent.setPropertyKey("taggingRelations");
		
		tabbedPane.addTab("General", generalTab);
		
		// Single column: tags first, then both checkboxes sharing one row through split 2, then
		// the printed description and the enrolment list, the last two rows growing to fill the
		// height.
		generalTab.setLayout(new net.miginfocom.swing.MigLayout("wrap 1", "[grow, fill]", "[][][fill, grow][grow, fill]"));
		generalTab.add(tagsComponent);
		generalTab.add(allowWaitingLists, "split 2");
		generalTab.add(currentlyOffered);
		generalTab.add(printedDescription);
		generalTab.add(courseClassList);
		
		marketingTab.setOpaque(false);
		
		shownOnline.setLabelText("Show this course on the website");
		shownOnline.setPropertyKey("isShownOnWeb");

		
		webDescription.setLabelText("Web description");
		webDescription.setPropertyKey("webDescription");
		webDescription.setTextileEnabled(true);
		
		attachmentList.setLabelText("Attachments");
		attachmentList.setRemoveButtonDeletesFromDb(false);
		attachmentList.setObjectClass(AttachmentInfo.class);
		attachmentList.setPropertyKey("attachmentInfos");
		attachmentList.setTableModel(new PersistentObjectTableModel(attachmentListModel));
		
		
		tabbedPane.addTab("Web", marketingTab);
		
		SubrecordList<CourseRelation> courseRelationsList = new SubrecordList<CourseRelation>();
		courseRelationsList.setLabelText("Related courses/products");
		courseRelationsList.setObjectClass(CourseRelation.class);
		courseRelationsList.setPropertyKey("related_courses");
		courseRelationsList.setTableModel(new PersistentObjectTableModel(courseRelationListModel));
		// No load-record action is given for the relations list; add and remove use the named
		// actions add_course_relation and remove_course_relation.
		courseRelationsList.setLoadRecordAction(null);
		courseRelationsList.setAddButtonAction("add_course_relation");
		courseRelationsList.setRemoveButtonAction("remove_course_relation");
		// A single column. The first row keeps its preferred height, and every later row grows
		// and fills.
		marketingTab.setLayout(new net.miginfocom.swing.MigLayout("wrap 1", "[fill, grow]", "[][fill, grow]"));
		marketingTab.add(shownOnline);
		marketingTab.add(webDescription);
		// Attachments and related courses share the last row through split 2, with a 20-pixel gap
		// after the attachment list.
		marketingTab.add(attachmentList, "split 2, gapafter 20");
		marketingTab.add(courseRelationsList);
		
		vetTab.setOpaque(false);
		
		moduleList.setAddButtonAction(ADD_MODULE_ACTION);
		moduleList.setLabelText("Modules / Units Of Competency");
		moduleList.setObjectClass(Module.class);
		moduleList.setPropertyKey("modules");
		moduleList.setTableModel(new PersistentObjectTableModel(moduleListModel));
		moduleList.setRemoveButtonAction(REMOVE_MODULE_ACTION);
		// Modules can be dropped onto the list as well as added through ADD_MODULE_ACTION.
		moduleList.setDropAllowed(true);
		
		qualificationTitle.setLabelText("Qualification");
		qualificationTitle.setDisplayFieldPropertyKey("title");
		// The title field and the national code field below both use the qualification property;
		// they differ only in which qualification property each displays.
		qualificationTitle.setPropertyKey("qualification");

		// When the preference limits choices to offered items, lookups match only qualifications
		// whose isOffered is true; otherwise no filter expression is set.
		if(PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
			qualificationTitle.setExpression(ExpressionFactory.matchExp("isOffered", true));
		}

		sufficientForQualification.setLabelText("Satisfies requirements for complete qualification");
		sufficientForQualification.setPropertyKey("isSufficientForQualification");
		
		tfNominalHours.setLabelText("Reportable hours");
		tfNominalHours.setPropertyKey("reportableHours");
		
		// Level is disabled and follows the path qualification.level, so it shows the chosen
		// qualification's level without being edited here.
		tfLevel.setEnabled(false);
		tfLevel.setLabelText("Level");
		tfLevel.setPropertyKey("qualification.level");
		
		nationalCode.setLabelText("National code");
		nationalCode.setDisplayFieldPropertyKey("nationalCode");
		nationalCode.setPropertyKey("qualification");
		if(PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
			nationalCode.setExpression(ExpressionFactory.matchExp("isOffered", true));
		}
		

		// The VET tab is added only when the RTO GUI preference is on, with a ViewTabAction for
		// KeyCode.VET_COURSE; its contents below are built either way.
		if (PreferenceController.getController().getShowRTOGUI()) {
			tabbedPane.addTab("VET", vetTab, new ViewTabAction(KeyCode.VET_COURSE));
		}
		
		// Three equal growing columns. National code, title and level fill the first row. The
		// sufficiency checkbox spans two columns beside reportable hours. The module list then
		// spans all three in the growing third row.
		vetTab.setLayout(new net.miginfocom.swing.MigLayout("wrap 3", "[grow, fill][grow, fill][grow, fill]", "[][][grow, fill]"));
		vetTab.add(nationalCode);
		vetTab.add(qualificationTitle);
		vetTab.add(tfLevel);
		
		vetTab.add(sufficientForQualification, "span 2");
		vetTab.add(tfNominalHours);
		vetTab.add(moduleList, "span 3");
		
		// Outer layout: one column at least 800 pixels wide. The first row splits name and code,
		// with code fixed at 150 pixels. The second row holds the tabbed pane, growing with a
		// 500-pixel minimum height.
		this.setLayout(new net.miginfocom.swing.MigLayout("wrap 1", "grow, fill, 800::", "[][grow, fill, 500::]"));
		this.add(firstName, "split 2, grow");
		this.add(code, "grow, w 150!");
		this.add(tabbedPane);
	}
}
