// Stand-in for the commercial calendar component: only what this program calls, written from its callers.
package com.miginfocom.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import com.miginfocom.ashape.interaction.InteractionEvent;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.gfx.geometry.AbsRect;

/**
 * The tree of categories (CategoryDepository); leaves have a check box. Clicking a leaf turns its check
 * ({@link #CHECK_SELECTED_KEY} property) over and sends a "checkClicked" interaction. The folder check, check widths
 * and places, the label cursor and the label selectability are kept for the callers and have no effect here.
 */
public class CategoryTreeBean extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The category property that holds Boolean.TRUE when the category is checked. */
	public static final PropertyKey CHECK_SELECTED_KEY = PropertyKey.getKey("checkSelected", Boolean.class);

	private final JTree tree = new JTree(CategoryDepository.getTreeModel());
	private final transient List<InteractionListener> listeners = new CopyOnWriteArrayList<>();
	private transient Paint backgroundPaint;
	private Font folderFont, leafSelectedFont;
	private Color folderForeground;
	private int folderIconTextGap = 4, folderCheckWidth, leafCheckWidth;
	private boolean folderCheckVisible, leafLabelSelectable;
	private Cursor leafCheckCursor, leafLabelCursor;
	private transient AbsRect leafCheckPlaceRect;

	public CategoryTreeBean() {
		super(new BorderLayout());
		tree.setRootVisible(false);
		tree.setOpaque(false);
		tree.setCellRenderer(new Renderer());
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Category c = leafAt(e);
				if (c != null) {
					c.setProperty(CHECK_SELECTED_KEY, !Boolean.TRUE.equals(c.getProperty(CHECK_SELECTED_KEY)));
					tree.repaint();
					listeners.forEach(l -> l.interactionOccured(new InteractionEvent(CategoryTreeBean.this, c, "checkClicked", e)));
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				tree.setCursor(leafAt(e) != null ? leafCheckCursor : null);
			}
		};
		tree.addMouseListener(mouse);
		tree.addMouseMotionListener(mouse);
		add(tree);
	}

	private Category leafAt(MouseEvent e) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		return path != null && ((Category) path.getLastPathComponent()).isLeaf() ? (Category) path.getLastPathComponent() : null;
	}

	public JTree getTree() {
		return tree;
	}

	public void addInteractionListener(InteractionListener l) {
		listeners.add(l);
	}

	public void setShowsRootHandles(boolean b) {
		tree.setShowsRootHandles(b);
	}

	public void setLeafRowHeight(int height) {
		tree.setRowHeight(height);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (tree != null)
			tree.setFont(font);
	}

	public void setBackgroundPaint(Paint paint) {
		backgroundPaint = paint;
		repaint();
	}

	public void setFolderFont(Font font) {
		folderFont = font;
	}

	public void setFolderForeground(Color color) {
		folderForeground = color;
	}

	public void setFolderIconTextGap(int gap) {
		folderIconTextGap = gap;
	}

	/** @param font the font of checked leaves */
	public void setLeafSelectedFont(Font font) {
		leafSelectedFont = font;
	}

	public void setLeafCheckCursor(Cursor cursor) {
		leafCheckCursor = cursor;
	}

	public void setLeafLabelCursor(Cursor cursor) {
		leafLabelCursor = cursor;
	}

	public void setFolderCheckVisible(boolean b) {
		folderCheckVisible = b;
	}

	public void setFolderCheckWidth(int width) {
		folderCheckWidth = width;
	}

	public void setLeafCheckWidth(int width) {
		leafCheckWidth = width;
	}

	public void setLeafCheckPlaceRect(AbsRect rect) {
		leafCheckPlaceRect = rect;
	}

	public void setLeafLabelSelectable(boolean b) {
		leafLabelSelectable = b;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (backgroundPaint != null) {
			((Graphics2D) g).setPaint(backgroundPaint);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else
			super.paintComponent(g);
	}

	/** Folders as labels, leaves as check boxes. */
	private final class Renderer implements TreeCellRenderer {

		private final JLabel folder = new JLabel();
		private final JCheckBox leaf = new JCheckBox();

		@Override
		public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded, boolean isLeaf, int row, boolean focus) {
			Category c = (Category) value;
			if (!isLeaf) {
				folder.setText(c.toString());
				folder.setFont(folderFont != null ? folderFont : t.getFont());
				folder.setForeground(folderForeground != null ? folderForeground : t.getForeground());
				folder.setIconTextGap(folderIconTextGap);
				return folder;
			}
			boolean checked = Boolean.TRUE.equals(c.getProperty(CHECK_SELECTED_KEY));
			leaf.setText(c.toString());
			leaf.setSelected(checked);
			leaf.setOpaque(false);
			leaf.setFont(checked && leafSelectedFont != null ? leafSelectedFont : t.getFont());
			return leaf;
		}
	}
}
