/*
 * Lays out a three-field form, bound by property key to "from_account", "to_account" and "amount",
 * with each field on its own row under "wrap 1".
 */
package ish.oncourse.view.financial;

import ish.oncourse.controller.financial.CreateJournalEntryController;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class CreateJournalEntryView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public CreateJournalEntryView(final CreateJournalEntryController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		ComboBox fromAccount = new ComboBox();

		fromAccount.setPropertyKey("from_account");
		fromAccount.setLabelText("From account");
		ComboBox toAccount = new ComboBox();

		toAccount.setPropertyKey("to_account");
		toAccount.setLabelText("To account");
		TextFieldWithLabel amount = new TextFieldWithLabel();

		amount.setPropertyKey("amount");
		amount.setLabelText("Amount");
		setLayout(new MigLayout("wrap 1"));
		// "w 250::" sets only a minimum width of 250 pixels for each account combo.
		add(fromAccount, "w 250::");
		add(toAccount, "w 250::");
		add(amount, "w 100::");
	}


}
