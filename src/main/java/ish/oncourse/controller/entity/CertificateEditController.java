/*
 * Edit form controller for one Certificate record. init fills the controller-side REVOKED_PROP and
 * CONTACT_PROP values from the record, then sets field access levels depending on whether the
 * record is new, printed or revoked. valueChanged turns a chosen contact into the certificate's
 * student and the revoked checkbox into a revokedOn date, passes every change to the superclass,
 * then refreshes dependent fields. propertyChange handles the outcome sub-list: adding opens a
 * picker of the student's outcomes that are not yet linked, and removing unlinks one outcome and
 * revalidates.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.clairvoyance.ClairvoyanceQualificationListRenderer;
import ish.oncourse.view.entity.CertificateEditView;
import ish.validation.ValidationResult;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ManyToManyModal;
import ish.view.components.ProgressComponent;
import ish.view.components.SubrecordList;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * CertificateEditController
 */
public class CertificateEditController extends EditController<Certificate> {

	private static final Logger logger = Logger.getLogger(CertificateEditController.class);

	/**
	 * A controller-side value: the certificate stores a student, so the chosen contact is
	 * translated to that contact's student in valueChanged.
	 */
	public static final String CONTACT_PROP = "contact_prop";

	public static final String ADD_OUTCOME_ACTION = "add_outcome_action";
	public static final String REMOVE_OUTCOME_ACTION = "remove_outcome_action";

	public static final String REVOKED_PROP = "revoked_prop";

