// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util;

/**
 * Holds the licence key given to the calendar component. This stand-in validates no key: its date areas always paint a
 * small "unlicensed" note.
 */
public final class LicenseValidator {

	private static String licenseKey;

	private LicenseValidator() {
	}

	public static void setLicenseKey(String key) {
		licenseKey = key;
	}

	public static String getComponentVersion() {
		return "6.0 (stand-in)";
	}
}
