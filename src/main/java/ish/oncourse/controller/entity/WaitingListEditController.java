/*
 * Edits a waiting-list entry, joining it to a student through a contact chosen in the view under
 * CONTACT_PROPERTY. getValueForKey() and setValueForKey() turn that key into reads and writes of
 * the record's student, and validation requires a contact and a course that allows waiting lists.
 * propertyChange() handles adding sites, through a modal that lists sites not yet linked, and
 * removing sites from the record's site relationship.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.WaitingListEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ManyToManyModal;
import ish.view.components.SubrecordList;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Controller class for Edit view regarding the WaitingList
 * 
 */

public class WaitingListEditController extends EditController<WaitingList> {

	private static Logger logger = Logger.getLogger(WaitingListEditController.class);

	/**
	 * Controller key for the contact; it is not stored on the record and maps to the record's
	 * student.
	 */
	public static final String CONTACT_PROPERTY = "contact_prop";

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            parent view controller
	 * @param context
	 *            the object context to use
	 * @param record
	 *            the WaitingList record to edit
	 * @param isModal
	 *            flag for modal dialog
	 * @throws NullPointerException
	 */
	public WaitingListEditController(final ViewController parent, final CayenneContext context, final WaitingList record, final Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {
		keyCode = KeyCode.WAITING_LIST;

		// New entries count one student. Saved entries route their current contact back through
		// setValueForKey(), which flags it as a student if needed and sets the record's student to
		// the copy in this context.
		if (getRecord().isNewRecord()) {
			getRecord().setStudentCount(1);
		} else {
			setValueForKey(CONTACT_PROPERTY, getRecord().getStudent().getContact_2());
		}

		setViewPanel(new WaitingListEditView(this), "CONTROL_PANEL_EDIT");

		super.init();
		
		// Sent after super.init() so the event follows the base set-up.
		fireEvent(new AccessRightsChangeEvent(this, "studentNotes", 1));
	}

	/**
	 * Override the inherited getRecord() in order to change the returned type.
	 * 
	 * @return the WaitingList record for this controller
	 */
	@Override
	public WaitingList getRecord() {
		return super.getRecord();
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// A null contact means no student is set, either never chosen or cleared by setting the
		// key to null.
		if (getValueForKey(CONTACT_PROPERTY) == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT_PROPERTY,
					"The student must be an exisiting contact. Create a contact record for this student first"));
		}
		// The course check only runs when a course is set; a missing course adds no failure here.
		if (getRecord().getCourse() != null) {
			if (!getRecord().getCourse().getAllowWaitingLists()) {
				result.addFailure(ValidationFailure.validationFailure(this, "course",
						"Current course can't be added to the waiting list."));
			}
		}
		return result;
	}

	/**
	 * The contact property is read from the record's student.
	 * 
	 * @see ish.oncourse.controller.EditController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(final String key) {
		if (CONTACT_PROPERTY.equals(key)) {
			// Null-safe: an entry without a student reports no contact instead of failing.
			return getRecord().getStudent() == null ? null : getRecord().getStudent().getContact_2();
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * The contact property sets the record's student from the given contact.
	 * 
	 * @see ish.oncourse.controller.EditController#setValueForKey(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public void setValueForKey(final String key, final Object value) {
		if (CONTACT_PROPERTY.equals(key)) {
			if (value == null) {
				getRecord().setStudent(null);
			} else {
				Contact contact = (Contact) value;
				// Choosing a contact that is not yet a student turns on its student flag before
				// its student is looked up.
				if ( !contact.getIsStudent()) {
					contact.setIsStudent(true);
				}
				// careful that we have the same student
				getRecord().setStudent((Student) getContext().localObject(contact.getStudent().getObjectId(), null));
			}
		} else {
			super.setValueForKey(key, value);
		}
	}

	/**
	 * @see ish.oncourse.controller.RecordController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Waiting List";
	}

	/**
	 * @see ish.oncourse.controller.RecordController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		return "";
	}

	@Override
	@SuppressWarnings("unchecked")
	public void propertyChange(final PropertyChangeEvent evt) {
		if ("add_site".equals(evt.getPropertyName())) {
			SubrecordList<Site> sourceList = (SubrecordList<Site>) evt.getSource();
			// Loads every site in the shared context, in pages of 50, sorted the same way as the
			// sites list on screen.
			SelectQuery qual = new SelectQuery(Site.class);
			qual.setPageSize(50);
			List<Ordering> orders = sourceList.getTableColumnModel().getOrderings();
			for (Ordering order : orders) {
				qual.addOrdering(order);
			}
			// refetch the sites from database in pages
			CayenneContext tempContext = ContextManager.getSharedContext();
			List<Site> siteList = tempContext.performQuery(qual);
			// filter out the sites already linked to this waiting list
			for (Site aRecord : getRecord().getSites()) {
				// get the related object into the shared context
				Persistent local = tempContext.localObject(aRecord);
				siteList.remove(local);
			}
			if (siteList.size() == 0) {
				getFrame().createModalDialog(
						"There are no sites available to add to this waiting list. " + "Please first add sites from the resources menu.");

			} else {
				PersistentObjectTableModel<Site> modalTableModel = new PersistentObjectTableModel<Site>(new PersistentObjectTableColumnModel(sourceList.getTableColumnModel()));
				modalTableModel.updateWithList(siteList, false);
				// The modal edits the relationship named by the list's property key, and this
				// controller listens for its sort-order changes.
				ManyToManyModal<Site> modal = new ManyToManyModal<Site>(modalTableModel, this, sourceList.getPropertyKey());
				modal.addPropertyChangeListener("sortOrderChanged", this);
				getFrame().createSheet(modal);
			}
		} else if ("remove_site".equals(evt.getPropertyName())) {
			SubrecordList<Site> sourceList = (SubrecordList<Site>) evt.getSource();
			PersistentObject recordToBeDeleted = (PersistentObject) evt.getNewValue();
			String propertyKey = sourceList.getPropertyKey();
			// Removes the given site from the relationship named by the list's property key,
			// re-validates, then sends a value change for "sites" so the list is redrawn.
			getRecord().removeValueForKey(propertyKey, recordToBeDeleted);
			processValidation();
			fireEvent(new CustomValueChangeEvent(this, "sites"));

		} else {
			super.propertyChange(evt);
		}
	}

}
