package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.contact.ContactDetailsView;
import ish.oncourse.view.contact.ContactHeaderSimple;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.view.components.SubrecordList;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.DefaultFormatter;

/**
 * Editor of a contact: a person or a company, with the student and tutor roles it holds. The header shows the name,
 * the profile picture and the role buttons; the tabs of the student and tutor roles are shown only while the contact
 * holds the role. The contact's timetable is the last tab.
 */
public class ContactEditController extends EditController<Contact> {

	/**
	 * Name of the action of the add button of the messages list: composing a message to the contact.
	 */
	public static final String CREATE_MESSAGE_ACTION = "create_message_action";

	/**
	 * Relationships fetched with a contact opened for editing.
	 */
	public static final String[] CONTACT_PREFETCHES = { Contact.STUDENT_PROPERTY, Contact.TUTOR_PROPERTY, "student.concessions",
			Contact.TAGGING_RELATIONS_PROPERTY, Contact.CUSTOM_FIELDS_PROPERTY };

	/** Delivery status keys, shown as "undeliverable" check boxes. */
	private static final List<String> DELIVERY_STATUS_KEYS = Arrays.asList(Contact.DELIVERY_STATUS_EMAIL_PROPERTY,
			Contact.DELIVERY_STATUS_SMS_PROPERTY, Contact.DELIVERY_STATUS_POST_PROPERTY);

	private ContactDetailsView view;

