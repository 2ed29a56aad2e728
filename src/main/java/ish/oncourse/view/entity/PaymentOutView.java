package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.oncourse.view.financial.ChequeDetails;
import ish.oncourse.view.financial.RefundCreditCardDetails;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form of a payment out: the payee, the type, amount and date of the payment with its cheque or credit card
 * refund details, the balances, and below them the payee's unbalanced invoices to allocate a new payment to (a click
 * toggles an invoice), or the lines of a saved payment.
 */
public class PaymentOutView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public PaymentOutView(PaymentOutEditController controller) {
		super(controller);

		// Whether the payment is new is read once, here. It picks between the invoice list and the
		// line list.
		initComponents(controller.isNewRecord());
	}

	private void initComponents(boolean newPayment) {
		ClairvoyanceField<Contact> payee = new ClairvoyanceField<Contact>(Contact.class);
		payee.setLabelText("Payment to");
		payee.setDisplayFieldPropertyKey("lastName");
		// Looked up by last name.
		payee.setPropertyKey("payee");

		// the suburb and birth date tell contacts of the same name apart; they are shown only
		TextFieldWithLabel suburb = new TextFieldWithLabel();
		suburb.setLabelText("Suburb");
		suburb.setPropertyKey("payee.suburb");
		suburb.setEnabled(false);

		TextFieldWithLabel birthDate = new TextFieldWithLabel();
		birthDate.setLabelText("Birth date");
		birthDate.setPropertyKey("payee.birthDate");
		birthDate.setEnabled(false);

		ComboBox type = new ComboBox();
		type.setLabelText("Payment type");
		type.setPropertyKey("type");

		TextFieldWithLabel amount = new TextFieldWithLabel();
		amount.setLabelText("Amount");
		amount.setPropertyKey("amount");

		TextFieldWithLabel datePaid = new TextFieldWithLabel();
		datePaid.setLabelText("Date paid");
		datePaid.setPropertyKey("datePaid");

		ComboBox status = new ComboBox();
		status.setLabelText("Status");
		status.setPropertyKey("status");

		TextFieldWithLabel gatewayReference = new TextFieldWithLabel();
		gatewayReference.setLabelText("Gateway reference");
		gatewayReference.setPropertyKey("paymentInGatewayReference");
		// copied from the credit card payment chosen to refund
		gatewayReference.setEnabled(false);

		TextFieldWithLabel payeeOwing = new TextFieldWithLabel();
		payeeOwing.setLabelText("Payee balance");
		// Read through the payee, so this is the contact's balance, not a value of this payment.
		payeeOwing.setPropertyKey("payee.total_owing");
		payeeOwing.setEnabled(false);

		// the balances are worked out by the controller and shown only
		TextFieldWithLabel totalOwing = new TextFieldWithLabel();
		totalOwing.setLabelText("Owing after allocation");
		totalOwing.setPropertyKey(PaymentOutEditController.TOTAL_OWING_PROPERTY);
		totalOwing.setEnabled(false);

		TextFieldWithLabel pendingBalance = new TextFieldWithLabel();
		pendingBalance.setLabelText("Balance after payment");
		pendingBalance.setPropertyKey(PaymentOutEditController.PENDING_BALANCE_PROPERTY);
		pendingBalance.setEnabled(false);

		TextFieldWithLabel amountLeft = new TextFieldWithLabel();
		amountLeft.setLabelText("Amount left to allocate");
		amountLeft.setPropertyKey(PaymentOutEditController.AMOUNT_LEFT_PROPERTY);
		amountLeft.setEnabled(false);

		TextAreaWithLabel notes = new TextAreaWithLabel();
		notes.setLabelText("Private notes");
		notes.setPropertyKey("privateNotes");

		// four equal columns; hidden components (status of a new payment, the refund choice) leave no gap
		setLayout(new MigLayout("wrap 4, hidemode 3", "[grow, fill, 120::][grow, fill, 120::][grow, fill, 120::][grow, fill, 120::]",
				"[][][][][][][grow, fill]"));
		// The rows are: payee across two columns, then suburb and birth date; type, amount, date,
		// status; the cheque details, refund details and gateway reference; the four balances;
		// notes; the list.
		add(payee, "span 2");
		add(suburb);
		add(birthDate);
		add(type);
		add(amount);
		add(datePaid);
		add(status);
		// When the refund details are hidden (hidemode 3) they take no cell, so the gateway
		// reference sits beside the cheque details. When they are shown, "span" fills the rest of
		// the row and pushes the reference to the next row.
		add(new ChequeDetails(), "span 2");
		add(new RefundCreditCardDetails(), "span");
		add(gatewayReference, "span 2, wrap");
		add(payeeOwing);
		add(totalOwing);
		add(pendingBalance);
		add(amountLeft);
		add(notes, "span 4, h 50::");
		// A new payment lists the invoices to allocate it to; a saved one lists its lines.
		add(newPayment ? createInvoiceList() : createLineList(), "span 4, h 150::");
	}

	/**
	 * The unbalanced invoices of the payee with how much of the new payment each takes.
	 */
	private SubrecordList<Invoice> createInvoiceList() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Invoice.class);
		// The untitled first column shows whether the invoice is picked for this payment.
		model.addColumn(new PersistentObjectTableColumn(Invoice.IS_SELECTED_PROPERTY, ""));
		model.addColumn(new PersistentObjectTableColumn("dateDue", "Due date"));
		model.addColumn(new PersistentObjectTableColumn("invoiceNumber", "Invoice #"));
		model.addColumn(new PersistentObjectTableColumn("amountOwing", "Owing"));
		model.addColumn(new PersistentObjectTableColumn(Invoice.INVOICE_TO_BE_PAID_PROPERTY, "To be paid"));

		SubrecordList<Invoice> invoices = new SubrecordList<Invoice>();
		invoices.setLabelText("Invoices and credit notes");
		// Bound to the controller's invoice list, not to a relationship of the payment.
		invoices.setPropertyKey(PaymentOutEditController.INVOICES);
		invoices.setObjectClass(Invoice.class);
		invoices.setTableModel(new PersistentObjectTableModel<Invoice>(model));
		// a click (the select action) allocates or releases the invoice; nothing else
		invoices.setAddButtonAction(null);
		invoices.setRemoveButtonAction(null);
		invoices.setLoadRecordAction(null);
		return invoices;
	}

	/**
	 * The lines of a saved payment: the invoices it paid.
	 */
	private SubrecordList<PaymentOutLine> createLineList() {
		// Columns are read through each line's invoice. "amount" is what the line paid.
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(PaymentOutLine.class);
		model.addColumn(new PersistentObjectTableColumn("invoice.invoiceNumber", "Invoice #"));
		model.addColumn(new PersistentObjectTableColumn("invoice.dateDue", "Due date"));
		model.addColumn(new PersistentObjectTableColumn("amount", "Paid"));

		SubrecordList<PaymentOutLine> lines = new SubrecordList<PaymentOutLine>();
		lines.setLabelText("Paid invoices");
		lines.setPropertyKey("paymentOutLines");
		lines.setObjectClass(PaymentOutLine.class);
		lines.setTableModel(new PersistentObjectTableModel<PaymentOutLine>(model));
		// The lines are only listed: nothing is added, removed or opened here.
		lines.setAddButtonAction(null);
		lines.setRemoveButtonAction(null);
		lines.setLoadRecordAction(null);
		return lines;
	}
}
