package ish.math;

/**
 * The countries whose currency the college can use, with their currency symbols.
 */
public enum Country {

	AUSTRALIA("Australia", "AUD", "$"),
	NEW_ZEALAND("New Zealand", "NZD", "$"),
	/**
	 * The pound sign is written as a Unicode escape, so it survives any source file encoding.
	 */
	UNITED_KINGDOM("United Kingdom", "GBP", "\u00a3"),
	SOUTH_AFRICA("South Africa", "ZAR", "R"),
	USA("United States of America", "USD", "$");

	private final String countryName;
	private final String currencyCode;
	private final String shortSymbol;

	private Country(String countryName, String currencyCode, String shortSymbol) {
		this.countryName = countryName;
		this.currencyCode = currencyCode;
		this.shortSymbol = shortSymbol;
	}

	/**
	 * @return the ISO code of the currency, e.g. "AUD"
	 */
	public String currencySymbol() {
		return currencyCode;
	}

	/**
	 * @return the sign written before amounts, e.g. "$"
	 */
	public String currencyShortSymbol() {
		return shortSymbol;
	}

	/**
	 * @return both symbols, unique for each country, e.g. "$ AUD"
	 */
	public String currencyCombinedSymbol() {
		// Australia, New Zealand and the USA all use "$", so only the combined form tells them
		// apart.
		return shortSymbol + " " + currencyCode;
	}

	@Override
	public String toString() {
		return countryName;
	}
}
