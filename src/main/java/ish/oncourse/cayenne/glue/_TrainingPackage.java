/*
 * Holds one persisted record's state: thirteen scalar attributes and two to-many lists of Module
 * and Qualification objects, all tied to the inherited objectContext. Every typed getter calls
 * prepareForAccess before reading, so the context can load data first. Every scalar setter also
 * reports the old and new value through propertyChanged. The string-keyed methods (getValueForKey,
 * setValueForKey, addValueForKey, removeValueForKey, getDataTypeForKey) route each property name
 * to those typed accessors and pass unknown keys to PersistentObject. validateForSave adds a
 * failure for each string longer than its limit, then runs the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Abstract base whose KeyCoding support consists of the four key-based instance methods plus the
 * static key and type lookups below.
 */
public abstract class _TrainingPackage extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Each constant is both the name handed to the object context and the key matched in the
     * key-based methods, so one string identifies a property on both paths.
     */
    public static final String COPYRIGHT_CATEGORY_PROPERTY = "copyrightCategory";
    public static final String COPYRIGHT_CONTACT_PROPERTY = "copyrightContact";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DEVELOPER_PROPERTY = "developer";
    public static final String ENDORSEMENT_FROM_PROPERTY = "endorsementFrom";
    public static final String ENDORSEMENT_TO_PROPERTY = "endorsementTo";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NATIONAL_ISC_PROPERTY = "nationalISC";
    public static final String PURCHASE_FROM_PROPERTY = "purchaseFrom";
    public static final String TITLE_PROPERTY = "title";
    public static final String TYPE_PROPERTY = "type";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship keys; getDataTypeForKey reports the element class for these (Module,
     * Qualification), not List.
     */
    public static final String MODULES_PROPERTY = "modules";
    public static final String QUALIFICATIONS_PROPERTY = "qualifications";

    /**
     * Unmodifiable and shared by every instance; iteration order is the insertion order built in
     * the static block.
     */
    public static final Set<String> _PropertyKeys;
    
	
    static {
        // LinkedHashSet keeps insertion order, so iteration lists the thirteen attributes as
        // declared, then modules, then qualifications.
        final Set<String> props = new LinkedHashSet<String>();
        props.add(COPYRIGHT_CATEGORY_PROPERTY);
        props.add(COPYRIGHT_CONTACT_PROPERTY);
        props.add(CREATED_ON_PROPERTY);
        props.add(DEVELOPER_PROPERTY);
        props.add(ENDORSEMENT_FROM_PROPERTY);
        props.add(ENDORSEMENT_TO_PROPERTY);
        props.add(ID_PROPERTY);
        props.add(MODIFIED_ON_PROPERTY);
        props.add(NATIONAL_ISC_PROPERTY);
        props.add(PURCHASE_FROM_PROPERTY);
        props.add(TITLE_PROPERTY);
        props.add(TYPE_PROPERTY);
        props.add(WILLOW_ID_PROPERTY);
        props.add(MODULES_PROPERTY);
        props.add(QUALIFICATIONS_PROPERTY);
        // Wrapping stops callers of getEntityPropertyKeys from adding or removing keys in the
        // shared set.
        _PropertyKeys = Collections.unmodifiableSet(props);
    }

	/**
	 * Raw storage behind the accessors; code that assigns these directly skips prepareForAccess
	 * and propertyChanged, so the context never learns of the change.
	 */
	protected String copyrightCategory;
    protected String copyrightContact;
    protected Date createdOn;
    protected String developer;
    protected Date endorsementFrom;
    protected Date endorsementTo;
    protected Long id;
    protected Date modifiedOn;
    protected String nationalISC;
    protected String purchaseFrom;
    protected String title;
    protected String type;
    protected Long willowId;

    /**
     * These lists can be null until the context fills them; the getters map null to an empty list,
     * but the add and remove methods call the list directly, so it must be non-null by then.
     */
    protected List<Module> modules;
    protected List<Qualification> qualifications;

    /**
     * Attribute getter pattern: false marks a plain attribute rather than a relationship; with no
     * context attached, the field is returned as stored.
     */
    public String getCopyrightCategory() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, COPYRIGHT_CATEGORY_PROPERTY, false);
        }
        return this.copyrightCategory;
    }

    /**
     * Setter pattern: preparing first lets a not-yet-loaded object load before the old value is
     * read, so propertyChanged receives the true previous value.
     */
    public void setCopyrightCategory(String copyrightCategory) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COPYRIGHT_CATEGORY_PROPERTY, false);
        }
        // Captured before assignment; for example, changing the value from "A" to "B" reports
        // oldValue "A" and new value "B" to the context.
        Object oldValue = this.copyrightCategory;
        this.copyrightCategory = copyrightCategory;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, COPYRIGHT_CATEGORY_PROPERTY, oldValue, copyrightCategory);
        }
    }

    public String getCopyrightContact() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, COPYRIGHT_CONTACT_PROPERTY, false);
        }
        return this.copyrightContact;
    }

    public void setCopyrightContact(String copyrightContact) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COPYRIGHT_CONTACT_PROPERTY, false);
        }
        Object oldValue = this.copyrightContact;
        this.copyrightContact = copyrightContact;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, COPYRIGHT_CONTACT_PROPERTY, oldValue, copyrightContact);
        }
    }

    public Date getCreatedOn() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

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

    public String getDeveloper() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, DEVELOPER_PROPERTY, false);
        }
        return this.developer;
    }

    public void setDeveloper(String developer) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DEVELOPER_PROPERTY, false);
        }
        Object oldValue = this.developer;
        this.developer = developer;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DEVELOPER_PROPERTY, oldValue, developer);
        }
    }

    public Date getEndorsementFrom() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ENDORSEMENT_FROM_PROPERTY, false);
        }
        return this.endorsementFrom;
    }

    public void setEndorsementFrom(Date endorsementFrom) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ENDORSEMENT_FROM_PROPERTY, false);
        }
        Object oldValue = this.endorsementFrom;
        this.endorsementFrom = endorsementFrom;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ENDORSEMENT_FROM_PROPERTY, oldValue, endorsementFrom);
        }
    }

    public Date getEndorsementTo() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, ENDORSEMENT_TO_PROPERTY, false);
        }
        return this.endorsementTo;
    }

    public void setEndorsementTo(Date endorsementTo) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ENDORSEMENT_TO_PROPERTY, false);
        }
        Object oldValue = this.endorsementTo;
        this.endorsementTo = endorsementTo;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ENDORSEMENT_TO_PROPERTY, oldValue, endorsementTo);
        }
    }

    /**
     * The id is handled like any other attribute: it goes through prepareForAccess and
     * propertyChanged with no special treatment.
     */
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

    public String getNationalISC() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, NATIONAL_ISC_PROPERTY, false);
        }
        return this.nationalISC;
    }

    public void setNationalISC(String nationalISC) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NATIONAL_ISC_PROPERTY, false);
        }
        Object oldValue = this.nationalISC;
        this.nationalISC = nationalISC;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, NATIONAL_ISC_PROPERTY, oldValue, nationalISC);
        }
    }

    public String getPurchaseFrom() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, PURCHASE_FROM_PROPERTY, false);
        }
        return this.purchaseFrom;
    }

    public void setPurchaseFrom(String purchaseFrom) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PURCHASE_FROM_PROPERTY, false);
        }
        Object oldValue = this.purchaseFrom;
        this.purchaseFrom = purchaseFrom;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, PURCHASE_FROM_PROPERTY, oldValue, purchaseFrom);
        }
    }

    public String getTitle() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
        }
        return this.title;
    }

    public void setTitle(String title) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
        }
        Object oldValue = this.title;
        this.title = title;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, TITLE_PROPERTY, oldValue, title);
        }
    }

    public String getType() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        return this.type;
    }

    public void setType(String type) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        Object oldValue = this.type;
        this.type = type;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, TYPE_PROPERTY, oldValue, type);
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
     * True flags a relationship. The result is a fresh unmodifiable copy, or an empty list when
     * the field is null, so changes must go through addToModules and removeFromModules.
     */
    public List<Module> getModules() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
		return this.modules == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Module>(this.modules));
    }

    /**
     * With a context attached, a non-null module is swapped for this context's instance of the
     * same ObjectId before it is added. A null module skips that swap and is added as null. With
     * no context, the argument is added as given.
     */
    @SuppressWarnings("unchecked") 
    public void addToModules(Module object) {
        if (this.objectContext != null) {
            if (object != null) {
                // A NEW object from another context is rejected. An object from another context in
                // any other state passes and is swapped for the local instance by the next line.
                if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this  + " to a NEW object in different context: " + object);
                }
                // The list then holds only instances belonging to this object's context, which
                // keeps the relationship inside one context.
                object = (Module) this.objectContext.localObject(object.getObjectId(), (Persistent) null);
            }
            // Runs after the swap so the list is loaded before the add.
            this.objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        this.modules.add(object);
    }

    /**
     * Unlike the add path, there is no swap to a local instance, so the argument must be the
     * element held in the list or equal to it; List.remove drops only the first match.
     */
    public void removeFromModules(Module object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        this.modules.remove(object);
    }

    /**
     * Same copy-and-wrap behaviour as getModules, for the qualifications list.
     */
    public List<Qualification> getQualifications() {
        if (this.objectContext != null) {
			this.objectContext.prepareForAccess(this, QUALIFICATIONS_PROPERTY, true);
        }
		return this.qualifications == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Qualification>(this.qualifications));
    }

    /**
     * Mirrors addToModules: NEW objects from another context are rejected, and others are swapped
     * for the local instance.
     */
    @SuppressWarnings("unchecked") 
    public void addToQualifications(Qualification object) {
        if (this.objectContext != null) {
            if (object != null) {
                if (!this.getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this  + " to a NEW object in different context: " + object);
                }
                object = (Qualification) this.objectContext.localObject(object.getObjectId(), (Persistent) null);
            }
            this.objectContext.prepareForAccess(this, QUALIFICATIONS_PROPERTY, true);
        }
        this.qualifications.add(object);
    }

    /**
     * Removes by equality with no conversion to the local instance, as removeFromModules does.
     */
    public void removeFromQualifications(Qualification object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, QUALIFICATIONS_PROPERTY, true);
        }
        this.qualifications.remove(object);
    }

    /**
     * Returns the shared unmodifiable set, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
	/**
	 * Unknown keys, including null, fall through to PersistentObject.getDataTypeForKey.
	 * Relationship keys map to their element class.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (COPYRIGHT_CATEGORY_PROPERTY.equals(key)) {
			return String.class;
		}
		else if (COPYRIGHT_CONTACT_PROPERTY.equals(key)) {
			return String.class;
		}
		else if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		else if (DEVELOPER_PROPERTY.equals(key)) {
			return String.class;
		}
		else if (ENDORSEMENT_FROM_PROPERTY.equals(key)) {
			return Date.class;
		}
		else if (ENDORSEMENT_TO_PROPERTY.equals(key)) {
			return Date.class;
		}
		else if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		else if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		else if (NATIONAL_ISC_PROPERTY.equals(key)) {
			return String.class;
		}
		else if (PURCHASE_FROM_PROPERTY.equals(key)) {
			return String.class;
		}
		else if (TITLE_PROPERTY.equals(key)) {
			return String.class;
		}
		else if (TYPE_PROPERTY.equals(key)) {
			return String.class;
		}
		else if (WILLOW_ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		else if (MODULES_PROPERTY.equals(key)) {
			return Module.class;
		}
		else if (QUALIFICATIONS_PROPERTY.equals(key)) {
			return Qualification.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	/**
	 * A null key is ignored. The block below skips the setter when the new value equals the
	 * current one, so no propertyChanged is sent for a no-op write.
	 */
	public void setValueForKey(String key, Object obj) {
    	if (key == null) {
    		return;
    	}
    	// getValueForKey goes through the typed getter, so the comparison triggers
    	// prepareForAccess too. BigDecimal uses compareTo, so 1.0 and 1.00 count as equal and
    	// return early; Date compares instants.
    	if ((obj != null && getValueForKey(key) != null)) {
    		if (obj instanceof BigDecimal) {
    			if (((BigDecimal)obj).compareTo((BigDecimal)getValueForKey(key)) == 0) {
    				return;
    			}
    		} else if (obj instanceof Integer) {
    			if (((Integer)obj).compareTo((Integer)getValueForKey(key)) == 0) {
    				return;
    			}
    		} else if (obj instanceof String) {
    			if (((String)obj).equals(getValueForKey(key))) {
    				return;
    			}
    		} else if (obj instanceof Date) {
    			if (((Date)obj).compareTo((Date)getValueForKey(key)) == 0) {
    				return;
    			}
    		}
    	} else if (obj == null && getValueForKey(key) == null) {
    		return;
    	}
		// Each cast must match the type in getDataTypeForKey; for instance, a Long passed for
		// createdOn fails at the (Date) cast.
		if (COPYRIGHT_CATEGORY_PROPERTY.equals(key)) {
			setCopyrightCategory((String) obj);
			return;
		} else if (COPYRIGHT_CONTACT_PROPERTY.equals(key)) {
			setCopyrightContact((String) obj);
			return;
		} else if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) obj);
			return;
		} else if (DEVELOPER_PROPERTY.equals(key)) {
			setDeveloper((String) obj);
			return;
		} else if (ENDORSEMENT_FROM_PROPERTY.equals(key)) {
			setEndorsementFrom((Date) obj);
			return;
		} else if (ENDORSEMENT_TO_PROPERTY.equals(key)) {
			setEndorsementTo((Date) obj);
			return;
		} else if (ID_PROPERTY.equals(key)) {
			setId((Long) obj);
			return;
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) obj);
			return;
		} else if (NATIONAL_ISC_PROPERTY.equals(key)) {
			setNationalISC((String) obj);
			return;
		} else if (PURCHASE_FROM_PROPERTY.equals(key)) {
			setPurchaseFrom((String) obj);
			return;
		} else if (TITLE_PROPERTY.equals(key)) {
			setTitle((String) obj);
			return;
		} else if (TYPE_PROPERTY.equals(key)) {
			setType((String) obj);
			return;
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			setWillowId((Long) obj);
			return;
		}
		// Keys not matched above, including modules and qualifications, go to the superclass.
		super.setValueForKey(key, obj);
	}

	/**
	 * Relationship keys return the unmodifiable copies made by the getters, not the live lists.
	 */
	public Object getValueForKey(String key) {
		if (COPYRIGHT_CATEGORY_PROPERTY.equals(key)) {
			return getCopyrightCategory();
		} else if (COPYRIGHT_CONTACT_PROPERTY.equals(key)) {
			return getCopyrightContact();
		} else if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		} else if (DEVELOPER_PROPERTY.equals(key)) {
			return getDeveloper();
		} else if (ENDORSEMENT_FROM_PROPERTY.equals(key)) {
			return getEndorsementFrom();
		} else if (ENDORSEMENT_TO_PROPERTY.equals(key)) {
			return getEndorsementTo();
		} else if (ID_PROPERTY.equals(key)) {
			return getId();
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		} else if (NATIONAL_ISC_PROPERTY.equals(key)) {
			return getNationalISC();
		} else if (PURCHASE_FROM_PROPERTY.equals(key)) {
			return getPurchaseFrom();
		} else if (TITLE_PROPERTY.equals(key)) {
			return getTitle();
		} else if (TYPE_PROPERTY.equals(key)) {
			return getType();
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		}
		else if (MODULES_PROPERTY.equals(key)) {
			return getModules();
		} else if (QUALIFICATIONS_PROPERTY.equals(key)) {
			return getQualifications();
		}
		return super.getValueForKey(key);
	}

	@SuppressWarnings("unchecked") 
	public void addValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}
		// do not add values that are already added to list
		List<Object> list = (List<Object>) getValueForKey(aKey);
		// The check runs against the argument itself, before addToModules swaps it for a local
		// instance; one match found by equals ends the call with no change.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(aValue)) {
					return;
				}
			}
		}
		// Only the two relationship keys are handled here; any other key goes to the superclass
		// add.
		if (MODULES_PROPERTY.equals(aKey)) {
			addToModules((Module) aValue);
			return;
		}
		else if (QUALIFICATIONS_PROPERTY.equals(aKey)) {
			addToQualifications((Qualification) aValue);
			return;
		}
		super.addValueForKey(aKey, aValue);
	}

	/**
	 * No presence check is made; removal relies on List.remove, which leaves the list unchanged
	 * when no element matches.
	 */
	public void removeValueForKey(String aKey, Object aValue) {
		if (aKey == null) {
			return;
		}
		// Routes to the typed remove method, so the same rule holds: the value must equal an
		// element already in the list.
		if (MODULES_PROPERTY.equals(aKey)) {
			removeFromModules((Module) aValue);
			return;
		}
		else if (QUALIFICATIONS_PROPERTY.equals(aKey)) {
			removeFromQualifications((Qualification) aValue);
			return;
		}
		super.removeValueForKey(aKey, aValue);
	}
    

    /**
     * Each string check is independent, so one save can collect several failures. A null value
     * passes. Dates, ids and the relationships have no limits here.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
    
        String copyrightCategoryString = getCopyrightCategory();
        if (copyrightCategoryString != null && copyrightCategoryString.length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "copyrightCategory", "The maximum width for this field is 50."));
        }
        String copyrightContactString = getCopyrightContact();
        if (copyrightContactString != null && copyrightContactString.length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "copyrightContact", "The maximum width for this field is 50."));
        }
        String developerString = getDeveloper();
        if (developerString != null && developerString.length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "developer", "The maximum width for this field is 50."));
        }
        String nationalISCString = getNationalISC();
        if (nationalISCString != null && nationalISCString.length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "nationalISC", "The maximum width for this field is 50."));
        }
        String purchaseFromString = getPurchaseFrom();
        if (purchaseFromString != null && purchaseFromString.length() > 100) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "purchaseFrom", "The maximum width for this field is 100."));
        }
        String titleString = getTitle();
        if (titleString != null && titleString.length() > 255) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "title", "The maximum width for this field is 255."));
        }
        String typeString = getType();
        // For example, a 21-character type adds exactly one failure, keyed to "type", and
        // validation continues.
        if (typeString != null && typeString.length() > 20) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "type", "The maximum width for this field is 20."));
        }

        // Called last so inherited checks add their failures to the same result after the length
        // checks.
        super.validateForSave(validationResult);
    }
}
