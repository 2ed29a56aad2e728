package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Processing status of a payment.
 */
public enum PaymentStatus implements DisplayableExtendedEnumeration {

	/**
	 * The numbers are stored, so they must never be renumbered. The order of declaration is not
	 * the stored value.
	 */
	NEW(0, "New"),
	QUEUED(1, "Queued"),
	IN_TRANSACTION(2, "In transaction"),
	SUCCESS(3, "Success"),
	FAILED(4, "Failed"),
	CARD_DETAILS_REQUIRED(5, "Card details required");

	private final Integer value;
	private final String displayName;

	private PaymentStatus(int value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	@Override
	public Integer getDatabaseValue() {
		return value;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the display name, so lists and choice maps show this value by its name.
	 */
	@Override
	public String toString() {
		return displayName;
	}

	/** Statuses a payment no longer leaves by processing. */
	public static final List<PaymentStatus> STATUSES_FINAL = Collections.unmodifiableList(Arrays.asList(SUCCESS, FAILED));

	/**
	 * @return true if the status is one of {@link #STATUSES_FINAL}
	 */
	public static boolean isFinalState(PaymentStatus status) {
		// The list cannot be modified, so callers cannot add a final status. A null status gives
		// false, not an exception.
		return STATUSES_FINAL.contains(status);
	}
}
