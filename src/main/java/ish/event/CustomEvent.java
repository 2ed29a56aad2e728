package ish.event;

import java.util.EventObject;

/**
 * Custom event class.
 */
public class CustomEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String propertyKey = null;
	private Object value = null;
	/**
	 * Lets listeners tell "value set to null" apart from "no value given", since both leave value
	 * null.
	 */
	private boolean valueSet = false;

	/**
	 * 
	 * @param source
	 * @param propertyKey
	 * @param value
	 */
	public CustomEvent(Object source, String propertyKey, Object value) {
		super(source);
		this.setPropertyKey(propertyKey);
		this.setValue(value);
	}

	/**
	 * 
	 * @param source
	 * @param propertyKey
	 */
	public CustomEvent(Object source, String propertyKey) {
		super(source);
		this.setPropertyKey(propertyKey);
	}

	/**
	 * 
	 * @return String propertyKey
	 */
	public String getPropertyKey() {
		return propertyKey;
	}

	/**
	 * set propertyKey
	 * 
	 * @param propertyKey
	 *            the propertyKey to set
	 */
	private void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	/**
	 * get value
	 * 
	 * @return value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * set value and mark it as set
	 * 
	 * @param value
	 */
	private void setValue(Object value) {
		this.value = value;
		this.setValueSet(true);
	}

	public boolean isValueSet() {
		return valueSet;
	}

	/**
	 * Public so receivers can reset or force the flag after construction.
	 */
	public void setValueSet(boolean valueSet) {
		this.valueSet = valueSet;
	}
}
