/*
 * Builds the form for a free-form charge InvoiceLine, bound through the EditController passed to
 * the constructor. It has a title and description, a quantity with a unit, price and discount each
 * excluding tax, a tax choice, a read-only total and an income account. All components are created
 * first and then added in one block, and the add order sets the grid rows.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Detail view for an other charge invoice line.
 * 
 */
public class QEOtherCharge extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Icon image used as panel's title.
	 */
	private static ImageIcon CHARGE_ICON = ResourcesUtil
			.imageIcon("/resources/images/otherCharge_large.png");

	/**
	 * initComponents runs after super(controller), so every field is created with the controller
	 * already attached to the panel.
	 */
	public QEOtherCharge(EditController<InvoiceLine> controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// Same six-column grid as the membership form: explicit "wrap" flags close the title, item
		// title, description and quantity rows early, and hidemode 3 drops hidden components from
		// the grid.
		setLayout(new MigLayout("wrap 5, hidemode 3", // layout constraints
				"20[75][75][75][75][fill, grow][fill, grow, right]20",
				"20[]10[][]10[][]"));

		// top panel title and icon
		Label titleLabel = new Label();
		titleLabel.setText("Other charge");
		titleLabel.setIcon(CHARGE_ICON);
		titleLabel.setFont(StyleManager.SubHeadFont);
		titleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		// quantity and unit
		TextFieldWithLabel quantity = new TextFieldWithLabel();
		quantity.setLabelText("Quantity");
		quantity.setPropertyKey("quantity");

		TextFieldWithLabel unit = new TextFieldWithLabel();
		unit.setLabelText("Unit (e.g., kg)");
		unit.setPropertyKey("unit");

		TextFieldWithLabel itemTitle = new TextFieldWithLabel();
		itemTitle.setLabelText("Item title");
		itemTitle.setPropertyKey("title");

		// Item description
		TextFieldWithLabel itemDescription = new TextFieldWithLabel();
		itemDescription.setLabelText("Item description");
		itemDescription.setPropertyKey("description");

		ComboBox accountCombo = new ComboBox();
		accountCombo.setLabelText("Income account");
		accountCombo.setPropertyKey("account");

		TextFieldWithLabel priceEach = new TextFieldWithLabel();
		priceEach.setLabelText("Price each ex tax");
		priceEach.setPropertyKey("priceEachExTax");

		TextFieldWithLabel discountEach = new TextFieldWithLabel();
		discountEach.setLabelText("Discount each ex tax");
		discountEach.setPropertyKey("discountEachExTax");

		ComboBox taxCombo = new ComboBox();
		taxCombo.setLabelText("Tax");
		taxCombo.setPropertyKey("tax");

		// Disabled so the "fee_aplied" value is shown but cannot be edited here.
		TextFieldWithLabel totalPrice = new TextFieldWithLabel();
		totalPrice.setEnabled(false);
		totalPrice.setLabelText("Total");
		totalPrice.setPropertyKey("fee_aplied");

		// Rows in order: title, item title, description, quantity and unit, then price, discount,
		// tax and total with the income account after them on the same row.
		add(titleLabel, "span 6, growx, wrap");
		add(itemTitle, "span 4, growx, wrap");
		add(itemDescription, "span 6, growx, wrap");
		add(quantity, "span 1, growx");
		add(unit, "span 1, growx, wrap");
		add(priceEach, "span 1, growx");
		add(discountEach, "span 1, growx");
		add(taxCombo, "span 1");
		add(totalPrice, "span 1, growx");
		// The account combo spans two columns and follows the total on the last row.
		add(accountCombo, "span 2, growx");
	}
}
