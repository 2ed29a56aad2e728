// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.ashape.shapes;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;

import com.miginfocom.util.gfx.geometry.AbsRect;

/** An icon drawn at a place inside an activity. */
public class ImageAShape extends AShape {

	private final Icon icon;
	private final AbsRect place;

	public ImageAShape(String name, Icon icon, AbsRect place) {
		super(name);
		this.icon = icon;
		this.place = place;
	}

	@Override
	public void paint(Graphics2D g, Rectangle bounds) {
		if (icon == null)
			return;
		Rectangle r = place.getRect(bounds, icon.getIconWidth(), icon.getIconHeight());
		icon.paintIcon(null, g, r.x, r.y);
	}
}
