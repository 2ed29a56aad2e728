/*
 * Holds the stored fields and relationships of a qualification record and routes every read and
 * write through the attached object context whenever one is set. Each getter first asks the
 * context to prepare the property, and each setter also reports the old and new values back to it.
 * The four to-many lists and the to-one training package follow the same pattern, with extra
 * checks that a related object belongs to this context. A string-keyed layer maps property names
 * onto those accessors so generic code can read, write, add and remove by name. validateForSave
 * adds width checks on six text fields, then hands over to the parent's validation.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.QualificationType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PriorLearning;
import ish.oncourse.cayenne.TrainingPackage;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Superclass for the <code>Qualification</code> entity.
 *
 */
public abstract class _Qualification extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * Property names used by the accessors and the validation messages. The key-based dispatch
	 * methods below compare against string literals, not these constants, so renaming one here
	 * alone would leave those branches matching the old name.
	 */
	public static final String ANZSCO_PROPERTY = "anzsco";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String FIELD_OF_EDUCATION_PROPERTY = "fieldOfEducation";
	public static final String ID_PROPERTY = "id";
	public static final String IS_OFFERED_PROPERTY = "isOffered";
	public static final String LEVEL_PROPERTY = "level";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NATIONAL_CODE_PROPERTY = "nationalCode";
	public static final String NEW_APPRENTICESHIP_PROPERTY = "newApprenticeship";
	public static final String NOMINAL_HOURS_PROPERTY = "nominalHours";
	public static final String REVIEW_DATE_PROPERTY = "reviewDate";
	public static final String TITLE_PROPERTY = "title";
	public static final String TYPE_PROPERTY = "type";
	public static final String WILLOW_ID_PROPERTY = "willowId";

	/**
	 * Relationship property names: the first four are to-many lists, and trainingPackage is a
	 * single related object held in a ValueHolder.
	 */
	public static final String CERTIFICATES_PROPERTY = "certificates";
	public static final String COURSES_PROPERTY = "courses";
	public static final String DEFAULT_MODULES_PROPERTY = "defaultModules";
	public static final String PRIOR_LEARNINGS_PROPERTY = "priorLearnings";
	public static final String TRAINING_PACKAGE_PROPERTY = "trainingPackage";

	/**
	 * Every property name, attributes first and then relationships. The LinkedHashSet keeps this
	 * insertion order for anyone iterating, and the unmodifiable wrapper stops callers of
	 * getEntityPropertyKeys from changing the shared set.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add("anzsco");
		propertyKeys.add("createdOn");
		propertyKeys.add("fieldOfEducation");
		propertyKeys.add("id");
		propertyKeys.add("isOffered");
		propertyKeys.add("level");
		propertyKeys.add("modifiedOn");
		propertyKeys.add("nationalCode");
		propertyKeys.add("newApprenticeship");
		propertyKeys.add("nominalHours");
		propertyKeys.add("reviewDate");
		propertyKeys.add("title");
		propertyKeys.add("type");
		propertyKeys.add("willowId");
		propertyKeys.add("certificates");
		propertyKeys.add("courses");
		propertyKeys.add("defaultModules");
		propertyKeys.add("priorLearnings");
		propertyKeys.add("trainingPackage");
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	/**
	 * Backing fields for the attributes; the accessors below read and write them with context
	 * notification around each access.
	 */
	protected String anzsco;
	protected Date createdOn;
	protected String fieldOfEducation;
	protected Long id;
	protected Boolean isOffered;
	protected String level;
	protected Date modifiedOn;
	protected String nationalCode;
	protected String newApprenticeship;
	protected BigDecimal nominalHours;
	protected Date reviewDate;
	protected String title;
	protected QualificationType type;
	protected Long willowId;

	/**
	 * Backing lists for the to-many relationships. The getters treat null as empty, but the add
	 * and remove methods call the list directly, so each list has to be present before those run.
	 */
	protected List<Certificate> certificates;
	protected List<Course> courses;
	protected List<Module> defaultModules;
	protected List<PriorLearning> priorLearnings;
	/**
	 * The to-one relationship is kept in a ValueHolder, so its getter and setter go through
	 * getValue and setValue rather than a plain field.
	 */
	protected ValueHolder trainingPackage;

	/**
	 * The context prepares the attribute before the field is read; the false argument is passed
	 * for every plain attribute, while the relationship getters pass true. With no context the
	 * field is returned unchanged, and every attribute getter below follows this shape.
	 */
	public String getAnzsco() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ANZSCO_PROPERTY, false);
		}
		return this.anzsco;
	}

	/**
	 * The old value is captured before assignment because it is lost afterwards, and both values
	 * go to propertyChanged so the context can record the change. Every attribute setter below
	 * keeps this prepare, assign, notify order.
	 */
	public void setAnzsco(String anzsco) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ANZSCO_PROPERTY, false);
		}
		Object old = this.anzsco;
		this.anzsco = anzsco;

		if (objectContext != null) {
			objectContext.propertyChanged(this, ANZSCO_PROPERTY, old, anzsco);
		}
	}

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return this.createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object old = this.createdOn;
		this.createdOn = createdOn;

		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
		}
	}

	public String getFieldOfEducation() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
		}
		return this.fieldOfEducation;
	}

	public void setFieldOfEducation(String fieldOfEducation) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
		}
		Object old = this.fieldOfEducation;
		this.fieldOfEducation = fieldOfEducation;

		if (objectContext != null) {
			objectContext.propertyChanged(this, FIELD_OF_EDUCATION_PROPERTY, old, fieldOfEducation);
		}
	}

	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return this.id;
	}

	public void setId(Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object old = this.id;
		this.id = id;

		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, old, id);
		}
	}

	public Boolean getIsOffered() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_OFFERED_PROPERTY, false);
		}
		return this.isOffered;
	}

	public void setIsOffered(Boolean isOffered) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_OFFERED_PROPERTY, false);
		}
		Object old = this.isOffered;
		this.isOffered = isOffered;

		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_OFFERED_PROPERTY, old, isOffered);
		}
	}

	public String getLevel() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LEVEL_PROPERTY, false);
		}
		return this.level;
	}

	public void setLevel(String level) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LEVEL_PROPERTY, false);
		}
		Object old = this.level;
		this.level = level;

		if (objectContext != null) {
			objectContext.propertyChanged(this, LEVEL_PROPERTY, old, level);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return this.modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object old = this.modifiedOn;
		this.modifiedOn = modifiedOn;

		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
		}
	}

	public String getNationalCode() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NATIONAL_CODE_PROPERTY, false);
		}
		return this.nationalCode;
	}

	public void setNationalCode(String nationalCode) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NATIONAL_CODE_PROPERTY, false);
		}
		Object old = this.nationalCode;
		this.nationalCode = nationalCode;

		if (objectContext != null) {
			objectContext.propertyChanged(this, NATIONAL_CODE_PROPERTY, old, nationalCode);
		}
	}

	public String getNewApprenticeship() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NEW_APPRENTICESHIP_PROPERTY, false);
		}
		return this.newApprenticeship;
	}

	public void setNewApprenticeship(String newApprenticeship) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NEW_APPRENTICESHIP_PROPERTY, false);
		}
		Object old = this.newApprenticeship;
		this.newApprenticeship = newApprenticeship;

		if (objectContext != null) {
			objectContext.propertyChanged(this, NEW_APPRENTICESHIP_PROPERTY, old, newApprenticeship);
		}
	}

	public BigDecimal getNominalHours() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOMINAL_HOURS_PROPERTY, false);
		}
		return this.nominalHours;
	}

	public void setNominalHours(BigDecimal nominalHours) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOMINAL_HOURS_PROPERTY, false);
		}
		Object old = this.nominalHours;
		this.nominalHours = nominalHours;

		if (objectContext != null) {
			objectContext.propertyChanged(this, NOMINAL_HOURS_PROPERTY, old, nominalHours);
		}
	}

	public Date getReviewDate() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REVIEW_DATE_PROPERTY, false);
		}
		return this.reviewDate;
	}

	public void setReviewDate(Date reviewDate) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REVIEW_DATE_PROPERTY, false);
		}
		Object old = this.reviewDate;
		this.reviewDate = reviewDate;

		if (objectContext != null) {
			objectContext.propertyChanged(this, REVIEW_DATE_PROPERTY, old, reviewDate);
		}
	}

	public String getTitle() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
		return this.title;
	}

	public void setTitle(String title) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
		Object old = this.title;
		this.title = title;

		if (objectContext != null) {
			objectContext.propertyChanged(this, TITLE_PROPERTY, old, title);
		}
	}

	public QualificationType getType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		return this.type;
	}

	public void setType(QualificationType type) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		Object old = this.type;
		this.type = type;

		if (objectContext != null) {
			objectContext.propertyChanged(this, TYPE_PROPERTY, old, type);
		}
	}

	public Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return this.willowId;
	}

	public void setWillowId(Long willowId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		Object old = this.willowId;
		this.willowId = willowId;

		if (objectContext != null) {
			objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, old, willowId);
		}
	}

	/**
	 * Returns a read-only copy taken at call time, so callers cannot alter the relationship
	 * through it. A list already handed out does not see later adds or removes, and a null field
	 * yields an empty list.
	 */
	public List<Certificate> getCertificates() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
		}
		return certificates == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Certificate>(certificates));
	}

	/**
	 * With a context attached, a non-null object is replaced by its instance in this object's
	 * context, looked up by object id, before it is added. An object from another context whose
	 * persistence state is 2, which the message calls NEW, is refused with
	 * IllegalArgumentException. With no context, the object, even null, is added as given.
	 */
	public void addToCertificates(Certificate object) {
		if (objectContext != null) {
			if (object != null) {
				if (!(this.getObjectContext().equals(object.getObjectContext())) && object.getPersistenceState() == 2)
						throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);

				// The parameter is reassigned here, so the list receives the local instance found
				// by id, not the caller's instance.
				object = (Certificate) objectContext.localObject(object.getObjectId(), null);
				}
			objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
		}
		certificates.add(object);
	}

	/**
	 * Removes by equality straight from the backing list, with no context check or local lookup;
	 * an absent object leaves the list unchanged.
	 */
	public void removeFromCertificates(Certificate object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
		}
		certificates.remove(object);
	}

	/**
	 * Read-only snapshot of the courses, built the same way as for certificates; a null field
	 * gives an empty list.
	 */
	public List<Course> getCourses() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSES_PROPERTY, true);
		}
		return courses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Course>(courses));
	}

	/**
	 * Same context check and local lookup by id as addToCertificates, applied to courses.
	 */
	public void addToCourses(Course object) {
		if (objectContext != null) {
			if (object != null) {
				if (!(this.getObjectContext().equals(object.getObjectContext())) && object.getPersistenceState() == 2)
						throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);

				object = (Course) objectContext.localObject(object.getObjectId(), null);
				}
			objectContext.prepareForAccess(this, COURSES_PROPERTY, true);
		}
		courses.add(object);
	}

	public void removeFromCourses(Course object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSES_PROPERTY, true);
		}
		courses.remove(object);
	}

	/**
	 * Read-only snapshot of the default modules; a null field gives an empty list.
	 */
	public List<Module> getDefaultModules() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DEFAULT_MODULES_PROPERTY, true);
		}
		return defaultModules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Module>(defaultModules));
	}

	/**
	 * Same new-object check and local lookup as the other add methods, applied to default modules.
	 */
	public void addToDefaultModules(Module object) {
		if (objectContext != null) {
			if (object != null) {
				if (!(this.getObjectContext().equals(object.getObjectContext())) && object.getPersistenceState() == 2)
						throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);

				object = (Module) objectContext.localObject(object.getObjectId(), null);
				}
			objectContext.prepareForAccess(this, DEFAULT_MODULES_PROPERTY, true);
		}
		defaultModules.add(object);
	}

	public void removeFromDefaultModules(Module object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DEFAULT_MODULES_PROPERTY, true);
		}
		defaultModules.remove(object);
	}

	/**
	 * Read-only snapshot of the prior learnings; a null field gives an empty list.
	 */
	public List<PriorLearning> getPriorLearnings() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
		}
		return priorLearnings == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PriorLearning>(priorLearnings));
	}

	/**
	 * Same new-object check and local lookup as the other add methods, applied to prior learnings.
	 */
	public void addToPriorLearnings(PriorLearning object) {
		if (objectContext != null) {
			if (object != null) {
				if (!(this.getObjectContext().equals(object.getObjectContext())) && object.getPersistenceState() == 2)
						throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);

				object = (PriorLearning) objectContext.localObject(object.getObjectId(), null);
				}
			objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
		}
		priorLearnings.add(object);
	}

	public void removeFromPriorLearnings(PriorLearning object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
		}
		priorLearnings.remove(object);
	}

	/**
	 * Passes true as the relationship getters do, then reads the related package out of the
	 * ValueHolder.
	 */
	public TrainingPackage getTrainingPackage() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TRAINING_PACKAGE_PROPERTY, true);
		}
		return (TrainingPackage) trainingPackage.getValue();
	}

	/**
	 * A package in state 6, which the message calls deleted, is refused even when it sits in this
	 * context. A package in state 2 (new) from another context is also refused. Otherwise the
	 * package is swapped for its instance in this context. Passing null skips every check and
	 * clears the holder.
	 */
	public void setTrainingPackage(TrainingPackage trainingPackage) {
		if (objectContext != null) {
			if (trainingPackage != null) {
				if (trainingPackage.getPersistenceState() == 6)
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + trainingPackage);
				else if (!(this.getObjectContext().equals(trainingPackage.getObjectContext())) && trainingPackage.getPersistenceState() == 2)
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + trainingPackage);

				// Reassigning the parameter means the holder on the last line stores the local
				// instance, not the one the caller passed.
				trainingPackage = (TrainingPackage) this.getObjectContext().localObject(trainingPackage.getObjectId(), null);
				}
			objectContext.prepareForAccess(this, TRAINING_PACKAGE_PROPERTY, true);
		}
		this.trainingPackage.setValue(trainingPackage);
	}

	/**
	 * Returns the shared unmodifiable set itself, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * For the to-many keys this returns the element class, for example Certificate for
	 * certificates, not List. Keys not listed here, including null, fall through to
	 * PersistentObject's version.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if ("anzsco".equals(key)) {
			return String.class;
		} else if ("createdOn".equals(key)) {
			return Date.class;
		} else if ("fieldOfEducation".equals(key)) {
			return String.class;
		} else if ("id".equals(key)) {
				return Long.class;
		} else if ("isOffered".equals(key)) {
			return Boolean.class;
		} else if ("level".equals(key)) {
			return String.class;
		} else if ("modifiedOn".equals(key)) {
			return Date.class;
		} else if ("nationalCode".equals(key)) {
			return String.class;
		} else if ("newApprenticeship".equals(key)) {
			return String.class;
		} else if ("nominalHours".equals(key)) {
			return BigDecimal.class;
		} else if ("reviewDate".equals(key)) {
			return Date.class;
		} else if ("title".equals(key)) {
			return String.class;
		} else if ("type".equals(key)) {
			return QualificationType.class;
		} else if ("willowId".equals(key)) {
				return Long.class;
		} else if ("certificates".equals(key)) {
			return Certificate.class;
		} else if ("courses".equals(key)) {
			return Course.class;
		} else if ("defaultModules".equals(key)) {
			return Module.class;
		} else if ("priorLearnings".equals(key)) {
			return PriorLearning.class;
		} else if ("trainingPackage".equals(key)) {
			return TrainingPackage.class;
		} else {
			return PersistentObject.getDataTypeForKey(key);
		}
	}

	/**
	 * Skips the write when the new value matches the current one, so the context is not told of a
	 * change that did not happen. For example, BigDecimal 1.0 against a stored 1.00 compares equal
	 * by compareTo and returns early, although equals would see different scales. Only BigDecimal,
	 * Integer, String and Date get this test; a Long, Boolean or QualificationType value goes on
	 * to its setter.
	 */
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		} else if (value != null && getValueForKey(key) != null) {
			if (value instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof Integer) {
				if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof String) {
				if (((String) value).equals((String) getValueForKey(key))) {
					return;
				}
			} else if (value instanceof Date) {
				if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if (value == null && getValueForKey(key) == null) {
			return;
		}

		// Only attributes and trainingPackage are dispatched here. The to-many keys and unknown
		// keys are passed to the parent's setValueForKey.
		if ("anzsco".equals(key)) {
			setAnzsco((String) value);
			return;
		} else if ("createdOn".equals(key)) {
			setCreatedOn((Date) value);
			return;
		} else if ("fieldOfEducation".equals(key)) {
			setFieldOfEducation((String) value);
			return;
		} else if ("id".equals(key)) {
			setId((Long) value);
			return;
		} else if ("isOffered".equals(key)) {
			setIsOffered((Boolean) value);
			return;
		} else if ("level".equals(key)) {
			setLevel((String) value);
			return;
		} else if ("modifiedOn".equals(key)) {
			setModifiedOn((Date) value);
			return;
		} else if ("nationalCode".equals(key)) {
			setNationalCode((String) value);
			return;
		} else if ("newApprenticeship".equals(key)) {
			setNewApprenticeship((String) value);
			return;
		} else if ("nominalHours".equals(key)) {
			setNominalHours((BigDecimal) value);
			return;
		} else if ("reviewDate".equals(key)) {
			setReviewDate((Date) value);
			return;
		} else if ("title".equals(key)) {
			setTitle((String) value);
			return;
		} else if ("type".equals(key)) {
			setType((QualificationType) value);
			return;
		} else if ("willowId".equals(key)) {
			setWillowId((Long) value);
			return;
		} else if ("trainingPackage".equals(key)) {
			setTrainingPackage((TrainingPackage) value);
			return;
		}

		super.setValueForKey(key, value);
	}

	/**
	 * Each key maps to its getter, so reads by name get the same context preparation. Relationship
	 * keys return the read-only copies, and any other key goes to the parent.
	 */
	public Object getValueForKey(String key) {
		if ("anzsco".equals(key)) {
			return getAnzsco();
		} else if ("createdOn".equals(key)) {
			return getCreatedOn();
		} else if ("fieldOfEducation".equals(key)) {
			return getFieldOfEducation();
		} else if ("id".equals(key)) {
			return getId();
		} else if ("isOffered".equals(key)) {
			return getIsOffered();
		} else if ("level".equals(key)) {
			return getLevel();
		} else if ("modifiedOn".equals(key)) {
			return getModifiedOn();
		} else if ("nationalCode".equals(key)) {
			return getNationalCode();
		} else if ("newApprenticeship".equals(key)) {
			return getNewApprenticeship();
		} else if ("nominalHours".equals(key)) {
			return getNominalHours();
		} else if ("reviewDate".equals(key)) {
			return getReviewDate();
		} else if ("title".equals(key)) {
			return getTitle();
		} else if ("type".equals(key)) {
			return getType();
		} else if ("willowId".equals(key)) {
			return getWillowId();
		} else if ("certificates".equals(key)) {
			return getCertificates();
		} else if ("courses".equals(key)) {
			return getCourses();
		} else if ("defaultModules".equals(key)) {
			return getDefaultModules();
		} else if ("priorLearnings".equals(key)) {
			return getPriorLearnings();
		} else if ("trainingPackage".equals(key)) {
			return getTrainingPackage();
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * Reads the current list by key and returns without adding if any element equals the value.
	 * For example, with A and B present, adding A again stops at i=0. The addTo methods called
	 * below do no such check themselves, so this is where duplicates are kept out when adding by
	 * name.
	 */
	public void addValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		} else {
			List<Object> list = (List<Object>) getValueForKey(aKey);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).equals(aValue))
						return;
				}
			}
		}
		// Only the four to-many keys are dispatched; any other key reaches the parent's
		// addValueForKey after the duplicate scan.
		if ("certificates".equals(aKey)) {
			addToCertificates((Certificate) aValue);
			return;
		} else if ("courses".equals(aKey)) {
			addToCourses((Course) aValue);
			return;
		} else if ("defaultModules".equals(aKey)) {
			addToDefaultModules((Module) aValue);
			return;
		} else if ("priorLearnings".equals(aKey)) {
			addToPriorLearnings((PriorLearning) aValue);
			return;
		}

		super.addValueForKey(aKey, aValue);
	}

	/**
	 * Unlike addValueForKey, there is no membership scan first; a value that is not in the list
	 * leaves it unchanged through the list's own remove.
	 */
	public void removeValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		} else if ("certificates".equals(aKey)) {
			removeFromCertificates((Certificate) aValue);
			return;
		} else if ("courses".equals(aKey)) {
			removeFromCourses((Course) aValue);
			return;
		} else if ("defaultModules".equals(aKey)) {
			removeFromDefaultModules((Module) aValue);
			return;
		} else if ("priorLearnings".equals(aKey)) {
			removeFromPriorLearnings((PriorLearning) aValue);
			return;
		}

		super.removeValueForKey(aKey, aValue);
	}

	/**
	 * Adds one failure for each text field longer than its width: 6 for anzsco and
	 * fieldOfEducation, 12 for nationalCode, 50 for newApprenticeship, 255 for level and title. A
	 * null value passes. A seven-character anzsco fails, while six characters pass. Every check
	 * runs, so one save can collect several failures in the same result.
	 */
	public void validateForSave(ValidationResult result) {
		if (getAnzsco() != null && getAnzsco().length() > 6) {
			result.addFailure(ValidationFailure.validationFailure(this, ANZSCO_PROPERTY, "The maximum width for this field is 6."));
		}

		if (getFieldOfEducation() != null && getFieldOfEducation().length() > 6) {
			result.addFailure(ValidationFailure.validationFailure(this, FIELD_OF_EDUCATION_PROPERTY, "The maximum width for this field is 6."));
		}

		if (getLevel() != null && getLevel().length() > 255) {
			result.addFailure(ValidationFailure.validationFailure(this, LEVEL_PROPERTY, "The maximum width for this field is 255."));
		}

		if (getNationalCode() != null && getNationalCode().length() > 12) {
			result.addFailure(ValidationFailure.validationFailure(this, NATIONAL_CODE_PROPERTY, "The maximum width for this field is 12."));
		}

		if (getNewApprenticeship() != null && getNewApprenticeship().length() > 50) {
			result.addFailure(ValidationFailure.validationFailure(this, NEW_APPRENTICESHIP_PROPERTY, "The maximum width for this field is 50."));
		}

		if (getTitle() != null && getTitle().length() > 255) {
			result.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The maximum width for this field is 255."));
		}

		// The parent's validation runs after these width checks and adds its failures to the same
		// result.
		super.validateForSave(result);
	}

}
