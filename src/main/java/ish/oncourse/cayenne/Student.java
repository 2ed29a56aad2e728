package ish.oncourse.cayenne;

import ish.common.types.EnrolmentStatus;
import ish.oncourse.cayenne.glue._Student;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * The student side of a contact: enrolments, attendance, concessions, VET (AVETMISS) details. It is tagged through its contact.
 */
public class Student extends _Student implements Taggable {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	private static final Map<String, Boolean> GENDER_CHOICES;

	static {
		Map<String, Boolean> genders = new LinkedHashMap<String, Boolean>();
		// LinkedHashMap keeps this order for choice lists. "Not stated" maps to a null flag.
		genders.put("Not stated", null);
		genders.put("Male", Boolean.TRUE);
		genders.put("Female", Boolean.FALSE);
		GENDER_CHOICES = Collections.unmodifiableMap(genders);
	}

	/**
	 * @return the choices of the isMale flag of a contact: not stated, male, female
	 */
	public static Map<String, Boolean> getGenderChoices() {
		return GENDER_CHOICES;
	}

	public Contact getContact_2() {
		return getContact();
	}

	public int getWaitingListCount() {
		// This counts every waiting list of the student, whatever its state.
		return getWaitingLists().size();
	}

	/**
	 * @return the sessions of the classes the student is enrolled in
	 */
	public Expression getSessionsExpression() {
		// This matches the sessions of any class with an enrolment of this student, whatever the
		// enrolment status.
		return ExpressionFactory.matchExp("courseClass.enrolments.student", this);
	}

	/**
	 * @return the outcomes of the successful enrolments and of the prior learnings of the student; only those for a unit of
	 *         competency (VET outcomes) if asked
	 */
	public List<Outcome> getOutcomes(boolean vetOnly) {
		List<Outcome> result = new ArrayList<Outcome>();
		for (Enrolment enrolment : getEnrolments()) {
			// Only successful enrolments count. Prior learnings below are added whatever their
			// state.
			if (EnrolmentStatus.SUCCESS.equals(enrolment.getStatus())) {
				result.addAll(enrolment.getOutcomes());
			}
		}
		for (PriorLearning priorLearning : getPriorLearnings()) {
			result.addAll(priorLearning.getOutcomes());
		}
		if (vetOnly) {
			// The loop runs over a copy because removing from the list being iterated would throw
			// ConcurrentModificationException.
			for (Outcome outcome : new ArrayList<Outcome>(result)) {
				// An outcome without a module is not a VET outcome.
				if (outcome.getModule() == null) {
					result.remove(outcome);
				}
			}
		}
		return result;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((StudentAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((StudentAttachmentRelation) relation);
	}

	@Override
	public String getShortRecordDescription() {
		// A student without a contact is described just as "student".
		return getContact() == null ? "student" : "student " + getContact().getName(false);
	}
}
