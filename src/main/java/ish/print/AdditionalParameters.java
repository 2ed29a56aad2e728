package ish.print;

/**
 * Keys of the values, other than the records, that a report takes from the print request.
 */
public enum AdditionalParameters {

	/** first day of the reported period (a Date) */
	DATERANGE_FROM,

	/** last day of the reported period (a Date) */
	DATERANGE_TO
}
