package ish.oncourse.view.financial;

import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Describes the card refund and offers a choice of the refundable credit card payments.
 */
public class RefundCreditCardDetails extends CustomComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * name for the property that provides the descriptive credit card details:
	 * this is not a real property defined in the superclass, but rather an
	 * identifier only.
	 */
	public static final String REFUND_DETAILS_PROP = "refund_details_property";
	private LabelComponent descriptionLabel;
	private ComboBox refundablePaymentInsCombo;

	/**
	 * Prefixed with the class name, giving
	 * "ish.oncourse.view.financial.RefundCreditCardDetails.cc_description", which keeps it apart
	 * from plain property names.
	 */
	public static final String CREDIT_CARD_DESCRIPTION_PROPERTY = RefundCreditCardDetails.class.getName()
			+ ".cc_description";

	/**
	 * constructor
	 */
	public RefundCreditCardDetails() {
		this.setContainsOtherCustomComponents(true);
		this.setPropertyKey(REFUND_DETAILS_PROP);

		initComponents();
	}

	/**
	 * fully initialise GUI
	 */
	private void initComponents() {

		setLayout(new MigLayout("wrap 1", "[grow, fill]"));

		descriptionLabel = new LabelComponent();
		descriptionLabel.setPropertyKey(CREDIT_CARD_DESCRIPTION_PROPERTY);
		// Deriving from the current font keeps its family and style and changes only the size, to
		// 12 points.
		descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(12f));
		add(descriptionLabel, "width 200:");

		refundablePaymentInsCombo = new ComboBox();
		refundablePaymentInsCombo.setLabelText("Refundable payment");
		refundablePaymentInsCombo.setPropertyKey("RefundableCreditCardPaymentIns");
		add(refundablePaymentInsCombo, "width 200:, newline");
	}

}
