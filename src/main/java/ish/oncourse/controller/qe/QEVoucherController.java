/*
 * Drives one voucher purchase line in quick enrol, wrapping an InvoiceLine and handing voucher and
 * product values to the views through string keys. The constructor builds the panel and the line
 * view, and init fills in the default tax, the accounts, a zero discount and a quantity of 1.
 * Choosing a voucher product through setValueForKey sets the record's product and takes the
 * voucher from the record's product items. valueChanged then fills in the title, price and code,
 * fires redraw events and tells the grandparent controller that the invoice line changed.
 * createVouchers runs last, to fix the quantity and redemption value and to add extra Voucher
 * objects.
 */
package ish.oncourse.controller.qe;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.qe.QEOtherChargeLine;
import ish.oncourse.view.qe.QEVoucher;
import ish.util.AccountUtil;
import ish.util.DateFormatter;
import ish.util.SecurityUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.Button;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.commons.lang.StringUtils;

/**
 * Quick enrol voucher handling controller
 */
public class QEVoucherController extends TwoViewController<InvoiceLine> {
    /**
     * value for voucher product selector
     */
    public static final String VOUCHER_PRODUCT_PROPERTY = "voucher_product";
    public static final String LABEL_PROP = "label_prop";
    public static final String REDEMPTION_COURSES_LABEL_PROP = "redemption_courses_label_prop";
    public static final String QUANTITY_PROPERTY = "quantity_prop";
    public static final String VOUCHER_PROPERTY = "voucher_prop";

    /**
     * Length passed to SecurityUtil.generateRandomPassword when a code is generated for a newly
     * chosen product.
     */
    public static final int VOUCHER_CODE_LENGTH = 8;

    /**
     * The voucher item of the record, null until a product is chosen or VOUCHER_PROPERTY is set;
     * the getters and validation check it for null.
     */
    private Voucher voucher;

    public QEVoucherController(ViewController parent, CayenneContext context, InvoiceLine record) {
        super(parent, context, record, false);
        setViewPanel(new QEVoucher(this), "CONTROL_PANEL_NONE");
        // The line view is built from the view lines of the grandparent controller, two levels
        // above this one.
        setLineView(new QEOtherChargeLine(this, getParentController().getParentController().getAllViewLines()));
        // Runs after both the panel and the line view are set.
        super.init();
    }

    @Override
    protected void init() {
        getRecord().setTax(Tax.getDefaultTax(getContext()));

        /* apply default accounts/tax now */
        getRecord().setAccount((Account) AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(), Account.class));
        getRecord().setPrepaidFeesAccount((Account) AccountUtil.getDefaultPrepaidFeesAccount(getContext(), Account.class));

