/*
 * Lists contacts in a taggable list and, by the runtime class of the instance, narrows itself to
 * students or tutors. The two private role checks drive each variation: the base query filter, the
 * plural title, which tag groups feed the search tree, and the role set on a record created from
 * the list. Quick search filters by email or by name. The cog menu offers a message to the
 * highlighted records and tutor pay for them, and the pay item is enabled only when every
 * highlighted contact is a tutor.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.ViewController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * List of contacts. Its subclasses {@link StudentListController} and {@link TutorListController} list only the
 * students or the tutors, and a record created from them takes that role.
 */
public class ContactListController extends TaggableListController<Contact> {

	public ContactListController() {
		super(Contact.class, true, true, true);
	}

	private boolean listsStudents() {
		// The role comes from the runtime class, so a further subclass of StudentListController
		// also counts as a student list.
		return this instanceof StudentListController;
	}

	private boolean listsTutors() {
		return this instanceof TutorListController;
	}

	@Override
	public Expression getBaseQueryFilter() {
		// The student check comes first; a plain contact list gets null here rather than a match
		// expression, while each subclass restricts to one role flag set to true.
		if (listsStudents()) {
			return ExpressionFactory.matchExp(Contact.IS_STUDENT_PROPERTY, Boolean.TRUE);
		} else if (listsTutors()) {
			return ExpressionFactory.matchExp(Contact.IS_TUTOR_PROPERTY, Boolean.TRUE);
		}
		return null;
	}

	@Override
	public String getPluralEntityName() {
		// The same order of checks as the filter, giving Students, Tutors or Contacts.
		return listsStudents() ? "Students" : listsTutors() ? "Tutors" : "Contacts";
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		// The type column and the three delivery columns get empty headers; columns are indexed in
		// the order they are added, so the sort index 1 below is the Name column.
		model.addColumn(new PersistentObjectTableColumn(Contact.TYPE_PROP, ""));
		model.addColumn(new PersistentObjectTableColumn("full_name", "Name"));
		model.addColumn(new PersistentObjectTableColumn(Contact.STREET_PROPERTY, "Street"));
		model.addColumn(new PersistentObjectTableColumn(Contact.SUBURB_PROPERTY, "Suburb"));
		model.addColumn(new PersistentObjectTableColumn(Contact.POSTCODE_PROPERTY, "Postcode"));
		model.addColumn(new PersistentObjectTableColumn("phones", "Phones"));
		model.addColumn(new PersistentObjectTableColumn(Contact.EMAIL_PROPERTY, "Email"));
		model.addColumn(new PersistentObjectTableColumn(Contact.WILL_RECEIVE_EMAIL, ""));
		model.addColumn(new PersistentObjectTableColumn(Contact.WILL_RECEIVE_SMS, ""));
		model.addColumn(new PersistentObjectTableColumn(Contact.WILL_RECEIVE_POST, ""));
		// Sorted by name.
		model.setSortColumn(1, true);
		return model;
	}

