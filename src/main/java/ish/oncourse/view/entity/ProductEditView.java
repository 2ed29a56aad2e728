/*
 * Lays out a product edit form whose text fields and combo boxes are bound by property key to
 * name, SKU, type, description, prices, tax, income account, expiry and status, with a list of the
 * product's discount memberships at the end. The components are created and configured in
 * initComponents, which runs from the constructor after ViewPanel has received the controller.
 * They are then placed in a three-column MigLayout grid.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.controller.entity.ProductEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class ProductEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Column model for the discount list. Each column reads a dotted path through the membership's
	 * discount, so the rows show discount fields rather than the membership's own.
	 */
	private PersistentObjectTableColumnModel discountListModel ;
	

	public ProductEditView(ProductEditController controller) {
		super(controller);
		initComponents();
	}


	private void initComponents()
	{
		discountListModel = new PersistentObjectTableColumnModel(DiscountMembership.class);
		discountListModel.addColumn(new PersistentObjectTableColumn("discount.name", "Name"));
		discountListModel.addColumn(new PersistentObjectTableColumn("discount.code", "Code"));
		discountListModel.addColumn(new PersistentObjectTableColumn("discount.validFrom", "Valid from"));
		discountListModel.addColumn(new PersistentObjectTableColumn("discount.validTo", "Valid to"));
		
		TextFieldWithLabel nameTxt = new TextFieldWithLabel();
		nameTxt.setPropertyKey("name");
		nameTxt.setLabelText("Name");
		
		TextFieldWithLabel skuTxt = new TextFieldWithLabel();
		skuTxt.setPropertyKey("sku");
		skuTxt.setLabelText("SKU");

		TextAreaWithLabel descriptionTxt = new TextAreaWithLabel();
		descriptionTxt.setPropertyKey("description");
		descriptionTxt.setLabelText("Description");
		descriptionTxt.setTextileEnabled(true);
		
		TextAreaWithLabel notesTxt = new TextAreaWithLabel();
		notesTxt.setPropertyKey("notes");
		notesTxt.setLabelText("Notes");
		
		
		TextFieldWithLabel priceTxt = new TextFieldWithLabel();
		priceTxt.setPropertyKey("priceExTax");
		priceTxt.setLabelText("Fee ex tax");
		
		TextFieldWithLabel expiryDays = new TextFieldWithLabel();
		expiryDays.setPropertyKey("expiryDays");
		expiryDays.setLabelText("Expiry days");
		
		ComboBox expiryType = new ComboBox();
		expiryType.setPropertyKey("expiryType");
		expiryType.setLabelText("Expires");
		
		
		TextFieldWithLabel priceIncItems = new TextFieldWithLabel();
		priceIncItems.setPropertyKey("price_with_tax");
		priceIncItems.setLabelText("Total fee");
		
		ComboBox taxCmb = new ComboBox();
		taxCmb.setPropertyKey("tax");
		taxCmb.setLabelText("Tax");
		
		ComboBox accounCmb = new ComboBox();
		accounCmb.setPropertyKey("incomeAccount");
		accounCmb.setLabelText("Income account");
		
		ComboBox statusCmb = new ComboBox();
		statusCmb.setPropertyKey("status_prop");
		statusCmb.setLabelText("Status");
		
		ComboBox typeCmb = new ComboBox();
		typeCmb.setPropertyKey("type");
		typeCmb.setLabelText("Type");
		// The type combo is shown but disabled, so the type can't be changed from this form.
		typeCmb.setEnabled(false);
		
		SubrecordList<DiscountMembership> discountListComponent = new SubrecordList<DiscountMembership>();
		discountListComponent.setLabelText("Discounts");
		discountListComponent.setPropertyKey("discountMemberships");
		discountListComponent.setTableModel(new PersistentObjectTableModel(discountListModel));
		discountListComponent.setObjectClass(DiscountMembership.class);
		// With DiscountMembership as the row class and the many-to-many flag set, each row is a
		// link record that points at a discount.
		discountListComponent.setRepresentingManyToManyRelation(true);
		
		// Three columns fill the panel, and only rows 2 and 7 grow. Rows run name/SKU/type, then
		// description, price/total/tax, expiry type/days, income account, status, and the
		// discounts. So the description and the discount list take the extra height.
		setLayout(new MigLayout("wrap 3, fill", "", "[][grow, fill][][][][][grow, fill][]"));
		
	
	
	        add(nameTxt, "grow");
		    add(skuTxt, "grow");
		    
		   
		    add(typeCmb, "grow");
		    
		    
		    add(descriptionTxt, "span 3, grow, h 55::");



	            add(priceTxt, "grow");
	            add(priceIncItems, "grow");
	            add(taxCmb, "grow");
	            
	            // Expiry type spans two columns and expiry days takes the third, which completes
	            // the fourth row.
	            add(expiryType, "grow, span 2");
	            add(expiryDays, "grow");
	            
	            add(accounCmb, "span 3,grow");
	            // Status sits alone in the sixth row; the explicit wrap pushes the discount list
	            // onto the next row instead of beside it.
	            add(statusCmb, "wrap,grow");
		   

		add(discountListComponent, "grow, span 3, h 100::");
	}
	

}
