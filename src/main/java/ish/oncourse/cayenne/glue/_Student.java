/*
 * Holds the mapped state of a student record for Apache Cayenne: plain attributes live in fields,
 * to-one links in ValueHolder fields and to-many links in List fields. Every accessor first asks
 * the object's context, when there is one, to load the property before touching it. Setters pass
 * the old and new values to the context so the change can be tracked, and add methods localize
 * related objects into this object's context before changing a list. A string-keyed layer maps
 * each property-name constant onto the typed accessors and hands unknown keys to the superclass.
 * Before saving, eight string attributes are checked against maximum lengths, and then the
 * superclass check runs.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.AvetmissStudentDisabilityType;
import ish.common.types.AvetmissStudentEnglishProficiency;
import ish.common.types.AvetmissStudentIndigenousStatus;
import ish.common.types.AvetmissStudentLabourStatus;
import ish.common.types.AvetmissStudentPriorEducation;
import ish.common.types.AvetmissStudentSchoolLevel;
import ish.common.types.UsiStatus;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Language;
import ish.oncourse.cayenne.PriorLearning;
import ish.oncourse.cayenne.StudentAttachmentRelation;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.WaitingList;
import ish.validation.ValidationFailure;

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
 * Abstract base for the student entity. The objectContext it consults is inherited; a null context
 * means the object is not registered, and then every accessor reads or writes the field directly
 * with no loading and no change tracking.
 */
