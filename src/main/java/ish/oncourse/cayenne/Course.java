/*
 * Handles a course's computed keys, its defaults, its save and delete checks, and how its classes
 * are picked. Four computed keys (related courses, status, waiting list text, current enrolment
 * count) are read through getValueForKey, and only status is written through setValueForKey.
 * getDataTypeForKey and getChoicesForKey describe those keys to callers. The status folds the
 * offered and shown-on-web flags into one of three labels. getFirstAvailableClassAfter and the
 * enrolment count both build on getCurrentClasses. A course also supplies its tag identifier,
 * attachments, unavailable rules and calendar sessions.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Course;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A course: the product that classes are run for.
 */
public class Course extends _Course implements CalendarEnabled {

	private static final long serialVersionUID = 1L;

	/**
	 * These keys have no column of their own; each is computed from other values in
	 * getValueForKey.
	 */
	public static final String RELATED_COURSES_PROPERTY = "related_courses";
	public static final String STATUS_PROPERTY = "status_prop";
	public static final String STUDENTS_WAITINGLIST_PROPERTY = "students_waitinglist";
	public static final String CURRENT_ENROLMENTS_COUNT_PROPERTY = "current_enrolments_count";

	public static final String STATUS_ENABLED_AND_VISIBLE = "Enabled and visible online";
	public static final String STATUS_ENABLED = "Enabled";
	public static final String STATUS_DISABLED = "Disabled";

	/**
	 * Each label maps to itself, so the value shown as a choice is the same string that setStatus
	 * receives.
	 */
	private static final Map<String, String> STATUSES;

	public static final Set<String> allPropertyKeys;

	static {
		// The generated keys come first and the four computed keys follow, in that order, in a
		// read-only set.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(RELATED_COURSES_PROPERTY);
		propkeys.add(STATUS_PROPERTY);
		propkeys.add(STUDENTS_WAITINGLIST_PROPERTY);
		propkeys.add(CURRENT_ENROLMENTS_COUNT_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);

		Map<String, String> statuses = new LinkedHashMap<String, String>();
		statuses.put(STATUS_ENABLED_AND_VISIBLE, STATUS_ENABLED_AND_VISIBLE);
		statuses.put(STATUS_ENABLED, STATUS_ENABLED);
		statuses.put(STATUS_DISABLED, STATUS_DISABLED);
		STATUSES = Collections.unmodifiableMap(statuses);
	}

	/**
	 * Returns list of additional taggable properties in the class
	 */
	public static List<String> getAdditionalTaggables() {
		// A new empty list is built on each call, so a caller may add to it without affecting
		// others.
		return new ArrayList<String>();
	}

	public static Map<String, ?> getChoicesForKey(String key) {
		if (STATUS_PROPERTY.equals(key)) {
			return STATUSES;
		}
		return null;
	}

	/**
	 * @return whether the course is offered and shown online, as one of the status choices
	 */
	public String getStatus() {
		// A null offered flag counts as not offered. For example, offered true with shown-on-web
		// null gives "Enabled".
		if (!Boolean.TRUE.equals(getCurrentlyOffered())) {
			return STATUS_DISABLED;
		}
		return Boolean.TRUE.equals(getIsShownOnWeb()) ? STATUS_ENABLED_AND_VISIBLE : STATUS_ENABLED;
	}

	public void setStatus(String status) {
		// Any value other than the disabled label, including null or an unknown string, marks the
		// course offered. Only the exact visible label turns on web display.
		setCurrentlyOffered(!STATUS_DISABLED.equals(status));
		setIsShownOnWeb(STATUS_ENABLED_AND_VISIBLE.equals(status));
	}

	/**
	 * @return the classes that are neither cancelled nor finished
	 */
	public List<CourseClass> getCurrentClasses() {
		// The current time is read once, so every class is compared with the same instant. A class
		// with no end date always counts as current.
		Date now = new Date();
		List<CourseClass> result = new ArrayList<CourseClass>();
		for (CourseClass courseClass : getCourseClasses()) {
			if (!Boolean.TRUE.equals(courseClass.getIsCancelled())
					&& (courseClass.getEndDateTime() == null || courseClass.getEndDateTime().after(now))) {
				result.add(courseClass);
			}
		}
		return result;
	}

	/**
	 * @return the current class open for enrolment with places left that starts first after the date (or a self paced one), or null
	 */
	public CourseClass getFirstAvailableClassAfter(Date date) {
		CourseClass result = null;
		for (CourseClass courseClass : getCurrentClasses()) {
			// Only an explicit false skips a class, so a class whose active flag is null is still
			// considered.
			if (Boolean.FALSE.equals(courseClass.getIsActive()) || courseClass.getPlacesLeft() <= 0) {
				continue;
			}
			Date start = courseClass.getStartDateTime();
			// A dated class qualifies when it starts at or after the date. An undated class
			// qualifies only if it is a distant learning course.
			if (start == null ? Boolean.TRUE.equals(courseClass.getIsDistantLearningCourse()) : !start.before(date)) {
				// An undated class is kept only until a dated one qualifies, and a later dated
				// class replaces the pick only if it starts earlier. For example: self-paced, then
				// one on day 5, then one on day 3 leaves the day 3 class.
				if (result == null || (start != null && (result.getStartDateTime() == null || start.before(result.getStartDateTime())))) {
					result = courseClass;
				}
			}
		}
		return result;
	}

