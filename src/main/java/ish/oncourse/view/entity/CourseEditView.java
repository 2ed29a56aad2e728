/*
 * Builds the Swing form for editing a course: name and code fields sit above a tabbed pane with
 * General, Marketing and Notes tabs, plus a VET tab when a preference allows it. Each widget is
 * bound to a record property through setPropertyKey. The sublists show rows through column models
 * that the constructor fills before initComponents wraps them in table models. Preferences are
 * read once, while the form is built, so the offered-only filter and the VET tab do not follow
 * later changes to those preferences.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseRelation;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.cell.TableCellRendererCourseRelation;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class CourseEditView extends TimetabledEditView {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(CourseEditView.class);
	
	/**
	 * Action keys handed to the module and relation lists for their add and remove buttons.
	 */
	public static final String REMOVE_MODULE_ACTION = "remove_module";
    public static final String ADD_MODULE_ACTION = "add_module";
    public static final String REMOVE_COURSE_RELATION_ACTION = "remove_course_relation";
    public static final String ADD_COURSE_RELATION_ACTION = "add_course_relation";
    
    /**
     * initComponents passes the literals "add_courseclass" and "load_courseclass" rather than
     * these constants, so changing a value here alone does not change the class list's actions.
     */
    public static final String ADD_COURSECLASS_ACTION = "add_courseclass";
    public static final String LOAD_COURSECLASS_ACTION = "load_courseclass";
	
    /**
     * Built at declaration but given its columns only in the constructor, before initComponents
     * wraps it in a table model.
     */
    private PersistentObjectTableColumnModel attachmentListModel = new PersistentObjectTableColumnModel(AttachmentInfo.class);
	private PersistentObjectTableColumnModel moduleListModel;
	private PersistentObjectTableColumnModel courseRelationListModel;
	
    /**
     * Kept as a field, unlike the other widgets, because setAddClassEnabled must reach it after
     * construction.
     */
    private SubrecordList<CourseClass> courseClassList;

	/**
	 *  Constructor. Sets up the table column models and the panel components.
	 */
    public CourseEditView(ViewController controller) {
    	// tabbedPane, which initComponents fills, is not declared here and comes from the
    	// superclass, so super must run first.
    	super(controller);

    	// The mime type column has an empty header; it is the first of four attachment columns.
    	attachmentListModel.addColumn(new PersistentObjectTableColumn("mimeType", ""));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("isWebVisible", "Web visible"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("byteSize", "Size"));

		moduleListModel = new PersistentObjectTableColumnModel(Module.class);
		moduleListModel.addColumn(new PersistentObjectTableColumn("nationalCode", "Code"));
		moduleListModel.addColumn(new PersistentObjectTableColumn("title", "Title"));
		// The key IS_MODULE_SHORT_STRING_PROPERTY is used as the property for the Type column,
		// like the plain attribute names around it.
		moduleListModel.addColumn(new PersistentObjectTableColumn("IS_MODULE_SHORT_STRING_PROPERTY", "Type"));
		moduleListModel.addColumn(new PersistentObjectTableColumn("isOffered", "Offered"));

		courseRelationListModel = new PersistentObjectTableColumnModel(CourseRelation.class);
		// The single relation column gets its own renderer instead of the default cell display.
		PersistentObjectTableColumn tblColumn = new PersistentObjectTableColumn("relation_prop","Name");
		tblColumn.setCellRenderer(new TableCellRendererCourseRelation());
		courseRelationListModel.addColumn(tblColumn);

        // Must follow the column set-up above, since initComponents creates table models from
        // these three column models.
        initComponents();
    }

    /**
     * Returns a new model on each call with six columns in fixed order: code, start, end, fee with
     * tax, enrolment count and tutor names.
     */
    private PersistentObjectTableColumnModel createColumnModelForCourseClasses() {
   		PersistentObjectTableColumnModel tableColumnModel = new PersistentObjectTableColumnModel(CourseClass.class);
   	        
   	    tableColumnModel.addColumn(new PersistentObjectTableColumn("code","Code"));
   		tableColumnModel.addColumn(new PersistentObjectTableColumn("startDateTime", "Start date"));
   		tableColumnModel.addColumn(new PersistentObjectTableColumn("endDateTime", "End date"));
   		tableColumnModel.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee inc-GST"));
   		tableColumnModel.addColumn(new PersistentObjectTableColumn("enrolments_count", "Enrolments"));
   		tableColumnModel.addColumn(new PersistentObjectTableColumn("tutor_names", "Tutors"));

   		return tableColumnModel;
   	}	

    /**
     * Creates every widget, binds each to its property, then adds them to the tabs and to this
     * panel; the VET widgets are configured even when their tab is left out.
     */
    private void initComponents() {
    	TextFieldWithLabel courseName = new TextFieldWithLabel();
    	TextFieldWithLabel code = new TextFieldWithLabel();
    	JPanel generalTab = new JPanel();
    	courseClassList = new SubrecordList<>();
    	TextAreaWithLabel printedDescription = new TextAreaWithLabel();
    	CheckBox allowWaitingLists = new CheckBox();
    	CheckBox displayCurrentClasses = new CheckBox();
    	LabelComponent studentsWaitingList = new LabelComponent();
    	TagsComponent tagsComponent = new TagsComponent();
    	JPanel marketingTab = new JPanel();
    	TextAreaWithLabel webDescription = new TextAreaWithLabel();
    	SubrecordList<AttachmentInfo> attachmentList = new SubrecordList<>();
    	// Removing an attachment from the list does not delete it from the database.
    	attachmentList.setRemoveButtonDeletesFromDb(false);
    	JPanel vetTab = new JPanel();
    	CheckBox isVetCourse = new CheckBox();
    	SubrecordList moduleList = new SubrecordList<>();
    	ClairvoyanceField<Qualification> qualificationTitle = new ClairvoyanceField<>(Qualification.class);
    	CheckBox isSufficientForQualification = new CheckBox();
    	TextFieldWithLabel tfFieldOfEducation = new TextFieldWithLabel();
    	TextFieldWithLabel tfNominalHours = new TextFieldWithLabel();
    	TextFieldWithLabel tfLevel = new TextFieldWithLabel();
    	ClairvoyanceField<Qualification> nationalCode = new ClairvoyanceField<>(Qualification.class);
    	JPanel panel = new JPanel();
    	ComboBox status = new ComboBox();
    	status.setPropertyKey("status_prop");
    	status.setLabelText("Status");
    	
    	// Minimum and preferred sizes are the same, 765 by 560.
    	this.setMinimumSize(new Dimension(765,560));
		this.setPreferredSize(new Dimension(765,560));
		courseName.setLabelText("Name");
    	courseName.setPropertyKey("name");
    	code.setLabelText("Code");
    	code.setPropertyKey("code");
    	tabbedPane.setFont(StyleManager.TabPanelFont);
    	generalTab.setOpaque(false);
    	courseClassList.setLabelText("Classes");
    	courseClassList.setObjectClass(CourseClass.class);
    	courseClassList.setPropertyKey("courseClasses");
    	courseClassList.setTableModel(new PersistentObjectTableModel<>(createColumnModelForCourseClasses()));
    	courseClassList.setAddButtonAction("add_courseclass");
    	courseClassList.setLoadRecordAction("load_courseclass");
    	printedDescription.setLabelText("Print brochure description");
    	printedDescription.setPropertyKey("printedBrochureDescription");
    	allowWaitingLists.setLabelText("Allows waiting lists");
    	allowWaitingLists.setPropertyKey("allowWaitingLists");
    	displayCurrentClasses.setLabelText("Display only current classes");
    	displayCurrentClasses.setPropertyKey("display_current_classes");
    	studentsWaitingList.setFont(StyleManager.EntryFieldFont);
    	studentsWaitingList.setPropertyKey("students_waitinglist");
    	// The waiting list label is shown as a link that fires waitinglist_course_action; a second
    	// key is given for suppressing that action.
    	studentsWaitingList.setShowLink(true);
    	studentsWaitingList.setLinkActionKey("waitinglist_course_action");
    	studentsWaitingList.setSuppressActionLinkKey("suppress_waitinglist_course_action");
    	tagsComponent.setPropertyKey("taggingRelations");
    	
    	//
    	//  ---- Main tabbedPane ----
    	//
    	tabbedPane.addTab("General", generalTab);
    	
    	// One column that fills the width. The six row specs match the six rows added below: tags,
    	// waiting list with status, print description, current classes, waiting list link, class
    	// list. The print description and the class list, rows three and six, take the extra
    	// height.
    	generalTab.setLayout(new MigLayout("wrap 1", "[grow, fill]", "[][][fill, grow][][][grow, fill]"));
    	generalTab.add(tagsComponent);
    	// split 2 places the waiting list checkbox and the status combo in one cell, so they share
    	// a row.
    	generalTab.add(allowWaitingLists, "split 2");
    	generalTab.add(status);
    	generalTab.add(printedDescription);
        generalTab.add(displayCurrentClasses);
    	generalTab.add(studentsWaitingList);
    	generalTab.add(courseClassList);
    	marketingTab.setOpaque(false);
    	webDescription.setLabelText("Web description");
    	webDescription.setPropertyKey("webDescription");
    	webDescription.setTextileEnabled(true);
    	attachmentList.setLabelText("Attachments");
    	attachmentList.setRemoveButtonDeletesFromDb(false);
    	attachmentList.setObjectClass(AttachmentInfo.class);
    	attachmentList.setPropertyKey("attachmentInfos");
    	attachmentList.setTableModel(new PersistentObjectTableModel<>(attachmentListModel));
    	// Tabs appear in the order they are added: General, Marketing, Notes, then VET when shown.
    	tabbedPane.addTab("Marketing", marketingTab);
    	
    	SubrecordList<CourseRelation> courseRelationsList = new SubrecordList<CourseRelation>();
    	courseRelationsList.setLabelText("Related courses/products");
        courseRelationsList.setObjectClass(CourseRelation.class);
        courseRelationsList.setPropertyKey("related_courses");
        courseRelationsList.setTableModel(new PersistentObjectTableModel<>(courseRelationListModel));
        // The relation list gets null as its load action, while the class list loads records
        // through load_courseclass.
        courseRelationsList.setLoadRecordAction(null);
        courseRelationsList.setAddButtonAction(ADD_COURSE_RELATION_ACTION);
        courseRelationsList.setRemoveButtonAction(REMOVE_COURSE_RELATION_ACTION);        
    	
        marketingTab.setLayout(new MigLayout("wrap 1", "[fill, grow]", "[fill, grow]"));
    	marketingTab.add(webDescription);
    	// Attachments and related courses share one row, side by side, with a gap of 20 after the
    	// attachments.
    	marketingTab.add(attachmentList, "split 2, gapafter 20");
    	marketingTab.add(courseRelationsList);
    	vetTab.setOpaque(false);
    	isVetCourse.setLabelText("VET course");
    	isVetCourse.setPropertyKey("isVET");

    	// notes
    	TextAreaWithLabel notes = new TextAreaWithLabel();
    	notes.setPropertyKey("notes");
    	// The notes area has an empty label, since the tab name already says what it holds.
    	notes.setLabelText("");
    	JPanel notesPanel = new JPanel();
    	notesPanel.setOpaque(false);
    	notesPanel.setLayout(new MigLayout("fill"));
    	notesPanel.add(notes, "grow");
    	tabbedPane.addTab("Notes",notesPanel);

    	moduleList.setAddButtonAction(ADD_MODULE_ACTION);
    	moduleList.setLabelText("Modules / Units Of Competency");
    	moduleList.setObjectClass(Module.class);
    	moduleList.setPropertyKey("modules");
    	moduleList.setTableModel(new PersistentObjectTableModel<>(moduleListModel));
    	moduleList.setRemoveButtonAction(REMOVE_MODULE_ACTION);
    	// The module list accepts dropped items as well as its add button.
    	moduleList.setDropAllowed(true);
    	qualificationTitle.setLabelText("Qualification");
    	qualificationTitle.setDisplayFieldPropertyKey("title");
    	qualificationTitle.setPropertyKey("qualification");
        // With the offered-only preference on, the qualification lookup only matches records whose
        // isOffered is true.
        if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
	        qualificationTitle.setExpression(ExpressionFactory.matchExp("isOffered",
				Boolean.valueOf(true)));
        }
    	
        Label nonOfferedWarning=new Label();
    	nonOfferedWarning.setText("Due to selected preference this field does not allow you to enter non-offered modules.");
    	nonOfferedWarning.setForeground(Color.BLUE.darker());
    	// The warning is hidden unless the same preference that filters the lookups is on.
    	if(!PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications())
    	{
    		nonOfferedWarning.setVisible(false);
    	}
    	
    	isSufficientForQualification.setLabelText("Satisfies requirements for complete qualification");
    	isSufficientForQualification.setPropertyKey("isSufficientForQualification");
    	tfFieldOfEducation.setLabelText("Field of education");
    	tfFieldOfEducation.setPropertyKey("fieldOfEducation");
    	tfNominalHours.setLabelText("Reportable hours");
    	tfNominalHours.setPropertyKey("reportableHours");
    	// Level is read-only and follows the path qualification.level, so it shows the level of
    	// whatever qualification is chosen.
    	tfLevel.setEnabled(false);
    	tfLevel.setLabelText("Level");
    	tfLevel.setPropertyKey("qualification.level");
    	nationalCode.setLabelText("National code");
    	nationalCode.setDisplayFieldPropertyKey("nationalCode");
    	// Both nationalCode and qualificationTitle bind to "qualification", so choosing by code or
    	// by title sets the same relation and only the displayed property differs.
    	nationalCode.setPropertyKey("qualification");
    	if (PreferenceController.getController().getUseOnlyOfferedModulesAndQualifications()) {
    		nationalCode.setExpression(ExpressionFactory.matchExp("isOffered",
				Boolean.valueOf(true)));
	    	
    	}
    	
    	// Only when the RTO preference is on is the VET tab added; otherwise its widgets stay
    	// unattached. The tab gets a ViewTabAction keyed to the VET course code.
    	if(PreferenceController.getController().getShowRTOGUI())
    	{
	    	tabbedPane.addTab("VET", vetTab, new ViewTabAction(KeyCode.VET_COURSE));
	    	// Three columns. Row one holds code, title and level. The warning and the sufficiency
	    	// checkbox each span a full row. Row four holds the VET flag, field of education and
	    	// hours. The module list spans the fifth row, which is the only one that grows.
	    	vetTab.setLayout(new MigLayout("wrap 3", "[grow, fill][grow, fill][fill]", "[][][][][grow, fill]"));
	    	vetTab.add(nationalCode);
	    	vetTab.add(qualificationTitle);
	    	vetTab.add(tfLevel);

	    	vetTab.add(nonOfferedWarning, "span 3");
	    	vetTab.add(isSufficientForQualification, "span 3");
	    	vetTab.add(isVetCourse);
	    	vetTab.add(tfFieldOfEducation);
	    	vetTab.add(tfNominalHours);
	    	vetTab.add(moduleList, "span 3");
    	}
    	
    	panel.setOpaque(false);
    	
    	// The name and code share the first row, and the tabbed pane takes the second row, which
    	// grows with the window.
    	this.setLayout(new MigLayout("wrap 1", "[fill, grow]", "[][fill, grow]"));
    	this.add(courseName, "split 2");
    	this.add(code);
    	this.add(tabbedPane);

    }
    /**
     * Enables or disables the Classes list's add button; courseClassList is set up in the
     * constructor, so it can be called any time after construction.
     */
    public void setAddClassEnabled(boolean enabled) {
		courseClassList.setAddButtonEnabled(enabled);
	}
}
