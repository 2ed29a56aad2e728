/*
 * Links an invoice line to a discount as a Cayenne-managed object, with its own id, willowId and
 * created and modified dates. Plain attributes live in fields that are prepared through the
 * context and reported with propertyChanged. The two to-one links live in ValueHolders, whose
 * setters first refuse deleted objects or new objects from another context, then store this
 * context's instance. Key-based access maps each property name to these accessors and passes other
 * keys to PersistentObject; setValueForKey returns early only for equal Dates or when old and new
 * are both null.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.InvoiceLine;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _InvoiceLineDiscount extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String DISCOUNT_PROPERTY = "discount";
    public static final String INVOICE_LINE_PROPERTY = "invoiceLine";



    /**
     * Insertion order is kept, so the four attributes come before the discount and invoiceLine
     * relationships; the set is read-only once published.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(DISCOUNT_PROPERTY);
        propertyKeys.add(INVOICE_LINE_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected Date createdOn;
    protected Long id;
    protected Date modifiedOn;
    protected Long willowId;
    /**
     * Holders for the two related objects; the getters and setters dereference them without a null
     * check, so they must be set before use.
     */
    protected ValueHolder discount;
    protected ValueHolder invoiceLine;


    public Date getCreatedOn() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
    }
    public Long getId() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
        return this.id;
    }

    public void setId(Long id) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
        // As with every attribute setter here, the context is notified even when id is set to its
        // current value.
        Object oldValue = this.id;
        this.id = id;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
		}
    }
    public Date getModifiedOn() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
    }
    public Long getWillowId() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
        Object oldValue = this.willowId;
        this.willowId = willowId;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
		}
    }

    public Discount getDiscount() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
		}
        // Reads the related discount through its holder after the context has prepared the
        // relationship, with the flag true as for all relationships here.
        return (Discount) this.discount.getValue();
    }

    public void setDiscount(Discount discount) {
		if(this.objectContext != null) {
			if (discount != null) {
				// With a context attached, a deleted discount throws IllegalArgumentException, and
				// so does a NEW discount owned by another context, because a new object is known
				// only to its own context.
				if (discount.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "	+ discount);			
				} else if (!this.getObjectContext().equals(discount.getObjectContext()) && discount.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this	+ " and " + discount);
				}
				// Replaces the argument with this context's instance of the same record before it
				// is stored, so the holder never keeps an object owned by another context. Without
				// a context the argument is stored as given, with no checks.
				discount = (Discount) this.getObjectContext().localObject(discount.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
		}
        this.discount.setValue(discount);
    }
    public InvoiceLine getInvoiceLine() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
		}
        return (InvoiceLine) this.invoiceLine.getValue();
    }

    /**
     * Applies the same deleted and cross-context checks and the same local-instance swap as
     * setDiscount, but for the invoice line.
     */
    public void setInvoiceLine(InvoiceLine invoiceLine) {
		if(this.objectContext != null) {
			if (invoiceLine != null) {
				if (invoiceLine.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "	+ invoiceLine);			
				} else if (!this.getObjectContext().equals(invoiceLine.getObjectContext()) && invoiceLine.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this	+ " and " + invoiceLine);
				}
				invoiceLine = (InvoiceLine) this.getObjectContext().localObject(invoiceLine.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
		}
        this.invoiceLine.setValue(invoiceLine);
    }

    public static Set<String> getEntityPropertyKeys(){
        return _PropertyKeys;
    }
    
    /**
     * Static lookup: id and willowId map to Long.class and the two relationships to their entity
     * classes; other keys, including null, go to PersistentObject's lookup.
     */
    public static Class<?> getDataTypeForKey(String key){
     if(CREATED_ON_PROPERTY.equals(key))
         return Date.class; 
     if(ID_PROPERTY.equals(key))
         return Long.class; 
     if(MODIFIED_ON_PROPERTY.equals(key))
         return Date.class; 
     if(WILLOW_ID_PROPERTY.equals(key))
         return Long.class; 
     if(DISCOUNT_PROPERTY.equals(key))
         return Discount.class; 
     if(INVOICE_LINE_PROPERTY.equals(key))
         return InvoiceLine.class; 
        return PersistentObject.getDataTypeForKey(key);  
    }

    public void setValueForKey(String key, Object value) {
        if(key == null) {
            return;
        }

        // Long values and the Discount and InvoiceLine objects fall into none of these branches.
        // So setValueForKey("id", 5L) when id is already 5 still calls setId and notifies the
        // context; only equal Dates, or null over null, return early here.
        if(value != null && this.getValueForKey(key) != null) {
            // Simple equals won't work on BigDecimal values
            if(value instanceof BigDecimal) {
               if(((BigDecimal) value).compareTo((BigDecimal) this.getValueForKey(key)) == 0) {
                   return;
               }
            } else if(value instanceof Integer) {
                if(((Integer) value).compareTo((Integer) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof String) {
                if(((String) value).equals((String) this.getValueForKey(key))) {
                    return;
                }
            } else if(value instanceof Date) {
                if(((Date) value).compareTo((Date) this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && this.getValueForKey(key) == null) {
            return;
        }

        if(CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date) value);
            return;
        }
        if(ID_PROPERTY.equals(key)) {
            this.setId((Long) value);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date) value);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long) value);
            return;
        }
        // Relationship keys go through the typed setters, so the deleted and cross-context checks
        // also apply to key-based writes and can throw IllegalArgumentException from here.
        if(DISCOUNT_PROPERTY.equals(key)) {
            this.setDiscount((Discount) value);
            return;
        }
        if(INVOICE_LINE_PROPERTY.equals(key)) {
            this.setInvoiceLine((InvoiceLine) value);
            return;
        }
        // Keys not declared here are handed to PersistentObject.
        super.setValueForKey(key, value);
    }

    /**
     * Relationship keys return the related object through its getter, so key-based reads get the
     * same preparation as the typed getters.
     */
    public Object getValueForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if(ID_PROPERTY.equals(key)) {
            return this.getId();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }
        if(DISCOUNT_PROPERTY.equals(key)) {
            return this.getDiscount();
        }
        if(INVOICE_LINE_PROPERTY.equals(key)) {
            return this.getInvoiceLine();
        }
        return super.getValueForKey(key);
    }
    /**
     * Skips the add when the key's current list already contains an equal element; a null list
     * lets the parent perform the add.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List) this.getValueForKey(aKey);
        if (list != null) {
            int index;
            for (index = 0; index < list.size(); index++) {
                if (list.get(index).equals(aValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }


    /**
     * Adds only the null-key guard before the parent removes the value.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        super.removeValueForKey(aKey, aValue);
    }

    /**
     * No length checks are added here, as this class has no text fields; validation is entirely
     * PersistentObject's.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

}
