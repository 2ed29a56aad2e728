/*
 * Holds an enrolment's stored values (timestamps, id, status, funding and payment source, study
 * reason and a set of VET fields) with to-one links to a course class, an invoice line and a
 * student, and to-many lists of attachment relations, outcomes and surveys. When a Cayenne context
 * is attached, each accessor first calls prepareForAccess, and each attribute setter passes old
 * and new values to propertyChanged so the context can record the change. To-one setters refuse
 * deleted targets and NEW targets from other contexts and store this context's instance in a
 * ValueHolder. To-many getters return read-only copies, while the add and remove methods edit the
 * backing lists. The key-coding methods route string keys to these accessors and leave anything
 * else to the parent.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ClassFundingSource;
import ish.common.types.EnrolmentStatus;
import ish.common.types.PaymentSource;
import ish.common.types.StudyReason;
import ish.common.types.VETFeeExemptionType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.EnrolmentAttachmentRelation;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Survey;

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
 * Generated base of Enrolment: a student enrolled in a class, with its status, AVETMISS reporting fields, invoice line
 * and outcomes.
 */
public abstract class _Enrolment extends AttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These twenty-one names are the keys used in prepareForAccess, propertyChanged and the
	 * key-coding methods, so changing a string changes the key every caller must pass.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY = "eligibilityExemptionIndicator";
	public static final String FUNDING_SOURCE_PROPERTY = "fundingSource";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String SOURCE_PROPERTY = "source";
	public static final String STATUS_PROPERTY = "status";
	public static final String STUDENT_INDUSTRY_ANZSICCODE_PROPERTY = "studentIndustryANZSICCode";
	public static final String STUDY_REASON_PROPERTY = "studyReason";
	public static final String TRAINING_PLAN_DEVELOPED_PROPERTY = "trainingPlanDeveloped";
	public static final String VET_CLIENT_ID_PROPERTY = "vetClientID";
	public static final String VET_FEE_EXEMPTION_TYPE_PROPERTY = "vetFeeExemptionType";
	public static final String VET_FEE_INDICATOR_PROPERTY = "vetFeeIndicator";
	public static final String VET_IS_FULL_TIME_PROPERTY = "vetIsFullTime";
	public static final String VET_TRAINING_CONTRACT_ID_PROPERTY = "vetTrainingContractID";
	public static final String COURSE_CLASS_PROPERTY = "courseClass";
	public static final String INVOICE_LINE_PROPERTY = "invoiceLine";
	public static final String STUDENT_PROPERTY = "student";
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	public static final String OUTCOMES_PROPERTY = "outcomes";
	public static final String SURVEYS_PROPERTY = "surveys";

	/**
	 * A read-only set of all twenty-one names, shared by every caller of getEntityPropertyKeys.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// Insertion order, kept by LinkedHashSet, is attributes alphabetically, then the three
		// to-one relationships, then the three to-many relationships.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY);
		properties.add(FUNDING_SOURCE_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(SOURCE_PROPERTY);
		properties.add(STATUS_PROPERTY);
		properties.add(STUDENT_INDUSTRY_ANZSICCODE_PROPERTY);
		properties.add(STUDY_REASON_PROPERTY);
		properties.add(TRAINING_PLAN_DEVELOPED_PROPERTY);
		properties.add(VET_CLIENT_ID_PROPERTY);
		properties.add(VET_FEE_EXEMPTION_TYPE_PROPERTY);
		properties.add(VET_FEE_INDICATOR_PROPERTY);
		properties.add(VET_IS_FULL_TIME_PROPERTY);
		properties.add(VET_TRAINING_CONTRACT_ID_PROPERTY);
		properties.add(COURSE_CLASS_PROPERTY);
		properties.add(INVOICE_LINE_PROPERTY);
		properties.add(STUDENT_PROPERTY);
		properties.add(ATTACHMENT_RELATIONS_PROPERTY);
		properties.add(OUTCOMES_PROPERTY);
		properties.add(SURVEYS_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Boxed types mean each attribute may be null, so a Boolean flag has three states: TRUE, FALSE
	 * and unset.
	 */
	protected Date createdOn;
	protected Boolean eligibilityExemptionIndicator;
	protected ClassFundingSource fundingSource;
	/**
	 * The id is an ordinary attribute here, written through setId and reported to the context like
	 * any other field.
	 */
	protected Long id;
	protected Date modifiedOn;
	protected PaymentSource source;
	protected EnrolmentStatus status;
	protected Integer studentIndustryANZSICCode;
	protected StudyReason studyReason;
	protected Boolean trainingPlanDeveloped;
	protected String vetClientID;
	protected VETFeeExemptionType vetFeeExemptionType;
	protected Boolean vetFeeIndicator;
	protected Boolean vetIsFullTime;
	protected String vetTrainingContractID;
	/**
	 * To-one relationships are held in ValueHolders and unwrapped with a cast by their getters.
	 */
	protected ValueHolder courseClass;
	protected ValueHolder invoiceLine;
	protected ValueHolder student;
	/**
	 * Backing lists for the add and remove methods; the getters hand out copies rather than these
	 * lists.
	 */
	protected List<EnrolmentAttachmentRelation> attachmentRelations;
	protected List<Outcome> outcomes;
	protected List<Survey> surveys;

	/**
	 * Attribute getters pass false as the final prepareForAccess argument; with no context
	 * attached, the field is returned untouched.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * Capturing oldValue after prepareForAccess gives propertyChanged the stored value rather than
	 * an unfilled field. Both context calls are skipped when no context is attached.
	 */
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

	public Boolean getEligibilityExemptionIndicator() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY, false);
		}
		return eligibilityExemptionIndicator;
	}

	/**
	 * Passing null records a change from a set flag to unset, reported to the context like any
	 * other value.
	 */
	public void setEligibilityExemptionIndicator(Boolean eligibilityExemptionIndicator) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY, false);
		}
		Object oldValue = this.eligibilityExemptionIndicator;
		this.eligibilityExemptionIndicator = eligibilityExemptionIndicator;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY, oldValue, eligibilityExemptionIndicator);
		}
	}

	public ClassFundingSource getFundingSource() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
		}
		return fundingSource;
	}

	/**
	 * The enum value is stored as given; setValueForKey has no equality test for enums, so it
	 * calls this setter even when the source is unchanged.
	 */
	public void setFundingSource(ClassFundingSource fundingSource) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
		}
		Object oldValue = this.fundingSource;
		this.fundingSource = fundingSource;
		if (objectContext != null) {
			objectContext.propertyChanged(this, FUNDING_SOURCE_PROPERTY, oldValue, fundingSource);
		}
	}

	/**
	 * Overrides the parent's getId, so code holding the parent type reads the id through this
	 * context-aware getter.
	 */
	@Override
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	/**
	 * Reports the new id through propertyChanged like any other attribute.
	 */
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

	public PaymentSource getSource() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
		}
		return source;
	}

	/**
	 * Like the other enum setters, this records the change whenever it is called, even if the
	 * value is equal.
	 */
	public void setSource(PaymentSource source) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
		}
		Object oldValue = this.source;
		this.source = source;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SOURCE_PROPERTY, oldValue, source);
		}
	}

	public EnrolmentStatus getStatus() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
		return status;
	}

	public void setStatus(EnrolmentStatus status) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
		Object oldValue = this.status;
		this.status = status;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, status);
		}
	}

	/**
	 * The code is an Integer, which setValueForKey compares with equals, so setting 1234 over a
	 * stored 1234 by key never reaches this getter's setter.
	 */
	public Integer getStudentIndustryANZSICCode() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_INDUSTRY_ANZSICCODE_PROPERTY, false);
		}
		return studentIndustryANZSICCode;
	}

	public void setStudentIndustryANZSICCode(Integer studentIndustryANZSICCode) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_INDUSTRY_ANZSICCODE_PROPERTY, false);
		}
		Object oldValue = this.studentIndustryANZSICCode;
		this.studentIndustryANZSICCode = studentIndustryANZSICCode;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STUDENT_INDUSTRY_ANZSICCODE_PROPERTY, oldValue, studentIndustryANZSICCode);
		}
	}

	public StudyReason getStudyReason() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDY_REASON_PROPERTY, false);
		}
		return studyReason;
	}

	/**
	 * Accepts null, which leaves the study reason unset and is reported to the context as a
	 * change.
	 */
	public void setStudyReason(StudyReason studyReason) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDY_REASON_PROPERTY, false);
		}
		Object oldValue = this.studyReason;
		this.studyReason = studyReason;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STUDY_REASON_PROPERTY, oldValue, studyReason);
		}
	}

	public Boolean getTrainingPlanDeveloped() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TRAINING_PLAN_DEVELOPED_PROPERTY, false);
		}
		return trainingPlanDeveloped;
	}

	public void setTrainingPlanDeveloped(Boolean trainingPlanDeveloped) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TRAINING_PLAN_DEVELOPED_PROPERTY, false);
		}
		Object oldValue = this.trainingPlanDeveloped;
		this.trainingPlanDeveloped = trainingPlanDeveloped;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TRAINING_PLAN_DEVELOPED_PROPERTY, oldValue, trainingPlanDeveloped);
		}
	}

	/**
	 * vetClientID is a String, so setValueForKey compares it with equals, unlike the enum and
	 * Boolean fields.
	 */
	public String getVetClientID() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_CLIENT_ID_PROPERTY, false);
		}
		return vetClientID;
	}

	public void setVetClientID(String vetClientID) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_CLIENT_ID_PROPERTY, false);
		}
		Object oldValue = this.vetClientID;
		this.vetClientID = vetClientID;
		if (objectContext != null) {
			objectContext.propertyChanged(this, VET_CLIENT_ID_PROPERTY, oldValue, vetClientID);
		}
	}

	public VETFeeExemptionType getVetFeeExemptionType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_FEE_EXEMPTION_TYPE_PROPERTY, false);
		}
		return vetFeeExemptionType;
	}

	public void setVetFeeExemptionType(VETFeeExemptionType vetFeeExemptionType) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_FEE_EXEMPTION_TYPE_PROPERTY, false);
		}
		Object oldValue = this.vetFeeExemptionType;
		this.vetFeeExemptionType = vetFeeExemptionType;
		if (objectContext != null) {
			objectContext.propertyChanged(this, VET_FEE_EXEMPTION_TYPE_PROPERTY, oldValue, vetFeeExemptionType);
		}
	}

	public Boolean getVetFeeIndicator() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_FEE_INDICATOR_PROPERTY, false);
		}
		return vetFeeIndicator;
	}

	public void setVetFeeIndicator(Boolean vetFeeIndicator) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_FEE_INDICATOR_PROPERTY, false);
		}
		Object oldValue = this.vetFeeIndicator;
		this.vetFeeIndicator = vetFeeIndicator;
		if (objectContext != null) {
			objectContext.propertyChanged(this, VET_FEE_INDICATOR_PROPERTY, oldValue, vetFeeIndicator);
		}
	}

	/**
	 * Setting TRUE over a stored TRUE through setValueForKey still reaches setVetIsFullTime,
	 * because Boolean is not among the types compared there.
	 */
	public Boolean getVetIsFullTime() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_IS_FULL_TIME_PROPERTY, false);
		}
		return vetIsFullTime;
	}

	public void setVetIsFullTime(Boolean vetIsFullTime) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_IS_FULL_TIME_PROPERTY, false);
		}
		Object oldValue = this.vetIsFullTime;
		this.vetIsFullTime = vetIsFullTime;
		if (objectContext != null) {
			objectContext.propertyChanged(this, VET_IS_FULL_TIME_PROPERTY, oldValue, vetIsFullTime);
		}
	}

	public String getVetTrainingContractID() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_TRAINING_CONTRACT_ID_PROPERTY, false);
		}
		return vetTrainingContractID;
	}

	/**
	 * Stored as given; no length rule applies to this field in validateForSave.
	 */
	public void setVetTrainingContractID(String vetTrainingContractID) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VET_TRAINING_CONTRACT_ID_PROPERTY, false);
		}
		Object oldValue = this.vetTrainingContractID;
		this.vetTrainingContractID = vetTrainingContractID;
		if (objectContext != null) {
			objectContext.propertyChanged(this, VET_TRAINING_CONTRACT_ID_PROPERTY, oldValue, vetTrainingContractID);
		}
	}

	/**
	 * Relationship getters pass true to prepareForAccess; the value comes from the ValueHolder,
	 * cast to CourseClass.
	 */
	public CourseClass getCourseClass() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
		}
		return (CourseClass) courseClass.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setCourseClass(CourseClass courseClass) {
		// With no context attached, the class is stored as given, with no state check and no
		// lookup.
		if (objectContext != null) {
			if (courseClass != null) {
				if (courseClass.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + courseClass);
				}
				if (!getObjectContext().equals(courseClass.getObjectContext()) && courseClass.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + courseClass);
				}
				// Resolving by ObjectId stores the instance this context owns, not the caller's.
				courseClass = (CourseClass) getObjectContext().localObject(courseClass.getObjectId(), null);
			}
			// This runs after both checks, so a refused class throws before anything is prepared
			// or written.
			objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
		}
		this.courseClass.setValue(courseClass);
	}

	public InvoiceLine getInvoiceLine() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
		}
		return (InvoiceLine) invoiceLine.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setInvoiceLine(InvoiceLine invoiceLine) {
		// Same sequence as setCourseClass: refuse a deleted target, refuse a NEW target from
		// elsewhere, look up locally, prepare, then write the holder.
		if (objectContext != null) {
			if (invoiceLine != null) {
				if (invoiceLine.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + invoiceLine);
				}
				if (!getObjectContext().equals(invoiceLine.getObjectContext()) && invoiceLine.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + invoiceLine);
				}
				invoiceLine = (InvoiceLine) getObjectContext().localObject(invoiceLine.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
		}
		this.invoiceLine.setValue(invoiceLine);
	}

	/**
	 * Returns whatever the ValueHolder holds, cast to Student; after a null set, that is null.
	 */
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
		// A student from another context that is neither NEW nor DELETED is accepted and swapped
		// for its local instance by ObjectId.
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
		// This setter makes no propertyChanged call of its own; the write goes through the
		// ValueHolder's setValue.
		this.student.setValue(student);
	}

	/**
	 * Overrides the parent's accessor. A null field gives an empty list; otherwise the result is a
	 * read-only copy, so changes to attachments go through the methods below.
	 */
	@Override
	public List<EnrolmentAttachmentRelation> getAttachmentRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<EnrolmentAttachmentRelation>(attachmentRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToAttachmentRelations(EnrolmentAttachmentRelation object) {
		// A null relation skips the check and the lookup and is added to the list as is.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (EnrolmentAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		this.attachmentRelations.add(object);
	}

	/**
	 * Removes the first equal element; an absent one leaves the list unchanged.
	 */
	public void removeFromAttachmentRelations(EnrolmentAttachmentRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		this.attachmentRelations.remove(object);
	}

	/**
	 * The result is a snapshot: an outcome added after this call does not appear in a list already
	 * returned.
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
		// An outcome that is NEW in this same context passes the check and is looked up by its
		// ObjectId before being added.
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
	 * Same copy-on-read behaviour as the other to-many getters; adding to the result throws
	 * UnsupportedOperationException.
	 */
	public List<Survey> getSurveys() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SURVEYS_PROPERTY, true);
		}
		return surveys == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Survey>(surveys));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToSurveys(Survey object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Survey) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, SURVEYS_PROPERTY, true);
		}
		this.surveys.add(object);
	}

	/**
	 * Nothing checks the context of the survey passed in; only equality with a list element
	 * decides what is removed.
	 */
	public void removeFromSurveys(Survey object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SURVEYS_PROPERTY, true);
		}
		this.surveys.remove(object);
	}

	/**
	 * Returns the shared unmodifiable set, not a new copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// A null or unknown key fails every test and goes to PersistentObject. Enum attributes
		// report their enum class; for example, status gives EnrolmentStatus.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (FUNDING_SOURCE_PROPERTY.equals(key)) {
			return ClassFundingSource.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (SOURCE_PROPERTY.equals(key)) {
			return PaymentSource.class;
		}
		if (STATUS_PROPERTY.equals(key)) {
			return EnrolmentStatus.class;
		}
		if (STUDENT_INDUSTRY_ANZSICCODE_PROPERTY.equals(key)) {
			return Integer.class;
		}
		if (STUDY_REASON_PROPERTY.equals(key)) {
			return StudyReason.class;
		}
		if (TRAINING_PLAN_DEVELOPED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (VET_CLIENT_ID_PROPERTY.equals(key)) {
			return String.class;
		}
		if (VET_FEE_EXEMPTION_TYPE_PROPERTY.equals(key)) {
			return VETFeeExemptionType.class;
		}
		if (VET_FEE_INDICATOR_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (VET_IS_FULL_TIME_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (VET_TRAINING_CONTRACT_ID_PROPERTY.equals(key)) {
			return String.class;
		}
		if (COURSE_CLASS_PROPERTY.equals(key)) {
			return CourseClass.class;
		}
		if (INVOICE_LINE_PROPERTY.equals(key)) {
			return InvoiceLine.class;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return Student.class;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return EnrolmentAttachmentRelation.class;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			return Outcome.class;
		}
		if (SURVEYS_PROPERTY.equals(key)) {
			return Survey.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	/**
	 * A null key returns at once. For this class's keys, the equality test covers only
	 * studentIndustryANZSICCode, the two String IDs and the two dates. Enums, Booleans, the Long
	 * id and related objects always reach their setters unless both sides are null.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// With id 42 stored, setting Long 42 again is not caught here because Long is not listed.
		// setId runs, and propertyChanged fires with equal old and new values.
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
			// Both null counts as unchanged. A null over a stored value, or the reverse, reaches
			// the setter, which is how a field is cleared.
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY.equals(key)) {
			setEligibilityExemptionIndicator((Boolean) value);
			return;
		}
		if (FUNDING_SOURCE_PROPERTY.equals(key)) {
			setFundingSource((ClassFundingSource) value);
			return;
		}
		// Each attribute key casts the value to its field's type; passing an Integer for id, for
		// example, throws ClassCastException here.
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (SOURCE_PROPERTY.equals(key)) {
			setSource((PaymentSource) value);
			return;
		}
		if (STATUS_PROPERTY.equals(key)) {
			setStatus((EnrolmentStatus) value);
			return;
		}
		if (STUDENT_INDUSTRY_ANZSICCODE_PROPERTY.equals(key)) {
			setStudentIndustryANZSICCode((Integer) value);
			return;
		}
		if (STUDY_REASON_PROPERTY.equals(key)) {
			setStudyReason((StudyReason) value);
			return;
		}
		if (TRAINING_PLAN_DEVELOPED_PROPERTY.equals(key)) {
			setTrainingPlanDeveloped((Boolean) value);
			return;
		}
		if (VET_CLIENT_ID_PROPERTY.equals(key)) {
			setVetClientID((String) value);
			return;
		}
		if (VET_FEE_EXEMPTION_TYPE_PROPERTY.equals(key)) {
			setVetFeeExemptionType((VETFeeExemptionType) value);
			return;
		}
		if (VET_FEE_INDICATOR_PROPERTY.equals(key)) {
			setVetFeeIndicator((Boolean) value);
			return;
		}
		if (VET_IS_FULL_TIME_PROPERTY.equals(key)) {
			setVetIsFullTime((Boolean) value);
			return;
		}
		if (VET_TRAINING_CONTRACT_ID_PROPERTY.equals(key)) {
			setVetTrainingContractID((String) value);
			return;
		}
		// To-one keys go through setters that carry the deleted and cross-context checks, so an
		// IllegalArgumentException can surface from here.
		if (COURSE_CLASS_PROPERTY.equals(key)) {
			setCourseClass((CourseClass) value);
			return;
		}
		if (INVOICE_LINE_PROPERTY.equals(key)) {
			setInvoiceLine((InvoiceLine) value);
			return;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			setStudent((Student) value);
			return;
		}
		// Unmatched keys, including the three to-many keys, are left to the parent.
		super.setValueForKey(key, value);
	}

	/**
	 * Dispatches through the public getters, so every read is prepared by the context; a to-many
	 * key yields a read-only list, never null.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY.equals(key)) {
			return getEligibilityExemptionIndicator();
		}
		if (FUNDING_SOURCE_PROPERTY.equals(key)) {
			return getFundingSource();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (SOURCE_PROPERTY.equals(key)) {
			return getSource();
		}
		if (STATUS_PROPERTY.equals(key)) {
			return getStatus();
		}
		if (STUDENT_INDUSTRY_ANZSICCODE_PROPERTY.equals(key)) {
			return getStudentIndustryANZSICCode();
		}
		if (STUDY_REASON_PROPERTY.equals(key)) {
			return getStudyReason();
		}
		if (TRAINING_PLAN_DEVELOPED_PROPERTY.equals(key)) {
			return getTrainingPlanDeveloped();
		}
		if (VET_CLIENT_ID_PROPERTY.equals(key)) {
			return getVetClientID();
		}
		if (VET_FEE_EXEMPTION_TYPE_PROPERTY.equals(key)) {
			return getVetFeeExemptionType();
		}
		if (VET_FEE_INDICATOR_PROPERTY.equals(key)) {
			return getVetFeeIndicator();
		}
		if (VET_IS_FULL_TIME_PROPERTY.equals(key)) {
			return getVetIsFullTime();
		}
		if (VET_TRAINING_CONTRACT_ID_PROPERTY.equals(key)) {
			return getVetTrainingContractID();
		}
		if (COURSE_CLASS_PROPERTY.equals(key)) {
			return getCourseClass();
		}
		if (INVOICE_LINE_PROPERTY.equals(key)) {
			return getInvoiceLine();
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return getStudent();
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return getAttachmentRelations();
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			return getOutcomes();
		}
		if (SURVEYS_PROPERTY.equals(key)) {
			return getSurveys();
		}
		// A null key matches nothing above and is passed to the parent unchanged.
		return super.getValueForKey(key);
	}

	/**
	 * Adds only values the current list lacks: with outcomes [o1, o2], adding o2 leaves two
	 * entries, while adding o3 gives three. The test uses the getter's copy and the object as
	 * passed, before the add method swaps in this context's instance.
	 */
	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			if (!getAttachmentRelations().contains(value)) {
				addToAttachmentRelations((EnrolmentAttachmentRelation) value);
			}
			return;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			if (!getOutcomes().contains(value)) {
				addToOutcomes((Outcome) value);
			}
			return;
		}
		if (SURVEYS_PROPERTY.equals(key)) {
			if (!getSurveys().contains(value)) {
				addToSurveys((Survey) value);
			}
			return;
		}
		super.addValueForKey(key, value);
	}

	/**
	 * No presence test is needed, since removing an absent element does nothing.
	 */
	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			removeFromAttachmentRelations((EnrolmentAttachmentRelation) value);
			return;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			removeFromOutcomes((Outcome) value);
			return;
		}
		if (SURVEYS_PROPERTY.equals(key)) {
			removeFromSurveys((Survey) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	/**
	 * No length or range rule is added for this entity's fields; the parent's validation is all
	 * that runs.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}
}