        // The quantity key goes through setValueForKey's final branch to the superclass, not to
        // the record directly.
        getRecord().setDiscountEachExTax(Money.ZERO);
        setValueForKey(QUANTITY_PROPERTY, 1);
    }

    @Override
    public void select() {
        // Shows this controller's edit view in the grandparent's edit view.
        getParentController().getParentController().getEditView().setEditView(this.getEditView());
    }

    public String getEntityName() {
        return "";
    }

    public String getRecordDescription() {
        return "";
    }

    @Override
    public QEContactController getParentController() {
        return (QEContactController) super.getParentController();
    }

    @Override
    public DefaultFormatter getFormatterForKey(String aKey) {
        // These literal keys equal VOUCHER_PROPERTY plus ".code", ".expiryDate" and
        // ".redeemableBy", so they must change together with that constant; overwrite mode false
        // makes typing insert characters.
        if ("voucher_prop.code".equals(aKey)) {
            DefaultFormatter result = new DefaultFormatter();
            result.setValueClass(String.class);
            result.setOverwriteMode(false);
            return result;
        } else if (QUANTITY_PROPERTY.equals(aKey)) {
            DefaultFormatter result = new DefaultFormatter();
            result.setValueClass(Integer.class);
            result.setOverwriteMode(false);
            return result;
        }else if ("voucher_prop.expiryDate".equals(aKey)) {
            return new DateFormatter();
        }else if ("voucher_prop.redeemableBy".equals(aKey)) {
            DefaultFormatter result = new DefaultFormatter();
            result.setValueClass(Contact.class);
            result.setOverwriteMode(false);
            return result;
        }else {
            return super.getFormatterForKey(aKey);
        }        
    }




    @Override
    public Object getValueForKey(String aKey) {
        // The exact VOUCHER_PROPERTY key must be tested before the prefix test below, or it would
        // be sent to the voucher itself. Any branch whose voucher is null falls through to the
        // superclass lookup.
        if (LABEL_PROP.equals(aKey)) {
            return getLabel();
        }
        else if (VOUCHER_PRODUCT_PROPERTY.equals(aKey)) {
            if(voucher != null) {
            	return voucher.getProduct();
            }
        }
        else if ((VOUCHER_PRODUCT_PROPERTY + ".redemptionCourses").equals(aKey)) {
            if(voucher != null)
            	return voucher.getVoucherProduct().getRedemptionCourses();
        } else if (VOUCHER_PROPERTY.equals(aKey)) {
			return voucher;
		} else if (aKey.startsWith(VOUCHER_PROPERTY) && aKey.indexOf('.') > 0) {
			if(voucher != null)
				return voucher.getValueForKey(aKey.substring(aKey
					.indexOf('.') + 1));
		}
        return super.getValueForKey(aKey);
    }

    @Override
    public void setValueForKey(String aKey, Object newValue) {
        if (VOUCHER_PRODUCT_PROPERTY.equals(aKey)) {
            Product product = (Product) newValue;

            getRecord().setProduct(product);
            //now add relation to the record type voucher product
            voucher = (Voucher) getRecord().getProductItems().get(0);
            voucher.setInvoiceLine(getRecord());
            
            // Discount combos have to be updated for all the enrolments of the current student
            List<QEEnrolmentController> enrolmentControllers = getParentController().getEnrolmentControllers();

            // A null list of enrolment controllers just skips the discount refresh.
            if(enrolmentControllers != null)
           	for (QEEnrolmentController eContr : enrolmentControllers) {
           		eContr.updateDiscountCombo();
           	}

        } else if (VOUCHER_PROPERTY.equals(aKey)){
        	voucher = (Voucher) newValue;
        } else if (aKey.startsWith(VOUCHER_PROPERTY) && aKey.indexOf('.') > 0){
        	// Forwards the text after the first dot to the voucher, as in the getter.
        	voucher.setValueForKey(aKey.substring(aKey.indexOf('.') + 1), newValue);
        } else {
            super.setValueForKey(aKey, newValue);
        }
    }

    private String getLabel() {
        String voucherName = "";
        if (voucher != null) {
            voucherName = voucher.getProduct().getName();
        }
        String contactName = "";
        if (getParentController().getContact() != null && getParentController().getContact().getName() != null) {
            contactName = " for " + getParentController().getContact().getName();
        }

        // trim removes the trailing space when there is no contact, so a product named "Gift"
        // gives "Voucher Gift".
        return ("Voucher " + voucherName + contactName).trim();
    }

    @Override
    public ValidationResult performLocalValidation() {
        // Each failure is keyed by its property so the view can mark that field; a null voucher
        // adds failures for product, code, expiry and quantity at once.
        ValidationResult vr = super.performLocalValidation();

        if (voucher == null) {
            vr.addFailure(ValidationFailure.validationFailure(this, VOUCHER_PRODUCT_PROPERTY, "Voucher type must be specified."));
        }

        if (getRecord().getPriceEachExTax() == null) {
            vr.addFailure(ValidationFailure.validationFailure(this, "priceEachExTax", "Price should be specified."));
        }
        
        if (voucher == null || StringUtils.trimToNull(voucher.getCode()) == null ) {
            vr.addFailure(ValidationFailure.validationFailure(this, VOUCHER_PROPERTY + ".code", "Voucher code must be specified."));
        }
        
        if (voucher == null || voucher.getExpiryDate() == null ) {
            vr.addFailure(ValidationFailure.validationFailure(this, VOUCHER_PROPERTY + ".expiryDate", "Voucher expiry date must be specified."));
        }
        
        // With a redeemable-by contact, quantity 2 fails and quantity 1 passes.
        if ( voucher == null || ( voucher.getRedeemableBy() != null && getValueForKey(QUANTITY_PROPERTY) != null && ((Integer)getValueForKey(QUANTITY_PROPERTY)).intValue() > 1)){
            vr.addFailure(ValidationFailure.validationFailure(this, QUANTITY_PROPERTY, "Can't specify redeemable by contact when purchasing multiple vouchers"));
        }
        
        return vr;
    }

    /**
     * The superclass handles the change first. The product branch relies on setValueForKey having
     * already set voucher for the chosen product.
     */
    public void valueChanged(CustomComponentInterface source, Object newValue) {
        super.valueChanged(source, newValue);
        if (VOUCHER_PRODUCT_PROPERTY.equals(source.getPropertyKey())) {

        	VoucherProduct product = voucher.getVoucherProduct();

			getRecord().setTitle(product.getName());
			// if we have a price
			if (product.getPriceExTax() != null) {
				// A product with a price copies it to the line and feeds fee_aplied the total
				// including tax; a product without one fires a different access-rights value for
				// priceEachExTax.
				getRecord().setPriceEachExTax(product.getPriceExTax());
                setValueForKey("fee_aplied", getRecord().getPriceTotalIncTax()); //updated combo box with zero discount
                fireEvent(new CustomValueChangeEvent(this, "fee_aplied"));
				fireEvent(new AccessRightsChangeEvent(this, "priceEachExTax", 1));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, "priceEachExTax", 4));
			}
			
			// if we have any redemption courses
			if (product.getRedemptionCourses().isEmpty()) {
				// The access-rights value for the redemption course list and its label depends on
				// whether the product has any redemption courses.
				fireEvent(new AccessRightsChangeEvent(this, VOUCHER_PRODUCT_PROPERTY + ".redemptionCourses", 0));
				fireEvent(new AccessRightsChangeEvent(this, REDEMPTION_COURSES_LABEL_PROP, 0));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, VOUCHER_PRODUCT_PROPERTY + ".redemptionCourses", 4));
				fireEvent(new AccessRightsChangeEvent(this, REDEMPTION_COURSES_LABEL_PROP, 4));
			}

			if(voucher != null)
			{
				//generate voucher code for product
				voucher.setCode(SecurityUtil.generateRandomPassword(VOUCHER_CODE_LENGTH));
				fireEvent(new AccessRightsChangeEvent(this, VOUCHER_PROPERTY + ".code", 1));
				fireEvent(new CustomValueChangeEvent(this, VOUCHER_PROPERTY + ".code", Integer.valueOf(1))); //redraw formatted field
			}
			
			// Change events make the bound fields and the panel title read their values again.
			fireEvent(new CustomValueChangeEvent(this, VOUCHER_PRODUCT_PROPERTY + ".redemptionCourses"));
			fireEvent(new CustomValueChangeEvent(this, VOUCHER_PROPERTY + ".expiryDate"));
			fireEvent(new CustomValueChangeEvent(this, "priceEachExTax"));
			fireEvent(new CustomValueChangeEvent(this, LABEL_PROP)); // LABEL_PROP
			// is updated, now PropertyPanel updates Title
			fireEvent(new CustomValueChangeEvent(this, "title"));

			// Reports the invoice line change to the grandparent controller, the same call made
			// for price and quantity changes.
			getParentController().getParentController().propagateInvoiceLineChange();
		} else if ("priceEachExTax".equals(source.getPropertyKey())) {
			// feed the combo with new value
			setValueForKey("fee_aplied", getRecord().getPriceTotalIncTax()); //updated combo box with zero discount
			fireEvent(new CustomValueChangeEvent(this, "fee_aplied"));

			getParentController().getParentController().propagateInvoiceLineChange();
		} else if (QUANTITY_PROPERTY.equals(source.getPropertyKey())) {
			// The Integer from the quantity field becomes the record's BigDecimal quantity, so 3
			// becomes 3.
			getRecord().setQuantity(new BigDecimal((Integer) newValue));
			getParentController().getParentController().propagateInvoiceLineChange();
		}	
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof Button) {
            // The "add_button" removes this line from its parent, cancels the edit and refreshes
            // the parent's validation; the superclass still receives every event afterwards.
            if (((Button) e.getSource()).getPropertyKey().equals("add_button")) {
                getParentController().removeChild(this);
                cancelEditRecord(false);
                getParentController().refreshValidation();
            }
        }

        super.actionPerformed(e);
    }
    
    /**
     * Creates just one voucher already configured but cloning it for Quantity on the receipt.
     */
    public void createVouchers()
    {
    	// A null or non-positive quantity leaves everything unchanged.
    	Integer quantity = (Integer) getValueForKey("quantity_prop");
		if ( quantity != null && quantity.intValue() > 0 ){
    		getRecord().setQuantity(new BigDecimal(quantity));
    		// A product with an ex-tax price gives the voucher the product's value; otherwise the
    		// redemption value is the price typed on the line.
    		if(voucher.getProduct().getPriceExTax() != null) {
    			voucher.setRedemptionValue(voucher.getVoucherProduct().getValue());
    			} else {
    			voucher.setRedemptionValue(getRecord().getPriceEachExTax());
    			}
    		voucher.setRedeemedCourseCount(Integer.valueOf(0));
    		
    		// The loop starts at 1 because the existing voucher counts as the first, so quantity 3
    		// adds two new Voucher objects.
    		for ( int i=1; i < quantity.intValue(); i++ ){
    			// The cast to Cayenne's CayenneContext gives access to newObject, which creates
    			// the Voucher inside that context; duplicateObject is then given the listed
    			// property names.
    			Voucher voucherCopy = ((org.apache.cayenne.CayenneContext) getContext()).newObject(Voucher.class);
    			voucher.duplicateObject(voucherCopy, new String[]{"code", "expiryDate", "product", "invoiceLine", "redemptionValue", "redeemedCourseCount", "source", "status"});
    		}
    	}    	

    }
}
