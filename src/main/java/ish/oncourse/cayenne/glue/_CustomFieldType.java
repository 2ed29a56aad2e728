/*
 * Holds a custom field type's name, default value, mandatory flag, timestamps and its to-many list
 * of CustomField records, backed by a Cayenne object context when one is attached. Every accessor
 * first calls prepareForAccess on the context so the value is resolved before use, and setters
 * then report the old and new value through propertyChanged. Without a context the fields are read
 * and written directly. The key-based methods dispatch on the property-name constants and hand
 * unknown keys to the superclass, and validateForSave checks text lengths before the superclass's
 * own checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CustomField;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of CustomFieldType: a field the college adds to every contact, with its default value.
 */
public abstract class _CustomFieldType extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DEFAULT_VALUE_PROPERTY = "defaultValue";
	public static final String IS_MANDATORY_PROPERTY = "isMandatory";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String CUSTOM_FIELDS_PROPERTY = "customFields";

	/**
	 * Read-only set of all six keys, attributes and the relationship alike, returned by
	 * getEntityPropertyKeys.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps insertion order, so iteration yields the five attribute keys first
		// and customFields last.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(DEFAULT_VALUE_PROPERTY);
		properties.add(IS_MANDATORY_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NAME_PROPERTY);
		properties.add(CUSTOM_FIELDS_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected Date createdOn;
	protected String defaultValue;
	protected Boolean isMandatory;
	protected Date modifiedOn;
	protected String name;
	/**
	 * When this is null, getCustomFields returns an empty list.
	 */
	protected List<CustomField> customFields;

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
		// The previous value is captured before the assignment so the context receives both the
		// old and the new value.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public String getDefaultValue() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DEFAULT_VALUE_PROPERTY, false);
		}
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DEFAULT_VALUE_PROPERTY, false);
		}
		Object oldValue = this.defaultValue;
		this.defaultValue = defaultValue;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DEFAULT_VALUE_PROPERTY, oldValue, defaultValue);
		}
	}

	public Boolean getIsMandatory() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_MANDATORY_PROPERTY, false);
		}
		return isMandatory;
	}

	public void setIsMandatory(Boolean isMandatory) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_MANDATORY_PROPERTY, false);
		}
		Object oldValue = this.isMandatory;
		this.isMandatory = isMandatory;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_MANDATORY_PROPERTY, oldValue, isMandatory);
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

	public String getName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		return name;
	}

	public void setName(String name) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		Object oldValue = this.name;
		this.name = name;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
		}
	}

	public List<CustomField> getCustomFields() {
		if (objectContext != null) {
			// The relationship is the only property accessed with true as the last argument.
			objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		// A read-only copy is returned, so the relationship cannot be changed through it, and
		// later adds or removes are not reflected in a list already handed out.
		return customFields == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CustomField>(customFields));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToCustomFields(CustomField object) {
		if (objectContext != null) {
			if (object != null) {
				// Any object not in the NEW state is accepted even if it belongs to another
				// context, because the next step resolves it into this one.
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// The object is swapped for the instance with the same ObjectId in this context,
				// so the list holds objects of this object's own context.
				object = (CustomField) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		// With no context attached, the object is added exactly as passed.
		this.customFields.add(object);
	}

	public void removeFromCustomFields(CustomField object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		this.customFields.remove(object);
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
		if (DEFAULT_VALUE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (IS_MANDATORY_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		// The to-many key yields the element type, CustomField.class, not List.
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			return CustomField.class;
		}
		// Keys not declared here, including null, are resolved by PersistentObject.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Equal values return early, so the record is not marked modified. BigDecimal uses
		// compareTo, so 1.0 and 1.00 count as equal even though equals would say otherwise.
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
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (DEFAULT_VALUE_PROPERTY.equals(key)) {
			setDefaultValue((String) value);
			return;
		}
		if (IS_MANDATORY_PROPERTY.equals(key)) {
			setIsMandatory((Boolean) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (NAME_PROPERTY.equals(key)) {
			setName((String) value);
			return;
		}
		// The customFields key is not handled here and falls through to the superclass, like any
		// unknown key.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (DEFAULT_VALUE_PROPERTY.equals(key)) {
			return getDefaultValue();
		}
		if (IS_MANDATORY_PROPERTY.equals(key)) {
			return getIsMandatory();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NAME_PROPERTY.equals(key)) {
			return getName();
		}
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			return getCustomFields();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			// The membership test runs on the copied list using equals, so adding an object that
			// is already present has no effect.
			if (!getCustomFields().contains(value)) {
				addToCustomFields((CustomField) value);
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
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			// No membership test is made first. Removing an object that is not in the list leaves
			// the list unchanged.
			removeFromCustomFields((CustomField) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// The two checks are independent: a 129-character name and a 4001-character default value
		// add two failures in one call, while exactly 128 and 4000 characters pass.
		if (getName() != null && getName().length() > 128) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 128."));
		}
		if (getDefaultValue() != null && getDefaultValue().length() > 4000) {
			result.addFailure(ValidationFailure.validationFailure(this, DEFAULT_VALUE_PROPERTY, "The maximum width for this field is 4000."));
		}
		// The superclass checks run last and add their failures to the same result.
		super.validateForSave(result);
	}
}
