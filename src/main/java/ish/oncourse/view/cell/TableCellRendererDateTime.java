/*
 * Renders a date-time cell as date and time in the row's time zone, followed by that zone's
 * readable name in small grey text, all inside non-breaking HTML. The zone comes from the row's
 * PersistentObject when the table is a Table and the object has a zone, and from the JVM default
 * otherwise. A key reads the date from the cell's PersistentObject, and a null cell shows the
 * configured null text, "not set" by default.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.DateFormatter;
import ish.util.DateTimeFormatter;
import ish.util.TimeFormatter;
import ish.view.components.Table;

import java.awt.Component;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class TableCellRendererDateTime extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TableCellRendererDateTime.class);
	String key;
    String displayStringWhenValueNull;

    public TableCellRendererDateTime(String key, String stringWhenValueIsNull) {
        logger.debug("init");
        this.key = key;
        displayStringWhenValueNull = stringWhenValueIsNull;
    }

	public TableCellRendererDateTime(String key) {
        this(key, "not set");
	}

	public TableCellRendererDateTime() {
        this(null);
	}

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) {

		setOpaque(true);
		TimeZone tz = TimeZone.getDefault();
		if(table instanceof Table) {
			if(((Table)table).getRow(row) instanceof PersistentObject) {
				PersistentObject po = (PersistentObject)((Table)table).getRow(row);
				if(po.getTimeZone() != null) {
					tz = po.getTimeZone();
				}
			}
		}
		if(value == null) {
            setText(displayStringWhenValueNull);
		} else {
			String text = null;
			if(key == null) {
				text = DateFormatter.formatDate((Date)value, tz) + " " + TimeFormatter.formatTime((Date)value, tz);
			} else {
				// The key is looked up twice, once for the date part and once for the time part,
				// and both results are cast to Date.
				text = DateFormatter.formatDate((Date)((PersistentObject)value).getValueForKey(key), tz) + " " + TimeFormatter.formatTime((Date)((PersistentObject)value).getValueForKey(key), tz);
			}
			StringBuffer b = new StringBuffer();
			// nobr keeps the date, time and zone on one line in the label's HTML rendering.
			b.append("<html><body><nobr>");
			b.append(text);
			b.append(" <font color=#444444 size=-2>(");
			// Names the zone actually used for formatting, so rows formatted in different zones
			// can be told apart.
			b.append(DateTimeFormatter.getUserReadableTimezoneName(tz));
			b.append(")</font></nobr></body></html>");
			setText(b.toString());
		}
		setHorizontalAlignment(JLabel.LEFT);
		setBorder(new EmptyBorder(0,3,0,0));
		return this;
	}
}
