package ish.oncourse.cayenne;

import ish.common.types.AccountType;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Tax;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A tax with its rate, a fraction (0.1 is 10%). One tax is the default one, named by the preference "tax.default.pk".
 */
public class Tax extends _Tax {

	private static final long serialVersionUID = 1L;

	/** Whether this tax is the default one; read from the preferences, not stored on the record. */
	public static final String ID_DEFAULT_TAX = "idDefaultTax";

	public static final Set<String> allPropertyKeys;

	static {
		// Copied so the generated set is left as it is; LinkedHashSet keeps the generated order
		// with the computed key last.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(ID_DEFAULT_TAX);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * @return true if this tax is the one named by the default tax preference
	 */
	public Boolean getIsDefault() {
		Number pk = PreferenceController.getController().getTaxPK();
		// Compared as long values because the preference can be any Number. A tax without an id,
		// or no preference, is never the default.
		return pk != null && getId() != null && pk.longValue() == getId().longValue();
	}

	/**
	 * @return the tax rate, zero when none is set
	 */
	public BigDecimal getRateOrZero() {
		return getRate() == null ? BigDecimal.ZERO : getRate();
	}

	/**
	 * Returns the default tax in the given context: the one named by the preference, or else the first tax, or null when there is no tax.
	 */
	public static Tax getDefaultTax(ObjectContext context) {
		Number pk = PreferenceController.getController().getTaxPK();
		if (pk != null) {
			// A null result falls through to the first tax.
			Tax tax = (Tax) Cayenne.objectForPK(context, Tax.class, pk.longValue());
			if (tax != null) {
				return tax;
			}
		}
		// The query has no ordering, so the first tax is whatever the database returns first.
		List<Tax> taxes = context.performQuery(new SelectQuery(Tax.class));
		return taxes.isEmpty() ? null : taxes.get(0);
	}

	/**
	 * @return all taxes of the shared context, keyed by tax code, in code order
	 */
	public static Map<String, Tax> getTaxes() {
		Map<String, Tax> result = new LinkedHashMap<String, Tax>();
		for (Tax tax : getAllTaxes()) {
			result.put(tax.getComboBoxDisplayString(), tax);
		}
		return result;
	}

	/**
	 * @return the ids of all taxes keyed by tax code, the choices of the default tax preference
	 */
	public static Map<String, Integer> getTaxIds() {
		Map<String, Integer> result = new LinkedHashMap<String, Integer>();
		for (Tax tax : getAllTaxes()) {
			result.put(tax.getComboBoxDisplayString(), tax.getId().intValue());
		}
		return result;
	}

	private static List<Tax> getAllTaxes() {
		SelectQuery query = new SelectQuery(Tax.class);
		query.addOrdering(new Ordering(TAX_CODE_PROPERTY, SortOrder.ASCENDING_INSENSITIVE));
		// Runs in the shared context, so the returned taxes belong to it, not to the caller's
		// context.
		return ContextManager.getSharedContext().performQuery(query);
	}

	@Override
	public String getComboBoxDisplayString() {
		return getTaxCode();
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (ID_DEFAULT_TAX.equals(key)) {
			return Boolean.class;
		}
		return _Tax.getDataTypeForKey(key);
	}

	/**
	 * @return the accounts a tax is paid to (liabilities) or received from (assets)
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (PAYABLE_TO_ACCOUNT_PROPERTY.equals(key)) {
			return Account.getAccountsForType(AccountType.LIABILITY);
		} else if (RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
			return Account.getAccountsForType(AccountType.ASSET);
		}
		return null;
	}

	/**
	 * The default tax is searched by its id, taken from the preferences.
	 */
	public static Expression createExpressionForKey(String key, Object condition, Object value) {
		if (ID_DEFAULT_TAX.equals(key)) {
			Number pk = PreferenceController.getController().getTaxPK();
			// No preference gives an always-false qualifier; otherwise the primary key column is
			// matched against the preferred id.
			Expression isDefault = pk == null ? ExpressionFactory.expFalse() : ExpressionFactory.matchDbExp("id", pk.longValue());
			// Only Boolean.FALSE negates, and the condition is ignored. With no preference, FALSE
			// gives NOT false and matches every tax; TRUE or null matches none.
			return Boolean.FALSE.equals(value) ? isDefault.notExp() : isDefault;
		}
		return PersistentObject.createExpressionForKey(key, condition, value, Tax.class);
	}

	@Override
	public Object getValueForKey(String key) {
		if (ID_DEFAULT_TAX.equals(key)) {
			return getIsDefault();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void onEntityCreation() {
		// The superclass runs first; these defaults then fill only what is still null, so values
		// set beforehand are kept.
		super.onEntityCreation();
		if (getRate() == null) {
			setRate(BigDecimal.ZERO);
		}
		if (getIsGSTTaxType() == null) {
			setIsGSTTaxType(Boolean.FALSE);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// A code of spaces only counts as missing. Uniqueness is checked only for a present code,
		// so a blank code gives one failure.
		if (getTaxCode() == null || getTaxCode().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, TAX_CODE_PROPERTY, "The tax code must be set."));
		} else if (detectDuplicate(new String[] { TAX_CODE_PROPERTY }, null, true) != null) {
			result.addFailure(ValidationFailure.validationFailure(this, TAX_CODE_PROPERTY, "The tax code must be unique."));
		}
		if (getRate() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, RATE_PROPERTY, "The rate must be set."));
		} else if (getRate().signum() < 0) {
			result.addFailure(ValidationFailure.validationFailure(this, RATE_PROPERTY, "The rate cannot be negative."));
		}
		if (getPayableToAccount() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, PAYABLE_TO_ACCOUNT_PROPERTY, "The payable account must be set."));
		}
		if (getReceivableFromAccount() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, RECEIVABLE_FROM_ACCOUNT_PROPERTY, "The receivable account must be set."));
		}
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		// A default tax reports only this failure; its usage is not checked.
		if (Boolean.TRUE.equals(getIsDefault())) {
			result.addFailure(ValidationFailure.validationFailure(this, TAX_CODE_PROPERTY, "The default tax cannot be deleted."));
		} else if (!getInvoiceLines().isEmpty() || !getCourseClasses().isEmpty()) {
			result.addFailure(ValidationFailure.validationFailure(this, TAX_CODE_PROPERTY, "This tax is used by invoices or classes."));
		}
	}

	@Override
	public String getShortRecordDescription() {
		return "tax " + getTaxCode();
	}
}
