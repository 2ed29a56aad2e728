package ish.view;

import ish.event.CustomComponentListener;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.apache.cayenne.query.Ordering;

/**
 * The columns of a list of records of one entity, and the column the list is sorted by. Every column is a
 * {@link PersistentObjectTableColumn}; its model index is its position when it was added, so a
 * {@link PersistentObjectTableModel} finds the column of a cell whatever order the user drags the columns into.
 */
public class PersistentObjectTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	private final Class<? extends PersistentObjectI> entityClass;
	private final CustomComponentListener listener;
	private PersistentObjectTableColumn sortColumn;
	private boolean sortAscending = true;

	public PersistentObjectTableColumnModel(Class<? extends PersistentObjectI> entityClass) {
		this(entityClass, null);
	}

	/**
	 * @param listener the controller whose renderers and editors the columns added without one get
	 */
	public PersistentObjectTableColumnModel(Class<? extends PersistentObjectI> entityClass, CustomComponentListener listener) {
		this.entityClass = entityClass;
		this.listener = listener;
	}

	/**
	 * A model with copies of the columns and the sort order of the given one, for another list of the same records.
	 */
	public PersistentObjectTableColumnModel(PersistentObjectTableColumnModel model) {
		this(model.getEntityClass(), model.listener);
		for (int i = 0; i < model.getColumnCount(); i++) {
			PersistentObjectTableColumn column = model.getColumn(i).copy();
			addColumn(column);
			// Compared by identity: the copy of the sort column becomes the sort column of the new
			// model, so sorting one model later leaves the other alone.
			if (model.getColumn(i) == model.sortColumn) {
				sortColumn = column;
			}
		}
		sortAscending = model.sortAscending;
	}

	public Class<? extends PersistentObjectI> getEntityClass() {
		return entityClass;
	}

	/**
	 * Adds a {@link PersistentObjectTableColumn}, giving it the next model index (and the renderer and editor of the
	 * listener given to the constructor, if it has none).
	 */
	@Override
	public void addColumn(TableColumn column) {
		// The index is the count before adding, so columns get 0, 1, 2… in the order they are
		// added; dragging them later changes their position but not this index.
		column.setModelIndex(getColumnCount());
		if (listener != null) {
			// Every column added must be a PersistentObjectTableColumn; the cast fails for any
			// other TableColumn here and in getColumn.
			setRendererAndEditor((PersistentObjectTableColumn) column, listener);
		}
		super.addColumn(column);
	}

	@Override
	public PersistentObjectTableColumn getColumn(int columnIndex) {
		return (PersistentObjectTableColumn) super.getColumn(columnIndex);
	}

	/**
	 * @return the column with the given model index, or null
	 */
	public PersistentObjectTableColumn getColumnByModelIndex(int modelIndex) {
		// tableColumns is in display order, so the column has to be searched for by its model
		// index.
		for (TableColumn column : tableColumns) {
			if (column.getModelIndex() == modelIndex) {
				return (PersistentObjectTableColumn) column;
			}
		}
		return null;
	}

	/**
	 * Sorts the list by the column at the given position.
	 */
	public void setSortColumn(int columnIndex, boolean ascending) {
		// The column itself is kept, not the position, so the sort column stays the same when the
		// user moves it.
		this.sortColumn = getColumn(columnIndex);
		this.sortAscending = ascending;
	}

	/**
	 * @return the column the list is sorted by, or null when it is not sorted
	 */
	public PersistentObjectTableColumn getSortColumn() {
		return sortColumn;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	/**
	 * @return the orderings of a query that sorts the records like this list; empty when the list is not sorted or its
	 *         sort key cannot be ordered on
	 */
	public List<Ordering> getOrderings() {
		List<Ordering> result = new ArrayList<Ordering>();
		if (sortColumn != null) {
			List<Ordering> orderings = PersistentObject.getOrderingsForKey(getEntityClass(), sortColumn.getKey(), sortAscending);
			// The result is never null, even when no orderings exist for the key.
			if (orderings != null) {
				result.addAll(orderings);
			}
		}
		return result;
	}

	/**
	 * Gives every column that has no renderer or editor the one the listener (the controller of the list) supplies
	 * for its key.
	 */
	public void setRenderersAndEditors(CustomComponentListener listener) {
		for (int i = 0; i < getColumnCount(); i++) {
			setRendererAndEditor(getColumn(i), listener);
		}
	}

	private void setRendererAndEditor(PersistentObjectTableColumn column, CustomComponentListener listener) {
		// Only missing ones are filled in, so a renderer or editor set on the column beforehand is
		// kept.
		if (column.getCellRenderer() == null) {
			column.setCellRenderer(listener.getRendererForKey(getEntityClass(), column.getKey()));
		}
		if (column.getCellEditor() == null) {
			column.setCellEditor(listener.getEditorForKey(getEntityClass(), column.getKey()));
		}
	}
}
