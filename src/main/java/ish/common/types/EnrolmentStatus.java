package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Status of an enrolment, with the groups of statuses the lists and checks use.
 */
public enum EnrolmentStatus implements DisplayableExtendedEnumeration {

	NEW(0, "New"),
	QUEUED(1, "Queued"),
	IN_TRANSACTION(2, "In transaction"),
	/**
	 * Shows as Active. It is the only status that is both final and holding a place.
	 */
	SUCCESS(3, "Active"),
	FAILED(4, "Failed"),
	FAILED_NO_PLACES(5, "Failed: no places"),
	CANCELLED(6, "Cancelled"),
	REFUNDED(7, "Refunded");

	private final Integer value;
	private final String displayName;

	private EnrolmentStatus(int value, String displayName) {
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

	/** Statuses of enrolments that hold a place in their class. */
	public static final List<EnrolmentStatus> STATUSES_LEGIT = Collections.unmodifiableList(Arrays.asList(NEW, QUEUED, IN_TRANSACTION, SUCCESS));
	/** Statuses an enrolment no longer leaves by processing. */
	public static final List<EnrolmentStatus> STATUSES_FINAL = Collections.unmodifiableList(Arrays.asList(SUCCESS, FAILED, FAILED_NO_PLACES,
			CANCELLED, REFUNDED));
	/**
	 * Failed enrolments are final and hold no place.
	 */
	public static final List<EnrolmentStatus> STATUSES_FAILED = Collections.unmodifiableList(Arrays.asList(FAILED, FAILED_NO_PLACES));
	/**
	 * Together with the failed statuses, these cover every status outside STATUSES_LEGIT.
	 */
	public static final List<EnrolmentStatus> STATUSES_CANCELLATIONS = Collections.unmodifiableList(Arrays.asList(CANCELLED, REFUNDED));
}
