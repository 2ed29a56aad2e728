/*
 * Drives one invoice-line entry on the quick-enrol screen, either a plain other charge or a
 * membership, depending on the product type passed at construction. The constructor picks the
 * panel, attaches a line view and runs the base initialisation; init fills the invoice line with
 * default tax, accounts and a zero discount. Views read and write values by key through
 * getValueForKey and setValueForKey, and the product item of the chosen product is kept in a field
 * that also carries the membership start and expiry dates. valueChanged re-announces dependent
 * keys and pushes price changes to the controller two levels up, and validation checks a
 * membership's product and dates.
 */
package ish.oncourse.controller.qe;

import ish.common.types.AccountType;
import ish.common.types.ExpiryType;
import ish.common.types.ProductType;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.qe.QEMembership;
import ish.oncourse.view.qe.QEOtherCharge;
import ish.oncourse.view.qe.QEOtherChargeLine;
import ish.util.AccountUtil;
import ish.util.DateFormatter;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.Button;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

/**
 * This class is controller for a sub-ordinate QuickEnrol panel 
 * that is used for arranging business logic manipulation with the 
 * QEOtherChargeLine entry control.
 * 
 */
public class QEOtherChargeController extends TwoViewController<InvoiceLine> {

	private static final Logger logger = Logger.getLogger(QEOtherChargeController.class);

	/**
	 * Property keys shared with the views. FEE_APPLIED, PRODUCT, LABEL_PROP and
	 * PRODUCT_ITEM_PROPERTY (with its ".start_day" and ".expiryDate" suffixes) are answered here
	 * rather than by the record, while DURATION_LABEL_PROP only appears in change events.
	 */
	public static final String FEE_APPLIED = "fee_aplied";
	public static final String PRODUCT = "product";
	public static final String LABEL_PROP = "label";
	public static final String DURATION_LABEL_PROP = "duration_label";
	public static final String PRODUCT_ITEM_PROPERTY = "product_item_prop";

	/**
	 * Null selects a plain other charge and MEMBERSHIP a membership line; the value fixes the
	 * panel type and turns on the membership checks in validation.
	 */
	private ProductType productType = null;
	/**
	 * The current product item, taken from the invoice line when a product is chosen or set
	 * directly through PRODUCT_ITEM_PROPERTY; it stays null until then, which the getters and
	 * validation check.
	 */
	private ProductItem productItem;

