package ish.oncourse.view.financial;

import ish.oncourse.PreferenceController;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;

import java.awt.Color;

import net.miginfocom.swing.MigLayout;

/**
 * a view that can be added to a dialog box to show credit card payment information.
 * Depending on the licence and the services settings it shows either a notice
 * or the credit card summary.
 */
public class CreditCardDetails extends CustomComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * name for the property that contains the custom credit card details: this is not a real property, rather an identifier.
	 */
	public static final String CC_DETAILS_PROP = "cc_details_property";

	/**
	 * constructor
	 */
	public CreditCardDetails() {
		this.setContainsOtherCustomComponents(true);
		this.setPropertyKey(CC_DETAILS_PROP);

		initComponents();
	}

	/**
	 * fully initialise GUI
	 */
	private void initComponents() {

		// Only one of the three components below is added, and it fills the single column.
		setLayout(new MigLayout("wrap 1", "[grow, fill]"));

		// The licence is checked first. Without it, the licence notice shows whatever the services
		// setting is. The card summary appears only when both settings are on. The settings are
		// read once, at construction.
		if(!PreferenceController.getController().getLicenseCCProcessing()) {
			Label noCClicence = new Label();
			noCClicence.setText("Real time credit card processing would be available here with a support contract from ish");
			noCClicence.setFont(StyleManager.EntryFieldFont);
			noCClicence.setWrap(true);
			noCClicence.setForeground(Color.DARK_GRAY);
			add(noCClicence);
		} else if(!PreferenceController.getController().getServicesCCEnabled()) {
			Label ccDisabled = new Label();
			ccDisabled.setText("Real time credit card processing is disabled by the administrator of this onCourse system");
			ccDisabled.setFont(StyleManager.EntryFieldFont);
			ccDisabled.setWrap(true);
			ccDisabled.setForeground(Color.DARK_GRAY);
			add(ccDisabled);
		} else {
			// Unlike the fixed notices, this label's text comes from the credit_card_summary
			// property.
			LabelComponent paymentDetails = new LabelComponent();
			paymentDetails.setPropertyKey("credit_card_summary");
			paymentDetails.setWrap(true);
			paymentDetails.setForeground(Color.DARK_GRAY);
			add(paymentDetails);
		}
	}	

}
