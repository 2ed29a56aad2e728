// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.states;

/** Something that has states, each one bit (e.g. 2 = selected). */
public interface StatesI {

	boolean isStateSet(int state);

	/** Sets or clears the states (bits). @return true if anything changed */
	boolean setStates(int states, boolean set);
}
