package ish.common.types;

import java.util.EnumSet;

/**
 * The access right bits of an access key mask (see {@link KeyCode}): view 1, create 2, edit 4, delete 8, print 16.
 */
public enum Mask {

	/**
	 * Each bit is a power of two, so a mask is their sum: 31 grants every right.
	 */
	VIEW(1), CREATE(2), EDIT(4), DELETE(8), PRINT(16);

	private final int bit;

	private Mask(int bit) {
		this.bit = bit;
	}

	/**
	 * @return the rights whose bits are set in the given mask, e.g. [VIEW, EDIT] for 5; empty for null
	 */
	public static EnumSet<Mask> maskForIntCode(Integer code) {
		EnumSet<Mask> result = EnumSet.noneOf(Mask.class);
		for (Mask m : values()) {
			// A null code grants nothing. Each bit is tested on its own, so bits above 16 are
			// ignored.
			if (code != null && (code & m.bit) == m.bit) {
				result.add(m);
			}
		}
		return result;
	}
}
