/*
 * Base persistent entity for a message that carries email, HTML email, SMS and post text,
 * timestamps, two numeric identifiers, a creating user and to-many links to contacts, message
 * persons and tag relations. Every accessor first calls the Cayenne object context's
 * prepareForAccess so the property is ready to read. Every setter then reports the old and new
 * value through propertyChanged so the context can track the change. The string-key methods map
 * each property name to its typed accessor and pass unknown keys to the superclass, and
 * validateForSave adds length checks before the inherited validation runs.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageTagRelation;
import ish.oncourse.cayenne.SystemUser;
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
 * Each accessor checks for a null objectContext; with no context the fields are read and written
 * directly, with no preparation or change tracking.
 */
public abstract class _Message extends TaggablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Attribute names; each string must match the literal used in the key-based dispatch methods
     * and the accessors below.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String EMAIL_BODY_PROPERTY = "emailBody";
    public static final String EMAIL_FROM_PROPERTY = "emailFrom";
    public static final String EMAIL_HTML_BODY_PROPERTY = "emailHtmlBody";
    public static final String EMAIL_SUBJECT_PROPERTY = "emailSubject";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String POST_DESCRIPTION_PROPERTY = "postDescription";
    public static final String SMS_TEXT_PROPERTY = "smsText";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names, kept separate from the attribute names above and listed after them in
     * the property key set.
     */
    public static final String CONTACTS_PROPERTY = "contacts";
    public static final String CREATED_BY_PROPERTY = "createdBy";
    public static final String MESSAGE_PERSONS_PROPERTY = "messagePersons";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";

    /**
     * Immutable, ordered set of every property name, attributes first and then relationships,
     * built once when the class loads.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // LinkedHashSet keeps insertion order, so callers iterating the keys see the same order as
        // the constants above.
        Set<String> propertyKeys = new LinkedHashSet<>();
        propertyKeys.add("createdOn");
        propertyKeys.add("emailBody");
        propertyKeys.add("emailFrom");
        propertyKeys.add("emailHtmlBody");
        propertyKeys.add("emailSubject");
        propertyKeys.add("id");
        propertyKeys.add("modifiedOn");
        propertyKeys.add("postDescription");
        propertyKeys.add("smsText");
        propertyKeys.add("willowId");

        propertyKeys.add("contacts");
        propertyKeys.add("createdBy");
        propertyKeys.add("messagePersons");
        propertyKeys.add("taggingRelations");

        // Wrapping the set makes any add or remove by a caller throw
        // UnsupportedOperationException.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    protected Date createdOn;
    protected String emailBody;
    protected String emailFrom;
    protected String emailHtmlBody;
    protected String emailSubject;
    protected Long id;
    protected Date modifiedOn;
    protected String postDescription;
    protected String smsText;
    protected Long willowId;

    /**
     * To-many relationship lists; their getters return copies, and the add and remove methods
     * change the lists themselves.
     */
    protected List<Contact> contacts;
    /**
     * The to-one link to the creating user is held in a ValueHolder rather than as a direct
     * reference, so reads and writes go through getValue and setValue.
     */
    protected ValueHolder createdBy;
    protected List<MessagePerson> messagePersons;
    protected List<MessageTagRelation> taggingRelations;

    /**
     * Attribute getters pass false as the last argument to prepareForAccess, while relationship
     * getters pass true.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }

    /**
     * Attribute setters call prepareForAccess before reading the old value, so the value recorded
     * as old is the prepared one.
     */
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;

        // Reporting the change after the field is assigned lets the context compare old and new
        // values; without this call the new value is not tracked for saving.
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }
    
    public String getEmailBody() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailBody", false);
        }
        return this.emailBody;
    }

    public void setEmailBody(String emailBody) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailBody", false);
        }
        Object oldValue = this.emailBody;
        this.emailBody = emailBody;

        if (objectContext != null) {
            objectContext.propertyChanged(this, "emailBody", oldValue, emailBody);
        }
    }
    
    public String getEmailFrom() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailFrom", false);
        }
        return this.emailFrom;
    }

    public void setEmailFrom(String emailFrom) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailFrom", false);
        }
        Object oldValue = this.emailFrom;
        this.emailFrom = emailFrom;

        if (objectContext != null) {
            objectContext.propertyChanged(this, "emailFrom", oldValue, emailFrom);
        }
    }
    
    public String getEmailHtmlBody() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailHtmlBody", false);
        }
        return this.emailHtmlBody;
    }

    public void setEmailHtmlBody(String emailHtmlBody) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailHtmlBody", false);
        }
        Object oldValue = this.emailHtmlBody;
        this.emailHtmlBody = emailHtmlBody;

        if (objectContext != null) {
            objectContext.propertyChanged(this, "emailHtmlBody", oldValue, emailHtmlBody);
        }
    }
    
    public String getEmailSubject() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailSubject", false);
        }
        return this.emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "emailSubject", false);
        }
        Object oldValue = this.emailSubject;
        this.emailSubject = emailSubject;

        if (objectContext != null) {
            objectContext.propertyChanged(this, "emailSubject", oldValue, emailSubject);
        }
    }
    
    /**
     * Overrides the superclass id getter, so code that only knows the superclass type still reads
     * this entity's id attribute.
     */
    @Override
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
    }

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
    
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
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
    
    public String getPostDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "postDescription", false);
        }
        return this.postDescription;
    }

    public void setPostDescription(String postDescription) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "postDescription", false);
        }
        Object oldValue = this.postDescription;
        this.postDescription = postDescription;

        if (objectContext != null) {
            objectContext.propertyChanged(this, "postDescription", oldValue, postDescription);
        }
    }
    
    public String getSmsText() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "smsText", false);
        }
        return this.smsText;
    }

    public void setSmsText(String smsText) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "smsText", false);
        }
        Object oldValue = this.smsText;
        this.smsText = smsText;

        if (objectContext != null) {
            objectContext.propertyChanged(this, "smsText", oldValue, smsText);
        }
    }
    
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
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
     * Returns a snapshot: an empty list when the field is null, otherwise an unmodifiable copy, so
     * later adds are not reflected in it and trying to change it throws.
     */
    public List<Contact> getContacts() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "contacts", true);
        }

        return this.contacts == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.contacts));
    }

    public void addToContacts(Contact object) {
        if (objectContext != null) {
            if (object != null) {
                // A NEW object from another context cannot be linked, because localObject can only
                // find objects that already exist or belong to this context.
                if (!getObjectContext().equals(object.getObjectContext())
                        && (PersistenceState.NEW == object.getPersistenceState())) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }

                // The argument is swapped for this context's own instance, so the list holds that
                // instance rather than the object the caller passed.
                object = (Contact) objectContext.localObject(object.getObjectId(), null);
            }

            // Relationship preparation happens after the checks and localisation, just before the
            // list is changed.
            objectContext.prepareForAccess(this, "contacts", true);
        }

        // With no object context, the argument is added as given, with no context checks.
        contacts.add(object);
    }

    /**
     * Removes by list equality; the argument is not converted to this context's instance first.
     */
    public void removeFromContacts(Contact object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "contacts", true);
        }

        this.contacts.remove(object);
    }
    
    /**
     * Casts the ValueHolder's value to SystemUser, so the result is null when no creator is set.
     */
    public SystemUser getCreatedBy() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdBy", true);
        }

        return (SystemUser)this.createdBy.getValue();
    }

    public void setCreatedBy(SystemUser createdBy) {
        if (objectContext != null) {
            if (createdBy != null) {
                // The creator may not be a DELETED object; the check runs only when a context
                // exists and the argument is non-null.
                if (createdBy.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + createdBy);
                }

                // Rejects a NEW user from another context, as in addToContacts.
                if (!getObjectContext().equals(createdBy.getObjectContext())
                        && (PersistenceState.NEW == createdBy.getPersistenceState())) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + createdBy);
                }

                // Stores this context's instance of the user; passing null skips all checks and
                // clears the link.
                createdBy = (SystemUser) getObjectContext().localObject(createdBy.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "createdBy", true);
        }

        this.createdBy.setValue(createdBy);
    }
    
    /**
     * Same snapshot rule as getContacts: an empty list when null, otherwise an unmodifiable copy.
     */
    public List<MessagePerson> getMessagePersons() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "messagePersons", true);
        }

        return this.messagePersons == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.messagePersons));
    }

    /**
     * Same checks and localisation as addToContacts, applied to message persons.
     */
    public void addToMessagePersons(MessagePerson object) {
        if (objectContext != null) {
            if (object != null) {
                if (!getObjectContext().equals(object.getObjectContext())
                        && (PersistenceState.NEW == object.getPersistenceState())) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }

                object = (MessagePerson) objectContext.localObject(object.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "messagePersons", true);
        }

        messagePersons.add(object);
    }

    /**
     * Same as removeFromContacts: removes by equality, with the argument used as given.
     */
    public void removeFromMessagePersons(MessagePerson object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "messagePersons", true);
        }

        this.messagePersons.remove(object);
    }
    
    /**
     * Overrides the inherited accessor for tag relations, so the tagging support in the superclass
     * reads this entity's list.
     */
    @Override
    public List<MessageTagRelation> getTaggingRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "taggingRelations", true);
        }

        return this.taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(this.taggingRelations));
    }

    /**
     * Same checks and localisation as addToContacts, applied to tag relations.
     */
    public void addToTaggingRelations(MessageTagRelation object) {
        if (objectContext != null) {
            if (object != null) {
                if (!getObjectContext().equals(object.getObjectContext())
                        && (PersistenceState.NEW == object.getPersistenceState())) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }

                object = (MessageTagRelation) objectContext.localObject(object.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, "taggingRelations", true);
        }

        taggingRelations.add(object);
    }

    public void removeFromTaggingRelations(MessageTagRelation object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "taggingRelations", true);
        }

        this.taggingRelations.remove(object);
    }


    /**
     * Returns the shared unmodifiable set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }


    /**
     * Maps a property name to its Java type by comparing strings in turn; relationship keys return
     * the related entity class, not List.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        if ("emailBody".equals(key)) {
            return String.class;
        }
        if ("emailFrom".equals(key)) {
            return String.class;
        }
        if ("emailHtmlBody".equals(key)) {
            return String.class;
        }
        if ("emailSubject".equals(key)) {
            return String.class;
        }
        if ("id".equals(key)) {
            return Long.class;
        }
        if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        if ("postDescription".equals(key)) {
            return String.class;
        }
        if ("smsText".equals(key)) {
            return String.class;
        }
        if ("willowId".equals(key)) {
            return Long.class;
        }
        // For to-many keys the element type is returned, so a caller builds lists of Contact,
        // MessagePerson or MessageTagRelation.
        if ("contacts".equals(key)) {
            return Contact.class;
        }
        if ("createdBy".equals(key)) {
            return SystemUser.class;
        }
        if ("messagePersons".equals(key)) {
            return MessagePerson.class;
        }
        if ("taggingRelations".equals(key)) {
            return MessageTagRelation.class;
        }

        // Unknown keys, including null, go to the static PersistentObject lookup.
        return PersistentObject.getDataTypeForKey(key);
    }


    /**
     * Sets a property by name, but skips the setter when the new value matches the current one, so
     * an unchanged value does not reach propertyChanged.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        // Only BigDecimal, Integer, String and Date get an equality shortcut; a Long, such as the
        // same id again, still goes through the setter.
        if ((value != null) && (getValueForKey(key) != null)) {
            if (value instanceof BigDecimal) {
                // compareTo ignores scale, so setting 1.00 over a stored 1.0 counts as unchanged
                // and returns early.
                if (0 == ((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (0 == ((Integer) value).compareTo((Integer) getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (0 == ((Date) value).compareTo((Date) getValueForKey(key))) {
                    return;
                }
            }
        } else if ((value == null) && (getValueForKey(key) == null)) {
            // Null written over null is also a no-op.
            return;
        }

        // Only attributes and createdBy are handled here; the to-many keys fall through to the
        // superclass and are not set as lists by this class.
        if ("createdOn".equals(key)) {
            this.setCreatedOn((java.util.Date)value);
            return;
        }
        if ("emailBody".equals(key)) {
            this.setEmailBody((String)value);
            return;
        }
        if ("emailFrom".equals(key)) {
            this.setEmailFrom((String)value);
            return;
        }
        if ("emailHtmlBody".equals(key)) {
            this.setEmailHtmlBody((String)value);
            return;
        }
        if ("emailSubject".equals(key)) {
            this.setEmailSubject((String)value);
            return;
        }
        if ("id".equals(key)) {
            this.setId((Long)value);
            return;
        }
        if ("modifiedOn".equals(key)) {
            this.setModifiedOn((java.util.Date)value);
            return;
        }
        if ("postDescription".equals(key)) {
            this.setPostDescription((String)value);
            return;
        }
        if ("smsText".equals(key)) {
            this.setSmsText((String)value);
            return;
        }
        if ("willowId".equals(key)) {
            this.setWillowId((Long)value);
            return;
        }
        if ("createdBy".equals(key)) {
            this.setCreatedBy((ish.oncourse.cayenne.SystemUser) value);
            return;
        }

        // Any key not matched above is passed to the superclass.
        super.setValueForKey(key, value);
    }


    /**
     * Reads a property by name through its getter, so context preparation and list copying apply
     * just as for direct calls.
     */
    @Override
    public Object getValueForKey(String key) {
        if ("createdOn".equals(key)) {
           return this.getCreatedOn();
        }
        if ("emailBody".equals(key)) {
           return this.getEmailBody();
        }
        if ("emailFrom".equals(key)) {
           return this.getEmailFrom();
        }
        if ("emailHtmlBody".equals(key)) {
           return this.getEmailHtmlBody();
        }
        if ("emailSubject".equals(key)) {
           return this.getEmailSubject();
        }
        if ("id".equals(key)) {
           return this.getId();
        }
        if ("modifiedOn".equals(key)) {
           return this.getModifiedOn();
        }
        if ("postDescription".equals(key)) {
           return this.getPostDescription();
        }
        if ("smsText".equals(key)) {
           return this.getSmsText();
        }
        if ("willowId".equals(key)) {
           return this.getWillowId();
        }
        if ("contacts".equals(key)) {
           return this.getContacts();
        }
        if ("createdBy".equals(key)) {
           return this.getCreatedBy();
        }
        if ("messagePersons".equals(key)) {
           return this.getMessagePersons();
        }
        if ("taggingRelations".equals(key)) {
           return this.getTaggingRelations();
        }

        // Unmatched keys go to the superclass lookup.
        return super.getValueForKey(key);
    }


    /**
     * Adds one element to a to-many property by name and does nothing if an equal element is
     * already present.
     */
    @Override
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        // The current value comes from getValueForKey, so for relationship keys this is a copied
        // list and the duplicate scan does not touch the stored list.
        List<Object> list = (List) getValueForKey(aKey);

        // A null value skips the duplicate scan, so the add goes ahead.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Duplicates are found with equals, element by element; with elements A and B
                // already linked, adding an object equal to B returns here without calling addTo.
                if (list.get(i).equals(aValue)) {
                    return;
                }
            }
        }

        // Only the three to-many keys are routed to typed add methods here.
        if ("contacts".equals(aKey)) {
            addToContacts((Contact) aValue);
            return;
        }
        if ("messagePersons".equals(aKey)) {
            addToMessagePersons((MessagePerson) aValue);
            return;
        }
        if ("taggingRelations".equals(aKey)) {
            addToTaggingRelations((MessageTagRelation) aValue);
            return;
        }

        // Keys other than the three relationships go to the superclass.
        super.addValueForKey(aKey, aValue);
    }


    /**
     * Removes one element by name with no check that it is present; a missing element leaves the
     * list unchanged.
     */
    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        if (aKey == null) {
            return;
        }

        if ("contacts".equals(aKey)) {
            removeFromContacts((Contact) aValue);
            return;
        }
        if ("messagePersons".equals(aKey)) {
            removeFromMessagePersons((MessagePerson) aValue);
            return;
        }
        if ("taggingRelations".equals(aKey)) {
            removeFromTaggingRelations((MessageTagRelation) aValue);
            return;
        }

        // Keys other than the three relationships go to the superclass.
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Each check adds a failure without stopping, so one save can report several fields; for
     * example a 161-character SMS text and a 201-character sender both add failures.
     */
    @Override
    public void validateForSave(ValidationResult result) {

        // Each limit applies to the value's character length, and a null value always passes;
        // emailHtmlBody has no length check here.
        if (getEmailBody() != null && getEmailBody().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, "emailBody", "The maximum width for this field is 32000."));
        }
        if (getEmailFrom() != null && getEmailFrom().length() > 200) {
            result.addFailure(ValidationFailure.validationFailure(this, "emailFrom", "The maximum width for this field is 200."));
        }
        if (getEmailSubject() != null && getEmailSubject().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, "emailSubject", "The maximum width for this field is 500."));
        }
        if (getPostDescription() != null && getPostDescription().length() > 1000) {
            result.addFailure(ValidationFailure.validationFailure(this, "postDescription", "The maximum width for this field is 1000."));
        }
        // A 160-character SMS text passes and 161 characters fails, since the test is strictly
        // greater than 160.
        if (getSmsText() != null && getSmsText().length() > 160) {
            result.addFailure(ValidationFailure.validationFailure(this, "smsText", "The maximum width for this field is 160."));
        }
        // Superclass validation runs last and adds its failures to the same result.
        super.validateForSave(result);
    }}
