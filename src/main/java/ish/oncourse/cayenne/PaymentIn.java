package ish.oncourse.cayenne;

import ish.common.types.PaymentSource;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.math.Money;
import ish.oncourse.cayenne.glue._PaymentIn;
import ish.oncourse.controller.LoginController;
import ish.util.AccountUtil;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * Money received from a payer. Its lines allocate it to the payer's invoices; a payment of a final status is not
 * processed again.
 */
public class PaymentIn extends _PaymentIn implements PaymentInterface {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PaymentIn.class);

	/** the payer, under the key the payment lists share with payments out */
	public static final String CONTACT_PROPERTY = "contact";
	/** the kind of payment, under the key the payment lists share with payments out */
	public static final String PAYMENT_TYPE_PROPERTY = "paymentType";
	/** the amount as a credit, as the payment line of quick enrol shows it */
	public static final String AMOUNT_NEGATED_PROPERTY = "amount_negated";

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> keys = new LinkedHashSet<String>(_PropertyKeys);
		keys.add(CONTACT_PROPERTY);
		keys.add(PAYMENT_TYPE_PROPERTY);
		keys.add(AMOUNT_NEGATED_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

	private static final Map<String, PaymentType> PAYMENT_IN_TYPES;

	static {
		Map<String, PaymentType> types = new LinkedHashMap<String, PaymentType>();
		// This order is the order offered to the user. Keyed by display name: two types with the
		// same name would keep the later type at the first one's place.
		for (PaymentType type : new PaymentType[] { PaymentType.CASH, PaymentType.CHEQUE, PaymentType.CREDIT_CARD, PaymentType.EFT,
				PaymentType.PAYPAL, PaymentType.OTHER }) {
			types.put(type.getDisplayName(), type);
		}
		PAYMENT_IN_TYPES = Collections.unmodifiableMap(types);
	}

	/**
	 * @return the types a user can choose for a payment in, by display name
	 */
	public static Map<String, PaymentType> getPaymentInTypes() {
		// The map is unmodifiable, so callers cannot change the choices.
		return PAYMENT_IN_TYPES;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (CONTACT_PROPERTY.equals(key)) {
			return Contact.class;
		}
		if (PAYMENT_TYPE_PROPERTY.equals(key)) {
			return PaymentType.class;
		}
		if (AMOUNT_NEGATED_PROPERTY.equals(key)) {
			return Money.class;
		}
		return _PaymentIn.getDataTypeForKey(key);
	}

	/**
	 * @return true if the payment went through
	 */
	public boolean isSuccess() {
		return PaymentStatus.SUCCESS.equals(getStatus());
	}

	@Override
	public Object getValueForKey(String key) {
		if (CONTACT_PROPERTY.equals(key)) {
			return getPayer();
		}
		if (PAYMENT_TYPE_PROPERTY.equals(key)) {
			return getType();
		}
		if (AMOUNT_NEGATED_PROPERTY.equals(key)) {
			// Example: an amount of 50.00 reads as -50.00.
			return getAmount().negate();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Each default fills only an unset field, so values given before creation stay.
		if (getSource() == null) {
			setSource(PaymentSource.SOURCE_ONCOURSE);
		}
		if (getReconciled() == null) {
			setReconciled(Boolean.FALSE);
		}
		if (getAmount() == null) {
			setAmount(Money.ZERO);
		}
		SystemUser user = LoginController.getCurrentUser();
		if (user != null) {
			if (getCreatedBy() == null) {
				// The current user is brought into this payment's context by id, as Cayenne
				// relates only objects of the same context.
				setCreatedBy((SystemUser) getObjectContext().localObject(user.getObjectId(), null));
			}
			// Set only when the user has a default centre.
			if (getAdministrationCentre() == null && user.getDefaultAdministrationCentre() != null) {
				setAdministrationCentre((Site) getObjectContext().localObject(user.getDefaultAdministrationCentre().getObjectId(), null));
			}
		}
		if (getAccountIn() == null) {
			// A missing default account must not stop creation; validation then reports the
			// missing account.
			try {
				setAccountIn((Account) AccountUtil.getDefaultBankAccount(getContext(), Account.class));
			} catch (Exception e) {
				// no default bank account: it is asked for on save
				logger.warn("no default bank account", e);
			}
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns early when the result reports this payment as already validated for PaymentIn.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, PaymentIn.class)) {
			return;
		}
		super.validateForSave(result);
		if (getAmount() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_PROPERTY, "The amount must be set."));
		} else if (!getAmount().isZero()) {
			if (getType() == null) {
				result.addFailure(ValidationFailure.validationFailure(this, TYPE_PROPERTY, "The type of payment must be set."));
			}
			if (getPayer() == null) {
				result.addFailure(ValidationFailure.validationFailure(this, PAYER_PROPERTY, "The payer must be set."));
			}
		}
		if (getAccountIn() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_IN_PROPERTY, "The account the payment goes to must be set."));
		}
	}

	/**
	 * Payments are kept: a payment is undone by a payment out.
	 */
	@Override
	public boolean canBeDeletedFromDatabase() {
		// Never deletable, whatever its status.
		return false;
	}

	@Override
	public String getShortRecordDescription() {
		// Without a payer the description is just the amount.
		return "payment in " + (getPayer() == null ? "" : getPayer().getName(false) + " ") + getAmount();
	}
}
