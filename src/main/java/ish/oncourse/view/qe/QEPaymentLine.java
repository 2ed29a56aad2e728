/*
 * Draws one payment as a row in a QuickEnrol list: validation icon, small coin icon, description
 * and the negated amount aligned right. The labels, the icon and the row panel are registered as
 * drag sources with the two-view controller, and the line listens for mouse events on them.
 * Validation treats failures from PaymentIn or from the record's class as belonging to this row,
 * and drops the record's contact failure before display.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Font;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

public class QEPaymentLine extends QEViewLine
{
private static final long serialVersionUID = 1L;
private static ImageIcon PAYMENT_ICON=ResourcesUtil.imageIcon("/resources/images/coins_small.png");
private static final Logger logger = Logger.getLogger(QEPaymentLine.class);

public QEPaymentLine(TwoViewController<Invoice> twoViewController, List<ViewLine> allViewLines)
{
	super(twoViewController, allViewLines);
	
	LabelComponent descriptionLabel = new LabelComponent();
	descriptionLabel.setPropertyKey("payment_description");
	descriptionLabel.setFont(StyleManager.SublistCellFont);
	descriptionLabel.addMouseListener(this);
	descriptionLabel.setFocusable(false);
	// The label's first child is registered, rather than the wrapper; the amount field below is
	// registered directly.
	twoViewController.registerAsDragSource(descriptionLabel.getComponent(0));
	
	LabelComponent amountTextField = new LabelComponent();
	// Shows the amount_negated property, so the payment amount appears with its sign reversed.
	amountTextField.setPropertyKey("amount_negated");
	amountTextField.setFont(new Font("Lucida Grande", Font.BOLD, 10));
	amountTextField.addMouseListener(this);
	amountTextField.setHorizontalAlignment(SwingConstants.RIGHT);
	amountTextField.setHorizontalTextPosition(SwingConstants.RIGHT);
	amountTextField.setVerticalAlignment(SwingConstants.CENTER);
	amountTextField.setFocusable(false);
	twoViewController.registerAsDragSource(amountTextField);

	Label paymentIcon = new Label();
	paymentIcon.setIcon(PAYMENT_ICON);
	paymentIcon.setText(null);
	paymentIcon.addMouseListener(this);
	paymentIcon.setFocusable(false);
	twoViewController.registerAsDragSource(paymentIcon);

	// The inherited delete button is hidden but still added to the panel, so it keeps its last
	// column without showing a control.
	deleteButton.setVisible(false);
	twoViewController.registerAsDragSource(this.getMyPanel());
	// Columns hold, in order: an 8 pixel validation icon, a 15 pixel payment icon, the growing
	// description, the right-aligned amount and a centred 15 pixel delete slot.
	this.getMyPanel().setLayout(new MigLayout("insets 0, align left center", "1[8!]3[15!]5[grow]0[al right]5[15!, al center]", "3[]3"));
	this.getMyPanel().add(validationIcon);
	this.getMyPanel().add(paymentIcon);
	this.getMyPanel().add(descriptionLabel);
	JPanel glueLabel = new JPanel();
	glueLabel.setOpaque(false);
	this.getMyPanel().add(amountTextField,"align right");
	this.getMyPanel().add(deleteButton);

	this.add(getMyPanel());
}

@Override
protected boolean recordMatchValidation(ValidationFailure failure)
{
	// Matches any PaymentIn failure, and any failure whose source has exactly the same class as
	// the controller's record. For example, if the record is an Invoice, failures from any Invoice
	// instance match as well as those from its own record.
	return (failure.getSource() instanceof PaymentIn || failure.getSource().getClass() == ((EditController<Invoice>)getViewController()).getRecord().getClass());
}

@Override
public void setValidationMessage(ValidationResult validationResult)
{
	// The record's contact failure is removed from the passed result before the base class shows
	// it, so this row never displays a contact error.
	validationResult.removeFailure(((EditController)this.getViewController()).getRecord(),"contact");
	super.setValidationMessage(validationResult);
}
}