	/**
	 * A new FindProperties is built on every call; the last two entries search by tag.
	 */
	public static FindProperties findProperties() {
		FindProperties<Contact> p = new FindProperties<Contact>(Contact.class);
		p.add("firstName", "First name");
		p.add("lastName", "Last name / company name");
		p.add("isCompany", "Company");
		p.add("isStudent", "Student");
		p.add("isTutor", "Tutor");
		p.add("birthDate", "Birth date");
		p.add(Contact.FIND_PROP_AGE, "Age");
		p.add("street", "Street");
		p.add("suburb", "Suburb");
		p.add("state", "State");
		p.add("postcode", "Postcode");
		p.add("email", "Email");
		p.add("mobilePhone", "Mobile phone");
		p.add("homePhone", "Home phone");
		p.add("workPhone", "Work phone");
		p.add(Contact.DELIVERY_EMAIL, "Email delivery");
		p.add(Contact.DELIVERY_SMS, "SMS delivery");
		p.add(Contact.DELIVERY_POST, "Postal delivery");
		p.add("createdOn", "Created");
		p.add("tag_find_prop", "Tagged with");
		p.add("any_tag_find_prop", "Tagged with (including children)");
		return p;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.CONTACT);
	}

	/**
	 * The tag groups of contacts, and those of the students and tutors listed. Students and tutors are tagged through
	 * their contact.
	 */
	@Override
	protected void initSearchTree() {
		// Contact groups are always gathered; Student groups are skipped only for the tutor list
		// and Tutor groups only for the student list, so the plain contact list gathers all three.
		List<Class<? extends Taggable>> types = new ArrayList<Class<? extends Taggable>>();
		types.add(Contact.class);
		if (!listsTutors()) {
			types.add(Student.class);
		}
		if (!listsStudents()) {
			types.add(Tutor.class);
		}
		// A group returned for more than one type is kept once, in first-seen order, and every
		// tree is added under TaggableClasses.CONTACT.
		Set<Tag> groups = new LinkedHashSet<Tag>();
		for (Class<? extends Taggable> type : types) {
			groups.addAll(TagRequirement.getTagGroupsFor(type));
		}
		for (Tag group : groups) {
			getSearchTreeModel().addTagTree(group, null, TaggableClasses.CONTACT, null);
		}
	}

	/**
	 * Finds the contacts by name ("Lee, A" or "Ann Le"), or by email when the text holds an "@".
	 */
	@Override
	public void setQuickSearchText(String searchString) {
		// An '@' anywhere selects email search, e.g. "ann@" matches emails starting with ann@ in
		// any case; searchString must not be null, and it is joined to '%' as typed.
		if (searchString.indexOf('@') >= 0) {
			setFindFilter(ExpressionFactory.likeIgnoreCaseExp(Contact.EMAIL_PROPERTY, searchString + "%"));
		} else {
			setFindFilter(Contact.createNameExpressionToSearchContacts(searchString, null));
		}
	}

	@Override
	protected String[] getPrefetches() {
		// Each contact's student and tutor relations are fetched with the list query.
		return new String[] { Contact.STUDENT_PROPERTY, Contact.TUTOR_PROPERTY };
	}

	/**
	 * A contact created from the list of students or of tutors takes that role.
	 */
	@Override
	public ViewController newRecord() {
		ViewController editor = super.newRecord();
		// Only a ContactEditController from a student or tutor list is changed; a plain contact
		// list returns the editor untouched, and after the flag is set the editor is told its
		// record changed.
		if (editor instanceof ContactEditController && (listsStudents() || listsTutors())) {
			Contact contact = ((ContactEditController) editor).getRecord();
			if (listsStudents()) {
				contact.setIsStudent(true);
			} else {
				contact.setIsTutor(true);
			}
			((ContactEditController) editor).recordChanged();
		}
		return editor;
	}

	/**
	 * Sending a message to the highlighted contacts, and generating the pay of the highlighted tutors.
	 */
	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> cogItems = new ArrayList<JMenuItem>();
		// The count is read once when the menu is built, so labels and enabled states reflect the
		// highlight at that moment: 1 gives "Send message to 1 contact", 3 gives "contacts".
		int count = highlightedRecordsCount();

		CogItem cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				// The message editor gets a new dedicated context and the records highlighted when
				// the item is chosen.
				new MessageEditController(null, ContextManager.getNewDedicatedContext(), highlightedRecords());
			}
		}, null);
		cogItem.setEnabled(count > 0);
		cogItem.setText("Send message to " + count + " contact" + (count == 1 ? "" : "s"));
		cogItems.add(cogItem);

		cogItem = new CogItem(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				generatePayslips();
			}
		}, null);
		// Both conditions are needed: with nothing highlighted, allHighlightedAreTutors returns
		// true because its loop never runs.
		cogItem.setEnabled(count > 0 && allHighlightedAreTutors());
		cogItem.setText("Generate tutor pay for " + count + " tutor" + (count == 1 ? "" : "s") + "...");
		cogItems.add(cogItem);

		// Each item's action is named after its label and this controller listens to it; the cast
		// requires every item's action to be a PermissibleAction.
		for (JMenuItem menuItem : cogItems) {
			((PermissibleAction) menuItem.getAction()).setName(menuItem.getText());
			menuItem.addActionListener(this);
		}
		return cogItems;
	}

	private boolean allHighlightedAreTutors() {
		// Stops at the first contact whose tutor flag is false.
		for (Contact contact : highlightedRecords()) {
			if (!contact.getIsTutor()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Payroll is licence-gated; without the licence only a dialog is shown.
	 */
	private void generatePayslips() {
		// The licence flag is read on each call, not when the menu is built.
		if (!PreferenceController.getController().getLicensePayroll()) {
			getFrame().createModalDialog("This function is not available with your current license. "
					+ "Please contact Examplesoft to enable this feature");
			return;
		}
		// The dialog controller is created with this list as its parent; nothing here keeps a
		// reference to it.
		new PayslipGenerationDialogController(this);
	}
}
