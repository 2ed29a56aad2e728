/*
 * Defines the persistent state of a system user record for Apache Cayenne: login details,
 * permission flags and timestamps as plain attributes, twelve to-many lists, and one to-one link
 * to a Site. Each accessor first asks the object context, when there is one, to prepare the
 * property, so a fetched but unloaded object is filled in before the field is read or overwritten.
 * Attribute setters then report the old and new values to the context. The string-keyed methods
 * map a property name to the matching typed accessor and hand unknown names to the superclass, so
 * generic code can read, write, add and remove by name using _PropertyKeys and getDataTypeForKey.
 * validateForSave checks string lengths and then defers to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ContactDuplicate;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Preference;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.TutorAttendance;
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

/**
 * The persistent values are held as protected fields, and objectContext is an inherited field that
 * is null while the object is not registered with a context. Every accessor tests it before
 * calling into the context, so the class also works detached as a plain bean, with no loading or
 * change reporting in that case.
 */
public abstract class _SystemUser extends PersistentObject implements KeyCoding {

    /**
     * Fixed serial version, so serialized instances stay readable after a recompile as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L; 

    /**
     * Attribute names. The accessors and the key-based dispatch methods below repeat these names
     * as string literals rather than using the constants, so renaming a property means changing
     * the constant and every matching literal together.
     */
    public static final String CAN_EDIT_CMS_PROPERTY = "canEditCMS";
    public static final String CAN_EDIT_TARA_PROPERTY = "canEditTara";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String EMAIL_PROPERTY = "email";
    public static final String FIRST_NAME_PROPERTY = "firstName";
    public static final String ID_PROPERTY = "id";
    public static final String IS_ACTIVE_PROPERTY = "isActive";
    public static final String IS_ADMIN_PROPERTY = "isAdmin";
    public static final String LAST_LOGIN_IP_PROPERTY = "lastLoginIP";
    public static final String LAST_LOGIN_ON_PROPERTY = "lastLoginOn";
    public static final String LAST_NAME_PROPERTY = "lastName";
    public static final String LOGIN_PROPERTY = "login";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PASSWORD_PROPERTY = "password";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names. defaultAdministrationCentre is the only to-one relationship, held in a
     * ValueHolder; every other name here refers to a list.
     */
    public static final String ACL_ROLES_PROPERTY = "aclRoles";
    public static final String APPROVED_TUTOR_ATTENDANCES_PROPERTY = "approvedTutorAttendances";
    public static final String CLASS_COSTS_PROPERTY = "classCosts";
    public static final String CONTACT_DUPLICATES_PROPERTY = "contactDuplicates";
    public static final String CREATED_MESSAGES_PROPERTY = "createdMessages";
    public static final String DEFAULT_ADMINISTRATION_CENTRE_PROPERTY = "defaultAdministrationCentre";
    public static final String INVOICES_CREATED_PROPERTY = "invoicesCreated";
    public static final String PAY_RATES_PROPERTY = "payRates";
    public static final String PAYMENTS_IN_PROPERTY = "paymentsIn";
    public static final String PAYMENTS_OUT_PROPERTY = "paymentsOut";
    public static final String PREFERENCES_PROPERTY = "preferences";
    public static final String SAVED_FINDS_PROPERTY = "savedFinds";
    public static final String TUTOR_ATTENDANCE_PROPERTY = "tutorAttendance";

    /**
     * All 28 names: the 15 attributes followed by the 13 relationships.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps insertion order, so iterating _PropertyKeys yields the attributes
        // in declared order and then the relationships. A name added twice would be silently
        // ignored.
        Set<String> propertyKeys = new LinkedHashSet<>();
        propertyKeys.add(CAN_EDIT_CMS_PROPERTY);
        propertyKeys.add(CAN_EDIT_TARA_PROPERTY);
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(EMAIL_PROPERTY);
        propertyKeys.add(FIRST_NAME_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(IS_ACTIVE_PROPERTY);
        propertyKeys.add(IS_ADMIN_PROPERTY);
        propertyKeys.add(LAST_LOGIN_IP_PROPERTY);
        propertyKeys.add(LAST_LOGIN_ON_PROPERTY);
        propertyKeys.add(LAST_NAME_PROPERTY);
        propertyKeys.add(LOGIN_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(PASSWORD_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(ACL_ROLES_PROPERTY);
        propertyKeys.add(APPROVED_TUTOR_ATTENDANCES_PROPERTY);
        propertyKeys.add(CLASS_COSTS_PROPERTY);
        propertyKeys.add(CONTACT_DUPLICATES_PROPERTY);
        propertyKeys.add(CREATED_MESSAGES_PROPERTY);
        propertyKeys.add(DEFAULT_ADMINISTRATION_CENTRE_PROPERTY);
        propertyKeys.add(INVOICES_CREATED_PROPERTY);
        propertyKeys.add(PAY_RATES_PROPERTY);
        propertyKeys.add(PAYMENTS_IN_PROPERTY);
        propertyKeys.add(PAYMENTS_OUT_PROPERTY);
        propertyKeys.add(PREFERENCES_PROPERTY);
        propertyKeys.add(SAVED_FINDS_PROPERTY);
        propertyKeys.add(TUTOR_ATTENDANCE_PROPERTY);
        // Wrapped as unmodifiable because getEntityPropertyKeys hands out this one shared static
        // set, and no caller may alter it.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    /**
     * Reading these fields directly skips prepareForAccess, so on an object that has been fetched
     * but not yet loaded they can still be null. Subclasses should go through the getters and
     * setters.
     */
    protected Boolean canEditCMS;
    protected Boolean canEditTara;
    protected Date createdOn;
    protected String email;
    protected String firstName;
    protected Long id;
    protected Boolean isActive;
    protected Boolean isAdmin;
    protected String lastLoginIP;
    protected Date lastLoginOn;
    protected String lastName;
    protected String login;
    protected Date modifiedOn;
    protected String password;
    protected Long willowId;

