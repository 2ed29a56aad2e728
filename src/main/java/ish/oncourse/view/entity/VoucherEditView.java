/*
 * Shows one issued voucher as a product lookup above two tabs, General and Redemption. General
 * pairs purchase, expiry, price, remaining value, status and code fields, several of them reached
 * by dotted paths through the invoice line. Redemption lists the payment lines that used the
 * voucher, in a table whose add, remove and load actions are switched off. Each control is bound
 * through its property key string, and each table column through a path relative to PaymentInLine.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.controller.entity.VoucherEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The View for the produced vouchers.
 */
public class VoucherEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public VoucherEditView(VoucherEditController controller) {
		super(controller);
       	
       	//create GUI
    	initComponents();

	}
	
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
     private void initComponents() {
     
     	// Looks up the voucher's product by name; the outer one-column layout puts this field in
     	// row one and the tab panel in the growing row two.
     	ClairvoyanceField<VoucherProduct> productLink = new ClairvoyanceField<VoucherProduct>(VoucherProduct.class);
     	productLink.setLabelText("Voucher name");
     	productLink.setDisplayFieldPropertyKey("name");
     	productLink.setPropertyKey("product");

     	// form layout
		setLayout(new MigLayout("wrap 1", "[grow, fill]", "[][grow, fill]"));		


		add(productLink);
        
        TabbedPanel tabs = new TabbedPanel(); 
        add(tabs);
        
		tabs.add("General", createGeneralPanel());  
		tabs.add("Redemption", createRedemptionPanel());  
  	}
 
 	/**
 	 * Builds the General tab in a wrap-2 grid, so the fields pair up row by row: purchaser with
 	 * purchase date, redeemer with expiry, price with status, and remaining value with code.
 	 */
 	private JPanel createGeneralPanel() {
 		
 		JPanel general = new JPanel();
 		general.setOpaque(false);
 		
     	// The key is a dotted path from the voucher through its invoice line and invoice to the
     	// contact, and the field shows that contact's last name.
     	ClairvoyanceField<Contact> purchasedBy = new ClairvoyanceField<Contact>(Contact.class);
     	purchasedBy.setLabelText("Purchased by");
     	purchasedBy.setDisplayFieldPropertyKey("lastName");
     	purchasedBy.setPropertyKey("invoiceLine.invoice.contact");

     	ClairvoyanceField<Contact> redeemableBy = new ClairvoyanceField<Contact>(Contact.class);
     	redeemableBy.setLabelText("Redeemable by");
     	redeemableBy.setDisplayFieldPropertyKey("lastName");
     	redeemableBy.setPropertyKey("redeemableBy");

     	TextFieldWithLabel purchasedOn = new TextFieldWithLabel();
     	purchasedOn.setLabelText("Purchased on");
     	purchasedOn.setPropertyKey("createdOn");
     	
     	TextFieldWithLabel expiresOn = new TextFieldWithLabel();
     	expiresOn.setLabelText("Expires on");
     	expiresOn.setPropertyKey("expiryDate");

     	TextFieldWithLabel purchasePrice = new TextFieldWithLabel();
     	purchasePrice.setLabelText("Purchase price");
     	purchasePrice.setPropertyKey("invoiceLine.priceEachExTax");
     	
     	TextFieldWithLabel valueRemaining = new TextFieldWithLabel();
     	valueRemaining.setLabelText("Value remaining");
     	// Value remaining and status use keys ending in _string rather than the dotted attribute
     	// paths used by the fields around them.
     	valueRemaining.setPropertyKey("value_remaining_string");

     	TextFieldWithLabel status = new TextFieldWithLabel();
     	status.setLabelText("Status");
     	status.setPropertyKey("status_string");
     	
     	TextFieldWithLabel code = new TextFieldWithLabel();
     	code.setLabelText("Voucher Code");
     	code.setPropertyKey("code");
 		
		general.setLayout(new MigLayout("wrap 2", "[grow, fill][grow, fill]", "[][][][]"));
		general.add(purchasedBy);
		general.add(purchasedOn);

		general.add(redeemableBy);
		general.add(expiresOn);

		general.add(purchasePrice);
		general.add(status);

		general.add(valueRemaining);
		general.add(code);

  	
  		return general;
 	}
 	
 	/**
 	 * Builds the Redemption tab as one growing cell holding the list of the voucher's payment
 	 * lines, bound under voucher_payment_lines_prop.
 	 */
 	private JPanel createRedemptionPanel() {
 		
 		JPanel redemptionPanel = new JPanel();
 		redemptionPanel.setOpaque(false);
 		
     	SubrecordList<PaymentInLine> paymentList = new SubrecordList<PaymentInLine>();
    	// Add and remove are disabled, and their actions are set to null below along with the
    	// load-record action, so no action is wired to the list's buttons here.
    	paymentList.setAddButtonEnabled(false);
    	paymentList.setRemoveButtonEnabled(false);
    	paymentList.setPropertyKey("voucher_payment_lines_prop");
 	
    	paymentList.setTableModel(new PersistentObjectTableModel<PaymentInLine>(
      			createColumnModelForVoucherPayments()));
    	paymentList.setObjectClass(PaymentInLine.class);
    	paymentList.setAddButtonAction(null);
    	paymentList.setRemoveButtonAction(null);
    	paymentList.setLoadRecordAction(null);
    	
    	redemptionPanel.setLayout(new MigLayout("wrap 1", "[grow,fill]", "[grow,fill]"));
    	redemptionPanel.add(paymentList);
    	
   		return redemptionPanel;  		
 	}
 	
   	/**
   	 * The four columns are paths from a PaymentInLine: its payment's creation time, its payment's
   	 * source, its invoice's number, and its own amount, shown as Redeemed for.
   	 */
   	private PersistentObjectTableColumnModel createColumnModelForVoucherPayments() {
       	PersistentObjectTableColumnModel voucherPaymentListModel = new PersistentObjectTableColumnModel(PaymentInLine.class);
       	voucherPaymentListModel.addColumn(new PersistentObjectTableColumn("paymentIn.createdOn", "Date & time"));
       	voucherPaymentListModel.addColumn(new PersistentObjectTableColumn("paymentIn.source", "Source"));
       	voucherPaymentListModel.addColumn(new PersistentObjectTableColumn("invoice.invoiceNumber", "Invoice no"));
       	voucherPaymentListModel.addColumn(new PersistentObjectTableColumn("amount", "Redeemed for"));
       	
    	return voucherPaymentListModel;
	}   

}
