package ish.oncourse.cayenne;

import ish.common.types.EntityRelationType;
import ish.oncourse.cayenne.glue._CourseCourseRelation;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Relates one course to another.
 */
public class CourseCourseRelation extends _CourseCourseRelation implements CourseRelation {

	private static final long serialVersionUID = 1L;

	public static final String RELATION_PROP = "relation_prop";

	/**
	 * Transient: true when the relation is viewed from its fromCourse, so the toCourse is the one to show.
	 */
	public transient boolean orginatingCourseTo;

	public static final Set<String> allPropertyKeys;

	static {
		// The copy keeps the generated key order and adds RELATION_PROP last before the set is
		// made read-only.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(RELATION_PROP);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Both ends default to COURSE only when unset, so identifiers given before creation are
		// kept.
		if (getFromEntityIdentifier() == null) {
			setFromEntityIdentifier(EntityRelationType.COURSE);
		}
		if (getToEntityIdentifier() == null) {
			setToEntityIdentifier(EntityRelationType.COURSE);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (RELATION_PROP.equals(key)) {
			// the renderer gets the whole relation and picks the side to show
			return this;
		}
		return super.getValueForKey(key);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// The null checks must come first: the equals call below would throw NullPointerException
		// on a missing fromCourse.
		if (getFromCourse() == null || getToCourse() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, RELATION_PROP, "A related course must be selected."));
		} else if (getFromCourse().equals(getToCourse())) {
			result.addFailure(ValidationFailure.validationFailure(this, RELATION_PROP, "A course cannot be related to itself."));
		}
	}
}
