package ish.oncourse.cayenne;

import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.math.Money;
import ish.oncourse.cayenne.glue._PaymentOut;
import ish.oncourse.controller.LoginController;
import ish.util.AccountUtil;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * Money paid out to a payee, refunding the payee's credit. Its lines allocate it to the credit notes it pays; a credit
 * card payment out refunds an earlier credit card payment in.
 */
public class PaymentOut extends _PaymentOut implements PaymentInterface {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PaymentOut.class);

	/** the payee, under the key the payment lists share with payments in */
	public static final String CONTACT_PROPERTY = "contact";
	/** the kind of payment, under the key the payment lists share with payments in */
	public static final String PAYMENT_TYPE_PROPERTY = "paymentType";

	public static final Set<String> allPropertyKeys;

	static {
		// Contact and paymentType are computed keys. getValueForKey answers them from the payee
		// and the type.
		Set<String> keys = new LinkedHashSet<String>(_PropertyKeys);
		keys.add(CONTACT_PROPERTY);
		keys.add(PAYMENT_TYPE_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

	private static final Map<String, PaymentType> PAYMENT_TYPES;

	static {
		// Only these four types can be chosen for a payment out, and the linked map keeps this
		// order in choice lists. The map is keyed by display name, so two types with the same
		// display name would keep only the later one.
		Map<String, PaymentType> types = new LinkedHashMap<String, PaymentType>();
		for (PaymentType type : new PaymentType[] { PaymentType.CASH, PaymentType.CHEQUE, PaymentType.CREDIT_CARD, PaymentType.EFT }) {
			types.put(type.getDisplayName(), type);
		}
		PAYMENT_TYPES = Collections.unmodifiableMap(types);
	}

	/**
	 * @return the types a payment out can have, by display name
	 */
	public static Map<String, PaymentType> getPaymentTypes() {
		return PAYMENT_TYPES;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (CONTACT_PROPERTY.equals(key)) {
			return Contact.class;
		}
		if (PAYMENT_TYPE_PROPERTY.equals(key)) {
			return PaymentType.class;
		}
		return _PaymentOut.getDataTypeForKey(key);
	}

	/**
	 * @return true if the payment went through
	 */
	public boolean isSuccess() {
		return PaymentStatus.SUCCESS.equals(getStatus());
	}

	/**
	 * The credit card payments in of the payee that a credit card payment out can refund: successful, of a positive
	 * amount, newest first.
	 * 
	 * @param qualifier a further condition on the payments in, may be null
	 * @return the payments, empty without a payee
	 */
	@SuppressWarnings("unchecked")
	public List<PaymentIn> getRefundableCreditCardPaymentIns(Expression qualifier) {
		// An unsaved payee has no stored payments in to find, so no query is run.
		if (getPayee() == null || getPayee().isNewRecord()) {
			return Collections.emptyList();
		}
		Expression expression = ExpressionFactory.matchExp(PaymentIn.PAYER_PROPERTY, getPayee())
				.andExp(ExpressionFactory.matchExp(PaymentIn.TYPE_PROPERTY, PaymentType.CREDIT_CARD))
				.andExp(ExpressionFactory.matchExp(PaymentIn.STATUS_PROPERTY, PaymentStatus.SUCCESS))
				.andExp(ExpressionFactory.greaterExp(PaymentIn.AMOUNT_PROPERTY, Money.ZERO));
		if (qualifier != null) {
			expression = expression.andExp(qualifier);
		}
		SelectQuery query = new SelectQuery(PaymentIn.class, expression);
		query.addOrdering(new Ordering(PaymentIn.CREATED_ON_PROPERTY, SortOrder.DESCENDING));
		// The query runs in this payment's own context, so the results belong to it.
		return getObjectContext().performQuery(query);
	}

	@Override
	public Object getValueForKey(String key) {
		if (CONTACT_PROPERTY.equals(key)) {
			return getPayee();
		}
		if (PAYMENT_TYPE_PROPERTY.equals(key)) {
			return getType();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Defaults apply only where a value is unset, so values set before creation are kept.
		if (getReconciled() == null) {
			setReconciled(Boolean.FALSE);
		}
		if (getAmount() == null) {
			setAmount(Money.ZERO);
		}
		SystemUser user = LoginController.getCurrentUser();
		if (user != null) {
			if (getCreatedBy() == null) {
				// localObject brings the user into this payment's context, because a Cayenne
				// relation cannot join objects from different contexts.
				setCreatedBy((SystemUser) getObjectContext().localObject(user.getObjectId(), null));
			}
			if (getAdministrationCentre() == null && user.getDefaultAdministrationCentre() != null) {
				setAdministrationCentre((Site) getObjectContext().localObject(user.getDefaultAdministrationCentre().getObjectId(), null));
			}
		}
		if (getAccountOut() == null) {
			try {
				// When this fails, accountOut stays null and validateForSave reports it.
				setAccountOut((Account) AccountUtil.getDefaultBankAccount(getContext(), Account.class));
			} catch (Exception e) {
				// no default bank account: it is asked for on save
				logger.warn("no default bank account", e);
			}
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// When the result already records this payment as validated for PaymentOut, nothing is
		// checked or added again.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, PaymentOut.class)) {
			return;
		}
		super.validateForSave(result);
		if (getPayee() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, PAYEE_PROPERTY, "The payee must be set."));
		}
		if (getType() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, TYPE_PROPERTY, "The type of payment must be set."));
		}
		// Creation defaults the amount to zero, and zero fails here, so an amount must be entered
		// before the payment is saved.
		if (getAmount() == null || !getAmount().isGreaterThan(Money.ZERO)) {
			result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_PROPERTY, "The amount to pay must be specified."));
		}
		if (getAccountOut() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_OUT_PROPERTY, "The account the payment comes from must be set."));
		}
	}

	/**
	 * Payments are kept.
	 */
	@Override
	public boolean canBeDeletedFromDatabase() {
		return false;
	}

	@Override
	public String getShortRecordDescription() {
		// The text is "payment out ", then the payee's name and a space when there is a payee,
		// then the amount.
		return "payment out " + (getPayee() == null ? "" : getPayee().getName(false) + " ") + getAmount();
	}
}
