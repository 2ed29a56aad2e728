/*
 * Keeps one record that links a Discount, a CourseClass and a ClassCost, with two timestamps and a
 * predicted percentage, as an object managed by a Cayenne object context. Each getter asks the
 * context to prepare the record before its field is read. Each attribute setter also reports the
 * old and new value to the context, so the context can track the change. The three to-one
 * relationships sit in ValueHolder fields, and their setters bring the target into this record's
 * own context first. The key-coding methods map property names to these accessors, hand other keys
 * to PersistentObject, and skip a write whose value is unchanged.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of DiscountCourseClass: a discount offered in a class, with the share of students expected to get it.
 */
public abstract class _DiscountCourseClass extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are passed to the object context as property names, so a rename here has to
	 * match the entity mapping as well as the key-coding switches below.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String PREDICTED_STUDENTS_PERCENTAGE_PROPERTY = "predictedStudentsPercentage";
	public static final String CLASS_COST_PROPERTY = "classCost";
	public static final String COURSE_CLASS_PROPERTY = "courseClass";
	public static final String DISCOUNT_PROPERTY = "discount";

	/**
	 * Filled once by the static block below and handed out by getEntityPropertyKeys; the set is
	 * unmodifiable, so add or remove throws UnsupportedOperationException.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps the order of the adds, so iteration gives the three attributes
		// first and then the three relationships.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(PREDICTED_STUDENTS_PERCENTAGE_PROPERTY);
		properties.add(CLASS_COST_PROPERTY);
		properties.add(COURSE_CLASS_PROPERTY);
		properties.add(DISCOUNT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * These fields are read and written only through the accessors below, which talk to the
	 * context; a subclass that assigns a field directly bypasses change tracking.
	 */
	protected Date createdOn;
	protected Date modifiedOn;
	protected BigDecimal predictedStudentsPercentage;
	/**
	 * Relationship targets live in value holders rather than plain fields; the accessors
	 * dereference the holder without a null check, so it has to be assigned before first use.
	 */
	protected ValueHolder classCost;
	protected ValueHolder courseClass;
	protected ValueHolder discount;

	/**
	 * With no object context, as for a record that is not registered, the field is returned as is;
	 * otherwise the context may resolve the record first. Attribute accessors pass false as the
	 * last flag, relationship accessors pass true.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * The old value is captured before assignment so that propertyChanged can report both values;
	 * without a context the new value is stored but no change is recorded anywhere.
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

	public BigDecimal getPredictedStudentsPercentage() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PREDICTED_STUDENTS_PERCENTAGE_PROPERTY, false);
		}
		return predictedStudentsPercentage;
	}

	/**
	 * No range or scale check is made; 12.5 replacing 12.50 counts as a change here, unlike in
	 * setValueForKey, which compares with compareTo.
	 */
	public void setPredictedStudentsPercentage(BigDecimal predictedStudentsPercentage) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PREDICTED_STUDENTS_PERCENTAGE_PROPERTY, false);
		}
		Object oldValue = this.predictedStudentsPercentage;
		this.predictedStudentsPercentage = predictedStudentsPercentage;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PREDICTED_STUDENTS_PERCENTAGE_PROPERTY, oldValue, predictedStudentsPercentage);
		}
	}

	public ClassCost getClassCost() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CLASS_COST_PROPERTY, true);
		}
		// Reads through the holder and casts to ClassCost; a null result means no class cost is
		// linked.
		return (ClassCost) classCost.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setClassCost(ClassCost classCost) {
		if (objectContext != null) {
			if (classCost != null) {
				// The deleted check runs first, so a target that is both deleted and from another
				// context is reported as deleted.
				if (classCost.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + classCost);
				}
				// Only a NEW target from a different context is refused; an already committed
				// record from another context passes and is looked up here by its id.
				if (!getObjectContext().equals(classCost.getObjectContext()) && classCost.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + classCost);
				}
				// After this swap the stored target always belongs to the same context as this
				// record, whatever context the caller's instance came from.
				classCost = (ClassCost) getObjectContext().localObject(classCost.getObjectId(), null);
			}
			// Reached only after both checks pass, so a refused argument leaves the relationship
			// as it was.
			objectContext.prepareForAccess(this, CLASS_COST_PROPERTY, true);
		}
		// With no context, the argument is stored exactly as given, with none of the checks above.
		this.classCost.setValue(classCost);
	}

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
		if (objectContext != null) {
			if (courseClass != null) {
				if (courseClass.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + courseClass);
				}
				if (!getObjectContext().equals(courseClass.getObjectContext()) && courseClass.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + courseClass);
				}
				// Same checks and conversion as in setClassCost, applied to the class.
				courseClass = (CourseClass) getObjectContext().localObject(courseClass.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
		}
		this.courseClass.setValue(courseClass);
	}

	public Discount getDiscount() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
		}
		return (Discount) discount.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setDiscount(Discount discount) {
		if (objectContext != null) {
			if (discount != null) {
				if (discount.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + discount);
				}
				if (!getObjectContext().equals(discount.getObjectContext()) && discount.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + discount);
				}
				// Same checks and conversion as in setClassCost, applied to the discount.
				discount = (Discount) getObjectContext().localObject(discount.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
		}
		this.discount.setValue(discount);
	}

	/**
	 * Returns the one shared unmodifiable set, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Keys are matched exactly and case-sensitively; a null key matches none of these
		// constants and falls through to PersistentObject.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (PREDICTED_STUDENTS_PERCENTAGE_PROPERTY.equals(key)) {
			return BigDecimal.class;
		}
		if (CLASS_COST_PROPERTY.equals(key)) {
			return ClassCost.class;
		}
		if (COURSE_CLASS_PROPERTY.equals(key)) {
			return CourseClass.class;
		}
		if (DISCOUNT_PROPERTY.equals(key)) {
			return Discount.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	/**
	 * Keys that name none of this entity's properties are passed on to PersistentObject.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is dropped silently rather than passed on.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Example: an old percentage of 12.50 and a new value of 12.5 compare equal with
		// compareTo, so nothing is written, while equals would have called them different.
		// Integer, String and Date values use equals, and values of any other type, such as
		// relationship targets, are always written.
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
			// Null over null is treated as no change; null over a value, or a value over null,
			// goes on to the setter.
			return;
		}
		// Each cast follows getDataTypeForKey, so a value of the wrong type throws
		// ClassCastException here, before any field changes.
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (PREDICTED_STUDENTS_PERCENTAGE_PROPERTY.equals(key)) {
			setPredictedStudentsPercentage((BigDecimal) value);
			return;
		}
		if (CLASS_COST_PROPERTY.equals(key)) {
			setClassCost((ClassCost) value);
			return;
		}
		if (COURSE_CLASS_PROPERTY.equals(key)) {
			setCourseClass((CourseClass) value);
			return;
		}
		if (DISCOUNT_PROPERTY.equals(key)) {
			setDiscount((Discount) value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (PREDICTED_STUDENTS_PERCENTAGE_PROPERTY.equals(key)) {
			return getPredictedStudentsPercentage();
		}
		if (CLASS_COST_PROPERTY.equals(key)) {
			return getClassCost();
		}
		if (COURSE_CLASS_PROPERTY.equals(key)) {
			return getCourseClass();
		}
		if (DISCOUNT_PROPERTY.equals(key)) {
			return getDiscount();
		}
		// Unknown keys, including null, are answered by PersistentObject.
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		// A null key is dropped here; every other key goes to the superclass, as this entity has
		// no to-many relationship of its own.
		if (key == null) {
			return;
		}
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Adds no checks of its own; validation is left to the superclass.
		super.validateForSave(result);
	}
}