    /**
     * The lists and the ValueHolder are expected to be installed by the persistence layer. The
     * list getters tolerate a null field. The addTo, removeFrom and to-one accessors dereference
     * the field directly, so it must be set before they are used.
     */
    protected List<ACLRole> aclRoles;
    protected List<TutorAttendance> approvedTutorAttendances;
    protected List<ClassCost> classCosts;
    protected List<ContactDuplicate> contactDuplicates;
    protected List<Message> createdMessages;
    /**
     * The Site is reached only through the holder's getValue and setValue, which lets the
     * persistence layer supply it lazily.
     */
    protected ValueHolder defaultAdministrationCentre;
    protected List<Invoice> invoicesCreated;
    protected List<PayRate> payRates;
    protected List<PaymentIn> paymentsIn;
    protected List<PaymentOut> paymentsOut;
    protected List<Preference> preferences;
    protected List<SavedFind> savedFinds;
    protected List<TutorAttendance> tutorAttendance;

    /**
     * This is the pattern for every attribute getter. The false argument marks a plain attribute
     * rather than a relationship, and the call lets the context load an unloaded object before the
     * field is read. The result is a Boolean, so callers must handle null as well as true and
     * false.
     */
    public Boolean getCanEditCMS() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "canEditCMS", false);
        }
        return canEditCMS;
    }

    /**
     * This is the pattern for every attribute setter. The object is prepared first so that
     * oldValue is the real stored value, not the null of an unloaded object. Then old and new
     * values go to propertyChanged so the context can record the change for commit. Passing the
     * value already held is still reported.
     */
    public void setCanEditCMS(Boolean canEditCMS) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "canEditCMS", false);
        }
        Object oldValue = this.canEditCMS;
        this.canEditCMS = canEditCMS;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "canEditCMS", oldValue, canEditCMS);
        }
    }

    /**
     * Same load-then-return sequence as getCanEditCMS. Detached, the field is returned as it
     * stands.
     */
    public Boolean getCanEditTara() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "canEditTara", false);
        }
        return canEditTara;
    }

    /**
     * Mirrors setCanEditCMS. Setting null stores null, and that null is reported as the new value.
     */
    public void setCanEditTara(Boolean canEditTara) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "canEditTara", false);
        }
        Object oldValue = this.canEditTara;
        this.canEditTara = canEditTara;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "canEditTara", oldValue, canEditTara);
        }
    }

    /**
     * Returns the stored Date reference itself. A caller that mutates it changes the field without
     * any propertyChanged call.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return createdOn;
    }

    /**
     * Stores the caller's Date reference, not a copy. Mutating that Date afterwards changes this
     * field unseen by the context.
     */
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }

    /**
     * The email may be null. validateForSave only checks it when it is non-null.
     */
    public String getEmail() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "email", false);
        }
        return email;
    }

    /**
     * No length check happens here. An email over 128 characters is accepted now and only reported
     * by validateForSave at save time.
     */
    public void setEmail(String email) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "email", false);
        }
        Object oldValue = this.email;
        this.email = email;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "email", oldValue, email);
        }
    }

    public String getFirstName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "firstName", false);
        }
        return firstName;
    }

    /**
     * The 100-character limit on first names is enforced only by validateForSave, not by this
     * setter.
     */
    public void setFirstName(String firstName) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "firstName", false);
        }
        Object oldValue = this.firstName;
        this.firstName = firstName;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "firstName", oldValue, firstName);
        }
    }

    /**
     * id is treated as an ordinary attribute. It loads and reports like any other field.
     */
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return id;
    }

    /**
     * Goes through propertyChanged like any other attribute, and setValueForKey("id", ...) reaches
     * this setter as well. Changing it is recorded as a normal attribute change.
     */
    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }

    /**
     * Boolean rather than boolean, so a user record can hold null here. A caller testing activity
     * must decide how null is treated.
     */
    public Boolean getIsActive() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isActive", false);
        }
        return isActive;
    }

    /**
     * Any Boolean, including null, is stored and reported. No default is applied.
     */
    public void setIsActive(Boolean isActive) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isActive", false);
        }
        Object oldValue = this.isActive;
        this.isActive = isActive;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isActive", oldValue, isActive);
        }
    }

    /**
     * Returns the stored Boolean unchanged. null is distinct from Boolean.FALSE.
     */
    public Boolean getIsAdmin() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isAdmin", false);
        }
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isAdmin", false);
        }
        Object oldValue = this.isAdmin;
        this.isAdmin = isAdmin;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isAdmin", oldValue, isAdmin);
        }
    }

    /**
     * A plain string with a 100-character limit at save time. No format is checked anywhere in
     * this class.
     */
    public String getLastLoginIP() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "lastLoginIP", false);
        }
        return lastLoginIP;
    }

    public void setLastLoginIP(String lastLoginIP) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "lastLoginIP", false);
        }
        Object oldValue = this.lastLoginIP;
        this.lastLoginIP = lastLoginIP;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "lastLoginIP", oldValue, lastLoginIP);
        }
    }

    /**
     * Returns the stored reference, as getCreatedOn does.
     */
    public Date getLastLoginOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "lastLoginOn", false);
        }
        return lastLoginOn;
    }

    /**
     * Stores the given Date reference directly. Later mutation of it bypasses change reporting.
     */
    public void setLastLoginOn(Date lastLoginOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "lastLoginOn", false);
        }
        Object oldValue = this.lastLoginOn;
        this.lastLoginOn = lastLoginOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "lastLoginOn", oldValue, lastLoginOn);
        }
    }

    public String getLastName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "lastName", false);
        }
        return lastName;
    }

    public void setLastName(String lastName) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "lastName", false);
        }
        Object oldValue = this.lastName;
        this.lastName = lastName;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "lastName", oldValue, lastName);
        }
    }

    /**
     * The login may be null. validateForSave accepts at most 20 characters when it is set.
     */
    public String getLogin() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "login", false);
        }
        return login;
    }

    /**
     * Values longer than 20 characters are accepted here and flagged only when validateForSave
     * runs.
     */
    public void setLogin(String login) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "login", false);
        }
        Object oldValue = this.login;
        this.login = login;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "login", oldValue, login);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }

    /**
     * Returns exactly the string that was stored, and the key-based getValueForKey("password")
     * returns the same value.
     */
    public String getPassword() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "password", false);
        }
        return password;
    }

    /**
     * Stores the string as given, with no transformation in this class. validateForSave caps it at
     * 128 characters.
     */
    public void setPassword(String password) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "password", false);
        }
        Object oldValue = this.password;
        this.password = password;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "password", oldValue, password);
        }
    }

    /**
     * Long, so an unset value is null rather than zero.
     */
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
    }

    /**
     * This is the pattern for every to-many getter. The true argument marks a relationship,
     * letting the context resolve the list before it is read. A null field gives an immutable
     * empty list. Otherwise the caller gets an unmodifiable copy, so later addTo or removeFrom
     * calls do not show in a list already returned. Calling add on the result throws
     * UnsupportedOperationException; use addToAclRoles instead.
     */
    public List<ACLRole> getAclRoles() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "aclRoles", true);
        }
        
        return aclRoles == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(aclRoles));
    }

    
    /**
     * This is the pattern for every addTo method. With a context and a non-null argument, a NEW
     * object from another context is rejected. Any other object is swapped for this context's
     * object with the same ObjectId, so the list only holds objects of this context. A null
     * argument skips the checks and is appended as null. Detached, the object is appended as
     * given. Duplicates are not checked here; addValueForKey checks for them.
     */
    public void addToAclRoles(ACLRole object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					// A NEW object in another context is rejected because the localObject lookup
					// below works by ObjectId, and this context cannot look up an object that
					// exists only unsaved in a different context.
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				// Even an object already in this context goes through the lookup. Either way the
				// argument is replaced by the object this context holds for that ObjectId.
				object = (ACLRole) this.objectContext.localObject(object.getObjectId(), null);
			} 
            // The relationship is prepared only after the argument has been resolved into this
            // context, so the add below works on the loaded list.
            objectContext.prepareForAccess(this, "aclRoles", true);
        }
        this.aclRoles.add(object);
    }

    
    /**
     * This is the pattern for every removeFrom method. No context check or translation is done, so
     * the argument must equal an element of the list. List.remove drops the first equal element
     * and does nothing when none matches.
     */
    public void removeFromAclRoles(ACLRole object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "aclRoles", true);
        }
        this.aclRoles.remove(object);
    }

    /**
     * approvedTutorAttendances and tutorAttendance both hold TutorAttendance objects but are
     * separate relationships with separate keys. Adding to one never touches the other.
     */
    public List<TutorAttendance> getApprovedTutorAttendances() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "approvedTutorAttendances", true);
        }
        
        return approvedTutorAttendances == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(approvedTutorAttendances));
    }

    
    /**
     * Same checks and context translation as addToAclRoles. The object lands only in the
     * approvedTutorAttendances list.
     */
    public void addToApprovedTutorAttendances(TutorAttendance object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (TutorAttendance) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "approvedTutorAttendances", true);
        }
        this.approvedTutorAttendances.add(object);
    }

    
    /**
     * Removes only from approvedTutorAttendances. The same TutorAttendance stays in
     * tutorAttendance if it is there.
     */
    public void removeFromApprovedTutorAttendances(TutorAttendance object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "approvedTutorAttendances", true);
        }
        this.approvedTutorAttendances.remove(object);
    }

    /**
     * Unmodifiable snapshot; an empty list when the field is null.
     */
    public List<ClassCost> getClassCosts() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "classCosts", true);
        }
        
        return classCosts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(classCosts));
    }

    
    /**
     * Same cross-context rules as addToAclRoles: a NEW ClassCost from another context throws
     * IllegalArgumentException.
     */
    public void addToClassCosts(ClassCost object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (ClassCost) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "classCosts", true);
        }
        this.classCosts.add(object);
    }

    
    public void removeFromClassCosts(ClassCost object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "classCosts", true);
        }
        this.classCosts.remove(object);
    }

    public List<ContactDuplicate> getContactDuplicates() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "contactDuplicates", true);
        }
        
        return contactDuplicates == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(contactDuplicates));
    }

    
    /**
     * Same as addToAclRoles, applied to ContactDuplicate objects.
     */
    public void addToContactDuplicates(ContactDuplicate object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (ContactDuplicate) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "contactDuplicates", true);
        }
        this.contactDuplicates.add(object);
    }

    
    public void removeFromContactDuplicates(ContactDuplicate object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "contactDuplicates", true);
        }
        this.contactDuplicates.remove(object);
    }

    /**
     * Returns a copy, so iterating it is unaffected by concurrent addToCreatedMessages calls on
     * this object.
     */
    public List<Message> getCreatedMessages() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "createdMessages", true);
        }
        
        return createdMessages == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(createdMessages));
    }

    
    /**
     * Same rules as addToAclRoles. A Message belonging to another context is swapped for this
     * context's object with the same ObjectId before being added.
     */
    public void addToCreatedMessages(Message object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (Message) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "createdMessages", true);
        }
        this.createdMessages.add(object);
    }

    
    public void removeFromCreatedMessages(Message object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdMessages", true);
        }
        this.createdMessages.remove(object);
    }

    /**
     * The to-one getter is prepared as a relationship, then the holder's value is cast to Site. It
     * returns null when no site is set.
     */
    public Site getDefaultAdministrationCentre() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "defaultAdministrationCentre", true);
        }
        
        return (Site) defaultAdministrationCentre.getValue();
    }

    
    /**
     * Unlike the list adders, this also rejects a DELETED site, whatever its context. A NEW site
     * from another context is rejected as well, and any other site is swapped for this context's
     * object with the same ObjectId. Passing null skips all checks and clears the link.
     */
    public void setDefaultAdministrationCentre(Site defaultAdministrationCentre) {
        if (objectContext != null) {
			if(defaultAdministrationCentre != null) {
				// The deleted check runs before the context comparison, so a deleted site in this
				// same context is refused too.
				if (defaultAdministrationCentre.getPersistenceState() == PersistenceState.DELETED) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a deleted record: " + defaultAdministrationCentre);
				}
				if(!this.getObjectContext().equals(defaultAdministrationCentre.getObjectContext())) {
					if (defaultAdministrationCentre.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this +" and " + defaultAdministrationCentre);
					}
				}
				defaultAdministrationCentre = (Site) this.getObjectContext().localObject(defaultAdministrationCentre.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "defaultAdministrationCentre", true);
        }
        // Unlike the attribute setters, no propertyChanged call is made here. The change goes only
        // through the holder's setValue. Detached, the site is stored as given.
        this.defaultAdministrationCentre.setValue(defaultAdministrationCentre);
    }

    /**
     * Snapshot copy, same as the other to-many getters.
     */
    public List<Invoice> getInvoicesCreated() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "invoicesCreated", true);
        }
        
        return invoicesCreated == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(invoicesCreated));
    }

    
    /**
     * Same cross-context checks as addToAclRoles, applied to Invoice objects.
     */
    public void addToInvoicesCreated(Invoice object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (Invoice) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "invoicesCreated", true);
        }
        this.invoicesCreated.add(object);
    }

    
    public void removeFromInvoicesCreated(Invoice object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "invoicesCreated", true);
        }
        this.invoicesCreated.remove(object);
    }

    /**
     * Unmodifiable snapshot of the pay rates.
     */
    public List<PayRate> getPayRates() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "payRates", true);
        }
        
        return payRates == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(payRates));
    }

    
    /**
     * Rejects a NEW PayRate from another context and otherwise swaps it for this context's object
     * with the same ObjectId.
     */
    public void addToPayRates(PayRate object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (PayRate) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "payRates", true);
        }
        this.payRates.add(object);
    }

    
    public void removeFromPayRates(PayRate object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "payRates", true);
        }
        this.payRates.remove(object);
    }

    /**
     * Returns an unmodifiable copy of the incoming payments.
     */
    public List<PaymentIn> getPaymentsIn() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "paymentsIn", true);
        }
        
        return paymentsIn == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(paymentsIn));
    }

    
    /**
     * Same pattern as addToAclRoles, for PaymentIn objects.
     */
    public void addToPaymentsIn(PaymentIn object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (PaymentIn) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "paymentsIn", true);
        }
        this.paymentsIn.add(object);
    }

    
    public void removeFromPaymentsIn(PaymentIn object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "paymentsIn", true);
        }
        this.paymentsIn.remove(object);
    }

    /**
     * Returns an unmodifiable copy of the outgoing payments.
     */
    public List<PaymentOut> getPaymentsOut() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "paymentsOut", true);
        }
        
        return paymentsOut == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(paymentsOut));
    }

    
    /**
     * Same pattern as addToAclRoles, for PaymentOut objects.
     */
    public void addToPaymentsOut(PaymentOut object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (PaymentOut) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "paymentsOut", true);
        }
        this.paymentsOut.add(object);
    }

    
    public void removeFromPaymentsOut(PaymentOut object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "paymentsOut", true);
        }
        this.paymentsOut.remove(object);
    }

    /**
     * Snapshot copy; an empty list when the field is unset.
     */
    public List<Preference> getPreferences() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "preferences", true);
        }
        
        return preferences == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(preferences));
    }

    
    /**
     * Same checks as addToAclRoles, for Preference objects.
     */
    public void addToPreferences(Preference object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (Preference) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "preferences", true);
        }
        this.preferences.add(object);
    }

    
    public void removeFromPreferences(Preference object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "preferences", true);
        }
        this.preferences.remove(object);
    }

    /**
     * Snapshot copy of the saved finds.
     */
    public List<SavedFind> getSavedFinds() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "savedFinds", true);
        }
        
        return savedFinds == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(savedFinds));
    }

    
    /**
     * Same checks as addToAclRoles, for SavedFind objects.
     */
    public void addToSavedFinds(SavedFind object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (SavedFind) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "savedFinds", true);
        }
        this.savedFinds.add(object);
    }

    
    public void removeFromSavedFinds(SavedFind object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "savedFinds", true);
        }
        this.savedFinds.remove(object);
    }

    /**
     * Distinct from getApprovedTutorAttendances even though both return TutorAttendance lists.
     */
    public List<TutorAttendance> getTutorAttendance() {
        if (objectContext != null) {
        	objectContext.prepareForAccess(this, "tutorAttendance", true);
        }
        
        return tutorAttendance == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(tutorAttendance));
    }

    
    /**
     * Adds only to tutorAttendance. approvedTutorAttendances is left unchanged.
     */
    public void addToTutorAttendance(TutorAttendance object) {
        if (this.objectContext != null) {
			if(object != null) {
				if(!this.getObjectContext().equals(object.getObjectContext())) {
					if (object.getPersistenceState() == PersistenceState.NEW) {
						throw new IllegalArgumentException("Cannot setup a relationship from " + this +" to a NEW object in different context: " + object);
					}
				}
				object = (TutorAttendance) this.objectContext.localObject(object.getObjectId(), null);
			} 
            objectContext.prepareForAccess(this, "tutorAttendance", true);
        }
        this.tutorAttendance.add(object);
    }

    
    /**
     * Removes only from tutorAttendance, by equals, with no effect when the object is absent.
     */
    public void removeFromTutorAttendance(TutorAttendance object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "tutorAttendance", true);
        }
        this.tutorAttendance.remove(object);
    }


    /**
     * Returns the shared unmodifiable set of all 28 property names.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _SystemUser._PropertyKeys;
    }

    /**
     * Each name is compared with "literal".equals(key), so a null key matches no branch and falls
     * through to the superclass. For to-many names the element class is returned, not List:
     * "aclRoles" gives ACLRole.class, just as the to-one "defaultAdministrationCentre" gives
     * Site.class. The result alone therefore does not tell a list from a single value.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("canEditCMS".equals(key)) {
            return Boolean.class;
        }
        else if ("canEditTara".equals(key)) {
            return Boolean.class;
        }
        else if ("createdOn".equals(key)) {
            return Date.class;
        }
        else if ("email".equals(key)) {
            return String.class;
        }
        else if ("firstName".equals(key)) {
            return String.class;
        }
        else if ("id".equals(key)) {
            return Long.class;
        }
        else if ("isActive".equals(key)) {
            return Boolean.class;
        }
        else if ("isAdmin".equals(key)) {
            return Boolean.class;
        }
        else if ("lastLoginIP".equals(key)) {
            return String.class;
        }
        else if ("lastLoginOn".equals(key)) {
            return Date.class;
        }
        else if ("lastName".equals(key)) {
            return String.class;
        }
        else if ("login".equals(key)) {
            return String.class;
        }
        else if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        else if ("password".equals(key)) {
            return String.class;
        }
        else if ("willowId".equals(key)) {
            return Long.class;
        }
        else if ("aclRoles".equals(key)) {
            return ACLRole.class;
        }
        else if ("approvedTutorAttendances".equals(key)) {
            return TutorAttendance.class;
        }
        else if ("classCosts".equals(key)) {
            return ClassCost.class;
        }
        else if ("contactDuplicates".equals(key)) {
            return ContactDuplicate.class;
        }
        else if ("createdMessages".equals(key)) {
            return Message.class;
        }
        else if ("defaultAdministrationCentre".equals(key)) {
            return Site.class;
        }
        else if ("invoicesCreated".equals(key)) {
            return Invoice.class;
        }
        else if ("payRates".equals(key)) {
            return PayRate.class;
        }
        else if ("paymentsIn".equals(key)) {
            return PaymentIn.class;
        }
        else if ("paymentsOut".equals(key)) {
            return PaymentOut.class;
        }
        else if ("preferences".equals(key)) {
            return Preference.class;
        }
        else if ("savedFinds".equals(key)) {
            return SavedFind.class;
        }
        else if ("tutorAttendance".equals(key)) {
            return TutorAttendance.class;
        }
        // The superclass's static method is named explicitly because static methods are not
        // overridden. Names not listed above are resolved there.
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Skips the write when nothing would change, then dispatches to the typed setter. For example,
     * setValueForKey("email", "a@b") while email already holds "a@b" returns early, so setEmail
     * and propertyChanged are not called. The comparisons call getValueForKey, which prepares the
     * property just as the getters do.
     */
    @Override
    public void setValueForKey(final String key, final Object value) {
		//Input a no-op if both values are null or equal:
		if (key == null) {
			return;
		} else if(value != null && getValueForKey(key) != null) {
			// compareTo ignores scale, so 1.0 and 1.00 count as equal and the write is skipped. No
			// attribute of this class is BigDecimal, so this only matters for names handled by the
			// superclass.
			if (value instanceof java.math.BigDecimal) {
				if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof java.lang.Integer) {
				if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof String) {
				if (((String)value).equals(getValueForKey(key))) {
					return;
				}
			} else if (value instanceof Date) {
				if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if (value == null && getValueForKey(key) == null) {
			return;
		}
        // Only the 15 attributes and the to-one site are writable here. To-many names fall through
        // to the superclass; lists are changed through addValueForKey and removeValueForKey
        // instead.
        if ("canEditCMS".equals(key)) {
            setCanEditCMS((Boolean) value);
            return;
        }
        else if ("canEditTara".equals(key)) {
            setCanEditTara((Boolean) value);
            return;
        }
        else if ("createdOn".equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        else if ("email".equals(key)) {
            setEmail((String) value);
            return;
        }
        else if ("firstName".equals(key)) {
            setFirstName((String) value);
            return;
        }
        else if ("id".equals(key)) {
            setId((Long) value);
            return;
        }
        else if ("isActive".equals(key)) {
            setIsActive((Boolean) value);
            return;
        }
        else if ("isAdmin".equals(key)) {
            setIsAdmin((Boolean) value);
            return;
        }
        else if ("lastLoginIP".equals(key)) {
            setLastLoginIP((String) value);
            return;
        }
        else if ("lastLoginOn".equals(key)) {
            setLastLoginOn((Date) value);
            return;
        }
        else if ("lastName".equals(key)) {
            setLastName((String) value);
            return;
        }
        else if ("login".equals(key)) {
            setLogin((String) value);
            return;
        }
        else if ("modifiedOn".equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        else if ("password".equals(key)) {
            setPassword((String) value);
            return;
        }
        else if ("willowId".equals(key)) {
            setWillowId((Long) value);
            return;
        }
        else if ("defaultAdministrationCentre".equals(key)) {
            // Goes through setDefaultAdministrationCentre, so the deleted and cross-context checks
            // apply to key-based writes too.
            setDefaultAdministrationCentre((Site) value);
            return;
        }

        // Reached for unknown names, for to-many names, and for a null key with a value whose
        // current reading is non-null.
        super.setValueForKey(key, value);
    }

    /**
     * Every name is read through its typed getter, so loading applies, and list names return the
     * same unmodifiable snapshot copies. Unknown names go to the superclass.
     */
    @Override
    public Object getValueForKey(String key) {
        if ("canEditCMS".equals(key)) {
            return getCanEditCMS();
        }
        else if ("canEditTara".equals(key)) {
            return getCanEditTara();
        }
        else if ("createdOn".equals(key)) {
            return getCreatedOn();
        }
        else if ("email".equals(key)) {
            return getEmail();
        }
        else if ("firstName".equals(key)) {
            return getFirstName();
        }
        else if ("id".equals(key)) {
            return getId();
        }
        else if ("isActive".equals(key)) {
            return getIsActive();
        }
        else if ("isAdmin".equals(key)) {
            return getIsAdmin();
        }
        else if ("lastLoginIP".equals(key)) {
            return getLastLoginIP();
        }
        else if ("lastLoginOn".equals(key)) {
            return getLastLoginOn();
        }
        else if ("lastName".equals(key)) {
            return getLastName();
        }
        else if ("login".equals(key)) {
            return getLogin();
        }
        else if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        else if ("password".equals(key)) {
            return getPassword();
        }
        else if ("willowId".equals(key)) {
            return getWillowId();
        }
        else if ("aclRoles".equals(key)) {
            return getAclRoles();
        }
        else if ("approvedTutorAttendances".equals(key)) {
            return getApprovedTutorAttendances();
        }
        else if ("classCosts".equals(key)) {
            return getClassCosts();
        }
        else if ("contactDuplicates".equals(key)) {
            return getContactDuplicates();
        }
        else if ("createdMessages".equals(key)) {
            return getCreatedMessages();
        }
        else if ("defaultAdministrationCentre".equals(key)) {
            return getDefaultAdministrationCentre();
        }
        else if ("invoicesCreated".equals(key)) {
            return getInvoicesCreated();
        }
        else if ("payRates".equals(key)) {
            return getPayRates();
        }
        else if ("paymentsIn".equals(key)) {
            return getPaymentsIn();
        }
        else if ("paymentsOut".equals(key)) {
            return getPaymentsOut();
        }
        else if ("preferences".equals(key)) {
            return getPreferences();
        }
        else if ("savedFinds".equals(key)) {
            return getSavedFinds();
        }
        else if ("tutorAttendance".equals(key)) {
            return getTutorAttendance();
        }
        return super.getValueForKey(key);
    }

    
    /**
     * Adds to a to-many list by name, skipping values already present. For example, if aclRoles
     * already holds role R, addValueForKey("aclRoles", R) returns with no change. Presence is
     * decided by equals on the list elements.
     */
    @Override
    public void addValueForKey( String aKey, Object aValue ) {
        if (aKey == null) {
            return;
        }
         // getValueForKey returns a fresh copy, so the scan is linear in the list size and
         // resolves the relationship first. The cast to List is unchecked.
         List<Object> list = (List<Object>)getValueForKey(aKey);
		 if (list != null) { for (int i = 0; i < list.size(); i++) { if (list.get(i).equals(aValue)) return; } }

        // Dispatch covers the twelve to-many names. The to-one site has no branch here and is set
        // with setValueForKey instead.
        if ("aclRoles".equals(aKey)) {
            addToAclRoles((ACLRole)aValue);
            return;
        }
        else if ("approvedTutorAttendances".equals(aKey)) {
            addToApprovedTutorAttendances((TutorAttendance)aValue);
            return;
        }
        else if ("classCosts".equals(aKey)) {
            addToClassCosts((ClassCost)aValue);
            return;
        }
        else if ("contactDuplicates".equals(aKey)) {
            addToContactDuplicates((ContactDuplicate)aValue);
            return;
        }
        else if ("createdMessages".equals(aKey)) {
            addToCreatedMessages((Message)aValue);
            return;
        }
        else if ("invoicesCreated".equals(aKey)) {
            addToInvoicesCreated((Invoice)aValue);
            return;
        }
        else if ("payRates".equals(aKey)) {
            addToPayRates((PayRate)aValue);
            return;
        }
        else if ("paymentsIn".equals(aKey)) {
            addToPaymentsIn((PaymentIn)aValue);
            return;
        }
        else if ("paymentsOut".equals(aKey)) {
            addToPaymentsOut((PaymentOut)aValue);
            return;
        }
        else if ("preferences".equals(aKey)) {
            addToPreferences((Preference)aValue);
            return;
        }
        else if ("savedFinds".equals(aKey)) {
            addToSavedFinds((SavedFind)aValue);
            return;
        }
        else if ("tutorAttendance".equals(aKey)) {
            addToTutorAttendance((TutorAttendance)aValue);
            return;
        }
        // Any name not in the list above, including attribute names, is handed to the superclass
        // unchanged.
        super.addValueForKey(aKey, aValue);
    }

    
    /**
     * Removes from a to-many list by name. No presence check is made first, because List.remove
     * already does nothing when no element is equal to the value.
     */
    @Override
    public void removeValueForKey( String aKey, Object aValue ) {
        if (aKey == null) {
            return;
        }
        if ("aclRoles".equals(aKey)) {
            removeFromAclRoles((ACLRole)aValue);
            return;
        }
        else if ("approvedTutorAttendances".equals(aKey)) {
            removeFromApprovedTutorAttendances((TutorAttendance)aValue);
            return;
        }
        else if ("classCosts".equals(aKey)) {
            removeFromClassCosts((ClassCost)aValue);
            return;
        }
        else if ("contactDuplicates".equals(aKey)) {
            removeFromContactDuplicates((ContactDuplicate)aValue);
            return;
        }
        else if ("createdMessages".equals(aKey)) {
            removeFromCreatedMessages((Message)aValue);
            return;
        }
        else if ("invoicesCreated".equals(aKey)) {
            removeFromInvoicesCreated((Invoice)aValue);
            return;
        }
        else if ("payRates".equals(aKey)) {
            removeFromPayRates((PayRate)aValue);
            return;
        }
        else if ("paymentsIn".equals(aKey)) {
            removeFromPaymentsIn((PaymentIn)aValue);
            return;
        }
        else if ("paymentsOut".equals(aKey)) {
            removeFromPaymentsOut((PaymentOut)aValue);
            return;
        }
        else if ("preferences".equals(aKey)) {
            removeFromPreferences((Preference)aValue);
            return;
        }
        else if ("savedFinds".equals(aKey)) {
            removeFromSavedFinds((SavedFind)aValue);
            return;
        }
        else if ("tutorAttendance".equals(aKey)) {
            removeFromTutorAttendance((TutorAttendance)aValue);
            return;
        }
        // Names other than the twelve lists go to the superclass.
        super.removeValueForKey(aKey, aValue);
    }

    
    /**
     * Adds one failure per over-long string to result rather than throwing, so several fields can
     * fail in one pass, and null values are never flagged. Lengths are String.length, which counts
     * UTF-16 code units, so a character outside the Basic Multilingual Plane counts as two. For
     * example, a 21-character login adds a "login" failure, while a 20-character one passes.
     */
    @Override
    public void validateForSave(final ValidationResult result) {
        if (getEmail() != null
            && getEmail().length() > 128) {
            result.addFailure(ValidationFailure.validationFailure(this, "email", "The maximum width for this field is 128."));
        }
        if (getFirstName() != null
            && getFirstName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, "firstName", "The maximum width for this field is 100."));
        }
        if (getLastLoginIP() != null
            && getLastLoginIP().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, "lastLoginIP", "The maximum width for this field is 100."));
        }
        if (getLastName() != null
            && getLastName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, "lastName", "The maximum width for this field is 100."));
        }
        // The login limit, 20, is the tightest of these checks.
        if (getLogin() != null
            && getLogin().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "login", "The maximum width for this field is 20."));
        }
        if (getPassword() != null
            && getPassword().length() > 128) {
            result.addFailure(ValidationFailure.validationFailure(this, "password", "The maximum width for this field is 128."));
        }

        // The superclass's checks run after these, so their failures are added to the same result.
        super.validateForSave(result);
    }

}
