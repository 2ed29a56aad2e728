/*
 * Defines the persisted fields of a contact relation type: creation and modification dates, a
 * "from" and a "to" contact name, two numeric ids, and two to-many lists of ContactRelation and
 * DiscountMembershipRelationType objects. When the object is attached to an object context, each
 * typed accessor first asks that context to prepare the property, and setters then report the old
 * and new values back to it. The string-keyed methods (getValueForKey, setValueForKey,
 * addValueForKey, removeValueForKey) route each known key to the matching typed accessor and pass
 * unknown keys to the superclass. validateForSave checks the length of the two names and then adds
 * the superclass's own checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.DiscountMembershipRelationType;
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

public abstract class _ContactRelationType extends PersistentObject implements KeyCoding {
	
	private static final long serialVersionUID = 1L;
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String FROM_CONTACT_NAME_PROPERTY = "fromContactName";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String TO_CONTACT_NAME_PROPERTY = "toContactName";
	public static final String WILLOW_ID_PROPERTY = "willowId";
	public static final String CONTACT_RELATIONS_PROPERTY = "contactRelations";
	public static final String MEMBESHIP_DISCOUNT_RELATIONS_PROPERTY = "membeshipDiscountRelations";
	/**
	 * The set lists every property key of this entity, scalars first and then the two
	 * relationships; it is built once and shared by all callers.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		// LinkedHashSet keeps insertion order, so getEntityPropertyKeys iterates in declaration
		// order; the unmodifiable wrapper stops callers from altering the shared static set.
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(FROM_CONTACT_NAME_PROPERTY);
		propertyKeys.add(ID_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(TO_CONTACT_NAME_PROPERTY);
		propertyKeys.add(WILLOW_ID_PROPERTY);
		propertyKeys.add(CONTACT_RELATIONS_PROPERTY);
		propertyKeys.add(MEMBESHIP_DISCOUNT_RELATIONS_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}
	protected java.util.Date createdOn;
	protected String fromContactName;
	protected Long id;
	protected java.util.Date modifiedOn;
	protected String toContactName;
	protected Long willowId;
	/**
	 * Either list may be null; the getters then return an empty list, while the add and remove
	 * methods use the field directly.
	 */
	protected java.util.List<ish.oncourse.cayenne.ContactRelation> contactRelations;
	protected java.util.List<ish.oncourse.cayenne.DiscountMembershipRelationType> membeshipDiscountRelations;
	
	/**
	 * With a context, prepareForAccess runs before the field is read so the context can resolve
	 * the property first; without a context the field is read as is.
	 */
	public java.util.Date getCreatedOn() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "createdOn", false);
		}
		return createdOn;
	}
	
	public void setCreatedOn(java.util.Date createdOn) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "createdOn", false);
		}
		// The old value is captured before assignment so propertyChanged receives both the old and
		// new values; a detached object records no change.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
		}
	}
	
	public String getFromContactName() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "fromContactName", false);
		}
		return fromContactName;
	}
	
	public void setFromContactName(String fromContactName) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "fromContactName", false);
		}
		Object oldValue = this.fromContactName;
		this.fromContactName = fromContactName;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, "fromContactName", oldValue, fromContactName);
		}
	}
	
	public Long getId() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "id", false);
		}
		return id;
	}
	
	public void setId(Long id) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "id", false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, "id", oldValue, id);
		}
	}
	
	public java.util.Date getModifiedOn() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "modifiedOn", false);
		}
		return modifiedOn;
	}
	
	public void setModifiedOn(java.util.Date modifiedOn) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "modifiedOn", false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
		}
	}
	
	public String getToContactName() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "toContactName", false);
		}
		return toContactName;
	}
	
	public void setToContactName(String toContactName) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "toContactName", false);
		}
		Object oldValue = this.toContactName;
		this.toContactName = toContactName;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, "toContactName", oldValue, toContactName);
		}
	}
	
	public Long getWillowId() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "willowId", false);
		}
		return willowId;
	}
	
	public void setWillowId(Long willowId) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "willowId", false);
		}
		Object oldValue = this.willowId;
		this.willowId = willowId;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, "willowId", oldValue, willowId);
		}
	}
	
	/**
	 * True marks relationship access. The result is an unmodifiable copy, so changes must go
	 * through addToContactRelations or removeFromContactRelations, and later changes to the field
	 * do not show in a list already returned.
	 */
	public java.util.List<ish.oncourse.cayenne.ContactRelation> getContactRelations() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "contactRelations", true);
		}
		return contactRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(contactRelations));
	}
	
	/**
	 * A NEW object from another context is rejected; otherwise the argument is replaced by the
	 * instance with the same ObjectId in this object's context, so the list only holds local
	 * instances. A null argument skips both steps.
	 */
	public void addToContactRelations(ish.oncourse.cayenne.ContactRelation object) {
		if (this.objectContext != null) {
			if (object != null) {
				if (false == this.getObjectContext().equals(object.getObjectContext()) && PersistenceState.NEW == object.getPersistenceState()) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ish.oncourse.cayenne.ContactRelation)this.objectContext.localObject(object.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, "contactRelations", true);
		}
		this.contactRelations.add(object);
	}
	
	/**
	 * Removal matches by equals and performs no context checks on the argument.
	 */
	public void removeFromContactRelations(ish.oncourse.cayenne.ContactRelation object) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "contactRelations", true);
		}
		this.contactRelations.remove(object);
	}
	
	public java.util.List<ish.oncourse.cayenne.DiscountMembershipRelationType> getMembeshipDiscountRelations() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "membeshipDiscountRelations", true);
		}
		return membeshipDiscountRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(membeshipDiscountRelations));
	}
	
	/**
	 * Same rules as addToContactRelations: a NEW object from a foreign context is rejected, and
	 * any other argument is swapped for its local instance before it is added.
	 */
	public void addToMembeshipDiscountRelations(ish.oncourse.cayenne.DiscountMembershipRelationType object) {
		if (this.objectContext != null) {
			if (object != null) {
				if (false == this.getObjectContext().equals(object.getObjectContext()) && PersistenceState.NEW == object.getPersistenceState()) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (ish.oncourse.cayenne.DiscountMembershipRelationType)this.objectContext.localObject(object.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, "membeshipDiscountRelations", true);
		}
		this.membeshipDiscountRelations.add(object);
	}
	
	public void removeFromMembeshipDiscountRelations(ish.oncourse.cayenne.DiscountMembershipRelationType object) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, "membeshipDiscountRelations", true);
		}
		this.membeshipDiscountRelations.remove(object);
	}
	
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	/**
	 * Returns the data type for the given property key, falling back to the parent entity.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// For the two relationship keys this returns the element class, not List; for example,
		// "contactRelations" gives ContactRelation.class. Unknown keys go to PersistentObject.
		if ("createdOn".equals(key)) {
			return Date.class;
		}
		if ("fromContactName".equals(key)) {
			return String.class;
		}
		if ("id".equals(key)) {
			return Long.class;
		}
		if ("modifiedOn".equals(key)) {
			return Date.class;
		}
		if ("toContactName".equals(key)) {
			return String.class;
		}
		if ("willowId".equals(key)) {
			return Long.class;
		}
		if ("contactRelations".equals(key)) {
			return ContactRelation.class;
		}
		if ("membeshipDiscountRelations".equals(key)) {
			return DiscountMembershipRelationType.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}
	
	/**
	 * Set the value for the provided key to the value provided.
	 * If the value is the same as the current value nothing is changed.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored. For the other keys, the no-change check below reads the current
		// value through getValueForKey, which also triggers prepareForAccess.
		if (key == null) {
			return;
		}
		// no change no cry
		if (null != value && null != getValueForKey(key)) {
			// Only BigDecimal, Integer, String and Date values are compared. For example, setting
			// fromContactName to "Parent" when it already holds "Parent" returns before the
			// setter, so propertyChanged is not fired. A Long value for id or willowId is never
			// compared and always reaches its setter.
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
				// Dates are compared with compareTo, so two distinct Date objects holding the same
				// instant count as unchanged.
				if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if (null == value && null == getValueForKey(key)) {
			return;
		}
		// Only scalar keys are set here; relationship keys and unknown keys go to
		// super.setValueForKey.
		if ("createdOn".equals(key)) {
			this.setCreatedOn((Date)value);
			return;
		}
		if ("fromContactName".equals(key)) {
			this.setFromContactName((String)value);
			return;
		}
		if ("id".equals(key)) {
			this.setId((Long)value);
			return;
		}
		if ("modifiedOn".equals(key)) {
			this.setModifiedOn((Date)value);
			return;
		}
		if ("toContactName".equals(key)) {
			this.setToContactName((String)value);
			return;
		}
		if ("willowId".equals(key)) {
			this.setWillowId((Long)value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Relationship keys return the unmodifiable snapshot from the list getters; any key not
		// listed is resolved by the superclass.
		if ("createdOn".equals(key)) {
			return this.getCreatedOn();
		}
		if ("fromContactName".equals(key)) {
			return this.getFromContactName();
		}
		if ("id".equals(key)) {
			return this.getId();
		}
		if ("modifiedOn".equals(key)) {
			return this.getModifiedOn();
		}
		if ("toContactName".equals(key)) {
			return this.getToContactName();
		}
		if ("willowId".equals(key)) {
			return this.getWillowId();
		}
		if ("contactRelations".equals(key)) {
			return this.getContactRelations();
		}
		if ("membeshipDiscountRelations".equals(key)) {
			return this.getMembeshipDiscountRelations();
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
		// The current list comes from getValueForKey, so for this entity's relationships it is the
		// snapshot copy, and duplicates are detected with equals. For example, adding a
		// ContactRelation that is already in contactRelations returns before addToContactRelations
		// runs.
		List<Object> list = (List<Object>)this.getValueForKey(aKey);
		//Do not add to the list if an object is already present.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(aValue)) {
					return;
				}
			}
		}
		// Dispatch happens only after the duplicate scan, so the add methods themselves never
		// check for duplicates.
		if ("contactRelations".equals(aKey)) {
			this.addToContactRelations((ContactRelation)aValue);
			return;
		}
		if ("membeshipDiscountRelations".equals(aKey)) {
			this.addToMembeshipDiscountRelations((DiscountMembershipRelationType)aValue);
			return;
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
		// Unlike addValueForKey, there is no presence check; removing an absent object leaves the
		// list unchanged.
		if ("contactRelations".equals(aKey)) {
			this.removeFromContactRelations((ContactRelation)aValue);
			return;
		}
		if ("membeshipDiscountRelations".equals(aKey)) {
			this.removeFromMembeshipDiscountRelations((DiscountMembershipRelationType)aValue);
			return;
		}
	
		super.removeValueForKey(aKey,aValue);
	
	}

	/**
	 * Validates properties, not relationships.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		// A name longer than 100 characters records a failure; a name of exactly 100 characters
		// passes, and a null name is not checked.
		if (null != this.getFromContactName() && this.getFromContactName().length() > 100) {
			result.addFailure(ValidationFailure.validationFailure(this, FROM_CONTACT_NAME_PROPERTY, "The maximum width for this field is 100."));
		}
		// Each name is checked on its own, so both failures can be recorded in one call.
		if (null != this.getToContactName() && this.getToContactName().length() > 100) {
			result.addFailure(ValidationFailure.validationFailure(this, TO_CONTACT_NAME_PROPERTY, "The maximum width for this field is 100."));
		}
		// The superclass runs after these checks, so its failures are appended to the same result.
		super.validateForSave(result);
	}
}
