/*
 * Lays out the edit form for one invoice line: title, quantity, unit, prices, income account, tax,
 * total and description. All components are kept in fields and built in initComponents, which the
 * constructor calls right after passing the controller to the superclass.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.EditController;
import ish.view.components.ComboBox;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * InvoiceLine edit view.
 */
public class InvoiceLineView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	
	private ish.view.components.ComboBox accountCombo;
	private ish.view.components.ComboBox taxCombo;
	private ish.view.components.TextFieldWithLabel priceEachExTax;
	private ish.view.components.TextFieldWithLabel discountEachExTax;
	private ish.view.components.TextFieldWithLabel totalPrice;
	private ish.view.components.TextFieldWithLabel quantity;
	private ish.view.components.TextFieldWithLabel unit;
	private ish.view.components.TextFieldWithLabel itemTitle;
	private ish.view.components.TextAreaWithLabel itemDescription;
	
	/**
	 * Construct new invoice line view using the controller.
	 * 
	 * @param controller - edit controller for invoice line
	 */
	public InvoiceLineView(EditController<?> controller) {
		super(controller);
		initComponents();	
	}
	
	private void initComponents()
	{
		
		accountCombo = new ComboBox();
		priceEachExTax = new TextFieldWithLabel();
		discountEachExTax = new TextFieldWithLabel();
		taxCombo = new ComboBox();
		quantity = new TextFieldWithLabel();
		unit = new TextFieldWithLabel();
		totalPrice = new TextFieldWithLabel();
		itemTitle = new TextFieldWithLabel();
		itemDescription = new TextAreaWithLabel();
		
		accountCombo.setLabelText("Income account");
		accountCombo.setPropertyKey("account");
		
		priceEachExTax.setLabelText("Price each ex tax");
		priceEachExTax.setPropertyKey("priceEachExTax");

		discountEachExTax.setLabelText("Discount each ex tax");
		discountEachExTax.setPropertyKey("discountEachExTax");
		
		taxCombo.setLabelText("Tax");
		taxCombo.setPropertyKey("tax");
		
		quantity.setLabelText("Quantity");
		quantity.setPropertyKey("quantity");

		unit.setLabelText("Unit (e.g., kg)");
		unit.setPropertyKey("unit");
		
		// The total is disabled, so it can be read on this form but not typed into.
		totalPrice.setEnabled(false);
		totalPrice.setLabelText("Total");
		totalPrice.setPropertyKey("total_price");
		
		itemTitle.setLabelText("Item title");
		itemTitle.setPropertyKey("title");
		
		itemDescription.setLabelText("Item description");
		itemDescription.setPropertyKey("description");

		// One growing column; the fourth row fills and grows with a minimum height of 80 pixels,
		// and it is the row that takes the description area.
		this.setLayout(new MigLayout("wrap 1", "[fill, grow]", "[][][][fill, grow, 80::]"));

		this.add(itemTitle);
		// Split 4 puts quantity, unit, price and discount on one row; quantity and unit are fixed
		// at 80 pixels, and price and discount share the remaining width.
		this.add(quantity, "split 4, w 80!");
		this.add(unit, "w 80!");
		this.add(priceEachExTax, "grow");
		this.add(discountEachExTax, "grow");
		// Split 3 puts the account, a fixed 80-pixel tax combo and the total on the next row,
		// leaving the description for the last row.
		this.add(accountCombo, "split 3, grow");
		this.add(taxCombo, "w 80!");
		this.add(totalPrice, "grow");
		this.add(itemDescription);
	}
}
