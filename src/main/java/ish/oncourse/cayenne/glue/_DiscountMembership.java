/*
 * Holds a record linking a discount to a membership product: two timestamps, to-one links to the
 * discount and the product, and a to-many list of relation types, all attached to a Cayenne object
 * context. When a context is attached, getters call prepareForAccess before reading, attribute
 * setters also report old and new values through propertyChanged, and to-one setters move the
 * target into this context before storing it in a ValueHolder. The key-coding methods route string
 * keys to these accessors and skip writes whose value matches the stored one. validateForSave adds
 * no check of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembershipRelationType;
import ish.oncourse.cayenne.MembershipProduct;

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
 * Generated base of DiscountMembership: a discount given to the holders of a membership.
 */
public abstract class _DiscountMembership extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These keys are shared by the context calls and the key-coding methods; a key not matched in
	 * a method goes to the parent.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String DISCOUNT_PROPERTY = "discount";
	public static final String MEMBERSHIP_PRODUCT_PROPERTY = "membershipProduct";
	public static final String DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY = "discountMembershipRelationTypes";

	public static final Set<String> _PropertyKeys;

	static {
		// The five keys are kept in declaration order and wrapped read-only, so iteration order is
		// fixed and getEntityPropertyKeys callers cannot change the set.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(DISCOUNT_PROPERTY);
		properties.add(MEMBERSHIP_PRODUCT_PROPERTY);
		properties.add(DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Plain attribute fields; reading them directly skips prepareForAccess, so go through the
	 * getters.
	 */
	protected Date createdOn;
	protected Date modifiedOn;
	/**
	 * Each to-one relationship sits in a ValueHolder and is unwrapped with a cast by its getter.
	 */
	protected ValueHolder discount;
	protected ValueHolder membershipProduct;
	protected List<DiscountMembershipRelationType> discountMembershipRelationTypes;

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * prepareForAccess runs before oldValue is captured, so propertyChanged gets the stored value;
	 * with no context attached, only the field is written.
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

	/**
	 * Relationship getters pass true to prepareForAccess, while the attribute getters pass false.
	 */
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
		// With no context attached, nothing is refused and no lookup happens; the caller's object
		// is stored directly.
		if (objectContext != null) {
			if (discount != null) {
				if (discount.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + discount);
				}
				if (!getObjectContext().equals(discount.getObjectContext()) && discount.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + discount);
				}
				// The lookup by ObjectId returns this context's instance. A discount from another
				// context that is not NEW is accepted and swapped for it.
				discount = (Discount) getObjectContext().localObject(discount.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
		}
		this.discount.setValue(discount);
	}

	public MembershipProduct getMembershipProduct() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MEMBERSHIP_PRODUCT_PROPERTY, true);
		}
		return (MembershipProduct) membershipProduct.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setMembershipProduct(MembershipProduct membershipProduct) {
		if (objectContext != null) {
			if (membershipProduct != null) {
				if (membershipProduct.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + membershipProduct);
				}
				if (!getObjectContext().equals(membershipProduct.getObjectContext()) && membershipProduct.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + membershipProduct);
				}
				// The order is checks, then lookup, then prepareForAccess, then the holder write,
				// so a refused product throws before the holder is touched.
				membershipProduct = (MembershipProduct) getObjectContext().localObject(membershipProduct.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, MEMBERSHIP_PRODUCT_PROPERTY, true);
		}
		this.membershipProduct.setValue(membershipProduct);
	}

	/**
	 * A null field gives an empty list; otherwise the result is a read-only snapshot that later
	 * add or remove calls do not change.
	 */
	public List<DiscountMembershipRelationType> getDiscountMembershipRelationTypes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
		}
		return discountMembershipRelationTypes == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DiscountMembershipRelationType>(discountMembershipRelationTypes));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToDiscountMembershipRelationTypes(DiscountMembershipRelationType object) {
		// A null object passes straight through to the list. A NEW object from this same context
		// passes the check and is looked up by its ObjectId like any other.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (DiscountMembershipRelationType) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
		}
		this.discountMembershipRelationTypes.add(object);
	}

	/**
	 * Removes the first equal element, or nothing when the object is absent.
	 */
	public void removeFromDiscountMembershipRelationTypes(DiscountMembershipRelationType object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
		}
		this.discountMembershipRelationTypes.remove(object);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// A null or unknown key fails every equals test and falls to PersistentObject.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DISCOUNT_PROPERTY.equals(key)) {
			return Discount.class;
		}
		if (MEMBERSHIP_PRODUCT_PROPERTY.equals(key)) {
			return MembershipProduct.class;
		}
		if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
			return DiscountMembershipRelationType.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	/**
	 * BigDecimal compares by value, so 3.0 over a stored 3.00 is skipped, while Integer, String
	 * and Date compare with equals. Discount and MembershipProduct values always reach their
	 * setters unless both sides are null.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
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
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (DISCOUNT_PROPERTY.equals(key)) {
			setDiscount((Discount) value);
			return;
		}
		if (MEMBERSHIP_PRODUCT_PROPERTY.equals(key)) {
			setMembershipProduct((MembershipProduct) value);
			return;
		}
		// Unmatched keys, including the to-many key, go to the parent.
		super.setValueForKey(key, value);
	}

	/**
	 * Routes each key through its public getter, so context preparation still happens.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (DISCOUNT_PROPERTY.equals(key)) {
			return getDiscount();
		}
		if (MEMBERSHIP_PRODUCT_PROPERTY.equals(key)) {
			return getMembershipProduct();
		}
		if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
			return getDiscountMembershipRelationTypes();
		}
		return super.getValueForKey(key);
	}

	/**
	 * This is the only to-many key here. Presence is tested on the getter's copy, so a relation
	 * type already in the list is not added twice.
	 */
	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
			if (!getDiscountMembershipRelationTypes().contains(value)) {
				addToDiscountMembershipRelationTypes((DiscountMembershipRelationType) value);
			}
			return;
		}
		super.addValueForKey(key, value);
	}

	/**
	 * Removing an absent relation type is a no-op, so no presence test comes first.
	 */
	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
			removeFromDiscountMembershipRelationTypes((DiscountMembershipRelationType) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	/**
	 * No rule is added for this entity's own fields; only the parent's validation runs.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}
}
