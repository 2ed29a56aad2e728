/*
 * Maps a country record to persistent fields: seven scalar columns and four to-many lists of
 * Contact, Student and Site objects. Each accessor first asks the attached object context to
 * prepare the property. Setters then report the old and new values through propertyChanged.
 * Relationship adders move the target into this object's context before appending it. The
 * string-keyed methods setValueForKey, getValueForKey, addValueForKey and removeValueForKey route
 * a property name to the matching typed accessor and hand unknown names to the superclass, while
 * validateForSave adds width checks for two text columns before the superclass runs its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Abstract, so code works with a concrete subclass; each accessor here skips its context calls
 * when objectContext is null.
 */
public abstract class _Country extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ISO_CODE_ALPHA3_PROPERTY = "isoCodeAlpha3";
    public static final String ISO_CODE_NUMERIC_PROPERTY = "isoCodeNumeric";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String SACC_CODE_PROPERTY = "saccCode";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CONTACTS_PROPERTY = "contacts";
    public static final String RESIDENTS_PROPERTY = "residents";
    public static final String SITES_PROPERTY = "sites";
    public static final String STUDENTS_BORN_PROPERTY = "studentsBorn";

    /**
     * Names of the properties this class exposes, kept in declaration order because LinkedHashSet
     * keeps insertion order, and wrapped unmodifiable so callers of getEntityPropertyKeys cannot
     * alter it.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ISO_CODE_ALPHA3_PROPERTY);
        propertyKeys.add(ISO_CODE_NUMERIC_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(NAME_PROPERTY);
        propertyKeys.add(SACC_CODE_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(CONTACTS_PROPERTY);
        propertyKeys.add(RESIDENTS_PROPERTY);
        propertyKeys.add(SITES_PROPERTY);
        propertyKeys.add(STUDENTS_BORN_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Column-backed fields; go through the accessors rather than these fields so the context is
     * consulted on each read and write.
     */
    protected Date createdOn;
    protected String isoCodeAlpha3;
    protected Integer isoCodeNumeric;
    protected Date modifiedOn;
    protected String name;
    protected Integer saccCode;
    protected Long willowId;

    /**
     * To-many relationship lists; the getters hand out copies, so changes must go through the
     * addTo and removeFrom methods to reach these fields.
     */
    protected List<Contact> contacts;
    protected List<Student> residents;
    protected List<Site> sites;
    protected List<Student> studentsBorn;

    /**
     * Every scalar getter has this shape: let the context prepare the named property with the flag
     * false, then return the field; the relationship accessors pass true instead.
     */
    public Date getCreatedOn() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        return this.createdOn;
    }

    /**
     * oldValue is captured before the assignment so propertyChanged receives both sides of the
     * edit, which is how the Cayenne ObjectContext records a change for commit.
     */
    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        Object oldValue = this.createdOn;
        this.createdOn = createdOn ;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
    }
    public String getIsoCodeAlpha3() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ISO_CODE_ALPHA3_PROPERTY, false);
        return this.isoCodeAlpha3;
    }

    public void setIsoCodeAlpha3(String isoCodeAlpha3) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ISO_CODE_ALPHA3_PROPERTY, false);
        Object oldValue = this.isoCodeAlpha3;
        this.isoCodeAlpha3 = isoCodeAlpha3 ;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, ISO_CODE_ALPHA3_PROPERTY, oldValue, isoCodeAlpha3);
    }
    public Integer getIsoCodeNumeric() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ISO_CODE_NUMERIC_PROPERTY, false);
        return this.isoCodeNumeric;
    }

    public void setIsoCodeNumeric(Integer isoCodeNumeric) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, ISO_CODE_NUMERIC_PROPERTY, false);
        Object oldValue = this.isoCodeNumeric;
        this.isoCodeNumeric = isoCodeNumeric ;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, ISO_CODE_NUMERIC_PROPERTY, oldValue, isoCodeNumeric);
    }
    public Date getModifiedOn() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn ;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
    }
    public String getName() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        return this.name;
    }

    public void setName(String name) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        Object oldValue = this.name;
        this.name = name ;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
    }
    public Integer getSaccCode() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, SACC_CODE_PROPERTY, false);
        return this.saccCode;
    }

    public void setSaccCode(Integer saccCode) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, SACC_CODE_PROPERTY, false);
        Object oldValue = this.saccCode;
        this.saccCode = saccCode ;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, SACC_CODE_PROPERTY, oldValue, saccCode);
    }
    public Long getWillowId() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        Object oldValue = this.willowId;
        this.willowId = willowId ;
        if(this.objectContext != null)
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
    }
    /**
     * Returns a fresh unmodifiable copy, so callers cannot add to it directly and later edits to
     * the relationship do not show up in a list already returned; a null field yields an empty
     * list.
     */
    public List<Contact> getContacts() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CONTACTS_PROPERTY, true);
        return this.contacts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Contact>(this.contacts));
    }

    /**
     * While attached, a non-null Contact is swapped for its instance in this object's context
     * before being appended, so the list holds objects from this context.
     */
    public void addToContacts(Contact object) {
        if(this.objectContext != null) {
            if (object != null) {
                // A NEW Contact belonging to another context is rejected with
                // IllegalArgumentException; a non-NEW Contact from another context passes and is
                // replaced by its local copy on the next line.
                if(!(this.getObjectContext().equals(object.getObjectContext())) &&  
                    object.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship from " +  
                        this + " to a NEW object in different context: " + object);
                // localObject with the Contact's ObjectId and a null prototype returns the object
                // registered under that id in this context, and that instance is what gets added.
                object = (Contact) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, CONTACTS_PROPERTY, true);
        }
        this.contacts.add(object);
    }

    /**
     * Unlike addToContacts, the argument is not mapped into this context before List.remove is
     * called.
     */
    public void removeFromContacts(Contact object) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, CONTACTS_PROPERTY, true);
        this.contacts.remove(object);
    }

    public List<Student> getResidents() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, RESIDENTS_PROPERTY, true);
        return this.residents == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Student>(this.residents));
    }

    /**
     * Same steps as addToContacts, applied to Student residents: reject a NEW Student from another
     * context, swap in the local instance, then append.
     */
    public void addToResidents(Student object) {
        if(this.objectContext != null) {
            if (object != null) {
                if(!(this.getObjectContext().equals(object.getObjectContext())) &&  
                    object.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship from " +  
                        this + " to a NEW object in different context: " + object);
                object = (Student) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, RESIDENTS_PROPERTY, true);
        }
        this.residents.add(object);
    }

    public void removeFromResidents(Student object) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, RESIDENTS_PROPERTY, true);
        this.residents.remove(object);
    }

    public List<Site> getSites() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, SITES_PROPERTY, true);
        return this.sites == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Site>(this.sites));
    }

    public void addToSites(Site object) {
        if(this.objectContext != null) {
            if (object != null) {
                if(!(this.getObjectContext().equals(object.getObjectContext())) &&  
                    object.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship from " +  
                        this + " to a NEW object in different context: " + object);
                object = (Site) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, SITES_PROPERTY, true);
        }
        this.sites.add(object);
    }

    public void removeFromSites(Site object) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, SITES_PROPERTY, true);
        this.sites.remove(object);
    }

    /**
     * Shares the Student type with getResidents but reads a separate list, so one Student can sit
     * in both relationships.
     */
    public List<Student> getStudentsBorn() {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, STUDENTS_BORN_PROPERTY, true);
        return this.studentsBorn == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Student>(this.studentsBorn));
    }

    public void addToStudentsBorn(Student object) {
        if(this.objectContext != null) {
            if (object != null) {
                if(!(this.getObjectContext().equals(object.getObjectContext())) &&  
                    object.getPersistenceState() == PersistenceState.NEW)
                    throw new IllegalArgumentException("Cannot setup a relationship from " +  
                        this + " to a NEW object in different context: " + object);
                object = (Student) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, STUDENTS_BORN_PROPERTY, true);
        }
        this.studentsBorn.add(object);
    }

    public void removeFromStudentsBorn(Student object) {
        if(this.objectContext != null)
            this.objectContext.prepareForAccess(this, STUDENTS_BORN_PROPERTY, true);
        this.studentsBorn.remove(object);
    }

    /**
     * Static, so property names can be listed without an instance; the same shared unmodifiable
     * set is returned each time.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * For the four relationship keys this returns the element type, for example Student.class for
     * residents rather than List.class; unrecognised keys fall through to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key))
            return Date.class;
        if (ISO_CODE_ALPHA3_PROPERTY.equals(key))
            return String.class;
        if (ISO_CODE_NUMERIC_PROPERTY.equals(key))
            return Integer.class;
        if (MODIFIED_ON_PROPERTY.equals(key))
            return Date.class;
        if (NAME_PROPERTY.equals(key))
            return String.class;
        if (SACC_CODE_PROPERTY.equals(key))
            return Integer.class;
        if (WILLOW_ID_PROPERTY.equals(key))
            return Long.class;
        if (CONTACTS_PROPERTY.equals(key))
            return Contact.class;
        if (RESIDENTS_PROPERTY.equals(key))
            return Student.class;
        if (SITES_PROPERTY.equals(key))
            return Site.class;
        if (STUDENTS_BORN_PROPERTY.equals(key))
            return Student.class;
        
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * A null key is ignored. When the new value equals the current one by the checks below, the
     * method returns early, so no setter runs and propertyChanged is not fired.
     */
    public void setValueForKey(String key, Object value) {
        if (key == null)
            return;
        // Only BigDecimal, Integer, String and Date get an equality check: setting isoCodeNumeric
        // to 36 when it already holds 36 returns here, but setting willowId to 5L when it holds 5L
        // falls through and calls setWillowId.
        if (((value != null) && (getValueForKey(key) != null))) {
            if(value instanceof BigDecimal) {
                if ((((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key))) == 0) return;
            } else if(value instanceof Integer) {
                if ((((Integer)value).compareTo((Integer)getValueForKey(key))) == 0) return;
            } else if(value instanceof String) {
                if(((String)value).equals(((String)getValueForKey(key)))) return;
            } else if(value instanceof Date) {
                // Date uses compareTo, so two distinct Date objects with the same millisecond
                // value count as equal.
                if(((Date)value).compareTo((Date)getValueForKey(key)) == 0) return;
            }
        } else if ((value == null) && (getValueForKey(key) == null)) return;
        
        
        // Scalar keys dispatch to their typed setter with a cast; relationship keys such as
        // contacts, and any unknown key, go to the superclass.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        }
        if (ISO_CODE_ALPHA3_PROPERTY.equals(key)) {
            setIsoCodeAlpha3((String)value);
            return;
        }
        if (ISO_CODE_NUMERIC_PROPERTY.equals(key)) {
            setIsoCodeNumeric((Integer)value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        }
        if (NAME_PROPERTY.equals(key)) {
            setName((String)value);
            return;
        }
        if (SACC_CODE_PROPERTY.equals(key)) {
            setSaccCode((Integer)value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
            return;
        }
        super.setValueForKey(key, value);
    }

    /**
     * Reads go through the public getters so each passes through prepareForAccess; relationship
     * keys return the copied lists, not the backing fields.
     */
    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key))
            return getCreatedOn();
        if (ISO_CODE_ALPHA3_PROPERTY.equals(key))
            return getIsoCodeAlpha3();
        if (ISO_CODE_NUMERIC_PROPERTY.equals(key))
            return getIsoCodeNumeric();
        if (MODIFIED_ON_PROPERTY.equals(key))
            return getModifiedOn();
        if (NAME_PROPERTY.equals(key))
            return getName();
        if (SACC_CODE_PROPERTY.equals(key))
            return getSaccCode();
        if (WILLOW_ID_PROPERTY.equals(key))
            return getWillowId();
        if (CONTACTS_PROPERTY.equals(key))
            return getContacts();
        if (RESIDENTS_PROPERTY.equals(key))
            return getResidents();
        if (SITES_PROPERTY.equals(key))
            return getSites();
        if (STUDENTS_BORN_PROPERTY.equals(key))
            return getStudentsBorn();
        
        return super.getValueForKey(key);
    }

    /**
     * Skips a value already present, comparing with equals against the list from getValueForKey;
     * adding a Contact already in contacts returns with no change.
     */
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null)
            return;
        List<Object> list = (List<Object>)getValueForKey(aKey);
        if(list != null) {
            for(int i = 0; i < list.size(); i++) if(list.get(i).equals(aValue)) return;
        }
        // Only the four to-many keys are handled here; any other key reaches super.addValueForKey.
        if (CONTACTS_PROPERTY.equals(aKey)) {
            addToContacts((Contact)aValue);
            return;
        }
        if (RESIDENTS_PROPERTY.equals(aKey)) {
            addToResidents((Student)aValue);
            return;
        }
        if (SITES_PROPERTY.equals(aKey)) {
            addToSites((Site)aValue);
            return;
        }
        if (STUDENTS_BORN_PROPERTY.equals(aKey)) {
            addToStudentsBorn((Student)aValue);
            return;
        }
        super.addValueForKey(aKey, aValue);
    }

    /**
     * No presence check: the value goes straight to the matching removeFrom method, which calls
     * List.remove.
     */
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null)
            return;
        if (CONTACTS_PROPERTY.equals(aKey)) {
            removeFromContacts((Contact)aValue);
            return;
        }
        if (RESIDENTS_PROPERTY.equals(aKey)) {
            removeFromResidents((Student)aValue);
            return;
        }
        if (SITES_PROPERTY.equals(aKey)) {
            removeFromSites((Site)aValue);
            return;
        }
        if (STUDENTS_BORN_PROPERTY.equals(aKey)) {
            removeFromStudentsBorn((Student)aValue);
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Failures are added to result rather than thrown, and null values pass; for example an
     * isoCodeAlpha3 of ABCD, four characters, adds one failure against the limit of 3, while name
     * is capped at 50.
     */
    public void validateForSave(ValidationResult result) {
	    if (getIsoCodeAlpha3() != null && getIsoCodeAlpha3().length() > 3)
            result.addFailure(ValidationFailure.validationFailure(this, "isoCodeAlpha3", "The maximum width for this field is 3."));
        if (getName() != null && getName().length() > 50)
            result.addFailure(ValidationFailure.validationFailure(this, "name", "The maximum width for this field is 50."));
        // Runs after the local width checks, so their failures come first in result.
        super.validateForSave(result);
    }
    
}
