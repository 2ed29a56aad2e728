package ish.oncourse.view.cell;

import ish.oncourse.AngelApp;
import ish.oncourse.IconStore;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ViewController;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * A cell showing only a link icon (highlighted under the pointer). Clicking it opens the edit window of the row's
 * record, or of the record at the key path when one is given.
 */
public class TableCellRendererLink extends TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no cell is under the pointer; the highlight is kept per renderer, so at most one
	 * cell of its column shows it.
	 */
	private int rolloverRow = -1;
	private int rolloverColumn = -1;

	/**
	 * @param keyPath path from the row's record to the record to open, or null for the row's record itself
	 */
	public TableCellRendererLink(String keyPath) {
		this.keyPathPrefix = keyPath;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText("");
		setIcon(row == rolloverRow && column == rolloverColumn ? IconStore.ICON_LINK_ROLLOVER : IconStore.ICON_LINK);
		return this;
	}

	@Override
	public int getTextAlignment() {
		return JLabel.CENTER;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		// Repaints only when the pointer enters another cell, not on every move within one.
		if (row != rolloverRow || column != rolloverColumn) {
			rolloverRow = row;
			rolloverColumn = column;
			table.repaint();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		JTable table = (JTable) e.getSource();
		PersistentObjectI record = ((PersistentObjectTableModel<?>) table.getModel()).getRow(table.rowAtPoint(e.getPoint()));
		// Without a key path the row's record itself is opened.
		Object target = record == null || keyPathPrefix == null ? record : record.getValueForKey(keyPathPrefix);
		// Anything else, including null or a plain value at the path, opens nothing.
		if (target instanceof PersistentObject) {
			ViewController controller = ControllerFactory.createEditController((PersistentObject) target, null, false);
			AngelApp.application().controllerManager().addController(controller);
		}
	}
}
