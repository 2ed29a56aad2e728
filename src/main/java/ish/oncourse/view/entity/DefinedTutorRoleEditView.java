/*
 * Builds the Swing edit form for one tutor role. It passes the controller to ViewPanel, then lays
 * out three fields above a table of the role's pay rates. Each component carries a property key
 * naming the entity property it shows (name, expenseAccount, description, payRates). No value is
 * read or written in this class itself.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.PayRate;
import ish.oncourse.controller.entity.DefinedTutorRoleEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form of a tutor role: name, expense account and description, then the list of its pay rates (+ adds a rate, a
 * double click opens one, - deletes the selected ones).
 */
public class DefinedTutorRoleEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public DefinedTutorRoleEditView(DefinedTutorRoleEditController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {
		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setLabelText("Role name");
		name.setPropertyKey("name");

		ComboBox expenseAccount = new ComboBox();
		expenseAccount.setLabelText("Expense account");
		expenseAccount.setPropertyKey("expenseAccount");

		TextFieldWithLabel description = new TextFieldWithLabel();
		description.setLabelText("Description");
		description.setPropertyKey("description");

		// Each column pairs a PayRate property key with its header title, and the order of the
		// addColumn calls is the left-to-right order of the columns.
		PersistentObjectTableColumnModel rateModel = new PersistentObjectTableColumnModel(PayRate.class);
		rateModel.addColumn(new PersistentObjectTableColumn("validFrom", "Valid from"));
		rateModel.addColumn(new PersistentObjectTableColumn("type", "Type"));
		rateModel.addColumn(new PersistentObjectTableColumn("rate", "Rate"));
		rateModel.addColumn(new PersistentObjectTableColumn("oncostRate", "Oncost"));
		rateModel.addColumn(new PersistentObjectTableColumn("description", "Description"));

		SubrecordList<PayRate> payRates = new SubrecordList<PayRate>();
		payRates.setLabelText("Pay rates");
		payRates.setPropertyKey("payRates");
		// The element class is passed separately because the generic type argument is erased at
		// run time.
		payRates.setObjectClass(PayRate.class);
		payRates.setTableModel(new PersistentObjectTableModel<PayRate>(rateModel));

		// two columns; the pay rates take the height left
		setLayout(new MigLayout("wrap 2", "[grow, fill, 250::][grow, fill, 250::]", "[][][grow, fill]"));
		// With wrap 2, the name and the expense account fill the first row. The description and
		// the pay rates each span both columns, so they take the second and third rows. Only the
		// third row grows, and its height is at least 150.
		add(name);
		add(expenseAccount);
		add(description, "span 2");
		add(payRates, "span 2, h 150::");
	}
}