	/**
	 * @return the saved class created last, or null
	 */
	public CourseClass getLatestSavedClass() {
		CourseClass result = null;
		for (CourseClass courseClass : getCourseClasses()) {
			// Classes not yet saved, or with no creation time, are ignored. On equal creation
			// times the first one found is kept.
			if (!courseClass.isNewRecord() && courseClass.getCreatedOn() != null
					&& (result == null || courseClass.getCreatedOn().after(result.getCreatedOn()))) {
				result = courseClass;
			}
		}
		return result;
	}

	public int getWaitingListCount() {
		return getWaitingLists().size();
	}

	public boolean hasEnrolments() {
		return !getEnrolments().isEmpty();
	}

	/**
	 * @return the relations to other courses, each told from which side it is seen, and to products
	 */
	public List<CourseRelation> getRelatedCourses() {
		List<CourseRelation> result = new ArrayList<CourseRelation>();
		for (CourseCourseRelation relation : getFromCourses()) {
			// The flag is written onto the relation object itself, marking this course as the from
			// side. The loop below marks to-side relations false.
			relation.orginatingCourseTo = true;
			result.add(relation);
		}
		for (CourseCourseRelation relation : getToCourses()) {
			relation.orginatingCourseTo = false;
			result.add(relation);
		}
		result.addAll(getProductRelations());
		return result;
	}

	@Override
	public Object getValueForKey(String key) {
		if (RELATED_COURSES_PROPERTY.equals(key)) {
			return getRelatedCourses();
		} else if (STATUS_PROPERTY.equals(key)) {
			return getStatus();
		} else if (STUDENTS_WAITINGLIST_PROPERTY.equals(key)) {
			int count = getWaitingListCount();
			// For example, 0 gives "No students on waiting list", 1 gives "1 waiting list" and 3
			// gives "3 waiting lists".
			return count == 0 ? "No students on waiting list" : count + (count == 1 ? " waiting list" : " waiting lists");
		} else if (CURRENT_ENROLMENTS_COUNT_PROPERTY.equals(key)) {
			int count = 0;
			// Only classes that are neither cancelled nor finished contribute their valid
			// enrolments.
			for (CourseClass courseClass : getCurrentClasses()) {
				count += courseClass.getValidEnrolmentCount();
			}
			return count;
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// Status is the only computed key that can be set. The others go to the generated setter
		// unchanged.
		if (STATUS_PROPERTY.equals(key)) {
			setStatus((String) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (STATUS_PROPERTY.equals(key) || STUDENTS_WAITINGLIST_PROPERTY.equals(key)) {
			return String.class;
		} else if (CURRENT_ENROLMENTS_COUNT_PROPERTY.equals(key)) {
			return Integer.class;
		}
		return _Course.getDataTypeForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// With these defaults a new course reads as status "Enabled": offered, but not shown
		// online.
		if (getCurrentlyOffered() == null) {
			setCurrentlyOffered(Boolean.TRUE);
		}
		if (getIsShownOnWeb() == null) {
			setIsShownOnWeb(Boolean.FALSE);
		}
		if (getAllowWaitingLists() == null) {
			setAllowWaitingLists(Boolean.TRUE);
		}
		if (getIsVET() == null) {
			setIsVET(Boolean.FALSE);
		}
		if (getIsSufficientForQualification() == null) {
			setIsSufficientForQualification(Boolean.FALSE);
		}
		if (getIsTraineeship() == null) {
			setIsTraineeship(Boolean.FALSE);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		if (getName() == null || getName().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The course must have a name."));
		}
		if (getCode() == null || getCode().trim().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The course must have a code."));
		} else if (!getCode().matches("[A-Za-z0-9]+")) {
			result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The course code can only contain letters and digits."));
		} else if (detectDuplicate(new String[] { CODE_PROPERTY }, null, true) != null) {
			result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The course code must be unique."));
		}
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		// Deletion is refused while the course has any class at all, even a cancelled or finished
		// one.
		if (!getCourseClasses().isEmpty()) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "A course with classes cannot be deleted."));
		}
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.COURSE;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// A relation of any other class fails the cast with a ClassCastException.
		addToAttachmentRelations((CourseAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		// The relation is only unlinked from the course; the object itself is not deleted here.
		removeFromAttachmentRelations((CourseAttachmentRelation) relation);
	}

	@Override
	public String calendarTitle() {
		return getName();
	}

	@Override
	public Expression getSessionsExpression() {
		// Sessions are matched through their class's course, so the calendar gets the sessions of
		// every class with no cancellation filter.
		return ExpressionFactory.matchExp("courseClass.course", this);
	}

	@Override
	public List<UnavailableRule> getUnavailableRules() {
		List<UnavailableRule> rules = new ArrayList<UnavailableRule>();
		// The rule of each relation is returned in relation order, so a rule linked twice appears
		// twice.
		for (CourseUnavailableRuleRelation relation : getUnavailableRuleRelations()) {
			rules.add(relation.getRule());
		}
		return rules;
	}

	@Override
	public String getShortRecordDescription() {
		return "course " + getName();
	}
}
