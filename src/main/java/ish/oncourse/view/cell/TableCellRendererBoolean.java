/*
 * Renders a boolean-like cell as a check box drawn with one of three small icons, optionally
 * reading the value through a property key from a PersistentObject. Integer and Boolean values map
 * to ticked or unticked, the result can be inverted, and null can be shown as half ticked. All the
 * shorter constructors end in the three-argument one.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class TableCellRendererBoolean extends JCheckBox implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TableCellRendererBoolean.class);
	/**
	 * Inverts the mapped state, but only for non-null values; a null value stays unticked.
	 */
	private boolean reversed = false;
	private String propertyKey;
	/**
	 * When true, a null value shows ICON_PARTIALLY_SELECTED instead of the unticked icon, and the
	 * method returns before any mapping.
	 */
	private boolean displayNullAsPartial;

    public static final Icon ICON_NOT_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmall.png");
    public static final Icon ICON_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmallTicked.png");
    public static final Icon ICON_PARTIALLY_SELECTED = ResourcesUtil.imageIcon("/resources/images/checkSmallHalfTicked.png");

	public TableCellRendererBoolean() {
		this(null, false);
	}

    public TableCellRendererBoolean(boolean reversed) {
        this(null, reversed);
    }

	public TableCellRendererBoolean(String key) {
        this(key, false);
    }

	public TableCellRendererBoolean(String key, boolean reversed) {
        this(key, reversed, false);
        logger.debug("init");
	}

	/**
	 * @param displayNullAsPartial - answer to null - show half ticked icon.
	 */
	public TableCellRendererBoolean(String key, boolean reversed, boolean displayNullAsPartial) {
		this.reversed = reversed;
		this.propertyKey = key;
		this.displayNullAsPartial = displayNullAsPartial;
        logger.debug("init");
	}

	public Component getTableCellRendererComponent(JTable table,
											Object value, 
											boolean isSelected, 
											boolean hasFocus,
											int row, int column) {
		setHorizontalAlignment(JCheckBox.LEFT);	
		// The key is applied only to PersistentObject values; any other value is used as it
		// stands.
		if(propertyKey != null) {
			if(value instanceof PersistentObject) {
				value = ((PersistentObject)value).getValueForKey(propertyKey);
			}
		}
		if(value == null && displayNullAsPartial) {
			setSelected(false);
			setIcon(ICON_PARTIALLY_SELECTED);
			return this;
		}
		// Values that are neither Integer nor Boolean leave this false before reversal, so with
		// reversed set they show ticked. Example: Integer 3 with reversed true maps to true, flips
		// to false and shows ICON_NOT_SELECTED.
		boolean selected = false;
		if(value != null) {
			if(value instanceof Integer) {
				selected = ((Integer)value).intValue() != 0 ? true : false;
			} else if(value instanceof Boolean) {
				selected = (Boolean)value;
			}
			if(reversed) {
				selected = !selected;
			}
		}
		setSelected(selected);
		// The state is shown through the default icon, which is swapped here for each cell because
		// the one component is reused.
		setIcon(selected ? ICON_SELECTED : ICON_NOT_SELECTED);
		return this;
	}
}
