package ish.oncourse.view.financial;

import ish.view.components.CustomComponent;
import ish.view.components.TextFieldWithLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Cheque bank, branch and drawer fields. They carry their own property keys, so the component is
 * flagged as containing other custom components.
 */
public class ChequeDetails extends CustomComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * name for the property that contains the custom cheque details: this is not a real property, rather an identifier.
	 */
	public static final String CHEQUE_DETAILS_PROP = "cheque_details_property";

	/**
	 * constructor
	 */
	public ChequeDetails() {
		this.setContainsOtherCustomComponents(true);
		this.setPropertyKey(CHEQUE_DETAILS_PROP);

		initComponents();
	}

	/**
	 * fully initialise GUI
	 */
	private void initComponents() {
		// init fields
		TextFieldWithLabel chequeBranchField = new TextFieldWithLabel();

		TextFieldWithLabel chequeDrawerField = new TextFieldWithLabel();

		TextFieldWithLabel chequeBankField = new TextFieldWithLabel();

		chequeBranchField.setLabelText("Cheque branch");
		chequeBranchField.setPropertyKey("chequeBranch");
		chequeDrawerField.setLabelText("Cheque drawer");
		chequeDrawerField.setPropertyKey("chequeDrawer");
		chequeBankField.setLabelText("Cheque bank");
		chequeBankField.setPropertyKey("chequeBank");

		// arrange fields
		setLayout(new MigLayout("wrap 2", "5[grow, fill][grow, fill]5", "0[][]0:push"));

		add(chequeBankField);
		add(chequeBranchField);
		add(chequeDrawerField, "span 2");

	}

}
