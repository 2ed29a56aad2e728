package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Verification state of a student's unique student identifier.
 */
public enum UsiStatus implements DisplayableExtendedEnumeration {

	/**
	 * A stored 0 means a student who has given no identifier. Keep the numbers fixed, because rows
	 * store them.
	 */
	DEFAULT_NOT_SUPPLIED(0, "not supplied"),
	NON_VERIFIED(1, "not verified"),
	VERIFIED(2, "verified"),
	EXEMPTION(3, "exemption"),
	INTERNATIONAL(4, "international");

	private final Integer value;
	private final String displayName;

	private UsiStatus(int value, String displayName) {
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
}
