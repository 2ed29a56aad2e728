/*
 * Holds the stored columns and relationships of a prior-learning record, and sends each read and
 * write through its Cayenne object context when one is attached. Getters first call
 * prepareForAccess, so a hollow object is fetched or a relationship fault resolved before the
 * field is read. Attribute setters make the same call, then report the old and new values with
 * propertyChanged so the context records the change. To-one links live in ValueHolder fields, and
 * to-many links in lists that callers see only as copies and change through the addTo and
 * removeFrom methods. The key-based methods map property-name strings onto these typed accessors,
 * and with no context every accessor reads or writes the field directly.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.PriorLearningAttachmentRelation;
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
 * Generated base of PriorLearning: learning a student did elsewhere, recognised towards a qualification.
 */
public abstract class _PriorLearning extends AttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These keys are shared by the typed accessors, the context callbacks and the key-based
	 * methods, so each must match the mapped property name for prepareForAccess and
	 * propertyChanged to address the right property.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NOTES_PROPERTY = "notes";
	public static final String TITLE_PROPERTY = "title";
	public static final String QUALIFICATION_PROPERTY = "qualification";
	public static final String STUDENT_PROPERTY = "student";
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	public static final String OUTCOMES_PROPERTY = "outcomes";

	/**
	 * Holds all nine keys in declaration order: five attributes, two to-one and two to-many
	 * relationships, built once in the static block.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// LinkedHashSet keeps insertion order, so iterating the keys follows the order of the add
		// calls below.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NOTES_PROPERTY);
		properties.add(TITLE_PROPERTY);
		properties.add(QUALIFICATION_PROPERTY);
		properties.add(STUDENT_PROPERTY);
		properties.add(ATTACHMENT_RELATIONS_PROPERTY);
		properties.add(OUTCOMES_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected Date createdOn;
	protected Long id;
	protected Date modifiedOn;
	protected String notes;
	protected String title;
	/**
	 * To-one targets are held in ValueHolder fields, so the getters read through getValue and the
	 * setters write through setValue instead of assigning a reference.
	 */
	protected ValueHolder qualification;
	protected ValueHolder student;
	/**
	 * To-many lists are exposed only as copies from the getters, and only the addTo and removeFrom
	 * methods change them in place.
	 */
	protected List<PriorLearningAttachmentRelation> attachmentRelations;
	protected List<Outcome> outcomes;

	public Date getCreatedOn() {
		if (objectContext != null) {
			// Passes false because this is a plain attribute, while the relationship accessors
			// pass true.
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		// prepareForAccess runs before the old value is captured, so on a hollow object oldValue
		// is the fetched date rather than an unloaded field.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			// The context receives both values so it can record the change and include the object
			// in the next commit.
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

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

	public String getNotes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
		}
		return notes;
	}

	public void setNotes(String notes) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
		}
		Object oldValue = this.notes;
		this.notes = notes;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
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

	public Qualification getQualification() {
		if (objectContext != null) {
			// Passes true because this is a relationship, letting the context resolve the to-one
			// fault before getValue is cast to Qualification.
			objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
		}
		return (Qualification) qualification.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setQualification(Qualification qualification) {
		if (objectContext != null) {
			if (qualification != null) {
				// The checks run in order: a DELETED target is refused whatever its context, then
				// a NEW target owned by another context is refused, and both throw before anything
				// is stored.
				if (qualification.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + qualification);
				}
				if (!getObjectContext().equals(qualification.getObjectContext()) && qualification.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + qualification);
				}
				// localObject swaps the argument for this context's instance with the same
				// ObjectId, so a committed qualification loaded elsewhere is stored as the local
				// instance, not the caller's object.
				qualification = (Qualification) getObjectContext().localObject(qualification.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
		}
		// With no context, none of the checks run and the argument, including null, is stored
		// exactly as given.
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
		if (objectContext != null) {
			if (student != null) {
				if (student.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + student);
				}
				if (!getObjectContext().equals(student.getObjectContext()) && student.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + student);
				}
				// The stored Student is always this context's instance, so comparing it by
				// identity with the caller's object may fail even when both are the same record.
				student = (Student) getObjectContext().localObject(student.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
		}
		this.student.setValue(student);
	}

	@Override
	public List<PriorLearningAttachmentRelation> getAttachmentRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// Each call builds a new unmodifiable snapshot, or returns an empty list when the field is
		// null, so callers never get null and cannot change the relationship through the result.
		return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PriorLearningAttachmentRelation>(attachmentRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToAttachmentRelations(PriorLearningAttachmentRelation object) {
		if (objectContext != null) {
			if (object != null) {
				// Unlike the to-one setters, this method does not check the DELETED state; it
				// refuses only a NEW object from another context.
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PriorLearningAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// Appends without a duplicate test; addValueForKey performs that test before calling in.
		this.attachmentRelations.add(object);
	}

	public void removeFromAttachmentRelations(PriorLearningAttachmentRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// Uses List.remove, which drops the first matching element and does nothing when the
		// object is absent.
		this.attachmentRelations.remove(object);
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
	 * Returns the shared unmodifiable set itself rather than a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// A null or unknown key fails every test and falls through to
		// PersistentObject.getDataTypeForKey.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NOTES_PROPERTY.equals(key)) {
			return String.class;
		}
		if (TITLE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (QUALIFICATION_PROPERTY.equals(key)) {
			return Qualification.class;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return Student.class;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return PriorLearningAttachmentRelation.class;
		}
		if (OUTCOMES_PROPERTY.equals(key)) {
			return Outcome.class;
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
		// Example: for BigDecimal values, 2.50 against 2.5 gives compareTo 0 and returns early
		// although equals would differ on scale, and a title "Intro" set over "Intro" also
		// returns. Other types, such as a Long id or a Qualification, skip this test and reach
		// their setter unless both values are null.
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
		// Only the five attribute keys and two to-one keys are handled here; to-many keys and
		// unknown keys go to super.setValueForKey.
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (NOTES_PROPERTY.equals(key)) {
			setNotes((String) value);
			return;
		}
		if (TITLE_PROPERTY.equals(key)) {
			setTitle((String) value);
			return;
		}
		if (QUALIFICATION_PROPERTY.equals(key)) {
			setQualification((Qualification) value);
			return;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			setStudent((Student) value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Every key maps to its getter, so key-based reads also trigger prepareForAccess, and the
		// to-many keys return the unmodifiable copy.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NOTES_PROPERTY.equals(key)) {
			return getNotes();
		}
		if (TITLE_PROPERTY.equals(key)) {
			return getTitle();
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
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			// contains is tested on a fresh copy, so adding an element that is already listed
			// leaves the relationship unchanged.
			if (!getAttachmentRelations().contains(value)) {
				addToAttachmentRelations((PriorLearningAttachmentRelation) value);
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
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			// Removal skips any contains test, so removing an absent element changes nothing.
			removeFromAttachmentRelations((PriorLearningAttachmentRelation) value);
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
		// Adds no checks of its own, so all validation comes from the superclass.
		super.validateForSave(result);
	}
}
