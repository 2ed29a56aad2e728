/*
 * Renders a table cell as a label in one of three styles chosen at construction: an icon-only
 * cell, a properties-column cell on white, or a value cell whose colours follow a selected flag
 * that setSelected can change later. Values are turned into text first. Null becomes empty,
 * persistent objects go through ContactDedupeController.getDisplayValue, and booleans become Yes
 * or No. Text cells enlarge their table row when the label needs more height.
 */
package ish.oncourse.controller.deduplication;

import ish.oncourse.cayenne.glue.PersistentObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class DifftableRenderer extends JLabel implements TableCellRenderer {
	private static final Logger logger = Logger.getLogger(DifftableRenderer.class);
	private static final long serialVersionUID = 1L;
	
	/**
	 * This flag belongs to the renderer and is separate from the isSelected argument Swing passes
	 * when painting.
	 */
	boolean  selected = false;
	boolean  propertiesColumn   = false;
	Icon icon;
	
	 
	/**
	 * The no-argument form marks the renderer for the properties column.
	 */
	public DifftableRenderer () {
		this.propertiesColumn = true;
	}
	
	public DifftableRenderer (boolean isSelected) {
		this.selected = isSelected;
	}
	
	public DifftableRenderer (Icon icon) {
		this.icon = icon;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.TOP);
		
		
		if (value == null) {
			value = "";
		}
		else if (value instanceof PersistentObject) {
			value = ContactDedupeController.getDisplayValue((PersistentObject) value);
		}
		else if (value instanceof Boolean) {
			value = ((Boolean) value) ? "Yes" : "No";
		}

		// An icon takes precedence over the other two styles. The text is cleared and the label is
		// made transparent, so the value is not shown.
		if (icon != null) {
			setOpaque(false);
			setIcon(icon);
			setText("");
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		else if (propertiesColumn) {
			setBackground(Color.WHITE);
			// The HTML wrapper makes JLabel render the value as HTML, so markup in it can make the
			// preferred height taller than one line.
			setText("<HTML>" + value.toString() + "</HTML>");
			int currentRowHeight = table.getRowHeight(row);
		    int desiredRowHeght = (int) this.getPreferredSize().getHeight();
		    // Rows only grow. A 16-pixel row whose label wants 48 becomes 48, and a later, smaller
		    // label leaves it at 48.
		    if (desiredRowHeght > currentRowHeight) {
		    	table.setRowHeight(row, desiredRowHeght);
		    }
		}
		else {
			// Chooses colours from the flag set by the constructor or setSelected, not from the
			// isSelected parameter.
			if (selected) {
				setBackground(new Color(237,243, 254));
				setForeground(Color.BLACK);
				setText("<HTML>" + value.toString() + "</HTML>");
			}
			else {
				setForeground(Color.DARK_GRAY);
				setBackground(Color.WHITE);
				setText("<HTML> " + value.toString() + "</HTML>");
			}
			int currentRowHeight = table.getRowHeight(row);
		    int desiredRowHeght = (int) this.getPreferredSize().getHeight();
		    if (desiredRowHeght > currentRowHeight) {
		    	table.setRowHeight(row, desiredRowHeght);
		    }
		}
		return this;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Icon getIcon() {
		return icon;
	}
	
}
