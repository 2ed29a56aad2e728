// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.tree.TreeNode;

import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.header.DefaultSubRowLevel;
import com.miginfocom.util.gfx.TextPainter;

/** A header with a cell for each top category, side by side, labelled by the first header level. */
public class NorthCategoryHeaderBean extends JComponent {

	private static final long serialVersionUID = 1L;

	private transient DefaultSubRowLevel[] headerLevels = new DefaultSubRowLevel[0];
	private transient Paint backgroundPaint;
	private Border cellBorder;

	public void setHeaderLevels(DefaultSubRowLevel[] levels) {
		headerLevels = levels;
		revalidate();
	}

	public void setBackgroundPaint(Paint paint) {
		backgroundPaint = paint;
		repaint();
	}

	public void setCellBorder(Border border) {
		cellBorder = border;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		return isPreferredSizeSet() || headerLevels.length == 0 ? super.getPreferredSize() : new Dimension(100, headerLevels[0].getSize());
	}

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		if (backgroundPaint != null) {
			g.setPaint(backgroundPaint);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		TreeNode root = (TreeNode) CategoryDepository.getTreeModel().getRoot();
		int n = Math.min(root.getChildCount(), headerLevels.length > 0 ? headerLevels[0].getMaxCells() : 0);
		Enumeration<? extends TreeNode> categories = root.children();
		for (int i = 0; i < n; i++) {
			DefaultSubRowLevel level = headerLevels[0];
			Rectangle cell = new Rectangle(getWidth() * i / n, 0, getWidth() * (i + 1) / n - getWidth() * i / n, level.getSize());
			if (level.getBackground(i) != null) {
				g.setPaint(level.getBackground(i));
				g.fill(cell);
			}
			if (cellBorder != null)
				cellBorder.paintBorder(this, g, cell.x, cell.y, cell.width, cell.height);
			Rectangle r = level.getLabelPlace() != null ? level.getLabelPlace().getRect(cell, cell.width, cell.height) : cell;
			TextPainter.paint(g, level.getText(categories.nextElement().toString()), level.getFont(i), level.getForeground(i) != null ? level.getForeground(i) : Color.black,
					null, r, level.getAlignX(), level.getAlignY());
		}
		g.dispose();
	}
}
