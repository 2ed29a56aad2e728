// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

/** A panel whose background is filled with a paint. */
public class PaintPanelBean extends JPanel {

	private static final long serialVersionUID = 1L;

	private transient Paint backgroundPaint;

	public void setBackgroundPaint(Paint paint) {
		backgroundPaint = paint;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (backgroundPaint == null) {
			super.paintComponent(g);
			return;
		}
		((Graphics2D) g).setPaint(backgroundPaint);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
