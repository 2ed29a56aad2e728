/*
 * Holds the persistent state of a module record: nine scalar attributes, two to-one links kept in
 * ValueHolders, and five to-many lists, all tied to the Cayenne ObjectContext inherited as
 * objectContext. Each typed getter first asks the context to prepare the property, so an unfetched
 * record or relationship is loaded before it is read. Each scalar setter reports the old and new
 * value through propertyChanged so the context can track the edit. The key-based methods map
 * property-name strings onto those typed accessors, so generic code can read, set, add and remove
 * by name, and they fall back to PersistentObject for any other key. When objectContext is null,
 * the accessors touch only the fields.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseModule;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.SessionModule;
import ish.oncourse.cayenne.TrainingPackage;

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
 * Generated base of Module: a module or unit of competency of the national register.
 */
public abstract class _Module extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are passed to prepareForAccess and propertyChanged, and the key-based methods
	 * match incoming keys against them with equals.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String FIELD_OF_EDUCATION_PROPERTY = "fieldOfEducation";
	public static final String ID_PROPERTY = "id";
	public static final String IS_MODULE_PROPERTY = "isModule";
	public static final String IS_OFFERED_PROPERTY = "isOffered";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NATIONAL_CODE_PROPERTY = "nationalCode";
	public static final String NOMINAL_HOURS_PROPERTY = "nominalHours";
	public static final String TITLE_PROPERTY = "title";
	public static final String DEFAULT_QUALIFICATION_PROPERTY = "defaultQualification";
	public static final String TRAINING_PACKAGE_PROPERTY = "trainingPackage";
	public static final String COURSE_MODULES_PROPERTY = "courseModules";
	public static final String OUTCOMES_PROPERTY = "outcomes";
	public static final String SESSION_MODULES_PROPERTY = "sessionModules";
	public static final String COURSES_PROPERTY = "courses";
	public static final String SESSIONS_PROPERTY = "sessions";

	/**
	 * Holds every property name in declaration order: the LinkedHashSet keeps that order for
	 * iteration, and the unmodifiable wrapper stops callers from altering this shared static set.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(FIELD_OF_EDUCATION_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(IS_MODULE_PROPERTY);
		properties.add(IS_OFFERED_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NATIONAL_CODE_PROPERTY);
		properties.add(NOMINAL_HOURS_PROPERTY);
		properties.add(TITLE_PROPERTY);
		properties.add(DEFAULT_QUALIFICATION_PROPERTY);
		properties.add(TRAINING_PACKAGE_PROPERTY);
		properties.add(COURSE_MODULES_PROPERTY);
		properties.add(OUTCOMES_PROPERTY);
		properties.add(SESSION_MODULES_PROPERTY);
		properties.add(COURSES_PROPERTY);
		properties.add(SESSIONS_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * These are backing fields for the attributes. Read them through the getters, because a record
	 * its context has not yet fetched may not hold the stored value here until prepareForAccess
	 * runs.
	 */
	protected Date createdOn;
	protected String fieldOfEducation;
	protected Long id;
	protected Boolean isModule;
	protected Boolean isOffered;
	protected Date modifiedOn;
	protected String nationalCode;
	protected BigDecimal nominalHours;
	protected String title;
	/**
	 * To-one links are kept in ValueHolder objects rather than as direct references, so a target
	 * is read through getValue and replaced through setValue.
	 */
	protected ValueHolder defaultQualification;
	protected ValueHolder trainingPackage;
	/**
	 * These are the live to-many lists. The getters never hand them out directly; they return
	 * read-only copies.
	 */
	protected List<CourseModule> courseModules;
	protected List<Outcome> outcomes;
	protected List<SessionModule> sessionModules;
	protected List<Course> courses;
	protected List<Session> sessions;

	/**
	 * Lets the context load this record first if it is still unfetched, so the returned value is
	 * the stored one. Attribute getters pass false as the last argument, and relationship getters
	 * pass true.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * Preparing the property before capturing oldValue makes the reported old value the stored
	 * one. propertyChanged then receives both values so the context can mark the record modified.
	 * Every attribute setter repeats these three steps in this order.
	 */
	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		// With no context, the new value is only kept in the field and nothing is reported.
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public String getFieldOfEducation() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
		}
		return fieldOfEducation;
	}

	public void setFieldOfEducation(String fieldOfEducation) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
		}
		Object oldValue = this.fieldOfEducation;
		this.fieldOfEducation = fieldOfEducation;
		if (objectContext != null) {
			objectContext.propertyChanged(this, FIELD_OF_EDUCATION_PROPERTY, oldValue, fieldOfEducation);
		}
	}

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
	 * Returns the Boolean wrapper, so null is possible, and unboxing it without a check throws
	 * NullPointerException.
	 */
	public Boolean getIsModule() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_MODULE_PROPERTY, false);
		}
		return isModule;
	}

	public void setIsModule(Boolean isModule) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_MODULE_PROPERTY, false);
		}
		Object oldValue = this.isModule;
		this.isModule = isModule;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_MODULE_PROPERTY, oldValue, isModule);
		}
	}

	public Boolean getIsOffered() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_OFFERED_PROPERTY, false);
		}
		return isOffered;
	}

	public void setIsOffered(Boolean isOffered) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_OFFERED_PROPERTY, false);
		}
		Object oldValue = this.isOffered;
		this.isOffered = isOffered;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_OFFERED_PROPERTY, oldValue, isOffered);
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

	public String getNationalCode() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NATIONAL_CODE_PROPERTY, false);
		}
		return nationalCode;
	}

	public void setNationalCode(String nationalCode) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NATIONAL_CODE_PROPERTY, false);
		}
		Object oldValue = this.nationalCode;
		this.nationalCode = nationalCode;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NATIONAL_CODE_PROPERTY, oldValue, nationalCode);
		}
	}

	public BigDecimal getNominalHours() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOMINAL_HOURS_PROPERTY, false);
		}
		return nominalHours;
	}

	/**
	 * The value is stored as given, scale included. setValueForKey is where 1.5 and 1.50 are
	 * treated as equal.
	 */
	public void setNominalHours(BigDecimal nominalHours) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOMINAL_HOURS_PROPERTY, false);
		}
		Object oldValue = this.nominalHours;
		this.nominalHours = nominalHours;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NOMINAL_HOURS_PROPERTY, oldValue, nominalHours);
		}
	}

	public String getTitle() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
		return title;
	}

	public void setTitle(String title) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
		}
		Object oldValue = this.title;
		this.title = title;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TITLE_PROPERTY, oldValue, title);
		}
	}

	/**
	 * Reads the target from the holder after the context has prepared the relationship. The cast
	 * relies on the setters of this class only ever storing Qualification values there.
	 */
	public Qualification getDefaultQualification() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DEFAULT_QUALIFICATION_PROPERTY, true);
		}
		return (Qualification) defaultQualification.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setDefaultQualification(Qualification defaultQualification) {
		// All checks run before the holder is touched, so a refused target leaves the current link
		// unchanged.
		if (objectContext != null) {
			if (defaultQualification != null) {
				if (defaultQualification.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + defaultQualification);
				}
				// Example: a qualification fetched and committed in another context passes this
				// test and is swapped below for the instance with the same ObjectId in this
				// context. A NEW one from that context has not been committed, so it cannot be
				// looked up here by its id.
				if (!getObjectContext().equals(defaultQualification.getObjectContext()) && defaultQualification.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + defaultQualification);
				}
				// Reassigning the parameter means the holder stores this context's instance, not
				// the caller's object from elsewhere.
				defaultQualification = (Qualification) getObjectContext().localObject(defaultQualification.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, DEFAULT_QUALIFICATION_PROPERTY, true);
		}
		// This also runs without a context, in which case the argument is stored exactly as
		// passed, unchecked.
		this.defaultQualification.setValue(defaultQualification);
	}

	public TrainingPackage getTrainingPackage() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TRAINING_PACKAGE_PROPERTY, true);
		}
		return (TrainingPackage) trainingPackage.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setTrainingPackage(TrainingPackage trainingPackage) {
		if (objectContext != null) {
			if (trainingPackage != null) {
				if (trainingPackage.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + trainingPackage);
				}
				if (!getObjectContext().equals(trainingPackage.getObjectContext()) && trainingPackage.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + trainingPackage);
				}
				// This is the same localizing step as for the default qualification, so with a
				// context present the stored package belongs to this record's context.
				trainingPackage = (TrainingPackage) getObjectContext().localObject(trainingPackage.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TRAINING_PACKAGE_PROPERTY, true);
		}
		this.trainingPackage.setValue(trainingPackage);
	}

	/**
	 * Returns a snapshot: the list is copied and wrapped read-only, so a caller cannot change the
	 * relationship through it and can keep iterating while addToCourseModules or
	 * removeFromCourseModules alters the live list. A null field gives an empty list instead of
	 * null.
	 */
	public List<CourseModule> getCourseModules() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_MODULES_PROPERTY, true);
		}
		return courseModules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseModule>(courseModules));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToCourseModules(CourseModule object) {
		// Unlike the to-one setters, a DELETED object is not refused here; only a NEW object of
		// another context is.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (CourseModule) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, COURSE_MODULES_PROPERTY, true);
		}
		// Adds to the live list, not a copy. Nothing here stops a duplicate; addValueForKey checks
		// for one before calling this.
		this.courseModules.add(object);
	}

	public void removeFromCourseModules(CourseModule object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_MODULES_PROPERTY, true);
		}
		// Removal uses the list's own equals lookup, and the argument gets no context check.
		this.courseModules.remove(object);
	}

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
		// Uses the same checks and localizing as addToCourseModules, so the outcome added is this
		// context's instance.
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

	public List<SessionModule> getSessionModules() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_MODULES_PROPERTY, true);
		}
		return sessionModules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<SessionModule>(sessionModules));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToSessionModules(SessionModule object) {
		// Uses the same refusal rule and localizing step as the other add methods.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (SessionModule) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, SESSION_MODULES_PROPERTY, true);
		}
		this.sessionModules.add(object);
	}

	public void removeFromSessionModules(SessionModule object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_MODULES_PROPERTY, true);
		}
		this.sessionModules.remove(object);
	}

	/**
	 * Courses and sessions can only be read here. They have no add or remove methods, and the
	 * key-based setters pass these keys on to PersistentObject.
	 */
	public List<Course> getCourses() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSES_PROPERTY, true);
		}
		return courses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Course>(courses));
	}

	public List<Session> getSessions() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
		}
		return sessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Session>(sessions));
	}

	/**
	 * Returns the shared unmodifiable set itself, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Each test calls equals on the constant, so a null key matches nothing and ends up in
		// PersistentObject.getDataTypeForKey.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
			return String.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (IS_MODULE_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (IS_OFFERED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NATIONAL_CODE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (NOMINAL_HOURS_PROPERTY.equals(key)) {
			return BigDecimal.class;
		}
		if (TITLE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (DEFAULT_QUALIFICATION_PROPERTY.equals(key)) {
			return Qualification.class;
		}
		if (TRAINING_PACKAGE_PROPERTY.equals(key)) {
			return TrainingPackage.class;
		}
		if (COURSE_MODULES_PROPERTY.equals(key)) {
			return CourseModule.class;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			return Outcome.class;
		}
		if (SESSION_MODULES_PROPERTY.equals(key)) {
			return SessionModule.class;
		}
		if (COURSES_PROPERTY.equals(key)) {
			return Course.class;
		}
		if (SESSIONS_PROPERTY.equals(key)) {
			return Session.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored without error.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// BigDecimals are compared by value, so 1.5 and 1.50 count as unchanged even though equals
		// would differ on scale. Integer, String and Date use equals. Values of other types, such
		// as Long or Boolean, fall through and are set even when equal.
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
			return;
		}
		// Only attributes and to-one relationships are handled below. Each cast throws
		// ClassCastException when the value has the wrong type for its key.
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
			setFieldOfEducation((String) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (IS_MODULE_PROPERTY.equals(key)) {
			setIsModule((Boolean) value);
			return;
		}
		if (IS_OFFERED_PROPERTY.equals(key)) {
			setIsOffered((Boolean) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (NATIONAL_CODE_PROPERTY.equals(key)) {
			setNationalCode((String) value);
			return;
		}
		if (NOMINAL_HOURS_PROPERTY.equals(key)) {
			setNominalHours((BigDecimal) value);
			return;
		}
		if (TITLE_PROPERTY.equals(key)) {
			setTitle((String) value);
			return;
		}
		if (DEFAULT_QUALIFICATION_PROPERTY.equals(key)) {
			setDefaultQualification((Qualification) value);
			return;
		}
		if (TRAINING_PACKAGE_PROPERTY.equals(key)) {
			setTrainingPackage((TrainingPackage) value);
			return;
		}
		// To-many keys and any unknown key reach PersistentObject's handling.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Reading by key goes through the typed getters, so it also triggers the context
		// preparation, and to-many keys return the read-only snapshots.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
			return getFieldOfEducation();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (IS_MODULE_PROPERTY.equals(key)) {
			return getIsModule();
		}
		if (IS_OFFERED_PROPERTY.equals(key)) {
			return getIsOffered();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NATIONAL_CODE_PROPERTY.equals(key)) {
			return getNationalCode();
		}
		if (NOMINAL_HOURS_PROPERTY.equals(key)) {
			return getNominalHours();
		}
		if (TITLE_PROPERTY.equals(key)) {
			return getTitle();
		}
		if (DEFAULT_QUALIFICATION_PROPERTY.equals(key)) {
			return getDefaultQualification();
		}
		if (TRAINING_PACKAGE_PROPERTY.equals(key)) {
			return getTrainingPackage();
		}
		if (COURSE_MODULES_PROPERTY.equals(key)) {
			return getCourseModules();
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			return getOutcomes();
		}
		if (SESSION_MODULES_PROPERTY.equals(key)) {
			return getSessionModules();
		}
		if (COURSES_PROPERTY.equals(key)) {
			return getCourses();
		}
		if (SESSIONS_PROPERTY.equals(key)) {
			return getSessions();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// A value already in the list is not added again, because contains is checked against the
		// current snapshot before the add method runs.
		if (COURSE_MODULES_PROPERTY.equals(key)) {
			if (!getCourseModules().contains(value)) {
				addToCourseModules((CourseModule) value);
			}
			return;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			if (!getOutcomes().contains(value)) {
				addToOutcomes((Outcome) value);
			}
			return;
		}
		if (SESSION_MODULES_PROPERTY.equals(key)) {
			if (!getSessionModules().contains(value)) {
				addToSessionModules((SessionModule) value);
			}
			return;
		}
		// Keys with no add method here, including courses and sessions, go to PersistentObject.
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Unlike addValueForKey, this makes no presence check and leaves the removal to the list.
		if (COURSE_MODULES_PROPERTY.equals(key)) {
			removeFromCourseModules((CourseModule) value);
			return;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			removeFromOutcomes((Outcome) value);
			return;
		}
		if (SESSION_MODULES_PROPERTY.equals(key)) {
			removeFromSessionModules((SessionModule) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Adds no checks of its own; the parent's validation alone fills the result.
		super.validateForSave(result);
	}
}
