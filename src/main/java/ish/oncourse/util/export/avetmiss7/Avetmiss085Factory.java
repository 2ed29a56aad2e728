package ish.oncourse.util.export.avetmiss7;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Map;

/**
 * NAT00085, the client postal details file: a line for each student of the client file.
 */
public class Avetmiss085Factory extends AvetmissFactory {

	public Avetmiss085Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * Creates the line of the postal details of a student, once per student.
	 */
	public void createLine(Student student) {
		// A student reached more than once keeps only the first line written for them.
		if (hasLine(student)) {
			return;
		}
		Contact contact = student.getContact_2();
		StringBuilder line = new StringBuilder();
		line.append(padField(10, String.valueOf(student.getStudentNumber())));
		// the title of the contact, else one taken from the gender
		if (contact.getTitle() != null) {
			line.append(padField(4, contact.getTitle()));
		} else {
			// With no title and no gender stated, the title field is written blank.
			line.append(padField(4, contact.getIsMale() == null ? "" : contact.getIsMale() ? "Mr" : "Ms"));
		}
		line.append(padField(40, contact.getFirstName()));
		line.append(padField(40, contact.getLastName()));

		// the first line of the street address, and the rest of it as the second line
		String[] address = contact.getStreet() == null ? new String[] { "" } : contact.getStreet().split("[\n\r]", 2);
		// A null or empty street becomes NOT PROVIDED. The split limit of 2 keeps any further line
		// breaks inside the second address field.
		line.append(padField(50, address[0].length() == 0 ? "NOT PROVIDED" : address[0]));
		line.append(padField(50, address.length > 1 ? address[1] : ""));

		String suburb = contact.getSuburb();
		// A null or empty suburb is also written as NOT PROVIDED, in upper case like any other
		// suburb.
		line.append(upperPadField(50, suburb == null || suburb.length() == 0 ? "NOT PROVIDED" : suburb));
		line.append(Avetmiss080Factory.postcode(contact.getPostcode()));
		line.append(avetmissPostCodeID(contact.getPostcode()));
		line.append(padTelephone(contact.getHomePhone(), contact.getPostcode()));
		line.append(padTelephone(contact.getWorkPhone(), contact.getPostcode()));
		line.append(padTelephone(contact.getMobilePhone(), contact.getPostcode()));
		line.append(padField(80, contact.getEmail()));
		putLine(student, line);
	}
}
