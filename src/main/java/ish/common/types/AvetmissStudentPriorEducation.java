package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS highest prior educational achievement. DEFAULT_POPUP_OPTION means not stated.
 */
public enum AvetmissStudentPriorEducation implements DisplayableExtendedEnumeration {

	DEFAULT_POPUP_OPTION(0, "not stated"),
	/**
	 * NONE stores 99, so sorting by value puts it after miscellaneous (8), not before bachelor.
	 */
	NONE(99, "none"),
	/**
	 * Values 1 to 7 run from the highest qualification down, so a lower value means a higher
	 * level.
	 */
	BACHELOR(1, "bachelor degree or higher degree"),
	ADVANCED_DIPLOMA(2, "advanced diploma or associate degree"),
	DIPLOMA(3, "diploma"),
	CERTIFICATE_IV(4, "certificate IV"),
	CERTIFICATE_III(5, "certificate III"),
	CERTIFICATE_II(6, "certificate II"),
	CERTIFICATE_I(7, "certificate I"),
	MISC(8, "miscellaneous education");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentPriorEducation(int value, String displayName) {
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
