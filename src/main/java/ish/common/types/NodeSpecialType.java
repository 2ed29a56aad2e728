package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Special purpose of a top level tag.
 */
public enum NodeSpecialType implements DisplayableExtendedEnumeration {

	/**
	 * The values are stored on tags. Add new purposes with the next free value.
	 */
	SUBJECTS(1, "Subjects"),
	HOME_WEBPAGE(2, "Home page"),
	MAILING_LISTS(3, "Mailing lists");

	private final Integer value;
	private final String displayName;

	private NodeSpecialType(int value, String displayName) {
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
