package ish.print.transformations;

import java.io.Serializable;

/**
 * A value the user gives when printing through a transformation, shown as an extra field of the print dialog.
 */
public class PrintTransformationField implements Serializable {

	/**
	 * Kept fixed so fields sent between client and server stay readable.
	 */
	private static final long serialVersionUID = 1L;

	private final String fieldCode;
	private final String label;
	/**
	 * A Class is serializable, so the value type travels with the field.
	 */
	private final Class<?> valueClass;
	/**
	 * Serializable so the default value is sent along with the transformation it belongs to.
	 */
	private final Serializable defaultValue;

	/**
	 * @param fieldCode the key under which the value is sent with the print request
	 * @param label the text shown next to the field
	 * @param valueClass the type of the value (String, Date, Boolean, Integer ...)
	 * @param defaultValue the value the field starts with
	 */
	public PrintTransformationField(String fieldCode, String label, Class<?> valueClass, Serializable defaultValue) {
		this.fieldCode = fieldCode;
		this.label = label;
		this.valueClass = valueClass;
		this.defaultValue = defaultValue;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public String getLabel() {
		return label;
	}

	public Class<?> getValueClass() {
		return valueClass;
	}

	public Serializable getDefaultValue() {
		return defaultValue;
	}
}
