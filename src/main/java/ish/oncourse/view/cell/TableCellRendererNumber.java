/*
 * Renders number cells right-aligned: the base renderer prepares the label first, and then any
 * Number value gets text formatted for the default locale.
 */
package ish.oncourse.view.cell;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Shows a number in the format of the default locale (with grouping), right-aligned.
 */
public class TableCellRendererNumber extends TableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Values that are not numbers keep the base renderer's text; 1234567 shows as 1,234,567 in
		// an English locale.
		if (value instanceof Number) {
			setText(NumberFormat.getInstance().format(value));
		}
		return this;
	}

	@Override
	public int getTextAlignment() {
		return JLabel.RIGHT;
	}
}
