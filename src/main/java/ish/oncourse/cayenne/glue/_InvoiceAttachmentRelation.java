/*
 * Adds one to-one link from an attachment relation to an invoice, on top of the properties
 * inherited from AttachmentRelation. The link is kept in a ValueHolder. The setter checks the
 * invoice and swaps in this context's instance of it before storing, and the key-coding methods
 * send the new key to these accessors and pass every other key to AttachmentRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Invoice;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _InvoiceAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_INVOICE_PROPERTY = "attachedInvoice";


    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
    	// The parent's keys are copied in first, so the combined set lists the inherited keys
    	// before attachedInvoice and leaves the parent's set unchanged.
    	propertyKeys.addAll(AttachmentRelation._PropertyKeys);
        propertyKeys.add(ATTACHED_INVOICE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
    /**
     * The accessors read and write the related invoice through this holder and dereference it
     * without a null check, so it must be in place before either is called.
     */
    protected ValueHolder attachedInvoice;


    public Invoice getAttachedInvoice() {
		if(this.objectContext != null) {
			// Relationship properties are prepared with the flag set to true, where the attribute
			// accessors in this package pass false.
			this.objectContext.prepareForAccess(this, ATTACHED_INVOICE_PROPERTY, true);
		}
        return (Invoice) this.attachedInvoice.getValue();
    }

    public void setAttachedInvoice(Invoice attachedInvoice) {
		if(this.objectContext != null) {
			// With a context attached, a deleted invoice is refused, and so is a NEW invoice owned
			// by a different context, because a new object is known only to its own context.
			if (attachedInvoice != null) {
				if (attachedInvoice.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "	+ attachedInvoice);			
				} else if (!this.getObjectContext().equals(attachedInvoice.getObjectContext()) && attachedInvoice.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this	+ " and " + attachedInvoice);
				}
				// Replaces the argument with this context's instance of the same record, so the
				// holder never keeps an object owned by another context. Without a context, the
				// argument is stored unchecked.
				attachedInvoice = (Invoice) this.getObjectContext().localObject(attachedInvoice.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, ATTACHED_INVOICE_PROPERTY, true);
		}
        this.attachedInvoice.setValue(attachedInvoice);
    }

    public static Set<String> getEntityPropertyKeys(){
        return _PropertyKeys;
    }
    
    /**
     * Static lookup: attachedInvoice maps to Invoice.class, and any other key goes to
     * AttachmentRelation's lookup.
     */
    public static Class<?> getDataTypeForKey(String key){
     if(ATTACHED_INVOICE_PROPERTY.equals(key))
         return Invoice.class; 
        return AttachmentRelation.getDataTypeForKey(key);  
    }

    public void setValueForKey(String key, Object value) {
        if(key == null) {
            return;
        }

        // An Invoice matches none of the compared types, so setting the same invoice again still
        // calls setAttachedInvoice; only a null-to-null set returns early.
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

        if(ATTACHED_INVOICE_PROPERTY.equals(key)) {
            this.setAttachedInvoice((Invoice) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if(ATTACHED_INVOICE_PROPERTY.equals(key)) {
            return this.getAttachedInvoice();
        }
        return super.getValueForKey(key);
    }
    /**
     * Skips the add when the key's current list already holds an equal element; otherwise the
     * parent performs it.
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


    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Adds no checks of its own; all validation comes from AttachmentRelation.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

}
