/*
 * Lays out the edit form for an invoice: the payer and invoice number, dates, a table of invoice
 * lines, totals, and a tabbed area holding notes, addresses and a read-only payments table.
 * initComponents creates and places every component, then the constructor locks further fields
 * when the controller reports an existing record. The two column-model builders give the
 * invoice-line and payment tables their columns in the order they are added.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Invoice edit view
 */
public class InvoiceView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	
	private ish.view.components.TextFieldWithLabel invoiceTotal;
	private ish.view.components.TextFieldWithLabel amountOwing1;
	private ish.view.components.TextFieldWithLabel createdBy;
	private ish.view.components.TextFieldWithLabel source;
	private ish.view.components.TextFieldWithLabel dateDue;
	private ish.view.components.TextFieldWithLabel customerReference; 
	private ish.view.components.TextFieldWithLabel invoiceDate;
	private ish.view.components.SubrecordList<InvoiceLine> invoiceLines;
	private ish.view.components.TextFieldWithLabel invoiceNumber;
	private ish.view.components.TabbedPanel jTabbedPane1;
	private ClairvoyanceField<Contact> payersLastName;
	private ish.view.components.TextAreaWithLabel publicNotes;
	private ish.view.components.TextAreaWithLabel privateNotes;
	private ish.view.components.TextAreaWithLabel shippingAddress;
	private ish.view.components.TextAreaWithLabel billingAddress;
	
	/**
	 * Construct a new invoice view using the controller.
	 * 
	 * @param controller - edit controller for invoice
	 */
	public InvoiceView(EditController<?> controller) {
		super(controller);
		// initComponents must run before the read-only block below, because the fields it disables
		// stay null until initComponents creates them.
		initComponents();
		
		// make certain fields read-only for existing invoices
		if (!controller.isNewRecord()) {
			invoiceTotal.setEnabled(false);
			createdBy.setEnabled(false);
			invoiceDate.setEnabled(false);
			invoiceNumber.setEnabled(false);
			payersLastName.setEnabled(false);
			
			// make add and remove buttons disabled altogether for invoice lines
			invoiceLines.setAddButtonAction("");
			invoiceLines.setRemoveButtonAction("");
		}
		
	}
	
	/**
	 * Builds the invoice-line table: each column pairs a property path with its header, and the
	 * order of the addColumn calls is the column order, from Title through Account.
	 */
	private PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel result = new PersistentObjectTableColumnModel(InvoiceLine.class);
		result.addColumn(new PersistentObjectTableColumn("title", "Title"));
		result.addColumn(new PersistentObjectTableColumn("priceEachExTax", "Price each ex tax"));
		result.addColumn(new PersistentObjectTableColumn("discountEachExTax", "Discount each ex tax"));
		result.addColumn(new PersistentObjectTableColumn("taxEach", "Tax each"));
		result.addColumn(new PersistentObjectTableColumn("tax.description", "Tax"));
		result.addColumn(new PersistentObjectTableColumn("quantity", "Quantity"));
		result.addColumn(new PersistentObjectTableColumn("unit", "Unit"));
		result.addColumn(new PersistentObjectTableColumn("account.description", "Account"));
		return result;
	}
	
	/**
	 * Builds the payments table over payment lines; the first column, payment.paymentType, has an
	 * empty header.
	 */
	private PersistentObjectTableColumnModel createTableColumnModelForPayments() {
		PersistentObjectTableColumnModel result = new PersistentObjectTableColumnModel(PaymentLineInterface.class);
		result.addColumn(new PersistentObjectTableColumn("payment.paymentType", ""));
		result.addColumn(new PersistentObjectTableColumn("payment.createdOn", "Created"));
		result.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		result.addColumn(new PersistentObjectTableColumn("payment.type", "Type"));
		result.addColumn(new PersistentObjectTableColumn("payment.status", "Status"));
		return result;
	}
	
	private void initComponents() {
		jTabbedPane1 = new TabbedPanel();
		publicNotes = new TextAreaWithLabel();
		privateNotes = new TextAreaWithLabel();
		payersLastName = new ClairvoyanceField<Contact>(Contact.class);
		invoiceNumber = new TextFieldWithLabel();
		invoiceDate = new TextFieldWithLabel();
		dateDue = new TextFieldWithLabel();
		customerReference = new TextFieldWithLabel();
		invoiceTotal = new TextFieldWithLabel();
		createdBy = new TextFieldWithLabel();
		source = new TextFieldWithLabel();
		invoiceLines = new SubrecordList<InvoiceLine>();
		amountOwing1 = new TextFieldWithLabel();
		shippingAddress = new TextAreaWithLabel();
		billingAddress = new TextAreaWithLabel();

		publicNotes.setLabelText("");
		// The notes and address areas carry no label, since their tab titles name them, and each
		// keeps a minimum size of 250 by 60.
		publicNotes.setMinimumSize(new Dimension(250, 60));
		publicNotes.setPropertyKey("publicNotes");

		privateNotes.setLabelText("");
		privateNotes.setMinimumSize(new Dimension(250, 60));
		privateNotes.setPropertyKey("privateNotes");

		shippingAddress.setLabelText("");
		shippingAddress.setMinimumSize(new Dimension(250, 60));
		shippingAddress.setPropertyKey("shippingAddress");

		billingAddress.setLabelText("");
		billingAddress.setMinimumSize(new Dimension(250, 60));
		// The billing address area reads the billToAddress property.
		billingAddress.setPropertyKey("billToAddress");

		// The payments list is a local variable, so it can only be reached through the Payments
		// tab and is never changed by the constructor.
		SubrecordList<PaymentLineInterface> payments = new SubrecordList<PaymentLineInterface>();
		payments.setObjectClass(PaymentLineInterface.class);
		payments.setPropertyKey("paymentLines");

		// disable +/- buttons for standard SubrecordList component
		payments.setAddButtonAction(null);
		payments.setRemoveButtonAction(null);

		payments.setTableModel(new PersistentObjectTableModel<>(createTableColumnModelForPayments()));
		// A null load-record action is set as well, alongside the null add and remove actions.
		payments.setLoadRecordAction(null);

		jTabbedPane1.addTab("Notes", publicNotes);
		jTabbedPane1.addTab("Billing address", billingAddress);
		jTabbedPane1.addTab("Shipping address", shippingAddress);
		jTabbedPane1.addTab("Private notes", privateNotes);
		jTabbedPane1.addTab("Payments", payments);

		// The payer field works on the contact property and shows that contact's lastName.
		payersLastName.setLabelText("Invoice to");
		payersLastName.setDisplayFieldPropertyKey("lastName");
		payersLastName.setPropertyKey("contact");

		invoiceNumber.setEnabled(false);
		invoiceNumber.setLabelText("Invoice number");
		invoiceNumber.setPropertyKey("invoiceNumber");
		// An 8-pixel left inset separates the invoice number from the payer field beside it.
		invoiceNumber.setBorder(new EmptyBorder(0, 8, 0, 0));

		invoiceDate.setLabelText("Invoice date");
		invoiceDate.setPropertyKey("invoiceDate");

		dateDue.setLabelText("Date due");
		dateDue.setPropertyKey("dateDue");

		invoiceTotal.setEnabled(false);
		invoiceTotal.setLabelText("Total");
		invoiceTotal.setPropertyKey("invoice_total_inc_property");

		createdBy.setEnabled(false);
		createdBy.setLabelText("Created by");
		createdBy.setPropertyKey("createdByUser.login");

		source.setEnabled(false);
		source.setLabelText("Source");
		source.setPropertyKey("source");
		source.setUseChoicesKeyForDisplay(true);

		invoiceLines.setLabelText("Invoice Lines");
		invoiceLines.setObjectClass(InvoiceLine.class);
		invoiceLines.setPropertyKey("invoiceLines");
		invoiceLines.setTableModel(new PersistentObjectTableModel<>(createTableColumnModel()));

		amountOwing1.setEnabled(false);
		amountOwing1.setLabelText("Amount owing");
		amountOwing1.setPropertyKey("amountOwing");

		customerReference.setPropertyKey("customerReference");
		customerReference.setLabelText("Customer reference");

		// Five growing columns, and invisible components take no space; rows 2 and 4 grow and fill
		// for the invoice lines and the tabbed area.
		MigLayout layout = new MigLayout("wrap 5, hidemode 3", "grow", "[][][grow, fill][][grow, fill]");
		setLayout(layout);

		// Row trace: the payer spans 4 cells and the invoice number takes the fifth; invoice date,
		// date due and the customer reference then fill the next row.
		add(payersLastName, "growx, span 4");
		add(invoiceNumber, "growx");

		add(invoiceDate, "newline, growx");
		add(dateDue, "growx");
		add(customerReference, "growx, span");

		// The invoice lines span the full width with a minimum height of 178; the four totals
		// fields after them share the next row.
		add(invoiceLines, "newline, span, grow, h 178::");
		add(amountOwing1, "newline, growx");

		add(invoiceTotal, "growx");
		add(source, "growx");
		add(createdBy, "growx, span");

		// notes tabbed pane
		add(jTabbedPane1, "newline, span, grow, h 177::, w 526::");
	}

}
