package ish.oncourse.view.cell;

import javax.swing.JLabel;

/**
 * Shows an amount of money, right-aligned so that the amounts of a column line up.
 */
public class TableCellRendererCurrency extends TableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public int getTextAlignment() {
		// Only the alignment differs; the text comes from the base renderer.
		return JLabel.RIGHT;
	}
}
