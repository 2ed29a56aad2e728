// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.util.gfx;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint.CycleMethod;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/** A linear gradient whose end points are placed relative to the bounds of the shape it fills. */
public class ShapeGradientPaint implements Paint {

	private final AtNumber x1, y1, x2, y2;
	private final Color start, end;
	private final float middle;
	private final boolean cyclic;

	/**
	 * A gradient across the shape at an angle (degrees; 0 runs left to right, 90 top to bottom).
	 *
	 * @param style kept for the callers; this stand-in draws every style as one linear blend
	 * @param middle where (0..1) the blend is half way
	 * @param cyclic true to repeat the gradient (reflected) beyond its end points
	 */
	public ShapeGradientPaint(Color start, Color end, int angle, int style, float middle, boolean cyclic) {
		this(new AtFraction((float) (0.5 - Math.cos(Math.toRadians(angle)) / 2)), new AtFraction((float) (0.5 - Math.sin(Math.toRadians(angle)) / 2)),
				start, new AtFraction((float) (0.5 + Math.cos(Math.toRadians(angle)) / 2)), new AtFraction((float) (0.5 + Math.sin(Math.toRadians(angle)) / 2)),
				end, middle, cyclic);
	}

	/** A gradient from (x1, y1) in the start colour to (x2, y2) in the end colour. */
	public ShapeGradientPaint(AtNumber x1, AtNumber y1, Color start, AtNumber x2, AtNumber y2, Color end, boolean cyclic) {
		this(x1, y1, start, x2, y2, end, 0.5f, cyclic);
	}

	private ShapeGradientPaint(AtNumber x1, AtNumber y1, Color start, AtNumber x2, AtNumber y2, Color end, float middle, boolean cyclic) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.start = start;
		this.end = end;
		this.middle = Math.min(0.99f, Math.max(0.01f, middle));
		this.cyclic = cyclic;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		float lx = (float) userBounds.getMinX(), hx = (float) userBounds.getMaxX(), ly = (float) userBounds.getMinY(), hy = (float) userBounds.getMaxY();
		Point2D.Float p1 = new Point2D.Float(x1.getValue(lx, hx), y1.getValue(ly, hy)), p2 = new Point2D.Float(x2.getValue(lx, hx), y2.getValue(ly, hy));
		if (p1.equals(p2))
			p2.y += 1;
		Color mid = new Color((start.getRed() + end.getRed()) / 2, (start.getGreen() + end.getGreen()) / 2, (start.getBlue() + end.getBlue()) / 2,
				(start.getAlpha() + end.getAlpha()) / 2);
		return new LinearGradientPaint(p1, p2, new float[] { 0, middle, 1 }, new Color[] { start, mid, end },
				cyclic ? CycleMethod.REFLECT : CycleMethod.NO_CYCLE).createContext(cm, deviceBounds, userBounds, xform, hints);
	}

	@Override
	public int getTransparency() {
		return start.getAlpha() == 255 && end.getAlpha() == 255 ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
	}
}
