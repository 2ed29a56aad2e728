/*
 * Edits a corporate pass through key-based values: the view reads and writes fields by string key,
 * and this controller handles the invoice email key and the linked classes key itself, passing
 * every other key to the base controller. The invoice email shown falls back to the contact's
 * email when no explicit one is stored. Storing a value equal to the contact's email clears the
 * explicit one, so the fallback stays in effect. Linked classes are added and removed through
 * property change events that create or delete join objects in the record's object context. Local
 * validation adds a format check for an explicitly stored invoice email to the base checks.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.CorporatePassCourseClass;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.CorporatePassEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationUtil;
import ish.view.components.CustomComponentInterface;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.DefaultFormatter;

public class CorporatePassEditController extends EditController<CorporatePass> {
	
	public static final String EMAIL_TO_PROPERTY = "email_to_property";
	
	public static final String ACTION_ADD_CLASS = "add_class";
	public static final String CLASSES_PROPERTY = "classes_property";
	public static final String ACTION_DELETE_CLASS = "delete_class";


	public CorporatePassEditController(ViewController parent,
			CayenneContext context, CorporatePass record, Boolean isModal) {
		super(parent, context, record, isModal);
	}

	@Override
	protected void init() {
		keyCode = KeyCode.CORPORATE_PASS;
		setViewPanel(new CorporatePassEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
	}	

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// The email field uses a plain String formatter with overwrite mode off, so typed
		// characters are inserted rather than replacing existing ones.
		if (EMAIL_TO_PROPERTY.equals(key)) {
			DefaultFormatter formatter = new DefaultFormatter();
			formatter.setValueClass(String.class);
			formatter.setOverwriteMode(false);
			return formatter;
		} else {
			return super.getFormatterForKey(key);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if(EMAIL_TO_PROPERTY.equals(key)) {
			// Falls back from the stored invoice email to the contact's email, then to null. For
			// example, with no stored email and a contact email of "a@b", the field shows "a@b".
			return getRecord().getInvoiceEmail() != null ? getRecord().getInvoiceEmail() : 
				(getRecord().getContact_2() != null ? getRecord().getContact_2().getEmail() : null);
		}
		else if(CLASSES_PROPERTY.equals(key)){
			return getClasses();
		}
		else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (EMAIL_TO_PROPERTY.equals(key)) {
			// the invoice_to field 
			
			if (value != null && getRecord().getContact_2() != null && value.equals(getRecord().getContact_2().getEmail())) {
				getRecord().setInvoiceEmail(null);
			} else {
				getRecord().setInvoiceEmail((String) value);
			}
	
			// Notifies the view to redisplay the email field and then revalidates, so a format
			// error appears or clears straight after the edit.
			fireEvent(new CustomValueChangeEvent(this, EMAIL_TO_PROPERTY));
			processValidation();
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		// Runs before the base handler, so the email key is set to the new contact's email before
		// the contact change itself is processed. A null contact leaves the email unchanged.
		if("contact".equals(source.getPropertyKey()) && value != null) {
			// set invoice_to with the email of new contact
			setValueForKey(EMAIL_TO_PROPERTY, ((Contact) value).getEmail());
		}
		super.valueChanged(source, value);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (ACTION_ADD_CLASS.equals(evt.getPropertyName())) {
			// Opens a class picker whose delegate links each chosen class through a new join
			// object created in the record's own object context.
			new AddClassController(this, getContext(), new AddClassController.AddClassDelegate() {
				public void addClass(CourseClass c) {
					// The linear scan in isAdded keeps a class from getting a second join object
					// when it is already linked.
					if (!isAdded(c)) {
						CorporatePassCourseClass cc = (CorporatePassCourseClass) getRecord().getObjectContext().newObject(CorporatePassCourseClass.class);
						cc.setCorporatePass(getRecord());
						cc.setCourseClass(c);
					}
				}

				public boolean isAdded(CourseClass c) {
					List<CorporatePassCourseClass> ccs = ((CorporatePass) getRecord()).getCorporatePassCourseClasses();
					boolean contains = false;
					for (CorporatePassCourseClass cc : ccs) {
						if (c.equals(cc.getCourseClass())) {
							contains = true;
							break;
						}
					}
					return contains;
				}
			});
		} else if(ACTION_DELETE_CLASS.equals(evt.getPropertyName())) {
			deleteCourseClass(evt);
		} else {
			super.propertyChange(evt);
		}
	}

	/**
	 * Takes the class from the event's new value and deletes the first join object pointing to it.
	 * The classes view is refreshed only when a match is found; with no match, nothing changes.
	 */
	private void deleteCourseClass(PropertyChangeEvent evt) {
		CourseClass courseClass = (CourseClass) evt.getNewValue();
		List<CorporatePassCourseClass> ccs = ((CorporatePass) getRecord()).getCorporatePassCourseClasses();
		for (CorporatePassCourseClass cc : ccs) {
			if (cc.getCourseClass().equals(courseClass)) {
				getRecord().getObjectContext().deleteObjects(cc);
				fireEvent(new CustomValueChangeEvent(this, CLASSES_PROPERTY));
				break;
			}
		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		// A null invoice email means the contact's email is used, so only an explicitly stored
		// address is checked.
		if (getRecord().getInvoiceEmail() != null && !ValidationUtil.isValidEmailAddress(getRecord().getInvoiceEmail())) {
			vr.addFailure( ValidationFailure.validationFailure(this, EMAIL_TO_PROPERTY,
					"Please enter an email address in the correct format."));
		}
		
		return vr;
	}

	@Override
	public String getEntityName() {
		return "CorporatePass";
	}

	@Override
	public String getRecordDescription() {
		// Describes the record by its contact's full name.
		return getRecord().getContact_2().getFullName();
	}

	@SuppressWarnings("unchecked")
	public List<CourseClass> getClasses() {
		ArrayList<CourseClass> list = new ArrayList<CourseClass>();
		List<CorporatePassCourseClass> ccs = ((CorporatePass) getRecord()).getCorporatePassCourseClasses();
		for (CorporatePassCourseClass cc : ccs) {
			list.add(cc.getCourseClass());
		}
		return list;
	}


}
