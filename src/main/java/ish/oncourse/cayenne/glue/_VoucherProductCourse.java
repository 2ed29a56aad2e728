/*
 * Models one link between a Course and a VoucherProduct as its own persistent record, with
 * creation and modification dates and two Long identifiers, id and willowId. When the record is
 * attached to an Apache Cayenne ObjectContext, each accessor calls prepareForAccess first, and
 * attribute setters report old and new values through propertyChanged. The two to-one
 * relationships are held in ValueHolders, and their setters move the target into this record's
 * context before storing it. The string-keyed methods map the six property constants onto the
 * typed accessors and send other keys to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.VoucherProduct;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _VoucherProductCourse extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String COURSE_PROPERTY = "course";
    public static final String VOUCHER_PRODUCT_PROPERTY = "voucherProduct";

    /**
     * Unlike _VoucherProduct, no parent keys are merged in, so the set holds exactly these six
     * keys in declaration order.
     */
    public static final Set<String> _PropertyKeys;
	static {
		Set<String> tmpSet = new LinkedHashSet<String>();
		tmpSet.add(CREATED_ON_PROPERTY);
		tmpSet.add(ID_PROPERTY);
		tmpSet.add(MODIFIED_ON_PROPERTY);
		tmpSet.add(WILLOW_ID_PROPERTY);
		tmpSet.add(COURSE_PROPERTY);
		tmpSet.add(VOUCHER_PRODUCT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(tmpSet);
	}

    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected Long willowId;
    protected ValueHolder course;
    protected ValueHolder voucherProduct;

	/**
	 * Detached records return the field directly; attached ones resolve the property through
	 * prepareForAccess before it is read.
	 */
	public Date getCreatedOn() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return this.createdOn;
	}

	/**
	 * Capturing oldValue before the assignment lets propertyChanged receive both values, so an
	 * attached context can track the edit.
	 */
	public void setCreatedOn(Date createdOn) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public Long getId() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return this.id;
	}

	public void setId(Long id) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
		}
	}

	public Date getModifiedOn() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return this.modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	public Long getWillowId() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return this.willowId;
	}

	public void setWillowId(Long willowId) {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		Object oldValue = this.willowId;
		this.willowId = willowId;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
		}
	}

	/**
	 * The flag true marks this as a relationship access; the Course comes from the ValueHolder.
	 */
	public Course getCourse() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
		}
		return (Course) this.course.getValue();
	}

	/**
	 * A DELETED course, or a NEW one belonging to a different context, raises
	 * IllegalArgumentException; otherwise localObject replaces it with this context's instance for
	 * the same ObjectId. Null clears the link, and on a detached record the argument is stored
	 * unchanged.
	 */
	public void setCourse(Course course) {
		if (this.objectContext != null) {
			if (course != null) {
				if (course.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
							+ course);
				}
				if (!this.getObjectContext().equals(course.getObjectContext())
						&& course.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
							+ this + " and " + course);
				}
				course = (Course) this.getObjectContext().localObject(course.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
		}
		this.course.setValue(course);
	}

	public VoucherProduct getVoucherProduct() {
		if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, VOUCHER_PRODUCT_PROPERTY, true);
		}
		return (VoucherProduct) this.voucherProduct.getValue();
	}

	/**
	 * Applies the same rules as setCourse: deleted targets and NEW targets from another context
	 * are refused, and any other target is replaced by its local instance before being stored.
	 */
	public void setVoucherProduct(VoucherProduct voucherProduct) {
		if (this.objectContext != null) {
			if (voucherProduct != null) {
				if (voucherProduct.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
							+ voucherProduct);
				}
				if (!this.getObjectContext().equals(voucherProduct.getObjectContext())
						&& voucherProduct.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
							+ this + " and " + voucherProduct);
				}
				voucherProduct = (VoucherProduct) this.getObjectContext().localObject(voucherProduct.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, VOUCHER_PRODUCT_PROPERTY, true);
		}
		this.voucherProduct.setValue(voucherProduct);
	}


	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * Both date keys map to Date and both identifier keys to Long; unknown keys are resolved by
	 * PersistentObject.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		} else if (ID_PROPERTY.equals(key)) {
			return Long.class;
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			return Long.class;
		} else if (COURSE_PROPERTY.equals(key)) {
			return Course.class;
		} else if (VOUCHER_PRODUCT_PROPERTY.equals(key)) {
			return VoucherProduct.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Do not fire notification when setting the same value;
		if (value != null && this.getValueForKey(key) != null) {
			// Only BigDecimal, Integer, String and Date values are compared. Because id and
			// willowId are Long, setValueForKey("id", 5L) on a record whose id is already 5 still
			// calls setId, and propertyChanged receives 5 as both old and new value. Course and
			// VoucherProduct values also always reach their setters.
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
			// Both null returns early; a null value over a non-null one proceeds and clears the
			// property.
			return;
		}

		// All six keys declared here have setters; only other keys reach
		// PersistentObject.setValueForKey.
		if (CREATED_ON_PROPERTY.equals(key)) {
			this.setCreatedOn((Date) value);
		} else if (ID_PROPERTY.equals(key)) {
			this.setId((Long) value);
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			this.setModifiedOn((Date) value);
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			this.setWillowId((Long) value);
		} else if (COURSE_PROPERTY.equals(key)) {
			this.setCourse((Course) value);
		} else if (VOUCHER_PRODUCT_PROPERTY.equals(key)) {
			this.setVoucherProduct((VoucherProduct) value);
		} else {			
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return this.getCreatedOn();
		} else if (ID_PROPERTY.equals(key)) {
			return this.getId();
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			return this.getModifiedOn();
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			return this.getWillowId();
		} else if (COURSE_PROPERTY.equals(key)) {
			return this.getCourse();
		} else if (VOUCHER_PRODUCT_PROPERTY.equals(key)) {
			return this.getVoucherProduct();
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
        // The current value is scanned with equals, and a match returns before anything is added;
        // with no match the key is handed on unchanged.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
		// No to-many relationship is declared on this record, so every add is delegated to
		// PersistentObject.
		super.addValueForKey(aKey, aValue);
    }

	@Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
		// Removal is delegated to PersistentObject for every non-null key, with no presence check
		// beforehand.
		super.removeValueForKey(aKey, aValue);
    }

	/**
	 * Adds no checks of its own; validation is exactly what PersistentObject.validateForSave
	 * performs.
	 */
	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
	}
}
