/*
 * Defines the persistent record that joins one PaymentIn to one Voucher, with a status, an
 * enrolments count, two timestamps and two identifiers, as Cayenne glue over PersistentObject. The
 * typed getters and setters route through the attached ObjectContext: prepareForAccess loads the
 * object before a read or write, and propertyChanged reports each edit with its old value. Both
 * to-one relationship setters accept only targets that can be placed in this object's context, and
 * they store the local instance. The string-keyed methods map property names onto these accessors
 * and pass anything else to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.VoucherPaymentStatus;
import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.Voucher;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _VoucherPaymentIn extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Property names shared by the typed accessors, the key-based methods and _PropertyKeys;
     * callers must pass these exact strings.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ENROLMENTS_COUNT_PROPERTY = "enrolmentsCount";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String STATUS_PROPERTY = "status";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String PAYMENT_IN_PROPERTY = "paymentIn";
    public static final String VOUCHER_PROPERTY = "voucher";


    /**
     * Holds only the eight keys declared in this class, in insertion order. Unlike _Voucher, it
     * does not merge in the parent's keys, so getEntityPropertyKeys lists no inherited property.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keysSet = new LinkedHashSet<String>();
        keysSet.add(CREATED_ON_PROPERTY);
        keysSet.add(ENROLMENTS_COUNT_PROPERTY);
        keysSet.add(ID_PROPERTY);
        keysSet.add(MODIFIED_ON_PROPERTY);
        keysSet.add(STATUS_PROPERTY);
        keysSet.add(WILLOW_ID_PROPERTY);
        keysSet.add(PAYMENT_IN_PROPERTY);
        keysSet.add(VOUCHER_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keysSet);
    }

    /**
     * Plain column values, read and written only through the tracked accessors below.
     */
    protected Date createdOn;
    protected Integer enrolmentsCount;
    protected Long id;
    protected Date modifiedOn;
    protected VoucherPaymentStatus status;
    protected Long willowId;

    /**
     * To-one relationships kept in ValueHolders, so the context can resolve the target lazily on
     * first read.
     */
    protected ValueHolder paymentIn;
    protected ValueHolder voucher;

    /**
     * When attached, prepareForAccess loads a hollow object before the field is read; a detached
     * object just returns the field.
     */
    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * The old value is captured before assigning so propertyChanged gets both sides. A detached
     * object takes the new value with no tracking.
     */
    public void setCreatedOn(Date createdOn) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
    	}
    	Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Integer getEnrolmentsCount() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ENROLMENTS_COUNT_PROPERTY, false);
        }
        return enrolmentsCount;
    }

    public void setEnrolmentsCount(Integer enrolmentsCount) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, ENROLMENTS_COUNT_PROPERTY, false);
    	}
    	Object oldValue = this.enrolmentsCount;
        this.enrolmentsCount = enrolmentsCount;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ENROLMENTS_COUNT_PROPERTY, oldValue, enrolmentsCount);
        }
    }

    public Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    public void setId(Long id) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, ID_PROPERTY, false);
    	}
    	Object oldValue = this.id;
        this.id = id;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }

    public Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
    	}
    	Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public VoucherPaymentStatus getStatus() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        return status;
    }

    public void setStatus(VoucherPaymentStatus status) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
    	}
    	Object oldValue = this.status;
        this.status = status;
        if(objectContext != null) {
            objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, status);
        }
    }

    public Long getWillowId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
    	}
    	Object oldValue = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * The true flag lets prepareForAccess fault the relationship lazily before the PaymentIn is
     * unwrapped from the ValueHolder.
     */
    public PaymentIn getPaymentIn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_IN_PROPERTY, true);
        }

        return (PaymentIn)this.paymentIn.getValue();
    }

    /**
     * Rejects a deleted payment, and a NEW payment that lives in a different context. A payment
     * already in this context, or a committed one from elsewhere, is accepted.
     */
    public void setPaymentIn(PaymentIn paymentIn) {
    	if(objectContext != null) {
    		if(paymentIn!= null) {
    			if(paymentIn.getPersistenceState() == PersistenceState.DELETED) {
    				throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + paymentIn);
    			}
    			if(!((Object)getObjectContext()).equals(paymentIn.getObjectContext()) &&
    				paymentIn.getPersistenceState() == PersistenceState.NEW) {
    				throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + paymentIn);
    			}
    			// Replaces the argument with the instance registered in this object's context,
    			// looked up by ObjectId, so the ValueHolder never holds an object from another
    			// context.
    			paymentIn = (PaymentIn)getObjectContext().localObject(paymentIn.getObjectId(), null);
    		}
    		objectContext.prepareForAccess(this, PAYMENT_IN_PROPERTY, true);
    	}
        // With no context, the argument is stored as given and none of the checks run.
        this.paymentIn.setValue(paymentIn);
    }

    public Voucher getVoucher() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VOUCHER_PROPERTY, true);
        }

        return (Voucher)this.voucher.getValue();
    }

    /**
     * Applies the same deleted and NEW-in-another-context checks and the same context lookup as
     * setPaymentIn, on the voucher side.
     */
    public void setVoucher(Voucher voucher) {
    	if(objectContext != null) {
    		if(voucher!= null) {
    			if(voucher.getPersistenceState() == PersistenceState.DELETED) {
    				throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + voucher);
    			}
    			if(!((Object)getObjectContext()).equals(voucher.getObjectContext()) &&
    				voucher.getPersistenceState() == PersistenceState.NEW) {
    				throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + voucher);
    			}
    			voucher = (Voucher)getObjectContext().localObject(voucher.getObjectId(), null);
    		}
    		objectContext.prepareForAccess(this, VOUCHER_PROPERTY, true);
    	}
        this.voucher.setValue(voucher);
    }


    /**
     * Static, so callers can list keys without an instance; it returns the shared unmodifiable
     * set.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Gives the value type for each key, with paymentIn and voucher mapped to their entity
     * classes; any other key is resolved by PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(ENROLMENTS_COUNT_PROPERTY.equals(key)) {
            return Integer.class;
        }

        if(ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(STATUS_PROPERTY.equals(key)) {
            return VoucherPaymentStatus.class;
        }

        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if(PAYMENT_IN_PROPERTY.equals(key)) {
            return PaymentIn.class;
        }

        if(VOUCHER_PROPERTY.equals(key)) {
            return Voucher.class;
        }


        return PersistentObject.getDataTypeForKey(key);
    }

	/**
	 * A null key is ignored. Otherwise an unchanged value returns early, so no change event is
	 * raised.
	 */
	@Override
	public void setValueForKey(String key, Object value) {

        if(key == null) {
            return;
        }

        // skip the update when the value is unchanged
        if((value != null) && getValueForKey(key) != null) {
            // BigDecimal, Integer and Date are compared with compareTo, and String with equals.
            // Long values such as id and willowId, status values and relationship targets are not
            // in this list, so equal values of those kinds still reach their setters.
            if(value instanceof BigDecimal) {
                if(((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            }
            else
            if(value instanceof Integer) {
                if(((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                   return;
                }
            }
            else
            if(value instanceof String) {
                if(((String)value).equals(getValueForKey(key))) {
                   return;
                }
            }
            else
            if(value instanceof Date)  {
               if(((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                   return;
               }
            }
        } else
        if(value == null && getValueForKey(key) == null) {
            return;
        }


		// Each of the eight keys maps to its typed setter, so the relationship keys get the same
		// context checks as setPaymentIn and setVoucher; unknown keys go to PersistentObject.
		if(CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)value);
			return;
		}

		if(ENROLMENTS_COUNT_PROPERTY.equals(key)) {
			setEnrolmentsCount((Integer)value);
			return;
		}

		if(ID_PROPERTY.equals(key)) {
			setId((Long)value);
			return;
		}

		if(MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)value);
			return;
		}

		if(STATUS_PROPERTY.equals(key)) {
			setStatus((VoucherPaymentStatus)value);
			return;
		}

		if(WILLOW_ID_PROPERTY.equals(key)) {
			setWillowId((Long)value);
			return;
		}

		if(PAYMENT_IN_PROPERTY.equals(key)) {
			setPaymentIn((PaymentIn)value);
			return;
		}

		if(VOUCHER_PROPERTY.equals(key)) {
			setVoucher((Voucher)value);
			return;
		}

		super.setValueForKey(key, value);
	}

	/**
	 * Every declared key is read through its getter, and so through prepareForAccess; any other
	 * key falls to PersistentObject.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getValueForKey(String key) {

		if(CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}

		if(ENROLMENTS_COUNT_PROPERTY.equals(key)) {
			return getEnrolmentsCount();
		}

		if(ID_PROPERTY.equals(key)) {
			return getId();
		}

		if(MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}

		if(STATUS_PROPERTY.equals(key)) {
			return getStatus();
		}

		if(WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		}

		if(PAYMENT_IN_PROPERTY.equals(key)) {
			return getPaymentIn();
		}

		if(VOUCHER_PROPERTY.equals(key)) {
			return getVoucher();
		}

		return super.getValueForKey(key);
	}

    /**
     * A null key is ignored.
     */
    @Override
    @SuppressWarnings("unchecked") 
    public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }

        // The value for the key is cast to a list and scanned with equals, so a value already
        // present is not added again.
        List list = (List)getValueForKey(aKey);
        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).equals(aValue)) {
                    return;
                }
            }
        }


             // No key in this class is a to-many list, so anything that passes the scan is handed
             // to PersistentObject.
             super.addValueForKey(aKey, aValue);
    }

    /**
     * Discards a null key; every other removal is passed to PersistentObject unchanged.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }


             super.removeValueForKey(aKey, aValue);
   }

   /**
    * Adds no field checks of its own and only runs PersistentObject's validation.
    */
   @Override
   public void validateForSave(ValidationResult result)
   {

        
		super.validateForSave(result);
   }

}
