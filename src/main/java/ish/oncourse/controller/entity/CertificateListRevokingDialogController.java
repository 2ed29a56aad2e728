/*
 * Revokes the certificates highlighted in a certificate list through a modal sheet on the list's
 * frame. The constructor takes the highlighted records and calls init, which writes the count into
 * the description, sets up an edit control panel and relabels Save as Revoke. Validation needs a
 * non-blank note. Revoke closes the sheet, dates each certificate and adds a line to its student's
 * contact notes in a new dedicated context, commits once, then refreshes the list.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.CertificateRevokingDialog;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.PersistenceState;
import org.apache.log4j.Logger;

/**
 * Sheet over the certificate list that revokes the highlighted certificates. The revoking note is added to the notes
 * of each certificate's student, with the certificate number and the date.
 */
public class CertificateListRevokingDialogController extends ViewController {

	private static final Logger logger = Logger.getLogger(CertificateListRevokingDialogController.class);

	public static final String DESCRIPTION_LABEL = "descriptionLabel";
	public static final String REVOKING_NOTE = "revokingNote";

	private final CertificateListController listController;
	private final List<Certificate> certificates;

	public CertificateListRevokingDialogController(CertificateListController parent) {
		super(parent, true);
		this.listController = parent;
		// The set is fixed here, so highlighting other rows while the sheet is open changes
		// nothing.
		this.certificates = parent.highlightedRecords();
		init();
	}

	@Override
	protected void init() {
		int count = certificates.size();
		// For example, a count of 1 gives "1 certificate" and a count of 3 gives "3 certificates".
		setValueForKey(DESCRIPTION_LABEL, "You are about to revoke " + count + " certificate" + (count == 1 ? "" : "s")
				+ ". A revoked certificate cannot be printed. Please give the reason:");
		setViewPanel(new CertificateRevokingDialog(this), CONTROL_PANEL_EDIT);
		super.init();
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_PREV_PROPERTY, 0));
		fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_NEXT_PROPERTY, 0));
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, LABEL_CHANGED, "Revoke"));
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		String note = (String) getValueForKey(REVOKING_NOTE);
		// A note of only spaces trims to length 0 and fails as well.
		if (note == null || note.trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, REVOKING_NOTE, "Please enter the reason for revoking."));
		}
		return result;
	}

	/**
	 * Revoke closes the sheet, then revokes all the certificates in one commit, or none when it fails.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Every other action, Cancel included, goes to the base handling, which disposes the
		// sheet.
		if (!(e.getSource() instanceof CustomComponentInterface)
				|| !CONTROL_PANEL_SAVE_PROPERTY.equals(((CustomComponentInterface) e.getSource()).getPropertyKey())) {
			super.actionPerformed(e);
			return;
		}
		processValidation();
		if (getValidationResult().hasFailures()) {
			return;
		}
		// The note cannot be null here, since validation has just passed.
		String note = ((String) getValueForKey(REVOKING_NOTE)).trim();
		// The sheet is removed before the commit, so a failure message shows on the bare list
		// frame.
		dispose();

		Date now = new Date();
		String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(now);
		// The edits stay apart from the list's context until the commit, and localObject gives
		// each certificate's copy in this context.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		for (Certificate c : certificates) {
			Certificate certificate = context.localObject(c);
			certificate.setRevokedOn(now);
			Contact contact = certificate.getStudent().getContact_2();
			String line = "Certificate " + certificate.getCertificateNumber() + " revoked on " + date + ": " + note;
			// Notes "A" become "A", a newline, then "Certificate 12 revoked on <date>: <note>".
			contact.setNotes(contact.getNotes() == null || contact.getNotes().length() == 0 ? line : contact.getNotes() + "\n" + line);
		}
		try {
			context.commitChanges();
		} catch (RuntimeException ex) {
			logger.error("revoking failed", ex);
			// The rollback drops every change in this context, so no certificate is left half
			// revoked.
			context.rollbackChanges();
			listController.getFrame().createModalDialog("The certificates could not be revoked: " + ex.getMessage());
			return;
		}
		// hollow the list's instances, so they fetch the committed values again
		for (Certificate c : certificates) {
			c.setPersistenceState(PersistenceState.HOLLOW);
		}
		listController.updateList();
	}

	@Override
	public void setDefaultButton() {
		// Unlike the base method, this does not check the control type, and getFrame() gives the
		// parent's frame.
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, DEFAULT_BUTTON_CHANGED, getFrame()));
	}

	/**
	 * It is a sheet on the list's frame, so it has no title of its own.
	 */
	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public String getPreferenceIdentifier() {
		// A fixed preference key is used in place of the class's simple name.
		return "revokeCertificates";
	}
}
