package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * Kind of a node in the tag tree.
 */
public enum NodeType implements DisplayableExtendedEnumeration {

	/**
	 * The values are stored on each node, so keep them unchanged.
	 */
	TAG(1, "Tag"),
	WEBPAGE(2, "Web page");

	private final Integer value;
	private final String displayName;

	private NodeType(int value, String displayName) {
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
