package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.TagRelation;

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
 * Tag relation whose target is a Contact, held in the to-one taggedContact on top of the keys
 * inherited from TagRelation.
 */
public abstract class _ContactTagRelation extends TagRelation implements KeyCoding {
	
	private static final long serialVersionUID = 1L;
	public static final String TAGGED_CONTACT_PROPERTY = "taggedContact";
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		// Inherited keys come first, so iteration lists the parent's properties before
		// taggedContact.
		propertyKeys.addAll(TagRelation._PropertyKeys);
		propertyKeys.add(TAGGED_CONTACT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}
	protected ValueHolder taggedContact;
	
	public ish.oncourse.cayenne.Contact getTaggedContact() {
		if (this.objectContext != null) {
			// The true flag marks a relationship; the context may fault the target in before the
			// holder is read.
			this.objectContext.prepareForAccess(this, "taggedContact", true);
		}
		return (ish.oncourse.cayenne.Contact)this.taggedContact.getValue();
	}
	
	public void setTaggedContact(ish.oncourse.cayenne.Contact taggedContact) {
		if (this.objectContext != null) {
			if (taggedContact != null) {
				// A deleted contact is refused before any context check.
				if (taggedContact.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + taggedContact);
				}
				// A NEW contact from another context has no ObjectId this context can look up, so
				// it is refused.
				if (false == this.getObjectContext().equals(taggedContact.getObjectContext()) && PersistenceState.NEW == taggedContact.getPersistenceState()) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + taggedContact);
				}
				// The holder only stores this context's copy of the contact. Passing null skips
				// the checks and clears the link.
				taggedContact = (ish.oncourse.cayenne.Contact)this.getObjectContext().localObject(taggedContact.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, "taggedContact", true);
		}
		this.taggedContact.setValue(taggedContact);
	}
	
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	/**
	 * Returns the data type for the given property key, falling back to the parent entity.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if ("taggedContact".equals(key)) {
			return Contact.class;
		}
		return TagRelation.getDataTypeForKey(key);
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
		if ("taggedContact".equals(key)) {
			this.setTaggedContact((Contact)value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if ("taggedContact".equals(key)) {
			return this.getTaggedContact();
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
		// This class adds no to-many key, so after the duplicate check every key goes to the
		// superclass.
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
		// There are no attributes of its own to check; only the parent's rules apply.
		super.validateForSave(result);
	}
}
