package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Delivery status of a message to one person.
 */
public enum MessageStatus implements DisplayableExtendedEnumeration {

	/**
	 * Values start at 1 and are stored with each message, so keep them unchanged.
	 */
	QUEUED(1, "Queued"),
	SENT(2, "Sent"),
	FAILED(3, "Failed");

	private final Integer value;
	private final String displayName;

	private MessageStatus(int value, String displayName) {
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
