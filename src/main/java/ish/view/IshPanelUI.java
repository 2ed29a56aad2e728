package ish.view;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * The look of the client's panels on every platform: an opaque panel is painted with a light vertical gradient of its
 * background colour, a non-opaque one lets its parent show through.
 */
public class IshPanelUI extends BasicPanelUI {

	/**
	 * One instance is shared by all panels, so it must hold no per-panel state.
	 */
	private static final IshPanelUI INSTANCE = new IshPanelUI();

	/**
	 * Called by the UIManager for every panel.
	 */
	public static ComponentUI createUI(JComponent c) {
		return INSTANCE;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		if (c.isOpaque()) {
			Color background = c.getBackground();
			// The bottom is 12 darker per channel, floored at 0: (240,240,240) fades to
			// (228,228,228).
			Color bottom = new Color(Math.max(background.getRed() - 12, 0), Math.max(background.getGreen() - 12, 0),
					Math.max(background.getBlue() - 12, 0));
			// Painting on a copy leaves the caller's graphics paint unchanged.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(new GradientPaint(0, 0, background, 0, c.getHeight(), bottom));
			g2.fillRect(0, 0, c.getWidth(), c.getHeight());
			g2.dispose();
		}
		paint(g, c);
	}
}
