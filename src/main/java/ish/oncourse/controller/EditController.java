package ish.oncourse.controller;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.actions.SaveRecordAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.SubrecordList;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.ObjRelationship;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationException;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

/**
 * Controller editing one record in a context. Keys that are properties of the record are read from and written to the
 * record; other keys are held by the controller. The constructor runs {@link #init()}, which subclasses override to
 * set their view panel before calling the inherited init.
 * <p>
 * An editor shares the context of its parent when it is given that context: saving then only closes it and the
 * changes are committed with the parent. In its own context (a dedicated one, or a child context of the parent's),
 * saving commits the context.
 */
public abstract class EditController<T extends PersistentObjectI> extends ViewController {

	private static final Logger logger = Logger.getLogger(EditController.class);

	/** The key code the rights of the current user are checked against; null allows everything. */
	protected KeyCode keyCode;

	private T record;

	/**
	 * @param parent the parent controller, null for an editor in its own window
	 * @param context the context of the record
	 * @param record the record to edit
	 * @param isModal whether the editor is a sheet on the parent's frame
	 * @throws NullPointerException if the context, or the record of an editor that needs one, is null
	 * @throws IllegalStateException if a new record belongs to a context other than this one or its parent
	 */
	public EditController(ViewController parent, CayenneContext context, T record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, Boolean.TRUE.equals(isModal), context);
		if (context == null) {
			throw new NullPointerException("an editor needs a context");
		}
		if (record == null && !allowNullRecord()) {
			throw new NullPointerException("an editor needs a record");
		}
		// A record already in this context is kept as it is; any other record is replaced by its
		// copy in this context, so every later read and write goes through this editor's context.
		this.record = record == null ? null : localRecord(record);
		// Only existing records are fetched again: a new record has no row to fetch, and without
		// prefetches the fetch would add nothing.
		if (this.record != null && !this.record.isNewRecord() && getPrefetches().length > 0) {
			prefetchRecord();
		}
		// This runs last, once the record is local and prefetched, so an overriding init can
		// already read getRecord().
		init();
	}

	@SuppressWarnings("unchecked")
	private T localRecord(PersistentObjectI aRecord) {
		// This compares identity, not equality: the same object in another context is copied.
		if (aRecord.getObjectContext() == getContext()) {
			return (T) aRecord;
		}
		// a context nested in the record's own one (a child context) finds the new record through its parent
		if (aRecord.isNewRecord() && getContext().getChannel() != aRecord.getObjectContext()) {
			throw new IllegalStateException("a new record can only be edited in its own context or a child of it: " + aRecord);
		}
		return (T) getContext().localObject(aRecord);
	}

	@SuppressWarnings("unchecked")
	private void prefetchRecord() {
		// The query matches every column of the record's id, compound keys included, so it finds
		// the record's row and no other.
		SelectQuery query = new SelectQuery(record.getClass(), ExpressionFactory.matchAllDbExp(record.getObjectId()
				.getIdSnapshot(), Expression.EQUAL_TO));
		for (String prefetch : getPrefetches()) {
			query.addPrefetch(prefetch);
		}
		// If the row is no longer found, the local record is kept instead of being replaced by
		// null.
		T fetched = (T) Cayenne.objectForQuery(getContext(), query);
		if (fetched != null) {
			record = fetched;
		}
	}

	/**
	 * @return true if this editor may be created without a record
	 */
	public boolean allowNullRecord() {
		return false;
	}

	/**
	 * @return the relationships fetched together with an existing record when the editor opens
	 */
	public String[] getPrefetches() {
		return new String[0];
	}

	/**
	 * Binds and shows the view, sets up the save action of an editor with its own window and, when the current user may
	 * not change the record, makes the fields read-only.
	 */
	@Override
	protected void init() {
		super.init();
		if (hasOwnFrame()) {
			setupSaveAction();
		}
		// When the user may not save, every field becomes read-only. Keys starting with
		// CONTROL_PANEL_ belong to the control panel and keep their own rights.
		if (!canSave()) {
			for (String key : getCustomEventDispatcher().getListenerKeys()) {
				if (key != null && !key.startsWith("CONTROL_PANEL_")) {
					fireEvent(new AccessRightsChangeEvent(this, key, 1));
				}
			}
		}
	}

	/**
	 * An editor opened from a list has its own window, as has an editor without a parent.
	 */
	@Override
	protected boolean hasOwnFrame() {
		return super.hasOwnFrame() || (!isModal() && getParentController() instanceof ListController);
	}

	/**
	 * Gives the save button an action enabled by the rights of the current user on {@link #keyCode}.
	 */
	public void setupSaveAction() {
		SaveRecordAction action = new SaveRecordAction("Save", keyCode, this);
		// This is the same mask canSave checks: a new record is checked against one permission, an
		// existing record against the other.
		action.setMask(isNewRecord() ? 2 : 4);
		fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, "action_changed", action));
	}

	/**
	 * The root of an editor with its own window is the editor itself: a change in one of its parts (e.g. an
	 * unavailability rule) validates the editor whose Save it enables, not the list it was opened from.
	 */
	@Override
	public ViewController getRootController() {
		return hasOwnFrame() ? this : super.getRootController();
	}

	@Override
	protected boolean canSave() {
		// With no record there is nothing to deny, so saving is allowed.
		return record == null || can(isNewRecord() ? 2 : 4);
	}

	@Override
	public boolean can(int permission) {
		return can(keyCode, permission);
	}

	// -------------------------------------------------------------------------
	// Record
	// -------------------------------------------------------------------------

	public T getRecord() {
		return record;
	}

	public boolean hasRecord() {
		return record != null;
	}

	/** Replaces the edited record and refreshes the view. */
	public void setRecord(PersistentObjectI newRecord) {
		setRecord(newRecord, true);
	}

	/**
	 * Replaces the edited record. A new record that is replaced is deleted from the context.
	 * 
	 * @param refresh whether the view is refreshed for the new record
	 */
	public void setRecord(PersistentObjectI newRecord, boolean refresh) {
		T oldRecord = record;
		record = newRecord == null ? null : localRecord(newRecord);
		// A replaced new record is deleted, or it would stay in the context and be committed along
		// with the next commit. Setting the same record again keeps it.
		if (oldRecord != null && oldRecord != record && oldRecord.isNewRecord()) {
			deleteOldRecord(oldRecord);
		}
		if (refresh) {
			recordChanged();
		}
	}

	/** Deletes the new record this editor no longer edits. */
	protected void deleteOldRecord(PersistentObjectI oldRecord) {
		getContext().deleteObjects(oldRecord);
	}

	/** Shows the current record: title, values and validation. */
	public void recordChanged() {
		setFrameTitle(this);
		refreshCustomComponents();
		processValidation();
	}

	public boolean isNewRecord() {
		return record != null && record.isNewRecord();
	}

	/**
	 * @return true if the record has unsaved changes
	 */
	public boolean isModifiedRecord() {
		return record != null && (record.isModifiedRecord() || record.isNewAndEdited());
	}

	/**
	 * @return the object in the context of this editor
	 */
	@SuppressWarnings("unchecked")
	public <O extends PersistentObjectI> O localObject(O object) {
		return object == null ? null : (O) getContext().localObject(object);
	}

	/**
	 * @return the name of the edited entity, shown in the title
	 */
	public String getEntityName() {
		// Records that are not PersistentObject are titled "Record".
		return record instanceof PersistentObject ? ((PersistentObject) record).getEntityName() : "Record";
	}

	/**
	 * @return the description of the record, shown in the title
	 */
	public String getRecordDescription() {
		return record == null ? null : record.getShortRecordDescription();
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		if (hasOwnFrame() && getFrame() != null) {
			String description = null;
			try {
				description = getRecordDescription();
			} catch (RuntimeException e) {
				logger.debug("no description for the title", e);
			}
			// Example: a new Contact described as "Smith" gets the title "New Contact Smith". A
			// null or empty description leaves no trailing space.
			getFrame().setTitle((isNewRecord() ? "New " : "") + getEntityName()
					+ (description == null || description.length() == 0 ? "" : " " + description));
		}
	}

	@Override
	public Report[] getReportList() {
		if (record == null) {
			return super.getReportList();
		}
		String entity = getContext().getEntityResolver().lookupObjEntity(record).getName();
		return reportsForEntities(Arrays.asList(entity), null);
	}

	// -------------------------------------------------------------------------
	// Values
	// -------------------------------------------------------------------------

	private boolean isRecordKey(String key) {
		if (record == null || key == null) {
			return false;
		}
		Set<String> keys = recordKeys();
		if (keys != null && keys.contains(key)) {
			return true;
		}
		// A dotted path such as "contact.name" counts as a record key if the path is valid for the
		// record's class. A leading dot (index 0) does not count, and any other unknown key stays
		// with the controller.
		return key.indexOf('.') > 0 && PersistentObject.isPropertyKeyValid(recordClass(), key);
	}

	@SuppressWarnings("unchecked")
	private Set<String> recordKeys() {
		try {
			// The static field allPropertyKeys is read by reflection. Any failure falls back to
			// the entity's keys: a missing field, or an instance field, where get(null) throws.
			return (Set<String>) record.getClass().getField("allPropertyKeys").get(null);
		} catch (Exception e) {
			return PersistentObject.getEntityPropertyKeys(recordClass());
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends PersistentObjectI> recordClass() {
		return record == null ? null : (Class<? extends PersistentObjectI>) record.getClass();
	}

	/**
	 * @return the value held by this controller for the key, or else the record's value
	 */
	@Override
	public Object getValueForKey(String key) {
		// A value held by the controller wins over a record property with the same key.
		if (record == null || hasLocalValueForKey(key)) {
			return super.getValueForKey(key);
		}
		return record.getValueForKey(key);
	}

	/**
	 * Sets a property of the record, or a value held by this controller for any other key.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if (isRecordKey(key)) {
			record.setValueForKey(key, value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	/**
	 * Takes a value the user entered; a new record counts as edited from then on (values set while the editor is
	 * prepared do not count).
	 */
	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		super.valueChanged(component, value);
		if (record != null && record.isNewRecord() && isRecordKey(component.getPropertyKey())) {
			record.setIsNewAndEdited(true);
		}
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (record != null && key != null) {
			try {
				Map<String, ?> choices = PersistentObject.getChoicesForKey(recordClass(), key);
				if (choices != null) {
					return choices;
				}
			} catch (RuntimeException e) {
				logger.debug("no choices for " + key, e);
			}
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (record != null && key != null) {
			try {
				DefaultFormatter formatter = PersistentObject.getDefaultFormatterForKey(recordClass(), key);
				if (formatter != null) {
					return formatter;
				}
			} catch (RuntimeException e) {
				logger.debug("no formatter for " + key, e);
			}
		}
		return super.getFormatterForKey(key);
	}

	@Override
	public Expression getExpressionForKey(String key) {
		return record == null ? super.getExpressionForKey(key) : record.getExpressionForKey(key);
	}

	// -------------------------------------------------------------------------
	// Validation, saving, cancelling
	// -------------------------------------------------------------------------

	/**
	 * @return the failures of the record's own validation
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		// A deleted record is not validated for save.
		if (record != null && record.getPersistenceState() != PersistenceState.DELETED) {
			record.validateForSave(result);
		}
		return result;
	}

	/**
	 * @return true if the changes of this editor are committed by its parent, as it shares its context
	 */
	protected boolean sharesParentContext() {
		// The contexts are compared by identity.
		return getParentController() != null && getParentController().getContext() == getContext();
	}

	/** Saves as the Save button does (see {@link #save(boolean)}). */
	public boolean commitChanges(boolean closeFrame) {
		return save(closeFrame);
	}

	@Override
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress) {
		return commitChanges(closeFrame, progress, true);
	}

	/**
	 * Validates the record and commits the context (unless it is the parent's), then closes on request.
	 * 
	 * @param refreshLists whether the open lists of the record's entity are reloaded after the commit
	 * @return true if the record was saved
	 */
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress, boolean refreshLists) {
		// Any failure stops the save, warnings included; the message shows the first failure that
		// is not a warning.
		processValidation();
		if (getValidationResult().hasFailures()) {
			for (ValidationFailure failure : getValidationResult().getFailures()) {
				if (!(failure instanceof ValidationWarning)) {
					showMessage(String.valueOf(failure.getError()));
					break;
				}
			}
			return false;
		}
		// In a shared context nothing is committed here: the changes wait in the parent's context
		// for the parent to commit them.
		if (!sharesParentContext()) {
			try {
				getContext().commitChanges();
			} catch (ValidationException e) {
				List<ValidationFailure> failures = e.getValidationResult().getFailures();
				// A ValidationException may carry no failures, in which case its own message is
				// shown.
				showMessage(failures.isEmpty() ? e.getMessage() : String.valueOf(failures.get(0).getError()));
				return false;
			} catch (RuntimeException e) {
				logger.error("commit of " + record + " failed", e);
				// The message is only shown while the connection is up.
				if (!controllerManager().isConnectionLost()) {
					showMessage("The record could not be saved: " + e.getMessage());
				}
				return false;
			}
		}
		// Lists are reloaded only after an actual commit; with a shared context nothing has
		// reached the database yet.
		if (refreshLists && record != null && !sharesParentContext()) {
			for (Object list : controllerManager().getListControllersOfType(ListController.class)) {
				// isInstance lets a list of a superclass of the record's class reload as well.
				if (((ListController<?>) list).getObjectClass().isInstance(record)) {
					((ListController<?>) list).updateList();
				}
			}
		}
		if (getParentController() instanceof EditController) {
			getParentController().refreshCustomComponents();
			getParentController().processValidation();
		}
		// When the editor stays open, recordChanged refreshes the title, so a saved record loses
		// its "New " prefix.
		if (closeFrame) {
			dispose();
		} else {
			recordChanged();
		}
		return true;
	}

	/**
	 * Closes the editor and drops its changes. An editor with unsaved changes in its own context first asks the user
	 * whether to discard them, and stays open when the user keeps editing. Closed for another window, a logout or a
	 * quit (showDialog not set) once the connection to the server is lost, it drops its changes without asking, here
	 * only, as they can no longer be saved.
	 * 
	 * @param showDialog true when the user closes this editor, false when it is closed for another window, a logout
	 *            or a quit
	 * @return true if the editor was closed
	 */
	public boolean cancelEditRecord(boolean showDialog) {
		boolean connectionLost = controllerManager().isConnectionLost();
		// Example: with the connection lost, an editor closed for a logout (showDialog false)
		// drops its changes without a dialog. When the user closes it, the dialog is always asked.
		// An editor without a frame never asks.
		if (!sharesParentContext() && isModifiedRecord() && (showDialog || !connectionLost)) {
			if (getFrame() != null) {
				getFrame().toFront();
				if (getFrame().createModalDialog("Do you want to discard your changes?", "Discard", "Keep editing") != 1) {
					return false;
				}
			}
		}
		// A shared context leaves changes to existing objects to the parent, which commits or
		// rolls them back; only the new record this editor created is removed.
		if (sharesParentContext()) {
			if (record != null && record.isNewRecord()) {
				getContext().deleteObjects(record);
			}
		} else if (connectionLost) {
			// Only this context is rolled back; the rollback is not passed down its channel.
			getContext().rollbackChangesLocally();
		} else {
			getContext().rollbackChanges();
		}
		return dispose();
	}

	@Override
	protected void cancel() {
		cancelEditRecord(true);
	}

	/**
	 * A sheet that closes may have added to the record (e.g. the courses or classes it chose): the view and the Save
	 * state show it, as after "-".
	 */
	@Override
	public void removeChild(ViewController child) {
		super.removeChild(child);
		// A transient record, such as a new one that has been deleted, is not refreshed.
		if (child.isModal() && record != null && record.getPersistenceState() != PersistenceState.TRANSIENT) {
			refreshCustomComponents();
			processValidation();
		}
	}

	/**
	 * Releases the list this editor was opened from.
	 */
	@Override
	public boolean dispose() {
		if (getParentController() instanceof ListController) {
			ListController<?> list = (ListController<?>) getParentController();
			// The blocker is cleared only if it is this editor; the editor-open flag is always
			// reset.
			if (list.getBlockerController() == this) {
				list.setBlockerController(null);
			}
			list.setIsEditControllerOpen(false);
		}
		return super.dispose();
	}

	// -------------------------------------------------------------------------
	// Navigation through the list the editor was opened from
	// -------------------------------------------------------------------------

	/** Shows the next record of the list this editor was opened from. */
	public void nextRecord() {
		moveInList(1);
	}

	/** Shows the previous record of the list this editor was opened from. */
	public void previousRecord() {
		moveInList(-1);
	}

	/**
	 * @return true if the editor may switch to another record while this one has unsaved changes
	 */
	protected boolean allowsLoadingModifiedRecords() {
		return false;
	}

	private void moveInList(int step) {
		if (!(getParentController() instanceof ListController) || record == null) {
			return;
		}
		List<? extends PersistentObjectI> records = ((ListController<?>) getParentController()).selectedRecords();
		int index = -1;
		for (int i = 0; i < records.size(); i++) {
			// Records are matched by ObjectId rather than identity, because the list holds its own
			// copies while the editor holds copies in its own context.
			if (records.get(i).getObjectId().equals(record.getObjectId())) {
				index = i;
			}
		}
		int next = index + step;
		// Nothing happens when the record is no longer in the list or the step would go past
		// either end.
		if (index < 0 || next < 0 || next >= records.size()) {
			return;
		}
		// A modified record must save before the editor moves on; if the save fails, the editor
		// stays on this record.
		if (isModifiedRecord() && !allowsLoadingModifiedRecords() && !commitChanges(false)) {
			return;
		}
		setRecord(records.get(next));
	}

	// -------------------------------------------------------------------------
	// User actions
	// -------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e) {
		String key = e.getSource() instanceof CustomComponentInterface ? ((CustomComponentInterface) e.getSource())
				.getPropertyKey() : e.getActionCommand();
		if (CONTROL_PANEL_NEXT_PROPERTY.equals(key)) {
			nextRecord();
		} else if (CONTROL_PANEL_PREV_PROPERTY.equals(key)) {
			previousRecord();
		} else if (CONTROL_PANEL_SAVE_PROPERTY.equals(key)) {
			save(true);
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Handles the subrecord lists of the view: adding opens an editor for a new record, loading opens an editor for
	 * the chosen record, both as sheets sharing this context; removing deletes the record, or only takes it out of the record's collection when the
	 * list holds links or keeps its records.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("Frame.active".equals(evt.getPropertyName()) && record != null) {
			// what other windows saved meanwhile (e.g. a class added from this course) reached this context: show it
			refreshCustomComponents();
		}
		if (!(evt.getSource() instanceof SubrecordList)) {
			super.propertyChange(evt);
			return;
		}
		SubrecordList<?> list = (SubrecordList<?>) evt.getSource();
		if ("ADD_RECORD_ACTION".equals(evt.getPropertyName())) {
			@SuppressWarnings("unchecked")
			Class<? extends PersistentObjectI> objectClass = (Class<? extends PersistentObjectI>) list.getObjectClass();
			// Passing this context makes the sheet share it, so the new record is committed
			// together with this editor's record.
			EditController<?> editor = ControllerFactory.createEditController(objectClass, this, true, getContext());
			if (editor == null) {
				showMessage("These records cannot be added here.");
			} else {
				controllerManager().addController(editor);
			}
		} else if ("LOAD_RECORD_ACTION".equals(evt.getPropertyName()) && evt.getNewValue() instanceof PersistentObject) {
			EditController<?> editor = ControllerFactory.createEditController((PersistentObject) evt.getNewValue(), this, true,
					getContext());
			if (editor != null) {
				controllerManager().addController(editor);
			}
		} else if ("REMOVE_RECORDS_ACTION".equals(evt.getPropertyName()) && evt.getNewValue() instanceof PersistentObjectI) {
			PersistentObjectI removed = (PersistentObjectI) evt.getNewValue();
			// The relationship is null when the list's key is not a relationship of the record's
			// entity.
			ObjRelationship relationship = (ObjRelationship) getContext().getEntityResolver().lookupObjEntity(getRecord().getClass())
					.getRelationship(list.getPropertyKey());
			// This unlinks the removed record from the record's collection. Only a link record
			// pointing back by a to-one is deleted as well.
			if (!list.getRemoveButtonDeletesFromDb() || list.isRepresentingManyToManyRelation()) {
				getRecord().removeValueForKey(list.getPropertyKey(), removed);
				// the client's relationships carry no database path (isFlattened() is always false there): rows pointing
				// back at the record by a to-one are the link records themselves, which go; the record a link points at stays
				ObjRelationship reverse = relationship == null ? null : relationship.getReverseRelationship();
				if (list.getRemoveButtonDeletesFromDb() && reverse != null && !reverse.isToMany()) {
					getContext().deleteObjects(removed);
				}
			} else if (removed.getPersistenceState() != PersistenceState.DELETED) {
				if (relationship != null) {
					// through the owner, which brings what depends on its lines up to date (e.g. an invoice's owing)
					getRecord().removeValueForKey(list.getPropertyKey(), removed);
				}
				getContext().deleteObjects(removed);
			}
			// the whole view: other fields follow the list (e.g. totals, a price range)
			refreshCustomComponents();
			// The record is validated again so that Save follows the new contents of the list.
			processValidation();
		} else {
			super.propertyChange(evt);
		}
	}
}
