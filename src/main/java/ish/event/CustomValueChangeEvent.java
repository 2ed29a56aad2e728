/*
 * Value-change event for a property key, with an optional flag that listeners read through
 * isForceLoadEvent.
 */
package ish.event;

public class CustomValueChangeEvent extends CustomEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * False unless the four-argument constructor was used.
	 */
	private boolean forceLoadEvent;

	public CustomValueChangeEvent(Object source, String propertyKey,
			Object propertyValue, boolean forceLoadEvent) {
		this(source, propertyKey, propertyValue);
		this.forceLoadEvent = forceLoadEvent;
	}

	public CustomValueChangeEvent(Object source, String propertyKey,
			Object propertyValue) {
		super(source, propertyKey, propertyValue);
	}

	/**
	 * Unlike passing null to the three-argument form, this leaves isValueSet false.
	 */
	public CustomValueChangeEvent(Object source, String propertyKey) {
		super(source, propertyKey);
	}

	public boolean isForceLoadEvent() {
		return forceLoadEvent;
	}
}
