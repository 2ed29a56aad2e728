// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miginfocom.ashape.Visibility;
import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.ashape.interaction.MouseInteractionListener;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.gfx.TextPainter;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtNumber;

/**
 * How activities are drawn in the date areas of one paint context: a (rounded) box with its shadow, background and
 * outline, a title and a main text filled in from templates, and sub shapes. The shapes are named (after the prefix)
 * "defaultBackground", "defaultOutline", "defaultTitleText", "defaultMainText" and the sub shapes' names; overrides set
 * through ActivityInteractor for those names decide them per activity. Repaint padding, shadow slices and resize
 * handles are kept for the callers and have no effect here.
 */
public class ActivityAShapeBean {

	private static final Map<String, ActivityAShapeBean> BY_CONTEXT = new HashMap<>();
	private static final ActivityAShapeBean DEFAULT = new ActivityAShapeBean();

	private String paintContext, shapeNamePrefix = "", titleTemplate = ActivityInteractor.TEMPL_START_TIME, textTemplate = "$summary$";
	private double cornerRadius, shadowCornerRadius;
	private float outlineStrokeWidth = 1;
	private Paint background = new Color(200, 215, 240), outlinePaint = new Color(120, 140, 180), shadowPaint = new Color(0, 0, 0, 40);
	private Paint titleForeground = Color.darkGray, textForeground = Color.darkGray;
	private Font titleFont = new Font(Font.DIALOG, Font.BOLD, 10), textFont = new Font(Font.DIALOG, Font.PLAIN, 10);
	private AbsRect backgroundPlaceRect, shadowPlaceRect, titlePlaceRect, textPlaceRect;
	private AtNumber titleAlignX, titleAlignY;
	private Insets repaintPadding;
	private int shadowSliceSize, resizeHandles;
	private final List<AShape> subShapes = new ArrayList<>();
	private final List<MouseInteractionListener> mouseListeners = new CopyOnWriteArrayList<>();

	/** @return the shape of the paint context, or a plain one when none is set for it */
	public static synchronized ActivityAShapeBean getBean(String paintContext) {
		return BY_CONTEXT.getOrDefault(paintContext, DEFAULT);
	}

	/** Makes this the shape of the date areas with that activity paint context. */
	public void setPaintContext(String context) {
		synchronized (ActivityAShapeBean.class) {
			BY_CONTEXT.remove(paintContext, this);
			BY_CONTEXT.put(context, this);
		}
		paintContext = context;
	}

