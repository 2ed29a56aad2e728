/*
 * Builds the screen for reconciling incoming payments: an account chooser, a PaymentIn list, two
 * read-only totals and Print, Cancel and Save buttons. Each component is bound through its
 * property key, and the buttons forward to the controller's print(), cancel() and confirm(). The
 * minimum size of 600 × 600 is set before the components are built.
 */
package ish.oncourse.view.financial;

import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.controller.financial.ReconcileViewController;
import ish.oncourse.view.PaymentTableColumnModel;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import net.miginfocom.swing.MigLayout;

public class ReconcileView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private JButton bCancel;
	private JButton bCancel1;
	private JButton bSave;
	private ComboBox comboBox1;
	private Label label1;
	private Label label2;
	private SubrecordList<PaymentIn> paymentList;
	private TextFieldWithLabel textField1;
	private TextFieldWithLabel textField2;

	public ReconcileView(final ReconcileViewController controller) {
		super(controller);
		setMinimumSize(new Dimension(600, 600));
		initComponents();
	}
	
	/**
	 * Returns a new model for PaymentIn rows with five columns: reconciled flag, banked date,
	 * payment type, contact name through the related contact, and amount.
	 */
	public static PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PaymentTableColumnModel(PaymentIn.class);

		model.addColumn(new PersistentObjectTableColumn("reconciled", "Reconciled"));
		model.addColumn(new PersistentObjectTableColumn("dateBanked", "Banked"));
		model.addColumn(new PersistentObjectTableColumn("paymentType", "Payment"));
		model.addColumn(new PersistentObjectTableColumn("contact.full_name", "Contact name"));
		model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));

		return model;
	}

	private void initComponents() {
		comboBox1 = new ComboBox();
		paymentList = new SubrecordList<PaymentIn>();
		textField1 = new TextFieldWithLabel();
		textField2 = new TextFieldWithLabel();
		bSave = new JButton();
		bCancel = new JButton();
		label1 = new Label();
		label2 = new Label();
		bCancel1 = new JButton();

		comboBox1.setLabelText("Account");
		comboBox1.setPropertyKey("account");

		// Empty names are given for the add, load and remove actions.
		paymentList.setAddButtonAction("");
		paymentList.setLabelText("");
		paymentList.setLoadRecordAction("");
		paymentList.setObjectClass(PaymentIn.class);
		paymentList.setPropertyKey("payments");
		paymentList.setTableModel(new PersistentObjectTableModel<PaymentIn>(createTableColumnModel()));
		paymentList.setRemoveButtonAction("");

		// Disabled, so both totals are display-only; their labels are null because label1 and
		// label2 are placed beside them as captions.
		textField1.setEnabled(false);
		textField1.setPropertyKey("unreconciledAmount");
		textField1.setLabelText(null);

		textField2.setEnabled(false);
		textField2.setPropertyKey("reconciledAmount");
		textField2.setLabelText(null);

		bSave.setText("Save");
		bSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bSaveActionPerformed(evt);
			}
		});

		bCancel.setText("Cancel");
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bCancelActionPerformed(evt);
			}
		});

		label1.setText("Payments unreconciled");

		label2.setText("Payments reconciled");

		// bCancel1 carries the "Print" caption and is wired to the controller's print().
		bCancel1.setText("Print");
		bCancel1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bCancel1ActionPerformed(evt);
			}
		});

		// Three columns with a gap of at least 50 that pushes columns two and three to the right.
		// Rows: account, list (grows and fills), unreconciled total, reconciled total, then a
		// 20-pixel gap before the buttons.
		setLayout(new MigLayout("wrap 3", "[fill]50:push[fill][fill]", "[][grow, fill][][]20[]"));

		// "wrap" ends the row after the combo, so the list starts its own row and spans all three
		// columns.
		add(comboBox1, "wrap");
		add(paymentList, "span 3");
		// "skip 1" leaves the first column empty, so each caption and its total sit in the two
		// right-hand columns.
		add(label1, "skip 1");
		add(textField1);
		add(label2, "skip 1");
		add(textField2);
		// The three buttons fill the last row in the order Print, Cancel, Save.
		add(bCancel1);
		add(bCancel);
		add(bSave);

	}

	private void bCancel1ActionPerformed(ActionEvent evt) {
		((ReconcileViewController) getViewController()).print();
	}

	private void bCancelActionPerformed(ActionEvent evt) {
		((ReconcileViewController) getViewController()).cancel();
	}

	private void bSaveActionPerformed(ActionEvent evt) {
		((ReconcileViewController) getViewController()).confirm();
	}

}