	/**
	 * Constructor
	 * 
	 * @param parent parent controller
	 * @param context CayenneContext
	 * @param certificate Certificate
	 * @param isModal is modal dialog
	 * 
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	public CertificateEditController(ViewController parent, CayenneContext context, Certificate certificate, Boolean isModal) throws IllegalStateException, NullPointerException {
		super(parent, context, certificate, isModal);

		logger.debug("init");
	}
	
	@Override
	public void init() {
		// keyCode is set before super.init, which runs later in this method.
		keyCode = KeyCode.CERTIFICATE;
		// The checkbox is derived from whether revokedOn is set.
		setValueForKey(REVOKED_PROP, new Boolean(getCertificate().getRevokedOn() != null));
		if (!isNewRecord()) {
			// Only saved records have a student whose contact can be shown; new records start with
			// no contact.
			setValueForKey(CONTACT_PROP, getCertificate().getStudent().getContact_2());
		}
	    setViewPanel(new CertificateEditView(this), "CONTROL_PANEL_EDIT");
	    super.init();		
		if (isNewRecord()) {
			// On a new record, the number and both revocation fields are given access level 0.
			fireEvent(new AccessRightsChangeEvent(this, "certificateNumber", 0));
			fireEvent(new AccessRightsChangeEvent(this, REVOKED_PROP, 0));
			fireEvent(new AccessRightsChangeEvent(this, "revokedOn", 0));	
		} else {
			
			// Once a certificate has a printedOn date, its qualification and outcome fields are
			// set to level 1. The student fields are set to level 1 on every saved record.
			if (getCertificate().getPrintedOn() != null) {
				fireEvent(new AccessRightsChangeEvent(this, "isQualification", 1));
				fireEvent(new AccessRightsChangeEvent(this, "outcomes", 1));
				fireEvent(new AccessRightsChangeEvent(this, "qualification", 1));
			}
			fireEvent(new AccessRightsChangeEvent(this, CONTACT_PROP, 1));
			fireEvent(new AccessRightsChangeEvent(this, "student.contact.suburb", 1));
			fireEvent(new AccessRightsChangeEvent(this, "student", 1));		
			// The revoke checkbox gets level 4 while the certificate is not revoked and level 1
			// once it is.
			if (getCertificate().getRevokedOn() == null) {
				fireEvent(new AccessRightsChangeEvent(this, REVOKED_PROP, 4));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, REVOKED_PROP, 1));
			}
		}
	}
	
	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {
		ValidationResult vr = new ValidationResult();
		getCertificate().validateForSave(vr);
		
		
		return super.commitChanges(disposeFrameAfterCommit, progress);
	}
	
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		if (CONTACT_PROP.equals(source.getPropertyKey())) {
			// localObject brings the chosen contact into this editor's context before linking. A
			// null result leaves the current student unchanged.
			Contact c = (Contact) getContext().localObject((Contact) value);
			if (c != null) {
				getCertificate().setStudent(c.getStudent());
			}			
		} else if (REVOKED_PROP.equals(source.getPropertyKey())) {
			// Ticking stamps revokedOn with the current time and sets the date field's access to
			// 1; unticking clears the date and sets it back to 0. The refresh event then redraws
			// the date field.
			if ((Boolean) value) {
				getCertificate().setRevokedOn(new Date());
				fireEvent(new AccessRightsChangeEvent(this, "revokedOn", 1));
			} else {
				getCertificate().setRevokedOn(null);
				fireEvent(new AccessRightsChangeEvent(this, "revokedOn", 0));
			}
			
			fireEvent(new CustomValueChangeEvent(this, "revokedOn"));
		}
		
		// The superclass receives every change, including the two keys handled above.
		super.valueChanged(source, value);
		
		// On a new record the suburb and birth date shown come from the chosen student, so they
		// are refreshed after a contact is picked.
		if (isNewRecord() && CONTACT_PROP.equals(source.getPropertyKey())) {
			this.fireEvent(new CustomValueChangeEvent(source, "student.contact.suburb"));
			this.fireEvent(new CustomValueChangeEvent(source, "student.contact.birthDate"));
		}
		
		// The displayed qualification level depends on the qualification, so it is refreshed
		// whenever the qualification changes.
		if ("qualification".equals(source.getPropertyKey())) {
			this.fireEvent(new CustomValueChangeEvent(this, "qualification.level"));
		}
		
	}
	

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (ADD_OUTCOME_ACTION.equals(e.getPropertyName())) {
			// The picker lists the student's outcomes, so a student is needed first.
			if (getCertificate().getStudent() == null) {
				getFrame().createModalDialog("Please select student first.");
				return;
			}
			
			List<Outcome> recordList = getCertificate().getStudent().getOutcomes(true);
			List<Outcome> currentList = getCertificate().getOutcomes();
			// Outcomes already on the certificate are removed from the picker list, for example
			// student outcomes A, B and C with B already linked leaves A and C.
			recordList.removeAll(currentList);
			if (recordList.size() == 0) {
				getFrame().createModalDialog("There are no VET outcomes available for this student.");
				return;				
			}
			
			SubrecordList<Outcome> sourceList = (SubrecordList) e.getSource();
	        PersistentObjectTableColumnModel columnModel = Outcome.createTableColumnModel(false);
	        // Anonymous model that makes every picker cell read only.
	        PersistentObjectTableModel<Outcome> tableModel = new PersistentObjectTableModel<Outcome>(columnModel){
				/**
				 * Outcomes in the picker are read only.
				 * 
				 * @return always false
				 */
				@Override
				public boolean isCellEditable(int row, int col) {
					return false;
				}
	        };
	        tableModel.updateWithList(recordList, false);
			// The modal is bound to the sub-list's property key, which it uses for the chosen
			// outcomes, and this controller listens for its sort order changes.
			ManyToManyModal<Outcome> modal = new ManyToManyModal<>(tableModel, this, sourceList.getPropertyKey());
			modal.addPropertyChangeListener("sortOrderChanged", this);	        
			
			getFrame().createSheet(modal);			
			
		} else if (REMOVE_OUTCOME_ACTION.equals(e.getPropertyName())) {
			SubrecordList<Outcome> sourceList = (SubrecordList) e.getSource();
			
			// The event's new value is the outcome to unlink. It is removed through the sub-list's
			// property key, then the record is revalidated and the outcomes field redrawn.
			PersistentObject recordToBeDeleted = (PersistentObject) e.getNewValue();
			String propertyKey = sourceList.getPropertyKey();
						
			getRecord().removeValueForKey(propertyKey, recordToBeDeleted);
			
			processValidation();
			fireEvent(new CustomValueChangeEvent(this, "outcomes"));	        		
		} else {
			super.propertyChange(e);
		}
	}	
	
	/**
	 * @return Certificate
	 */
	public Certificate getCertificate() {
		return getRecord();
	}

	/**
	 * @return entity name
	 */
	@Override
	public String getEntityName() {
		return "Certificate";
	}
	
	/**
	 * @return record description
	 */
	@Override
	public String getRecordDescription() {
		// Builds the description from the student's contact, so it needs a student to be set.
		return "Certificate for " + getCertificate().getStudent().getContact_2().getName(false);
	}
	
	@Override
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key, Class<? extends PersistentObjectI> entityClass) {
		// Qualification lookups use a dedicated list renderer; every other key uses the
		// superclass's renderer.
		if ("qualification".equals(key)) {
			return ClairvoyanceQualificationListRenderer.class;
		}
		return super.getClairvoyanceListRendererForKey(key, entityClass);
	}
}
