/*
 * Builds the certificate edit form for the controller passed to ViewPanel. The student, the
 * revoked flag and the outcome actions use the controller's keys, while the other fields bind
 * straight to certificate properties. The suburb, birth date, created date, printed date and
 * qualification level are disabled, so they only show their values. Outcomes are added and removed
 * through the controller's two actions, and the list is marked as a many-to-many relation. The
 * order of the add calls fills a three-column grid row by row.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.controller.entity.CertificateEditController;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;

/**
 * Certificate editor: the student, the certificate's number and dates, the qualification and the outcomes it lists.
 */
public class CertificateEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public CertificateEditView(CertificateEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// The student is looked up and shown by last name. It binds to the controller's contact
		// key rather than a certificate property.
		ClairvoyanceField<Contact> student = new ClairvoyanceField<Contact>(Contact.class);
		student.setLabelText("Student's last name");
		student.setDisplayFieldPropertyKey("lastName");
		student.setPropertyKey(CertificateEditController.CONTACT_PROP);
		// Only students can be given a certificate.
		student.setExpression(ExpressionFactory.matchExp("isStudent", true));
		student.setAllowsRecordCreation(false);

		TextFieldWithLabel suburb = new TextFieldWithLabel();
		suburb.setLabelText("Suburb");
		suburb.setPropertyKey("student.contact.suburb");
		// Disabled because it shows a value reached through the chosen student, not a field of the
		// certificate.
		suburb.setEnabled(false);

		TextFieldWithLabel birthDate = new TextFieldWithLabel();
		birthDate.setLabelText("Date of birth");
		birthDate.setPropertyKey("student.contact.birthDate");
		birthDate.setEnabled(false);

		TextFieldWithLabel certificateNumber = new TextFieldWithLabel();
		certificateNumber.setLabelText("Certificate number");
		certificateNumber.setPropertyKey("certificateNumber");

		TextFieldWithLabel createdOn = new TextFieldWithLabel();
		createdOn.setLabelText("Created on");
		createdOn.setPropertyKey("createdOn");
		// Created and printed dates are read-only here, while the revoked date below stays
		// editable.
		createdOn.setEnabled(false);

		TextFieldWithLabel printedOn = new TextFieldWithLabel();
		printedOn.setLabelText("Printed on");
		printedOn.setPropertyKey("printedOn");
		printedOn.setEnabled(false);

		CheckBox revoked = new CheckBox();
		revoked.setLabelText("Revoked");
		revoked.setPropertyKey(CertificateEditController.REVOKED_PROP);

		TextFieldWithLabel revokedOn = new TextFieldWithLabel();
		revokedOn.setLabelText("Revoked on");
		revokedOn.setPropertyKey("revokedOn");

		CheckBox isQualification = new CheckBox();
		isQualification.setLabelText("Full qualification");
		isQualification.setPropertyKey("isQualification");

		// The national code and the title are two lookups on the same qualification. Picking
		// either one sets the qualification, and the other then shows its matching code or title.
		ClairvoyanceField<Qualification> nationalCode = new ClairvoyanceField<Qualification>(Qualification.class);
		nationalCode.setLabelText("National code");
		nationalCode.setDisplayFieldPropertyKey("nationalCode");
		// Code and title both bind to "qualification", so either can choose it.
		nationalCode.setPropertyKey("qualification");

		ClairvoyanceField<Qualification> qualificationTitle = new ClairvoyanceField<Qualification>(Qualification.class);
		qualificationTitle.setLabelText("Qualification");
		qualificationTitle.setDisplayFieldPropertyKey("title");
		qualificationTitle.setPropertyKey("qualification");

		TextFieldWithLabel level = new TextFieldWithLabel();
		level.setLabelText("Level");
		level.setPropertyKey("qualification.level");
		// The level is read from the chosen qualification, so it is shown but never edited here.
		level.setEnabled(false);

		SubrecordList<Outcome> outcomes = new SubrecordList<Outcome>(KeyCode.OUTCOMES);
		outcomes.setLabelText("Outcomes");
		outcomes.setObjectClass(Outcome.class);
		outcomes.setPropertyKey("outcomes");
		outcomes.setTableModel(new PersistentObjectTableModel<Outcome>(Outcome.createTableColumnModel(false)));
		outcomes.setAddButtonAction(CertificateEditController.ADD_OUTCOME_ACTION);
		outcomes.setRemoveButtonAction(CertificateEditController.REMOVE_OUTCOME_ACTION);
		// As a many-to-many list, removing an outcome unlinks it from this certificate. The next
		// line keeps the remove button from deleting the outcome record itself.
		outcomes.setRepresentingManyToManyRelation(true);
		outcomes.setRemoveButtonDeletesFromDb(false);

		// Three columns: the student with suburb and birth date, the certificate's number and dates, the revoking,
		// the qualification, and the outcome list growing below.
		setLayout(new MigLayout("wrap 3", "[grow, fill, 200::][grow, fill][grow, fill]", "[][][][][][grow, fill, 150::]"));
		add(student);
		add(suburb);
		add(birthDate);
		add(certificateNumber);
		add(createdOn);
		add(printedOn);
		// "bottom" aligns the check box to the foot of its cell. "wrap" on the next field then
		// ends row three after two cells, leaving its third column empty.
		add(revoked, "bottom");
		add(revokedOn, "wrap");
		// The full-qualification box gets row four to itself. Code, title and level fill row five,
		// and the outcome list spans row six, which is at least 150 high and takes any spare
		// height.
		add(isQualification, "span 3");
		add(nationalCode);
		add(qualificationTitle);
		add(level);
		add(outcomes, "span 3");
	}
}
