package ish.oncourse.common;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * The flavours of the AVETMISS export: the national standard, AQTF completion files, and the variants the state
 * training authorities ask for.
 */
public enum ExportJurisdiction implements DisplayableExtendedEnumeration {

	PLAIN(0, "National (no state extras)"),
	AQTF(1, "AQTF competency completions"),
	NSW(2, "New South Wales"),
	QLD(3, "Queensland"),
	SA(4, "South Australia"),
	VIC(5, "Victoria"),
	TAS(6, "Tasmania"),
	WA(7, "Western Australia");

	private final int value;
	private final String displayName;

	private ExportJurisdiction(int value, String displayName) {
		// The numbers are what getDatabaseValue hands out and are set here, not by declaration
		// order; changing one changes the value every stored export setting maps to.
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

	@Override
	public String toString() {
		// Lists and menus show the readable name rather than the constant name.
		return displayName;
	}
}
