/*
 * Holds the persistent fields and relationships of a voucher entity for Cayenne, on top of
 * ProductItem: six stored attributes, a to-one link to a Contact and two to-many lists of
 * payments. Each typed accessor first asks the attached ObjectContext to prepare the property, so
 * a hollow object is loaded before use. Setters report the old and new values through
 * propertyChanged so the context can track the edit. The string-keyed methods dispatch to those
 * typed accessors and hand unknown keys to ProductItem, and validateForSave checks column widths
 * before running the parent's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.common.types.PaymentSource;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.ProductItem;
import ish.oncourse.cayenne.VoucherPaymentIn;
import ish.validation.ValidationFailure;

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

public abstract class _Voucher extends ProductItem implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Property names used as keys by the string-based accessors, by prepareForAccess and
     * propertyChanged, and in _PropertyKeys; callers must pass these exact strings.
     */
    public static final String CODE_PROPERTY = "code";
    public static final String EXPIRY_DATE_PROPERTY = "expiryDate";
    public static final String KEY_PROPERTY = "key";
    public static final String REDEEMED_COURSE_COUNT_PROPERTY = "redeemedCourseCount";
    public static final String REDEMPTION_VALUE_PROPERTY = "redemptionValue";
    public static final String SOURCE_PROPERTY = "source";
    public static final String REDEEMABLE_BY_PROPERTY = "redeemableBy";
    public static final String REDEMPTION_PAYMENTS_PROPERTY = "redemptionPayments";
    public static final String VOUCHER_PAYMENTS_IN_PROPERTY = "voucherPaymentsIn";


    /**
     * Every property key of the entity: the inherited ProductItem keys first, then this class's
     * nine in declaration order, since LinkedHashSet keeps insertion order. The set is wrapped
     * unmodifiable, so callers cannot alter it.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keysSet = new LinkedHashSet<String>();
        keysSet.addAll(ProductItem._PropertyKeys);
        keysSet.add(CODE_PROPERTY);
        keysSet.add(EXPIRY_DATE_PROPERTY);
        keysSet.add(KEY_PROPERTY);
        keysSet.add(REDEEMED_COURSE_COUNT_PROPERTY);
        keysSet.add(REDEMPTION_VALUE_PROPERTY);
        keysSet.add(SOURCE_PROPERTY);
        keysSet.add(REDEEMABLE_BY_PROPERTY);
        keysSet.add(REDEMPTION_PAYMENTS_PROPERTY);
        keysSet.add(VOUCHER_PAYMENTS_IN_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keysSet);
    }

    protected String code;
    protected Date expiryDate;
    protected String key;
    protected Integer redeemedCourseCount;
    protected Money redemptionValue;
    protected PaymentSource source;

    /**
     * The single Contact sits in a ValueHolder that the context can resolve lazily. The two lists
     * hold the to-many sides, and the getters below expose them only as copies.
     */
    protected ValueHolder redeemableBy;
    protected List<PaymentIn> redemptionPayments;
    protected List<VoucherPaymentIn> voucherPaymentsIn;

    /**
     * When attached, the read goes through prepareForAccess, so a hollow record is fetched before
     * the field is returned; a detached object just returns the field.
     */
    public String getCode() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CODE_PROPERTY, false);
        }
        return code;
    }

    public void setCode(String code) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, CODE_PROPERTY, false);
    	}
    	// The old value is captured before assignment so propertyChanged can report both sides;
    	// without that call the context would not know the property changed.
    	Object oldValue = this.code;
        this.code = code;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CODE_PROPERTY, oldValue, code);
        }
    }

    public Date getExpiryDate() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
        }
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
    	}
    	Object oldValue = this.expiryDate;
        this.expiryDate = expiryDate;
        if(objectContext != null) {
            objectContext.propertyChanged(this, EXPIRY_DATE_PROPERTY, oldValue, expiryDate);
        }
    }

    public String getKey() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, KEY_PROPERTY, false);
        }
        return key;
    }

    public void setKey(String key) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, KEY_PROPERTY, false);
    	}
    	Object oldValue = this.key;
        this.key = key;
        if(objectContext != null) {
            objectContext.propertyChanged(this, KEY_PROPERTY, oldValue, key);
        }
    }

    public Integer getRedeemedCourseCount() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, REDEEMED_COURSE_COUNT_PROPERTY, false);
        }
        return redeemedCourseCount;
    }

    public void setRedeemedCourseCount(Integer redeemedCourseCount) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, REDEEMED_COURSE_COUNT_PROPERTY, false);
    	}
    	Object oldValue = this.redeemedCourseCount;
        this.redeemedCourseCount = redeemedCourseCount;
        if(objectContext != null) {
            objectContext.propertyChanged(this, REDEEMED_COURSE_COUNT_PROPERTY, oldValue, redeemedCourseCount);
        }
    }

    public Money getRedemptionValue() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, REDEMPTION_VALUE_PROPERTY, false);
        }
        return redemptionValue;
    }

    public void setRedemptionValue(Money redemptionValue) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, REDEMPTION_VALUE_PROPERTY, false);
    	}
    	Object oldValue = this.redemptionValue;
        this.redemptionValue = redemptionValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, REDEMPTION_VALUE_PROPERTY, oldValue, redemptionValue);
        }
    }

    public PaymentSource getSource() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
        }
        return source;
    }

    public void setSource(PaymentSource source) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
    	}
    	Object oldValue = this.source;
        this.source = source;
        if(objectContext != null) {
            objectContext.propertyChanged(this, SOURCE_PROPERTY, oldValue, source);
        }
    }

    /**
     * Passing true to prepareForAccess lets the relationship be faulted in lazily before the
     * Contact is unwrapped from the ValueHolder.
     */
    public Contact getRedeemableBy() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, REDEEMABLE_BY_PROPERTY, true);
        }

        return (Contact)this.redeemableBy.getValue();
    }

    /**
     * Refuses a deleted contact, and refuses a NEW contact that belongs to a different context; a
     * committed contact from another context is accepted.
     */
    public void setRedeemableBy(Contact redeemableBy) {
    	if(objectContext != null) {
    		if(redeemableBy!= null) {
    			if(redeemableBy.getPersistenceState() == PersistenceState.DELETED) {
    				throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + redeemableBy);
    			}
    			if(!((Object)getObjectContext()).equals(redeemableBy.getObjectContext()) &&
    				redeemableBy.getPersistenceState() == PersistenceState.NEW) {
    				throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + redeemableBy);
    			}
    			// An accepted contact is replaced by its instance in this voucher's context,
    			// looked up by ObjectId, so the link never points into another context.
    			redeemableBy = (Contact)getObjectContext().localObject(redeemableBy.getObjectId(), null);
    		}
    		objectContext.prepareForAccess(this, REDEEMABLE_BY_PROPERTY, true);
    	}
        // With no context, the contact is stored as given and none of the checks above run.
        this.redeemableBy.setValue(redeemableBy);
    }

    /**
     * Returns an unmodifiable copy, or an empty list when the field was never set, so changes must
     * go through addToRedemptionPayments and removeFromRedemptionPayments.
     */
    public List<PaymentIn> getRedemptionPayments() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, REDEMPTION_PAYMENTS_PROPERTY, true);
        }

        return redemptionPayments == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentIn>(redemptionPayments));
    }

    /**
     * Rejects a NEW payment from a different context, otherwise moves the payment into this
     * context before adding it. A null argument skips the context lookup and is added as is.
     */
    public void addToRedemptionPayments(PaymentIn obj) {
    	if(objectContext != null) {
    		if(obj != null) {
    			if(!((Object)getObjectContext()).equals(obj.getObjectContext()) &&
    				obj.getPersistenceState() == PersistenceState.NEW) {
    				throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
    			}
    			obj = (PaymentIn)objectContext.localObject(obj.getObjectId(), null);
    		}
    		objectContext.prepareForAccess(this, REDEMPTION_PAYMENTS_PROPERTY, true);
    	}

        this.redemptionPayments.add(obj);
    }

    /**
     * Removes by equals from the live list; a payment that is not in the list leaves it unchanged.
     */
    public void removeFromRedemptionPayments(PaymentIn obj) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, REDEMPTION_PAYMENTS_PROPERTY, true);
    	}
        this.redemptionPayments.remove(obj);
    }

    /**
     * Same copy-on-read rule as getRedemptionPayments, so edits go through addToVoucherPaymentsIn
     * and removeFromVoucherPaymentsIn.
     */
    public List<VoucherPaymentIn> getVoucherPaymentsIn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VOUCHER_PAYMENTS_IN_PROPERTY, true);
        }

        return voucherPaymentsIn == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<VoucherPaymentIn>(voucherPaymentsIn));
    }

    public void addToVoucherPaymentsIn(VoucherPaymentIn obj) {
    	if(objectContext != null) {
    		if(obj != null) {
    			if(!((Object)getObjectContext()).equals(obj.getObjectContext()) &&
    				obj.getPersistenceState() == PersistenceState.NEW) {
    				throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + obj);
    			}
    			obj = (VoucherPaymentIn)objectContext.localObject(obj.getObjectId(), null);
    		}
    		objectContext.prepareForAccess(this, VOUCHER_PAYMENTS_IN_PROPERTY, true);
    	}

        this.voucherPaymentsIn.add(obj);
    }

    public void removeFromVoucherPaymentsIn(VoucherPaymentIn obj) {
    	if(objectContext != null) {
    		objectContext.prepareForAccess(this, VOUCHER_PAYMENTS_IN_PROPERTY, true);
    	}
        this.voucherPaymentsIn.remove(obj);
    }


    /**
     * Static, so the keys can be listed without an instance; it returns the shared unmodifiable
     * set.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a key to the Java type of its value. For the two to-many keys it gives the element type
     * (PaymentIn or VoucherPaymentIn), not List, and any key not declared here is looked up in
     * ProductItem.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CODE_PROPERTY.equals(key)) {
            return String.class;
        }

        if(EXPIRY_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }

        if(KEY_PROPERTY.equals(key)) {
            return String.class;
        }

        if(REDEEMED_COURSE_COUNT_PROPERTY.equals(key)) {
            return Integer.class;
        }

        if(REDEMPTION_VALUE_PROPERTY.equals(key)) {
            return Money.class;
        }

        if(SOURCE_PROPERTY.equals(key)) {
            return PaymentSource.class;
        }

        if(REDEEMABLE_BY_PROPERTY.equals(key)) {
            return Contact.class;
        }

        if(REDEMPTION_PAYMENTS_PROPERTY.equals(key)) {
            return PaymentIn.class;
        }

        if(VOUCHER_PAYMENTS_IN_PROPERTY.equals(key)) {
            return VoucherPaymentIn.class;
        }


        return ProductItem.getDataTypeForKey(key);
    }

	/**
	 * A null key is ignored. Otherwise an unchanged value returns early, so no propertyChanged
	 * event is raised.
	 */
	@Override
	public void setValueForKey(String key, Object value) {

        if(key == null) {
            return;
        }

        // skip the update when the value is unchanged
        if((value != null) && getValueForKey(key) != null) {
            // BigDecimal uses compareTo, so 1.0 replacing 1.00 counts as unchanged and the setter
            // is skipped. Integer, String and Date are compared by value, while values of any
            // other type reach the setter even when equal.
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


		// Only the seven single-valued keys are dispatched here; the two list keys and unknown
		// keys go to ProductItem.setValueForKey.
		if(CODE_PROPERTY.equals(key)) {
			setCode((String)value);
			return;
		}

		if(EXPIRY_DATE_PROPERTY.equals(key)) {
			setExpiryDate((Date)value);
			return;
		}

		if(KEY_PROPERTY.equals(key)) {
			setKey((String)value);
			return;
		}

		if(REDEEMED_COURSE_COUNT_PROPERTY.equals(key)) {
			setRedeemedCourseCount((Integer)value);
			return;
		}

		if(REDEMPTION_VALUE_PROPERTY.equals(key)) {
			setRedemptionValue((Money)value);
			return;
		}

		if(SOURCE_PROPERTY.equals(key)) {
			setSource((PaymentSource)value);
			return;
		}

		if(REDEEMABLE_BY_PROPERTY.equals(key)) {
			setRedeemableBy((Contact)value);
			return;
		}

		super.setValueForKey(key, value);
	}

	/**
	 * Every read goes through a typed getter, and so through prepareForAccess; the list keys yield
	 * the unmodifiable copies.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getValueForKey(String key) {

		if(CODE_PROPERTY.equals(key)) {
			return getCode();
		}

		if(EXPIRY_DATE_PROPERTY.equals(key)) {
			return getExpiryDate();
		}

		if(KEY_PROPERTY.equals(key)) {
			return getKey();
		}

		if(REDEEMED_COURSE_COUNT_PROPERTY.equals(key)) {
			return getRedeemedCourseCount();
		}

		if(REDEMPTION_VALUE_PROPERTY.equals(key)) {
			return getRedemptionValue();
		}

		if(SOURCE_PROPERTY.equals(key)) {
			return getSource();
		}

		if(REDEEMABLE_BY_PROPERTY.equals(key)) {
			return getRedeemableBy();
		}

		if(REDEMPTION_PAYMENTS_PROPERTY.equals(key)) {
			return getRedemptionPayments();
		}

		if(VOUCHER_PAYMENTS_IN_PROPERTY.equals(key)) {
			return getVoucherPaymentsIn();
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

        // The current value is read as a list and scanned with equals. If an equal element is
        // already present the call does nothing, so adding the same payment twice leaves one
        // entry.
        List list = (List)getValueForKey(aKey);
        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Only the two to-many keys are handled here; any other key is forwarded to ProductItem.
        if(REDEMPTION_PAYMENTS_PROPERTY.equals(aKey)) {
             addToRedemptionPayments((PaymentIn)aValue);
        } else
        if(VOUCHER_PAYMENTS_IN_PROPERTY.equals(aKey)) {
             addToVoucherPaymentsIn((VoucherPaymentIn)aValue);
        } else
             super.addValueForKey(aKey, aValue);
    }

    /**
     * There is no presence check before removal, because List.remove leaves the list unchanged
     * when the value is absent.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }

        if(REDEMPTION_PAYMENTS_PROPERTY.equals(aKey)) {
            removeFromRedemptionPayments((PaymentIn)aValue);
        } else
        if(VOUCHER_PAYMENTS_IN_PROPERTY.equals(aKey)) {
            removeFromVoucherPaymentsIn((VoucherPaymentIn)aValue);
        } else
             super.removeValueForKey(aKey, aValue);
   }

   /**
    * A code longer than 10 characters, or a key longer than 50, adds a failure on that field; an
    * 11-character code fails, and null values pass. Failures collect in result, then the parent's
    * checks add theirs.
    */
   @Override
   public void validateForSave(ValidationResult result)
   {

        if(getCode() != null && getCode().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, "code", "The maximum width for this field is 10."));
        }

        if(getKey() != null && getKey().length() > 50) {
            result.addFailure(ValidationFailure.validationFailure(this, "key", "The maximum width for this field is 50."));
        }

		super.validateForSave(result);
   }

}
