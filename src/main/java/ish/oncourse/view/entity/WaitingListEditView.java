/*
 * Edits a waiting-list entry in two tabs: General picks a student contact, the number of students,
 * a course by code or name, and a list of sites; Notes holds student notes and private notes. The
 * constructor fills the site table's column model and wraps it in a table model before
 * initComponents runs, because that method hands the model to the site list. The site list's add
 * and remove buttons get the action keys defined as constants here.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;

public class WaitingListEditView extends ViewPanel {
	
	private static final long serialVersionUID = 1L;
	
   		/**
   		 * These are the action keys given to the site list's remove and add buttons below.
   		 */
   		public static final String REMOVE_SITE_ACTION = "remove_site";
		public static final String ADD_SITE_ACTION = "add_site";
		
		private PersistentObjectTableModel<Site> siteListModel;
		/**
		 * Created empty here; the constructor adds the name, suburb and postcode columns before
		 * wrapping it in siteListModel.
		 */
		private PersistentObjectTableColumnModel siteListColumnModel = new PersistentObjectTableColumnModel(Site.class);

	    private CustomComponent generalTab;
		private CustomComponent notesTab;
		
		private ClairvoyanceField<Contact> contactName;
		private ClairvoyanceField<Course> courseCode;
		private ClairvoyanceField<Course> courseName;
		private SubrecordList<Site> siteList;
		private TabbedPanel tabPane;
	
		private TextFieldWithLabel numberOfStudents;
		
		private TextAreaWithLabel tfDescription;
		private TextAreaWithLabel tfDescription1;
		
		public WaitingListEditView(EditController<?> controller) {
			super(controller);
	        
	       	siteListColumnModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
	    	siteListColumnModel.addColumn(new PersistentObjectTableColumn("suburb", "Suburb"));
	    	siteListColumnModel.addColumn(new PersistentObjectTableColumn("postcode", "Postcode"));
	        // This has to come before initComponents, which passes siteListModel to the site list;
	        // in the other order the list would receive null.
	        siteListModel = new PersistentObjectTableModel<Site>(siteListColumnModel);
	      	
	      	//create GUI
	    	this.initComponents();
		}
		
		
	    /**
	     * This method is called from within the constructor to
	     * initialize the form.
	     */
	    private void initComponents()
	    {
	        tabPane = new TabbedPanel();
	        generalTab = new CustomComponent<Contact>();
	        contactName = new ClairvoyanceField<Contact>(Contact.class);
	        numberOfStudents = new TextFieldWithLabel();
	        courseCode = new ClairvoyanceField<Course>(Course.class);
	        courseName = new ClairvoyanceField<Course>(Course.class);
	        siteList = new SubrecordList<Site>(KeyCode.SITE);
	        notesTab = new CustomComponent<Contact>();
	        tfDescription = new TextAreaWithLabel();
	        tfDescription1 = new TextAreaWithLabel();
	
	        // Tab captions use the shared StyleManager tab font.
	        tabPane.setFont(StyleManager.TabPanelFont);
	
	        generalTab.setOpaque(false);
	        generalTab.setContainsOtherCustomComponents(true);
	
	        contactName.setLabelText("Student's last name");
	        contactName.setDisplayFieldPropertyKey("lastName");
	        contactName.setPropertyKey("contact_prop");
	        // A Cayenne expression matching contacts whose isStudent is true is given to this
	        // field.
	        contactName.setExpression(ExpressionFactory.matchExp("isStudent", true));
	
	        numberOfStudents.setLabelText("Number of students");
	        numberOfStudents.setPropertyKey("studentCount");
	
	        courseCode.setLabelText("Course code");
			courseCode.setDisplayFieldPropertyKey("code");
			// The code and name fields both bind to course, so either one can set the same course.
			courseCode.setPropertyKey("course");
	
	        courseName.setLabelText("Course name");
			courseName.setDisplayFieldPropertyKey("name");
			courseName.setPropertyKey("course");
	
	        siteList.setAddButtonAction(ADD_SITE_ACTION);
	        siteList.setLabelText("Sites");
	        siteList.setObjectClass(Site.class);
	        siteList.setPropertyKey("sites");
	        siteList.setTableModel(siteListModel);
	        siteList.setRemoveButtonAction(REMOVE_SITE_ACTION);
	
	
	        tabPane.addTab("General", generalTab);
	
	        // Rows are filled as follows: the contact across both cells, the student count alone
	        // because of its wrap, code beside name, then the site list across both cells in the
	        // growing fourth row.
	        generalTab.setLayout(new MigLayout("wrap 2", "grow, fill", "[][][][grow, fill]"));
	
	        generalTab.add(contactName,"span 2");
	        generalTab.add(numberOfStudents, "wrap");
	        generalTab.add(courseCode);
	        generalTab.add(courseName);
	        generalTab.add(siteList, "span 2");
	
	
	        notesTab.setOpaque(false);
	        notesTab.setContainsOtherCustomComponents(true);
	
	        tfDescription.setLabelText("Student notes");
	        tfDescription.setPropertyKey("studentNotes");
	
	        tfDescription1.setLabelText("Private notes");
	        tfDescription1.setPropertyKey("notes");
	
	        tabPane.addTab("Notes", notesTab);
	
	        // wrap 1 stacks the two notes areas one above the other.
	        notesTab.setLayout(new MigLayout("wrap 1", "grow, fill", "grow, fill"));
	
	        notesTab.add(tfDescription);
	        notesTab.add(tfDescription1);
	
	
	        // The tab panel fills a single cell with no side insets and a 10 px top gap, with a
	        // minimum size of 400 by 300 px.
	        setLayout(new MigLayout("wrap 1", "0[grow, fill, 400::]0", "10[grow, fill, 300::]0"));
	
		    add(tabPane);
	    }
 
}
