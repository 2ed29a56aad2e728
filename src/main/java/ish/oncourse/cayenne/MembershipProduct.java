/*
 * Fills in the defaults of a new membership product when it is created, and checks its fields
 * before save by adding one failure per broken rule to the shared validation result. Its key set
 * and key types merge its own keys with those of Product.
 */
package ish.oncourse.cayenne;

import ish.common.types.ExpiryType;
import ish.common.types.ProductType;
import ish.math.Money;
import ish.oncourse.cayenne.glue._MembershipProduct;
import ish.util.AccountUtil;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;

/**
 * A membership for sale: it lasts a number of days or a lifetime, and gives its members the discounts linked to it.
 */
public class MembershipProduct extends _MembershipProduct {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_EXPIRY_DAYS = 365;

	public static final Set<String> allPropertyKeys;

	static {
		// The LinkedHashSet keeps this class's keys first, then adds Product's keys, so a key both
		// share appears only once.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.addAll(Product.allPropertyKeys);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	public static Class<?> getDataTypeForKey(String key) {
		// Its own keys are looked up first; only a key it doesn't know, which gives null, falls
		// back to Product.
		Class<?> result = _MembershipProduct.getDataTypeForKey(key);
		return result != null ? result : Product.getDataTypeForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Each default is set only while its field is still null, so a value already present is
		// kept; a product with nothing set lasts 365 days.
		if (getType() == null) {
			setType(ProductType.MEMBERSHIP.getDatabaseValue());
		}
		if (getExpiryType() == null) {
			setExpiryType(ExpiryType.DAYS);
		}
		if (getExpiryDays() == null) {
			setExpiryDays(DEFAULT_EXPIRY_DAYS);
		}
		if (getTaxAdjustment() == null) {
			setTaxAdjustment(Money.ZERO);
		}
		if (getTax() == null) {
			setTax(Tax.getDefaultTax(getContext()));
		}
		if (getIncomeAccount() == null) {
			setIncomeAccount(AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(), Account.class));
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "Name cannot be empty."));
		}
		if (StringUtils.isBlank(getSku())) {
			result.addFailure(ValidationFailure.validationFailure(this, SKU_PROPERTY, "SKU cannot be empty."));
		} else if (detectDuplicate(new String[] { SKU_PROPERTY }, null, true) != null) {
			result.addFailure(ValidationFailure.validationFailure(this, SKU_PROPERTY, "You must enter a unique SKU."));
		}
		if (getPriceExTax() == null || getPriceExTax().isLessThan(Money.ZERO)) {
			result.addFailure(ValidationFailure.validationFailure(this, PRICE_EX_TAX_PROPERTY, "The price must be set and cannot be negative."));
		}
		// A lifetime product needs no day count, but a DAYS product with 0 or no days fails here.
		if (ExpiryType.DAYS.equals(getExpiryType()) && (getExpiryDays() == null || getExpiryDays() < 1)) {
			result.addFailure(ValidationFailure.validationFailure(this, EXPIRY_DAYS_PROPERTY, "Expiry days value must be greater than zero."));
		}
		if (getIncomeAccount() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, INCOME_ACCOUNT_PROPERTY, "The income account must be set."));
		}
	}
}
