/*
 * One row of the confirmation panel for a single contact. It works out at construction whether the
 * row starts ticked for printing and what email status it shows. The parent reads print() and
 * getContact() when OK is pressed.
 */
package ish.oncourse.controller.qe;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.qe.QEConfirmationLine;

public class QEConfirmationLineController extends ViewController {

	public final static String PRINT_CONFIRMATION_PROP = "print_confirmation";
	public final static String NAME_PROP = "name";
	public final static String EMAIL_SENT_PROP = "email_sent";

	private Contact contact;
	
	private boolean isTaxInvoice;
	
	public QEConfirmationLineController(QEConfirmationController pController,
			Contact c, boolean isTaxInvoice) {
		super(pController, false);

		contact = c;
		this.isTaxInvoice = isTaxInvoice;

		init();
	}

	@Override
	protected final void init() {
		setValueForKey(NAME_PROP, contact.getName());

		// A row starts ticked only when the contact has no email address or email is not
		// configured. Contacts who could be emailed are not printed by default.
		setValueForKey(PRINT_CONFIRMATION_PROP,
				(contact.getEmail() == null || (!PreferenceController.getController().hasEmailBeenConfigured())));

		// A missing address is reported before unconfigured email. The sent wording depends on
		// whether this is the invoice row.
		if (contact.getEmail() == null) {
			setValueForKey(EMAIL_SENT_PROP, "[no email address]");
		} else if (!PreferenceController.getController().hasEmailBeenConfigured()) {
			setValueForKey(EMAIL_SENT_PROP, "[email preferences not configured]");
		} else {
			if (isTaxInvoice) {
				setValueForKey(EMAIL_SENT_PROP, "Email invoice sent");
			} else {
				setValueForKey(EMAIL_SENT_PROP, "Email confirmation sent");
			}
		}
		setViewPanel(new QEConfirmationLine(this), "CONTROL_PANEL_NONE");

		super.init();
	}

	@Override
	public String getPreferenceIdentifier() {
		return "qeMessageSendDialog";
	}

	@Override
	public void setFrameTitle(ViewController controller) {
	}

	public boolean print() {
		// This is an identity check, so only the Boolean.TRUE instance counts as ticked; null or
		// any other value gives false.
		if (getValueForKey(PRINT_CONFIRMATION_PROP) == Boolean.TRUE)
			return true;
		else
			return false;
	}

	public Contact getContact() {
		return contact;
	}
}
