package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._WaitingList;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A student (with a number of people) waiting for a class of a course, at some of the sites they would go to.
 */
public class WaitingList extends _WaitingList {

	private static final long serialVersionUID = 1L;

	/** Search key: any phone number of the student. */
	public static final String STUDENT_PHONES = "studentPhones";

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(STUDENT_PHONES);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (STUDENT_PHONES.equals(key)) {
			return String.class;
		}
		return _WaitingList.getDataTypeForKey(key);
	}

	/**
	 * The phone search matches the home, work or mobile phone of the student containing the text.
	 */
	public static Expression createExpressionForKey(String key, Object condition, Object value) {
		if (STUDENT_PHONES.equals(key)) {
			// The value is trimmed and wrapped in wildcards: " 555 " becomes "%555%". A null value
			// gives "%%", matching any phone that is set; "%" or "_" typed in act as wildcards.
			String pattern = "%" + (value == null ? "" : value.toString().trim()) + "%";
			// ORed, so one matching phone is enough; a phone that is not set never matches. The
			// condition is ignored for this key.
			return ExpressionFactory.likeIgnoreCaseExp("student.contact.homePhone", pattern)
					.orExp(ExpressionFactory.likeIgnoreCaseExp("student.contact.workPhone", pattern))
					.orExp(ExpressionFactory.likeIgnoreCaseExp("student.contact.mobilePhone", pattern));
		}
		return PersistentObject.createExpressionForKey(key, condition, value, WaitingList.class);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getStudentCount() == null) {
			// One person waits unless a count was set before creation.
			setStudentCount(1);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (getStudent() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, STUDENT_PROPERTY, "The waiting list entry must have a student."));
		}
		if (getCourse() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, COURSE_PROPERTY, "The waiting list entry must have a course."));
		}
		// Null, zero and negative counts all fail.
		if (getStudentCount() == null || getStudentCount() < 1) {
			result.addFailure(ValidationFailure.validationFailure(this, STUDENT_COUNT_PROPERTY, "At least one student must be waiting."));
		}
	}
}
