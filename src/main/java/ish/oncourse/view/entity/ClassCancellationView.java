/*
 * Builds the panel for cancelling a class. It holds two wrapping message labels, and the refund
 * controls appear only when the caller passes allowRefund. Those controls are a credit-note
 * checkbox and a row for keeping an administrative fee. Each control is tied to a controller value
 * through its property key, and the constructor creates, configures and lays out everything in one
 * pass.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ClassCancellationController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

public class ClassCancellationView extends ViewPanel
{

	private static final long serialVersionUID = 1L;



	public ClassCancellationView(ClassCancellationController controller, boolean allowRefund)
	{
		super(controller);

		LabelComponent messageLabel = new LabelComponent();
		LabelComponent voucherMessage = new LabelComponent();

		CheckBox cbRefund = new CheckBox();
		ComboBox feeTax = new ComboBox();
		ComboBox feeAccount = new ComboBox();
        TextFieldWithLabel fee = new TextFieldWithLabel();

        messageLabel.setPropertyKey("message");
        messageLabel.setWrap(true);

        voucherMessage.setPropertyKey("voucher_message");
        voucherMessage.setWrap(true);
        voucherMessage.setForeground(Color.RED);

        cbRefund.setPropertyKey("refund");
        cbRefund.setLabelText("Create credit note to reverse the enrolment fee.");

		CheckBox retain = new CheckBox();
		retain.setLabelText("Retain administrative fee of");
        retain.setPropertyKey("retain");

        fee.setPropertyKey(" cancellation_fee");
        fee.setLabelText(null);

        feeTax.setPropertyKey(" cancellation_fee_tax");
        feeTax.setLabelText(null);

        Label feeLabel2 = new Label();
        feeLabel2.setText("recorded against account");
        feeLabel2.setFont(fee.getFont());

        feeAccount.setPropertyKey(" cancellation_fee_account");
        feeAccount.setLabelText(null);

        // Gives the message the same font as the checkbox text, so the panel reads in one
        // typeface.
        messageLabel.setFont(cbRefund.getFont());

        // With wrap 5, each add without a span takes one cell, and the sixth such add starts a new
        // row. Hidemode 3 lets hidden components give up their space.
        this.setLayout(new MigLayout("wrap 5, hidemode 3", "[fill][fill][fill][fill][fill][fill]push"));

        this.setMinimumSize(new Dimension(500, 50));
        
        // Each message spans all five columns, so it sits on its own row above the refund
        // controls.
        add(messageLabel, "span 5");
        add(voucherMessage, "span 5");
        if (allowRefund)
        {
            add(cbRefund, "span 5");
            // With refunds allowed, the five adds from here fill exactly one row: "Retain
            // administrative fee of [fee] [tax] recorded against account [account]".
            add(retain);
            add(fee, "w 80::");
            add(feeTax, "w 50::");
            add(feeLabel2);
            add(feeAccount);
        }
	}

}
