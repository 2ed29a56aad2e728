package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Result of an outcome. The database values are the AVETMISS outcome identifiers, except the jurisdiction specific ones.
 */
public enum OutcomeStatus implements DisplayableExtendedEnumeration {

	/**
	 * 0 is not an AVETMISS identifier. It marks an outcome with no result set, and appears in both
	 * choice maps so an outcome can stay unset.
	 */
	STATUS_NOT_SET(0, "not set"),
	STATUS_ASSESSABLE_PASS(20, "competency achieved/pass (20)"),
	STATUS_ASSESSABLE_FAIL(30, "competency not achieved/fail (30)"),
	STATUS_ASSESSABLE_WITHDRAWN(40, "withdrawn (40)"),
	STATUS_ASSESSABLE_RPL_GRANTED(51, "RPL granted (51)"),
	STATUS_ASSESSABLE_RPL_NOT_GRANTED(52, "RPL not granted (52)"),
	STATUS_ASSESSABLE_RCC_GRANTED(53, "RCC granted (53)"),
	STATUS_ASSESSABLE_RCC_NOT_GRANTED(54, "RCC not granted (54)"),
	STATUS_ASSESSABLE_CREDIT_TRANSFER(60, "credit transfer (60)"),
	/**
	 * 61, 65 and 66 are the jurisdiction specific values, and their display names name the state.
	 * They are offered only for outcomes of a module.
	 */
	STATUS_SUPERSEDED_QUALIFICATION_QLD(61, "superseded qualification (QLD: 61)"),
	STATUS_NO_RESULT_QLD(65, "no result (QLD: 65)"),
	STATUS_ASSESSABLE_DET_DID_NOT_START(66, "did not start (NSW: 66)"),
	/**
	 * 81 and 82 are the only results, besides not set, offered for an outcome without a module.
	 */
	STATUS_NON_ASSESSABLE_COMPLETED(81, "satisfactorily completed (81)"),
	STATUS_NON_ASSESSABLE_NOT_COMPLETED(82, "not satisfactorily completed (82)");

	private final Integer value;
	private final String displayName;

	private OutcomeStatus(int value, String displayName) {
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

	/** Statuses of an outcome without a module, keyed by display name. */
	public static final Map<String, OutcomeStatus> STATUS_CHOICES_NON_VET = choices(STATUS_NOT_SET, STATUS_NON_ASSESSABLE_COMPLETED,
			STATUS_NON_ASSESSABLE_NOT_COMPLETED);
	/** Statuses of an outcome of a module, keyed by display name. */
	public static final Map<String, OutcomeStatus> STATUS_CHOICES_VET = choices(STATUS_NOT_SET, STATUS_ASSESSABLE_PASS,
			STATUS_ASSESSABLE_FAIL, STATUS_ASSESSABLE_WITHDRAWN, STATUS_ASSESSABLE_RPL_GRANTED, STATUS_ASSESSABLE_RPL_NOT_GRANTED,
			STATUS_ASSESSABLE_RCC_GRANTED, STATUS_ASSESSABLE_RCC_NOT_GRANTED, STATUS_ASSESSABLE_CREDIT_TRANSFER,
			STATUS_SUPERSEDED_QUALIFICATION_QLD, STATUS_NO_RESULT_QLD, STATUS_ASSESSABLE_DET_DID_NOT_START);
	/** Every status, keyed by display name. */
	public static final Map<String, OutcomeStatus> STATUS_CHOICES_ALL = choices(values());
	/** Statuses of a competency achieved or recognised: the outcomes a certificate lists. */
	public static final Set<OutcomeStatus> STATUSES_ACHIEVED = Collections.unmodifiableSet(EnumSet.of(STATUS_ASSESSABLE_PASS,
			STATUS_ASSESSABLE_RPL_GRANTED, STATUS_ASSESSABLE_RCC_GRANTED, STATUS_ASSESSABLE_CREDIT_TRANSFER));

	/**
	 * Keys are display names, so they must stay unique, or the later status replaces the earlier
	 * one. The LinkedHashMap keeps the given order for choice lists, and the returned map rejects
	 * changes.
	 */
	private static Map<String, OutcomeStatus> choices(OutcomeStatus... statuses) {
		Map<String, OutcomeStatus> map = new LinkedHashMap<String, OutcomeStatus>();
		for (OutcomeStatus status : statuses) {
			map.put(status.getDisplayName(), status);
		}
		return Collections.unmodifiableMap(map);
	}
}
