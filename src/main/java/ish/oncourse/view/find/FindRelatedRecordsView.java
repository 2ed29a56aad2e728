/*
 * Lays out a heading label over a single column of radio buttons for choosing which kind of
 * related records to look up. All ten buttons share the property key "choice" and differ only in
 * the value each carries, taken from constants on FindRelatedRecordsController. The last choice,
 * contacts related as some relation, sits beside a combo box keyed "relation_type". The controller
 * goes to the ViewPanel superclass, and no component is kept in a field after construction.
 */
package ish.oncourse.view.find;

import ish.oncourse.controller.find.FindRelatedRecordsController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class FindRelatedRecordsView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public FindRelatedRecordsView(FindRelatedRecordsController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {
		LabelComponent label = new LabelComponent();
		label.setPropertyKey("label");
		label.setFont(StyleManager.EntryFieldFont);

        // Each radio button pairs the shared "choice" key with its own controller constant, so
        // buttons are told apart only by that value; adding a choice needs a new constant, a new
        // button here and an extra row in the layout below.
        RadioButton rInvoices = new RadioButton();
        rInvoices.setPropertyKey("choice");
        rInvoices.setSelectedValue(FindRelatedRecordsController.INVOICES);
        rInvoices.setLabelText("Invoices");

        RadioButton rEnrolments = new RadioButton();
        rEnrolments.setPropertyKey("choice");
        rEnrolments.setSelectedValue(FindRelatedRecordsController.ENROLMENTS);
        rEnrolments.setLabelText("Enrolments");

        RadioButton rClassesEnrolled = new RadioButton();
        rClassesEnrolled.setPropertyKey("choice");
        rClassesEnrolled.setSelectedValue(FindRelatedRecordsController.CLASSES_ENROLLED);
        rClassesEnrolled.setLabelText("Classes enrolled");

        RadioButton rClassesTaught = new RadioButton();
        rClassesTaught.setPropertyKey("choice");
        rClassesTaught.setSelectedValue(FindRelatedRecordsController.CLASSES_TAUGHT);
        rClassesTaught.setLabelText("Classes taught");

        RadioButton rWaitingLists = new RadioButton();
        rWaitingLists.setPropertyKey("choice");
        rWaitingLists.setSelectedValue(FindRelatedRecordsController.WAITING_LISTS);
        rWaitingLists.setLabelText("Waiting lists");

        RadioButton rMemberships = new RadioButton();
        rMemberships.setPropertyKey("choice");
        rMemberships.setSelectedValue(FindRelatedRecordsController.MEMBERSHIP);
        rMemberships.setLabelText("Memberships");

        RadioButton rTransactions = new RadioButton();
        rTransactions.setPropertyKey("choice");
        rTransactions.setSelectedValue(FindRelatedRecordsController.TRANSACTIONS);
        rTransactions.setLabelText("Transactions");

        RadioButton rCertificates = new RadioButton();
        rCertificates.setPropertyKey("choice");
        rCertificates.setSelectedValue(FindRelatedRecordsController.CERTIFICATES);
        rCertificates.setLabelText("Certificates");

        RadioButton rMailingLists = new RadioButton();
        rMailingLists.setPropertyKey("choice");
        rMailingLists.setSelectedValue(FindRelatedRecordsController.MAILING_LISTS);
        rMailingLists.setLabelText("Mailing lists");

        RadioButton rRelated = new RadioButton();
        rRelated.setPropertyKey("choice");
        rRelated.setSelectedValue(FindRelatedRecordsController.RELATED);
        rRelated.setLabelText("Contacts related as");

        // The combo box gets an empty label text so that only the box itself appears next to the
        // last radio button in the shared row.
        ComboBox relationType = new ComboBox();
        relationType.setPropertyKey("relation_type");
        relationType.setUnselectedKey("All related contacts");
        relationType.setLabelText("");
		relationType.setSnapsToUnselectedKey(false);

		// ======== this ========
		setLayout(new MigLayout("wrap 1", "40[]40",
				"40[][][][][][][][][][][]push"));
		add(label);
        add(rInvoices);
        add(rEnrolments);
        add(rClassesEnrolled);
        add(rClassesTaught);
        add(rWaitingLists);
        add(rMemberships);
        add(rTransactions);
        add(rCertificates);
        add(rMailingLists);
		// split 2 puts the combo box in the same cell as this radio button, which is why the row
		// constraints above list eleven rows rather than twelve.
		add(rRelated, "split 2");
		add(relationType);
	}
}
