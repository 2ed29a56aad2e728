// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util;

import java.lang.reflect.Array;
import java.util.Objects;

import org.apache.log4j.Logger;

/** Small helpers. */
public final class MigUtil {

	private static final Logger logger = Logger.getLogger(MigUtil.class);

	/** The version of this stand-in, compared with the versions callers require. */
	private static final int COMPONENT_VERSION = 600;

	private MigUtil() {
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** @throws IllegalStateException if this component is older than the version required */
	public static void checkComponentVersion(int required) {
		if (required > COMPONENT_VERSION)
			throw new IllegalStateException("Calendar component version " + required + " required, this is " + COMPONENT_VERSION);
	}

	/** @return a copy of the array, of the same type, without the element at the index */
	public static Object[] removeFromArray(Object[] array, int index) {
		Object[] r = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
		System.arraycopy(array, 0, r, 0, index);
		System.arraycopy(array, index + 1, r, index, array.length - index - 1);
		return r;
	}

	/** @return a copy of the array, of the same type, with the element inserted at the index (or at the end) */
	public static Object[] addToArray(Object[] array, Object element, int index) {
		int i = Math.min(Math.max(index, 0), array.length);
		Object[] r = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
		System.arraycopy(array, 0, r, 0, i);
		r[i] = element;
		System.arraycopy(array, i, r, i + 1, array.length - i);
		return r;
	}

	public static void TRACE(String message) {
		logger.debug(message);
	}
}
