package ish.view.components;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel for a scroll pane that can follow the width and/or the height of the viewport instead of
 * keeping its own, so it scrolls only in the other direction.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

	private static final long serialVersionUID = 1L;

	/**
	 * By default the panel keeps the viewport's width and scrolls only vertically.
	 */
	private boolean scrollableTracksViewportWidth = true;
	private boolean scrollableTracksViewportHeight = false;

	public ScrollablePanel() {
		setOpaque(false);
	}

	public void setScrollableTracksViewportWidth(boolean tracks) {
		this.scrollableTracksViewportWidth = tracks;
		// Revalidates so the viewport lays the panel out again under the new rule.
		revalidate();
	}

	public void setScrollableTracksViewportHeight(boolean tracks) {
		this.scrollableTracksViewportHeight = tracks;
		revalidate();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Each arrow step scrolls 20 pixels, whatever the direction.
		return 20;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A block step scrolls one whole visible page.
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	public boolean getScrollableTracksViewportWidth() {
		return scrollableTracksViewportWidth;
	}

	public boolean getScrollableTracksViewportHeight() {
		return scrollableTracksViewportHeight;
	}
}
