/*
 * Builds the payment box of the QuickEnrol window. The box holds fields keyed to payment
 * properties (customer reference, due date, promotional code, payer, amount, payment type), the
 * credit card and cheque detail panels, a red validation message, and a voucher row with a list of
 * added vouchers. Everything is created and placed once in the constructor on a three-column
 * MigLayout. Voucher entry is disabled when the licence preference for vouchers is off.
 */
package ish.oncourse.view.qe;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.financial.ChequeDetails;
import ish.oncourse.view.financial.CreditCardDetails;
import ish.util.RuntimeUtil;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Creates the Payment box in the QuickEnrol window
 *
 *
 */
public class QEPayment extends ViewPanel
{
private static final long serialVersionUID = 1L;

/**
 * Static, so the image is loaded once when the class initialises and is shared by every instance.
 */
private static ImageIcon PAYMENT_ICON=ResourcesUtil.imageIcon("/resources/images/coins_large.png");

public QEPayment(ViewController viewController)
{
	super(viewController);

	Label titleLabel=new Label();
	titleLabel.setText("Payment");
	titleLabel.setIcon(PAYMENT_ICON);
	titleLabel.setFont(StyleManager.SubHeadFont);
	titleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

	TextFieldWithLabel customerReference=new TextFieldWithLabel();
	customerReference.setPropertyKey("customerReference");
	customerReference.setLabelText("Customer reference");

	TextFieldWithLabel invoiceDueDate=new TextFieldWithLabel();
	invoiceDueDate.setPropertyKey("dateDue");
	invoiceDueDate.setLabelText("Invoice due date");

	TextFieldWithLabel promotionalCode=new TextFieldWithLabel();
	promotionalCode.setPropertyKey("promo_code");
	promotionalCode.setLabelText("Promotional code");

	TextFieldWithLabel paymentAmount=new TextFieldWithLabel();
	paymentAmount.setPropertyKey("amount");
	paymentAmount.setLabelText("Payment amount");

	ComboBox paymentType=new ComboBox();
	paymentType.setLabelText("Payment type");
	paymentType.setPropertyKey("type");

	ComboBox payer = new ComboBox();
	payer.setLabelText("Payer");
	payer.setPropertyKey("contact");

	CreditCardDetails creditCardDetails=new CreditCardDetails();

	ChequeDetails chequeDetails=new ChequeDetails();

	LabelComponent validationMessage=new LabelComponent();
	validationMessage.setLabelText("");	
	validationMessage.setPropertyKey("payment_validation_message");
	validationMessage.setForeground(Color.RED);

	TextFieldWithLabel voucherCode=new TextFieldWithLabel();
	voucherCode.setLabelText("Voucher Code");
	voucherCode.setPropertyKey("payment_voucher_code");

	Button addVoucher = new Button();
	addVoucher.setLabelText("Add Voucher");
	addVoucher.setPropertyKey("payment_add_voucher_action");
	// Only the code field and its button are disabled, and they stay visible; the added-vouchers
	// list is not affected by the licence check.
	if(!PreferenceController.getController().getLicenseVoucher()) {
		voucherCode.setEnabled(false);
		addVoucher.setEnabled(false);
	}
	
	SubrecordList<Voucher> addedVouchers=new SubrecordList<Voucher>();
	addedVouchers.setLabelText("Added vouchers");
	addedVouchers.setPropertyKey("payment_added_vouchers");
	// The table shows one row per voucher, using the two columns built by
	// createVoucherColumnModel.
	addedVouchers.setTableModel(new PersistentObjectTableModel<Voucher>(createVoucherColumnModel()));
	addedVouchers.setObjectClass(Voucher.class);   
	addedVouchers.setAddButtonAction(null);
	addedVouchers.setRemoveButtonAction(null);
	// Starts hidden, and because the layout uses hidemode 3, the list takes no space until it is
	// made visible.
	addedVouchers.setVisible(false);

	// Three columns with 20 pixel outer insets, and the first column grows from a 150 pixel
	// minimum. The last row constraint grows, so the added-vouchers list gets any spare height.
	this.setLayout(new MigLayout("wrap 3, hidemode 3", "20[fill, 150::, grow][fill][fill]20", "20[][][][][]30[]20[grow]20"));
	add(titleLabel,"span 3");
	// Customer reference takes the first two columns, leaving the third for the fixed 150 pixel
	// promotional code.
	add(customerReference,"w 150::, gapbefore 5, gapafter 5, span 2");
	add(promotionalCode,"w 150!");

	add(payer, "w 150::, span 2");
	add(invoiceDueDate,"w 150!, wrap");
	add(paymentAmount,"w 150::, gapbefore 5");
	
	add(paymentType,"w 150::");
	// Card and cheque details each span the full width; whichever is hidden leaves no gap because
	// of hidemode 3.
	add(creditCardDetails,"span 3");
	add(chequeDetails,"span 3");

	// newline forces the message onto its own full-width row, fixed at 500 pixels.
	add(validationMessage,"w 500!, span 3, newline");
	
	// The constraints differ only by a 3 pixel top gap, which is added only on Mac.
	if (RuntimeUtil.isRunningOnMac()) {
		add(voucherCode,"w 150::, gapbefore 5,gaptop 3, newline");
	} else {
		add(voucherCode,"w 150::, gapbefore 5, newline");
	}
	
	// The button sits top-aligned beside the voucher code, then the row wraps so the list below
	// spans all three columns.
	add(addVoucher,"wrap, top");
	add(addedVouchers,"span 3, grow");
}

/**
 * Creates two columns for Voucher rows: the product.name path under the header Name, and
 * value_remaining_string under Value remaining.
 */
private PersistentObjectTableColumnModel createVoucherColumnModel()
{
	PersistentObjectTableColumnModel columnModel=new PersistentObjectTableColumnModel(Voucher.class);
	columnModel.addColumn(new PersistentObjectTableColumn("product.name", "Name"));
	columnModel.addColumn(new PersistentObjectTableColumn("value_remaining_string", "Value remaining"));
	return columnModel;
}

}
