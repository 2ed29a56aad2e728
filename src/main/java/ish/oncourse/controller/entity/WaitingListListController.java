/*
 * Lists waiting-list entries with creation date, student, course and student notes, and adds
 * cog-menu actions for the highlighted rows. One action opens a message editor for the distinct
 * contacts of those rows. The other fills a quick-enrol controller with each contact and its
 * course when that course has current classes. Quick search matches the student's last name, and
 * the student, contact and course relationships are prefetched with each list.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.qe.QEController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;

/**
 * List controller for waiting list records.
 * 
 */

public class WaitingListListController extends ListController<WaitingList> {

	/**
	 * Constructor
	 * @param cc the objectContext
	 * @param sf the SavedFind that has been set
	 */
	public WaitingListListController(final CayenneContext cc, final SavedFind sf) {
		super(WaitingList.class, cc, true, true, true, sf);
	}
	
	public WaitingListListController() {
		super(WaitingList.class, true, true, true);
	}
	
	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> cogItems = new ArrayList<JMenuItem>();

		// The highlighted count is read once and used for both items' labels and enabled state;
		// with none highlighted, both items are disabled.
		int count = highlightedRecordsCount();
		CogItem cog1 = new CogItem(new IActionStrategy() {

			@Override
			public void execute(EventObject e) {
				sendMessages();
			}
		}, null);
		cog1.setEnabled(count > 0);

		// Plural whenever the count is not 1: 0 gives "contacts", 1 gives "contact", 3 gives
		// "contacts".
		cog1.setText("Send message to " + count + " contact" + (count != 1 ? "s" : ""));
		cogItems.add(cog1);
		// A null entry sits between the two actions; the loop below skips it.
		cogItems.add(null);

		CogItem cogEnrol = new CogItem(new IActionStrategy() {

			@Override
			public void execute(EventObject e) {
				enrolStudents();
			}
		}, null);
		cogEnrol.setEnabled(count > 0);

		// Plural only when the count is above 1, so 0 reads "Enrol 0 highlighted student" and 2
		// reads "students".
		cogEnrol.setText("Enrol " + count + " highlighted student" + (count > 1 ? "s" : ""));
		cogItems.add(cogEnrol);

		for (JMenuItem cogItem : cogItems) {
			if (cogItem != null) {
				((PermissibleAction) cogItem.getAction()).setName(cogItem.getText());
				cogItem.addActionListener(this);
			}
		}

		return cogItems;
	}

	private void sendMessages() {
		List<WaitingList> waitingLists = highlightedRecords();
		List<Contact> contacts = new ArrayList<Contact>();

		// Collects each contact once, in row order. A row whose student or contact lookup throws
		// is skipped without a message.
		for (WaitingList wl : waitingLists) {
			try {
				Contact c = wl.getStudent().getContact_2();
				
				if (!contacts.contains(c)) {
					contacts.add(c);
				}
			} catch (Exception e) {
			}
		}
		// The message editor gets no parent and a new dedicated context.
		new MessageEditController(null, ContextManager.getNewDedicatedContext(), contacts);
	}
	
	private void enrolStudents() {
		List<WaitingList> waitingLists = highlightedRecords();
		Map<Contact, Course> studentCourseMap = new HashMap<Contact, Course>();
		
		for (WaitingList waitingList : waitingLists) {
			// Only entries whose course has current classes are kept. Since the map is keyed by
			// contact, a contact with several such entries keeps the course of the last one.
			if (!waitingList.getCourse().getCurrentClasses().isEmpty()) {
				studentCourseMap.put(waitingList.getStudent().getContact_2(), waitingList.getCourse());
			}
		}
		
		if (studentCourseMap.isEmpty()) {
			getFrame().createModalDialog("There are no classes currently available for specified selection.");
		} else {
			QEController qe = controllerManager().createQuickEnrolController();
			// Existing contacts are cleared from the quick-enrol controller before one enrolment
			// is added for each contact-course pair.
			qe.removeAllContacts();
			for (Contact contact : studentCourseMap.keySet()) {
				qe.addEnrolmentForContactAndCourse(contact, studentCourseMap.get(contact));
			}
		}
	}

	@Override
	protected String[] getPrefetches() {
		// Prefetches the relationships used by the student and course columns and by the cog
		// actions.
		return new String[] { "student", "student.contact", "course" };
	}

	/**
	 * Set the columns for the table and what properties are used for the columns
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(WaitingList.class);
		model.addColumn(new PersistentObjectTableColumn("createdOn", "Created on"));
		model.addColumn(new PersistentObjectTableColumn("student.contact.full_name", "Student name"));
		model.addColumn(new PersistentObjectTableColumn("course.name", "Course name"));
		model.addColumn(new PersistentObjectTableColumn("course.code", "Course code"));
		model.addColumn(new PersistentObjectTableColumn("studentNotes", "Student requirements"));
		return model;
	}

	/**
	 * Return a FindProperties object for the Find Action
	 * 
	 * @return the find properties
	 */
	public static FindProperties findProperties() {
		FindProperties p = new FindProperties<WaitingList>(WaitingList.class);
		p.add("createdOn");
		p.add("student.contact.lastName", "Student last name");
		p.add("student.contact.state", "State"); 
		p.add("studentPhones", "Phone number");
		p.add("student.contact.postcode", "Postcode");
		p.add("course.name", "Course name");
		p.add("course.code", "Course code");

		return p;
	}

	/**
	 * 
	 * @see ish.oncourse.controller.RecordController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Waiting List";
	}

	/*
	 * Returns FindProperties
	 */
	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	/**
	 * Create all popup menu actions for the view table
	 * 
	 * @see ListController#initActions()
	 */
	@Override
	protected void initActions() {
		super.initActions(KeyCode.WAITING_LIST);
	}

	/**
	 * Return the list with the names of the reportable entities
	 */
	@Override
	public List<String> getReportableEntities() {
		// The entity name is looked up from the context's resolver, and it is the only reportable
		// entity.
		String entityName = getContext().getEntityResolver().lookupObjEntity(WaitingList.class).getName();
		return Arrays.asList(new String[] { entityName });
	}

	/**
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	@Override
	public void setQuickSearchText(final String searchString) {
		// Quick search matches students whose last name begins with the typed text.
		setFindFilter(CommonExpressionFactory.createExpression(WaitingList.class, "student.contact.lastName", "STRING_BEGINS",
				searchString));
	}
}
