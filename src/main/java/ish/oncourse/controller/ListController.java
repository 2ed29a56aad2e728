package ish.oncourse.controller;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomPropertyChangeListener;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.UntagAllAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.PrintBackgroundsController;
import ish.oncourse.controller.find.FindController;
import ish.oncourse.controller.find.FindRelatedRecordsController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.persistence.ExpressionLine;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CustomComponentInterface;
import ish.view.components.Table;
import ish.view.components.ViewPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.DeleteDenyException;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationException;
import org.apache.log4j.Logger;

/**
 * The list window of the records of one entity: a quick search field, the buttons New, Open, Delete, Find, Print,
 * Export and the cog menu, a search tree of filters and tags, and the table of the records found.
 * <p>
 * The records shown are those matching the base filter of the list, the find filter (set by the quick search or the
 * find sheet) and the ticks of the search tree. Records open in their editor through
 * {@link ControllerFactory}. A list of an entity without an editor of its own, created with editing off, is read-only.
 */
public class ListController<T extends PersistentObjectI> extends ViewController {

	private static final Logger logger = Logger.getLogger(ListController.class);

	public static final String ACTION_NEW = "action_new";
	public static final String ACTION_OPEN = "action_open";
	public static final String ACTION_DELETE = "action_delete";
	public static final String ACTION_FIND = "action_find";
	public static final String ACTION_PRINT = "action_print";
	public static final String ACTION_EXPORT = "action_export";
	public static final String ACTION_COG = "action_cog";
	public static final String SEARCH_FIELD = "search_field";

	private final Class<T> objectClass;
	private final boolean enableCreate;
	private final boolean enableEdit;
	private final boolean enableDelete;
	private final SavedFind savedFind;

	private KeyCode keyCode;
	private Expression findFilter;
	private SearchTreeModel searchTreeModel;
	private PersistentObjectTableModel<T> tableModel;
	private Table table;
	private JTree tree;
	private JLabel status;
	private FindController<T> findController;
	private PrintController printController;
	private ExportController exportController;
	private ViewController blockerController;
	private boolean editControllerOpen;

	public ListController(Class<T> objectClass) {
		this(objectClass, null, true, true, true, null);
	}

	public ListController(Class<T> objectClass, CayenneContext context) {
		this(objectClass, context, true, true, true, null);
	}

	public ListController(Class<T> objectClass, SavedFind savedFind) {
		this(objectClass, null, true, true, true, savedFind);
	}

	public ListController(Class<T> objectClass, boolean enableCreate, boolean enableEdit, boolean enableDelete) {
		this(objectClass, null, enableCreate, enableEdit, enableDelete, null);
	}

	/**
	 * Opens the list window.
	 * 
	 * @param context the context of the records, null for a new dedicated context
	 * @param savedFind a saved find applied to the list, or null
	 */
	public ListController(Class<T> objectClass, CayenneContext context, boolean enableCreate, boolean enableEdit,
			boolean enableDelete, SavedFind savedFind) {
		super(null, false, context);
		this.objectClass = objectClass;
		this.enableCreate = enableCreate;
		this.enableEdit = enableEdit;
		this.enableDelete = enableDelete;
		this.savedFind = savedFind;
		init();
	}

	// -------------------------------------------------------------------------
	// Building the window
	// -------------------------------------------------------------------------

	/** Prepares the search tree, before the window is built. */
	public void preInit() {
		searchTreeModel = new SearchTreeModel();
	}

	/**
	 * Builds the window: the table of {@link #createTableColumnModel()}, the search tree of {@link #initCoreFilters()}
	 * and {@link #initSearchTree()}, the rights of {@link #initActions()}; then loads the records.
	 */
	@Override
	public void init() {
		preInit();
		PersistentObjectTableColumnModel columnModel = createTableColumnModel();
		columnModel.setRenderersAndEditors(this);
		if (columnModel.getSortColumn() == null && columnModel.getColumnCount() > 0) {
			columnModel.setSortColumn(0, true);
		}
		tableModel = new PersistentObjectTableModel<T>(columnModel);
		table = new Table(tableModel);
		initCoreFilters();
		initSearchTree();
		setViewPanel(createListView(), CONTROL_PANEL_NONE);
		super.init();
		initActions();
		if (savedFind != null) {
			applySavedFind(savedFind);
		}
		initialListUpdate();
	}