public abstract class _Student extends AttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Attribute keys. Each string is passed to the context in prepareForAccess and propertyChanged
     * and is matched by the key-value methods below, so its exact spelling, including names such
     * as countryOfOrgin, must stay as written for both uses to find the property.
     */
    public static final String CONCESSION_NUMBER_OBSOLETE_PROPERTY = "concessionNumberObsolete";
    public static final String CONCESSION_TYPE_OBSOLETE_PROPERTY = "concessionTypeObsolete";
    public static final String COUNTRY_OF_ORGIN_PROPERTY = "countryOfOrgin";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DISABILITY_TYPE_PROPERTY = "disabilityType";
    public static final String ENGLISH_PROFICIENCY_PROPERTY = "englishProficiency";
    public static final String HIGHEST_SCHOOL_LEVEL_PROPERTY = "highestSchoolLevel";
    public static final String ID_PROPERTY = "id";
    public static final String INDIGENOUS_STATUS_PROPERTY = "indigenousStatus";
    public static final String IS_OVERSEAS_CLIENT_PROPERTY = "isOverseasClient";
    public static final String IS_STILL_AT_SCHOOL_PROPERTY = "isStillAtSchool";
    public static final String LABOUR_FORCE_STATUS_PROPERTY = "labourForceStatus";
    public static final String MEDICAL_INSURANCE_PROPERTY = "medicalInsurance";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PASSPORT_NUMBER_PROPERTY = "passportNumber";
    public static final String PRIOR_EDUCATION_CODE_PROPERTY = "priorEducationCode";
    public static final String SPECIAL_NEEDS_PROPERTY = "specialNeeds";
    public static final String STUDENT_NUMBER_PROPERTY = "studentNumber";
    public static final String UNIQUE_LEARNER_INDENTIFIER_PROPERTY = "uniqueLearnerIndentifier";
    public static final String USI_PROPERTY = "usi";
    public static final String USI_STATUS_PROPERTY = "usiStatus";
    public static final String VISA_EXPIRY_DATE_PROPERTY = "visaExpiryDate";
    public static final String VISA_NUMBER_PROPERTY = "visaNumber";
    public static final String VISA_TYPE_PROPERTY = "visaType";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String YEAR_SCHOOL_COMPLETED_PROPERTY = "yearSchoolCompleted";

    /**
     * Relationship keys. contact, countryOfBirth, countryOfResidency and language are to-one and
     * are backed by ValueHolder fields; the other seven are to-many and are backed by lists.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String ATTENDANCES_PROPERTY = "attendances";
    public static final String CERTIFICATES_PROPERTY = "certificates";
    public static final String CONCESSIONS_PROPERTY = "concessions";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String COUNTRY_OF_BIRTH_PROPERTY = "countryOfBirth";
    public static final String COUNTRY_OF_RESIDENCY_PROPERTY = "countryOfResidency";
    public static final String ENROLMENTS_PROPERTY = "enrolments";
    public static final String LANGUAGE_PROPERTY = "language";
    public static final String PRIOR_LEARNINGS_PROPERTY = "priorLearnings";
    public static final String WAITING_LISTS_PROPERTY = "waitingLists";

    /**
     * Attribute storage. While the object is registered, these fields should be reached only
     * through the accessors, because skipping prepareForAccess could read a value that has not yet
     * been loaded for a hollow object.
     */
    protected String concessionNumberObsolete;
    protected Integer concessionTypeObsolete;
    protected Long countryOfOrgin;
    protected Date createdOn;
    protected AvetmissStudentDisabilityType disabilityType;
    protected AvetmissStudentEnglishProficiency englishProficiency;
    protected AvetmissStudentSchoolLevel highestSchoolLevel;
    protected Long id;
    protected AvetmissStudentIndigenousStatus indigenousStatus;
    protected Boolean isOverseasClient;
    protected Boolean isStillAtSchool;
    protected AvetmissStudentLabourStatus labourForceStatus;
    protected String medicalInsurance;
    protected Date modifiedOn;
    protected String passportNumber;
    protected AvetmissStudentPriorEducation priorEducationCode;
    protected String specialNeeds;
    protected Long studentNumber;
    protected String uniqueLearnerIndentifier;
    protected String usi;
    protected UsiStatus usiStatus;
    protected Date visaExpiryDate;
    protected String visaNumber;
    protected String visaType;
    protected Long willowId;
    protected Integer yearSchoolCompleted;

    /**
     * To-many storage. The getters never hand these lists out; they return an unmodifiable copy,
     * so every membership change must go through the addTo and removeFrom methods.
     */
    protected List<StudentAttachmentRelation> attachmentRelations;
    protected List<Attendance> attendances;
    protected List<Certificate> certificates;
    protected List<StudentConcession> concessions;
    /**
     * To-one storage. getValue and setValue on the holder are used instead of a plain reference,
     * so the related object can stay unresolved until it is first read.
     */
    protected ValueHolder contact;
    protected ValueHolder countryOfBirth;
    protected ValueHolder countryOfResidency;
    protected List<Enrolment> enrolments;
    protected ValueHolder language;
    protected List<PriorLearning> priorLearnings;
    protected List<WaitingList> waitingLists;

    /**
     * Every attribute read follows this pattern. If the object is registered, prepareForAccess
     * with false (an attribute, not a relationship) lets the context load a hollow object's data
     * first, and then the field is returned. With no context the raw field comes back, possibly
     * null.
     */
    public String getConcessionNumberObsolete() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_NUMBER_OBSOLETE_PROPERTY, false);
        }
        return concessionNumberObsolete;
    }

    /**
     * Every attribute write follows this pattern. Preparing first makes oldValue the stored value
     * rather than a stale null from an unloaded object. The field is then assigned, and
     * propertyChanged reports both values so the context can record the change for commit. Without
     * a context only the field changes. validateForSave limits this value to 32 characters.
     */
    public void setConcessionNumberObsolete(String concessionNumberObsolete) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_NUMBER_OBSOLETE_PROPERTY, false);
        }
        Object oldValue = this.concessionNumberObsolete;
        this.concessionNumberObsolete = concessionNumberObsolete;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CONCESSION_NUMBER_OBSOLETE_PROPERTY, oldValue, concessionNumberObsolete);
        }
    }

    /**
     * Integer attribute. setValueForKey drops a write when the incoming Integer compares equal to
     * this value, so in that case neither this getter's caller nor the context sees a change.
     */
    public Integer getConcessionTypeObsolete() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_OBSOLETE_PROPERTY, false);
        }
        return concessionTypeObsolete;
    }

    /**
     * Calling this setter directly reports a change even when the new value equals the old one;
     * only the key-value path filters out equal Integers.
     */
    public void setConcessionTypeObsolete(Integer concessionTypeObsolete) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_OBSOLETE_PROPERTY, false);
        }
        Object oldValue = this.concessionTypeObsolete;
        this.concessionTypeObsolete = concessionTypeObsolete;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CONCESSION_TYPE_OBSOLETE_PROPERTY, oldValue, concessionTypeObsolete);
        }
    }

    /**
     * Long attribute. setValueForKey has no equality shortcut for Long, so a key-value write of
     * the same number still reaches the setter and still notifies the context.
     */
    public Long getCountryOfOrgin() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_ORGIN_PROPERTY, false);
        }
        return countryOfOrgin;
    }

    /**
     * No range or existence check is made here; any Long, including null, is stored as given.
     */
    public void setCountryOfOrgin(Long countryOfOrgin) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_ORGIN_PROPERTY, false);
        }
        Object oldValue = this.countryOfOrgin;
        this.countryOfOrgin = countryOfOrgin;
        if (objectContext != null) {
            objectContext.propertyChanged(this, COUNTRY_OF_ORGIN_PROPERTY, oldValue, countryOfOrgin);
        }
    }

    /**
     * Returns the stored Date object itself, not a copy. Changing it in place would bypass
     * propertyChanged, so callers should replace the value through the setter instead.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * setValueForKey skips this setter when compareTo on the incoming Date gives 0, that is, when
     * both values are the same millisecond instant.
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

    /**
     * Enum-typed attribute. The key-value layer has no equality shortcut for enums, so rewriting
     * the same constant by key still calls the setter.
     */
    public AvetmissStudentDisabilityType getDisabilityType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DISABILITY_TYPE_PROPERTY, false);
        }
        return disabilityType;
    }

    /**
     * The enum instance is stored exactly as passed; null is accepted and clears the value.
     */
    public void setDisabilityType(AvetmissStudentDisabilityType disabilityType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DISABILITY_TYPE_PROPERTY, false);
        }
        Object oldValue = this.disabilityType;
        this.disabilityType = disabilityType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, DISABILITY_TYPE_PROPERTY, oldValue, disabilityType);
        }
    }

    /**
     * Enum-typed attribute that is read through the same prepare-then-return path as the others.
     */
    public AvetmissStudentEnglishProficiency getEnglishProficiency() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENGLISH_PROFICIENCY_PROPERTY, false);
        }
        return englishProficiency;
    }

    /**
     * Null clears the value. A key-value write of the current constant is not filtered out and is
     * still reported.
     */
    public void setEnglishProficiency(AvetmissStudentEnglishProficiency englishProficiency) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENGLISH_PROFICIENCY_PROPERTY, false);
        }
        Object oldValue = this.englishProficiency;
        this.englishProficiency = englishProficiency;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ENGLISH_PROFICIENCY_PROPERTY, oldValue, englishProficiency);
        }
    }

    /**
     * Returns null when the value was never set; there is no default here.
     */
    public AvetmissStudentSchoolLevel getHighestSchoolLevel() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, HIGHEST_SCHOOL_LEVEL_PROPERTY, false);
        }
        return highestSchoolLevel;
    }

    /**
     * Stores the value with no cross-check against isStillAtSchool or yearSchoolCompleted; any
     * relation between them is not enforced in this class.
     */
    public void setHighestSchoolLevel(AvetmissStudentSchoolLevel highestSchoolLevel) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, HIGHEST_SCHOOL_LEVEL_PROPERTY, false);
        }
        Object oldValue = this.highestSchoolLevel;
        this.highestSchoolLevel = highestSchoolLevel;
        if (objectContext != null) {
            objectContext.propertyChanged(this, HIGHEST_SCHOOL_LEVEL_PROPERTY, oldValue, highestSchoolLevel);
        }
    }

    @Override
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    /**
     * Stored and reported like any other attribute, and setValueForKey with the id key routes
     * here. Nothing in this class stops the id of a registered object from being changed.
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

    /**
     * Enum attribute; null means unset.
     */
    public AvetmissStudentIndigenousStatus getIndigenousStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INDIGENOUS_STATUS_PROPERTY, false);
        }
        return indigenousStatus;
    }

    /**
     * No equality shortcut applies to enums, so the context is notified even when the same
     * constant is written again.
     */
    public void setIndigenousStatus(AvetmissStudentIndigenousStatus indigenousStatus) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INDIGENOUS_STATUS_PROPERTY, false);
        }
        Object oldValue = this.indigenousStatus;
        this.indigenousStatus = indigenousStatus;
        if (objectContext != null) {
            objectContext.propertyChanged(this, INDIGENOUS_STATUS_PROPERTY, oldValue, indigenousStatus);
        }
    }

    /**
     * Boolean wrapper, so it has three states: TRUE, FALSE and null when unset. Callers that unbox
     * it must handle null.
     */
    public Boolean getIsOverseasClient() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_OVERSEAS_CLIENT_PROPERTY, false);
        }
        return isOverseasClient;
    }

    /**
     * setValueForKey has no equality shortcut for Boolean, so the same value written by key still
     * produces a propertyChanged call.
     */
    public void setIsOverseasClient(Boolean isOverseasClient) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_OVERSEAS_CLIENT_PROPERTY, false);
        }
        Object oldValue = this.isOverseasClient;
        this.isOverseasClient = isOverseasClient;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_OVERSEAS_CLIENT_PROPERTY, oldValue, isOverseasClient);
        }
    }

    /**
     * Also a three-state Boolean; null is distinct from FALSE.
     */
    public Boolean getIsStillAtSchool() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_STILL_AT_SCHOOL_PROPERTY, false);
        }
        return isStillAtSchool;
    }

    /**
     * Stored independently of yearSchoolCompleted and highestSchoolLevel; nothing here keeps them
     * consistent.
     */
    public void setIsStillAtSchool(Boolean isStillAtSchool) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_STILL_AT_SCHOOL_PROPERTY, false);
        }
        Object oldValue = this.isStillAtSchool;
        this.isStillAtSchool = isStillAtSchool;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_STILL_AT_SCHOOL_PROPERTY, oldValue, isStillAtSchool);
        }
    }

    /**
     * Enum attribute; returns null when unset.
     */
    public AvetmissStudentLabourStatus getLabourForceStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, LABOUR_FORCE_STATUS_PROPERTY, false);
        }
        return labourForceStatus;
    }

    /**
     * Writes and reports the constant; a repeated key-value write of the same constant is not
     * filtered out.
     */
    public void setLabourForceStatus(AvetmissStudentLabourStatus labourForceStatus) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, LABOUR_FORCE_STATUS_PROPERTY, false);
        }
        Object oldValue = this.labourForceStatus;
        this.labourForceStatus = labourForceStatus;
        if (objectContext != null) {
            objectContext.propertyChanged(this, LABOUR_FORCE_STATUS_PROPERTY, oldValue, labourForceStatus);
        }
    }

    /**
     * validateForSave caps this value at 500 characters.
     */
    public String getMedicalInsurance() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MEDICAL_INSURANCE_PROPERTY, false);
        }
        return medicalInsurance;
    }

    /**
     * An over-long value is stored here without complaint; the length is checked only when
     * validateForSave runs.
     */
    public void setMedicalInsurance(String medicalInsurance) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MEDICAL_INSURANCE_PROPERTY, false);
        }
        Object oldValue = this.medicalInsurance;
        this.medicalInsurance = medicalInsurance;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MEDICAL_INSURANCE_PROPERTY, oldValue, medicalInsurance);
        }
    }

    /**
     * Plain Date attribute, returned as the stored object rather than a copy.
     */
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    /**
     * Nothing in this class sets this value automatically when other properties change; it changes
     * only when this setter is called.
     */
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

    /**
     * validateForSave caps this value at 100 characters.
     */
    public String getPassportNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PASSPORT_NUMBER_PROPERTY, false);
        }
        return passportNumber;
    }

    /**
     * String writes by key are filtered with equals, so rewriting an identical string through
     * setValueForKey does not reach this setter.
     */
    public void setPassportNumber(String passportNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PASSPORT_NUMBER_PROPERTY, false);
        }
        Object oldValue = this.passportNumber;
        this.passportNumber = passportNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PASSPORT_NUMBER_PROPERTY, oldValue, passportNumber);
        }
    }

    /**
     * Enum attribute; returns null when unset.
     */
    public AvetmissStudentPriorEducation getPriorEducationCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_EDUCATION_CODE_PROPERTY, false);
        }
        return priorEducationCode;
    }

    /**
     * No equality shortcut applies to enums in the key-value path.
     */
    public void setPriorEducationCode(AvetmissStudentPriorEducation priorEducationCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_EDUCATION_CODE_PROPERTY, false);
        }
        Object oldValue = this.priorEducationCode;
        this.priorEducationCode = priorEducationCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PRIOR_EDUCATION_CODE_PROPERTY, oldValue, priorEducationCode);
        }
    }

    /**
     * validateForSave allows up to 32000 characters here, the largest limit in the class.
     */
    public String getSpecialNeeds() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SPECIAL_NEEDS_PROPERTY, false);
        }
        return specialNeeds;
    }

    /**
     * Stored as given; an empty string and null are kept as different values.
     */
    public void setSpecialNeeds(String specialNeeds) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SPECIAL_NEEDS_PROPERTY, false);
        }
        Object oldValue = this.specialNeeds;
        this.specialNeeds = specialNeeds;
        if (objectContext != null) {
            objectContext.propertyChanged(this, SPECIAL_NEEDS_PROPERTY, oldValue, specialNeeds);
        }
    }

    /**
     * Long attribute. No uniqueness or sequence rule is applied in this class.
     */
    public Long getStudentNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_NUMBER_PROPERTY, false);
        }
        return studentNumber;
    }

    /**
     * A key-value write of the same Long is not filtered out and still reports a change.
     */
    public void setStudentNumber(Long studentNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_NUMBER_PROPERTY, false);
        }
        Object oldValue = this.studentNumber;
        this.studentNumber = studentNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_NUMBER_PROPERTY, oldValue, studentNumber);
        }
    }

    /**
     * validateForSave allows at most 10 characters here, the tightest limit in the class.
     */
    public String getUniqueLearnerIndentifier() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, UNIQUE_LEARNER_INDENTIFIER_PROPERTY, false);
        }
        return uniqueLearnerIndentifier;
    }

    /**
     * Stored without trimming or format checks; only the length is checked, and only later in
     * validateForSave.
     */
    public void setUniqueLearnerIndentifier(String uniqueLearnerIndentifier) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, UNIQUE_LEARNER_INDENTIFIER_PROPERTY, false);
        }
        Object oldValue = this.uniqueLearnerIndentifier;
        this.uniqueLearnerIndentifier = uniqueLearnerIndentifier;
        if (objectContext != null) {
            objectContext.propertyChanged(this, UNIQUE_LEARNER_INDENTIFIER_PROPERTY, oldValue, uniqueLearnerIndentifier);
        }
    }

    /**
     * validateForSave caps this value at 64 characters.
     */
    public String getUsi() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, USI_PROPERTY, false);
        }
        return usi;
    }

    /**
     * Stored as given; no format check is made here, so usiStatus is not updated when this value
     * changes.
     */
    public void setUsi(String usi) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, USI_PROPERTY, false);
        }
        Object oldValue = this.usi;
        this.usi = usi;
        if (objectContext != null) {
            objectContext.propertyChanged(this, USI_PROPERTY, oldValue, usi);
        }
    }

    /**
     * Enum attribute held separately from usi; the two can be set in any order.
     */
    public UsiStatus getUsiStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, USI_STATUS_PROPERTY, false);
        }
        return usiStatus;
    }

    /**
     * No equality shortcut applies, so rewriting the same constant by key is still reported.
     */
    public void setUsiStatus(UsiStatus usiStatus) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, USI_STATUS_PROPERTY, false);
        }
        Object oldValue = this.usiStatus;
        this.usiStatus = usiStatus;
        if (objectContext != null) {
            objectContext.propertyChanged(this, USI_STATUS_PROPERTY, oldValue, usiStatus);
        }
    }

    /**
     * Returns the stored Date object, not a copy.
     */
    public Date getVisaExpiryDate() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_EXPIRY_DATE_PROPERTY, false);
        }
        return visaExpiryDate;
    }

    /**
     * setValueForKey skips this setter for a Date equal by compareTo to the current value.
     */
    public void setVisaExpiryDate(Date visaExpiryDate) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_EXPIRY_DATE_PROPERTY, false);
        }
        Object oldValue = this.visaExpiryDate;
        this.visaExpiryDate = visaExpiryDate;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VISA_EXPIRY_DATE_PROPERTY, oldValue, visaExpiryDate);
        }
    }

    /**
     * validateForSave caps this value at 100 characters.
     */
    public String getVisaNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_NUMBER_PROPERTY, false);
        }
        return visaNumber;
    }

    /**
     * Stored as given; only the length is checked later.
     */
    public void setVisaNumber(String visaNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_NUMBER_PROPERTY, false);
        }
        Object oldValue = this.visaNumber;
        this.visaNumber = visaNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VISA_NUMBER_PROPERTY, oldValue, visaNumber);
        }
    }

    /**
     * validateForSave caps this value at 500 characters.
     */
    public String getVisaType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_TYPE_PROPERTY, false);
        }
        return visaType;
    }

    /**
     * Identical strings written by key are dropped before they reach this setter.
     */
    public void setVisaType(String visaType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_TYPE_PROPERTY, false);
        }
        Object oldValue = this.visaType;
        this.visaType = visaType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VISA_TYPE_PROPERTY, oldValue, visaType);
        }
    }

    /**
     * Long attribute; returns null when unset.
     */
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    /**
     * No shortcut applies to Long in the key-value path, so each write by key is reported.
     */
    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * Integer attribute; the value is not range-checked.
     */
    public Integer getYearSchoolCompleted() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, YEAR_SCHOOL_COMPLETED_PROPERTY, false);
        }
        return yearSchoolCompleted;
    }

    /**
     * setValueForKey drops a write when the Integer compares equal to the current value, for
     * example 2010 over 2010.
     */
    public void setYearSchoolCompleted(Integer yearSchoolCompleted) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, YEAR_SCHOOL_COMPLETED_PROPERTY, false);
        }
        Object oldValue = this.yearSchoolCompleted;
        this.yearSchoolCompleted = yearSchoolCompleted;
        if (objectContext != null) {
            objectContext.propertyChanged(this, YEAR_SCHOOL_COMPLETED_PROPERTY, oldValue, yearSchoolCompleted);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<StudentAttachmentRelation> getAttachmentRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        return this.attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<StudentAttachmentRelation>(this.attachmentRelations));
    }

    /**
     * A NEW object from another context is rejected, because localObject cannot bring an
     * uncommitted object across contexts. Any other object, including a committed one loaded
     * elsewhere, is swapped for this context's instance with the same ObjectId before it is added.
     * Checking and localizing happen before the list is faulted in. Duplicates are not checked
     * here; addValueForKey does that.
     */
    public void addToAttachmentRelations(StudentAttachmentRelation object) {
        if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (StudentAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.add(object);
    }

    /**
     * Removes by the list's own equality. The argument is not localized as it is in addTo, so it
     * should be the instance this context holds. An absent object leaves the list unchanged, and
     * per the List contract only the first matching entry is removed.
     */
    public void removeFromAttachmentRelations(StudentAttachmentRelation object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(object);
    }

    /**
     * Each call copies the whole list, so a loop should fetch it once rather than calling this for
     * every element.
     */
    @SuppressWarnings("unchecked")
    public List<Attendance> getAttendances() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTENDANCES_PROPERTY, true);
        }
        return this.attendances == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Attendance>(this.attendances));
    }

    /**
     * Takes the same inputs as the other addTo methods. Unlike the to-one setters, it makes no
     * DELETED check on the added object.
     */
    public void addToAttendances(Attendance object) {
        if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (Attendance) objectContext.localObject(object.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, ATTENDANCES_PROPERTY, true);
        }
        this.attendances.add(object);
    }

    /**
     * The relationship is faulted in before removal, so the object can be found even if the list
     * had not been loaded yet.
     */
    public void removeFromAttendances(Attendance object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTENDANCES_PROPERTY, true);
        }
        this.attendances.remove(object);
    }

    /**
     * Returns an empty list when there is no backing list; the empty list cannot be changed
     * either.
     */
    @SuppressWarnings("unchecked")
    public List<Certificate> getCertificates() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
        }
        return this.certificates == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Certificate>(this.certificates));
    }

    /**
     * Localizes the certificate into this context before adding it, so the list holds only
     * instances owned by this context.
     */
    public void addToCertificates(Certificate object) {
        if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (Certificate) objectContext.localObject(object.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
        }
        this.certificates.add(object);
    }

    /**
     * Matching relies on the element type's equals against the context-local instances.
     */
    public void removeFromCertificates(Certificate object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
        }
        this.certificates.remove(object);
    }

    /**
     * Read-only snapshot; to change concessions use addToConcessions or removeFromConcessions.
     */
    @SuppressWarnings("unchecked")
    public List<StudentConcession> getConcessions() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSIONS_PROPERTY, true);
        }
        return this.concessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<StudentConcession>(this.concessions));
    }

    /**
     * Rejects a NEW concession owned by a different context with IllegalArgumentException; a
     * concession from the same context is added as its local instance.
     */
    public void addToConcessions(StudentConcession object) {
        if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (StudentConcession) objectContext.localObject(object.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, CONCESSIONS_PROPERTY, true);
        }
        this.concessions.add(object);
    }

    /**
     * No error is raised when the concession is not in the list.
     */
    public void removeFromConcessions(StudentConcession object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSIONS_PROPERTY, true);
        }
        this.concessions.remove(object);
    }

    /**
     * prepareForAccess with true lets the context resolve the to-one link before getValue reads
     * it. The cast holds because setContact and the key-value path pass only Contact objects into
     * the holder.
     */
    public Contact getContact() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact)contact.getValue();
    }

    /**
     * Rejects a DELETED target and a NEW target owned by another context, then replaces the
     * argument with this context's copy found by ObjectId. A committed Contact loaded elsewhere is
     * therefore accepted, but the holder stores the local instance, not the one passed in. Null
     * skips every check and clears the link.
     */
    public void setContact(Contact contact) {
        if (objectContext != null) {
			if (contact != null) {
				if (contact.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a deleted record: " + contact);
				}
				if (!getObjectContext().equals(contact.getObjectContext())
						&& contact.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
							"Cannot setup a relationship between two new objects in different contexts: " + this
								+ " and " + contact);
				}
				contact = (Contact) getObjectContext().localObject(contact.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        this.contact.setValue(contact);
    }

    /**
     * Reads the birth-country holder. Its value is separate from countryOfResidency even when both
     * point to the same Country.
     */
    public Country getCountryOfBirth() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_BIRTH_PROPERTY, true);
        }
        return (Country)countryOfBirth.getValue();
    }

    /**
     * Same checks and localization as setContact. Setting this holder never touches
     * countryOfResidency.
     */
    public void setCountryOfBirth(Country countryOfBirth) {
        if (objectContext != null) {
			if (countryOfBirth != null) {
				if (countryOfBirth.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a deleted record: " + countryOfBirth);
				}
				if (!getObjectContext().equals(countryOfBirth.getObjectContext())
						&& countryOfBirth.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
							"Cannot setup a relationship between two new objects in different contexts: " + this
								+ " and " + countryOfBirth);
				}
				countryOfBirth = (Country) getObjectContext().localObject(countryOfBirth.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, COUNTRY_OF_BIRTH_PROPERTY, true);
        }
        this.countryOfBirth.setValue(countryOfBirth);
    }

    /**
     * Resolved through prepareForAccess before getValue, as for the other to-one links.
     */
    public Country getCountryOfResidency() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_RESIDENCY_PROPERTY, true);
        }
        return (Country)countryOfResidency.getValue();
    }

    /**
     * A DELETED Country raises IllegalArgumentException before any change is made, so the holder
     * keeps its previous value.
     */
    public void setCountryOfResidency(Country countryOfResidency) {
        if (objectContext != null) {
			if (countryOfResidency != null) {
				if (countryOfResidency.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a deleted record: " + countryOfResidency);
				}
				if (!getObjectContext().equals(countryOfResidency.getObjectContext())
						&& countryOfResidency.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
							"Cannot setup a relationship between two new objects in different contexts: " + this
								+ " and " + countryOfResidency);
				}
				countryOfResidency = (Country) getObjectContext().localObject(countryOfResidency.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, COUNTRY_OF_RESIDENCY_PROPERTY, true);
        }
        this.countryOfResidency.setValue(countryOfResidency);
    }

    /**
     * Snapshot of enrolments, taken after the relationship has been resolved.
     */
    @SuppressWarnings("unchecked")
    public List<Enrolment> getEnrolments() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        return this.enrolments == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Enrolment>(this.enrolments));
    }

    /**
     * Localizes and then appends the enrolment. Calling this twice with the same enrolment adds it
     * twice; only addValueForKey skips duplicates.
     */
    public void addToEnrolments(Enrolment object) {
        if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (Enrolment) objectContext.localObject(object.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        this.enrolments.add(object);
    }

    /**
     * Removes the first matching enrolment, if there is one.
     */
    public void removeFromEnrolments(Enrolment object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        this.enrolments.remove(object);
    }

    /**
     * The cast holds because setLanguage and setValueForKey pass only Language objects into the
     * holder.
     */
    public Language getLanguage() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, LANGUAGE_PROPERTY, true);
        }
        return (Language)language.getValue();
    }

    /**
     * Same rules as the other to-one setters: no DELETED targets, no NEW targets from another
     * context, and the stored value is always the local instance.
     */
    public void setLanguage(Language language) {
        if (objectContext != null) {
			if (language != null) {
				if (language.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a deleted record: " + language);
				}
				if (!getObjectContext().equals(language.getObjectContext())
						&& language.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException(
							"Cannot setup a relationship between two new objects in different contexts: " + this
								+ " and " + language);
				}
				language = (Language) getObjectContext().localObject(language.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, LANGUAGE_PROPERTY, true);
        }
        this.language.setValue(language);
    }

    /**
     * Read-only copy; to change membership use addToPriorLearnings or removeFromPriorLearnings.
     */
    @SuppressWarnings("unchecked")
    public List<PriorLearning> getPriorLearnings() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
        }
        return this.priorLearnings == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PriorLearning>(this.priorLearnings));
    }

    /**
     * The cross-context test looks only at NEW objects; a committed PriorLearning from another
     * context passes and is localized.
     */
    public void addToPriorLearnings(PriorLearning object) {
        if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (PriorLearning) objectContext.localObject(object.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
        }
        this.priorLearnings.add(object);
    }

    /**
     * The relationship is prepared before removal, as in the other removeFrom methods.
     */
    public void removeFromPriorLearnings(PriorLearning object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
        }
        this.priorLearnings.remove(object);
    }

    /**
     * Returns a copy, so changes made while iterating over it do not affect the iteration.
     */
    @SuppressWarnings("unchecked")
    public List<WaitingList> getWaitingLists() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        return this.waitingLists == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<WaitingList>(this.waitingLists));
    }

    /**
     * Localizes and appends a waiting-list entry with no duplicate check.
     */
    public void addToWaitingLists(WaitingList object) {
        if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (WaitingList) objectContext.localObject(object.getObjectId(), null);
			}
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        this.waitingLists.add(object);
    }

    /**
     * Removing an entry that is not present does nothing.
     */
    public void removeFromWaitingLists(WaitingList object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        this.waitingLists.remove(object);
    }

    /**
     * Insertion-ordered set of the 37 keys, the 26 attributes first and then the 11 relationships.
     * It is built once and frozen, and anything iterating it sees that order.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // LinkedHashSet keeps declaration order and would drop a repeated key.
        Set<String> propertyKeys = new LinkedHashSet<>();
        propertyKeys.add(CONCESSION_NUMBER_OBSOLETE_PROPERTY);
        propertyKeys.add(CONCESSION_TYPE_OBSOLETE_PROPERTY);
        propertyKeys.add(COUNTRY_OF_ORGIN_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(DISABILITY_TYPE_PROPERTY);
        propertyKeys.add(ENGLISH_PROFICIENCY_PROPERTY);
        propertyKeys.add(HIGHEST_SCHOOL_LEVEL_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(INDIGENOUS_STATUS_PROPERTY);
        propertyKeys.add(IS_OVERSEAS_CLIENT_PROPERTY);
        propertyKeys.add(IS_STILL_AT_SCHOOL_PROPERTY);
        propertyKeys.add(LABOUR_FORCE_STATUS_PROPERTY);
        propertyKeys.add(MEDICAL_INSURANCE_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(PASSPORT_NUMBER_PROPERTY);
        propertyKeys.add(PRIOR_EDUCATION_CODE_PROPERTY);
        propertyKeys.add(SPECIAL_NEEDS_PROPERTY);
        propertyKeys.add(STUDENT_NUMBER_PROPERTY);
        propertyKeys.add(UNIQUE_LEARNER_INDENTIFIER_PROPERTY);
        propertyKeys.add(USI_PROPERTY);
        propertyKeys.add(USI_STATUS_PROPERTY);
        propertyKeys.add(VISA_EXPIRY_DATE_PROPERTY);
        propertyKeys.add(VISA_NUMBER_PROPERTY);
        propertyKeys.add(VISA_TYPE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(YEAR_SCHOOL_COMPLETED_PROPERTY);
        propertyKeys.add(ATTACHMENT_RELATIONS_PROPERTY);
        propertyKeys.add(ATTENDANCES_PROPERTY);
        propertyKeys.add(CERTIFICATES_PROPERTY);
        propertyKeys.add(CONCESSIONS_PROPERTY);
        propertyKeys.add(CONTACT_PROPERTY);
        propertyKeys.add(COUNTRY_OF_BIRTH_PROPERTY);
        propertyKeys.add(COUNTRY_OF_RESIDENCY_PROPERTY);
        propertyKeys.add(ENROLMENTS_PROPERTY);
        propertyKeys.add(LANGUAGE_PROPERTY);
        propertyKeys.add(PRIOR_LEARNINGS_PROPERTY);
        propertyKeys.add(WAITING_LISTS_PROPERTY);
        // Wrapped read-only before it is published, so no caller can add or remove keys.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Returns the shared frozen set itself, not a copy. Being static, it is resolved through the
     * class named at the call, not the runtime class of an instance.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a key to the Java type stored under it with a chain of equals tests, so a null key
     * matches nothing and reaches the fallback. For to-many keys the element type is returned, not
     * List: enrolments gives Enrolment.class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CONCESSION_NUMBER_OBSOLETE_PROPERTY.equals(key)) {
            return String.class;
        }
        if(CONCESSION_TYPE_OBSOLETE_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if(COUNTRY_OF_ORGIN_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(DISABILITY_TYPE_PROPERTY.equals(key)) {
            return AvetmissStudentDisabilityType.class;
        }
        if(ENGLISH_PROFICIENCY_PROPERTY.equals(key)) {
            return AvetmissStudentEnglishProficiency.class;
        }
        if(HIGHEST_SCHOOL_LEVEL_PROPERTY.equals(key)) {
            return AvetmissStudentSchoolLevel.class;
        }
        if(ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(INDIGENOUS_STATUS_PROPERTY.equals(key)) {
            return AvetmissStudentIndigenousStatus.class;
        }
        if(IS_OVERSEAS_CLIENT_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if(IS_STILL_AT_SCHOOL_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if(LABOUR_FORCE_STATUS_PROPERTY.equals(key)) {
            return AvetmissStudentLabourStatus.class;
        }
        if(MEDICAL_INSURANCE_PROPERTY.equals(key)) {
            return String.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(PASSPORT_NUMBER_PROPERTY.equals(key)) {
            return String.class;
        }
        if(PRIOR_EDUCATION_CODE_PROPERTY.equals(key)) {
            return AvetmissStudentPriorEducation.class;
        }
        if(SPECIAL_NEEDS_PROPERTY.equals(key)) {
            return String.class;
        }
        if(STUDENT_NUMBER_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(UNIQUE_LEARNER_INDENTIFIER_PROPERTY.equals(key)) {
            return String.class;
        }
        if(USI_PROPERTY.equals(key)) {
            return String.class;
        }
        if(USI_STATUS_PROPERTY.equals(key)) {
            return UsiStatus.class;
        }
        if(VISA_EXPIRY_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(VISA_NUMBER_PROPERTY.equals(key)) {
            return String.class;
        }
        if(VISA_TYPE_PROPERTY.equals(key)) {
            return String.class;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(YEAR_SCHOOL_COMPLETED_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return StudentAttachmentRelation.class;
        }
        if(ATTENDANCES_PROPERTY.equals(key)) {
            return Attendance.class;
        }
        if(CERTIFICATES_PROPERTY.equals(key)) {
            return Certificate.class;
        }
        if(CONCESSIONS_PROPERTY.equals(key)) {
            return StudentConcession.class;
        }
        if(CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        if(COUNTRY_OF_BIRTH_PROPERTY.equals(key)) {
            return Country.class;
        }
        if(COUNTRY_OF_RESIDENCY_PROPERTY.equals(key)) {
            return Country.class;
        }
        if(ENROLMENTS_PROPERTY.equals(key)) {
            return Enrolment.class;
        }
        if(LANGUAGE_PROPERTY.equals(key)) {
            return Language.class;
        }
        if(PRIOR_LEARNINGS_PROPERTY.equals(key)) {
            return PriorLearning.class;
        }
        if(WAITING_LISTS_PROPERTY.equals(key)) {
            return WaitingList.class;
        }
        // Keys not listed above are answered by PersistentObject.getDataTypeForKey.
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Generic write by key; a null key is ignored. Before dispatching, it skips writes that would
     * not change the value, so no propertyChanged is raised for them; only BigDecimal, Integer,
     * String and Date values get this check.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // When both sides are non-null, equality is tested according to the type of the new value.
        // BigDecimal uses compareTo, so 1.0 replacing 1.00 counts as unchanged and is dropped.
        // Long, Boolean, enum and relationship values fall through and always reach the setter.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                // The cast assumes the stored value has the same type as the incoming one.
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String)value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Dispatches to the typed setter. The cast throws ClassCastException when the value does
        // not match the type that getDataTypeForKey reports for the key.
        if(CONCESSION_NUMBER_OBSOLETE_PROPERTY.equals(key)) {
            this.setConcessionNumberObsolete((String)value);
            return;
        }
        if(CONCESSION_TYPE_OBSOLETE_PROPERTY.equals(key)) {
            this.setConcessionTypeObsolete((Integer)value);
            return;
        }
        if(COUNTRY_OF_ORGIN_PROPERTY.equals(key)) {
            this.setCountryOfOrgin((Long)value);
            return;
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)value);
            return;
        }
        if(DISABILITY_TYPE_PROPERTY.equals(key)) {
            this.setDisabilityType((AvetmissStudentDisabilityType)value);
            return;
        }
        if(ENGLISH_PROFICIENCY_PROPERTY.equals(key)) {
            this.setEnglishProficiency((AvetmissStudentEnglishProficiency)value);
            return;
        }
        if(HIGHEST_SCHOOL_LEVEL_PROPERTY.equals(key)) {
            this.setHighestSchoolLevel((AvetmissStudentSchoolLevel)value);
            return;
        }
        // Setting the id by key is allowed and goes through setId like any other attribute.
        if(ID_PROPERTY.equals(key)) {
            this.setId((Long)value);
            return;
        }
        if(INDIGENOUS_STATUS_PROPERTY.equals(key)) {
            this.setIndigenousStatus((AvetmissStudentIndigenousStatus)value);
            return;
        }
        if(IS_OVERSEAS_CLIENT_PROPERTY.equals(key)) {
            this.setIsOverseasClient((Boolean)value);
            return;
        }
        if(IS_STILL_AT_SCHOOL_PROPERTY.equals(key)) {
            this.setIsStillAtSchool((Boolean)value);
            return;
        }
        if(LABOUR_FORCE_STATUS_PROPERTY.equals(key)) {
            this.setLabourForceStatus((AvetmissStudentLabourStatus)value);
            return;
        }
        if(MEDICAL_INSURANCE_PROPERTY.equals(key)) {
            this.setMedicalInsurance((String)value);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)value);
            return;
        }
        if(PASSPORT_NUMBER_PROPERTY.equals(key)) {
            this.setPassportNumber((String)value);
            return;
        }
        if(PRIOR_EDUCATION_CODE_PROPERTY.equals(key)) {
            this.setPriorEducationCode((AvetmissStudentPriorEducation)value);
            return;
        }
        if(SPECIAL_NEEDS_PROPERTY.equals(key)) {
            this.setSpecialNeeds((String)value);
            return;
        }
        if(STUDENT_NUMBER_PROPERTY.equals(key)) {
            this.setStudentNumber((Long)value);
            return;
        }
        if(UNIQUE_LEARNER_INDENTIFIER_PROPERTY.equals(key)) {
            this.setUniqueLearnerIndentifier((String)value);
            return;
        }
        if(USI_PROPERTY.equals(key)) {
            this.setUsi((String)value);
            return;
        }
        if(USI_STATUS_PROPERTY.equals(key)) {
            this.setUsiStatus((UsiStatus)value);
            return;
        }
        if(VISA_EXPIRY_DATE_PROPERTY.equals(key)) {
            this.setVisaExpiryDate((Date)value);
            return;
        }
        if(VISA_NUMBER_PROPERTY.equals(key)) {
            this.setVisaNumber((String)value);
            return;
        }
        if(VISA_TYPE_PROPERTY.equals(key)) {
            this.setVisaType((String)value);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long)value);
            return;
        }
        if(YEAR_SCHOOL_COMPLETED_PROPERTY.equals(key)) {
            this.setYearSchoolCompleted((Integer)value);
            return;
        }
        // To-one keys go through the checked setters, so the DELETED and cross-context rules apply
        // here as well.
        if(CONTACT_PROPERTY.equals(key)) {
            this.setContact((Contact)value);
            return;
        }
        if(COUNTRY_OF_BIRTH_PROPERTY.equals(key)) {
            this.setCountryOfBirth((Country)value);
            return;
        }
        if(COUNTRY_OF_RESIDENCY_PROPERTY.equals(key)) {
            this.setCountryOfResidency((Country)value);
            return;
        }
        if(LANGUAGE_PROPERTY.equals(key)) {
            this.setLanguage((Language)value);
            return;
        }
        
        // To-many keys are not handled here; they and any unknown key go to the superclass, so
        // list membership should be changed with addValueForKey or removeValueForKey.
        super.setValueForKey(key, value);
    }

    /**
     * Generic read by key using the same chain of tests. Each branch calls the typed getter, so
     * reads still pass through prepareForAccess, and to-many keys return the read-only snapshot
     * rather than the backing list.
     */
    @Override
    public Object getValueForKey(String key) {
        if(CONCESSION_NUMBER_OBSOLETE_PROPERTY.equals(key)) {
            return this.getConcessionNumberObsolete();
        }
        if(CONCESSION_TYPE_OBSOLETE_PROPERTY.equals(key)) {
            return this.getConcessionTypeObsolete();
        }
        if(COUNTRY_OF_ORGIN_PROPERTY.equals(key)) {
            return this.getCountryOfOrgin();
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if(DISABILITY_TYPE_PROPERTY.equals(key)) {
            return this.getDisabilityType();
        }
        if(ENGLISH_PROFICIENCY_PROPERTY.equals(key)) {
            return this.getEnglishProficiency();
        }
        if(HIGHEST_SCHOOL_LEVEL_PROPERTY.equals(key)) {
            return this.getHighestSchoolLevel();
        }
        if(ID_PROPERTY.equals(key)) {
            return this.getId();
        }
        if(INDIGENOUS_STATUS_PROPERTY.equals(key)) {
            return this.getIndigenousStatus();
        }
        if(IS_OVERSEAS_CLIENT_PROPERTY.equals(key)) {
            return this.getIsOverseasClient();
        }
        if(IS_STILL_AT_SCHOOL_PROPERTY.equals(key)) {
            return this.getIsStillAtSchool();
        }
        if(LABOUR_FORCE_STATUS_PROPERTY.equals(key)) {
            return this.getLabourForceStatus();
        }
        if(MEDICAL_INSURANCE_PROPERTY.equals(key)) {
            return this.getMedicalInsurance();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if(PASSPORT_NUMBER_PROPERTY.equals(key)) {
            return this.getPassportNumber();
        }
        if(PRIOR_EDUCATION_CODE_PROPERTY.equals(key)) {
            return this.getPriorEducationCode();
        }
        if(SPECIAL_NEEDS_PROPERTY.equals(key)) {
            return this.getSpecialNeeds();
        }
        if(STUDENT_NUMBER_PROPERTY.equals(key)) {
            return this.getStudentNumber();
        }
        if(UNIQUE_LEARNER_INDENTIFIER_PROPERTY.equals(key)) {
            return this.getUniqueLearnerIndentifier();
        }
        if(USI_PROPERTY.equals(key)) {
            return this.getUsi();
        }
        if(USI_STATUS_PROPERTY.equals(key)) {
            return this.getUsiStatus();
        }
        if(VISA_EXPIRY_DATE_PROPERTY.equals(key)) {
            return this.getVisaExpiryDate();
        }
        if(VISA_NUMBER_PROPERTY.equals(key)) {
            return this.getVisaNumber();
        }
        if(VISA_TYPE_PROPERTY.equals(key)) {
            return this.getVisaType();
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }
        if(YEAR_SCHOOL_COMPLETED_PROPERTY.equals(key)) {
            return this.getYearSchoolCompleted();
        }
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return this.getAttachmentRelations();
        }
        if(ATTENDANCES_PROPERTY.equals(key)) {
            return this.getAttendances();
        }
        if(CERTIFICATES_PROPERTY.equals(key)) {
            return this.getCertificates();
        }
        if(CONCESSIONS_PROPERTY.equals(key)) {
            return this.getConcessions();
        }
        if(CONTACT_PROPERTY.equals(key)) {
            return this.getContact();
        }
        if(COUNTRY_OF_BIRTH_PROPERTY.equals(key)) {
            return this.getCountryOfBirth();
        }
        if(COUNTRY_OF_RESIDENCY_PROPERTY.equals(key)) {
            return this.getCountryOfResidency();
        }
        if(ENROLMENTS_PROPERTY.equals(key)) {
            return this.getEnrolments();
        }
        if(LANGUAGE_PROPERTY.equals(key)) {
            return this.getLanguage();
        }
        if(PRIOR_LEARNINGS_PROPERTY.equals(key)) {
            return this.getPriorLearnings();
        }
        if(WAITING_LISTS_PROPERTY.equals(key)) {
            return this.getWaitingLists();
        }
        
        // Keys not declared in this class, and a null key, are answered by the superclass.
        return super.getValueForKey(key);
    }

    /**
     * Adds to a to-many relationship by key, ignoring a null key and any value already present.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // Reads the current snapshot through getValueForKey, which also faults the list in; the
        // unchecked cast assumes the key names a to-many relationship. Each existing element's
        // equals is tested, so adding the same Enrolment twice leaves one entry: the second call
        // finds it and returns.
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Dispatches to the checked addTo method, which applies the cross-context rule and
        // localizes the object after this duplicate test. Because the test compares the caller's
        // instance with context-local ones, it depends on their equals.
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            this.addToAttachmentRelations((StudentAttachmentRelation)aValue);
            return;
        }
        if(ATTENDANCES_PROPERTY.equals(aKey)) {
            this.addToAttendances((Attendance)aValue);
            return;
        }
        if(CERTIFICATES_PROPERTY.equals(aKey)) {
            this.addToCertificates((Certificate)aValue);
            return;
        }
        if(CONCESSIONS_PROPERTY.equals(aKey)) {
            this.addToConcessions((StudentConcession)aValue);
            return;
        }
        if(ENROLMENTS_PROPERTY.equals(aKey)) {
            this.addToEnrolments((Enrolment)aValue);
            return;
        }
        if(PRIOR_LEARNINGS_PROPERTY.equals(aKey)) {
            this.addToPriorLearnings((PriorLearning)aValue);
            return;
        }
        if(WAITING_LISTS_PROPERTY.equals(aKey)) {
            this.addToWaitingLists((WaitingList)aValue);
            return;
        }
        
        // Any other key goes to the superclass.
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Removes from a to-many relationship by key, with no presence check, because removing an
     * absent element changes nothing. A null key is ignored.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        if(ATTACHMENT_RELATIONS_PROPERTY.equals(aKey)) {
            this.removeFromAttachmentRelations((StudentAttachmentRelation)aValue);
            return;
        }
        if(ATTENDANCES_PROPERTY.equals(aKey)) {
            this.removeFromAttendances((Attendance)aValue);
            return;
        }
        if(CERTIFICATES_PROPERTY.equals(aKey)) {
            this.removeFromCertificates((Certificate)aValue);
            return;
        }
        if(CONCESSIONS_PROPERTY.equals(aKey)) {
            this.removeFromConcessions((StudentConcession)aValue);
            return;
        }
        if(ENROLMENTS_PROPERTY.equals(aKey)) {
            this.removeFromEnrolments((Enrolment)aValue);
            return;
        }
        if(PRIOR_LEARNINGS_PROPERTY.equals(aKey)) {
            this.removeFromPriorLearnings((PriorLearning)aValue);
            return;
        }
        if(WAITING_LISTS_PROPERTY.equals(aKey)) {
            this.removeFromWaitingLists((WaitingList)aValue);
            return;
        }
        // Other keys are left to the superclass.
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds one failure for each over-long string attribute and keeps going, so several fields can
     * fail in one pass; null values pass. Limits are inclusive: a usi of exactly 64 characters
     * passes, while 65 adds a failure on usi. Length is counted as String.length counts it, in
     * UTF-16 code units, so a character outside the basic plane counts as two.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // Each check goes through the getter, so a hollow object is loaded before it is measured.
        if (this.getConcessionNumberObsolete() != null
                && this.getConcessionNumberObsolete().length() > 32) {
            result.addFailure(ValidationFailure.validationFailure(this, CONCESSION_NUMBER_OBSOLETE_PROPERTY,
                    "The maximum width for this field is 32."));
        }
        if (this.getMedicalInsurance() != null
                && this.getMedicalInsurance().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, MEDICAL_INSURANCE_PROPERTY,
                    "The maximum width for this field is 500."));
        }
        if (this.getPassportNumber() != null
                && this.getPassportNumber().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, PASSPORT_NUMBER_PROPERTY,
                    "The maximum width for this field is 100."));
        }
        // 32000 is the largest limit checked here.
        if (this.getSpecialNeeds() != null
                && this.getSpecialNeeds().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, SPECIAL_NEEDS_PROPERTY,
                    "The maximum width for this field is 32000."));
        }
        // 10 is the tightest limit checked here.
        if (this.getUniqueLearnerIndentifier() != null
                && this.getUniqueLearnerIndentifier().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, UNIQUE_LEARNER_INDENTIFIER_PROPERTY,
                    "The maximum width for this field is 10."));
        }
        if (this.getUsi() != null
                && this.getUsi().length() > 64) {
            result.addFailure(ValidationFailure.validationFailure(this, USI_PROPERTY,
                    "The maximum width for this field is 64."));
        }
        if (this.getVisaNumber() != null
                && this.getVisaNumber().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, VISA_NUMBER_PROPERTY,
                    "The maximum width for this field is 100."));
        }
        if (this.getVisaType() != null
                && this.getVisaType().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, VISA_TYPE_PROPERTY,
                    "The maximum width for this field is 500."));
        }

        // Superclass checks run last and add to the same result, so failures from both levels are
        // reported together.
        super.validateForSave(result);
    }
}
