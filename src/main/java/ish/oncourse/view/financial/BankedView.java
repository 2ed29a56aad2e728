/*
 * Builds the dialog for banking payments: an account chooser, one collapsible section per payment
 * kind, a print-report checkbox and Cancel/Bank buttons. Each component is bound to controller
 * data only through its property key. addSection builds each key from a prefix, so "cheque" yields
 * "chequeToggle", "chequeDescription", "chequeTotal" and "chequeList", and the controller must
 * supply those properties. The buttons only forward to the controller's cancel() and confirm();
 * the view keeps no state of its own.
 */
package ish.oncourse.view.financial;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.financial.BankedViewController;
import ish.oncourse.view.PaymentTableColumnModel;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.ToggleButton;
import ish.view.components.ViewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class BankedView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public BankedView(final BankedViewController controller) {
		super(controller);

		initComponents();
	}

	/**
	 * Returns a new column model on every call, so each of the five section lists gets its own
	 * instance; "contact.full_name" reads the name through the payment's related contact.
	 */
	public static PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel t = new PaymentTableColumnModel(PersistentObject.class);

		t.addColumn(new PersistentObjectTableColumn("paymentType", "Payment"));
		t.addColumn(new PersistentObjectTableColumn("createdOn", "Date"));
		t.addColumn(new PersistentObjectTableColumn("contact.full_name", "Contact name"));
		t.addColumn(new PersistentObjectTableColumn("amount", "Amount"));

		return t;
	}

	private void initComponents() {
		ComboBox account = new ComboBox();
		CheckBox printReport = new CheckBox();

		JButton bBank = new JButton();
		JButton bCancel = new JButton();
		account.setLabelText("Account");
		account.setPropertyKey("account");
		printReport.setLabelText("Print report");
		printReport.setPropertyKey("printReport");

		bBank.setText("Bank");
		bBank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bBankActionPerformed(evt);
			}
		});

		bCancel.setText("Cancel");
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bCancelActionPerformed(evt);
			}
		});
		// One column, at least 800 wide. hidemode 1 makes an invisible component take zero size.
		// The eleven fixed rows are the account row plus two rows per section (5 × 2 = 10), and
		// "push" then drives the twelfth row, the bottom panel, to the foot of the panel.
		setLayout(new MigLayout("wrap 1, hidemode 1", "[fill, grow, 800::]", "[][][][][][][][][][][]push[]"));
		// "w 300!" fixes the combo at exactly 300 pixels instead of stretching it to the 800-wide
		// column.
		add(account, "w 300!");
		// The order of these calls is the on-screen order of the sections.
		addSection(this, "cheque");
		addSection(this, "cash");
		addSection(this, "cc");
		addSection(this, "eft");
		addSection(this, "paypal");

		JPanel bottomPanel = new JPanel();
		// Only the first column grows, so the checkbox takes the spare width and Cancel and Bank
		// stay at the right, in that order.
		bottomPanel.setLayout(new MigLayout("wrap 3", "[grow, fill][fill][fill]"));
		bottomPanel.add(printReport);
		bottomPanel.add(bCancel);
		bottomPanel.add(bBank);
		add(bottomPanel);

	}

	/**
	 * Adds two rows to targetPanel: a header holding the toggle, description and total, then the
	 * payments list below it. The toggle shows a right arrow normally and a down arrow when
	 * selected.
	 */
	private void addSection(JPanel targetPanel, String prefix) {
		ToggleButton toggle = new ToggleButton();
		toggle.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_right.png"));
		toggle.setLabelText("");
		toggle.setPropertyKey(prefix + "Toggle");
		toggle.setSelectedIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));
		LabelComponent description = new LabelComponent();
		description.setPropertyKey(prefix + "Description");
		description.setVerticalAlignment(SwingConstants.CENTER);
		description.setFont(StyleManager.SubHeadFont);

		LabelComponent total = new LabelComponent();
		total.setPropertyKey(prefix + "Total");
		total.setVerticalAlignment(SwingConstants.CENTER);
		total.setFont(StyleManager.SubHeadFont);

		SubrecordList<PersistentObject> paymentsList = new SubrecordList<PersistentObject>();
		paymentsList.setAddButtonAction(null);
		paymentsList.setEnabled(false);
		// The cast picks the String overload of setLabelText for the null argument.
		paymentsList.setLabelText((String) null);
		paymentsList.setLoadRecordAction(null);
		paymentsList.setObjectClass(PersistentObject.class);
		paymentsList.setPropertyKey(prefix + "List");
		// Null actions and setEnabled(false) leave the list display-only, with rows laid out by
		// createTableColumnModel.
		paymentsList.setTableModel(new PersistentObjectTableModel<PersistentObject>(createTableColumnModel()));
		paymentsList.setRemoveButtonAction(null);
		paymentsList.setSelectRecordAction(null);

		// "split 3" keeps the toggle, description and total in one cell; the toggle is fixed at 20
		// pixels and the description takes the free width.
		targetPanel.add(toggle, "split 3, w 20!");
		targetPanel.add(description, "growx");
		targetPanel.add(total);
		// With "wrap 1" the list lands on its own row, at least 80 pixels tall.
		targetPanel.add(paymentsList, "growy, h 80::");

	}

	/**
	 * The cast assumes the view's controller is a BankedViewController, as the constructor's
	 * parameter type ensures.
	 */
	private void bCancelActionPerformed(ActionEvent evt) {
		((BankedViewController) getViewController()).cancel();
	}

	private void bBankActionPerformed(ActionEvent evt) {
		((BankedViewController) getViewController()).confirm();
	}

}
