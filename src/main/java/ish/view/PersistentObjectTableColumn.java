package ish.view;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table column showing one property of the records of a {@link PersistentObjectTableModel}. The property key is
 * also the column identifier, the title its header. A column without a renderer or editor gets one for its key when
 * the list is bound to its controller, see {@link PersistentObjectTableColumnModel#setRenderersAndEditors}.
 */
public class PersistentObjectTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final boolean fixedWidth;
	private final PersistentObjectTableColumnSummaryType summaryType;

	/**
	 * A resizable column of the default width, with renderer and editor chosen for the key.
	 */
	public PersistentObjectTableColumn(String key, String title) {
		// Width 75, resizable, with no summary. The model index is replaced when the column is
		// added to the column model.
		this(0, 75, null, null, key, title, false, null);
	}

	/**
	 * @param modelIndex replaced by the column's position when it is added to a {@link PersistentObjectTableColumnModel}
	 * @param fixedWidth true keeps the column at the given width
	 */
	public PersistentObjectTableColumn(int modelIndex, int width, TableCellRenderer renderer, TableCellEditor editor, String key,
			String title, boolean fixedWidth) {
		this(modelIndex, width, renderer, editor, key, title, fixedWidth, null);
	}

	/**
	 * @param summaryType how the column is summarised below the list, null for no summary
	 */
	public PersistentObjectTableColumn(int modelIndex, int width, TableCellRenderer renderer, TableCellEditor editor, String key,
			String title, boolean fixedWidth, PersistentObjectTableColumnSummaryType summaryType) {
		super(modelIndex, width, renderer, editor);
		this.key = key;
		this.fixedWidth = fixedWidth;
		this.summaryType = summaryType;
		// The key is the identifier, so JTable.getColumn(key) finds this column.
		setIdentifier(key);
		setHeaderValue(title);
		if (fixedWidth) {
			// Pinning the minimum and maximum stops automatic table layout from resizing it;
			// setResizable alone only stops the user.
			setMinWidth(width);
			setMaxWidth(width);
			setResizable(false);
		}
	}

	/**
	 * @return the property key shown in this column
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return how the column is summarised, or null
	 */
	public PersistentObjectTableColumnSummaryType getSummaryType() {
		return summaryType;
	}

	/**
	 * @return a new column with the same key, title, width, renderer, editor and summary
	 */
	public PersistentObjectTableColumn copy() {
		// This copies the preferred width, not the current width. The header value must still be a
		// String for the cast.
		return new PersistentObjectTableColumn(getModelIndex(), getPreferredWidth(), getCellRenderer(), getCellEditor(), key,
				(String) getHeaderValue(), fixedWidth, summaryType);
	}
}