	/**
	 * Creates a new QEOtherChargeController controller object.
	 *
	 * @param parent
	 * @param context
	 * @param record 
	 * @param productType 
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	public QEOtherChargeController(ViewController parent, CayenneContext context, InvoiceLine record, ProductType productType)
	throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
		this.productType = productType;
		if (productType == null) {
			// Only a null type and MEMBERSHIP set a view panel here.
			setViewPanel(new QEOtherCharge(this), "CONTROL_PANEL_NONE");
		} else if (productType == ProductType.MEMBERSHIP) {
			setViewPanel(new QEMembership(this), "CONTROL_PANEL_NONE");
		}
		// The line view receives the view lines of the top-level controller, two parents up, so it
		// is built alongside the other lines there.
		setLineView(new QEOtherChargeLine(this, getParentController().getParentController().getAllViewLines()));
		// Runs the base initialisation only after both views are attached.
		super.init();
	}
	
	/**
	 * Sets the default tax, accounts and a zero discount on the record.
	 */
	@Override
	protected void init() {
		// Each default is set in its own try block, so a failure in one is logged and the
		// remaining defaults are still applied.
		try {
			getRecord().setTax(Tax.getDefaultTax(getContext()));
		} catch(Exception e) {
			logger.error("Unable to set tax!", e);
		}
		try {
			getRecord().setAccount((Account) AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(), Account.class));
			getRecord().setPrepaidFeesAccount((Account)AccountUtil.getDefaultPrepaidFeesAccount(getContext(), Account.class));
		} catch(Exception e) {
			logger.error("Unable to set accounts!", e);
		}
		try {
			getRecord().setDiscountEachExTax(Money.ZERO);
		} catch(Exception e) {
			logger.error("Unable to set discount each ex tax!", e);
		}
	}

	/**
	 * Shows this controller's edit view in the top-level edit view.
	 */
	@Override
	public void select() {
		// The edit view is owned by the top-level controller, so this view is installed there
		// rather than in the contact controller.
		getParentController().getParentController().getEditView().setEditView(getEditView());
	}

	@Override
	public String getEntityName() {
		return "";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String,?> getChoicesForKey(String key) {
		if("tax".equals(key)) {
			return Tax.getTaxes();
		}
		if("account".equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// Quantity keeps up to two fraction digits and yields a BigDecimal; for example, typing
		// 1.5 gives BigDecimal 1.5. With overwrite mode off, typed characters are inserted rather
		// than replacing existing ones.
		if ("quantity".equals(key)) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);
			NumberFormatter formatter = new NumberFormatter(nf);
			formatter.setOverwriteMode(false);
			formatter.setValueClass(BigDecimal.class);
			return formatter;
		} else if (FEE_APPLIED.equals(key)) {
			return MoneyFormatter.getInstance();
		} else if ((PRODUCT_ITEM_PROPERTY + ".start_day").equals(key) || (PRODUCT_ITEM_PROPERTY + ".expiryDate").equals(key)) {
			return new DateFormatter();
		} else {
			return super.getFormatterForKey(key);
		}
	}
	
	@Override
	public QEContactController getParentController() {
		return (QEContactController) super.getParentController();
	}

	@Override
	public String getRecordDescription() {
		return "";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	@Override
	public Object getValueForKey(String key) {
		// FEE_APPLIED is the line's discounted total including tax. When PRODUCT has no item, or
		// LABEL_PROP is asked for a non-membership line, no value is returned in the branch and
		// the key falls through to the base lookup at the end.
		if (FEE_APPLIED.equals(key)) {
			return getRecord().getDiscountedPriceTotalIncTax();
		} else if (PRODUCT.equals(key)) {
			if (productItem != null) {
				return productItem.getProduct();
			}
		} else if (LABEL_PROP.equals(key)) {
			if (productType == ProductType.MEMBERSHIP) {
				String memName = "";
				if (productItem != null) {
					memName = productItem.getProduct().getName();
				}
				String contactName = "";
				if (getParentController().getContact() != null && getParentController().getContact().getName() != null) {
					contactName = " for " + getParentController().getContact().getName();
				}
				// With product name Gold and a contact name N this gives "Membership Gold for N";
				// with neither, the trailing space is trimmed and the label is just "Membership".
				return ("Membership " + memName + contactName).trim();
			}
		} else if (PRODUCT_ITEM_PROPERTY.equals(key)) {
			return productItem;
		} else if ((PRODUCT_ITEM_PROPERTY + ".start_day").equals(key)) {
			if (productItem != null) {
				return ((Membership)productItem).getStartDate();
			} else {
				return null;
			}
		} else if ((PRODUCT_ITEM_PROPERTY + ".expiryDate").equals(key)) {
			if (productItem != null && productItem instanceof Membership) {
				return ((Membership)productItem).getExpiryDate();
			} else {
				return null;
			}
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#setValueForKey(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// A null product is ignored. Otherwise the product is set on the record and the first of
		// the record's product items becomes the current item. For a membership, that item is
		// linked to this invoice line and to the contact record, and every enrolment controller of
		// the contact refreshes its discount combo.
		if (PRODUCT.equals(key)) {
			if (value != null) {
				Product product = (Product) value;
				getRecord().setProduct(product);
				this.productItem = getRecord().getProductItems().get(0);
				if (product != null && product.getEnumType() == ProductType.MEMBERSHIP) {
					productItem.setInvoiceLine(getRecord());
					 ((Membership) productItem).setContact(getParentController().getRecord());
					List<QEEnrolmentController> enrolmentControllers = getParentController().getEnrolmentControllers();
					if (enrolmentControllers != null) {
						for (QEEnrolmentController eContr : enrolmentControllers) {
							eContr.updateDiscountCombo();
						}
					}
				}
			}
		} else if (PRODUCT_ITEM_PROPERTY.equals(key)) {
			this.productItem = (ProductItem) value;
		} else if ((PRODUCT_ITEM_PROPERTY + ".start_day").equals(key)) {
			((Membership)productItem).setStartDate((Date) value);
		} else if ((PRODUCT_ITEM_PROPERTY + ".expiryDate").equals(key)) {
			((Membership)productItem).setExpiryDate((Date) value);
		} else {
			// All other keys are stored through the base controller.
			super.setValueForKey(key, value);
		}
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#valueChanged(ish.view.components.CustomComponentInterface, java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		// The base handling runs first, so the record already holds the new value before the
		// totals are recomputed and the dependent events fire.
		super.valueChanged(source, value);
		//  If one of these fields are updated, then update the totals too.
		if ("discountEachExTax".equals(source.getPropertyKey()) || "priceEachExTax".equals(source.getPropertyKey()) ||
			"quantity".equals(source.getPropertyKey()) || "tax".equals(source.getPropertyKey()))
		{
			// A change in price, discount, quantity or tax is pushed through the top-level
			// controller, and FEE_APPLIED is re-announced so the displayed total follows.
			getParentController().getParentController().propagateInvoiceLineChange();
			fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));
		}
		
		if (PRODUCT.equals(source.getPropertyKey()))
		{
			// A new product changes price, tax, title, label and dates at once, so every dependent
			// key is re-announced after the totals are recomputed.
			getParentController().getParentController().propagateInvoiceLineChange();
			fireEvent(new CustomValueChangeEvent(source, "priceEachExTax"));
			fireEvent(new CustomValueChangeEvent(source, "tax"));
			fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));
			fireEvent(new CustomValueChangeEvent(source, "price"));
			fireEvent(new CustomValueChangeEvent(source, "title"));
			fireEvent(new CustomValueChangeEvent(source, LABEL_PROP));
			fireEvent(new CustomValueChangeEvent(source, PRODUCT_ITEM_PROPERTY + ".expiryDate"));
			fireEvent(new CustomValueChangeEvent(source, PRODUCT_ITEM_PROPERTY + ".start_day"));
			fireEvent(new CustomValueChangeEvent(source, DURATION_LABEL_PROP));
		} else if ((PRODUCT_ITEM_PROPERTY + ".expiryDate").equals(source.getPropertyKey())) {
			// Changing either date re-announces the other one, so both date fields are redrawn
			// together.
			fireEvent(new CustomValueChangeEvent(source, PRODUCT_ITEM_PROPERTY + ".start_day"));
		} else if ((PRODUCT_ITEM_PROPERTY + ".start_day").equals(source.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(source, PRODUCT_ITEM_PROPERTY + ".expiryDate"));
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof Button) {
			// The "add_button" removes this charge from the contact controller, cancels its edit
			// without a dialog, and then refreshes validation. The event still reaches the base
			// handler afterwards.
			if (((Button)e.getSource()).getPropertyKey().equals("add_button")) {
				getParentController().removeChild(this);
				cancelEditRecord(false);
				getParentController().refreshValidation();
			}
		} 
		super.actionPerformed(e);
	}
	
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// A membership line with no product item fails on the PRODUCT field.
		if (ProductType.MEMBERSHIP.equals(this.productType) && productItem == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, PRODUCT, "Membership must have product specified."));
		}
		
		
		// The overlap check applies only to memberships whose expiry type is not LIFETIME. It
		// skips the item itself and compares only the contact's memberships of the same product.
		// Each overlapping membership adds two failures, one on the start field and one on the
		// expiry field.
		if (productItem != null && productItem.getProduct() instanceof MembershipProduct) {
			Contact c = getParentController().getContact();
			if (c != null && c.getMemberships() != null) {
				for (Membership m : c.getMemberships()) {
					if (((MembershipProduct) productItem.getProduct()).getExpiryType() != ExpiryType.LIFETIME && !m.equals(productItem) && 
							m.getProduct().equals(productItem.getProduct()) && 
							m.overlapsWithOtherMembership((Membership) productItem)) {
						vr.addFailure(ValidationFailure.validationFailure(getRecord(), PRODUCT_ITEM_PROPERTY + ".start_day", "The new membership dates overlap with an existing one"));
						vr.addFailure(ValidationFailure.validationFailure(getRecord(), PRODUCT_ITEM_PROPERTY + ".expiryDate", "The new membership dates overlap with an existing one"));
					}
				}
			}
			// A start date strictly after the expiry date fails; for example, a start on the 10th
			// with expiry on the 9th fails, while equal dates pass.
			if (((Membership) productItem).getStartDate().after(((Membership) productItem).getExpiryDate())) {
				vr.addFailure(ValidationFailure.validationFailure(this, PRODUCT_ITEM_PROPERTY + ".expiryDate", "The expiry date cannot be before start date"));
			}
		}
		
		return vr;
	}
	
	public ProductType getProductType() {
		return productType;
	}

	public ProductItem getProductItem() {
		return this.productItem;
	}
}
