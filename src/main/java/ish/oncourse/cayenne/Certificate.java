package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Certificate;
import ish.validation.ValidationFailure;

import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A certificate issued to a student: a full qualification, or a statement of the outcomes it lists. The student's name
 * is kept on the certificate as it was issued. A revoked certificate cannot be printed.
 */
public class Certificate extends _Certificate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * Also copies the student's name onto the certificate.
	 */
	@Override
	public void setStudent(Student student) {
		// Names are copied only when the student and its contact are set; clearing the student
		// keeps the names already on the certificate.
		super.setStudent(student);
		if (getStudent() != null && getStudent().getContact() != null) {
			setStudentFirstName(getStudent().getContact().getFirstName());
			setStudentLastName(getStudent().getContact().getLastName());
		}
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Defaulting to false means a new certificate must list outcomes to pass validation.
		if (getIsQualification() == null) {
			setIsQualification(Boolean.FALSE);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Returns early when this result reports the certificate as already validated, so a
		// repeated pass over the same result adds nothing more.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Certificate.class)) {
			return;
		}
		super.validateForSave(result);
		if (getStudent() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, STUDENT_PROPERTY, "The certificate must be issued to a student."));
		}
		if (Boolean.TRUE.equals(getIsQualification()) && getQualification() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, QUALIFICATION_PROPERTY, "A full qualification certificate needs its qualification."));
		}
		// A null flag counts as not a qualification.
		if (!Boolean.TRUE.equals(getIsQualification()) && getOutcomes().isEmpty()) {
			result.addFailure(ValidationFailure.validationFailure(this, OUTCOMES_PROPERTY, "The certificate must list at least one outcome."));
		}
	}

	/**
	 * A printed certificate is kept; it is revoked instead.
	 */
	@Override
	public boolean canBeDeletedFromDatabase() {
		return getPrintedOn() == null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// A relation of any other type throws ClassCastException.
		addToAttachmentRelations((CertificateAttachmentRelation) relation);
	}

	/**
	 * The relation itself is deleted, not only unlinked.
	 */
	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		// Deleted through the relation's own context before it is unlinked.
		relation.getObjectContext().deleteObjects(relation);
		removeFromAttachmentRelations((CertificateAttachmentRelation) relation);
	}

	@Override
	public String getShortRecordDescription() {
		return "certificate " + getCertificateNumber();
	}
}
