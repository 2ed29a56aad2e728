package ish.print;

/**
 * An object a report can print: its values are read by key.
 */
public interface PrintableObject {

	/**
	 * @return the value printed under the key
	 */
	Object getValueForKey(String key);

	/**
	 * @return a short text naming the object, e.g. to tell the user what is about to be printed
	 */
	String getShortRecordDescription();
}
