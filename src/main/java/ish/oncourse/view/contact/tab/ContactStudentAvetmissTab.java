/*
 * Builds a form panel in which each input is bound by a property key, most of them starting with
 * "student.", and the panel keeps no state of its own. Three small factories configure the text
 * fields, combo boxes and lookups. initComponents then adds the inputs in order to a grid that
 * wraps every third cell, so the order of the add calls decides where each input sits.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Language;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * The AVETMISS/CRICOS tab of a student: the details reported to the VET authorities (unique student identifier,
 * origin, language, schooling, employment, disability) and those of an overseas student (CRICOS).
 */
public class ContactStudentAvetmissTab extends CustomComponent<Object> {
	private static final long serialVersionUID = 1L;

	public ContactStudentAvetmissTab() {
		// Not opaque, so the background of the container shows through the tab.
		setOpaque(false);
		setContainsOtherCustomComponents(true);
		initComponents();
	}

	private static TextFieldWithLabel field(String key, String label) {
		TextFieldWithLabel field = new TextFieldWithLabel();
		field.setPropertyKey(key);
		field.setLabelText(label);
		return field;
	}

	private static ComboBox combo(String key, String label) {
		ComboBox combo = new ComboBox();
		combo.setPropertyKey(key);
		combo.setLabelText(label);
		return combo;
	}

	/**
	 * The type parameter ties each lookup to its entity class, which lets the Country and Language
	 * lookups share this setup. Each lookup shows the record's "name" property, cannot create new
	 * records and shows no link icon.
	 */
	private static <T extends PersistentObjectI> ClairvoyanceField<T> lookup(Class<T> entity, String key, String label) {
		ClairvoyanceField<T> lookup = new ClairvoyanceField<T>(entity);
		lookup.setPropertyKey(key);
		lookup.setDisplayFieldPropertyKey("name");
		lookup.setAllowsRecordCreation(false);
		lookup.setShowLinkIcon(false);
		lookup.setLabelText(label);
		return lookup;
	}

	private void initComponents() {
		CheckBox stillAtSchool = new CheckBox();
		stillAtSchool.setPropertyKey("student.isStillAtSchool");
		stillAtSchool.setLabelText("Still at school");

		CheckBox overseas = new CheckBox();
		overseas.setPropertyKey("student.isOverseasClient");
		overseas.setLabelText("Overseas client");

		Label cricos = new Label("CRICOS");
		cricos.setFont(StyleManager.SubHeadFont);

		// Three columns: the AVETMISS fields, then the CRICOS section under its heading.
		setLayout(new MigLayout("wrap 3, hidemode 3", StyleManager.editScreenInsets.left
				+ "[grow, fill, sg]10[grow, fill, sg]10[grow, fill, sg]" + StyleManager.editScreenInsets.right,
				StyleManager.editScreenInsets.top + "[][][][][]15[][][]" + StyleManager.editScreenInsets.bottom + ":push"));
		// Rows fill three cells each, in add order: the identifiers, then origin and language,
		// then status fields, then schooling.
		add(field("student.usi", "USI"));
		add(combo("student.usiStatus", "USI status"));
		add(field("student.uniqueLearnerIndentifier", "Unique learner identifier"));
		add(lookup(Country.class, "student.countryOfBirth", "Country of birth"));
		add(lookup(Language.class, "student.language", "Language spoken at home"));
		add(combo("student.englishProficiency", "English proficiency"));
		add(combo("student.indigenousStatus", "Indigenous status"));
		add(combo("student.disabilityType", "Disability"));
		add(combo("student.labourForceStatus", "Employment status"));
		add(combo("student.highestSchoolLevel", "Highest school level"));
		add(field("student.yearSchoolCompleted", "Year completed"));
		// "bottom" aligns the check box to the bottom of its cell rather than the middle.
		add(stillAtSchool, "bottom");
		// "wrap" ends the fifth row after its first cell, so the CRICOS heading starts row six.
		// The 15-pixel gap in the row constraints sits between rows five and six, just above the
		// heading.
		add(combo("student.priorEducationCode", "Prior education"), "wrap");
		// Spanning all three columns gives the heading a row to itself.
		add(cricos, "span 3");
		add(overseas);
		add(lookup(Country.class, "student.countryOfResidency", "Country of residency"));
		add(field("student.passportNumber", "Passport number"));
		add(field("student.visaType", "Visa type"));
		add(field("student.visaNumber", "Visa number"));
		add(field("student.visaExpiryDate", "Visa expiry date"));
		// Medical insurance takes the whole of the last row. Because of hidemode 3, any input
		// hidden here gives up its space.
		add(field("student.medicalInsurance", "Medical insurance"), "span 3");
	}
}
