/*
 * Stores a text value for one contact under one custom field type, with created and modified
 * dates, as a persistent record. The three attributes live in plain fields, and their setters
 * report every change to the ObjectContext with old and new values; the two to-one links live in
 * ValueHolders, and their setters check the target and swap in this context's copy first. The
 * KeyCoding methods map the five property names onto these typed accessors, and setValueForKey
 * skips writes that would not change a comparable value. validateForSave caps the text at 4000
 * characters before running the parent's rules.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CustomFieldType;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of CustomField: the value a contact has for a custom field type.
 */
public abstract class _CustomField extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String VALUE_PROPERTY = "value";
	public static final String CUSTOM_FIELD_TYPE_PROPERTY = "customFieldType";
	public static final String RELATED_OBJECT_PROPERTY = "relatedObject";

	public static final Set<String> _PropertyKeys;

	static {
		// No inherited keys are added, so the set holds exactly these five names, in this order.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(VALUE_PROPERTY);
		properties.add(CUSTOM_FIELD_TYPE_PROPERTY);
		properties.add(RELATED_OBJECT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Attributes are plain fields; only the two relationships below are wrapped in ValueHolders.
	 */
	protected Date createdOn;
	protected Date modifiedOn;
	protected String value;
	protected ValueHolder customFieldType;
	protected ValueHolder relatedObject;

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
		// The old value is read after prepareForAccess, so any loading that call triggers happens
		// before the old value is captured and passed to propertyChanged.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			// propertyChanged runs even when the new date equals the old one; only setValueForKey
			// filters out unchanged values.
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

	public String getValue() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		return value;
	}

	/**
	 * Length is not checked here: a value over 4000 characters is accepted and only reported later
	 * by validateForSave.
	 */
	public void setValue(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		Object oldValue = this.value;
		this.value = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, VALUE_PROPERTY, oldValue, value);
		}
	}

	public CustomFieldType getCustomFieldType() {
		if (objectContext != null) {
			// true is passed for relationship properties, while the attribute accessors above pass
			// false.
			objectContext.prepareForAccess(this, CUSTOM_FIELD_TYPE_PROPERTY, true);
		}
		return (CustomFieldType) customFieldType.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setCustomFieldType(CustomFieldType customFieldType) {
		if (objectContext != null) {
			if (customFieldType != null) {
				if (customFieldType.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + customFieldType);
				}
				if (!getObjectContext().equals(customFieldType.getObjectContext()) && customFieldType.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + customFieldType);
				}
				customFieldType = (CustomFieldType) getObjectContext().localObject(customFieldType.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, CUSTOM_FIELD_TYPE_PROPERTY, true);
		}
		// With no context the target is stored as given, without the delete or cross-context
		// checks.
		this.customFieldType.setValue(customFieldType);
	}

	public Contact getRelatedObject() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RELATED_OBJECT_PROPERTY, true);
		}
		// The held value is cast to Contact, so a holder value of any other type would fail here.
		return (Contact) relatedObject.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setRelatedObject(Contact relatedObject) {
		if (objectContext != null) {
			if (relatedObject != null) {
				if (relatedObject.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + relatedObject);
				}
				if (!getObjectContext().equals(relatedObject.getObjectContext()) && relatedObject.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + relatedObject);
				}
				relatedObject = (Contact) getObjectContext().localObject(relatedObject.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, RELATED_OBJECT_PROPERTY, true);
		}
		this.relatedObject.setValue(relatedObject);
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
		if (VALUE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CUSTOM_FIELD_TYPE_PROPERTY.equals(key)) {
			return CustomFieldType.class;
		}
		if (RELATED_OBJECT_PROPERTY.equals(key)) {
			return Contact.class;
		}
		// Unmatched keys, null included, go to PersistentObject's static lookup.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Example: setValueForKey("value", "x") when getValue() already returns "x" exits here, so
		// neither setValue nor propertyChanged is called.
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
		// Each branch casts to its declared type, so a value of the wrong type throws
		// ClassCastException instead of falling through to the parent.
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (VALUE_PROPERTY.equals(key)) {
			setValue((String) value);
			return;
		}
		// Relationship values are not compared above, so the same target is passed to its setter
		// again.
		if (CUSTOM_FIELD_TYPE_PROPERTY.equals(key)) {
			setCustomFieldType((CustomFieldType) value);
			return;
		}
		if (RELATED_OBJECT_PROPERTY.equals(key)) {
			setRelatedObject((Contact) value);
			return;
		}
		// Keys other than the five go to the parent, after getValueForKey has already been called
		// with them.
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
		if (VALUE_PROPERTY.equals(key)) {
			return getValue();
		}
		if (CUSTOM_FIELD_TYPE_PROPERTY.equals(key)) {
			return getCustomFieldType();
		}
		if (RELATED_OBJECT_PROPERTY.equals(key)) {
			return getRelatedObject();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			// A null key is dropped; this class declares no to-many keys, so every other key goes
			// straight to the parent.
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
		// length counts UTF-16 chars: 4000 passes and 4001 adds a failure for value; the parent's
		// rules still run afterwards, so failures accumulate in the same result.
		if (getValue() != null && getValue().length() > 4000) {
			result.addFailure(ValidationFailure.validationFailure(this, VALUE_PROPERTY, "The maximum width for this field is 4000."));
		}
		super.validateForSave(result);
	}
}
