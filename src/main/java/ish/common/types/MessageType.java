package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Channel of a message to one person.
 */
public enum MessageType implements DisplayableExtendedEnumeration {

	/**
	 * Values start at 1 and are stored with each message, so keep them unchanged.
	 */
	EMAIL(1, "Email"),
	SMS(2, "SMS"),
	POST(3, "Post");

	private final Integer value;
	private final String displayName;

	private MessageType(int value, String displayName) {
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
