package ish.view;

/**
 * How the values of a {@link PersistentObjectTableColumn} are summarised below a list, see
 * {@link PersistentObjectTableModel#getColumnSummary(int)}.
 */
public enum PersistentObjectTableColumnSummaryType {
	/** the values of the column added up */
	SUM
}
