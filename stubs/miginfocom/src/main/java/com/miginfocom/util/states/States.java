// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.states;

import java.util.ArrayList;
import java.util.List;

/** A set of states held as bits. */
public class States implements StatesI {

	private int bits;

	@Override
	public boolean isStateSet(int state) {
		return state != 0 && (bits & state) == state;
	}

	/** @param allStatesSet true: all of the states must be set, false: any of them */
	public boolean areStatesSet(int states, boolean allStatesSet) {
		return allStatesSet ? (bits & states) == states : (bits & states) != 0;
	}

	public boolean isAnyStateSet() {
		return bits != 0;
	}

	public int getStatesSet() {
		return bits;
	}

	/** @return each set state as its own bit */
	public int[] getStateArray() {
		List<Integer> r = new ArrayList<>();
		for (int b = 1; b != 0; b <<= 1)
			if ((bits & b) != 0)
				r.add(b);
		return r.stream().mapToInt(Integer::intValue).toArray();
	}

	@Override
	public boolean setStates(int states, boolean set) {
		int old = bits;
		bits = set ? bits | states : bits & ~states;
		return old != bits;
	}
}
