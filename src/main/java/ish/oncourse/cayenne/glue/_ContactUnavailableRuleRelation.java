package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.UnavailableRuleRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Unavailable-rule relation that points to one Contact through the to-one key "contact", added to
 * the keys of UnavailableRuleRelation.
 */
public abstract class _ContactUnavailableRuleRelation extends UnavailableRuleRelation implements KeyCoding {
	
	private static final long serialVersionUID = 1L;
	public static final String CONTACT_PROPERTY = "contact";
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		// Parent keys come first, then "contact", in that order.
		propertyKeys.addAll(UnavailableRuleRelation._PropertyKeys);
		propertyKeys.add(CONTACT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}
	protected ValueHolder contact;
	
	/**
	 * Getter for the "contact" key. getValueForKey reads the key through this method, and
	 * setContact writes it.
	 */
	public ish.oncourse.cayenne.Contact getContact_2() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "contact", true);
		}
		return (ish.oncourse.cayenne.Contact)this.contact.getValue();
	}
	
	public void setContact(ish.oncourse.cayenne.Contact contact) {
		if (this.objectContext != null) {
			if (contact != null) {
				// Deleted contacts are refused. A NEW contact from a different context cannot be
				// localized and is refused as well.
				if (contact.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + contact);
				}
				if (false == this.getObjectContext().equals(contact.getObjectContext()) && PersistenceState.NEW == contact.getPersistenceState()) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + contact);
				}
				// Only this context's instance of the contact is stored; null clears the link
				// without checks.
				contact = (ish.oncourse.cayenne.Contact)this.getObjectContext().localObject(contact.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, "contact", true);
		}
		this.contact.setValue(contact);
	}
	
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	/**
	 * Returns the data type for the given property key, falling back to the parent entity.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if ("contact".equals(key)) {
			return Contact.class;
		}
		return UnavailableRuleRelation.getDataTypeForKey(key);
	}
	
	/**
	 * Set the value for the provided key to the value provided.
	 * If the value is the same as the current value nothing is changed.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// no change no cry
		if (null != value && null != getValueForKey(key)) {
			if (value instanceof BigDecimal) {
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
		} else if (null == value && null == getValueForKey(key)) {
			return;
		}
		// Only "contact" is set here; any other key goes to UnavailableRuleRelation.
		if ("contact".equals(key)) {
			this.setContact((Contact)value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if ("contact".equals(key)) {
			return this.getContact_2();
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * Handles 'addToMany' behavior by adding a value to the list that corresponds to the
	 * given relationship key, unless it is already present.
	 */
	@Override
	public void addValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}
		// There is no to-many key of its own, so the duplicate check only guards the superclass's
		// lists.
		List<Object> list = (List<Object>)this.getValueForKey(aKey);
		//Do not add to the list if an object is already present.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(aValue)) {
					return;
				}
			}
		}
	
		super.addValueForKey(aKey,aValue);
	
	}
	
	/**
	 * Handles 'removeToMany' relationship by delegating the remove message
	 * to the corresponding key list.
	 */
	@Override
	public void removeValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}
	
		super.removeValueForKey(aKey,aValue);
	
	}

	/**
	 * Validates properties, not relationships.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		// Nothing of its own to validate; only the parent's rules apply.
		super.validateForSave(result);
	}
}
