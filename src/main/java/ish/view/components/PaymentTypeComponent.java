package ish.view.components;

import ish.oncourse.view.financial.ChequeDetails;
import ish.oncourse.view.financial.CreditCardDetails;

import net.miginfocom.swing.MigLayout;

/**
 * The payment type of a payment with the details its type needs: the choice of type (key "type"),
 * the cheque fields and the credit card details, each shown or hidden by its own access rights.
 */
public class PaymentTypeComponent extends CustomComponent<Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifier of the component, not a real property.
	 */
	public static final String PAYMENT_TYPE_COMPONENT_PROP = "payment_type_component";

	public PaymentTypeComponent() {
		setOpaque(false);
		// This lets the view's registration walk into the combo box and the details, so each is
		// bound to the controller by its own key.
		setContainsOtherCustomComponents(true);
		setPropertyKey(PAYMENT_TYPE_COMPONENT_PROP);

		ComboBox paymentType = new ComboBox();
		paymentType.setLabelText("Payment type");
		paymentType.setPropertyKey("type");

		// hidemode 3 frees the space of hidden details, so only the visible ones take room.
		setLayout(new MigLayout("wrap 1, hidemode 3, insets 0", "[grow, fill]"));
		add(paymentType, "w 150::");
		add(new CreditCardDetails());
		add(new ChequeDetails());
	}
}
