package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS delivery mode of a class or outcome.
 */
public enum DeliveryMode implements DisplayableExtendedEnumeration {

	/**
	 * Values start at 1 and are stored with classes and outcomes, so keep them unchanged.
	 */
	CLASSROOM(1, "Classroom-based"),
	ONLINE(2, "Electronic-based"),
	WORKPLACE(3, "Employment-based"),
	OTHER(4, "Other delivery");

	private final Integer value;
	private final String displayName;

	private DeliveryMode(int value, String displayName) {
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
