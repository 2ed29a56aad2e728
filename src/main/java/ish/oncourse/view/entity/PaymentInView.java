/*
 * Builds the form for one incoming payment. It has a contact lookup for the payer, fields and
 * combo boxes for type, amount, status, dates, source, reference, account and banking, a notes
 * area, and a table of the payment's lines. Every component is bound by property key, including
 * dotted paths that reach a related record. The table gets its columns from
 * createColumnModelForLines, whose keys follow each PaymentInLine to its invoice.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.controller.entity.PaymentInEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * View of one payment in: the payer, how and when it was paid, its banking, and the lines allocating it to invoices.
 */
public class PaymentInView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public PaymentInView(PaymentInEditController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {
		// Contacts are matched and shown by lastName in this lookup.
		ClairvoyanceField<Contact> payer = new ClairvoyanceField<Contact>(Contact.class);
		payer.setLabelText("Payment from");
		payer.setDisplayFieldPropertyKey("lastName");
		payer.setPropertyKey("payer");
		payer.setShowLinkIcon(true);

		ComboBox type = new ComboBox();
		type.setLabelText("Payment type");
		type.setPropertyKey("type");

		TextFieldWithLabel amount = new TextFieldWithLabel();
		amount.setLabelText("Amount");
		amount.setPropertyKey("amount");

		ComboBox status = new ComboBox();
		status.setLabelText("Status");
		status.setPropertyKey("status");

		TextFieldWithLabel createdOn = new TextFieldWithLabel();
		createdOn.setLabelText("Created");
		createdOn.setPropertyKey("createdOn");

		ComboBox source = new ComboBox();
		source.setLabelText("Source");
		source.setPropertyKey("source");

		TextFieldWithLabel account = new TextFieldWithLabel();
		account.setLabelText("Account");
		// The dotted key reads the description of the payment's accountIn record, so the field
		// shows the account's description rather than binding the account itself.
		account.setPropertyKey("accountIn.description");

		TextFieldWithLabel dateBanked = new TextFieldWithLabel();
		dateBanked.setLabelText("Banked");
		dateBanked.setPropertyKey("dateBanked");

		CheckBox reconciled = new CheckBox();
		reconciled.setLabelText("Reconciled");
		reconciled.setPropertyKey("reconciled");

		TextFieldWithLabel reference = new TextFieldWithLabel();
		reference.setLabelText("Gateway reference");
		reference.setPropertyKey("gatewayReference");

		TextAreaWithLabel notes = new TextAreaWithLabel();
		notes.setLabelText("Private notes");
		notes.setPropertyKey("privateNotes");

		SubrecordList<PaymentInLine> lines = new SubrecordList<PaymentInLine>();
		lines.setLabelText("Paid invoices");
		lines.setPropertyKey("paymentInLines");
		lines.setObjectClass(PaymentInLine.class);
		lines.setTableModel(new PersistentObjectTableModel<PaymentInLine>(createColumnModelForLines()));
		// the lines are only listed
		lines.setAddButtonAction(null);
		lines.setRemoveButtonAction(null);
		lines.setLoadRecordAction(null);

		// three equal columns; the lines take the height left
		setLayout(new MigLayout("wrap 3", "[grow, fill, 150::][grow, fill, 150::][grow, fill, 150::]", "[][][][][][grow, fill]"));
		// With wrap 3, the payer spans the first row. Type, amount and status form the second row;
		// created, source and reference the third; account, banked and reconciled the fourth.
		// Notes and the lines take the last two rows, and only the lines row grows, with a minimum
		// of 120.
		add(payer, "span 3");
		add(type);
		add(amount);
		add(status);
		add(createdOn);
		add(source);
		add(reference);
		add(account);
		add(dateBanked);
		add(reconciled, "aligny bottom");
		add(notes, "span 3, h 50::");
		add(lines, "span 3, h 120::");
	}

	/**
	 * The invoice each line pays and the part of the payment it takes.
	 */
	private PersistentObjectTableColumnModel createColumnModelForLines() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(PaymentInLine.class);
		model.addColumn(new PersistentObjectTableColumn("invoice.invoiceNumber", "Invoice #"));
		model.addColumn(new PersistentObjectTableColumn("invoice.invoiceDate", "Invoice date"));
		// invoice_total_inc_property is used as it stands, read from each line's invoice in the
		// same way as the two columns above it.
		model.addColumn(new PersistentObjectTableColumn("invoice.invoice_total_inc_property", "Invoice total"));
		model.addColumn(new PersistentObjectTableColumn("amount", "Paid"));
		return model;
	}
}
