// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx.geometry;

import java.awt.Insets;
import java.awt.Rectangle;

import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/** A rectangle placed inside a reference rectangle. */
public class AbsRect {

	private final AtNumber x1, y1, x2, y2;
	private final Integer minWidth, minHeight;
	private final Insets insets;

	/** A rectangle at a point whose size is that of what is placed. */
	public AbsRect(AtNumber x, AtNumber y) {
		this(x, y, null, null, null, null, null);
	}

	/**
	 * @param x2 the right edge; null to take the size of what is placed
	 * @param y2 the bottom edge; null to take the size of what is placed
	 * @param insets taken off the rectangle found, or null
	 */
	public AbsRect(AtNumber x1, AtNumber y1, AtNumber x2, AtNumber y2, Integer minWidth, Integer minHeight, Insets insets) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.insets = insets;
	}

	/** @return the rectangle inside ref for something of the given size */
	public Rectangle getRect(Rectangle ref, int width, int height) {
		int ax = at(x1, ref.x, ref.width), ay = at(y1, ref.y, ref.height);
		int w = x2 != null ? at(x2, ref.x, ref.width) - ax : width, h = y2 != null ? at(y2, ref.y, ref.height) - ay : height;
		Rectangle r = new Rectangle(ax, ay, Math.max(w, minWidth != null ? minWidth : 0), Math.max(h, minHeight != null ? minHeight : 0));
		if (insets != null)
			r.setBounds(r.x + insets.left, r.y + insets.top, r.width - insets.left - insets.right, r.height - insets.top - insets.bottom);
		return r;
	}

	private static int at(AtNumber n, int lo, int size) {
		return Math.round(n.getValue(lo, lo + size));
	}
}
