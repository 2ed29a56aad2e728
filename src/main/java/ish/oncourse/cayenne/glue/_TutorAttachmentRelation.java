/*
 * Adds a single tutor link to the AttachmentRelation entity and exposes it both through typed
 * accessors and through string keys. The link is held in a Cayenne ValueHolder, and both accessors
 * let the object context prepare the relationship before touching it. The key-based methods send
 * "attachedTutor" to those accessors and pass every other key up to AttachmentRelation, so the key
 * set, the type lookup and value access all extend the parent's.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Tutor;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TutorAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ATTACHED_TUTOR_PROPERTY = "attachedTutor";

    /**
     * Read-only, ordered key set: the parent's keys first, then attachedTutor. The superclass is
     * initialised before this block runs, so its set is ready here.
     */
    public static final Set<String> _PropertyKeys;
    static
    {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.addAll(AttachmentRelation._PropertyKeys);
        propertyKeys.add(ATTACHED_TUTOR_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected ValueHolder attachedTutor;

    /**
     * Passing true lets the context resolve the relationship before the holder is read.
     */
    public Tutor getAttachedTutor() {
        if(objectContext != null)
            objectContext.prepareForAccess(this, ATTACHED_TUTOR_PROPERTY, true);

        return (Tutor) attachedTutor.getValue();
    }

    /**
     * With a context, a deleted tutor is rejected, and so is a NEW tutor from another context. Any
     * other tutor is replaced by the instance registered in this context under the same ObjectId.
     * Null skips the checks and clears the link.
     */
    public void setAttachedTutor(Tutor attachedTutor) {
        if (this.objectContext != null) {
            if (attachedTutor != null) {
                if (attachedTutor.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: "
                            + attachedTutor);
                }
                if (!getObjectContext().equals(attachedTutor.getObjectContext())
                        && attachedTutor.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException(
                            "Cannot setup a relationship between two new objects in different contexts: " + this + " and "
                                    + attachedTutor);
                }

                // re-set the related object to the one in the object's context.
                attachedTutor = (Tutor) this.getObjectContext().localObject(attachedTutor.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, ATTACHED_TUTOR_PROPERTY, true);

        }
        // Without a context the argument is stored with no checks.
        this.attachedTutor.setValue(attachedTutor);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Hides the parent's static lookup: "attachedTutor" gives Tutor, and any other key goes to
     * AttachmentRelation.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_TUTOR_PROPERTY.equals(key)) {
            return Tutor.class;
        }

        return AttachmentRelation.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Skips unchanged writes. BigDecimal, Integer and Date compare with compareTo, and String
        // with equals. A Tutor or any other type always reaches the setter.
        if ((value != null) && (getValueForKey(key) != null)) {
            if (value instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) value).compareTo((java.math.BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof java.util.Date) {
                if (((Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if ((value == null) && (getValueForKey(key) == null)) {
            return;
        }

        if (ATTACHED_TUTOR_PROPERTY.equals(key)) {
            setAttachedTutor((Tutor) value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    public Object getValueForKey(String key) {
        if (ATTACHED_TUTOR_PROPERTY.equals(key)) {
            return getAttachedTutor();
        }

        return super.getValueForKey(key);
    }

    /**
     * Skips aValue if an equal element is already listed under aKey; otherwise, including when the
     * list is null, the parent adds it.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        List<Object> list = (List<Object>) getValueForKey(aKey);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * Null keys are ignored.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }
}
