package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Kind of record at either end of an entity relation.
 */
public enum EntityRelationType implements DisplayableExtendedEnumeration {

	/**
	 * The values are stored at each end of a relation, so keep them unchanged.
	 */
	COURSE(1, "Course"),
	PRODUCT(2, "Product");

	private final Integer value;
	private final String displayName;

	private EntityRelationType(int value, String displayName) {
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
