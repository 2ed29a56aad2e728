package ish.oncourse.view.cell;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Shows an icon instead of text, centred. Without a mapping the value is the icon itself; with one, the value is
 * looked up among the given values and the icon at the same index is shown (a null icon, or a value not listed, shows
 * nothing).
 */
public class TableCellRendererIcon extends TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final Object[] values;
	private final Icon[] icons;

	public TableCellRendererIcon() {
		this(null, null);
	}

	public TableCellRendererIcon(Object[] values, Icon[] icons) {
		this.values = values;
		this.icons = icons;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Clears the text the base renderer set, so only the icon shows.
		setText("");
		setIcon(iconFor(value));
		return this;
	}

	private Icon iconFor(Object value) {
		if (values == null) {
			return value instanceof Icon ? (Icon) value : null;
		}
		// Values and icons are paired by index; entries beyond the shorter array are never used.
		for (int i = 0; i < values.length && i < icons.length; i++) {
			// A null entry in values matches a null cell value.
			if (values[i] == null ? value == null : values[i].equals(value)) {
				return icons[i];
			}
		}
		return null;
	}

	@Override
	public int getTextAlignment() {
		return JLabel.CENTER;
	}
}
