// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx;

import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/** Draws labels of the calendar's components. */
public final class TextPainter {

	private TextPainter() {
	}

	/**
	 * Draws the lines of the text placed in the rectangle by the alignments (null: at its start), not clipped.
	 *
	 * @param shadow drawn one pixel down and right first, or null
	 * @return the bounds of the text, or null when nothing was drawn
	 */
	public static Rectangle paint(Graphics2D g, String text, Font font, Paint paint, Paint shadow, Rectangle r, AtNumber alignX, AtNumber alignY) {
		if (text == null || text.isEmpty() || paint == null)
			return null;
		if (font != null)
			g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		String[] lines = text.split("\n");
		int height = fm.getHeight() * lines.length, width = 0;
		for (String line : lines)
			width = Math.max(width, fm.stringWidth(line));
		int x = alignX != null ? Math.round(alignX.getValue(r.x, r.x + r.width) - width * alignX.getAlignment()) : r.x;
		int y = alignY != null ? Math.round(alignY.getValue(r.y, r.y + r.height) - height * alignY.getAlignment()) : r.y;
		for (int i = 0; i < lines.length; i++) {
			int lx = alignX != null ? x + Math.round((width - fm.stringWidth(lines[i])) * alignX.getAlignment()) : x, base = y + fm.getAscent() + i * fm.getHeight();
			if (shadow != null) {
				g.setPaint(shadow);
				g.drawString(lines[i], lx + 1, base + 1);
			}
			g.setPaint(paint);
			g.drawString(lines[i], lx, base);
		}
		return new Rectangle(x, y, width, height);
	}
}
