/*
 * Renders a contact name in a new label on each call. When the table is a Table with links
 * displayed, it also paints a link icon at the label's right edge, using a different image on
 * rollover. Painting records the icon's bounds in linkIconCoords. mouseMoved reads those bounds
 * and toggles rollover and repaints when the pointer crosses them. mouseClicked reads them too and
 * opens an edit controller for the clicked row's record, or for the object at keyPathPrefix on it.
 * The painting label and the mouse methods share state only through these two fields.
 */
package ish.oncourse.view.cell;

import ish.oncourse.AngelApp;
import ish.oncourse.IconStore;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ViewController;
import ish.view.PersistentObjectTableModel;
import ish.view.components.Table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * Contact name renderer. Draws a link icon (highlighted on rollover) that opens the edit window of the record.
 */
public class TableCellRendererContactName extends TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TableCellRendererContactName.class);
	/**
	 * Each painted cell overwrites this, so it holds the icon bounds of whichever cell painted
	 * last; it stays null until a cell paints with links on.
	 */
	private Rectangle linkIconCoords;
	/**
	 * Picks the rollover image on the next paint; only mouseMoved flips it.
	 */
	private boolean rollover = false;

	public Component getTableCellRendererComponent(
		final JTable table, Object value, boolean isSelected, boolean hasFocus, 
		final int row, int column) {
		JLabel label = new JLabel() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if(table instanceof Table) {
					if(((Table)table).getDisplayLinks()) {
						linkIconCoords = null;
				
						int fieldWidth = getWidth();
						int fieldHeight = getHeight();
						ImageIcon image = null;
						if(rollover) {
							image = IconStore.ICON_LINK_ROLLOVER;							
						} else {
							image = IconStore.ICON_LINK;
						}
						int iconWidth = image.getIconWidth();
						int iconHeight = image.getIconHeight();
						// The icon sits 5 pixels from the right edge, centred vertically. Example:
						// a 100x20 cell with a 16x16 icon is drawn at x 79, y 2.
						g.drawImage(image.getImage(), (int)fieldWidth - 5 - iconWidth, (int)(fieldHeight/2 - iconHeight/2), iconWidth, iconHeight, null);
						// The same box is shifted down by row*fieldHeight so it can be compared
						// with mouse points in table coordinates; with equal row heights, row 3 in
						// the example gives y 62.
						linkIconCoords = new Rectangle(fieldWidth - 5 - iconWidth, fieldHeight/2 - iconHeight/2 + row*fieldHeight, iconWidth, iconHeight);
					}
				}
			}
		};
		label.setOpaque(true);
		label.setText(value == null ? "": value.toString());
		label.setHorizontalAlignment(JLabel.LEFT);
		label.setBorder(new EmptyBorder(0,2,0,0));
		return label;
	}

	public void mouseMoved(MouseEvent e) {
		boolean needRedrawing = false;
		if(linkIconCoords != null) {
			if(rollover && !linkIconCoords.contains(e.getPoint())) {
				needRedrawing = true;
			} else if(!rollover && linkIconCoords.contains(e.getPoint())) {
				needRedrawing = true;
			}
			if(needRedrawing) {
				rollover = !rollover;
				this.repaint();
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		if(linkIconCoords != null) {
			// Only the icon's horizontal span is tested, and the record is taken from the row
			// under the click point.
			if(linkIconCoords.getX() < e.getPoint().getX() && linkIconCoords.getX()  + linkIconCoords.getWidth() > e.getPoint().getX()) {
				// The event source is cast to Table and its model to PersistentObjectTableModel,
				// so these events must come from such a table.
				Table t = (Table)e.getSource();
				PersistentObjectI record = ((PersistentObjectTableModel)t.getModel()).getRow(t.rowAtPoint(e.getPoint()));
				if(keyPathPrefix == null) {
					ViewController contr = ControllerFactory.createEditController(record, null, false);
					AngelApp.application().controllerManager().addController(contr);
				} else {
					// With a prefix set, the edit window opens for the related object at that
					// path; a null or non-PersistentObject target opens nothing.
					Object target = record.getValueForKey(keyPathPrefix);
					if(target != null && target instanceof PersistentObject) {
						ViewController contr = ControllerFactory.createEditController((PersistentObject)target, null, false);
						AngelApp.application().controllerManager().addController(contr);
					}
				}
			}
		}		
	}
}
