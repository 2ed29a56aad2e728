/*
 * Edits a single Product or MembershipProduct record, adding expiry rules and a cross-refresh of
 * price and tax on top of EditController. Values for expiryType and expiryDays are read from and
 * written to the record directly, while other keys pass through the base controller. Changing the
 * expiry type toggles the days field's access right through updateExpiryFields, and when DAYS is
 * chosen it revalidates at once. performLocalValidation adds the expiry checks to the base result.
 * Edits to tax, the ex-tax price or the price with tax fire events so the view refreshes the
 * paired price field.
 */
package ish.oncourse.controller.entity;

import ish.common.types.AccountType;
import ish.common.types.ExpiryType;
import ish.common.types.KeyCode;
import ish.common.types.ProductType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ProductEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.util.Map;

import org.apache.log4j.Logger;

public class ProductEditController extends EditController<Product> {

	private static Logger logger = Logger.getLogger(ProductEditController.class);

	/**
	 * Constructor for ProductEditController.
	 */
	public ProductEditController(ViewController parent, CayenneContext context, Product record, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	/**
	 * Same as the Product constructor, but accepts a MembershipProduct record directly.
	 */
	public ProductEditController(ViewController parent, CayenneContext context, MembershipProduct record, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	/**
	 * @see ish.oncourse.controller.EditController#init()
	 */
	@Override
	public void init() {

		keyCode = KeyCode.PRODUCT;

		if (isNewRecord()) {
			// New records default to the MEMBERSHIP type; existing records keep their stored type.
			getRecord().setType(ProductType.MEMBERSHIP.getDatabaseValue());
		}
		
		setViewPanel(new ProductEditView(this), "CONTROL_PANEL_EDIT");

		super.init();

		// Runs after super.init(), so the view panel set above already exists when the
		// access-rights event is fired.
		updateExpiryFields();

	}

	/**
	 * Shows the expiry days field only when the expiry type is days.
	 */
	public void updateExpiryFields() {
		// Example: expiryType DAYS gives access level 4, and any other value, including null,
		// gives 0.
		this.fireEvent(new AccessRightsChangeEvent(this, "expiryDays", ExpiryType.DAYS.equals(getRecord().getValueForKey("expiryType")) ? 4 : 0));
	}

	/**
	 * @see ish.oncourse.controller.EditController#valueChanged(ish.view.components.CustomComponentInterface,
	 *      java.lang.Object)
	 */
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);

		if ("expiryType".equals(source.getPropertyKey())) {
			updateExpiryFields();
			// Only DAYS triggers an immediate recheck, because it makes expiryDays required; the
			// event pushes the new result to the view.
			if (ExpiryType.DAYS.equals(getRecord().getValueForKey("expiryType"))) {
				ValidationResult vr = performLocalValidation();
				fireEvent(new ValidationChangeEvent(this, vr), true);
			}
		}
	}

	@Override
	public void setValueForKey(String key, Object value){
		
		if ("expiryDays".equals(key) || "expiryType".equals(key)) {
			// Expiry keys are also written straight to the record before the base controller
			// stores them.
			this.getRecord().setValueForKey(key, value);
		} 

		super.setValueForKey(key, value);
		
		// The price fields depend on each other. After the value is stored, a change to the price
		// with tax refreshes priceExTax, and a change to tax or priceExTax refreshes
		// price_with_tax.
		if ("price_with_tax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "priceExTax"));
		} else if ("tax".equals(key) || "priceExTax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "price_with_tax"));
		} 
	}
	
	/**
	 * 
	 * @see ish.oncourse.controller.ViewController#getValueForKey(String)
	 */
	@Override
	public Object getValueForKey(String key) {
		
		// Expiry keys are read back from the record, so they match what setValueForKey wrote
		// there.
		if ("expiryDays".equals(key) || "expiryType".equals(key)) {
			return this.getRecord().getValueForKey(key);
		} else {
			return super.getValueForKey(key);
		}
		
	}

	/**
	 * 
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// Income account choices are limited to accounts of type INCOME; any other key falls back
		// to the base controller.
		if ("incomeAccount".equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		}
		if ("tax".equals(key)) {
			return Tax.getTaxes();
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public String getEntityName() {
		return "Product";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult validationResult = super.performLocalValidation();
		
		// Example: expiryType DAYS with expiryDays null fails, -1 fails, and 0 or 30 passes. Any
		// non-DAYS type skips the days checks. A null type adds a failure of its own. expiryDays
		// is read as an Integer.
		if (this.getValueForKey("expiryType") == null) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "expiryType", "The expiry type has to be set."));
		} else if (this.getValueForKey("expiryType").equals(ExpiryType.DAYS)) {
			if (this.getValueForKey("expiryDays") == null) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "expiryDays", "The number of days has to be set."));
			} else if (((Integer) this.getValueForKey("expiryDays")) < 0) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "expiryDays", "The number of days must be a not negative number."));
			}
		}
		
		return validationResult;
	}
	
}
