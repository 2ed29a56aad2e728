/*
 * Holds a room's stored columns, its link to one Site and five to-many lists, and sends every
 * access through the Cayenne object context when one is attached. Getters call prepareForAccess
 * before reading. Attribute setters capture the old value only after that call and report the
 * change with propertyChanged. Relationship setters and add methods swap their argument for this
 * context's instance through localObject. Callers see to-many lists only as unmodifiable copies
 * and change them with the addTo and removeFrom methods, which addValueForKey and
 * removeValueForKey wrap for string keys. The site getter is named getSite_2, and the key-based
 * methods use it to read and compare the to-one value.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.RoomAttachmentRelation;
import ish.oncourse.cayenne.RoomTagRelation;
import ish.oncourse.cayenne.RoomUnavailableRuleRelation;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;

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
 * Generated base of Room: a room of a site where classes and sessions take place.
 */
public abstract class _Room extends TaggableAttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * Each name is used both as the context's property key and as the string accepted by the
	 * key-based methods.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DIRECTIONS_PROPERTY = "directions";
	public static final String FACILITIES_PROPERTY = "facilities";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String NOTES_PROPERTY = "notes";
	public static final String SEATED_CAPACITY_PROPERTY = "seatedCapacity";
	public static final String SITE_PROPERTY = "site";
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	public static final String COURSE_CLASSES_PROPERTY = "courseClasses";
	public static final String SESSIONS_PROPERTY = "sessions";
	public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
	public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";

	/**
	 * Holds fourteen keys in declaration order: eight attributes, the site link and five to-many
	 * relationships.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// Because insertion order is kept, callers that iterate the keys see attributes first,
		// then site, then the to-many names.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(DIRECTIONS_PROPERTY);
		properties.add(FACILITIES_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NAME_PROPERTY);
		properties.add(NOTES_PROPERTY);
		properties.add(SEATED_CAPACITY_PROPERTY);
		properties.add(SITE_PROPERTY);
		properties.add(ATTACHMENT_RELATIONS_PROPERTY);
		properties.add(COURSE_CLASSES_PROPERTY);
		properties.add(SESSIONS_PROPERTY);
		properties.add(TAGGING_RELATIONS_PROPERTY);
		properties.add(UNAVAILABLE_RULE_RELATIONS_PROPERTY);
		// Wrapped unmodifiable once at class load, so every Room shares the same set and no caller
		// can add or remove keys.
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	protected Date createdOn;
	protected String directions;
	protected String facilities;
	protected Long id;
	protected Date modifiedOn;
	protected String name;
	protected String notes;
	/**
	 * seatedCapacity is a nullable Integer, so null means no stored value, which is distinct from
	 * 0.
	 */
	protected Integer seatedCapacity;
	/**
	 * The only to-one link is held as a ValueHolder, read through getSite_2 and written through
	 * setSite.
	 */
	protected ValueHolder site;
	/**
	 * These five lists are never returned directly; the getters hand out snapshots and the addTo
	 * and removeFrom methods mutate them.
	 */
	protected List<RoomAttachmentRelation> attachmentRelations;
	protected List<CourseClass> courseClasses;
	protected List<Session> sessions;
	protected List<RoomTagRelation> taggingRelations;
	protected List<RoomUnavailableRuleRelation> unavailableRuleRelations;

	public Date getCreatedOn() {
		if (objectContext != null) {
			// Passes false to mark a plain attribute; the relationship accessors below pass true.
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		// Fetching the object first means oldValue holds the stored date, not the empty field of a
		// hollow object.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			// Without a context the field changes and no change is recorded anywhere.
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public String getDirections() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DIRECTIONS_PROPERTY, false);
		}
		return directions;
	}

	public void setDirections(String directions) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DIRECTIONS_PROPERTY, false);
		}
		Object oldValue = this.directions;
		this.directions = directions;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DIRECTIONS_PROPERTY, oldValue, directions);
		}
	}

	public String getFacilities() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FACILITIES_PROPERTY, false);
		}
		return facilities;
	}

	public void setFacilities(String facilities) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, FACILITIES_PROPERTY, false);
		}
		Object oldValue = this.facilities;
		this.facilities = facilities;
		if (objectContext != null) {
			objectContext.propertyChanged(this, FACILITIES_PROPERTY, oldValue, facilities);
		}
	}

	/**
	 * Overrides a supertype's getId and, like the other attribute getters, resolves the object
	 * before returning the field.
	 */
	@Override
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	public void setId(Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object oldValue = this.id;
		this.id = id;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	public String getName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		return name;
	}

	public void setName(String name) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		Object oldValue = this.name;
		this.name = name;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
		}
	}

	public String getNotes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
		}
		return notes;
	}

	public void setNotes(String notes) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
		}
		Object oldValue = this.notes;
		this.notes = notes;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
		}
	}

	public Integer getSeatedCapacity() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SEATED_CAPACITY_PROPERTY, false);
		}
		return seatedCapacity;
	}

	public void setSeatedCapacity(Integer seatedCapacity) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SEATED_CAPACITY_PROPERTY, false);
		}
		// No range check is made, so a negative or null capacity is stored as given;
		// setValueForKey skips this call when an equal Integer such as 30 is already set.
		Object oldValue = this.seatedCapacity;
		this.seatedCapacity = seatedCapacity;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SEATED_CAPACITY_PROPERTY, oldValue, seatedCapacity);
		}
	}

	/**
	 * getValueForKey uses this method for the site key; it passes true so the context can resolve
	 * the to-one fault before the cast to Site.
	 */
	public Site getSite_2() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SITE_PROPERTY, true);
		}
		return (Site) site.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setSite(Site site) {
		if (objectContext != null) {
			if (site != null) {
				// A DELETED site is refused first, then a NEW site owned by another context, and
				// both throw IllegalArgumentException before any state changes.
				if (site.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + site);
				}
				if (!getObjectContext().equals(site.getObjectContext()) && site.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + site);
				}
				// The argument is replaced by this context's instance with the same ObjectId, so a
				// committed site loaded in another context is stored as its local counterpart.
				site = (Site) getObjectContext().localObject(site.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, SITE_PROPERTY, true);
		}
		// With no context, the checks are skipped and the site, or null, is stored as passed.
		this.site.setValue(site);
	}

	@Override
	public List<RoomAttachmentRelation> getAttachmentRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// Each call wraps a new ArrayList snapshot, and a null field yields
		// Collections.emptyList(), so the result is never null and later changes to the
		// relationship do not show in it.
		return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<RoomAttachmentRelation>(attachmentRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToAttachmentRelations(RoomAttachmentRelation object) {
		if (objectContext != null) {
			if (object != null) {
				// Only a NEW object from another context is refused; any other object is replaced
				// by its local instance before the add.
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (RoomAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// Appends without a duplicate test; addValueForKey runs that test first.
		this.attachmentRelations.add(object);
	}

	public void removeFromAttachmentRelations(RoomAttachmentRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// Drops the first matching element, and an absent element leaves the list unchanged.
		this.attachmentRelations.remove(object);
	}

	public List<CourseClass> getCourseClasses() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
		}
		// This uses the same snapshot rule, so editing the returned list throws and does not
		// change courseClasses.
		return courseClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseClass>(courseClasses));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToCourseClasses(CourseClass object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// The added class is this context's instance, so the list never mixes objects from
				// two contexts.
				object = (CourseClass) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
		}
		this.courseClasses.add(object);
	}

	public void removeFromCourseClasses(CourseClass object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
		}
		this.courseClasses.remove(object);
	}

	public List<Session> getSessions() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
		}
		return sessions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Session>(sessions));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToSessions(Session object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Session) objectContext.localObject(object.getObjectId(), null);
			}
			// Passes true because sessions is a relationship, which lets the context resolve the
			// to-many fault before the add.
			objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
		}
		this.sessions.add(object);
	}

	public void removeFromSessions(Session object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
		}
		this.sessions.remove(object);
	}

	/**
	 * Overrides a supertype's accessor, so code typed against that supertype reads the tag
	 * relations through this snapshot.
	 */
	@Override
	public List<RoomTagRelation> getTaggingRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		return taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<RoomTagRelation>(taggingRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToTaggingRelations(RoomTagRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (RoomTagRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		// Adding the same tag relation twice through this method leaves it listed twice.
		this.taggingRelations.add(object);
	}

	public void removeFromTaggingRelations(RoomTagRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		this.taggingRelations.remove(object);
	}

	public List<RoomUnavailableRuleRelation> getUnavailableRuleRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		// Returns an empty list when the field is null; otherwise returns a copy that the caller
		// cannot modify.
		return unavailableRuleRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<RoomUnavailableRuleRelation>(unavailableRuleRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToUnavailableRuleRelations(RoomUnavailableRuleRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (RoomUnavailableRuleRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		// The local instance is appended, not the caller's object.
		this.unavailableRuleRelations.add(object);
	}

	public void removeFromUnavailableRuleRelations(RoomUnavailableRuleRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		this.unavailableRuleRelations.remove(object);
	}

	/**
	 * Returns the shared set itself; it cannot be modified, so handing it out needs no copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// seatedCapacity reports Integer and site reports Site, and a null or unknown key falls
		// through every test to PersistentObject.getDataTypeForKey.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DIRECTIONS_PROPERTY.equals(key)) {
			return String.class;
		}
		if (FACILITIES_PROPERTY.equals(key)) {
			return String.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (NOTES_PROPERTY.equals(key)) {
			return String.class;
		}
		if (SEATED_CAPACITY_PROPERTY.equals(key)) {
			return Integer.class;
		}
		if (SITE_PROPERTY.equals(key)) {
			return Site.class;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return RoomAttachmentRelation.class;
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			return CourseClass.class;
		}
		if (SESSIONS_PROPERTY.equals(key)) {
			return Session.class;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return RoomTagRelation.class;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			return RoomUnavailableRuleRelation.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key returns without error, before getValueForKey is even called.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		// Example: setting seatedCapacity to 30 when 30 is stored returns here, and so does name
		// "Hall" over "Hall". A Site or a Long id is not compared this way and goes on to its
		// setter unless both values are null.
		if (value != null && oldValue != null) {
			if (value instanceof BigDecimal && oldValue instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) oldValue) == 0) {
					return;
				}
			} else if (value instanceof Integer || value instanceof String || value instanceof Date) {
				if (value.equals(oldValue)) {
					return;
				}
			}
		} else if (value == null && oldValue == null) {
			return;
		}
		// Nine keys are settable here, the eight attributes and site; to-many and unknown keys
		// reach super.setValueForKey.
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (DIRECTIONS_PROPERTY.equals(key)) {
			setDirections((String) value);
			return;
		}
		if (FACILITIES_PROPERTY.equals(key)) {
			setFacilities((String) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date) value);
			return;
		}
		if (NAME_PROPERTY.equals(key)) {
			setName((String) value);
			return;
		}
		if (NOTES_PROPERTY.equals(key)) {
			setNotes((String) value);
			return;
		}
		if (SEATED_CAPACITY_PROPERTY.equals(key)) {
			setSeatedCapacity((Integer) value);
			return;
		}
		// Key-based writes go through setSite, so the DELETED and cross-context NEW checks apply
		// to them too.
		if (SITE_PROPERTY.equals(key)) {
			setSite((Site) value);
			return;
		}
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (DIRECTIONS_PROPERTY.equals(key)) {
			return getDirections();
		}
		if (FACILITIES_PROPERTY.equals(key)) {
			return getFacilities();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NAME_PROPERTY.equals(key)) {
			return getName();
		}
		if (NOTES_PROPERTY.equals(key)) {
			return getNotes();
		}
		if (SEATED_CAPACITY_PROPERTY.equals(key)) {
			return getSeatedCapacity();
		}
		if (SITE_PROPERTY.equals(key)) {
			// The site key reads through getSite_2, which is also how setValueForKey gets the old
			// site for its null comparison.
			return getSite_2();
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return getAttachmentRelations();
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			return getCourseClasses();
		}
		if (SESSIONS_PROPERTY.equals(key)) {
			return getSessions();
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return getTaggingRelations();
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			return getUnavailableRuleRelations();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Each to-many key tests contains on a fresh copy first, so adding a course class or
		// session that is already listed leaves the list unchanged.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			if (!getAttachmentRelations().contains(value)) {
				addToAttachmentRelations((RoomAttachmentRelation) value);
			}
			return;
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			if (!getCourseClasses().contains(value)) {
				addToCourseClasses((CourseClass) value);
			}
			return;
		}
		if (SESSIONS_PROPERTY.equals(key)) {
			if (!getSessions().contains(value)) {
				addToSessions((Session) value);
			}
			return;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			if (!getTaggingRelations().contains(value)) {
				addToTaggingRelations((RoomTagRelation) value);
			}
			return;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			if (!getUnavailableRuleRelations().contains(value)) {
				addToUnavailableRuleRelations((RoomUnavailableRuleRelation) value);
			}
			return;
		}
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Removal casts the value and delegates with no contains test, so an absent element
		// changes nothing.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			removeFromAttachmentRelations((RoomAttachmentRelation) value);
			return;
		}
		if (COURSE_CLASSES_PROPERTY.equals(key)) {
			removeFromCourseClasses((CourseClass) value);
			return;
		}
		if (SESSIONS_PROPERTY.equals(key)) {
			removeFromSessions((Session) value);
			return;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			removeFromTaggingRelations((RoomTagRelation) value);
			return;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			removeFromUnavailableRuleRelations((RoomUnavailableRuleRelation) value);
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Adds no checks of its own, so all validation comes from the superclass.
		super.validateForSave(result);
	}
}
