package ish.oncourse.view;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Columns of a list that mixes payments in and payments out (banking, reconciliation). A column added without a
 * renderer renders each cell with the default renderer of the row's own class for the column key, so the same column
 * shows a PaymentIn and a PaymentOut the way each entity defines.
 */
public class PaymentTableColumnModel extends PersistentObjectTableColumnModel {

	private static final long serialVersionUID = 1L;

	public PaymentTableColumnModel(Class<? extends PersistentObjectI> entityClass) {
		super(entityClass);
	}

	@Override
	public void addColumn(TableColumn column) {
		// A column that brings its own renderer keeps it. One without must be a
		// PersistentObjectTableColumn, since its key is read.
		if (column.getCellRenderer() == null) {
			column.setCellRenderer(new RowClassRenderer(((PersistentObjectTableColumn) column).getKey()));
		}
		super.addColumn(column);
	}

	/**
	 * Delegates to the default renderer of the row's class for the key, found once per class.
	 */
	private static class RowClassRenderer implements TableCellRenderer {

		private final String key;
		/**
		 * One cache per column. A class with no default renderer is stored as null, so containsKey
		 * stops it from being looked up again.
		 */
		private final Map<Class<?>, TableCellRenderer> renderers = new HashMap<Class<?>, TableCellRenderer>();
		private final TableCellRenderer fallback = new DefaultTableCellRenderer();

		RowClassRenderer(String key) {
			this.key = key;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			TableCellRenderer renderer = null;
			// The view row is turned into a model row, so sorting or filtering the table does not
			// show one record's cell with another record's renderer.
			PersistentObjectI record = ((PersistentObjectTableModel<?>) table.getModel()).getRow(table.convertRowIndexToModel(row));
			if (record != null) {
				Class<? extends PersistentObjectI> recordClass = record.getClass();
				if (!renderers.containsKey(recordClass)) {
					TableCellRenderer found = null;
					try {
						found = PersistentObject.getDefaultRendererForKey(recordClass, key);
					} catch (IllegalArgumentException e) {
						// the key path is not one the class defines types for: shown as text
					}
					renderers.put(recordClass, found);
				}
				renderer = renderers.get(recordClass);
			}
			// A missing row, or a class without a renderer for the key, falls back to plain text.
			return (renderer == null ? fallback : renderer).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
