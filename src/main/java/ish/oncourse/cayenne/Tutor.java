package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Tutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * The tutor side of a contact: the roles in classes, the sessions taught, the payroll details. It is tagged through its contact.
 */
public class Tutor extends _Tutor implements Taggable {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	public Contact getContact_2() {
		return getContact();
	}

	/**
	 * @return the classes the tutor has a role in
	 */
	public List<CourseClass> getCourseClasses() {
		List<CourseClass> result = new ArrayList<CourseClass>();
		for (CourseClassTutor role : getCourseClassRoles()) {
			// Skips roles without a class and repeats, so a tutor with two roles in one class
			// lists it once, in role order.
			if (role.getCourseClass() != null && !result.contains(role.getCourseClass())) {
				result.add(role.getCourseClass());
			}
		}
		return result;
	}

	/**
	 * @return the sessions the tutor attends in one of his roles
	 */
	public Expression getSessionsExpression() {
		// The path runs through the role, so sessions of every role this tutor holds match.
		return ExpressionFactory.matchExp("sessionTutors.courseClassTutor.tutor", this);
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// Only a TutorAttachmentRelation is accepted; any other kind fails the cast with a
		// ClassCastException.
		addToAttachmentRelations((TutorAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((TutorAttachmentRelation) relation);
	}

	@Override
	public String getShortRecordDescription() {
		return getContact() == null ? "tutor" : "tutor " + getContact().getName(false);
	}
}
