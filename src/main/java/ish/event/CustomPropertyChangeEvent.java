/*
 * Property-change event that carries a String id and a value beside the property key, for
 * CustomPropertyChangeListener implementations.
 */
package ish.event;

import org.apache.log4j.Logger;

public class CustomPropertyChangeEvent extends CustomEvent {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CustomPropertyChangeEvent.class); 
	
	private String id;
	private Object value;

	public CustomPropertyChangeEvent(Object source, String propertyKey,
			String id, Object value) {
		// The two-argument super call leaves the base value unset, so isValueSet reports false;
		// getValue below returns this class's own field.
		super(source, propertyKey);
		logger.debug("init");
		this.id = id;
		this.value = value;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

    public Object getValue() {
        return value;
    }

    public String toString() {
        return "property=" + getPropertyKey() + ":id=" + getId() + ":value=" + getValue() + ":source=" + getSource();
    }
}
