/*
 * Builds the form for allocating a contact's credit to owing invoices. It has a contact lookup, a
 * status area with a credit message and a read-only amount left to allocate, and a list of owing
 * invoices with a to-be-paid column. The constructor must call initComponents first, because that
 * creates invoiceList and paymentGeneralPanel, which the constructor then configures. Every field
 * is bound to the controller through its property key.
 */
package ish.oncourse.view.financial;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.controller.financial.ContraInvoiceViewController;
import ish.oncourse.view.entity.PaymentInView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.PaymentTypeComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ContraInvoiceView extends ViewPanel {

	private SubrecordList<Invoice> invoiceList;
	private ClairvoyanceField<Contact> lastNameField;
	private JPanel paymentGeneralPanel;

	private CustomComponent tablePanel;
	private TextFieldWithLabel totalAmountField;

	private LabelComponent label;

	private PaymentTypeComponent mainView;

	private static Logger logger = Logger.getLogger(PaymentInView.class);

	/**
	 * builds the view and the table model for the list of owing invoices.
	 */
	public ContraInvoiceView(final ContraInvoiceViewController controller) {
		super(controller);

		initComponents();

		logger.debug("registering as listener");

		// A BorderLayout add with no constraint places the payment type component in the panel's
		// centre.
		mainView = new PaymentTypeComponent();
		paymentGeneralPanel.add(mainView);
		
		// Lets initialise the table column model
		PersistentObjectTableColumnModel model = null;

		model = new PersistentObjectTableColumnModel(ish.oncourse.cayenne.Invoice.class);

		// and now build the invoice list
		invoiceList.setLabelText("Items to pay");
		invoiceList.setObjectClass(Invoice.class);
		invoiceList.setPropertyKey("owing_invoices");

		// The list has five columns: one with an empty header holding the "is_selected" value,
		// then due date, invoice number, amount owing and the amount to be paid.
		model.addColumn(new PersistentObjectTableColumn("is_selected", ""));
		model.addColumn(new PersistentObjectTableColumn("dateDue", "Due date"));
		model.addColumn(new PersistentObjectTableColumn("invoiceNumber", "Invoice #"));
		model.addColumn(new PersistentObjectTableColumn("amountOwing", "Owing"));
		model.addColumn(new PersistentObjectTableColumn("invoice_to_be_paid_property","To be paid"));

		invoiceList.setTableModel(new PersistentObjectTableModel<Invoice>(model));

		// Keeps the form at least 450 × 400 so the invoice list stays usable.
		setMinimumSize(new Dimension(450, 400));
	}

	/**
	 * this method is called from within the constructor to
	 * initialise the form.
	 */
	private void initComponents() {
		lastNameField = new ClairvoyanceField<Contact>(Contact.class);
		paymentGeneralPanel = new JPanel();
		tablePanel = new CustomComponent();
		invoiceList = new SubrecordList<Invoice>();
		label = new LabelComponent();

		lastNameField.setLabelText("Payment from");
		// Matches and shows contacts by last name, while the chosen Contact itself is bound under
		// "contact"; the empty border indents the field 10 pixels.
		lastNameField.setDisplayFieldPropertyKey("lastName");
		lastNameField.setPropertyKey("contact");
		lastNameField.setBorder(new EmptyBorder(0, 10, 0, 0));

		paymentGeneralPanel.setLayout(new BorderLayout());

		invoiceList.setAddButtonAction("");
		// Add and remove get empty action names; selecting a row triggers "ROW_SELECTED_ACTION".
		invoiceList.setLoadRecordAction("ROW_SELECTED_ACTION");
		invoiceList.setRemoveButtonAction("");

		label.setPropertyKey("credit_amount_message");

		totalAmountField = new TextFieldWithLabel();
		totalAmountField.setLabelText("Amount left to allocate");
		totalAmountField.setPropertyKey("amount_left");
		// Disabled, so the remaining amount is display-only and only changes through the
		// controller.
		totalAmountField.setEnabled(false);

		tablePanel.setContainsOtherCustomComponents(true);

		// hidemode 2 gives an invisible component zero size and no gaps. The third row grows and
		// fills, so the invoice list takes any extra height.
		MigLayout layout = new MigLayout("wrap 2, hidemode 2", "grow", "[][][grow, fill]");
		setLayout(layout);
		add(lastNameField, "span, growx");

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new MigLayout("top", "grow", "[][]"));
		statusPanel.add(label, "newline, growx");
		statusPanel.add(totalAmountField, "skip 2, grow");

		add(statusPanel, "grow, span");
		add(invoiceList, "newline, span, grow");
	}

}
