// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape.interaction;

/** Decides a property of a shape for one subject (an activity view). */
public interface OverrideFilter {

	/** @return the value to use instead of the default */
	Object getOverride(Object subject, Object defaultObject);
}
