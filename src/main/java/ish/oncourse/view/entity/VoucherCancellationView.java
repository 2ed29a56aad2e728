/*
 * Builds the confirmation form for cancelling a voucher: a message, a voucher warning in red, a
 * check box to create a reversing credit note, and a row for retaining an administrative fee with
 * its amount, tax and account. allowRefund both enables the check box and decides whether the fee
 * row is added at all.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.VoucherCancellationController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

public class VoucherCancellationView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public VoucherCancellationView(VoucherCancellationController controller, boolean allowRefund) {
		super(controller);
		
		LabelComponent messageLabel = new LabelComponent();
		LabelComponent voucherMessage = new LabelComponent();
		CheckBox cbRefund = new CheckBox();
		ComboBox feeTax = new ComboBox(); 
		ComboBox feeAccount = new ComboBox();
		TextFieldWithLabel fee = new TextFieldWithLabel();
		
		messageLabel.setPropertyKey("message");
		messageLabel.setWrap(true);
		
		voucherMessage.setPropertyKey("voucher message");
		voucherMessage.setWrap(true);
		voucherMessage.setForeground(Color.RED);
		
		cbRefund.setPropertyKey("refund");
		cbRefund.setLabelText("Create credit note to reverse the voucher fee.");
		// When refunds are not allowed, the box is still added but cannot be ticked.
		cbRefund.setEnabled(allowRefund);
		
		CheckBox retain = new CheckBox();
		retain.setLabelText("Retain administrative fee of");
		retain.setPropertyKey("retain");
		
		fee.setPropertyKey(" cancellation_fee");
		fee.setLabelText(null);

		feeTax.setPropertyKey(" cancellation_fee_tax");
		feeTax.setLabelText(null);
		
		Label feeLabel2 = new Label();
		feeLabel2.setText("recorded against account");
		// This label takes the fee field's font, just as messageLabel takes the check box's font
		// below.
		feeLabel2.setFont(fee.getFont());
		
		
		feeAccount.setPropertyKey(" cancellation_fee_account");
		feeAccount.setLabelText(null);
		
		messageLabel.setFont(cbRefund.getFont()); 
		
		
		// layout
		setLayout(new MigLayout("wrap 5, hidemode 3", "[fill][fill][fill][fill][fill][fill]push"));
		
		this.setMinimumSize(new Dimension(500, 50));
		this.add(messageLabel, "span 5");
		this.add(cbRefund, "span 5");
		this.add(voucherMessage, "span 5");
		
		// The five fee-row components fill exactly one wrap-5 row; when refunds are off they are
		// still built but never added.
		if(allowRefund) {
		
			this.add(retain);
			this.add(fee, "w 80::");
			this.add(feeTax, "w 50::");
			this.add(feeLabel2);
			this.add(feeAccount);
		}
		
	}

}
