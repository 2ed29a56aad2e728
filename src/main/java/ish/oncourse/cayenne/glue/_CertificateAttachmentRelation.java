/*
 * Adds one certificate reference, attachedCertificate, to the AttachmentRelation persistent type
 * and exposes it both through a typed getter and setter and through string keys. getValueForKey
 * and setValueForKey send the attachedCertificate key to the typed accessors and hand every other
 * key to AttachmentRelation. The static key set and getDataTypeForKey describe the same
 * properties. When an object context is set, the typed accessors go through it before they touch
 * the value holder.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Certificate;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CertificateAttachmentRelation extends AttachmentRelation implements KeyCoding {
	private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_CERTIFICATE_PROPERTY = "attachedCertificate";

    /** Immutable set of accessible property names. */
    public static final Set<String> _PropertyKeys;
    static {
        // LinkedHashSet keeps insertion order, so the inherited keys come first and
        // attachedCertificate comes last; the unmodifiable wrapper stops callers from changing the
        // shared static set.
        Set<String> s = new LinkedHashSet<String>();
        s.addAll(AttachmentRelation._PropertyKeys);
        s.add(ATTACHED_CERTIFICATE_PROPERTY );
        _PropertyKeys = Collections.unmodifiableSet(s);
    }

	protected ValueHolder attachedCertificate;
	
	public Certificate getAttachedCertificate()  {
            if (objectContext != null) {
                // The true flag marks this as a relationship access, so the context can prepare
                // the related certificate before the holder is read.
                objectContext.prepareForAccess(this,ATTACHED_CERTIFICATE_PROPERTY,true);
            }
            return (Certificate)attachedCertificate.getValue();
        }
	
	public void setAttachedCertificate(Certificate attachedCertificate)   {
            if (objectContext != null) {
                if (attachedCertificate != null) {
                    if(attachedCertificate.getPersistenceState() == PersistenceState.DELETED) {
                        throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + attachedCertificate);
                    }
                    if (!this.getObjectContext().equals(attachedCertificate.getObjectContext())
                                    && attachedCertificate.getPersistenceState() == PersistenceState.NEW) {
                            throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + attachedCertificate);
                    }
                    // The certificate passed in is replaced by the instance this object's context
                    // holds for the same id, so the holder refers only to objects of its own
                    // context; a non-new certificate from another context is accepted this way.
                    attachedCertificate = (Certificate)this.getObjectContext().localObject(attachedCertificate.getObjectId(), null);
                }
                objectContext.prepareForAccess(this,ATTACHED_CERTIFICATE_PROPERTY,true);
            }
            // With no context, the value is stored directly and none of the checks above run.
            this.attachedCertificate.setValue(attachedCertificate);
	}
	
	
	/** Returns an immutable set containing the property names. */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /** Returns data type for the property with the given name. */
    public static Class<?> getDataTypeForKey(String propertyName) {
		if(ATTACHED_CERTIFICATE_PROPERTY.equals(propertyName)) {
			return Certificate.class;
		}
		return AttachmentRelation.getDataTypeForKey(propertyName);
    }
    
    
    public void setValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }
		// Writes that would not change the value are dropped: a BigDecimal 1.0 over a stored 1.00
		// compares equal and returns, and so does null over null. Values of any type other than
		// the four listed, a Certificate included, always go on to the setter.
		if(val != null && (getValueForKey(key) != null )) {
			if(val instanceof java.math.BigDecimal) {
				if(((java.math.BigDecimal)val).compareTo((java.math.BigDecimal)getValueForKey(key)) == 0) {
					return;
				}
			} else if(val instanceof java.lang.Integer) {
				if(((java.lang.Integer)val).compareTo((java.lang.Integer)getValueForKey(key)) == 0) {
					return;
				}
			} else if(val instanceof String) {
				if(((String)val).equals(getValueForKey(key))) {
					return;
				}
			} else if(val instanceof java.util.Date) {
				if(((java.util.Date)val).compareTo((java.util.Date)getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if(val == null && (getValueForKey(key) == null )) {
			return;
		}
		if(ATTACHED_CERTIFICATE_PROPERTY.equals(key)) {
			setAttachedCertificate((Certificate)val);
        	return;		
		}
		super.setValueForKey(key, val);
	}
    
	
	public Object getValueForKey(String key)  {
		if(ATTACHED_CERTIFICATE_PROPERTY.equals(key)) {
			return getAttachedCertificate();
		}
		return super.getValueForKey(key);
    }
	
	/**
     * to-many relationship adder
     * @param aKey the relation ship name
     * @param aValue the entity to add to relationship
     */
     public void addValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
        	// The key's value is cast to List. If an element equal to aValue is already in it, the
        	// call returns without adding, so the list gains no duplicates.
        	List set = (List)getValueForKey(aKey);
		if(set != null) {
			for(int i = 0; i < set.size(); i++) {
				if(set.get(i).equals(aValue)) {
					return;
				}
			}
		}
		super.addValueForKey(aKey, aValue);
    }
    
     /**
      * to-many relationship remover
      * @param aKey the relation ship name
      * @param aValue the entity to remove to relationship
      */
     public void removeValueForKey(String aKey, Object aValue) {
        if(aKey == null) {
            return;
        }
		// Only a null key is filtered here; everything else is left to the superclass.
		super.removeValueForKey(aKey, aValue);
    }

    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }
}
