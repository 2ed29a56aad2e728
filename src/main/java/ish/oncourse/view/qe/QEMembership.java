/*
 * Builds the form for an InvoiceLine that sells a membership, bound through the EditController
 * passed to the constructor. A product lookup limited to MembershipProduct sits above validity
 * dates read through "product_item_prop" nested keys and a duration label. Below them are the
 * title and description, then price, discount, tax and a read-only total. Every component is
 * created first and then added in one block, and that add order alone fixes each one's row and
 * column.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Detail view for a membership invoice line.
 * 
 */
public class QEMembership extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Icon image used as panel's title.
	 */
	private static ImageIcon CHARGE_ICON = ResourcesUtil
			.imageIcon("/resources/images/otherCharge_large.png");

	/**
	 * initComponents runs after super(controller), so the fields are created once the controller
	 * is set on the panel.
	 */
	public QEMembership(EditController<InvoiceLine> controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// Six column constraints against "wrap 5": explicit "wrap" flags end each row early, and
		// hidemode 3 removes hidden components from the grid entirely.
		setLayout(new MigLayout("wrap 5, hidemode 3", // layout constraints
				"20[75][75][75][75][fill, grow][fill, grow, right]20",
				"20[]10[][]10[][]"));

		// top panel title and icon
		LabelComponent titleLabel = new LabelComponent();
		// The title text comes from the record's "label" property rather than fixed text, shown to
		// the right of the icon.
		titleLabel.setIcon(CHARGE_ICON);
		titleLabel.setPropertyKey("label");
		titleLabel.setFont(StyleManager.SubHeadFont);
		titleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		TextFieldWithLabel itemTitle = new TextFieldWithLabel();
		itemTitle.setLabelText("Item title");
		itemTitle.setPropertyKey("title");

		// Item description
		TextFieldWithLabel itemDescription = new TextFieldWithLabel();
		itemDescription.setLabelText("Item description");
		itemDescription.setPropertyKey("description");

		TextFieldWithLabel priceEach = new TextFieldWithLabel();
		priceEach.setLabelText("Price each ex tax");
		priceEach.setPropertyKey("priceEachExTax");

		TextFieldWithLabel discountEach = new TextFieldWithLabel();
		discountEach.setLabelText("Discount each ex tax");
		discountEach.setPropertyKey("discountEachExTax");

		ComboBox taxCombo = new ComboBox();
		taxCombo.setLabelText("Tax");
		taxCombo.setPropertyKey("tax");

		TextFieldWithLabel totalPrice = new TextFieldWithLabel();
		// Disabled, so the "fee_aplied" total can be read but not typed into.
		totalPrice.setEnabled(false);
		totalPrice.setLabelText("Total");
		totalPrice.setPropertyKey("fee_aplied");

		ClairvoyanceField<MembershipProduct> clair = new ClairvoyanceField<MembershipProduct>(
				MembershipProduct.class);
		// Only existing membership products can be picked; the field cannot create new ones.
		clair.setAllowsRecordCreation(false);
		clair.setLabelText("Product");
		clair.setDisplayFieldPropertyKey("name");
		clair.setPropertyKey("product");

		LabelComponent duration = new LabelComponent();
		duration.setPropertyKey("duration_label");

		TextFieldWithLabel startDate = new TextFieldWithLabel();
		// Both date fields read through the same "product_item_prop" property, one for start_day
		// and one for expiryDate.
		startDate.setPropertyKey("product_item_prop.start_day");
		startDate.setLabelText("Valid from");

		TextFieldWithLabel expiryDate = new TextFieldWithLabel();
		expiryDate.setPropertyKey("product_item_prop.expiryDate");
		expiryDate.setLabelText("Valid to");

		// Rows in order: title, product, the two dates with the duration, item title, description,
		// then price, discount, tax and total on the last row.
		add(titleLabel, "span 6, growx, wrap");
		add(clair, "span 3, growx, wrap");
		add(startDate, "growx, w 150::");
		add(expiryDate, "growx, w 150::");
		add(duration, "wrap");
		add(itemTitle, "span 4, growx, wrap");
		add(itemDescription, "span 6, growx, wrap");

		add(priceEach, "span 1, growx");
		add(discountEach, "span 1, growx");
		add(taxCombo, "span 1");
		add(totalPrice, "span 1, growx");

	}
}
