/*
 * Corporate pass entity tied to a contact and a password, with linked invoices counting its uses.
 * validateForSave collects failures for a missing contact, a blank or space-padded password, and a
 * password that detectDuplicate matches. getValueForKey exposes the derived timesUsed count as a
 * readable key, and getEmail falls back to the contact's address.
 */
package ish.oncourse.cayenne;

import ish.messaging.IContact;
import ish.messaging.ICorporatePass;
import ish.oncourse.cayenne.glue._CorporatePass;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * Entity class CorporatePass.
 */
public class CorporatePass extends _CorporatePass implements ICorporatePass {
    private static final long serialVersionUID = 1L;
    
	
	@SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys = CorporatePass._PropertyKeys;

	public static final String TIMES_USED_PROPERY = "timesUsed";

	@Override
	public Object getValueForKey(String key) {
		if (TIMES_USED_PROPERY.equals(key)) {
			return getTimesUsed();
		}
		return super.getValueForKey(key);
	}
	

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);

		if (getContact_2() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, "contact", "Please specify contact."));
		}
		// trimToNull turns null, empty and space-only values into null, giving "Please specify"; "
		// abc" trims to "abc", differs from the stored value, and gets the spacing failure
		// instead.
		if (StringUtils.trimToNull(getPassword()) == null) {
			result.addFailure(ValidationFailure.validationFailure(this, "password", "Please specify password"));
		} else if (!getPassword().equals(StringUtils.trimToNull(getPassword()))) {
			result.addFailure(ValidationFailure.validationFailure(this, "password", "Password should not start or end with a space"));
		}
		// This check runs even after a password failure above, so one save can report two password
		// failures.
		if (detectDuplicate(new String[] {"password"}, null, false) != null) {
			result.addFailure(ValidationFailure.validationFailure(this, "password", "Password must be unique"));
		}
	}


	/**
	 * Answers number of invoices linked with this corporate pass.
	 */
	public int getTimesUsed() {
		// Counts invoices currently in the relationship, so the value changes as invoices are
		// linked or unlinked.
		return getInvoices().size();
	}
	
	/**
	 * Returns the invoice email, or the contact's email when no invoice email is set.
	 */
	public String getEmail() {
		if (getInvoiceEmail() == null) {
			// An empty invoice email is returned as is; only null falls back, and with no contact
			// set this throws NullPointerException.
			return getContact_2().getEmail();
		}
		return getInvoiceEmail();
	}
	
	public String getMobilePhone() {
		return null;
	}

	@Override
	public IContact getContact() {
		return super.getContact_2();
	}
}
