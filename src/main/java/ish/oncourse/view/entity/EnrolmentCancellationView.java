/*
 * Builds the cancellation sheet entirely in its constructor: a wrapping message, a credit-note
 * checkbox, and one row for a retained fee. Every bound component takes its property key from a
 * constant of EnrolmentCancellationController, so the keys here always match the names the
 * controller uses.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.EnrolmentCancellationController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

/**
 * Sheet asking how the highlighted enrolments are cancelled: with or without a credit note, and with an optional
 * administrative fee recorded against an account.
 */
public class EnrolmentCancellationView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public EnrolmentCancellationView(EnrolmentCancellationController controller) {
		super(controller);

		LabelComponent messageLabel = new LabelComponent();
		messageLabel.setPropertyKey(EnrolmentCancellationController.MESSAGE);
		messageLabel.setWrap(true);

		CheckBox cbRefund = new CheckBox();
		cbRefund.setPropertyKey(EnrolmentCancellationController.REFUND);
		cbRefund.setLabelText("Create credit note to reverse the enrolment fee.");

		CheckBox retain = new CheckBox();
		retain.setPropertyKey(EnrolmentCancellationController.RETAIN);
		retain.setLabelText("Retain administrative fee of");

		TextFieldWithLabel fee = new TextFieldWithLabel();
		fee.setPropertyKey(EnrolmentCancellationController.CANCELLATION_FEE);
		// Without a label of its own, the row reads as one sentence: "Retain administrative fee
		// of" [amount] [tax] "recorded against account" [account].
		fee.setLabelText(null);

		ComboBox feeTax = new ComboBox();
		feeTax.setPropertyKey(EnrolmentCancellationController.CANCELLATION_FEE_TAX);
		feeTax.setLabelText(null);

		Label feeLabel2 = new Label();
		feeLabel2.setText("recorded against account");
		// Copying the fee field's font makes the fixed caption match the text of the bound
		// components around it.
		feeLabel2.setFont(fee.getFont());

		ComboBox feeAccount = new ComboBox();
		feeAccount.setPropertyKey(EnrolmentCancellationController.CANCELLATION_FEE_ACCOUNT);
		feeAccount.setLabelText(null);

		// The message takes the checkbox font so the text above and the choices below look alike.
		messageLabel.setFont(cbRefund.getFont());

		// The message and the refund box take whole rows; the fee row fills the five cells.
		setLayout(new MigLayout("wrap 5, hidemode 3", "[fill][fill][fill][fill][fill][fill]push"));
		setMinimumSize(new Dimension(500, 50));
		add(messageLabel, "span 5");
		add(cbRefund, "span 5");
		add(retain);
		// "w 80::" sets only a minimum width of 80 pixels, and "w 50::" below sets 50 for the tax
		// box, so the row cannot squeeze them below that at the 500-pixel minimum width.
		add(fee, "w 80::");
		add(feeTax, "w 50::");
		add(feeLabel2);
		add(feeAccount);
	}
}
