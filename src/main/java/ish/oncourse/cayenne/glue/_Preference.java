/*
 * Keeps a named text value with creation and modification times and a link to a SystemUser, which
 * can be null, as an object managed by a Cayenne object context. Getters ask the context to
 * prepare the record before a field is read. Setters also report the old and new value, so the
 * context tracks the change. The user link is kept in a ValueHolder whose setter brings the target
 * into this record's context. The key-coding methods map the five property names to these
 * accessors and hand any other key to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.SystemUser;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated base of Preference: a named setting stored as text, shared or of one user.
 */
public abstract class _Preference extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	/**
	 * Both name and value are plain strings; nothing here checks their length, content or
	 * nullness.
	 */
	public static final String NAME_PROPERTY = "name";
	public static final String VALUE_PROPERTY = "value";
	public static final String USER_PROPERTY = "user";

	/**
	 * Unmodifiable and filled once at class load; iteration follows the order of the adds below.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NAME_PROPERTY);
		properties.add(VALUE_PROPERTY);
		properties.add(USER_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected Date createdOn;
	protected Date modifiedOn;
	protected String name;
	/**
	 * The value field shares its name with the setValue parameter, which is why setValue writes
	 * through this.value.
	 */
	protected String value;
	protected ValueHolder user;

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

	public String getValue() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		return value;
	}

	/**
	 * The parameter hides the field, so oldValue must read this.value; a bare value would be the
	 * new one.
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

	public SystemUser getUser() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, USER_PROPERTY, true);
		}
		// Cast to SystemUser; a null result means no user is linked.
		return (SystemUser) user.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setUser(SystemUser user) {
		if (objectContext != null) {
			if (user != null) {
				// Same order as in the other relationship setters: the deleted check, then the
				// check for a NEW record from another context, then the swap for this context's
				// copy.
				if (user.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + user);
				}
				if (!getObjectContext().equals(user.getObjectContext()) && user.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + user);
				}
				user = (SystemUser) getObjectContext().localObject(user.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, USER_PROPERTY, true);
		}
		// Without a context, the user is stored as given, unchecked.
		this.user.setValue(user);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Both name and value report String; a null or unknown key falls through to
		// PersistentObject.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (VALUE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (USER_PROPERTY.equals(key)) {
			return SystemUser.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored here, before getValueForKey would be asked about it.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Example: writing "grid" over an existing "grid" returns early through equals, so the
		// context sees no change; a SystemUser value skips this test and always reaches setUser.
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
			// Null over null is skipped; clearing a value that is set still calls the setter with
			// null.
			return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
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
		if (VALUE_PROPERTY.equals(key)) {
			// The value key is routed to setValue(String), so a non-String value fails on the
			// cast.
			setValue((String) value);
			return;
		}
		if (USER_PROPERTY.equals(key)) {
			setUser((SystemUser) value);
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
		if (NAME_PROPERTY.equals(key)) {
			return getName();
		}
		if (VALUE_PROPERTY.equals(key)) {
			return getValue();
		}
		if (USER_PROPERTY.equals(key)) {
			return getUser();
		}
		// Unknown keys, null included, are answered by PersistentObject.
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		// A null key is dropped; every other key goes to the superclass, as no to-many
		// relationship is declared here.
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
		// No checks of its own; validation is left to the superclass.
		super.validateForSave(result);
	}
}
