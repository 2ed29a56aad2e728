package ish.oncourse.entity.services;

import ish.oncourse.cayenne.Contact;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Values of a contact that are worked out from its stored fields. Injected into Contact.
 */
public class ContactService {

	/**
	 * @return the age of the contact in whole years today, or null if the birth date is not known
	 */
	public Integer getAge(Contact contact) {
		Date birthDate = contact.getBirthDate();
		if (birthDate == null) {
			return null;
		}
		Calendar birth = new GregorianCalendar();
		birth.setTime(birthDate);
		Calendar today = new GregorianCalendar();
		// The age is the difference of the years, less one if this year's birthday is still ahead.
		// For example, someone born in June is one year younger in May than that difference. A
		// birth date in the future gives a negative age. Both dates use the default time zone.
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// not yet had the birthday this year
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * @return the phone numbers of the contact that are set, labelled and separated by ", " (e.g. "H: 9555 1234, M: 0411
	 *         222 333"), or an empty string if there are none
	 */
	public String getPhones(Contact contact) {
		StringBuilder result = new StringBuilder();
		appendPhone(result, "H", contact.getHomePhone());
		appendPhone(result, "W", contact.getWorkPhone());
		appendPhone(result, "M", contact.getMobilePhone());
		appendPhone(result, "F", contact.getFax());
		return result.toString();
	}

	private static void appendPhone(StringBuilder result, String label, String phone) {
		// Null or blank numbers are skipped, so no empty label or stray ", " appears. The others
		// are trimmed.
		if (phone != null && phone.trim().length() > 0) {
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(label).append(": ").append(phone.trim());
		}
	}
}
