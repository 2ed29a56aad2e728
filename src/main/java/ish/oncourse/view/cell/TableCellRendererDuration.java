/*
 * Formats a Long duration cell with DurationFormatter, using the type string given at
 * construction. When a key is set, the value is first read from a PersistentObject at that key.
 * Both setValue and getTableCellRendererComponent set the label text; the latter adds a leading
 * space.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.DurationFormatter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellRendererDuration extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellRendererDuration.class);
	
	private String type;
	private String key;

	public TableCellRendererDuration(String key, String type) {
        logger.debug("init");
        this.key = key;
		this.type = type;
	}

	public TableCellRendererDuration(String type) {
		this(null, type);
	}

	/**
	 * Sets the same text as the renderer method but without the leading space; the value is cast
	 * the same way.
	 */
	public void setValue(Object value) {
		if(key == null) {
			setText(DurationFormatter.formatDuration((Long)value, type));			
		} else {
			setText(DurationFormatter.formatDuration((Long)((PersistentObject)value).getValueForKey(key), type));
		}
	}

	public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus, 
		int row, int column) {
		
		setOpaque(true);
		if(key == null) {
			// The leading space offsets the text, since no border is set. The value must be a Long
			// or null, and a null is passed to DurationFormatter unchanged.
			setText(" " + DurationFormatter.formatDuration((Long)value, type));
		} else {
			setText(" " + DurationFormatter.formatDuration((Long)((PersistentObject)value).getValueForKey(key), type));
		}
		setHorizontalAlignment(JLabel.LEFT);
		return this;
	}
}