	/** Draws the view's activity in the rectangle. */
	public void paintActivity(Graphics2D g0, ActivityView view, Rectangle r) {
		Graphics2D g = (Graphics2D) g0.create();
		String p = shapeNamePrefix;
		double arc = cornerRadius * 2;
		if (shadowPlaceRect != null && shadowPaint != null) {
			Rectangle s = shadowPlaceRect.getRect(new Rectangle(r.x + 1, r.y + 2, r.width, r.height), r.width, r.height);
			g.setPaint(shadowPaint);
			g.fill(new RoundRectangle2D.Double(s.x, s.y, s.width, s.height, shadowCornerRadius, shadowCornerRadius));
		}
		Paint bg = (Paint) ActivityInteractor.getOverride(p + "defaultBackground", AShape.A_PAINT, view, background);
		if (bg != null) {
			Rectangle b = backgroundPlaceRect != null ? backgroundPlaceRect.getRect(r, r.width, r.height) : r;
			g.setPaint(bg);
			g.fill(new RoundRectangle2D.Double(b.x, b.y, b.width, b.height, arc, arc));
		}
		Paint outline = (Paint) ActivityInteractor.getOverride(p + "defaultOutline", AShape.A_PAINT, view, outlinePaint);
		if (outline != null) {
			g.setPaint(outline);
			g.setStroke(new BasicStroke(outlineStrokeWidth));
			g.draw(new RoundRectangle2D.Double(r.x, r.y, r.width - 1, r.height - 1, arc, arc));
		}
		g.clip(r);
		String title = ActivityInteractor.expand((String) ActivityInteractor.getOverride(p + "defaultTitleText", AShape.A_TEXT, view, titleTemplate), view);
		Font font = (Font) ActivityInteractor.getOverride(p + "defaultTitleText", AShape.A_FONT, view, titleFont);
		Rectangle titleRect = titlePlaceRect != null ? titlePlaceRect.getRect(r, r.width, r.height) : new Rectangle(r.x + 3, r.y + 1, r.width - 6, r.height - 1);
		Rectangle drawn = TextPainter.paint(g, title, font, titleForeground, null, titleRect, titleAlignX, titleAlignY);
		String text = ActivityInteractor.expand((String) ActivityInteractor.getOverride(p + "defaultMainText", AShape.A_TEXT, view, textTemplate), view);
		font = (Font) ActivityInteractor.getOverride(p + "defaultMainText", AShape.A_FONT, view, textFont);
		int below = drawn != null ? drawn.y + drawn.height : r.y + 1;
		TextPainter.paint(g, text, font, textForeground, null,
				textPlaceRect != null ? textPlaceRect.getRect(r, r.width, r.height) : new Rectangle(r.x + 3, below, r.width - 6, r.y + r.height - below), null, null);
		for (AShape s : subShapes)
			if (ActivityInteractor.getOverride(p + s.getName(), AShape.A_VISIBILITY, view, Visibility.TRUE) == Visibility.TRUE)
				s.paint(g, r);
		g.dispose();
	}

	public void addMouseInteractionListener(MouseInteractionListener l) {
		mouseListeners.add(l);
	}

	/** Sends a mouse event on one of this shape's activities to the mouse interaction listeners. */
	public void fireMouseInteraction(MouseInteractionEvent e) {
		mouseListeners.forEach(l -> l.mouseInteracted(e));
	}

	public void addSubShape(AShape shape) {
		subShapes.add(shape);
	}

	public void setShapeNamePrefix(String prefix) {
		shapeNamePrefix = prefix;
	}

	public void setTitleTemplate(String template) {
		titleTemplate = template;
	}

	public void setTextTemplate(String template) {
		textTemplate = template;
	}

	public void setCornerRadius(double radius) {
		cornerRadius = radius;
	}

	public void setOutlineStrokeWidth(float width) {
		outlineStrokeWidth = width;
	}

	/** @param paint null for no outline */
	public void setOutlinePaint(Paint paint) {
		outlinePaint = paint;
	}

	public void setBackgroundPlaceRect(AbsRect rect) {
		backgroundPlaceRect = rect;
	}

	public void setShadowPaint(Paint paint) {
		shadowPaint = paint;
	}

	/** @param rect the shadow's place, from the box moved a little down and right; null for no shadow */
	public void setShadowPlaceRect(AbsRect rect) {
		shadowPlaceRect = rect;
	}

	public void setShadowCornerRadius(double radius) {
		shadowCornerRadius = radius;
	}

	public void setTitleFont(Font font) {
		titleFont = font;
	}

	public void setTitleForeground(Paint paint) {
		titleForeground = paint;
	}

	public void setTitlePlaceRect(AbsRect rect) {
		titlePlaceRect = rect;
	}

	public void setTitleAlignX(AtNumber align) {
		titleAlignX = align;
	}

	public void setTitleAlignY(AtNumber align) {
		titleAlignY = align;
	}

	public void setTextFont(Font font) {
		textFont = font;
	}

	public void setTextPlaceRect(AbsRect rect) {
		textPlaceRect = rect;
	}

	public void setRepaintPadding(Insets padding) {
		repaintPadding = padding;
	}

	public void setShadowSliceSize(int size) {
		shadowSliceSize = size;
	}

	public void setResizeHandles(int handles) {
		resizeHandles = handles;
	}
}
