package ish.oncourse.cayenne;

import ish.messaging.IModule;
import ish.oncourse.cayenne.glue._Module;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A module or unit of competency. While sessions of a class are being edited they are linked to the module, and the
 * key {@link #MODULE_IS_SELECTED} tells and sets whether those sessions deliver it.
 */
public class Module extends _Module implements IModule {

	private static final long serialVersionUID = 1L;

	/** "Module" or "Unit of competency" */
	public static final String IS_MODULE_STRING_PROPERTY = "IS_MODULE_STRING_PROPERTY";
	/** "Module" or "Unit" */
	public static final String IS_MODULE_SHORT_STRING_PROPERTY = "IS_MODULE_SHORT_STRING_PROPERTY";
	/** TRUE when every linked session delivers the module, FALSE when none does, null when only some do */
	public static final String MODULE_IS_SELECTED = "module_is_selected";

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> keys = new LinkedHashSet<String>(_PropertyKeys);
		keys.add(IS_MODULE_STRING_PROPERTY);
		keys.add(IS_MODULE_SHORT_STRING_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

	/**
	 * The sessions being edited, not persisted.
	 */
	private transient List<Session> linkedSessions = new ArrayList<Session>();

	/**
	 * Links the module to the sessions being edited, for {@link #MODULE_IS_SELECTED}.
	 */
	public void setLinkedSessions(List<Session> sessions) {
		// A null list becomes empty, so the selection then reads FALSE. The given list is kept,
		// not copied.
		this.linkedSessions = sessions == null ? new ArrayList<Session>() : sessions;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (IS_MODULE_STRING_PROPERTY.equals(key) || IS_MODULE_SHORT_STRING_PROPERTY.equals(key)) {
			return String.class;
		}
		if (MODULE_IS_SELECTED.equals(key)) {
			return Boolean.class;
		}
		return _Module.getDataTypeForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (IS_MODULE_STRING_PROPERTY.equals(key)) {
			return Boolean.TRUE.equals(getIsModule()) ? "Module" : "Unit of competency";
		}
		if (IS_MODULE_SHORT_STRING_PROPERTY.equals(key)) {
			return Boolean.TRUE.equals(getIsModule()) ? "Module" : "Unit";
		}
		if (MODULE_IS_SELECTED.equals(key)) {
			return isSelectedInLinkedSessions();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (MODULE_IS_SELECTED.equals(key)) {
			// A null value, the mixed state, changes nothing.
			if (value != null) {
				selectInLinkedSessions((Boolean) value);
			}
		} else {
			super.setValueForKey(key, value);
		}
	}

	private Boolean isSelectedInLinkedSessions() {
		// Example: 3 sessions with 2 delivering the module give null. None give FALSE, and so does
		// an empty list.
		int count = 0;
		for (Session session : linkedSessions) {
			if (session.hasModule(this)) {
				count++;
			}
		}
		if (count == 0) {
			return Boolean.FALSE;
		}
		return count == linkedSessions.size() ? Boolean.TRUE : null;
	}

	/**
	 * Adds the module to every linked session without it, or removes it from every linked session.
	 */
	private void selectInLinkedSessions(boolean selected) {
		for (Session session : linkedSessions) {
			// Sessions that already have the module are skipped, so no duplicate link is made.
			if (selected && !session.hasModule(this)) {
				// The link is made in the session's own context.
				SessionModule sessionModule = session.getObjectContext().newObject(SessionModule.class);
				sessionModule.setSession(session);
				sessionModule.setModule(this);
			} else if (!selected) {
				// Every link of this module in the session is removed, not just the first.
				for (SessionModule sessionModule : session.getSessionModules()) {
					if (this.equals(sessionModule.getModule())) {
						session.getObjectContext().deleteObjects(sessionModule);
					}
				}
			}
		}
	}

	@Override
	public String getComboBoxDisplayString() {
		// String concatenation prints "null" for a missing code or title.
		return getNationalCode() + " " + getTitle();
	}

	@Override
	public String getShortRecordDescription() {
		return getNationalCode() + " " + getTitle();
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns early when the result reports this module as already validated for Module.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Module.class)) {
			return;
		}
		super.validateForSave(result);
		// A code or title of whitespace only counts as missing.
		if (getNationalCode() == null || getNationalCode().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NATIONAL_CODE_PROPERTY, "The national code must be set."));
		}
		if (getTitle() == null || getTitle().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The title must be set."));
		}
	}
}
