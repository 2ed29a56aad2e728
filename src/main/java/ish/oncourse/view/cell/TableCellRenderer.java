/*
 * Renders a table cell as a left-aligned label, reusing this one JLabel for every cell it paints.
 * The text is read through a key path from the cell's PersistentObject value, falls back to a
 * second key path and then to the value's own toString, and uses a fixed string for null.
 * Subclasses override getTextAlignment to change alignment. The mouse hooks do nothing here;
 * TableCellRendererContactName overrides them and reads keyPathPrefix.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

@SuppressWarnings("all")
public class TableCellRenderer extends JLabel implements javax.swing.table.TableCellRenderer
{
	private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TableCellRenderer.class);
	/**
	 * Shown in place of a null cell value; only the one-string constructor sets it.
	 */
	String textForNullValue = "";
    String keyPath1 = null;
    String keyPath2 = null;
    protected String keyPathPrefix;

	public TableCellRenderer(String firstKey, String secondKey) {
        logger.debug("init");
        this.keyPath1 = firstKey;
        this.keyPath2 = secondKey;
    }

	public TableCellRenderer(String textForNull) {
        logger.debug("init");
		this.textForNullValue = textForNull;
	}
	
	public TableCellRenderer() {}
	
	public Component getTableCellRendererComponent(
		final JTable table, Object value, boolean isSelected, boolean hasFocus, 
		int row, int column) 
	{
		setOpaque(true);
        if (value == null) {
            setText(textForNullValue);
        }
        else if (keyPath1 != null && ((PersistentObject) value).getValueForKey(keyPath1) != null) {
            setText(((PersistentObject) value).getValueForKey(keyPath1).toString());
        }
        else if (keyPath2 != null && ((PersistentObject) value).getValueForKey(keyPath2) != null) {
            setText(((PersistentObject) value).getValueForKey(keyPath2).toString());
        }
        else {
            // Reached with no key paths set, or when both resolve to null on the object, in which
            // case the object's own toString is shown.
            setText(value.toString());
        }
		// Goes through the overridable getTextAlignment so subclasses such as
		// TableCellRendererCurrencyRatio can right-align.
		setHorizontalAlignment(getTextAlignment());
		setBorder(new EmptyBorder(0,2,0,0));
		return this;
	}

	public void mouseClicked(MouseEvent e) {
		;
	}

	public void mouseMoved(MouseEvent e) {
		;
	}

    @Override
    public String toString() {
		return "[" + this.getClass() + ":" + this.hashCode() + "] key:" + keyPath1 + ", alternateKey:" + keyPath2 + ", nullText:<" + this.textForNullValue + ">";
	}

	/**
	 * Builds a dotted path by prepending: calling with "b" and then "a" gives "a.b", so the
	 * outermost prefix must be added last.
	 */
	public void addKeyPathPrefix(String prefix) {
		if(keyPathPrefix == null) {
			keyPathPrefix = prefix;
		} else {
			keyPathPrefix = prefix + "." + keyPathPrefix;
		}
	}

    public int getTextAlignment() {
        return JLabel.LEFT;
    }
}
