// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape.shapes;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import com.miginfocom.util.PropertyKey;

/** A named part of how an activity is drawn; its properties can be overridden by name (see ActivityInteractor). */
public abstract class AShape {

	/** The text template of a text shape. */
	public static final PropertyKey A_TEXT = PropertyKey.getKey("aShapeText", String.class);
	public static final PropertyKey A_FONT = PropertyKey.getKey("aShapeFont");
	/** The paint of a filled or outlined shape; null draws nothing. */
	public static final PropertyKey A_PAINT = PropertyKey.getKey("aShapePaint");
	/** A {@link com.miginfocom.ashape.Visibility}. */
	public static final PropertyKey A_VISIBILITY = PropertyKey.getKey("aShapeVisibility");

	private final String name;

	protected AShape(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Draws the shape inside the bounds of its activity. */
	public abstract void paint(Graphics2D g, Rectangle bounds);
}
