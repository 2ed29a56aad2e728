package ish.view.components;

import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * A split pane in the style of the edit screens: a thin divider without border, the parts laid out
 * while the divider moves.
 */
public class SplitPane extends JSplitPane {

	private static final long serialVersionUID = 1L;

	public SplitPane() {
		// Continuous layout redraws both parts while the divider is dragged.
		setContinuousLayout(true);
		setDividerSize(6);
		setBorder(new EmptyBorder(0, 0, 0, 0));
	}
}
