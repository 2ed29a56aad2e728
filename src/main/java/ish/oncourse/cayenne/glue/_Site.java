/*
 * Holds a site's stored attributes (address, coordinates, time zone, flags, timestamps) and its
 * links to a country, rooms, payments, users, waiting lists, tags, attachments and unavailability
 * rules, and exposes them to a Cayenne object context. When the object is registered with a
 * context, every typed accessor first calls the context's prepareForAccess; attribute setters then
 * report the old and new value through propertyChanged, and without a context they only touch the
 * field. The key-based methods map each property-name constant to its typed accessor and pass any
 * other key to the superclass. Adders move a related object into this site's context before
 * linking it, and the to-many getters return read-only copies.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SiteAttachmentRelation;
import ish.oncourse.cayenne.SiteTagRelation;
import ish.oncourse.cayenne.SiteUnavailableRuleRelation;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.cayenne.WaitingListSite;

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
 * Generated base of Site: a place where rooms are, with its address, location and time zone; an administration centre
 * takes payments.
 */
public abstract class _Site extends TaggableAttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is the key the key-based methods match on and the property name passed to
	 * prepareForAccess and propertyChanged, so changing one string changes what the context is
	 * told as well as which key reaches which accessor.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DRIVING_DIRECTIONS_PROPERTY = "drivingDirections";
	public static final String ID_PROPERTY = "id";
	public static final String IS_ADMINISTRATION_CENTRE_PROPERTY = "isAdministrationCentre";
	public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
	public static final String IS_VIRTUAL_PROPERTY = "isVirtual";
	public static final String LATITUDE_PROPERTY = "latitude";
	public static final String LOCAL_TIMEZONE_PROPERTY = "localTimezone";
	public static final String LONGITUDE_PROPERTY = "longitude";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String POSTCODE_PROPERTY = "postcode";
	public static final String PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY = "publicTransportDirections";
	public static final String SPECIAL_INSTRUCTIONS_PROPERTY = "specialInstructions";
	public static final String STATE_PROPERTY = "state";
	public static final String STREET_PROPERTY = "street";
	public static final String SUBURB_PROPERTY = "suburb";
	/**
	 * From here on the constants name relationships: country is to-one and the remaining nine are
	 * to-many.
	 */
	public static final String COUNTRY_PROPERTY = "country";
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	public static final String PAYMENTS_IN_PROPERTY = "paymentsIn";
	public static final String PAYMENTS_OUT_PROPERTY = "paymentsOut";
	public static final String ROOMS_PROPERTY = "rooms";
	public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
	public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";
	public static final String USERS_PROPERTY = "users";
	public static final String WAITING_LIST_SITES_PROPERTY = "waitingListSites";
	public static final String WAITING_LISTS_PROPERTY = "waitingLists";

	/**
	 * Lists all 27 keys, the 17 attributes first, then country, then the nine to-many
	 * relationships, in declaration order; getEntityPropertyKeys hands out this same set.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// A LinkedHashSet keeps insertion order, so iterating the keys gives the order they are
		// added below rather than hash order.
		Set<String> properties = new LinkedHashSet<>();
		properties.add(CREATED_ON_PROPERTY);
		properties.add(DRIVING_DIRECTIONS_PROPERTY);
		properties.add(ID_PROPERTY);
		properties.add(IS_ADMINISTRATION_CENTRE_PROPERTY);
		properties.add(IS_SHOWN_ON_WEB_PROPERTY);
		properties.add(IS_VIRTUAL_PROPERTY);
		properties.add(LATITUDE_PROPERTY);
		properties.add(LOCAL_TIMEZONE_PROPERTY);
		properties.add(LONGITUDE_PROPERTY);
		properties.add(MODIFIED_ON_PROPERTY);
		properties.add(NAME_PROPERTY);
		properties.add(POSTCODE_PROPERTY);
		properties.add(PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY);
		properties.add(SPECIAL_INSTRUCTIONS_PROPERTY);
		properties.add(STATE_PROPERTY);
		properties.add(STREET_PROPERTY);
		properties.add(SUBURB_PROPERTY);
		properties.add(COUNTRY_PROPERTY);
		properties.add(ATTACHMENT_RELATIONS_PROPERTY);
		properties.add(PAYMENTS_IN_PROPERTY);
		properties.add(PAYMENTS_OUT_PROPERTY);
		properties.add(ROOMS_PROPERTY);
		properties.add(TAGGING_RELATIONS_PROPERTY);
		properties.add(UNAVAILABLE_RULE_RELATIONS_PROPERTY);
		properties.add(USERS_PROPERTY);
		properties.add(WAITING_LIST_SITES_PROPERTY);
		properties.add(WAITING_LISTS_PROPERTY);
		// Wrapped read-only once at class load; any attempt to add to or remove from the published
		// set throws UnsupportedOperationException.
		_PropertyKeys = Collections.unmodifiableSet(properties);
	}

	/**
	 * Attribute fields hold the plain values; the accessors below read and write them only after
	 * prepareForAccess when a context is attached, and a subclass that uses the fields directly
	 * bypasses that step and the change reporting.
	 */
	protected Date createdOn;
	protected String drivingDirections;
	protected Long id;
	/**
	 * The three flags are Boolean objects, so each can be null as well as true or false.
	 */
	protected Boolean isAdministrationCentre;
	protected Boolean isShownOnWeb;
	protected Boolean isVirtual;
	/**
	 * Coordinates are BigDecimal, so setValueForKey compares them by numeric value through
	 * compareTo instead of equals.
	 */
	protected BigDecimal latitude;
	protected String localTimezone;
	protected BigDecimal longitude;
	protected Date modifiedOn;
	protected String name;
	protected String postcode;
	protected String publicTransportDirections;
	protected String specialInstructions;
	protected String state;
	protected String street;
	protected String suburb;
	/**
	 * The to-one country is kept in a ValueHolder; getCountry and setCountry call getValue and
	 * setValue on it without a null check, so the holder itself must be in place before either is
	 * called.
	 */
	protected ValueHolder country;
	/**
	 * To-many lists: every getter treats a null list as empty, but the add and remove methods call
	 * the list directly, so they need it to be present.
	 */
	protected List<SiteAttachmentRelation> attachmentRelations;
	protected List<PaymentIn> paymentsIn;
	protected List<PaymentOut> paymentsOut;
	protected List<Room> rooms;
	protected List<SiteTagRelation> taggingRelations;
	protected List<SiteUnavailableRuleRelation> unavailableRuleRelations;
	protected List<SystemUser> users;
	protected List<WaitingListSite> waitingListSites;
	protected List<WaitingList> waitingLists;

	/**
	 * As with every attribute getter here, asks the attached context to prepare this object for
	 * the property (passing false, which this class uses for all attributes and never for
	 * relationships) before the field is returned.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * As with every attribute setter here: prepares first so the old value read is the stored one,
	 * assigns the new value, then passes old and new to propertyChanged so the context can record
	 * the change; with no context the field alone changes and nothing is reported.
	 */
	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public String getDrivingDirections() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DRIVING_DIRECTIONS_PROPERTY, false);
		}
		return drivingDirections;
	}

	public void setDrivingDirections(String drivingDirections) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DRIVING_DIRECTIONS_PROPERTY, false);
		}
		Object oldValue = this.drivingDirections;
		this.drivingDirections = drivingDirections;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DRIVING_DIRECTIONS_PROPERTY, oldValue, drivingDirections);
		}
	}

	/**
	 * Overrides an inherited id getter, so code holding the base type reads this site's id through
	 * the same prepare-then-read path.
	 */
	@Override
	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	/**
	 * The id goes through the same tracked setter as any other attribute, so changing it is
	 * reported to the context like a change of name or street.
	 */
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

	/**
	 * Returns the wrapper type, so an unset flag comes back as null; unboxing it directly, as in
	 * if (getIsAdministrationCentre()), would throw NullPointerException in that case.
	 */
	public Boolean getIsAdministrationCentre() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_ADMINISTRATION_CENTRE_PROPERTY, false);
		}
		return isAdministrationCentre;
	}

	/**
	 * No check ties this flag to the payment relationships; it is stored and reported like any
	 * other attribute.
	 */
	public void setIsAdministrationCentre(Boolean isAdministrationCentre) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_ADMINISTRATION_CENTRE_PROPERTY, false);
		}
		Object oldValue = this.isAdministrationCentre;
		this.isAdministrationCentre = isAdministrationCentre;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_ADMINISTRATION_CENTRE_PROPERTY, oldValue, isAdministrationCentre);
		}
	}

	public Boolean getIsShownOnWeb() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false);
		}
		return isShownOnWeb;
	}

	public void setIsShownOnWeb(Boolean isShownOnWeb) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false);
		}
		Object oldValue = this.isShownOnWeb;
		this.isShownOnWeb = isShownOnWeb;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_SHOWN_ON_WEB_PROPERTY, oldValue, isShownOnWeb);
		}
	}

	public Boolean getIsVirtual() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_VIRTUAL_PROPERTY, false);
		}
		return isVirtual;
	}

	/**
	 * Stored as a plain flag; nothing in this class makes the address or coordinates depend on it.
	 */
	public void setIsVirtual(Boolean isVirtual) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_VIRTUAL_PROPERTY, false);
		}
		Object oldValue = this.isVirtual;
		this.isVirtual = isVirtual;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_VIRTUAL_PROPERTY, oldValue, isVirtual);
		}
	}

	/**
	 * Returned exactly as stored; e.g. a value set as 1.50 keeps that scale here even though
	 * setValueForKey treats 1.5 and 1.50 as equal.
	 */
	public BigDecimal getLatitude() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LATITUDE_PROPERTY, false);
		}
		return latitude;
	}

	/**
	 * The value is stored as given; this setter does not compare it with the latitude bounds
	 * declared as constants further down.
	 */
	public void setLatitude(BigDecimal latitude) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LATITUDE_PROPERTY, false);
		}
		Object oldValue = this.latitude;
		this.latitude = latitude;
		if (objectContext != null) {
			objectContext.propertyChanged(this, LATITUDE_PROPERTY, oldValue, latitude);
		}
	}

	/**
	 * Kept as free text; no parsing into a time zone object happens in this class.
	 */
	public String getLocalTimezone() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LOCAL_TIMEZONE_PROPERTY, false);
		}
		return localTimezone;
	}

	public void setLocalTimezone(String localTimezone) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LOCAL_TIMEZONE_PROPERTY, false);
		}
		Object oldValue = this.localTimezone;
		this.localTimezone = localTimezone;
		if (objectContext != null) {
			objectContext.propertyChanged(this, LOCAL_TIMEZONE_PROPERTY, oldValue, localTimezone);
		}
	}

	public BigDecimal getLongitude() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LONGITUDE_PROPERTY, false);
		}
		return longitude;
	}

	/**
	 * Stored as given, like latitude, with no comparison against the longitude bounds declared
	 * below.
	 */
	public void setLongitude(BigDecimal longitude) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, LONGITUDE_PROPERTY, false);
		}
		Object oldValue = this.longitude;
		this.longitude = longitude;
		if (objectContext != null) {
			objectContext.propertyChanged(this, LONGITUDE_PROPERTY, oldValue, longitude);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	/**
	 * Set through the same tracked path as other attributes; nothing in this class fills it in by
	 * itself.
	 */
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

	/**
	 * Accepts null and an empty string alike; any rule on the name would come from validation
	 * outside this class.
	 */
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

	public String getPostcode() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, POSTCODE_PROPERTY, false);
		}
		return postcode;
	}

	public void setPostcode(String postcode) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, POSTCODE_PROPERTY, false);
		}
		Object oldValue = this.postcode;
		this.postcode = postcode;
		if (objectContext != null) {
			objectContext.propertyChanged(this, POSTCODE_PROPERTY, oldValue, postcode);
		}
	}

	public String getPublicTransportDirections() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY, false);
		}
		return publicTransportDirections;
	}

	public void setPublicTransportDirections(String publicTransportDirections) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY, false);
		}
		Object oldValue = this.publicTransportDirections;
		this.publicTransportDirections = publicTransportDirections;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY, oldValue, publicTransportDirections);
		}
	}

	public String getSpecialInstructions() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SPECIAL_INSTRUCTIONS_PROPERTY, false);
		}
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SPECIAL_INSTRUCTIONS_PROPERTY, false);
		}
		Object oldValue = this.specialInstructions;
		this.specialInstructions = specialInstructions;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SPECIAL_INSTRUCTIONS_PROPERTY, oldValue, specialInstructions);
		}
	}

	/**
	 * A plain address text field, unrelated to the object's persistence state used in setCountry.
	 */
	public String getState() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATE_PROPERTY, false);
		}
		return state;
	}

	public void setState(String state) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATE_PROPERTY, false);
		}
		Object oldValue = this.state;
		this.state = state;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STATE_PROPERTY, oldValue, state);
		}
	}

	public String getStreet() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STREET_PROPERTY, false);
		}
		return street;
	}

	public void setStreet(String street) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STREET_PROPERTY, false);
		}
		Object oldValue = this.street;
		this.street = street;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STREET_PROPERTY, oldValue, street);
		}
	}

	public String getSuburb() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SUBURB_PROPERTY, false);
		}
		return suburb;
	}

	public void setSuburb(String suburb) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SUBURB_PROPERTY, false);
		}
		Object oldValue = this.suburb;
		this.suburb = suburb;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SUBURB_PROPERTY, oldValue, suburb);
		}
	}

	/**
	 * Prepares with true, as every relationship accessor here does, then returns whatever the
	 * ValueHolder holds, which is null when no country is linked.
	 */
	public Country getCountry() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, COUNTRY_PROPERTY, true);
		}
		return (Country) country.getValue();
	}

	/**
	 * A deleted target, or a NEW target from another context, is refused; any other target is replaced by its
	 * instance in this context. Null clears the relationship.
	 */
	public void setCountry(Country country) {
		// Without a context the checks and conversion are skipped and the given instance goes
		// straight into the holder.
		if (objectContext != null) {
			if (country != null) {
				// A deleted country is refused outright rather than linked and left to fail when
				// the context is committed.
				if (country.getPersistenceState() == PersistenceState.DELETED) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + country);
				}
				// A NEW object exists only in the context that created it, so one from a different
				// context is refused before localObject is reached; a committed country from
				// another context passes this test and is converted below.
				if (!getObjectContext().equals(country.getObjectContext()) && country.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + country);
				}
				// Swaps the argument for the instance with the same ObjectId in this site's
				// context, so the holder receives an object from this context rather than the
				// caller's; e.g. a country fetched in another context is replaced by its copy
				// here.
				country = (Country) getObjectContext().localObject(country.getObjectId(), null);
			}
			// Preparing and writing come only after both checks, so a refused target throws before
			// anything on this site is touched.
			objectContext.prepareForAccess(this, COUNTRY_PROPERTY, true);
		}
		// The change goes through the holder; unlike the attribute setters, this method makes no
		// propertyChanged call of its own.
		this.country.setValue(country);
	}

	/**
	 * Overrides the inherited attachment accessor. Like every to-many getter here it returns a new
	 * read-only copy: a null list gives an empty list, writes to the result throw
	 * UnsupportedOperationException, and later adds or removes on this site do not show in a copy
	 * already handed out.
	 */
	@Override
	public List<SiteAttachmentRelation> getAttachmentRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		return attachmentRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<SiteAttachmentRelation>(attachmentRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToAttachmentRelations(SiteAttachmentRelation object) {
		// As in every to-many adder here, only NEW objects from another context are refused;
		// committed objects from elsewhere, and objects already in this context, are replaced by
		// this context's instance for their ObjectId. A null argument skips both steps and is
		// added as null.
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (SiteAttachmentRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		// The list is changed directly with no duplicate check, so calling this twice with one
		// object lists it twice; addValueForKey is the path that skips an object already present.
		this.attachmentRelations.add(object);
	}

	/**
	 * Removes the given instance as is, without the conversion to this context that the adder
	 * applies; an object that is not in the list leaves it unchanged.
	 */
	public void removeFromAttachmentRelations(SiteAttachmentRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
		}
		this.attachmentRelations.remove(object);
	}

	public List<PaymentIn> getPaymentsIn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_IN_PROPERTY, true);
		}
		// The copy is taken after preparing, so it reflects the relationship as loaded at the time
		// of the call.
		return paymentsIn == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentIn>(paymentsIn));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentsIn(PaymentIn object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				// The cast follows localObject, which returns an untyped persistent object for the
				// ObjectId.
				object = (PaymentIn) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENTS_IN_PROPERTY, true);
		}
		// Adds to the live list, so the next call to getPaymentsIn returns a copy that includes
		// this payment.
		this.paymentsIn.add(object);
	}

	public void removeFromPaymentsIn(PaymentIn object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_IN_PROPERTY, true);
		}
		this.paymentsIn.remove(object);
	}

	public List<PaymentOut> getPaymentsOut() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		return paymentsOut == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<PaymentOut>(paymentsOut));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToPaymentsOut(PaymentOut object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (PaymentOut) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		// Like the payments-in list, the outgoing payments list is open to any site here; no check
		// on the administration-centre flag is made.
		this.paymentsOut.add(object);
	}

	public void removeFromPaymentsOut(PaymentOut object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENTS_OUT_PROPERTY, true);
		}
		this.paymentsOut.remove(object);
	}

	public List<Room> getRooms() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ROOMS_PROPERTY, true);
		}
		// Returns the rooms of this site as a snapshot; to change the relationship use addToRooms
		// or removeFromRooms, not the returned list.
		return rooms == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Room>(rooms));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToRooms(Room object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (Room) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, ROOMS_PROPERTY, true);
		}
		// Only this site's list is changed here; nothing in this method sets the room's own link
		// back to the site.
		this.rooms.add(object);
	}

	public void removeFromRooms(Room object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ROOMS_PROPERTY, true);
		}
		this.rooms.remove(object);
	}

	/**
	 * Overrides the inherited tagging accessor, so code written against the taggable base class
	 * reads this site's tag relations through the same copy-on-read rule.
	 */
	@Override
	public List<SiteTagRelation> getTaggingRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		return taggingRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<SiteTagRelation>(taggingRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToTaggingRelations(SiteTagRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (SiteTagRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		this.taggingRelations.add(object);
	}

	public void removeFromTaggingRelations(SiteTagRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
		}
		this.taggingRelations.remove(object);
	}

	/**
	 * Same read-only copy as the other to-many getters; edits go through the add and remove
	 * methods below.
	 */
	public List<SiteUnavailableRuleRelation> getUnavailableRuleRelations() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		return unavailableRuleRelations == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<SiteUnavailableRuleRelation>(unavailableRuleRelations));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToUnavailableRuleRelations(SiteUnavailableRuleRelation object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (SiteUnavailableRuleRelation) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		this.unavailableRuleRelations.add(object);
	}

	public void removeFromUnavailableRuleRelations(SiteUnavailableRuleRelation object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
		}
		this.unavailableRuleRelations.remove(object);
	}

	public List<SystemUser> getUsers() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, USERS_PROPERTY, true);
		}
		// A null list gives an empty list here, while addToUsers and removeFromUsers would fail on
		// the same null list.
		return users == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<SystemUser>(users));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToUsers(SystemUser object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (SystemUser) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, USERS_PROPERTY, true);
		}
		this.users.add(object);
	}

	public void removeFromUsers(SystemUser object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, USERS_PROPERTY, true);
		}
		this.users.remove(object);
	}

	public List<WaitingListSite> getWaitingListSites() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WAITING_LIST_SITES_PROPERTY, true);
		}
		return waitingListSites == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<WaitingListSite>(waitingListSites));
	}

	/**
	 * A NEW object from another context is refused; any other object is added as its instance in this context.
	 */
	public void addToWaitingListSites(WaitingListSite object) {
		if (objectContext != null) {
			if (object != null) {
				if (!getObjectContext().equals(object.getObjectContext()) && object.getPersistenceState() == PersistenceState.NEW) {
					throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
				}
				object = (WaitingListSite) objectContext.localObject(object.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, WAITING_LIST_SITES_PROPERTY, true);
		}
		this.waitingListSites.add(object);
	}

	public void removeFromWaitingListSites(WaitingListSite object) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WAITING_LIST_SITES_PROPERTY, true);
		}
		this.waitingListSites.remove(object);
	}

	/**
	 * Read-only from this class: it has no adder or remover, and addValueForKey and
	 * removeValueForKey pass the waitingLists key on to the superclass.
	 */
	public List<WaitingList> getWaitingLists() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
		}
		return waitingLists == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<WaitingList>(waitingLists));
	}

	/** The largest latitude a site may have. */
	public static final BigDecimal MAX_LATITUDE = new BigDecimal(90);
	/** The smallest latitude a site may have. */
	public static final BigDecimal MIN_LATITUDE = new BigDecimal(-90);
	/** The largest longitude a site may have. */
	public static final BigDecimal MAX_LONGITUDE = new BigDecimal(180);
	/** The smallest longitude a site may have. */
	public static final BigDecimal MIN_LONGITUDE = new BigDecimal(-180);

	/**
	 * Returns the shared read-only set itself rather than a copy, so every caller gets the same
	 * instance.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * @return the type of the attribute, or the target type of the relationship (the element type for to-many)
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Each test calls equals on the constant, so a null key matches nothing and reaches the
		// fallback without a NullPointerException; for to-many keys the element class is returned,
		// e.g. rooms gives Room.class rather than List.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DRIVING_DIRECTIONS_PROPERTY.equals(key)) {
			return String.class;
		}
		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (IS_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (IS_VIRTUAL_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (LATITUDE_PROPERTY.equals(key)) {
			return BigDecimal.class;
		}
		if (LOCAL_TIMEZONE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (LONGITUDE_PROPERTY.equals(key)) {
			return BigDecimal.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (POSTCODE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY.equals(key)) {
			return String.class;
		}
		if (SPECIAL_INSTRUCTIONS_PROPERTY.equals(key)) {
			return String.class;
		}
		if (STATE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (STREET_PROPERTY.equals(key)) {
			return String.class;
		}
		if (SUBURB_PROPERTY.equals(key)) {
			return String.class;
		}
		if (COUNTRY_PROPERTY.equals(key)) {
			return Country.class;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return SiteAttachmentRelation.class;
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			return PaymentIn.class;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			return PaymentOut.class;
		}
		if (ROOMS_PROPERTY.equals(key)) {
			return Room.class;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return SiteTagRelation.class;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			return SiteUnavailableRuleRelation.class;
		}
		if (USERS_PROPERTY.equals(key)) {
			return SystemUser.class;
		}
		if (WAITING_LIST_SITES_PROPERTY.equals(key)) {
			return WaitingListSite.class;
		}
		if (WAITING_LISTS_PROPERTY.equals(key)) {
			return WaitingList.class;
		}
		// Keys this class does not declare are answered by PersistentObject.getDataTypeForKey.
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored silently rather than passed to any setter or to the superclass.
		if (key == null) {
			return;
		}
		// an unchanged value is not set again, so the record does not become modified
		Object oldValue = getValueForKey(key);
		if (value != null && oldValue != null) {
			if (value instanceof BigDecimal && oldValue instanceof BigDecimal) {
				// BigDecimal values are compared with compareTo, so new BigDecimal("1.50") against
				// a stored 1.5 returns here; equals would call them different because their scales
				// are 2 and 1.
				if (((BigDecimal) value).compareTo((BigDecimal) oldValue) == 0) {
					return;
				}
			} else if (value instanceof Integer || value instanceof String || value instanceof Date) {
				// Only Integer, String and Date use equals; other types, such as Boolean, Long and
				// Country, skip this test and go on to their setter even when the new value equals
				// the old one.
				if (value.equals(oldValue)) {
					return;
				}
			}
		} else if (value == null && oldValue == null) {
			// Both null means no change; when only one side is null the method carries on to the
			// setter.
			return;
		}
		// Each branch casts the value to the property's type, so a value of the wrong type throws
		// ClassCastException here, while null passes every cast and clears the property.
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date) value);
			return;
		}
		if (DRIVING_DIRECTIONS_PROPERTY.equals(key)) {
			setDrivingDirections((String) value);
			return;
		}
		if (ID_PROPERTY.equals(key)) {
			setId((Long) value);
			return;
		}
		if (IS_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			setIsAdministrationCentre((Boolean) value);
			return;
		}
		if (IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
			setIsShownOnWeb((Boolean) value);
			return;
		}
		if (IS_VIRTUAL_PROPERTY.equals(key)) {
			setIsVirtual((Boolean) value);
			return;
		}
		if (LATITUDE_PROPERTY.equals(key)) {
			setLatitude((BigDecimal) value);
			return;
		}
		if (LOCAL_TIMEZONE_PROPERTY.equals(key)) {
			setLocalTimezone((String) value);
			return;
		}
		if (LONGITUDE_PROPERTY.equals(key)) {
			setLongitude((BigDecimal) value);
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
		if (POSTCODE_PROPERTY.equals(key)) {
			setPostcode((String) value);
			return;
		}
		if (PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY.equals(key)) {
			setPublicTransportDirections((String) value);
			return;
		}
		if (SPECIAL_INSTRUCTIONS_PROPERTY.equals(key)) {
			setSpecialInstructions((String) value);
			return;
		}
		if (STATE_PROPERTY.equals(key)) {
			setState((String) value);
			return;
		}
		if (STREET_PROPERTY.equals(key)) {
			setStreet((String) value);
			return;
		}
		if (SUBURB_PROPERTY.equals(key)) {
			setSuburb((String) value);
			return;
		}
		if (COUNTRY_PROPERTY.equals(key)) {
			// Goes through setCountry, so the deleted and cross-context checks and the conversion
			// to this context apply here too.
			setCountry((Country) value);
			return;
		}
		// Every to-many key, and any key this class does not declare, reaches the superclass after
		// the comparison above.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		// Maps each of the 27 declared keys to its getter, so reading by key also prepares the
		// object; to-many keys return the same read-only copies as the typed getters.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (DRIVING_DIRECTIONS_PROPERTY.equals(key)) {
			return getDrivingDirections();
		}
		if (ID_PROPERTY.equals(key)) {
			return getId();
		}
		if (IS_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			return getIsAdministrationCentre();
		}
		if (IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
			return getIsShownOnWeb();
		}
		if (IS_VIRTUAL_PROPERTY.equals(key)) {
			return getIsVirtual();
		}
		if (LATITUDE_PROPERTY.equals(key)) {
			return getLatitude();
		}
		if (LOCAL_TIMEZONE_PROPERTY.equals(key)) {
			return getLocalTimezone();
		}
		if (LONGITUDE_PROPERTY.equals(key)) {
			return getLongitude();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NAME_PROPERTY.equals(key)) {
			return getName();
		}
		if (POSTCODE_PROPERTY.equals(key)) {
			return getPostcode();
		}
		if (PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY.equals(key)) {
			return getPublicTransportDirections();
		}
		if (SPECIAL_INSTRUCTIONS_PROPERTY.equals(key)) {
			return getSpecialInstructions();
		}
		if (STATE_PROPERTY.equals(key)) {
			return getState();
		}
		if (STREET_PROPERTY.equals(key)) {
			return getStreet();
		}
		if (SUBURB_PROPERTY.equals(key)) {
			return getSuburb();
		}
		if (COUNTRY_PROPERTY.equals(key)) {
			return getCountry();
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			return getAttachmentRelations();
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			return getPaymentsIn();
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			return getPaymentsOut();
		}
		if (ROOMS_PROPERTY.equals(key)) {
			return getRooms();
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			return getTaggingRelations();
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			return getUnavailableRuleRelations();
		}
		if (USERS_PROPERTY.equals(key)) {
			return getUsers();
		}
		if (WAITING_LIST_SITES_PROPERTY.equals(key)) {
			return getWaitingListSites();
		}
		if (WAITING_LISTS_PROPERTY.equals(key)) {
			return getWaitingLists();
		}
		// A null key matches none of the tests above and is handled by the superclass.
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		// A null key is ignored, as in setValueForKey.
		if (key == null) {
			return;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			// Skips a value already present, tested with contains on a fresh copy; e.g. adding the
			// same attachment relation twice leaves one entry. The test compares the argument as
			// given, before the adder converts it to this context.
			if (!getAttachmentRelations().contains(value)) {
				addToAttachmentRelations((SiteAttachmentRelation) value);
			}
			return;
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			if (!getPaymentsIn().contains(value)) {
				addToPaymentsIn((PaymentIn) value);
			}
			return;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			if (!getPaymentsOut().contains(value)) {
				addToPaymentsOut((PaymentOut) value);
			}
			return;
		}
		if (ROOMS_PROPERTY.equals(key)) {
			// Same guard as above for rooms, so repeated key-based adds of one room never list it
			// twice.
			if (!getRooms().contains(value)) {
				addToRooms((Room) value);
			}
			return;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			if (!getTaggingRelations().contains(value)) {
				addToTaggingRelations((SiteTagRelation) value);
			}
			return;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			if (!getUnavailableRuleRelations().contains(value)) {
				addToUnavailableRuleRelations((SiteUnavailableRuleRelation) value);
			}
			return;
		}
		if (USERS_PROPERTY.equals(key)) {
			if (!getUsers().contains(value)) {
				addToUsers((SystemUser) value);
			}
			return;
		}
		if (WAITING_LIST_SITES_PROPERTY.equals(key)) {
			if (!getWaitingListSites().contains(value)) {
				addToWaitingListSites((WaitingListSite) value);
			}
			return;
		}
		// The waitingLists key and every attribute key end up in the superclass, since no adder
		// for them exists here.
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// No presence test is needed: the remover is called directly and an absent value leaves
		// the list unchanged.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			removeFromAttachmentRelations((SiteAttachmentRelation) value);
			return;
		}
		if (PAYMENTS_IN_PROPERTY.equals(key)) {
			removeFromPaymentsIn((PaymentIn) value);
			return;
		}
		if (PAYMENTS_OUT_PROPERTY.equals(key)) {
			removeFromPaymentsOut((PaymentOut) value);
			return;
		}
		if (ROOMS_PROPERTY.equals(key)) {
			removeFromRooms((Room) value);
			return;
		}
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			removeFromTaggingRelations((SiteTagRelation) value);
			return;
		}
		if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
			removeFromUnavailableRuleRelations((SiteUnavailableRuleRelation) value);
			return;
		}
		if (USERS_PROPERTY.equals(key)) {
			removeFromUsers((SystemUser) value);
			return;
		}
		if (WAITING_LIST_SITES_PROPERTY.equals(key)) {
			removeFromWaitingListSites((WaitingListSite) value);
			return;
		}
		// The waitingLists key and every attribute key are passed on unchanged to the superclass.
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Adds no checks of its own; whatever validation applies before saving a site comes from
		// the superclass.
		super.validateForSave(result);
	}
}
