/*
 * Extends Product with an expiry setting, made of a day count and an ExpiryType, and two to-many
 * relationships, discountMemberships and discountsAvailable. Attributes follow the prepare,
 * assign, notify pattern against the attached context. Each relationship list is read as an
 * unmodifiable copy and changed only through its add and remove methods, which localise incoming
 * objects to this object's context. The key-based methods route this class's keys to those
 * accessors and pass everything else to Product.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ExpiryType;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _MembershipProduct extends Product implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String EXPIRY_DAYS_PROPERTY = "expiryDays";
	public static final String EXPIRY_TYPE_PROPERTY = "expiryType";

    public static final String DISCOUNT_MEMBERSHIPS_PROPERTY = "discountMemberships";
	public static final String DISCOUNTS_AVAILABLE_PROPERTY = "discountsAvailable";

    public static final Set<String> _PropertyKeys;
    
    static {
    	Set<String> propertyKeys = new LinkedHashSet<String>();
        // Product's keys come first, then the two attributes and the two relationships, in that
        // order.
        propertyKeys.addAll(Product._PropertyKeys);
        propertyKeys.add(EXPIRY_DAYS_PROPERTY);
        propertyKeys.add(EXPIRY_TYPE_PROPERTY);
        propertyKeys.add(DISCOUNT_MEMBERSHIPS_PROPERTY);
        propertyKeys.add(DISCOUNTS_AVAILABLE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    
    protected Integer expiryDays;

    protected ExpiryType expiryType;

    protected List<DiscountMembership> discountMemberships;

    protected List<Discount> discountsAvailable;
    


    public Integer getExpiryDays() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, EXPIRY_DAYS_PROPERTY, false);
        }
        return this.expiryDays;
    }

    public void setExpiryDays(Integer expiryDays) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, EXPIRY_DAYS_PROPERTY, false);
        }
        Object oldValue = this.expiryDays;
        this.expiryDays = expiryDays;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, EXPIRY_DAYS_PROPERTY, oldValue, expiryDays);
        }
    }

    public ExpiryType getExpiryType() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, EXPIRY_TYPE_PROPERTY, false);
        }
        return this.expiryType;
    }

    public void setExpiryType(ExpiryType expiryType) {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, EXPIRY_TYPE_PROPERTY, false);
        }
        Object oldValue = this.expiryType;
        this.expiryType = expiryType;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, EXPIRY_TYPE_PROPERTY, oldValue, expiryType);
        }
    }

    public List<DiscountMembership> getDiscountMemberships() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        // Returns an empty list when unset, otherwise a read-only snapshot; later changes to the
        // relationship do not show in a list already returned.
        return discountMemberships == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<DiscountMembership>(discountMemberships));
    }



    /**
     * A NEW object from a different context is refused with IllegalArgumentException; any other
     * non-null object is swapped for this context's instance with the same ObjectId before being
     * appended, after the relationship is prepared with lazy faulting on.
     */
    public void addToDiscountMemberships(DiscountMembership object) {
    	if(objectContext != null) {
        	if(object != null) {
	        	if(!getObjectContext().equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW) {
	                    throw new IllegalArgumentException("Cannot setup a relationship from " + this
	                            + " to a NEW object in different context: " +object);
	            }
        		object = (DiscountMembership)objectContext.localObject(object.getObjectId(), null);
        	}
        	objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        this.discountMemberships.add(object);
    }



    /**
     * Removes the first equal element without context translation; an absent element leaves the
     * list unchanged.
     */
    public void removeFromDiscountMemberships(DiscountMembership object) {
    	if(objectContext != null) {
        	objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        this.discountMemberships.remove(object);
    }

    public List<Discount> getDiscountsAvailable() {
        if(objectContext != null) {
        	objectContext.prepareForAccess(this, DISCOUNTS_AVAILABLE_PROPERTY, true);
        }
        // Same empty-or-snapshot rule as getDiscountMemberships.
        return discountsAvailable == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Discount>(discountsAvailable));
    }



    /**
     * Same context checks and ObjectId localisation as addToDiscountMemberships, applied to
     * Discount objects.
     */
    public void addToDiscountsAvailable(Discount object) {
    	if(objectContext != null) {
        	if(object != null) {
	        	if(!getObjectContext().equals(object.getObjectContext())
                        && object.getPersistenceState() == PersistenceState.NEW) {
	                    throw new IllegalArgumentException("Cannot setup a relationship from " + this
	                            + " to a NEW object in different context: " +object);
	            }
        		object = (Discount)objectContext.localObject(object.getObjectId(), null);
        	}
        	objectContext.prepareForAccess(this, DISCOUNTS_AVAILABLE_PROPERTY, true);
        }
        this.discountsAvailable.add(object);
    }



    public void removeFromDiscountsAvailable(Discount object) {
    	if(objectContext != null) {
        	objectContext.prepareForAccess(this, DISCOUNTS_AVAILABLE_PROPERTY, true);
        }
        // Like removeFromDiscountMemberships, an absent discount leaves the list unchanged.
        this.discountsAvailable.remove(object);
    }

    
    public static Set<String> getEntityPropertyKeys() {
    	return _PropertyKeys;
    }

    /**
     * Relationship keys map to their element classes, DiscountMembership and Discount, not to
     * List; other keys defer to Product's lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(EXPIRY_DAYS_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if(EXPIRY_TYPE_PROPERTY.equals(key)) {
            return ExpiryType.class;
        }
        if(DISCOUNT_MEMBERSHIPS_PROPERTY.equals(key)) {
            return DiscountMembership.class;
        }
        if(DISCOUNTS_AVAILABLE_PROPERTY.equals(key)) {
            return Discount.class;
        }

        return Product.getDataTypeForKey(key);
    }


    /**
     * expiryDays is an Integer and takes the compareTo branch, so setting 30 when 30 is stored
     * returns early with no change event. ExpiryType matches none of the branches, so a non-null
     * type is written even when unchanged. Only the two attributes are dispatched here;
     * relationship keys go to Product.
     */
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        // filter out unchanged values
        if (value != null && getValueForKey(key) != null) {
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
	        } else if (value instanceof java.util.Date) {
	            if (((java.util.Date)value).compareTo((java.util.Date)getValueForKey(key)) == 0) {
	                return;
	            }
	        }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        if(EXPIRY_DAYS_PROPERTY.equals(key)) {
            setExpiryDays((Integer)value);
            return;
        }
        if(EXPIRY_TYPE_PROPERTY.equals(key)) {
            setExpiryType((ExpiryType)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    /**
     * Relationship keys return the read-only copies, so callers of this method cannot alter the
     * lists through the result either.
     */
    public Object getValueForKey(String key) {
        if(EXPIRY_DAYS_PROPERTY.equals(key)) {
            return getExpiryDays();
        }
        if(EXPIRY_TYPE_PROPERTY.equals(key)) {
            return getExpiryType();
        }
        if(DISCOUNT_MEMBERSHIPS_PROPERTY.equals(key)) {
            return getDiscountMemberships();
        }
        if(DISCOUNTS_AVAILABLE_PROPERTY.equals(key)) {
            return getDiscountsAvailable();
        }

        return super.getValueForKey(key);
    }


    @SuppressWarnings("unchecked")
	public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // Duplicate check against the current list before dispatch: adding a Discount already in
        // discountsAvailable returns here without calling addToDiscountsAvailable.
        List<Object> v = (List<Object>)getValueForKey(aKey);
        
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                if (v.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Each relationship key goes to its own add method so the context checks apply; other keys
        // go to Product.
        if(DISCOUNT_MEMBERSHIPS_PROPERTY.equals(aKey)) {
            addToDiscountMemberships((DiscountMembership)aValue);
            return;
        }
        if(DISCOUNTS_AVAILABLE_PROPERTY.equals(aKey)) {
            addToDiscountsAvailable((Discount)aValue);
            return;
        }
        super.addValueForKey(aKey, aValue);
    }

    
    /**
     * No presence check; each relationship key goes to its remove method and any other key to
     * Product.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        if(DISCOUNT_MEMBERSHIPS_PROPERTY.equals(aKey)) {
            removeFromDiscountMemberships((DiscountMembership)aValue);
            return;
        }
        if(DISCOUNTS_AVAILABLE_PROPERTY.equals(aKey)) {
            removeFromDiscountsAvailable((Discount)aValue);
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

	/**
	 * Adds no checks of its own; Product's validation runs unchanged.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
	
		super.validateForSave(result);
	}

}
