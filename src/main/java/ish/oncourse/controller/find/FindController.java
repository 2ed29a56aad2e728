package ish.oncourse.controller.find;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.FindView;
import ish.persistence.CommonExpressionFactory;
import ish.persistence.ExpressionLine;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.StyleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

/**
 * Controller for the find sheet of a ListController. It holds one FindLineController per search
 * line and joins their expressions with the chosen query operator. The parent controller must be a
 * ListController, because several methods cast it.
 */
public class FindController<T extends PersistentObjectI> extends ViewController {

	private static final Logger logger = Logger.getLogger(FindController.class);

	/* Default action strings. */
	public static final String ACTION_FIND = "find_action";
	public static final String ACTION_CANCEL = "cancel_action";
	public static final String ACTION_COG = "find_cog_action";
	public static final String ACTION_ADDLINE = "addLine_action";

	public static final String SPECIAL_ACTION_SAVE_FIND = "save_find";
	public static final String SPECIAL_ACTION_MANAGE_FIND = "manage_find";
	public static final String SPECIAL_ACTION_SAVED_FIND = "savedFind:";

	/* Key for indicating the operator for running the saved select. */
	public static final String QUERY_OPERATOR = "queryOperator";

	/* Array containing the list of FindLineController subviews. */
	Vector<FindLineController<T>> searchlines = new Vector<FindLineController<T>>();

	/* Map of all of the saved finds. */
	public Map<String, SavedFind> savedFindsMap;

	/* Flag indicating whether the view is currently visible. */
	private boolean isDisplayed = false;

	public FindController(ViewController parent) {
		super(parent, false, parent.getContext());
		// The default operator is the first entry of the choice map. updateExpression and
		// createExpressionForSavedFind cast this value to Integer, so it must always be an
		// Integer.
		setValueForKey(QUERY_OPERATOR, CommonExpressionFactory.getQueryOperatorChoices().values().iterator().next());
		init();
	}