	private ViewPanel createListView() {
		ViewPanel view = new ViewPanel(this);
		view.setLayout(new MigLayout("insets 8", "[grow]", "[][grow][]"));

		SearchField search = new SearchField();
		getCustomEventDispatcher().addListener(search);
		view.add(search, "split 8, w 200!, gapright 15");
		view.add(button("New", ACTION_NEW));
		view.add(button("Open", ACTION_OPEN));
		view.add(button("Delete", ACTION_DELETE), "gapright 15");
		view.add(button("Find...", ACTION_FIND));
		view.add(button("Print...", ACTION_PRINT));
		view.add(button("Export...", ACTION_EXPORT));
		view.add(button("More...", ACTION_COG), "gapleft push");

		tree = new JTree(searchTreeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new SearchTreeRenderer());
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null && path.getLastPathComponent() instanceof SearchTreeNode && SwingUtilities.isLeftMouseButton(e)) {
					SearchTreeNode node = (SearchTreeNode) path.getLastPathComponent();
					node.setSelected(!node.isSelected());
					tree.repaint();
					updateList();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				showTagPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showTagPopup(e);
			}

			/** A tag (not a group) of the records themselves offers to remove it from all of them. */
			private void showTagPopup(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (e.isPopupTrigger() && path != null && path.getLastPathComponent() instanceof SearchTreeNode
						&& ((SearchTreeNode) path.getLastPathComponent()).getUserObject() instanceof Tag) {
					Tag tag = (Tag) ((SearchTreeNode) path.getLastPathComponent()).getUserObject();
					if (tag.getParentTag_2() != null) {
						UntagAllAction<T> action = new UntagAllAction<T>("Remove this tag from all " + getPluralEntityName().toLowerCase(),
								keyCode, tag, ListController.this);
						action.setMask(4);
						JPopupMenu menu = new JPopupMenu();
						menu.add(new JMenuItem(action)).setFont(StyleManager.LabelFont);
						menu.show(tree, e.getX(), e.getY());
					}
				}
			}
		});
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
		JScrollPane treePane = new JScrollPane(tree);

		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					openHighlightedRecord();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					int row = table.rowAtPoint(e.getPoint());
					if (row >= 0 && !table.isRowSelected(row)) {
						table.setRowSelectionInterval(row, row);
					}
					handlePopupRequest(e, highlightedRecords());
				}
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					e.consume();
					openHighlightedRecord();
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					updateRecordActions();
				}
			}
		});

		if (((DefaultMutableTreeNode) searchTreeModel.getRoot()).getChildCount() > 0) {
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, new JScrollPane(table));
			split.setDividerLocation(200);
			split.setBorder(null);
			view.add(split, "newline, grow, w 800:100%, hmin 400");
		} else {
			view.add(new JScrollPane(table), "newline, grow, w 600:100%, hmin 400");
		}
		status = new JLabel();
		status.setFont(StyleManager.LabelFont);
		view.add(status, "newline");
		return view;
	}

	private static Button button(String label, String key) {
		Button b = new Button();
		b.setLabelText(label);
		b.setPropertyKey(key);
		return b;
	}

	/**
	 * The quick search field: Enter searches with {@link #setQuickSearchText(String)}; it is cleared when the find sheet
	 * applies an advanced find.
	 */
	private class SearchField extends JTextField implements CustomPropertyChangeListener {
		private static final long serialVersionUID = 1L;

		SearchField() {
			setToolTipText("Type and press Enter to search");
			addActionListener(e -> {
				String text = getText().trim();
				if (text.length() == 0) {
					setFindFilter(null);
				} else {
					setQuickSearchText(text);
				}
				updateList();
			});
		}

		public void dispatchEvent(CustomPropertyChangeEvent e) {
			if (SEARCH_FIELD.equals(e.getPropertyKey()) && "search_field_advanced_find".equals(e.getId())) {
				setText("");
			}
		}
	}

	/** Draws the nodes of the search tree as check boxes, the others as plain labels. */
	private static class SearchTreeRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		private final JCheckBox box = new JCheckBox();

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
			if (value instanceof SearchTreeNode) {
				box.setText(((SearchTreeNode) value).getName());
				box.setSelected(((SearchTreeNode) value).isSelected());
				box.setOpaque(false);
				box.setFont(StyleManager.LabelFont);
				return box;
			}
			return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}
	}

	// -------------------------------------------------------------------------
	// Hooks of the subclasses
	// -------------------------------------------------------------------------

	/**
	 * @return the columns of the table; by default up to six plain properties of the entity
	 */
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		for (String key : plainPropertyKeys()) {
			model.addColumn(new PersistentObjectTableColumn(key, displayName(key)));
		}
		return model;
	}

	private List<String> plainPropertyKeys() {
		List<String> keys = new ArrayList<String>();
		Set<String> all = PersistentObject.getEntityPropertyKeys(getObjectClass());
		if (all != null) {
			for (String key : all) {
				Class<?> type = PersistentObject.getDataTypeForKey(getObjectClass(), key);
				if (keys.size() < 6 && type != null && !"id".equals(key) && !key.endsWith("On")
						&& (type.isPrimitive() || type.getName().startsWith("java.lang") || type.getName().startsWith("ish.math")
								|| java.util.Date.class.isAssignableFrom(type))) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	private static String displayName(String key) {
		String words = key.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/**
	 * @return the properties offered by the find sheet; by default those of the table
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FindProperties getFindProperties() {
		FindProperties properties = new FindProperties(getObjectClass());
		for (String key : plainPropertyKeys()) {
			properties.add(key, displayName(key));
		}
		return properties;
	}

	/** Sets the rights of the list: subclasses call {@link #initActions(KeyCode)} with their key code. */
	protected void initActions() {
		initActions(null);
	}

	/**
	 * Enables the buttons by the rights of the current user on the key code and the operations the list allows.
	 */
	protected void initActions(KeyCode keyCode) {
		this.keyCode = keyCode;
		fireEvent(new AccessRightsChangeEvent(this, ACTION_NEW, enableCreate && can(keyCode, 2) ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, ACTION_PRINT, can(keyCode, 16) ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, ACTION_EXPORT, hasExportTemplates() ? 4 : 0));
		updateRecordActions();
	}

	private void updateRecordActions() {
		fireEvent(new AccessRightsChangeEvent(this, ACTION_OPEN, !enableEdit ? 0 : highlightedRecordsCount() > 0 ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, ACTION_DELETE, canDeleteHighlightedRecords() ? 4 : 1));
	}

	/** Adds the filters of the search tree; none by default. */
	protected void initCoreFilters() {
		logger.debug("no core filters for " + getObjectClass().getSimpleName());
	}

	/** Adds the tags of the search tree; subclasses add theirs before calling this. */
	protected void initSearchTree() {
		logger.debug("search tree of " + getObjectClass().getSimpleName() + " has "
				+ ((DefaultMutableTreeNode) searchTreeModel.getRoot()).getChildCount() + " branches");
	}

	/** Loads the records when the window opens. */
	protected void initialListUpdate() {
		updateList();
	}

	/**
	 * @return the filter every record of the list matches, or null for all records
	 */
	public Expression getBaseQueryFilter() {
		return null;
	}

	/**
	 * @return the relationships fetched with the records
	 */
	protected String[] getPrefetches() {
		return new String[0];
	}

	/**
	 * Sets the find filter for the text typed in the quick search; by default the text begins one of the text columns.
	 */
	public void setQuickSearchText(String searchString) {
		Expression e = null;
		for (String key : plainPropertyKeys()) {
			if (PersistentObject.getDataTypeForKey(getObjectClass(), key) == String.class) {
				Expression keyExp = ExpressionFactory.likeIgnoreCaseExp(key, searchString + "%");
				e = e == null ? keyExp : e.orExp(keyExp);
			}
		}
		setFindFilter(e);
	}

	/**
	 * @return the items of the cog menu, null standing for a separator
	 */
	public List<JMenuItem> getCogMenuItems() {
		return new ArrayList<JMenuItem>();
	}

	// -------------------------------------------------------------------------
	// Names and rights
	// -------------------------------------------------------------------------

	public Class<T> getObjectClass() {
		return objectClass;
	}

	/**
	 * @return the name of the entity in the mapping
	 */
	public String getNameOfEntity() {
		return getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
	}

	/**
	 * @return the name of the table of the entity, for the record count query
	 */
	protected String getNameOfDbEntity() {
		return getNameOfEntity();
	}

	/**
	 * @return the name of the entity, e.g. for saved finds
	 */
	public String getEntityName() {
		return getNameOfEntity();
	}

	public String getPluralEntityName() {
		return displayName(getEntityName()) + "s";
	}

	/**
	 * @return the kinds of tagged records of this list
	 */
	public List<TaggableClasses> getTagObjectEntityIdentifiers() {
		TaggableClasses taggable = TagRequirement.TAGGABLE_CLASSES.get(getObjectClass());
		return taggable == null ? Collections.<TaggableClasses> emptyList() : Collections.singletonList(taggable);
	}

	@Override
	public boolean can(int permission) {
		return can(keyCode, permission);
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		if (getFrame() != null) {
			getFrame().setTitle(getPluralEntityName() + (findFilter != null ? " (found)" : ""));
		}
	}

	@Override
	public String getPreferenceIdentifier() {
		return "list." + getObjectClass().getSimpleName();
	}

	// -------------------------------------------------------------------------
	// The records
	// -------------------------------------------------------------------------

	public PersistentObjectTableModel<T> getTableModel() {
		return tableModel;
	}

	public SearchTreeModel getSearchTreeModel() {
		return searchTreeModel;
	}

	/** Adds a filter to the search tree, ticked or not. */
	protected void addCustomSearchNode(SearchTreeNode node, boolean selected) {
		node.setSelected(selected);
		searchTreeModel.addFilter(node);
	}

	/** Unticks every node of the search tree and reloads the list. */
	public void resetTreeFilter() {
		searchTreeModel.unselectAll();
		if (tree != null) {
			tree.repaint();
		}
		updateList();
	}

	/** Sets the find filter (null for none); {@link #updateList()} applies it. */
	public void setFindFilter(Expression filter) {
		this.findFilter = filter;
	}

	/**
	 * Joins the expression to the find filter.
	 * 
	 * @param operator {@link Expression#AND} or {@link Expression#OR}
	 */
	public void addQueryFilter(int operator, Expression expression) {
		if (findFilter == null) {
			findFilter = expression;
		} else {
			findFilter = operator == Expression.OR ? findFilter.orExp(expression) : findFilter.andExp(expression);
		}
	}

	private Expression getQualifier() {
		Expression qualifier = getBaseQueryFilter();
		for (Expression e : new Expression[] { findFilter, searchTreeModel.getFilter() }) {
			if (e != null) {
				qualifier = qualifier == null ? e : qualifier.andExp(e);
			}
		}
		return qualifier;
	}

	private void applySavedFind(SavedFind find) {
		ExpressionLine[] lines = CommonExpressionFactory.recreateExpressionFromString(find.getExpressionString(), getObjectClass());
		setFindFilter(null);
		if (lines != null) {
			for (ExpressionLine line : lines) {
				addQueryFilter(ExpressionLine.getQueryOperator(find.getExpressionString()), line.toExpression());
			}
		}
	}

	/** Fetches the records matching the filters and shows them, keeping the highlighted ones highlighted. */
	@SuppressWarnings("unchecked")
	public void updateList() {
		SelectQuery query = new SelectQuery(getObjectClass(), getQualifier());
		for (String prefetch : getPrefetches()) {
			query.addPrefetch(prefetch);
		}
		final List<T> records = getContext().performQuery(query);
		onEventThread(() -> {
			List<T> highlighted = highlightedRecords();
			tableModel.updateWithList(records, tableModel.getColumnModel().getSortColumn() != null);
			for (int row = 0; row < table.getRowCount(); row++) {
				if (highlighted.contains(table.getRow(row))) {
					table.addRowSelectionInterval(row, row);
				}
			}
			status.setText(records.size() + " " + (records.size() == 1 ? displayName(getEntityName()) : getPluralEntityName()).toLowerCase());
			setFrameTitle(this);
			updateRecordActions();
		});
	}

	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * @return the records highlighted in the table
	 */
	@SuppressWarnings("unchecked")
	public List<T> highlightedRecords() {
		List<T> result = new ArrayList<T>();
		if (table != null) {
			for (int row : table.getSelectedRows()) {
				result.add((T) table.getRow(row));
			}
		}
		return result;
	}

	public int highlightedRecordsCount() {
		return table == null ? 0 : table.getSelectedRowCount();
	}

	/**
	 * @return the records shown in the table, in their order
	 */
	public List<T> selectedRecords() {
		return tableModel.getRows();
	}

	public int selectedRecordsCount() {
		return tableModel.getRowCount();
	}

	/**
	 * @return every record of the list, whatever the find filter and the search tree
	 */
	@SuppressWarnings("unchecked")
	public List<T> allRecords() {
		return getContext().performQuery(new SelectQuery(getObjectClass(), getBaseQueryFilter()));
	}

	public int allRecordsCount() {
		return allRecordsCount(getBaseQueryFilter());
	}

	/**
	 * @return the number of records of the entity matching the filter; without one, counted by the server when the
	 *         count query can be used
	 */
	public int allRecordsCount(Expression filter) {
		if (filter == null && canUseEntityCountQuery()) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("entityName", getNameOfDbEntity());
				params.put("whereClause", "");
				Map<?, ?> row = (Map<?, ?>) getContext().performQuery(new NamedQuery("EntityCount", params)).get(0);
				return ((Number) row.get("C")).intValue();
			} catch (RuntimeException e) {
				logger.warn("the record count query failed, counting the records instead", e);
			}
		}
		return getContext().performQuery(new SelectQuery(getObjectClass(), filter)).size();
	}

	/**
	 * @return true if the server may count all records of the entity's table
	 */
	protected boolean canUseEntityCountQuery() {
		return true;
	}

	// -------------------------------------------------------------------------
	// New, open, delete
	// -------------------------------------------------------------------------

	public ViewController getBlockerController() {
		return blockerController;
	}

	/**
	 * Sets the editor that blocks creating further records from this list, until it is closed.
	 */
	public void setBlockerController(ViewController blockerController) {
		this.blockerController = blockerController;
		if (blockerController != null) {
			addChild(blockerController);
		}
	}

	public boolean isEditControllerOpen() {
		return editControllerOpen;
	}

	public void setIsEditControllerOpen(boolean editControllerOpen) {
		this.editControllerOpen = editControllerOpen;
	}

	/**
	 * Opens the editor of a new record.
	 * 
	 * @return the editor, or null when none was opened
	 */
	public ViewController newRecord() {
		EditController<?> editor = ControllerFactory.createEditController(getObjectClass(), this, false);
		if (editor != null) {
			addChild(editor);
			controllerManager().addController(editor);
		}
		return editor;
	}

	/**
	 * Opens the editor of the record.
	 * 
	 * @param index the position of the record in the list
	 */
	public void loadRecord(PersistentObjectI record, int index) throws Exception {
		EditController<?> editor = ControllerFactory.createEditController(record, this, false);
		if (editor == null) {
			showMessage("These records cannot be edited.");
		} else {
			addChild(editor);
			controllerManager().addController(editor);
		}
	}

	private void openHighlightedRecord() {
		if (!enableEdit || highlightedRecordsCount() == 0) {
			return;
		}
		try {
			loadRecord(highlightedRecords().get(0), table.getSelectedRow());
		} catch (Exception e) {
			logger.error("the record could not be opened", e);
			showMessage("The record could not be opened: " + e.getMessage());
		}
	}

	/**
	 * @return true if the highlighted records may be deleted
	 */
	public boolean canDeleteHighlightedRecords() {
		return enableDelete && can(keyCode, 8) && highlightedRecordsCount() > 0;
	}

	public boolean deleteRecord(PersistentObjectI po) {
		return deleteRecord(po, null);
	}

	/**
	 * Deletes the record in a context of its own and reloads the list.
	 * 
	 * @param message a warning the user must accept first, or null
	 * @return true if the record was deleted
	 */
	public boolean deleteRecord(PersistentObjectI po, String message) {
		if (message != null && getFrame().createModalDialog(message, "Delete", "Cancel") != 1) {
			return false;
		}
		CayenneContext context = ContextManager.getNewDedicatedContext();
		PersistentObjectI record = context.localObject(po);
		ValidationResult result = new ValidationResult();
		try {
			// checked before the delete rules clear the links the record's checks read
			((PersistentObject) record).validateForDelete(result);
			if (!result.hasFailures()) {
				context.deleteObjects(record);
				context.commitChanges();
			}
		} catch (DeleteDenyException e) {
			handleDeleteDenyException(result, (PersistentObject) record, message);
		} catch (ValidationException e) {
			result.addFailure(ValidationFailure.validationFailure(record, PersistentObject.THIS_OBJECT, e.getValidationResult()
					.getFailures().isEmpty() ? e.getMessage() : e.getValidationResult().getFailures().get(0).getError()));
		} catch (RuntimeException e) {
			logger.error("delete of " + po + " failed", e);
			result.addFailure(ValidationFailure.validationFailure(record, PersistentObject.THIS_OBJECT, e.getMessage()));
		}
		if (result.hasFailures()) {
			context.rollbackChanges();
			showMessage(String.valueOf(result.getFailures().get(0).getError()));
			return false;
		}
		updateList();
		return true;
	}

	/**
	 * Explains why a record that other records refer to cannot be deleted.
	 */
	public void handleDeleteDenyException(ValidationResult result, PersistentObject record, String message) {
		result.addFailure(ValidationFailure.validationFailure(record, PersistentObject.THIS_OBJECT,
				"This record cannot be deleted because other records refer to it."));
	}

	private void deleteHighlightedRecords() {
		List<T> records = highlightedRecords();
		if (!canDeleteHighlightedRecords()
				|| getFrame().createModalDialog("Delete " + records.size() + " " + (records.size() == 1 ? displayName(getEntityName())
						: getPluralEntityName()).toLowerCase() + "? This cannot be undone.", "Delete", "Cancel") != 1) {
			return;
		}
		for (T record : records) {
			if (!deleteRecord(record)) {
				break;
			}
		}
	}

	// -------------------------------------------------------------------------
	// Print, export, reports
	// -------------------------------------------------------------------------

	/**
	 * @return the names of the entities whose reports can be printed from this list
	 */
	public List<String> getReportableEntities() {
		return Arrays.asList(getNameOfEntity());
	}

	/**
	 * @return a further condition on the reports offered, or null
	 */
	public Expression getReportsQualifier() {
		return null;
	}

	@Override
	public Report[] getReportList() {
		return reportsForEntities(getReportableEntities(), getReportsQualifier());
	}

	/**
	 * @return the title printed on the report chosen in the print sheet
	 */
	public String getReportTitleForReport(PrintController printController) {
		Object report = printController.getValueForKey(PrintController.PRINT_FORM);
		return report instanceof Report ? ((Report) report).getName() : getPluralEntityName();
	}

	/**
	 * Drops the print and export sheets of this list, which keep the reports and templates they offer, so that the
	 * next ones offer the current reports and templates.
	 */
	public void refreshPrintController() {
		printController = null;
		exportController = null;
	}

	/**
	 * @return true if the records of this list can be exported
	 */
	public boolean hasExportTemplates() {
		return true;
	}

	@Override
	public ExportTemplate[] getExportTemplateList() {
		if (!hasExportTemplates()) {
			return new ExportTemplate[0];
		}
		@SuppressWarnings("unchecked")
		List<ExportTemplate> templates = getContext().performQuery(
				new SelectQuery(ExportTemplate.class, ExpressionFactory.matchExp(ExportTemplate.ENTITY_PROPERTY, getObjectClass()
						.getSimpleName())));
		return templates.toArray(new ExportTemplate[templates.size()]);
	}

	// -------------------------------------------------------------------------
	// Saved finds
	// -------------------------------------------------------------------------

	/**
	 * @return the saved finds of this list shared with every user
	 */
	public List<SavedFind> getSavedFinds() {
		return savedFinds(null);
	}

	/**
	 * @return the saved finds of this list private to the current user
	 */
	public List<SavedFind> getPrivateSavedFinds() {
		return savedFinds(LoginController.getCurrentUser());
	}

	@SuppressWarnings("unchecked")
	private List<SavedFind> savedFinds(Object user) {
		Expression e = ExpressionFactory.matchExp(SavedFind.TABLE_NAME_PROPERTY, getEntityName()).andExp(
				ExpressionFactory.matchExp(SavedFind.SYSTEM_USER_PROPERTY, user));
		return getContext().performQuery(new SelectQuery(SavedFind.class, e));
	}

	// -------------------------------------------------------------------------
	// User actions
	// -------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e) {
		String key = e.getSource() instanceof CustomComponentInterface ? ((CustomComponentInterface) e.getSource())
				.getPropertyKey() : e.getActionCommand();
		if (ACTION_NEW.equals(key)) {
			if (enableCreate && can(keyCode, 2)) {
				newRecord();
			}
		} else if (ACTION_OPEN.equals(key)) {
			openHighlightedRecord();
		} else if (ACTION_DELETE.equals(key)) {
			deleteHighlightedRecords();
		} else if (ACTION_FIND.equals(key)) {
			if (findController == null) {
				findController = new FindController<T>(this);
				addChild(findController);
			}
			findController.showFindScreen();
		} else if (ACTION_PRINT.equals(key)) {
			if (printController == null) {
				printController = new PrintController(this);
			}
			addChild(printController);
			printController.showPrintScreen();
		} else if (ACTION_EXPORT.equals(key)) {
			if (exportController == null) {
				exportController = new ExportController(this);
			}
			addChild(exportController);
			exportController.showExportScreen();
		} else if (ACTION_COG.equals(key)) {
			JComponent source = (JComponent) e.getSource();
			createCogMenu().show(source, 0, source.getHeight());
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	public void handlePopupRequest(MouseEvent e, List<? extends PersistentObjectI> list) {
		createCogMenu().show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * The cog menu: the items of {@link #getCogMenuItems()}, then finding the records related to highlighted contacts
	 * and managing the print backgrounds.
	 */
	private JPopupMenu createCogMenu() {
		JPopupMenu menu = new JPopupMenu();
		for (JMenuItem item : getCogMenuItems()) {
			if (item == null) {
				menu.addSeparator();
			} else {
				menu.add(item);
			}
		}
		if (menu.getComponentCount() > 0) {
			menu.addSeparator();
		}
		if (Contact.class.isAssignableFrom(getObjectClass())) {
			JMenuItem related = new JMenuItem("Find related records...");
			related.setEnabled(highlightedRecordsCount() > 0);
			related.addActionListener(a -> addChild(new FindRelatedRecordsController(this)));
			menu.add(related);
		}
		JMenuItem backgrounds = new JMenuItem("Manage print backgrounds...");
		backgrounds.addActionListener(a -> addChild(new PrintBackgroundsController(this)));
		menu.add(backgrounds);
		for (Component c : menu.getComponents()) {
			c.setFont(StyleManager.LabelFont);
		}
		return menu;
	}

	/**
	 * Closing the list closes the editors opened from it; an editor with unsaved changes keeps the list open.
	 */
	@Override
	public boolean dispose() {
		for (ViewController child : new ArrayList<ViewController>(getChildControllers())) {
			if (child instanceof EditController && !((EditController<?>) child).cancelEditRecord(false)) {
				return false;
			}
		}
		return super.dispose();
	}

	// -------------------------------------------------------------------------
	// The search tree
	// -------------------------------------------------------------------------

	/**
	 * The search tree of a list: a branch of filters, then a branch for each tag group. The records shown match any
	 * ticked filter and, in each tag group, any ticked tag (a tag matches the records tagged with it or with one of its
	 * children).
	 */
	public static class SearchTreeModel extends DefaultTreeModel {

		private static final long serialVersionUID = 1L;

		private final DefaultMutableTreeNode filters = new DefaultMutableTreeNode("Filters");

		public SearchTreeModel() {
			super(new DefaultMutableTreeNode("root"));
		}

		private DefaultMutableTreeNode root() {
			return (DefaultMutableTreeNode) getRoot();
		}

		/** Adds a node to the branch of filters. */
		public void addFilter(SearchTreeNode node) {
			if (filters.getParent() == null) {
				root().insert(filters, 0);
			}
			filters.add(node);
			reload();
		}

		/**
		 * Adds the tree of the tag group.
		 * 
		 * @param relativeKeyPath the path from the records of the list to the tagged records, null for the records
		 *            themselves
		 * @param taggableClass the kind of the tagged records, null for any
		 * @param prefix the text shown before the name of the group, or null
		 */
		public void addTagTree(Tag tag, String relativeKeyPath, TaggableClasses taggableClass, String prefix) {
			root().add(tagNode(tag, relativeKeyPath == null ? "" : relativeKeyPath + ".", taggableClass, prefix));
			reload();
		}

		private SearchTreeNode tagNode(Tag tag, String path, TaggableClasses taggableClass, String prefix) {
			List<Tag> tags = new ArrayList<Tag>(tag.getAllChildren().values());
			tags.add(tag);
			Expression e = ExpressionFactory.inExp(path + "taggingRelations.tag", tags);
			if (taggableClass != null) {
				e = e.andExp(ExpressionFactory.matchExp(path + "taggingRelations.entityIdentifier", taggableClass.getDatabaseValue()));
			}
			SearchTreeNode node = new SearchTreeNode((prefix == null ? "" : prefix) + tag.getName(), e);
			if (path.length() == 0) {
				// the tag of the records themselves, which the node's popup can remove from all of them
				node.setUserObject(tag);
			}
			for (Tag child : tag.getChildTags()) {
				node.add(tagNode(child, path, taggableClass, null));
			}
			return node;
		}

		/**
		 * @return the filter of the ticked nodes, or null when none is ticked
		 */
		public Expression getFilter() {
			Expression filter = ticked(filters);
			for (int i = 0; i < root().getChildCount(); i++) {
				if (root().getChildAt(i) != filters) {
					Expression tags = ticked((DefaultMutableTreeNode) root().getChildAt(i));
					if (tags != null) {
						filter = filter == null ? tags : filter.andExp(tags);
					}
				}
			}
			return filter;
		}

		/** The filters of the ticked nodes at or under the node, joined by OR. */
		private static Expression ticked(DefaultMutableTreeNode top) {
			Expression result = null;
			Enumeration<?> nodes = top.preorderEnumeration();
			while (nodes.hasMoreElements()) {
				Object node = nodes.nextElement();
				if (node instanceof SearchTreeNode && ((SearchTreeNode) node).isSelected()) {
					Expression e = ((SearchTreeNode) node).getExpression();
					result = result == null ? e : result.orExp(e);
				}
			}
			return result;
		}

		/** Unticks every node. */
		public void unselectAll() {
			Enumeration<?> nodes = root().preorderEnumeration();
			while (nodes.hasMoreElements()) {
				Object node = nodes.nextElement();
				if (node instanceof SearchTreeNode) {
					((SearchTreeNode) node).setSelected(false);
				}
			}
		}
	}
}
