/*
 * Extends AttachmentRelation with a single to-one link, attachedEnrolment, to an Enrolment. The
 * link is held in a ValueHolder and is read and written through the same context checks as the
 * other links in this document. Its key set, type lookup and by-name get and set handle only that
 * key themselves and pass every other key up to AttachmentRelation, so the inherited properties
 * keep working by name. addValueForKey and removeValueForKey ignore null keys, and adding skips
 * values already in the target list.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Enrolment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _EnrolmentAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

    // Property keys
    /** Property <code> attached enrolment</code>. */
    public static final String ATTACHED_ENROLMENT_PROPERTY = "attachedEnrolment";

    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        // The superclass is initialized before this block runs, so AttachmentRelation's keys are
        // ready to copy; they come first and attachedEnrolment is appended last.
        propertyKeys.addAll(AttachmentRelation._PropertyKeys);
        propertyKeys.add( ATTACHED_ENROLMENT_PROPERTY );

        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }
        /**
         * Holds the linked Enrolment; it must be set before the getter or setter runs, since both
         * call it directly.
         */
        protected ValueHolder attachedEnrolment;

    /**
     * Passing true lets prepareForAccess fault in the link before the holder's value is cast to
     * Enrolment.
     */
    public Enrolment getAttachedEnrolment() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_ENROLMENT_PROPERTY, true);
        }
        return (Enrolment)this.attachedEnrolment.getValue();
    }

    public void setAttachedEnrolment(Enrolment attachedEnrolment) {
        // The target must be usable from this object's context; it is replaced
        // by its local copy in that context before being linked.
        if (objectContext != null) {
            if (attachedEnrolment != null) {
                // persistence state 6 is deleted, 2 is new
                if (attachedEnrolment.getPersistenceState() == 6) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + attachedEnrolment);
                } else if (!getObjectContext().equals(attachedEnrolment.getObjectContext())
				     && attachedEnrolment.getPersistenceState() == 2) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + attachedEnrolment);
				}
				// An Enrolment from another context that is neither deleted nor new is replaced
				// here by this context's instance for the same ObjectId.
				attachedEnrolment = (Enrolment)getObjectContext().localObject(attachedEnrolment.getObjectId(), null);
            }
			objectContext.prepareForAccess(this, ATTACHED_ENROLMENT_PROPERTY, true);
        }
        this.attachedEnrolment.setValue(attachedEnrolment);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Answers only for attachedEnrolment and otherwise falls back to the static
     * AttachmentRelation.getDataTypeForKey, which this method hides rather than overrides.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_ENROLMENT_PROPERTY.equals(key)) {
            return Enrolment.class;
        }
        return AttachmentRelation.getDataTypeForKey(key);
    }

    /**
     * Sets the value for the key, skipping the update when it is unchanged.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if(key == null) {
            return;
        }
        // An Enrolment value matches none of the type branches, so a non-null link is always
        // written through setAttachedEnrolment, even when it is already set; clearing a link that
        // is already null returns early.
        if(value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof Integer) {
                if(((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if(value instanceof String) {
                if(((String)value).equals(getValueForKey(key))) {
                    return;
                }
            } else if(value instanceof Date) {
                if(((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(value == null && getValueForKey(key) == null) {
            return;
        }
        if (ATTACHED_ENROLMENT_PROPERTY.equals(key)) {
            setAttachedEnrolment((Enrolment)value);
            return;
        }
        // Other keys, including every key of AttachmentRelation, go to the superclass's
        // setValueForKey.
        super.setValueForKey(key, value);
    }

    /**
     * Calls the getter for the key.
     */
    @Override
    public Object getValueForKey(String key) {
        if (ATTACHED_ENROLMENT_PROPERTY.equals(key)) {
           return getAttachedEnrolment();
        }
        return super.getValueForKey(key);
    }

    /*
     * Prevent duplicate values in this and future subclasses from being added.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        // Ignore null keys
        if (aKey == null) {
            return;
        }
        // aKey must name a property whose value is a List or null; attachedEnrolment holds a
        // single object.
        List<Object> list = (List<Object>)getValueForKey(aKey);
        // Stop if target already exists
        if (list != null) {
            for (int i=0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        // Add value to array/list
        super.addValueForKey(aKey, aValue);
    }

    /*
     * Ignores null keys.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        // Ignore null keys
        if (aKey == null) {
            return;
        }
        // Remove value from array/list
        super.removeValueForKey(aKey, aValue);
    }

    @Override
    public void validateForSave(final ValidationResult result) {
        // Adds no checks of its own beyond those AttachmentRelation applies.
        super.validateForSave(result);
    }
}
