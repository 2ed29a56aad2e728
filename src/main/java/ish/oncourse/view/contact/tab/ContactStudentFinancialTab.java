/*
 * Builds a two-column panel of a contact's money matters: the total owing, read-only lists of
 * invoices and payments, and a list of concessions. The column models are built first. Each one is
 * then handed to readOnlyList or to the concession list, so each table reads its cells from the
 * named properties of its record class. The panel keeps no state. Every component is found through
 * its property key by whatever fills the panel.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.StudentConcession;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The Financial tab of a contact: the amount owing, the invoices and credit notes, the payments, and the concessions
 * of the student.
 */
public class ContactStudentFinancialTab extends JPanel {
	private static final long serialVersionUID = 1L;

	public ContactStudentFinancialTab() {
		// Not opaque, so the container's background shows through.
		setOpaque(false);
		initComponents();
	}

	/**
	 * A list that only shows its records and opens them on double click.
	 */
	private static <T extends PersistentObjectI> SubrecordList<T> readOnlyList(Class<T> objectClass, String key, String label,
			PersistentObjectTableColumnModel columns) {
		// Each call makes a new list with its own table model, so invoices and payments share no
		// state. The concession list is built by hand instead, because it leaves the add and
		// remove actions unset.
		SubrecordList<T> list = new SubrecordList<T>();
		list.setPropertyKey(key);
		list.setObjectClass(objectClass);
		list.setLabelText(label);
		list.setAddButtonAction("");
		list.setRemoveButtonAction("");
		list.setTableModel(new PersistentObjectTableModel<T>(columns));
		return list;
	}

	private void initComponents() {
		Label owingLabel = new Label("Owing");
		owingLabel.setFont(StyleManager.BoldLabelFont);
		LabelComponent owing = new LabelComponent();
		// This value label is bound to the contact's total owing. The "Owing" label beside it is
		// fixed text.
		owing.setPropertyKey(Contact.TOTAL_OWING_PROPERTY);

		PersistentObjectTableColumnModel invoiceColumns = new PersistentObjectTableColumnModel(Invoice.class);
		invoiceColumns.addColumn(new PersistentObjectTableColumn(Invoice.INVOICE_NUMBER_PROPERTY, "Number"));
		invoiceColumns.addColumn(new PersistentObjectTableColumn(Invoice.INVOICE_DATE_PROPERTY, "Date"));
		invoiceColumns.addColumn(new PersistentObjectTableColumn(Invoice.DATE_DUE_PROPERTY, "Due"));
		invoiceColumns.addColumn(new PersistentObjectTableColumn(Invoice.INVOICE_TOTAL_INC_PROPERTY, "Total"));
		invoiceColumns.addColumn(new PersistentObjectTableColumn(Invoice.AMOUNT_OWING_PROPERTY, "Owing"));

		PersistentObjectTableColumnModel paymentColumns = new PersistentObjectTableColumnModel(PaymentInterface.class);
		paymentColumns.addColumn(new PersistentObjectTableColumn("createdOn", "Date"));
		paymentColumns.addColumn(new PersistentObjectTableColumn("paymentType", "Type"));
		paymentColumns.addColumn(new PersistentObjectTableColumn("status", "Status"));
		paymentColumns.addColumn(new PersistentObjectTableColumn("amount", "Amount"));

		// Concessions are added, edited and removed here.
		PersistentObjectTableColumnModel concessionColumns = new PersistentObjectTableColumnModel(StudentConcession.class);
		// The concession type's name is read through the path "concessionType.name" rather than a
		// constant.
		concessionColumns.addColumn(new PersistentObjectTableColumn("concessionType.name", "Concession"));
		concessionColumns.addColumn(new PersistentObjectTableColumn(StudentConcession.CONCESSION_NUMBER_PROPERTY, "Number"));
		concessionColumns.addColumn(new PersistentObjectTableColumn(StudentConcession.EXPIRES_ON_PROPERTY, "Expires"));
		SubrecordList<StudentConcession> concessions = new SubrecordList<StudentConcession>();
		concessions.setPropertyKey("student.concessions");
		concessions.setObjectClass(StudentConcession.class);
		concessions.setLabelText("Concessions");
		concessions.setTableModel(new PersistentObjectTableModel<StudentConcession>(concessionColumns));

		// The owing line, then the invoices and the payments side by side, then the concessions.
		setLayout(new MigLayout("wrap 2, hidemode 3", StyleManager.editScreenInsets.left + "[grow, fill, sg]10[grow, fill, sg]"
				+ StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top + "[][grow, fill][grow, fill]"
				+ StyleManager.editScreenInsets.bottom));
		// "split 2" puts the label and the amount in the first cell. "growx 0" keeps the label at
		// its natural width, so the amount gets the rest, and "wrap" then sends the invoices to
		// row two.
		add(owingLabel, "split 2, growx 0");
		add(owing, "wrap");
		// Invoices take the left column of row two and payments take the right. The "sg" size
		// group keeps both columns the same width.
		add(readOnlyList(Invoice.class, Contact.INVOICES_PROPERTY, "Invoices and credit notes", invoiceColumns),
				"w 100:300:, h 100:150:");
		add(readOnlyList(PaymentInterface.class, "displayablePayments", "Payments", paymentColumns), "w 100:300:, h 100:150:");
		// Concessions span both columns of row three. The minimum of 80 and preferred height of
		// 120 are lower than the 100 and 150 of the lists above.
		add(concessions, "span 2, w 100:300:, h 80:120:");
	}
}
