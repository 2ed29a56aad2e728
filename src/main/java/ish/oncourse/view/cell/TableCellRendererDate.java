/*
 * Renders a date cell as a left-aligned formatted date. It uses the time zone of the row's
 * PersistentObject when the table is a Table and that object has a zone, and the JVM default
 * otherwise. With a key set, the date is read from the cell's PersistentObject at that key. A null
 * cell shows the configured null text, "not set" by default.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.DateFormatter;
import ish.view.components.Table;

import java.awt.Component;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererDate extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TableCellRendererDate.class);
	String key;
    String displayStringWhenValueNull;

    public TableCellRendererDate(String key, String stringWhenValueIsNull) {
        logger.debug("init");
        this.key = key;
        displayStringWhenValueNull = stringWhenValueIsNull;
    }

	public TableCellRendererDate(String key) {
        this(key, "not set");
	}

	public TableCellRendererDate() {
        this(null);
	}

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {

		setOpaque(true);
		TimeZone tz = TimeZone.getDefault();
		if(table instanceof Table) {
			// The zone comes from the row object, not the cell value, so a cell that reads a
			// related object's date still uses the row's zone.
			if(((Table)table).getRow(row) instanceof PersistentObject) {
				PersistentObject po = (PersistentObject)((Table)table).getRow(row);
				if(po.getTimeZone() != null) {
					tz = po.getTimeZone();
				}
			}
		}
		if(value == null) {
            setText(displayStringWhenValueNull);
        } else if(key == null) {
			setText(DateFormatter.formatDate((Date)value, tz));
		} else {
			// A non-null value must be a PersistentObject here; a null date at the key is passed
			// to DateFormatter.formatDate unchanged.
			setText((DateFormatter.formatDate((Date)((PersistentObject)value).getValueForKey(key), tz)));
		}
		setHorizontalAlignment(JLabel.LEFT);
		setBorder(new EmptyBorder(0,3,0,0));
		return this;
	}
}
