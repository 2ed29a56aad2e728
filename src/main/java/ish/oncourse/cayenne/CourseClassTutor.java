package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CourseClassTutor;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A tutor in a role (e.g. main tutor, assistant) on a class. The tutor attends sessions of the class through this role.
 */
public class CourseClassTutor extends _CourseClassTutor {

	private static final long serialVersionUID = 1L;

	public static final String IS_SELECTED_PROPERTY = "courseClassTutor_is_selected";

	public static final Set<String> allPropertyKeys;

	static {
		// Copying keeps the generated key order and appends the transient key last; the result is
		// read-only.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(IS_SELECTED_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * Transient: whether the role is ticked for the sessions edited in the timetable editor; null when it is on only some of them.
	 */
	private transient Boolean isSelected;

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * This overload cannot clear the value, so the mixed state (null) can only be set through the
	 * Boolean overload.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public Object getValueForKey(String key) {
		if (IS_SELECTED_PROPERTY.equals(key)) {
			return getIsSelected();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (IS_SELECTED_PROPERTY.equals(key)) {
			// A non-Boolean value throws ClassCastException here; null is accepted and means the
			// mixed state.
			setIsSelected((Boolean) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	/**
	 * Static methods hide rather than override, so the extra key is only known when called through
	 * CourseClassTutor.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (IS_SELECTED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		return _CourseClassTutor.getDataTypeForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Publicity is defaulted to on only when unset, so a value given before creation is kept.
		if (getInPublicity() == null) {
			setInPublicity(Boolean.TRUE);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// Both checks always run, so a role missing both tutor and class reports two failures.
		if (getTutor() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, TUTOR_PROPERTY, "The role must have a tutor."));
		}
		if (getCourseClass() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, COURSE_CLASS_PROPERTY, "The role must belong to a class."));
		}
	}
}
