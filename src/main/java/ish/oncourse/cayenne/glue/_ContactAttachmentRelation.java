/*
 * Extends AttachmentRelation with one to-one link to a Contact, held in a ValueHolder and exposed
 * through a typed getter and setter and through the string-keyed methods. The key set and the
 * data-type lookup add attachedContact to the parent's and defer to AttachmentRelation for every
 * other key. Setting the contact checks its persistence state and context, then stores this
 * context's instance of it.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Contact;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _ContactAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ATTACHED_CONTACT_PROPERTY = "attachedContact";

    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        // Parent keys are added first, so iteration lists AttachmentRelation's keys before
        // attachedContact.
        propertyKeys.addAll(AttachmentRelation._PropertyKeys);
        propertyKeys.add(ATTACHED_CONTACT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Holds the to-one link; the getter and setter go through getValue and setValue rather than
     * storing the Contact directly.
     */
    protected ValueHolder attachedContact;


    /**
     * prepareForAccess with true lets the context ready the relationship before the ValueHolder is
     * read; the value is then cast to Contact.
     */
    public Contact getAttachedContact() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHED_CONTACT_PROPERTY, true);
        }
        return (Contact) this.attachedContact.getValue();
    }

    /**
     * With a context attached, a non-null contact is refused if it is DELETED, or if it is NEW and
     * belongs to another context. Otherwise it is replaced by this context's instance for the same
     * ObjectId. Null skips these checks and is stored as is.
     */
    public void setAttachedContact(Contact attachedContact) {
    	if (this.objectContext != null) {
			if(attachedContact != null) {
				if (attachedContact.getPersistenceState() == PersistenceState.DELETED)
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + attachedContact);
				if (!this.getObjectContext().equals(attachedContact.getObjectContext())
						 && (attachedContact.getPersistenceState() == PersistenceState.NEW))
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: "
							+ this + " and " + attachedContact);
				else
					attachedContact = (Contact) this.getObjectContext().localObject(attachedContact.getObjectId(), null);
			}
            this.objectContext.prepareForAccess(this, ATTACHED_CONTACT_PROPERTY, true);
        }
        this.attachedContact.setValue(attachedContact);
    }



    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if ("attachedContact".equals(key)) {
            return Contact.class;
        }

        return AttachmentRelation.getDataTypeForKey(key);
    }

    /**
     * A Contact is not one of the compared types, so any non-null contact reaches
     * setAttachedContact even when unchanged; null over null returns early.
     */
    public void setValueForKey(final String key, final Object value) {
        if (key == null) {
            return;
        }
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo(((BigDecimal) this.getValueForKey(key))) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo(((Integer) this.getValueForKey(key))) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(((String) this.getValueForKey(key)))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo(((Date) this.getValueForKey(key))) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        if ("attachedContact".equals(key)) {
            setAttachedContact((Contact)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if ("attachedContact".equals(key)) {
            return getAttachedContact();
        }
        return super.getValueForKey(key);
    }

    /**
     * Runs the duplicate check, then always defers to the parent, since this class declares no
     * to-many key of its own.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).equals(aValue)) {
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
     * Adds no checks of its own; all validation comes from the parent.
     */
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}
