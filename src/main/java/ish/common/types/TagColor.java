package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Colour shown for a tag.
 */
public enum TagColor implements DisplayableExtendedEnumeration {

	/**
	 * Grey is 0, so a stored colour of 0 shows grey. The numbers are stored, so keep them fixed.
	 */
	GREY(0, "grey"),
	RED(1, "red"),
	ORANGE(2, "orange"),
	YELLOW(3, "yellow"),
	GREEN(4, "green"),
	BLUE(5, "blue"),
	PURPLE(6, "purple");

	private final Integer value;
	private final String displayName;

	private TagColor(int value, String displayName) {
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
