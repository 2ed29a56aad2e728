/*
 * Renders a cell as the display choice for its value, looked up by
 * PersistentObject.getChoiceForValue in a map of choices, optionally after reading the value
 * through a property key.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Component;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;

public class TableCellRendererChoices extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	/**
	 * Choice map handed to getChoiceForValue; the key-only constructor leaves it null.
	 */
	private Map<String, ?> values;
	private String propertyKey;
	
	public TableCellRendererChoices(Map<String, ?> values) {
		this(null, values);
	}

	public TableCellRendererChoices(String key) {
		this(key, null);
	}

	
	public TableCellRendererChoices(String key, Map<String, ?> values) {
		this.values = values;
		this.propertyKey = key;
	}

	public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus, 
		int row, int column) {
		
		setOpaque(true);
		// Only PersistentObject values are read through the key; other values are looked up
		// directly.
		if(propertyKey != null) {
			if(value instanceof PersistentObject) {
				value = ((PersistentObject)value).getValueForKey(propertyKey);
			}
		}
		if(value != null) {
			// The leading space offsets the text from the cell edge, since no border is set.
			setText(" " + PersistentObject.getChoiceForValue(value, values));
		} else {
			setText("");
		}
		setHorizontalAlignment(JLabel.LEFT);
		return this;
	}
}
