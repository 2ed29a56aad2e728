/*
 * Adds two computed keys to the generated product: a price with tax, derived from the stored price
 * without tax, the tax rate and a tax adjustment, and a status string folded from the on-sale and
 * web-visible flags. The key set, data types, choices, value getters and setters, and query
 * expressions all route these keys to the methods here and hand other keys to the generated or
 * shared code. New products start on sale but not online.
 */
package ish.oncourse.cayenne;

import ish.common.types.ProductType;
import ish.common.types.TypesUtil;
import ish.math.Money;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Product;
import ish.util.MoneyUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * Something sold on invoices: a voucher, a membership or an article. Its type says which; the items sold are its product items.
 */
public class Product extends _Product {

	private static final long serialVersionUID = 1L;

	/**
	 * These keys are not stored columns; getValueForKey and setValueForKey compute them.
	 */
	public static final String PRICE_WITH_TAX = "price_with_tax";
	public static final String STATUS = "status_prop";

	public static final String STATUS_ON_SALE_AND_ONLINE = "On sale, also online";
	public static final String STATUS_ON_SALE = "On sale";
	public static final String STATUS_NOT_ON_SALE = "Not on sale";

	/**
	 * Each status maps to itself, in display order, as the fixed choices for the status key.
	 */
	private static final Map<String, String> STATUSES;

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(PRICE_WITH_TAX);
		propkeys.add(STATUS);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);

		Map<String, String> statuses = new LinkedHashMap<String, String>();
		for (String status : new String[] { STATUS_ON_SALE_AND_ONLINE, STATUS_ON_SALE, STATUS_NOT_ON_SALE }) {
			statuses.put(status, status);
		}
		STATUSES = Collections.unmodifiableMap(statuses);
	}

	public ProductType getEnumType() {
		return TypesUtil.getEnumForDatabaseValue(getType(), ProductType.class);
	}

	/**
	 * A missing tax counts as a zero rate.
	 */
	private BigDecimal getTaxRate() {
		return getTax() == null ? BigDecimal.ZERO : getTax().getRateOrZero();
	}

	/**
	 * @return the price with tax: the price without tax plus its tax plus the tax adjustment
	 */
	public Money getPriceIncTax() {
		// A null price counts as zero; for example a price of 100 at rate 0.1 with adjustment 0.01
		// gives 100 + 10 + 0.01 = 110.01.
		Money price = getPriceExTax() == null ? Money.ZERO : getPriceExTax();
		Money result = price.add(price.multiply(getTaxRate()));
		return getTaxAdjustment() == null ? result : result.add(getTaxAdjustment());
	}

	/**
	 * Sets the price from an amount with tax; the tax adjustment keeps it exact.
	 */
	public void setPriceIncTax(Money priceIncTax) {
		Money price = priceIncTax == null ? Money.ZERO : priceIncTax;
		// Null counts as zero; the amount is divided by one plus the rate, so 110 at 0.1 gives
		// 100, and MoneyUtil then derives the tax adjustment from both amounts and the rate.
		Money priceExTax = price.divide(BigDecimal.ONE.add(getTaxRate()));
		setPriceExTax(priceExTax);
		setTaxAdjustment(MoneyUtil.calculateTaxAdjustment(price, priceExTax, getTaxRate()));
	}

	public String getStatus() {
		// Not on sale takes precedence over web visibility, and a null flag counts as false.
		if (!Boolean.TRUE.equals(getIsOnSale())) {
			return STATUS_NOT_ON_SALE;
		}
		return Boolean.TRUE.equals(getIsWebVisible()) ? STATUS_ON_SALE_AND_ONLINE : STATUS_ON_SALE;
	}

	public void setStatus(String status) {
		// Any string other than Not on sale, including null or unknown text, sets the product on
		// sale; only the online status sets it web visible.
		setIsOnSale(!STATUS_NOT_ON_SALE.equals(status));
		setIsWebVisible(STATUS_ON_SALE_AND_ONLINE.equals(status));
	}

	public static Map<String, ?> getChoicesForKey(String key) {
		if (STATUS.equals(key)) {
			return STATUSES;
		}
		// Null for every other key, meaning the key has no fixed choices.
		return null;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (PRICE_WITH_TAX.equals(key)) {
			return Money.class;
		} else if (STATUS.equals(key)) {
			return String.class;
		}
		return _Product.getDataTypeForKey(key);
	}

	public static Expression createExpressionForKey(String key, Object condition, Object value) {
		if (STATUS.equals(key)) {
			// Not on sale is matched as an on-sale flag that is not true.
			if (STATUS_NOT_ON_SALE.equals(value)) {
				return ExpressionFactory.noMatchExp(IS_ON_SALE_PROPERTY, Boolean.TRUE);
			}
			Expression web = ExpressionFactory.matchExp(IS_WEB_VISIBLE_PROPERTY, Boolean.TRUE);
			// Any other value, known or not, requires on sale and then web visible only for the
			// online status, or not web visible otherwise.
			return ExpressionFactory.matchExp(IS_ON_SALE_PROPERTY, Boolean.TRUE).andExp(
					STATUS_ON_SALE_AND_ONLINE.equals(value) ? web : web.notExp());
		}
		return PersistentObject.createExpressionForKey(key, condition, value, Product.class);
	}

	@Override
	public Object getValueForKey(String key) {
		if (PRICE_WITH_TAX.equals(key)) {
			return getPriceIncTax();
		} else if (STATUS.equals(key)) {
			return getStatus();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (PRICE_WITH_TAX.equals(key)) {
			setPriceIncTax((Money) value);
		} else if (STATUS.equals(key)) {
			setStatus((String) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Only flags that are still null get defaults, so values set earlier are kept.
		if (getIsOnSale() == null) {
			setIsOnSale(Boolean.TRUE);
		}
		if (getIsWebVisible() == null) {
			setIsWebVisible(Boolean.FALSE);
		}
	}
}
