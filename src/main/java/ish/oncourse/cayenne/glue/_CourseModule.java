/*
 * Holds the generated persistent fields and accessors for a record that links one course to one
 * module, together with its creation and modification dates. When an object context is attached,
 * every getter and setter first asks it to prepare the property for access. Setters then report
 * the old and new values so the context can track the change. The key-based accessors dispatch by
 * property name to these typed accessors and pass any other key on to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Module;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of CourseModule: joins a course to one of its modules.
 */
public abstract class _CourseModule extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String COURSE_PROPERTY = "course";
	public static final String MODULE_PROPERTY = "module";

	/**
	 * Iteration order is the order of the four adds below, and the set cannot be changed once the
	 * static block has run.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(COURSE_PROPERTY);
		properties.add(MODULE_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected Date createdOn;
	protected Date modifiedOn;
	/**
	 * The relationship accessors read these holders without a null check, so each holder must be
	 * in place before they run.
	 */
	protected ValueHolder course;
	protected ValueHolder module;

	public Date getCreatedOn() {
		if (objectContext != null) {
			// The third argument is false for the two date attributes and true for the two
			// relationships.
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		// The old value is captured before the assignment so propertyChanged can record both
		// values; a record with no context just stores the new value.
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

	public Course getCourse() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
		}
		return (Course) course.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setCourse(Course course) {
		if (objectContext != null) {
			if (course != null) {
				if (course.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + course);
				}
				if (!getObjectContext().equals(course.getObjectContext()) && course.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + course);
				}
				// localObject swaps the argument for this context's instance with the same
				// ObjectId, so the holder never points into a foreign context.
				course = (Course) getObjectContext().localObject(course.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
		}
		// With no context the holder is set directly, and the deleted and cross-context checks
		// above are skipped.
		this.course.setValue(course);
	}

	public Module getModule() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODULE_PROPERTY, true);
		}
		return (Module) module.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setModule(Module module) {
		if (objectContext != null) {
			if (module != null) {
				if (module.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + module);
				}
				if (!getObjectContext().equals(module.getObjectContext()) && module.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + module);
				}
				module = (Module) getObjectContext().localObject(module.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, MODULE_PROPERTY, true);
		}
		this.module.setValue(module);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (COURSE_PROPERTY.equals(key)) {
			return Course.class;
		}
		if (MODULE_PROPERTY.equals(key)) {
			return Module.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored without error, here and in the add and remove methods below.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// For example, a new BigDecimal 1.50 against a stored 1.5 compares equal by compareTo and
		// returns early, though equals would differ by scale. Integer, String and Date values use
		// equals. Any other type, such as a Course, is always set again.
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
			// Both values null also count as unchanged; a null over a non-null value falls through
			// and clears the property.
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			// The casts follow the declared types, so a value of the wrong type throws
			// ClassCastException.
			setCreatedOn((Date) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (COURSE_PROPERTY.equals(key)) {
			setCourse((Course) value);
			return;
		}
		if (MODULE_PROPERTY.equals(key)) {
			setModule((Module) value);
			return;
		}
		// Keys not declared here reach the superclass only after passing the unchanged-value check
		// above.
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
		if (COURSE_PROPERTY.equals(key)) {
			return getCourse();
		}
		if (MODULE_PROPERTY.equals(key)) {
			return getModule();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Both relationships here are to-one, so every add goes to the superclass.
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
		// Adds no checks beyond those of the superclass.
		super.validateForSave(result);
	}
}
