package ish.view;

import ish.math.Money;
import ish.oncourse.cayenne.PersistentObjectI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a list of records: one row per record, one column per {@link PersistentObjectTableColumn} of its
 * column model, a cell being the record's value for the column key. A cell is editable when its column has an
 * editor; edits are written to the record.
 *
 * @param <T> the type of the records
 */
public class PersistentObjectTableModel<T extends PersistentObjectI> extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final PersistentObjectTableColumnModel columnModel;
	private List<T> rows = new ArrayList<T>();

	public PersistentObjectTableModel(PersistentObjectTableColumnModel columnModel) {
		this.columnModel = columnModel;
	}

	public PersistentObjectTableColumnModel getColumnModel() {
		return columnModel;
	}

	/**
	 * Shows the records of the list (a copy of it is kept).
	 *
	 * @param forceSort true sorts them by the sort column of the column model, false keeps their order
	 */
	public void updateWithList(List<T> list, boolean forceSort) {
		// A copy, so later changes to the caller's list do not change the rows shown; null shows
		// no rows.
		rows = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
		if (forceSort) {
			sortRows();
		}
		fireTableDataChanged();
	}

	/**
	 * Sorts the records again by the sort column of the column model.
	 */
	public void sort() {
		sortRows();
		fireTableDataChanged();
	}

	private void sortRows() {
		PersistentObjectTableColumn column = columnModel.getSortColumn();
		if (column == null) {
			return;
		}
		final String key = column.getKey();
		Comparator<T> comparator = new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(T o1, T o2) {
				Object v1 = o1.getValueForKey(key);
				Object v2 = o2.getValueForKey(key);
				if (v1 == null || v2 == null) {
					// Nulls come first when ascending and last when descending, since descending
					// reverses the whole comparator.
					return v1 == null ? (v2 == null ? 0 : -1) : 1;
				}
				if (v1 instanceof String && v2 instanceof String) {
					return ((String) v1).compareToIgnoreCase((String) v2);
				}
				// Only when v2 is of v1's class or a subclass; values of mixed types are compared
				// by their text instead.
				if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
					return ((Comparable) v1).compareTo(v2);
				}
				return v1.toString().compareToIgnoreCase(v2.toString());
			}
		};
		// Collections.sort is stable, so records with equal values keep their previous order.
		Collections.sort(rows, columnModel.isSortAscending() ? comparator : Collections.reverseOrder(comparator));
	}

	/**
	 * @return the record of the row, or null when there is no such row (e.g. -1 for a point outside the rows)
	 */
	public T getRow(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	/**
	 * @return the records in the order shown
	 */
	public List<T> getRows() {
		return new ArrayList<T>(rows);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		// The column index of a table model is the model index; JTable has already converted it
		// from the view position.
		PersistentObjectTableColumn c = columnModel.getColumnByModelIndex(column);
		return c == null || c.getHeaderValue() == null ? "" : c.getHeaderValue().toString();
	}

	public Object getValueAt(int row, int column) {
		PersistentObjectTableColumn c = columnModel.getColumnByModelIndex(column);
		T record = getRow(row);
		return c == null || record == null ? null : record.getValueForKey(c.getKey());
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		PersistentObjectTableColumn c = columnModel.getColumnByModelIndex(column);
		return c != null && c.getCellEditor() != null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		PersistentObjectTableColumn c = columnModel.getColumnByModelIndex(column);
		T record = getRow(row);
		if (c != null && record != null) {
			record.setValueForKey(c.getKey(), value);
			fireTableCellUpdated(row, column);
		}
	}

	/**
	 * @return the summary of the column with the given model index over all rows: for
	 *         {@link PersistentObjectTableColumnSummaryType#SUM} the sum of its Money values (element by element for
	 *         Money[] values such as ratios) or numbers; null when the column has no summary
	 */
	public Object getColumnSummary(int column) {
		PersistentObjectTableColumn c = columnModel.getColumnByModelIndex(column);
		if (c == null || c.getSummaryType() != PersistentObjectTableColumnSummaryType.SUM) {
			return null;
		}
		// Stays null when there are no rows or no value that can be added.
		Object sum = null;
		for (T record : rows) {
			sum = add(sum, record.getValueForKey(c.getKey()));
		}
		return sum;
	}

	private static Object add(Object sum, Object value) {
		if (value instanceof Money) {
			return sum instanceof Money ? ((Money) sum).add((Money) value) : value;
		} else if (value instanceof Money[]) {
			Money[] values = (Money[]) value;
			Money[] result = new Money[values.length];
			for (int i = 0; i < values.length; i++) {
				// Example: sum [1, 2] plus value [3, null, 5] gives [4, 2, 5].
				Money s = sum instanceof Money[] && ((Money[]) sum).length > i ? ((Money[]) sum)[i] : null;
				result[i] = s == null ? values[i] : values[i] == null ? s : s.add(values[i]);
			}
			return result;
		} else if (value instanceof Number) {
			// Through the text, so a Double 0.1 adds as 0.1 and not as the long binary fraction
			// new BigDecimal(double) gives.
			BigDecimal v = new BigDecimal(value.toString());
			return sum instanceof BigDecimal ? ((BigDecimal) sum).add(v) : v;
		}
		// Null values leave the sum as it is.
		return sum;
	}
}
