/*
 * Exposes the voucher-specific persistent properties of a product on top of Product through Apache
 * Cayenne's ObjectContext: expiry days and type, a course-redemption limit, a Money value, a
 * liability Account and a list of redemption Courses. When the object is attached to a context,
 * every getter and setter first calls prepareForAccess so the property is resolved before use, and
 * the four attribute setters report old and new values with propertyChanged. The string-keyed
 * methods map the property-name constants onto these accessors and pass unknown keys to Product,
 * so properties can be read and written generically by name.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.ExpiryType;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Product;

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

public abstract class _VoucherProduct extends Product implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String EXPIRY_DAYS_PROPERTY = "expiryDays";
    public static final String EXPIRY_TYPE_PROPERTY = "expiryType";
    public static final String MAX_COURSES_REDEMPTION_PROPERTY = "maxCoursesRedemption";
    public static final String VALUE_PROPERTY = "value";
    public static final String LIABILITY_ACCOUNT_PROPERTY = "liabilityAccount";
    public static final String REDEMPTION_COURSES_PROPERTY = "redemptionCourses";

    /**
     * Product's keys are added first and LinkedHashSet keeps insertion order, so iteration yields
     * the parent keys followed by the six voucher keys; the unmodifiable wrapper stops callers of
     * getEntityPropertyKeys from altering the shared set.
     */
    public static final Set<String> _PropertyKeys;
	static {
		Set<String> tmpSet = new LinkedHashSet<String>();
		tmpSet.addAll(Product._PropertyKeys);
		tmpSet.add(EXPIRY_DAYS_PROPERTY);
		tmpSet.add(EXPIRY_TYPE_PROPERTY);
		tmpSet.add(MAX_COURSES_REDEMPTION_PROPERTY);
		tmpSet.add(VALUE_PROPERTY);
		tmpSet.add(LIABILITY_ACCOUNT_PROPERTY);
		tmpSet.add(REDEMPTION_COURSES_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(tmpSet);
	}

    protected Integer expiryDays;
    protected ExpiryType expiryType;
    protected Integer maxCoursesRedemption;
    protected Money value;
    /**
     * To-one targets live in a ValueHolder and the to-many list is a plain List; both are only
     * touched after prepareForAccess with the flag set to true, whereas plain attributes pass
     * false.
     */
    protected ValueHolder liabilityAccount;
	protected List<Course> redemptionCourses;

	/**
	 * On a detached object (no context) the field is returned as is; otherwise prepareForAccess
	 * runs first so a hollow object is filled in before the field is read.
	 */
	public Integer getExpiryDays() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, EXPIRY_DAYS_PROPERTY, false);
		}
		return this.expiryDays;
	}

	/**
	 * The old value is captured before assignment and passed with the new one to propertyChanged,
	 * which is how an attached context records that this object was modified.
	 */
	public void setExpiryDays(Integer expiryDays) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, EXPIRY_DAYS_PROPERTY, false);
		}
		Object oldValue = this.expiryDays;
		this.expiryDays = expiryDays;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, EXPIRY_DAYS_PROPERTY, oldValue, expiryDays);
		}
	}

	public ExpiryType getExpiryType() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, EXPIRY_TYPE_PROPERTY, false);
		}
		return this.expiryType;
	}

	public void setExpiryType(ExpiryType expiryType) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, EXPIRY_TYPE_PROPERTY, false);
		}
		Object oldValue = this.expiryType;
		this.expiryType = expiryType;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, EXPIRY_TYPE_PROPERTY, oldValue, expiryType);
		}
	}

	public Integer getMaxCoursesRedemption() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MAX_COURSES_REDEMPTION_PROPERTY, false);
		}
		return this.maxCoursesRedemption;
	}

	public void setMaxCoursesRedemption(Integer maxCoursesRedemption) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MAX_COURSES_REDEMPTION_PROPERTY, false);
		}
		Object oldValue = this.maxCoursesRedemption;
		this.maxCoursesRedemption = maxCoursesRedemption;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, MAX_COURSES_REDEMPTION_PROPERTY, oldValue, maxCoursesRedemption);
		}
	}

	public Money getValue() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		return this.value;
	}

	public void setValue(Money value) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		Object oldValue = this.value;
		this.value = value;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, VALUE_PROPERTY, oldValue, value);
		}
	}

	/**
	 * The relationship flag is true here, and the Account is read from the ValueHolder rather than
	 * from a plain field.
	 */
	public Account getLiabilityAccount() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, LIABILITY_ACCOUNT_PROPERTY, true);
		}
		return (Account) this.liabilityAccount.getValue();
	}

	/**
	 * A DELETED account, or a NEW account owned by another context, is refused; otherwise
	 * localObject swaps in this context's instance with the same ObjectId, so the stored reference
	 * belongs to this object's context. A null argument skips the checks and clears the
	 * relationship; a detached object stores whatever it is given.
	 */
	public void setLiabilityAccount(Account liabilityAccount) {
		if (this.objectContext != null) {
			if (liabilityAccount != null) {
				if (liabilityAccount.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
							+ liabilityAccount);
				}
				if (!this.getObjectContext().equals(liabilityAccount.getObjectContext())
						&& liabilityAccount.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
							+ this + " and " + liabilityAccount);
				}
				liabilityAccount = (Account) this.getObjectContext().localObject(liabilityAccount.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, LIABILITY_ACCOUNT_PROPERTY, true);
		}
		this.liabilityAccount.setValue(liabilityAccount);
	}
	/**
	 * Returns a read-only snapshot copy, so later adds or removes are not reflected in it and it
	 * cannot be changed directly; changes must go through addToRedemptionCourses or
	 * removeFromRedemptionCourses. A null list yields an empty list.
	 */
	public List<Course> getRedemptionCourses() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, REDEMPTION_COURSES_PROPERTY, true);
		}
        return this.redemptionCourses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.redemptionCourses));
	}

	/**
	 * A NEW course from another context is rejected; any other course is replaced by this
	 * context's local instance before being appended. There is no duplicate check here;
	 * addValueForKey does that with equals before calling in.
	 */
	public void addToRedemptionCourses(Course object) {
		if (this.objectContext != null) {
			if (object != null) {
				if (!this.getObjectContext().equals(object.getObjectContext())
						&& object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this
							+ " to a NEW object in different context: " + object);
				}
				object = (Course) objectContext.localObject(object.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, REDEMPTION_COURSES_PROPERTY, true);
		}
		this.redemptionCourses.add(object);
	}

	/**
	 * The argument is removed without localObject conversion, so the removal depends on equals
	 * matching the element already held in the list.
	 */
	public void removeFromRedemptionCourses(Course object) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, REDEMPTION_COURSES_PROPERTY, true);
		}
		this.redemptionCourses.remove(object);
	}


	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * For the to-many key the element type Course is returned rather than List; keys not declared
	 * here fall through to Product.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (EXPIRY_DAYS_PROPERTY.equals(key)) {
			return Integer.class;
		} else if (EXPIRY_TYPE_PROPERTY.equals(key)) {
			return ExpiryType.class;
		} else if (MAX_COURSES_REDEMPTION_PROPERTY.equals(key)) {
			return Integer.class;
		} else if (VALUE_PROPERTY.equals(key)) {
			return Money.class;
		} else if (LIABILITY_ACCOUNT_PROPERTY.equals(key)) {
			return Account.class;
		} else if (REDEMPTION_COURSES_PROPERTY.equals(key)) {
			return Course.class;
		}
		return Product.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Do not fire notification when setting the same value;
		if (value != null && this.getValueForKey(key) != null) {
			// Only BigDecimal, Integer, String and Date values are compared, and an equal value
			// returns without calling a setter. BigDecimal uses compareTo, so 1.0 against a stored
			// 1.00 counts as equal even though equals would say otherwise. Money, ExpiryType and
			// Account values reach the setter even when unchanged.
			if (value instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) this.getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof Integer) {
				if (((Integer) value).compareTo((Integer) this.getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof String) {
				if (((String) value).equals(this.getValueForKey(key))) {
					return;
				}
			} else if (value instanceof Date) {
				if (((Date) value).compareTo((Date) this.getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if (value == null && this.getValueForKey(key) == null) {
			// Both null means nothing to change; a null value against a non-null current value
			// still reaches the setter and clears it.
			return;
		}

		// redemptionCourses has no branch here, so that key is passed to Product.setValueForKey;
		// this class changes that list through addValueForKey and removeValueForKey.
		if (EXPIRY_DAYS_PROPERTY.equals(key)) {
			this.setExpiryDays((Integer) value);
		} else if (EXPIRY_TYPE_PROPERTY.equals(key)) {
			this.setExpiryType((ExpiryType) value);
		} else if (MAX_COURSES_REDEMPTION_PROPERTY.equals(key)) {
			this.setMaxCoursesRedemption((Integer) value);
		} else if (VALUE_PROPERTY.equals(key)) {
			this.setValue((Money) value);
		} else if (LIABILITY_ACCOUNT_PROPERTY.equals(key)) {
			this.setLiabilityAccount((Account) value);
		} else {			
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (EXPIRY_DAYS_PROPERTY.equals(key)) {
			return this.getExpiryDays();
		} else if (EXPIRY_TYPE_PROPERTY.equals(key)) {
			return this.getExpiryType();
		} else if (MAX_COURSES_REDEMPTION_PROPERTY.equals(key)) {
			return this.getMaxCoursesRedemption();
		} else if (VALUE_PROPERTY.equals(key)) {
			return this.getValue();
		} else if (LIABILITY_ACCOUNT_PROPERTY.equals(key)) {
			return this.getLiabilityAccount();
		} else if (REDEMPTION_COURSES_PROPERTY.equals(key)) {
			return this.getRedemptionCourses();
		}
		return super.getValueForKey(key);
    }

	@Override
	@SuppressWarnings("unchecked")
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        // Do not fire notifications when adding the same value
        List<Object> list = (List<Object>)getValueForKey(aKey); 
        // The current value is cast to a list and scanned with equals. For example, adding a
        // Course already in redemptionCourses returns inside the loop, so addToRedemptionCourses
        // is not called and no second copy is appended.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
		// redemptionCourses is the only to-many key handled here; every other key is delegated to
		// Product.
		if (REDEMPTION_COURSES_PROPERTY.equals(aKey)) {
			this.addToRedemptionCourses((Course) aValue);
		} else {
            super.addValueForKey(aKey, aValue);
        }
    }

	@Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
		// Unlike addValueForKey, there is no presence check before removal; keys other than
		// redemptionCourses go to Product.
		if (REDEMPTION_COURSES_PROPERTY.equals(aKey)) {
			this.removeFromRedemptionCourses((Course) aValue);
		} else {
            super.removeValueForKey(aKey, aValue);
        }
    }

	/**
	 * Adds no voucher-specific checks, so the result holds only what Product.validateForSave
	 * reports.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}
}
