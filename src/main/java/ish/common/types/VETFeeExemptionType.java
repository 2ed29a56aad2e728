package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * AVETMISS VET fee exemption of an enrolment: Y (exempt), N (no exemption), C (concession), and the Victorian codes
 * (G, H, M, O, P, V, Z; NO and UNSET are reported as Z there).
 */
public enum VETFeeExemptionType implements DisplayableExtendedEnumeration {

	/**
	 * The declaration order differs from the numbers: UNSET is 0 but is listed fourth, so choice
	 * lists show it after Y, N and C. The stored numbers must stay fixed.
	 */
	YES(1, "Yes (Y)"),
	N(2, "No (N)"),
	C(3, "Concession (C)"),
	UNSET(0, "not set"),
	NO(4, "No exemption (VIC: Z)"),
	G(5, "VIC exemption (G)"),
	H(6, "VIC exemption (H)"),
	M(7, "VIC exemption (M)"),
	O(8, "VIC exemption (O)"),
	P(9, "VIC exemption (P)"),
	V(10, "VIC exemption (V)"),
	Z(11, "VIC no exemption (Z)");

	private final Integer value;
	private final String displayName;

	private VETFeeExemptionType(int value, String displayName) {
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
