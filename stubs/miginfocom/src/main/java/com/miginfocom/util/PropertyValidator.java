// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util;

import java.beans.PropertyVetoException;
import java.util.Map;

/** Checks, and may change or refuse, the properties set on an object. */
public interface PropertyValidator {

	/** @return the value to set */
	Object validateSet(Object source, PropertyKey key, Object value) throws PropertyVetoException;

	/** @return the properties to set */
	Map validateSet(Object source, Map properties) throws PropertyVetoException;

	void validateRemove(Object source, PropertyKey key) throws PropertyVetoException;
}
