package ish.view.components;

import javax.swing.JPanel;
import java.awt.Insets;
import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;

import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.Expression;

import org.apache.log4j.Logger;

/**
 * A list of the records related to the record being edited (the collection bound to the key),
 * shown in a {@link Table}, with + and - buttons. Its actions reach the listener as property changes
 * with the list as source, named by the action set for them:
 * <ul>
 * <li>the + button: the add action (default "ADD_RECORD_ACTION"), new value the object class;</li>
 * <li>the - button: the remove action (default "REMOVE_RECORDS_ACTION"), once for every selected
 * record, new value the record;</li>
 * <li>a double click: the load action (default "LOAD_RECORD_ACTION"), new value the record;</li>
 * <li>a click: the select action (default "SELECT_RECORD_ACTION"), new value the record.</li>
 * </ul>
 * A null or empty action name leaves the action out (no button). The buttons follow the rights of
 * the key code of the list and the access rights events of the key. Requests: "valueSelected",
 * "expressionChanged", "show_column", "hide_column", "ADD_RECORD_ACTION_PROP",
 * "REMOVE_RECORD_ACTION_PROP", "LOAD_RECORD_ACTION_PROP".
 * 
 * @param <T> type of the records
 */
public class SubrecordList<T> extends CustomComponent<List<T>> {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SubrecordList.class);

	private final KeyCode keyCode;
	private final boolean sortable;
	private final boolean multipleSelection;
	private final JScrollPane scrollPane = new JScrollPane();
	private final JButton addButton = new JButton("+");
	private final JButton removeButton = new JButton("-");
	private PersistentObjectTableModel<PersistentObjectI> tableModel;
	private Table table;
	private JTable summaryTable;
	private Class<?> objectClass;
	private String addButtonAction = "ADD_RECORD_ACTION";
	private String removeButtonAction = "REMOVE_RECORDS_ACTION";
	private String loadRecordAction = "LOAD_RECORD_ACTION";
	private String selectRecordAction = "SELECT_RECORD_ACTION";
	private Expression expression;
	private Expression eventExpression;
	private String labelText;
	private boolean displayCount = true;
	private boolean canDeselectRows = true;
	private boolean autoHeight;
	private boolean presentSummary;
	private boolean allowAutomaticWidthAdjusting = true;
	private boolean dropAllowed;
	private boolean representingManyToManyRelation;
	private boolean removeButtonDeletesFromDb = true;
	private boolean showAddRemoveButtonsOnModal;
	private boolean addButtonEnabled = true;
	private boolean removeButtonEnabled = true;
	private boolean addAllowedByRights = true;
	private boolean removeAllowedByRights = true;
	/**
	 * True while the list changes the selection itself, so the selection listener neither restores
	 * a row nor updates the buttons meanwhile.
	 */
	private boolean updating;
	/**
	 * View index of the row last selected, or -1 for none; it is restored when deselecting is not
	 * allowed.
	 */
	private int lastSelectedRow = -1;

	public SubrecordList() {
		this(true, true, null);
	}

	/**
	 * @param keyCode the rights to check for adding (2), removing (8) and opening (1) records
	 */
	public SubrecordList(KeyCode keyCode) {
		this(true, true, keyCode);
	}

	/**
	 * @param sortable false keeps the order of the records, true lets the user sort by a column
	 * @param multipleSelection false allows one record only to be selected
	 * @param keyCode the rights to check for adding (2), removing (8) and opening (1) records
	 */
	public SubrecordList(boolean sortable, boolean multipleSelection, KeyCode keyCode) {
		this.sortable = sortable;
		this.multipleSelection = multipleSelection;
		this.keyCode = keyCode;
		setOpaque(false);
		captionLabel.setFont(StyleManager.LabelFont);
		// Rows: the header, the table growing with the list, then the optional summary. Hidemode 3
		// lets hidden buttons take no space.
		setLayout(new MigLayout("wrap 1, insets 0, gap 0 2, hidemode 3", "[grow, fill]", "[][grow, fill][]"));
		JPanel header = new JPanel(new MigLayout("insets 0, gap 2, hidemode 3", "[grow, fill][][]", "[]"));
		header.setOpaque(false);
		header.add(captionLabel);
		for (JButton button : new JButton[] { addButton, removeButton }) {
			button.setMargin(new Insets(0, 0, 0, 0));
			// Fixed 24 by 20 pixel buttons, without margins, so that + and - fit.
			header.add(button, "w 24!, h 20!");
		}
		add(header);
		add(scrollPane);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireListenerPropertyChange(addButtonAction, null, objectClass);
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One event for each selected record; the list takes nothing out itself.
				for (PersistentObjectI record : getSelectedRecords()) {
					fireListenerPropertyChange(removeButtonAction, null, record);
				}
			}
		});
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canImport(TransferSupport support) {
				// A drop needs dropAllowed, an editable list and data in the record flavour.
				return dropAllowed && getEditable() && support.isDataFlavorSupported(PersistentObjectI.DATA_FLAVOUR);
			}

			@Override
			public boolean importData(TransferSupport support) {
				return canImport(support) && drop(support.getTransferable());
			}
		});
		updateButtons();
	}

	/**
	 * @param model the table model (with its columns) showing the records
	 */
	@SuppressWarnings("unchecked")
	public void setTableModel(PersistentObjectTableModel<?> model) {
		tableModel = (PersistentObjectTableModel<PersistentObjectI>) model;
		table = new Table(tableModel);
		table.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(allowAutomaticWidthAdjusting ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
		// The table shares the list's handler, so a drop onto the rows counts as a drop onto the
		// list.
		table.setTransferHandler(getTransferHandler());
		table.setSortable(sortable);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events and selections made by the list itself are ignored.
				if (e.getValueIsAdjusting() || updating) {
					return;
				}
				// When deselecting is not allowed, an emptied selection goes back to the last row,
				// if that row still exists. The restore fires this listener again, which then
				// records the row and updates the buttons.
				if (table.getSelectedRow() < 0 && !canDeselectRows && lastSelectedRow >= 0 && lastSelectedRow < table.getRowCount()) {
					table.setRowSelectionInterval(lastSelectedRow, lastSelectedRow);
					return;
				}
				lastSelectedRow = table.getSelectedRow();
				updateButtons();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				// Clicks outside the rows, on a disabled table, or with the right button are
				// ignored.
				if (row < 0 || !table.isEnabled() || SwingUtilities.isRightMouseButton(e)) {
					return;
				}
				// A double click first arrives as a single click, so it fires the select action
				// before the load action. Loading needs the open right (1).
				if (e.getClickCount() == 1 && hasAction(selectRecordAction)) {
					fireListenerPropertyChange(selectRecordAction, null, table.getRow(row));
				} else if (e.getClickCount() == 2 && hasAction(loadRecordAction) && can(1)) {
					fireListenerPropertyChange(loadRecordAction, null, table.getRow(row));
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Pop-up triggers come on press on some platforms and on release on others, so
				// both are checked.
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			private void popup(MouseEvent e) {
				if (e.isPopupTrigger() && getCustomComponentListener() != null) {
					getCustomComponentListener().handlePopupRequest(e, getSelectedRecords());
				}
			}
		});
		scrollPane.setViewportView(table);
		createSummary();
		if (getCustomComponentListener() != null) {
			// The listener may be set before or after the model; whichever comes second sets the
			// renderers and editors.
			tableModel.getColumnModel().setRenderersAndEditors(getCustomComponentListener());
		}
		// Applies the current enabled state to the new table and to the buttons.
		updateEnabled(isEnabled());
	}

	private void createSummary() {
		// A summary built for an earlier model is removed before a new one is made.
		if (summaryTable != null) {
			remove(summaryTable);
			summaryTable = null;
		}
		if (presentSummary && tableModel != null) {
			summaryTable = new JTable(new AbstractTableModel() {
				private static final long serialVersionUID = 1L;

				public int getRowCount() {
					// One row, holding the summary of each column.
					return 1;
				}

				public int getColumnCount() {
					return tableModel.getColumnCount();
				}

				public Object getValueAt(int row, int column) {
					return tableModel.getColumnSummary(column);
				}
			}, tableModel.getColumnModel());
			summaryTable.setAutoCreateColumnsFromModel(false);
			summaryTable.setAutoResizeMode(table.getAutoResizeMode());
			summaryTable.setFont(StyleManager.SublistCellFont.deriveFont(java.awt.Font.BOLD));
			summaryTable.setRowHeight(table.getRowHeight());
			// Disabled, so the summary row cannot be selected or edited.
			summaryTable.setEnabled(false);
			summaryTable.setShowGrid(false);
			// Fixed at the height of one table row.
			add(summaryTable, "h " + table.getRowHeight() + "!");
		}
	}

	private boolean hasAction(String action) {
		return action != null && action.length() > 0;
	}

	/**
	 * @return true when the listener grants the right of the list's key code (always without one)
	 */
	private boolean can(int mask) {
		// Also true without a listener, so a list with nothing to check allows everything.
		return keyCode == null || getCustomComponentListener() == null || getCustomComponentListener().can(keyCode, mask);
	}

	private void updateButtons() {
		boolean modal = getCustomComponentListener() != null && getCustomComponentListener().isModal();
		// With a modal listener, the buttons are hidden unless showAddRemoveButtonsOnModal is set.
		boolean shown = !modal || showAddRemoveButtonsOnModal;
		boolean editable = getEditable();
		addButton.setVisible(shown && hasAction(addButtonAction));
		removeButton.setVisible(shown && hasAction(removeButtonAction));
		// Adding needs right 2. Removing needs right 8 and at least one selected row.
		addButton.setEnabled(editable && addButtonEnabled && addAllowedByRights && can(2));
		removeButton.setEnabled(editable && removeButtonEnabled && removeAllowedByRights && can(8) && table != null
				&& table.getSelectedRow() >= 0);
	}

	@Override
	public void setCustomComponentListener(CustomComponentListener listener) {
		if (listener != null && tableModel != null) {
			tableModel.getColumnModel().setRenderersAndEditors(listener);
		}
		super.setCustomComponentListener(listener);
		updateButtons();
	}

	@Override
	protected JComponent getEditor() {
		return scrollPane;
	}

	/**
	 * Shows the records of the collection that match the expressions, keeping the selection.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		List<PersistentObjectI> records = new ArrayList<PersistentObjectI>();
		// A value that is not a collection, null included, shows an empty list.
		if (value instanceof Collection) {
			records.addAll((Collection<PersistentObjectI>) value);
		}
		Expression listenerExpression = getCustomComponentListener() == null || getPropertyKey() == null ? null
				: getCustomComponentListener().getExpressionForKey(getPropertyKey());
		// The own, event and listener expressions narrow the records in turn; a null expression is
		// skipped.
		for (Expression e : new Expression[] { expression, eventExpression, listenerExpression }) {
			if (e != null) {
				records = e.filterObjects(records);
			}
		}
		if (tableModel != null) {
			// The selection is read before the update and restored by record, since rows may move
			// or vanish.
			List<PersistentObjectI> selected = getSelectedRecords();
			updating = true;
			try {
				tableModel.updateWithList(records, sortable);
				for (PersistentObjectI record : selected) {
					int row = tableModel.getRows().indexOf(record);
					if (row >= 0) {
						// Model rows are mapped to view rows, which differ while the table is
						// sorted.
						int viewRow = table.convertRowIndexToView(row);
						table.addRowSelectionInterval(viewRow, viewRow);
					}
				}
				// Keeps the remembered row in step with the restored selection, or -1 when none of
				// it survived.
				lastSelectedRow = table.getSelectedRow();
			} finally {
				// The flag is reset even when the update throws.
				updating = false;
			}
			if (autoHeight) {
				// At least one row high, so an empty list does not collapse; e.g. 4 records of 18
				// pixels ask for 72.
				table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, Math.max(1, records.size())
						* table.getRowHeight()));
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			}
			if (summaryTable != null) {
				((AbstractTableModel) summaryTable.getModel()).fireTableDataChanged();
			}
			revalidate();
		}
		updateCaption();
		updateButtons();
	}

	/**
	 * @return the records selected in the list
	 */
	public List<PersistentObjectI> getSelectedRecords() {
		// An empty list, never null, when no model has been set yet.
		List<PersistentObjectI> result = new ArrayList<PersistentObjectI>();
		if (table != null) {
			for (int row : table.getSelectedRows()) {
				result.add(table.getRow(row));
			}
		}
		return result;
	}

	/**
	 * Clears the selection without telling the listener.
	 */
	public void deselectAllRecords() {
		if (table != null) {
			updating = true;
			try {
				table.clearSelection();
				lastSelectedRow = -1;
			} finally {
				updating = false;
			}
			updateButtons();
		}
	}

	private void select(Object record) {
		// A record not in the list, or a missing model, clears the selection. Only called once a
		// table exists.
		int row = tableModel == null ? -1 : tableModel.getRows().indexOf(record);
		updating = true;
		try {
			if (row < 0) {
				table.clearSelection();
			} else {
				int viewRow = table.convertRowIndexToView(row);
				table.setRowSelectionInterval(viewRow, viewRow);
				// Scrolls the chosen row into view.
				table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
			}
			lastSelectedRow = table.getSelectedRow();
		} finally {
			updating = false;
		}
		updateButtons();
	}

	/**
	 * Adds the dropped record to the collection of the record being edited (the listener's
	 * "this_object"), then tells the listener of the new collection.
	 */
	private boolean drop(Transferable transferable) {
		try {
			Object dropped = transferable.getTransferData(PersistentObjectI.DATA_FLAVOUR);
			// The record being edited, which receives the dropped record.
			Object owner = getCustomComponentListener().getValueForKey(PersistentObject.THIS_OBJECT);
			// Only a record of the list's class (any record when no class is set), dropped while a
			// record is being edited, is taken.
			if (!(dropped instanceof PersistentObjectI) || !(owner instanceof PersistentObjectI)
					|| (objectClass != null && !objectClass.isInstance(dropped))) {
				return false;
			}
			PersistentObjectI record = (PersistentObjectI) owner;
			// The dropped record is brought into the owner's object context before it joins the
			// collection.
			record.addValueForKey(getPropertyKey(), record.getObjectContext().localObject((PersistentObjectI) dropped));
			fireValueChanged(record.getValueForKey(getPropertyKey()));
			refresh();
			return true;
		} catch (Exception e) {
			logger.warn("drop refused", e);
			return false;
		}
	}

	/**
	 * Handles the list requests besides the common ones.
	 */
	@Override
	protected void propertyChanged(String id, Object value) {
		if ("valueSelected".equals(id)) {
			if (table != null) {
				select(value);
			}
		} else if ("expressionChanged".equals(id)) {
			// A null value clears the event expression.
			eventExpression = (Expression) value;
			refresh();
		} else if ("show_column".equals(id)) {
			showColumn((String[]) value);
		} else if ("hide_column".equals(id)) {
			hideColumn((String) value);
		} else if ("ADD_RECORD_ACTION_PROP".equals(id)) {
			setAddButtonAction((String) value);
		} else if ("REMOVE_RECORD_ACTION_PROP".equals(id)) {
			setRemoveButtonAction((String) value);
		} else if ("LOAD_RECORD_ACTION_PROP".equals(id)) {
			setLoadRecordAction((String) value);
		} else {
			super.propertyChanged(id, value);
		}
	}

	/**
	 * Shows the column of the key (key and title in the array), adding it when the list has none.
	 */
	private void showColumn(String[] keyAndTitle) {
		if (tableModel == null) {
			return;
		}
		PersistentObjectTableColumnModel columns = tableModel.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			PersistentObjectTableColumn column = columns.getColumn(i);
			// keyAndTitle[0] is the key; a missing title gives an empty header.
			if (column.getKey().equals(keyAndTitle[0])) {
				// An existing column, possibly hidden at zero width, is widened again.
				column.setMinWidth(15);
				column.setMaxWidth(Integer.MAX_VALUE);
				column.setPreferredWidth(75);
				return;
			}
		}
		PersistentObjectTableColumn column = new PersistentObjectTableColumn(keyAndTitle[0], keyAndTitle.length > 1 ? keyAndTitle[1] : "");
		columns.addColumn(column);
		if (getCustomComponentListener() != null) {
			columns.setRenderersAndEditors(getCustomComponentListener());
		}
		// A structure change makes the table rebuild its columns.
		tableModel.fireTableStructureChanged();
	}

	/**
	 * Hides the column of the key by narrowing it to nothing, so the positions of the columns stay.
	 */
	private void hideColumn(String key) {
		if (tableModel == null) {
			return;
		}
		PersistentObjectTableColumnModel columns = tableModel.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			PersistentObjectTableColumn column = columns.getColumn(i);
			if (column.getKey().equals(key)) {
				// Every column with the key is narrowed; the maximum of 0 also stops the user from
				// widening it.
				column.setMinWidth(0);
				column.setMaxWidth(0);
				column.setPreferredWidth(0);
			}
		}
	}

	/**
	 * Access rights of the key: 0 hides the list; adding needs the new (2) or edit (4) bit, removing
	 * the remove (8) or edit bit.
	 */
	@Override
	public void dispatchEvent(final AccessRightsChangeEvent e) {
		super.dispatchEvent(e);
		if (isMine(e)) {
			onEdt(new Runnable() {
				public void run() {
					// These rights come on top of the listener's rights check in can().
					addAllowedByRights = e.allowNew() || e.allowEdit();
					removeAllowedByRights = e.allowRemove() || e.allowEdit();
					updateButtons();
				}
			});
		}
	}

	@Override
	protected void updateEnabled(boolean enabled) {
		if (table != null) {
			table.setEnabled(enabled);
		}
		updateButtons();
	}

	private void updateCaption() {
		String text = labelText;
		// The count is the number of rows after filtering, e.g. "Items (3)"; no count is added
		// without a caption text.
		if (displayCount && tableModel != null && labelText != null && labelText.length() > 0) {
			text = labelText + " (" + tableModel.getRowCount() + ")";
		}
		super.setLabelText(text);
	}

	@Override
	public void setLabelText(String text) {
		labelText = text;
		updateCaption();
	}

	public Class<?> getObjectClass() {
		return objectClass;
	}

	/**
	 * @param objectClass the class of the records listed
	 */
	public void setObjectClass(Class<?> objectClass) {
		this.objectClass = objectClass;
	}

	/**
	 * @return the columns of the list
	 */
	public PersistentObjectTableColumnModel getTableColumnModel() {
		return tableModel == null ? null : tableModel.getColumnModel();
	}

	public void setAddButtonAction(String addButtonAction) {
		this.addButtonAction = addButtonAction;
		updateButtons();
	}

	public void setRemoveButtonAction(String removeButtonAction) {
		this.removeButtonAction = removeButtonAction;
		updateButtons();
	}

	public void setLoadRecordAction(String loadRecordAction) {
		this.loadRecordAction = loadRecordAction;
	}

	public void setSelectRecordAction(String selectRecordAction) {
		this.selectRecordAction = selectRecordAction;
	}

	public void setAddButtonEnabled(boolean enabled) {
		this.addButtonEnabled = enabled;
		updateButtons();
	}

	public void setRemoveButtonEnabled(boolean enabled) {
		this.removeButtonEnabled = enabled;
		updateButtons();
	}

	/**
	 * @param expression only the records matching it are listed
	 */
	public void setExpression(Expression expression) {
		// Applies from the next time the value is shown.
		this.expression = expression;
	}

	public void setDisplayCount(boolean displayCount) {
		this.displayCount = displayCount;
		updateCaption();
	}

	/**
	 * @param canDeselectRows false keeps a record selected once one was
	 */
	public void setCanDeselectRows(boolean canDeselectRows) {
		// Takes effect at the next selection change.
		this.canDeselectRows = canDeselectRows;
	}

	/**
	 * @param autoHeight true makes the list as high as its records, without scrolling
	 */
	public void setAutoHeight(boolean autoHeight) {
		// Applies from the next time the value is shown.
		this.autoHeight = autoHeight;
	}

	/**
	 * @param presentSummary true shows the summaries of the columns (e.g. sums) below the records
	 */
	public void setPresentSummary(boolean presentSummary) {
		this.presentSummary = presentSummary;
		if (table != null) {
			// Before a model is set, the summary is built with the model instead.
			createSummary();
		}
	}

	/**
	 * @param allow false keeps the widths of the columns instead of fitting them to the list
	 */
	public void setAllowAutomaticWidthAdjusting(boolean allow) {
		this.allowAutomaticWidthAdjusting = allow;
		if (table != null) {
			table.setAutoResizeMode(allow ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
		}
	}

	/**
	 * @param dropAllowed true lets records be dropped onto the list, adding them to the collection
	 */
	public void setDropAllowed(boolean dropAllowed) {
		this.dropAllowed = dropAllowed;
	}

	public boolean isRepresentingManyToManyRelation() {
		return representingManyToManyRelation;
	}

	/**
	 * @param representing true when the records are links to records that stay when a link is removed
	 */
	public void setRepresentingManyToManyRelation(boolean representing) {
		this.representingManyToManyRelation = representing;
	}

	public boolean getRemoveButtonDeletesFromDb() {
		return removeButtonDeletesFromDb;
	}

	/**
	 * @param deletes false only takes a removed record out of the collection, true deletes it too
	 */
	public void setRemoveButtonDeletesFromDb(boolean deletes) {
		this.removeButtonDeletesFromDb = deletes;
	}

	/**
	 * @param show true shows the + and - buttons also when the listener is modal
	 */
	public void setShowAddRemoveButtonsOnModal(boolean show) {
		this.showAddRemoveButtonsOnModal = show;
		updateButtons();
	}
}