	@SuppressWarnings("unchecked")
	public Map<String, ?> getChoicesForKey(String key) {
		if (QUERY_OPERATOR.equals(key)) {
			return CommonExpressionFactory.getQueryOperatorChoices();
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public void init() {
		setViewPanel(new FindView(this), "CONTROL_PANEL_NONE");
		super.init();
	}

	/**
	 * Show the find screen, adding a default search line if there are no lines
	 * available.
	 */
	public void showFindScreen() {
		setFrameTitle(this);
		// Makes sure the sheet always opens with at least one line to edit.
		if (searchlines.size() == 0) {
			addNewSearchLine(null);
		}
		// The sheet is created after the default line is added, so the view already holds that
		// line when shown.
		getFrame().createSheet(getEditView());
		isDisplayed = true;
		setDefaultButton();
	}

	/**
	 * Fire an event to set the default button on the frame.
	 */
	public void setDefaultButton() {
		fireEvent(new CustomPropertyChangeEvent(this, ACTION_FIND, "default_button_changed", getFrame()));
	}

	/**
	 * Return whether the find controls are visible.
	 * 
	 * @return true when displayed, otherwise false.
	 */
	public boolean getIsDisplayed() {
		return isDisplayed;
	}

	/**
	 * Dispose this controller.
	 * 
	 * @see ish.oncourse.controller.ViewController#dispose()
	 */
	public boolean dispose() {
		getFrame().removeSheet();
		isDisplayed = false;
		return super.dispose();
	}

	/**
	 * Return the FindProperties object associated with the current parent
	 * controller.
	 * 
	 * @return the current FindProperties object.
	 */
	public FindProperties getFindProperties() {
		// Throws ClassCastException if the parent is not a ListController.
		return ((ListController) getParentController()).getFindProperties();
	}

	/**
	 * Add a new search line to the view and control layer.
	 * 
	 * @param eLine
	 *            The ExpressionLine to use to initialise the new search line.
	 * @return The new FindLineController
	 */
	public FindLineController<T> addNewSearchLine(ExpressionLine eLine) {
		FindLineController<T> line = new FindLineController<T>(this, eLine);
		getFindView().addSearchLine(line.getEditView());
		searchlines.add(line);
		updateRemoveButton();
		processValidation();
		// Validation is queued on the event thread so the frame relays out after the new line's
		// view is added.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getFrame().validate();
			}
		});
		return line;
	}

	/**
	 * Update the label of the Find button depending on whether there are any
	 * search lines left in the container.
	 */
	private void updateRemoveButton() {
		if (searchlines.size() == 0) {
			fireEvent(new CustomPropertyChangeEvent(this, ACTION_FIND, "label_changed", "Find All"));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this, ACTION_FIND, "label_changed", "Find"));
		}
	}

	/**
	 * Remove a specific search line from the view and control layers
	 * 
	 * @param line
	 *            The FindLineController to remove
	 */
	public void removeSearchLine(FindLineController<T> line) {
		getFindView().removeSearchLine(line.getEditView());
		// The line leaves the view and the vector before it is disposed. Validation then runs
		// again on the remaining lines, and the label is updated for the new count.
		searchlines.remove(line);
		line.dispose();
		updateRemoveButton();
		processValidation();
	}
	
	/**
	 * Empty all search lines
	 */
	public void removeAllSearchLines() {
		// Goes backwards because removeSearchLine shrinks the vector. Going forwards by index
		// would skip every other line.
		for (int i = searchlines.size() - 1; i >= 0; i--) {
			removeSearchLine(searchlines.get(i));
		}
	}

	/**
	 * Update the underlying model filter with the expressions presented in all
	 * of the FindLineController objects.
	 */
	@SuppressWarnings("unchecked")
	public void updateExpression() {

		/*
		 * Load the value for queryOperator which is used to select between OR
		 * and AND operations for the find lines.
		 */
		int queryOperator = (Integer) getValueForKey(QUERY_OPERATOR);
		((ListController) getParentController()).setFindFilter(null);

		/*
		 * Take all of the Expression lines and add them to the parent
		 * controller
		 */
		for (FindLineController<T> line : searchlines) {
			// The parent filter was cleared just above, so every line is added afresh with the
			// same operator. With no lines the filter stays null and the list is unfiltered, which
			// is why the button then reads "Find All".
			Expression expression = ((FindLineController<T>) line).getUpdatedExpression().toExpression();
			((ListController) getParentController()).addQueryFilter(queryOperator, expression);
		}
	}

	/**
	 * Find the specified record and clean the frame.
	 */
	public void findRecord() {
		try {
			// The filter is built before the sheet is removed. If any step throws, the error is
			// only logged and the remaining steps are skipped.
			updateExpression();
			getFrame().removeSheet();
			isDisplayed = false;
			getParentController().setFrameTitle(this);
			getParentController().fireEvent(new CustomPropertyChangeEvent(this, "search_field",
					"search_field_advanced_find", Boolean.valueOf(searchlines.size() > 0)));
			getParentController().getEditView().getComponent(0).requestFocusInWindow();
			((ListController) getParentController()).updateList();
		} catch (Exception e) {
			logger.error("Find Record Error", e);
		}
	}

	/**
	 * Cancel record finding and clean frame and update list.
	 */
	public void cancelFind() {
		getFrame().removeSheet();
		isDisplayed = false;
		// Cancelling restores the parent's title and clears the find filter, so the list reloads
		// unfiltered.
		getParentController().setFrameTitle(getParentController());
		getParentController().getEditView().getComponent(0).requestFocusInWindow();
		((ListController) getParentController()).setFindFilter(null);
		((ListController) getParentController()).updateList();
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		// The argument is ignored; the title always names the parent's plural entity.
		getFrame().setTitle("Finding " + ((ListController) getParentController()).getPluralEntityName());
	}

	@Override
	public String getPreferenceIdentifier() {
		return "find";
	}

	/**
	 * For the entity represented by this FindController, return the default
	 * PersistentObject cache key.
	 * 
	 * @return a string representing the cache key for this find controller.
	 */
	protected String defaultCacheKeyForEntity() {
		return PersistentObject.defaultCacheKeyForEntity(getFindProperties().getPersistentClass());
	}

	/**
	 * Method to simplify calls to the local view panel so we don't need to cast
	 * as a find view every time.
	 * 
	 * @return the local view panel, as a FindView object.
	 */
	private FindView getFindView() {
		return ((FindView) getEditView());
	}

	public void actionPerformed(ActionEvent e) {
		if (ACTION_FIND.equals(e.getActionCommand())) {
			findRecord();
		} else if (ACTION_CANCEL.equals(e.getActionCommand())) {
			cancelFind();
		} else if (ACTION_ADDLINE.equals(e.getActionCommand())) {
			addNewSearchLine(null);
		} else if (ACTION_COG.equals(e.getActionCommand())) {
			JComponent source = (JComponent) e.getSource();
			JPopupMenu advancedPopupMenu = getFindMenu(source, this);
			advancedPopupMenu.show(source, 0, source.getHeight());
		} else if (SPECIAL_ACTION_MANAGE_FIND.equals(e.getActionCommand())) {
			AsyncWorker.post(new AsyncTask() {
				@Override
				public Object run() {
					getFrame().removeSheet();
					new ManageSavedFindController(thisController());
					return null;
				}
				@Override
				public void failure(Throwable throwable) {
				}
				@Override
				public void success(Object result) {
				}
			});
		} else if (SPECIAL_ACTION_SAVE_FIND.equals(e.getActionCommand())) {
			AsyncWorker.post(new AsyncTask() {
				@Override
				public Object run() {
					getFrame().removeSheet();
					new SaveFindController(thisController(), createExpressionForSavedFind());
					return null;
				}
				@Override
				public void failure(Throwable throwable) {
				}
				@Override
				public void success(Object result) {
				}
			});
		} else if (e.getActionCommand().startsWith(SPECIAL_ACTION_SAVED_FIND)) {
			// The text after the "savedFind:" prefix is the primary key string used as the map key
			// in getSavedFinds. An id not in the map gives null, and setSavedFind then only clears
			// the lines.
			String sfId = e.getActionCommand().replaceFirst(SPECIAL_ACTION_SAVED_FIND, "");
			SavedFind sf = savedFindsMap.get(sfId);
			setSavedFind(sf);
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Prepare the expressions to be associated with a Saved find object.
	 * 
	 * @return a string representing the expressions in the find lines.
	 */
	@SuppressWarnings("unchecked")
	public String createExpressionForSavedFind() {
		Vector<ExpressionLine> exLines = new Vector<ExpressionLine>();
		for (FindLineController<T> line : searchlines) {
			exLines.add(((FindLineController<T>) line).getUpdatedExpression());
		}
		return ExpressionLine.assembleExpressionLinesForSavedFind((Integer) getValueForKey(QUERY_OPERATOR), exLines);
	}

	/**
	 * Get the PopupMenu to display when pressing the cog, which will show
	 * current find menu options.
	 * 
	 * @param source
	 *            the component invoking the menu.
	 * @param listener
	 *            the listener notified when a menu item is selected.
	 * @return the created PopupMenu.
	 */
	public JPopupMenu getFindMenu(JComponent source, ActionListener listener) {
		JPopupMenu advancedPopupMenu = new JPopupMenu();
		advancedPopupMenu.setInvoker(source);

		/* Display list of SavedFind objects. */
		List<JComponent> savedFinds = getSavedFinds(listener);
		if (savedFinds.size() > 0) {
			for (JComponent savedFind : savedFinds) {
				advancedPopupMenu.add(savedFind);
			}
		}
		JMenuItem sFind = new JMenuItem();
		sFind.setFont(StyleManager.PopupMenuFont);
		sFind.setActionCommand(SPECIAL_ACTION_SAVE_FIND);
		// Saving is disabled while any search line fails validation.
		sFind.setEnabled(!getValidationResult().hasFailures());
		sFind.setText("Save find...");
		sFind.addActionListener(listener);
		
		JMenuItem mFind = new JMenuItem();
		mFind.setFont(StyleManager.PopupMenuFont);
		mFind.setActionCommand(SPECIAL_ACTION_MANAGE_FIND);
		mFind.setEnabled(true);
		mFind.setText("Manage find...");
		mFind.addActionListener(listener);

		advancedPopupMenu.add(sFind);
		advancedPopupMenu.add(mFind);		
		return advancedPopupMenu;
	}

	/**
	 * Reset the enabled search lines and populate with the selected SavedFind object.
	 * 
	 * @param sf the SavedFind to display.
	 */
	public void setSavedFind(SavedFind sf) {
		// Lines are cleared before the null check, so passing null empties the find screen.
		removeAllSearchLines();

		if (sf == null) {
			return;
		}

		setValueForKey(QUERY_OPERATOR, sf.getQueryOperator());
		// Fires the change so the operator control shows the restored value.
		fireEvent(new CustomValueChangeEvent(this, QUERY_OPERATOR));

		ExpressionLine[] expr = null;
		try {
			expr = CommonExpressionFactory.recreateExpressionFromString(sf.getExpressionString(), getFindProperties()
					.getPersistentClass());
		} catch (Throwable e) {
			// A saved find that cannot be parsed is deleted permanently through a new dedicated
			// context, and the user is told. The search lines stay empty.
			CayenneContext context = ContextManager.getNewDedicatedContext();
			SavedFind sfCopy = (SavedFind) context.localObject(sf);
			String savedFindName = sfCopy.getName();
			context.deleteObjects(new SavedFind[] { sfCopy });
			context.commitChanges();
			getFrame().createModalDialog(
					"The saved find with name " + savedFindName + " has failed, it was removed from system.");
			return;
		}
		// A null result leaves the screen with no lines and only logs a warning.
		if (expr == null) {
			logger.warn("Malformed saved find. Aborting restoring process");
			return;
		}

		for (ExpressionLine anExpr : expr) {
			addNewSearchLine(anExpr);
		}
	}

	/**
	 * Return a list of available SavedFind objects to display in the find
	 * controller.
	 * 
	 * @param listener
	 *            the current ActionListener.
	 * 
	 * @return the list of JComponent objects for use in menu creation.
	 */
	public List<JComponent> getSavedFinds(ActionListener listener) {

		/*
		 * Get current user first name for display in SavedFinds menu.
		 */
		String userName = LoginController.getCurrentUser().getFirstName();

		/*
		 * Load the saved finds for the current user and class, private saved
		 * finds first.
		 */
		List<SavedFind> privateSavedFinds = ((ListController) getParentController())
				.getPrivateSavedFinds();
		List<SavedFind> savedFinds = ((ListController) getParentController()).getSavedFinds();
		List<JComponent> result = new Vector<JComponent>();

		/* Map for managing all of the saved finds. */
		savedFindsMap = new LinkedHashMap<String, SavedFind>();

		/* Structures for holding private saved finds in. */
		JMenu privateSavedFindsMenu = new JMenu("More");
		privateSavedFindsMenu.setFont(StyleManager.PopupMenuFont);

		for (int i = 0; i < privateSavedFinds.size(); i++) {
			SavedFind sf = (SavedFind) privateSavedFinds.get(i);
			JMenuItem item = new JMenuItem();
			item.setFont(StyleManager.PopupMenuFont);
			item.setActionCommand(SPECIAL_ACTION_SAVED_FIND + Cayenne.pkForObject(sf));
			item.setEnabled(true);
			// Private finds are labelled with the current user's first name to set them apart from
			// public ones.
			item.setText(sf.getName() + " (" + userName + ")");
			item.addActionListener(listener);

			// The first five finds go straight into the menu and the rest into a "More" submenu.
			// With 7 private finds, for example, the menu gets 5 items, then a "More" holding 2,
			// then a separator.
			if (i < 5) {
				result.add(item);
			} else {
				privateSavedFindsMenu.add(item);
			}
			savedFindsMap.put(Cayenne.pkForObject(sf).toString(), sf);
		}
		if (privateSavedFinds.size() > 5) {
			result.add(privateSavedFindsMenu);
		}
		if (privateSavedFinds.size() > 0) {
			result.add(new JSeparator());
		}

		/* Structures for holding public saved finds in. */
		JMenu savedFindsMenu = new JMenu("More");
		savedFindsMenu.setFont(StyleManager.PopupMenuFont);

		for (int i = 0; i < savedFinds.size(); i++) {
			SavedFind sf = (SavedFind) savedFinds.get(i);
			JMenuItem item = new JMenuItem();
			item.setFont(StyleManager.PopupMenuFont);
			item.setActionCommand(SPECIAL_ACTION_SAVED_FIND + Cayenne.pkForObject(sf));
			item.setEnabled(true);
			item.setText(sf.getName());
			item.addActionListener(listener);
			if (i < 5) {
				result.add(item);
			} else {
				savedFindsMenu.add(item);
			}
			savedFindsMap.put(Cayenne.pkForObject(sf).toString(), sf);
		}
		if (savedFinds.size() > 5) {
			result.add(savedFindsMenu);
		}
		if (savedFinds.size() > 0) {
			result.add(new JSeparator());
		}
		return result;
	}

	public SavedFind getSavedFind(String id) {
		return savedFindsMap.get(id);
	}

	/**
	 * The failures of the search lines, each checked afresh, as a line may validate this controller before itself (e.g.
	 * when its property changes).
	 */
	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		for (FindLineController<T> line : searchlines) {
			for (ValidationFailure failure : line.performLocalValidation().getFailures()) {
				result.addFailure(failure);
			}
		}
		return result;
	}

	@Override
	public void postValidationDelegate() {
		logger.debug("post validation delegate");
		super.postValidationDelegate();

		if (getValidationResult().hasFailures()) {
			fireEvent(new AccessRightsChangeEvent(this, FindController.ACTION_FIND, 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, FindController.ACTION_FIND, 4));
		}
	}

	/**
	 * Add an alias path split to the query for every tag search line.
	 * 
	 * @param query
	 *            the query to add the alias path splits to.
	 */
	public void addAliasPathSplits(SelectQuery query) {
		for (FindLineController<T> line : searchlines) {
			// Only tag lines need an alias; for these, the "condition" value is used as the Tag
			// primary key.
			if (!line.getValueForKey("property").equals("tag_find_prop")
					&& !line.getValueForKey("property").equals("any_tag_find_prop")) {
				continue;
			}
			Object tagId = line.getValueForKey("condition");
			Tag tagValue = (Tag) Cayenne.objectForPK(ContextManager.getSharedContext(), Tag.class, tagId);
			if (tagValue == null) {
				// Returning here also skips every later line, so later tag lines get no alias.
				logger.warn("cannot find the tag");
				return;
			}
			// Each tag gets its own alias on taggingRelations, for example tag id 12 gives
			// "alias12". Two lines with the same tag produce the same alias name.
			query.aliasPathSplits("taggingRelations", new String[] { "alias" + tagValue.getId() });
		}
	}
}
