package ish.oncourse.cayenne;

import ish.common.types.PaymentSource;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.common.types.TypesUtil;
import ish.math.Money;
import ish.print.PrintableObject;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * A payment, in (from a payer) or out (to a payee), as banking, reconciliation and the payment lists see it.
 */
public interface PaymentInterface extends PersistentObjectI, PrintableObject {

	/**
	 * The sources a payment can come from, by display name.
	 */
	Map<String, PaymentSource> SOURCES = Collections.unmodifiableMap(TypesUtil.<PaymentSource> getValuesAsMap(PaymentSource.class));

	Money getAmount();

	PaymentType getType();

	PaymentStatus getStatus();

	Date getCreatedOn();

	/**
	 * Banking and reconciliation are the only state this interface lets callers change.
	 */
	Date getDateBanked();

	void setDateBanked(Date dateBanked);

	/**
	 * This is a Boolean, so it may be null. PaymentOut sets it to false on creation when it is
	 * unset.
	 */
	Boolean getReconciled();

	void setReconciled(Boolean reconciled);
}
