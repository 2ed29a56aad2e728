package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Whether an attachment is published to the website.
 */
public enum AttachmentInfoVisibility implements DisplayableExtendedEnumeration {

	/**
	 * Numbered from 0, so a stored 0 is private. The value identifies each constant, not the order
	 * they are declared in.
	 */
	PRIVATE(0, "Private"),
	PUBLIC(1, "Public");

	private final Integer value;
	private final String displayName;

	private AttachmentInfoVisibility(int value, String displayName) {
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
