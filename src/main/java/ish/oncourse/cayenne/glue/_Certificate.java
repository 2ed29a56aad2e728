/*
 * Holds the persistent state of a certificate record inside an Apache Cayenne object context. The
 * record has nine plain attributes, two to-one links held in ValueHolders and three to-many lists.
 * Every accessor first calls the context's prepareForAccess, so values not yet fetched are loaded
 * before the field is read or written. Attribute setters then report the old and new value through
 * propertyChanged so the context can track the change. The string-keyed methods (getValueForKey,
 * setValueForKey, addValueForKey, removeValueForKey) send each declared key to its typed accessor
 * and hand every other key to the superclass. getDataTypeForKey gives the Java type behind each
 * key.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CertificateAttachmentRelation;
import ish.oncourse.cayenne.CertificateOutcome;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Student;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of Certificate: a certificate issued to a student for a qualification or for the outcomes it lists.
 */
public abstract class _Certificate extends AttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These strings are passed to prepareForAccess and propertyChanged and matched by the
	 * key-coding methods, so each one must equal the property name Cayenne maps for this entity;
	 * renaming one side alone breaks lookups by key.
	 */
	public static final String CERTIFICATE_NUMBER_PROPERTY = "certificateNumber";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String ID_PROPERTY = "id";
	public static final String IS_QUALIFICATION_PROPERTY = "isQualification";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String PRINTED_ON_PROPERTY = "printedOn";
	public static final String REVOKED_ON_PROPERTY = "revokedOn";
	public static final String STUDENT_FIRST_NAME_PROPERTY = "studentFirstName";
	public static final String STUDENT_LAST_NAME_PROPERTY = "studentLastName";
	/**
	 * The last five keys are relationships: qualification and student are to-one, while
	 * attachmentRelations, certificateOutcomes and outcomes are to-many lists.
	 */
	public static final String QUALIFICATION_PROPERTY = "qualification";
	public static final String STUDENT_PROPERTY = "student";
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	public static final String CERTIFICATE_OUTCOMES_PROPERTY = "certificateOutcomes";
	public static final String OUTCOMES_PROPERTY = "outcomes";

	/**
	 * Holds all fourteen keys declared above; it is read-only and the same instance is shared by
	 * every certificate through getEntityPropertyKeys.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps insertion order, so iterating the keys gives the nine attributes
		// first, then the two to-one keys, then the three list keys, exactly as added below.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CERTIFICATE_NUMBER_PROPERTY);
		properties.add(CREATED_ON_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(IS_QUALIFICATION_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(PRINTED_ON_PROPERTY);
		properties.add(REVOKED_ON_PROPERTY);
		properties.add(STUDENT_FIRST_NAME_PROPERTY);
		properties.add(STUDENT_LAST_NAME_PROPERTY);
		properties.add(QUALIFICATION_PROPERTY);
		properties.add(STUDENT_PROPERTY);
		properties.add(ATTACHMENT_RELATIONS_PROPERTY);
		properties.add(CERTIFICATE_OUTCOMES_PROPERTY);
		properties.add(OUTCOMES_PROPERTY);
		// Callers get an unmodifiable view, so adding or removing a key through _PropertyKeys
		// throws; the mutable set is not kept anywhere else.
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Read these attribute fields only through the getters, because an object fetched as hollow
	 * may have nothing here until prepareForAccess loads it.
	 */
	protected Long certificateNumber;
	protected Date createdOn;
	protected Long id;
	protected Boolean isQualification;
	protected Date modifiedOn;
	protected Date printedOn;
	protected Date revokedOn;
	protected String studentFirstName;
	protected String studentLastName;
	/**
	 * To-one targets are held in a Cayenne ValueHolder so the related record can be resolved when
	 * getValue is called instead of when this certificate is fetched.
	 */
	protected ValueHolder qualification;
	protected ValueHolder student;
	/**
	 * The getters treat a null list as empty and hand out a copy, while the addTo and removeFrom
	 * methods change these lists in place.
	 */
	protected List<CertificateAttachmentRelation> attachmentRelations;
	protected List<CertificateOutcome> certificateOutcomes;
	protected List<Outcome> outcomes;

	/**
	 * Passing false tells prepareForAccess this is a plain attribute, so no relationship fault is
	 * resolved. A detached certificate (no context) returns the field as it is.
	 */
	public Long getCertificateNumber() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATE_NUMBER_PROPERTY, false);
		}
		return certificateNumber;
	}

	public void setCertificateNumber(Long certificateNumber) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATE_NUMBER_PROPERTY, false);
		}
		// The old value is captured before the assignment so propertyChanged can report both
		// values. A detached certificate only stores the value and tracks nothing.
		Object oldValue = this.certificateNumber;
		this.certificateNumber = certificateNumber;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CERTIFICATE_NUMBER_PROPERTY, oldValue, certificateNumber);
		}
	}

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	/**
	 * Overrides the inherited getId. Here id is an ordinary mapped attribute that setId and the id
	 * key of setValueForKey can both change.
	 */
	@Override
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	public void setId(Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
		}
	}

	/**
	 * The flag may be null as well as TRUE or FALSE, so callers that unbox it must allow for null.
	 */
	public Boolean getIsQualification() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_QUALIFICATION_PROPERTY, false);
		}
		return isQualification;
	}

	/**
	 * setValueForKey does not compare Boolean values, so a key-coded write of an unchanged flag
	 * still reaches this setter and fires propertyChanged.
	 */
	public void setIsQualification(Boolean isQualification) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_QUALIFICATION_PROPERTY, false);
		}
		Object oldValue = this.isQualification;
		this.isQualification = isQualification;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_QUALIFICATION_PROPERTY, oldValue, isQualification);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	public Date getPrintedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRINTED_ON_PROPERTY, false);
		}
		return printedOn;
	}

	public void setPrintedOn(Date printedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRINTED_ON_PROPERTY, false);
		}
		Object oldValue = this.printedOn;
		this.printedOn = printedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PRINTED_ON_PROPERTY, oldValue, printedOn);
		}
	}

	public Date getRevokedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REVOKED_ON_PROPERTY, false);
		}
		return revokedOn;
	}

	/**
	 * None of these setters enforces an order between createdOn, printedOn and revokedOn; any
	 * Date, or null, is stored as given.
	 */
	public void setRevokedOn(Date revokedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REVOKED_ON_PROPERTY, false);
		}
		Object oldValue = this.revokedOn;
		this.revokedOn = revokedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, REVOKED_ON_PROPERTY, oldValue, revokedOn);
		}
	}

	/**
	 * The student's names are stored on the certificate itself as separate attributes; setStudent
	 * does not copy or update them.
	 */
	public String getStudentFirstName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_FIRST_NAME_PROPERTY, false);
		}
		return studentFirstName;
	}

	public void setStudentFirstName(String studentFirstName) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_FIRST_NAME_PROPERTY, false);
		}
		Object oldValue = this.studentFirstName;
		this.studentFirstName = studentFirstName;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STUDENT_FIRST_NAME_PROPERTY, oldValue, studentFirstName);
		}
	}

	public String getStudentLastName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_LAST_NAME_PROPERTY, false);
		}
		return studentLastName;
	}

	public void setStudentLastName(String studentLastName) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_LAST_NAME_PROPERTY, false);
		}
		Object oldValue = this.studentLastName;
		this.studentLastName = studentLastName;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STUDENT_LAST_NAME_PROPERTY, oldValue, studentLastName);
		}
	}

	/**
	 * Passing true marks a relationship, so prepareForAccess resolves the fault before the
	 * ValueHolder is read; the result is cast to Qualification and is null when no qualification
	 * is linked.
	 */
	public Qualification getQualification() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
		}
		return (Qualification) qualification.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setQualification(Qualification qualification) {
		// The DELETED check, the cross-context check and the localObject lookup run only when this
		// certificate has a context; a detached certificate stores the given instance directly.
		if (objectContext != null) {
			if (qualification != null) {
				if (qualification.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + qualification);
				}
				// Example: a Qualification that is NEW in context A, passed to a certificate in
				// context B, throws, because B has no saved row it could load; a Qualification
				// already COMMITTED in A passes and is re-read into B.
				if (!getObjectContext().equals(qualification.getObjectContext()) && qualification.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + qualification);
				}
				// localObject takes the target's ObjectId and returns the instance registered in
				// this context, so the ValueHolder never points at an object that belongs to
				// another context.
				qualification = (Qualification) getObjectContext().localObject(qualification.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
		}
		this.qualification.setValue(qualification);
	}

	public Student getStudent() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
		}
		return (Student) student.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setStudent(Student student) {
		// These are the same rules as setQualification: an attached certificate refuses DELETED
		// students and NEW students from another context, then stores this context's own copy.
		if (objectContext != null) {
			if (student != null) {
				if (student.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + student);
				}
				if (!getObjectContext().equals(student.getObjectContext()) && student.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + student);
				}
				student = (Student) getObjectContext().localObject(student.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
		}
		this.student.setValue(student);
	}

	/**
	 * Overrides the inherited accessor. The result is an unmodifiable snapshot: it cannot be
	 * changed, and it does not show additions made after it was returned.
	 */
	@Override
	public List<CertificateAttachmentRelation> getAttachmentRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CertificateAttachmentRelation>(attachmentRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToAttachmentRelations(CertificateAttachmentRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// The cross-context check comes before localObject because a NEW object from
				// another context has no row this context could fetch; any other object is swapped
				// for this context's instance.
				object = (CertificateAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// No duplicate check is made here; only addValueForKey skips an element that is already in
		// the list.
		this.attachmentRelations.add(object);
	}

	/**
	 * The argument is not passed through localObject, so the list's equals decides which element
	 * is removed; removing an absent object leaves the list unchanged.
	 */
	public void removeFromAttachmentRelations(CertificateAttachmentRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		this.attachmentRelations.remove(object);
	}

	public List<CertificateOutcome> getCertificateOutcomes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
		}
		return certificateOutcomes == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CertificateOutcome>(certificateOutcomes));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToCertificateOutcomes(CertificateOutcome object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (CertificateOutcome) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
		}
		this.certificateOutcomes.add(object);
	}

	public void removeFromCertificateOutcomes(CertificateOutcome object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
		}
		this.certificateOutcomes.remove(object);
	}

	/**
	 * Returns an immutable empty list when the field is null, otherwise a copy taken at the moment
	 * of the call.
	 */
	public List<Outcome> getOutcomes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
		}
		return outcomes == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Outcome>(outcomes));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToOutcomes(Outcome object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Outcome) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
		}
		this.outcomes.add(object);
	}

	public void removeFromOutcomes(Outcome object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
		}
		this.outcomes.remove(object);
	}

	/**
	 * Returns the shared, unmodifiable set built in the static block, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Keys are tested in declaration order. The three list keys report their element class, so
		// the type alone does not tell a list key from a to-one key.
		if (CERTIFICATE_NUMBER_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (IS_QUALIFICATION_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (PRINTED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (REVOKED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (STUDENT_FIRST_NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (STUDENT_LAST_NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (QUALIFICATION_PROPERTY.equals(key)) {
			return Qualification.class;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return Student.class;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return CertificateAttachmentRelation.class;
		}
		if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
			return CertificateOutcome.class;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			return Outcome.class;
		}
		// Any key not declared here, including null, falls through to the inherited lookup.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored before any comparison or setter runs.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Example: writing studentFirstName with an equal String returns here and reports no
		// change. Long and Boolean values are not compared, so writing certificateNumber 42L over
		// 42L still goes to the setter. BigDecimal uses compareTo, so 1.0 and 1.00 count as equal.
		if (value != null && oldValue != null) {
			if (value instanceof BigDecimal && oldValue instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) oldValue) == 0) {
					return;
				}
			} else if (value instanceof Integer || value instanceof String || value instanceof Date) {
				if (value.equals(oldValue)) {
					return;
				}
			}
		} else if (value == null && oldValue == null) {
			// Null over null counts as no change; null over a value, or a value over null, falls
			// through to the setter.
			return;
		}
		// Each attribute or to-one key goes to its typed setter; a value of the wrong type fails
		// with ClassCastException at the cast.
		if (CERTIFICATE_NUMBER_PROPERTY.equals(key)) {
			setCertificateNumber((Long) value);
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (IS_QUALIFICATION_PROPERTY.equals(key)) {
			setIsQualification((Boolean) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (PRINTED_ON_PROPERTY.equals(key)) {
			setPrintedOn((Date) value);
			return;
		}
		if (REVOKED_ON_PROPERTY.equals(key)) {
			setRevokedOn((Date) value);
			return;
		}
		if (STUDENT_FIRST_NAME_PROPERTY.equals(key)) {
			setStudentFirstName((String) value);
			return;
		}
		if (STUDENT_LAST_NAME_PROPERTY.equals(key)) {
			setStudentLastName((String) value);
			return;
		}
		// To-one keys use the relationship setters, so key-coded writes are also checked for
		// DELETED and cross-context targets.
		if (QUALIFICATION_PROPERTY.equals(key)) {
			setQualification((Qualification) value);
			return;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			setStudent((Student) value);
			return;
		}
		// No list key has a branch here, so list keys go to the superclass just like unknown keys;
		// lists change through addValueForKey and removeValueForKey.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Each branch calls the public getter so prepareForAccess runs; setValueForKey relies on
		// this to compare against a loaded value.
		if (CERTIFICATE_NUMBER_PROPERTY.equals(key)) {
			return getCertificateNumber();
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (IS_QUALIFICATION_PROPERTY.equals(key)) {
			return getIsQualification();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (PRINTED_ON_PROPERTY.equals(key)) {
			return getPrintedOn();
		}
		if (REVOKED_ON_PROPERTY.equals(key)) {
			return getRevokedOn();
		}
		if (STUDENT_FIRST_NAME_PROPERTY.equals(key)) {
			return getStudentFirstName();
		}
		if (STUDENT_LAST_NAME_PROPERTY.equals(key)) {
			return getStudentLastName();
		}
		if (QUALIFICATION_PROPERTY.equals(key)) {
			return getQualification();
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return getStudent();
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return getAttachmentRelations();
		}
		if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
			return getCertificateOutcomes();
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			return getOutcomes();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Each list key first checks the snapshot with contains, so adding an object already
		// present by equals does nothing; otherwise the typed adder applies its context rules.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			if (!getAttachmentRelations().contains(value)) {
				addToAttachmentRelations((CertificateAttachmentRelation) value);
			}
			return;
		}
		if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
			if (!getCertificateOutcomes().contains(value)) {
				addToCertificateOutcomes((CertificateOutcome) value);
			}
			return;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			if (!getOutcomes().contains(value)) {
				addToOutcomes((Outcome) value);
			}
			return;
		}
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// No membership check is needed, because List.remove on an absent element does nothing.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			removeFromAttachmentRelations((CertificateAttachmentRelation) value);
			return;
		}
		if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
			removeFromCertificateOutcomes((CertificateOutcome) value);
			return;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			removeFromOutcomes((Outcome) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// No attribute checks are declared for this entity, so every failure for a certificate
		// comes from the inherited validation.
		super.validateForSave(result);
	}
}