	public ContactEditController(ViewController parent, CayenneContext context, Contact record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	/**
	 * Builds the view with the header above the tabs, then adds the timetable and shows the tabs of the roles.
	 */
	@Override
	protected void init() {
		// The contact key code is set before the view is built, as in the other editors.
		keyCode = KeyCode.CONTACT;
		view = new ContactDetailsView(this);
		// The header is bound to this controller like the rest of the view.
		ContactHeaderSimple header = new ContactHeaderSimple(this);
		// The header holds role buttons and the profile picture besides its fields, so it is
		// marked as holding other custom components.
		header.setContainsOtherCustomComponents(true);
		// The header takes the first row of the view's grid and stretches across its width only.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		view.add(header, constraints);
		setViewPanel(view, CONTROL_PANEL_EDIT);
		// The view panel is set first, so the superclass initialises with this view in place.
		super.init();

		TimetableViewController timetableController = new TimetableViewController(this, false, getContext(), getRecord(), null);
		addChild(timetableController);
		// The timetable is created as a child of this editor, sharing its context and record, and
		// its view is placed as the last tab.
		view.setTimetableView((TimetableEditView) timetableController.getEditView());

		// Runs last, once the view, header and timetable exist, so the role events reach fields
		// that are already built.
		updateRoles();
	}

	@Override
	public String[] getPrefetches() {
		return CONTACT_PREFETCHES;
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName(false);
	}

	/**
	 * Shows the current record and the tabs of its roles.
	 */
	@Override
	public void recordChanged() {
		super.recordChanged();
		// The record may have changed roles, for example when a list sets the role of a new
		// contact, so tabs and fields are recomputed.
		updateRoles();
	}

	/**
	 * Shows the tabs and fields of the roles the contact holds: the student tabs, concessions and special needs for a
	 * student; the resume and classes for a tutor; no first name, title, birth date or gender for a company. A role
	 * saved already cannot be taken away, a company cannot take a role and a student or tutor cannot become a
	 * company.
	 */
	private void updateRoles() {
		Contact contact = getRecord();
		boolean student = contact.getIsStudent();
		boolean tutor = contact.getIsTutor();
		boolean company = contact.getIsCompany();
		// Access level for the fields of a held role: 4 when the record can be saved, 1 otherwise.
		// Fields of a role not held get 0 and are not shown.
		int edit = canSave() ? 4 : 1;

		view.showEnrolmentTab(student);
		view.showAvetmissTab(student);
		view.showResumeTab(tutor);
		view.showClassesTab(tutor);
		// Concessions and special needs belong to the student, so they get 0 for any contact that
		// is not one.
		fireEvent(new AccessRightsChangeEvent(this, "student.concessions", student ? edit : 0));
		fireEvent(new AccessRightsChangeEvent(this, "student.specialNeeds", student ? edit : 0));

		for (String key : new String[] { Contact.FIRST_NAME_PROPERTY, Contact.TITLE_PROPERTY, Contact.BIRTH_DATE_PROPERTY,
				Contact.IS_MALE_PROPERTY }) {
			// A company has no first name, title, birth date or gender, so these get 0; the last
			// name stays and is relabelled.
			fireEvent(new AccessRightsChangeEvent(this, key, company ? 0 : edit));
		}
		fireEvent(new CustomPropertyChangeEvent(this, Contact.LAST_NAME_PROPERTY, LABEL_CHANGED, company ? "Company name"
				: "Last name"));

		// The role box is held at 1 for a company, or once the role can no longer be removed.
		fireEvent(new AccessRightsChangeEvent(this, Contact.IS_STUDENT_PROPERTY, !company && contact.canRemoveStudentRole() ? edit : 1));
		fireEvent(new AccessRightsChangeEvent(this, Contact.IS_TUTOR_PROPERTY, !company && contact.canRemoveTutorRole() ? edit : 1));
		// A contact that is a student or tutor cannot switch to a company, so the company box is
		// held at 1.
		fireEvent(new AccessRightsChangeEvent(this, Contact.IS_COMPANY_PROPERTY, student || tutor ? 1 : edit));

		// A message can be composed only to a saved contact.
		fireEvent(new CustomPropertyChangeEvent(this, Contact.MESSAGES_PROPERTY, "ADD_RECORD_ACTION_PROP", isNewRecord() ? ""
				: CREATE_MESSAGE_ACTION));
	}

	/**
	 * Answers the keys the view shows that the contact does not hold as such: the student number in the header, the
	 * outcomes of the student, the waiting lists as HTML, and the delivery statuses as "undeliverable" flags.
	 */
	@Override
	public Object getValueForKey(String key) {
		if ("studentNumber".equals(key)) {
			// For a student numbered 123 the header shows "Student no. 123"; with no student or no
			// number it shows nothing.
			return getRecord().getStudent() == null || getRecord().getStudent().getStudentNumber() == null ? null : "Student no. "
					+ getRecord().getStudent().getStudentNumber();
		}
		if (Contact.OUTCOMES.equals(key)) {
			// A contact that is not a student gets an empty list, never null.
			return getRecord().getStudent() == null ? Collections.<Outcome> emptyList() : getRecord().getStudent().getOutcomes(false);
		}
		if (Contact.WAITINGLIST_COURSE.equals(key)) {
			String waitingLists = (String) getRecord().getValueForKey(key);
			// An empty or missing value gives null. Otherwise the text is wrapped in "<html>" tags
			// so a Swing label renders it as HTML.
			return waitingLists == null || waitingLists.length() == 0 ? null : "<html>" + waitingLists + "</html>";
		}
		if (DELIVERY_STATUS_KEYS.contains(key)) {
			Integer status = (Integer) getRecord().getValueForKey(key);
			// Only a status of DELIVERY_IMPOSSIBLE or above ticks "undeliverable"; a null status
			// counts as deliverable.
			return status != null && status >= Contact.DELIVERY_IMPOSSIBLE;
		}
		return super.getValueForKey(key);
	}

	/**
	 * The year school was completed is shown without a thousands separator.
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if ("student.yearSchoolCompleted".equals(key)) {
			// A plain DefaultFormatter shows the year as its toString, 2005 rather than 2,005.
			return new DefaultFormatter();
		}
		return super.getFormatterForKey(key);
	}

	/**
	 * The role buttons of the header switch the roles; a double click on the profile picture opens it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		Contact contact = getRecord();
		if (Contact.IS_STUDENT_PROPERTY.equals(command)) {
			contact.setIsStudent(!contact.getIsStudent());
		} else if (Contact.IS_TUTOR_PROPERTY.equals(command)) {
			contact.setIsTutor(!contact.getIsTutor());
		} else if (Contact.IS_COMPANY_PROPERTY.equals(command)) {
			// The name moves only when becoming a company; turning a company back into a person
			// leaves the first name empty.
			if (!contact.getIsCompany()) {
				// The company name is kept in the last name: "Ann" "Lee" becomes "Ann Lee".
				String name = contact.getName(true).trim();
				contact.setFirstName(null);
				// A blank name is stored as null rather than an empty string.
				contact.setLastName(name.length() == 0 ? null : name);
				contact.setTitle(null);
			}
			// The flag is toggled only after the name has moved, so getName(true) still reads the
			// person's parts.
			contact.setIsCompany(!contact.getIsCompany());
		} else if ("image_double_clicked_action".equals(command)) {
			openProfilePicture();
			// The picture opens its own editor; the role refresh below is skipped.
			return;
		} else {
			super.actionPerformed(e);
			// Commands not handled here go to the superclass and skip the role refresh below.
			return;
		}
		if (contact.isNewRecord()) {
			// A new contact whose role changed is flagged as edited.
			contact.setIsNewAndEdited(true);
		}
		// Order matters: fields are refreshed from the record first, then access rights are set
		// for the new roles, then the record is validated.
		refreshCustomComponents();
		updateRoles();
		processValidation();
	}

	/**
	 * Opens the profile picture of the contact, or a new one, in the editor of attachments in its profile picture mode.
	 */
	private void openProfilePicture() {
		AttachmentInfo picture = getRecord().getProfilePicture();
		if (picture == null) {
			// With no picture yet, a new attachment is created in this editor's context.
			picture = getContext().newObject(AttachmentInfo.class);
		}
		controllerManager().addController(new AttachmentInfoEditController(this, getContext(), picture, true, true));
	}

	/**
	 * Handles composing a message to the contact, adding a related contact and opening a message delivery; the other
	 * lists are handled as in any editor.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (CREATE_MESSAGE_ACTION.equals(evt.getPropertyName())) {
			// The message editor gets its own fresh context and no parent, so it is not tied to
			// this editor's context.
			new MessageEditController(null, ContextManager.getNewDedicatedContext(), Arrays.asList(getRecord()));
		} else if ("ADD_RECORD_ACTION".equals(evt.getPropertyName()) && evt.getSource() instanceof SubrecordList
				&& ((SubrecordList<?>) evt.getSource()).getObjectClass() == ContactRelation.class) {
			// The relation is created in this editor's context, so it is saved or discarded with
			// the contact.
			ContactRelation relation = getContext().newObject(ContactRelation.class);
			controllerManager().addController(new ContactRelationEditController(this, getContext(), relation, true));
		} else if ("LOAD_RECORD_ACTION".equals(evt.getPropertyName()) && evt.getNewValue() instanceof MessagePerson) {
			// The messages list fetches the deliveries again whenever it is refreshed, so a delivery is saved on its own.
			controllerManager().addController(ControllerFactory.createEditController((MessagePerson) evt.getNewValue(), this, true));
		} else {
			super.propertyChange(evt);
		}
	}
}
