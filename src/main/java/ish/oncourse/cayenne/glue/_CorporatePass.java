/*
 * Holds the persistent state of a corporate pass record inside an Apache Cayenne object context:
 * seven attribute fields, a to-one contact, and three to-many lists of course-class links,
 * invoices and course classes. When an objectContext is attached, each typed getter and setter
 * first calls prepareForAccess on it, and each attribute setter then reports the old and new value
 * through propertyChanged. The key-based methods send a property name to those typed accessors and
 * pass unknown keys to PersistentObject. They skip writes that would leave the value unchanged and
 * adds of elements already in the list. validateForSave caps the email and password lengths before
 * the superclass checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CorporatePassCourseClass;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Invoice;
import ish.validation.ValidationFailure;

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
 Data Access Object superclass for CorporatePass.
 */
public abstract class _CorporatePass extends PersistentObject implements KeyCoding
{
	private static final long serialVersionUID = 1L;


	// -------------------------------- GENERATED CODE --------------------------------
    /* Generated Code begins here */
    
	    public static final String CREATED_ON_PROPERTY = "createdOn";

		public static final String EXPIRY_DATE_PROPERTY = "expiryDate";

		public static final String ID_PROPERTY = "id";

		public static final String INVOICE_EMAIL_PROPERTY = "invoiceEmail";

		public static final String MODIFIED_ON_PROPERTY = "modifiedOn";

		public static final String PASSWORD_PROPERTY = "password";

		public static final String WILLOW_ID_PROPERTY = "willowId";

		/**
		 * Relationship names; these strings are passed to the context as property names and
		 * matched in the key-based methods below, the same as the attribute names above.
		 */
		public static final String CONTACT_PROPERTY = "contact";
		public static final String CORPORATE_PASS_COURSE_CLASSES_PROPERTY = "corporatePassCourseClasses";
		public static final String INVOICES_PROPERTY = "invoices";
		public static final String VALID_CLASSES_PROPERTY = "validClasses";

		


	/**
	 * Names of all eleven properties in declaration order, attributes first and then
	 * relationships. LinkedHashSet keeps that order and the unmodifiable wrapper rejects changes,
	 * so callers iterating it always see the same sequence.
	 */
	public static final Set<String> _PropertyKeys;

	static {
        Set<String> propertyKeys = new LinkedHashSet<>();

        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(EXPIRY_DATE_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(INVOICE_EMAIL_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(PASSWORD_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(CONTACT_PROPERTY);
        propertyKeys.add(CORPORATE_PASS_COURSE_CLASSES_PROPERTY);
        propertyKeys.add(INVOICES_PROPERTY);
        propertyKeys.add(VALID_CLASSES_PROPERTY);


        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	
	/**
	 * Attribute values; the accessors below read and write them, so the context is consulted
	 * before the raw field is touched.
	 */
	protected 	Date createdOn;
	protected 	Date expiryDate;
	protected 	Long id;
	protected 	String invoiceEmail;
	protected 	Date modifiedOn;
	protected 	String password;
	protected 	Long willowId;



	/**
	 * Holds the to-one contact. Both accessors call getValue or setValue on it without a null
	 * check, so the holder must be set before either is used.
	 */
	protected ValueHolder contact;

    /**
     * Backing list for the course-class link records. The getter tolerates null, but the add and
     * remove methods call the list directly, so they require it to be non-null.
     */
    protected List<CorporatePassCourseClass> corporatePassCourseClasses;

    protected List<Invoice> invoices;

    protected List<CourseClass> validClasses;
    

	/**
	 * When attached, prepareForAccess with lazy faulting off lets the context resolve a hollow
	 * object before the field is read; a detached object returns the field as it stands.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    	}

	/**
	 * Access is prepared before the old value is read, so oldValue is the stored value rather than
	 * an unresolved one. propertyChanged then hands old and new to the context for change
	 * tracking; with no context the field is simply overwritten.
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
	
	public Date getExpiryDate() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
        }
        return this.expiryDate;
    	}

	public void setExpiryDate(Date expiryDate) {
       	 	if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
        }
        Object oldValue = this.expiryDate;
        this.expiryDate = expiryDate;
        if (objectContext != null) {
            objectContext.propertyChanged(this, EXPIRY_DATE_PROPERTY, oldValue, expiryDate);
        }
   	}
	
	public Long getId() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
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
	
	public String getInvoiceEmail() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_EMAIL_PROPERTY, false);
        }
        return this.invoiceEmail;
    	}

	public void setInvoiceEmail(String invoiceEmail) {
       	 	if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_EMAIL_PROPERTY, false);
        }
        Object oldValue = this.invoiceEmail;
        this.invoiceEmail = invoiceEmail;
        if (objectContext != null) {
            objectContext.propertyChanged(this, INVOICE_EMAIL_PROPERTY, oldValue, invoiceEmail);
        }
   	}
	
	public Date getModifiedOn() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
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
	
	public String getPassword() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, PASSWORD_PROPERTY, false);
        }
        return this.password;
    	}

	public void setPassword(String password) {
       	 	if (objectContext != null) {
            objectContext.prepareForAccess(this, PASSWORD_PROPERTY, false);
        }
        Object oldValue = this.password;
        this.password = password;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PASSWORD_PROPERTY, oldValue, password);
        }
   	}
	
	public Long getWillowId() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    	}

	public void setWillowId(Long willowId) {
       	 	if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
   	}
	

	
	/**
	 * Passes true for lazy faulting, unlike the attribute getters. The context may therefore defer
	 * resolving the relationship, and the holder's value is returned cast to Contact.
	 */
	public Contact getContact_2() {
		// PropertyType: ToOne - Type1: CorporatePass - Type2: Contact
		if (objectContext != null) {
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact)contact.getValue();
	}
	/**
	 * With a context attached, a non-null contact is checked and then swapped for the instance
	 * registered in this context. Null skips the checks and clears the link. Without a context,
	 * the given object is stored exactly as passed.
	 */
	public void setContact(Contact contact) {
      	 	if (objectContext != null) {
        	if (contact != null) {
				// Check for illegal attempts to set a relationship to a deleted object.
            	if (contact.getPersistenceState() == PersistenceState.DELETED) {
	            	throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + contact);
            	}
            	// For new objects they MUST be in the same context
       			if(!getObjectContext().equals(contact.getObjectContext()) && (contact.getPersistenceState() == PersistenceState.NEW)) {
        			throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + contact);
        		}
            	// Persistent objects simply belong to a different context.
            	contact = (Contact) getObjectContext().localObject(contact.getObjectId(), null);       	
            	}
            	// Prepared only after the checks, so a rejected contact throws
            	// IllegalArgumentException before the relationship is touched.
            	objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        this.contact.setValue(contact);
  	}
	

/**
 * Returns an unmodifiable copy, so later adds or removes on this object do not show in a list
 * already handed out. A null field yields an empty list.
 */
public List<CorporatePassCourseClass> getCorporatePassCourseClasses() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, CORPORATE_PASS_COURSE_CLASSES_PROPERTY, true);
        }
        // Make sure users can't change the underlying value.
        return this.corporatePassCourseClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CorporatePassCourseClass>(this.corporatePassCourseClasses));
    }

	/**
	 * A new object from another context is rejected, and any other non-null object is replaced by
	 * its local instance before it is appended. A null argument skips the checks and is appended
	 * as null.
	 */
	public void addToCorporatePassCourseClasses(CorporatePassCourseClass object) {
      	 	if (objectContext != null) {
			if (object != null) {
            		// For new objects they MUST be in the same context
            	if (!getObjectContext().equals(object.getObjectContext()) && (object.getPersistenceState() == PersistenceState.NEW)) {
                	throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
            	// Persistent objects simply belong to a different context.
           		object = (CorporatePassCourseClass) objectContext.localObject(object.getObjectId(), null);          		
            }
            objectContext.prepareForAccess(this, CORPORATE_PASS_COURSE_CLASSES_PROPERTY, true);
        }

        // Appends even when an equal element is already present; duplicate filtering happens only
        // in addValueForKey.
        this.corporatePassCourseClasses.add(object);
    	}

	/**
	 * Makes no context checks on removal. List.remove drops only the first element equal to the
	 * argument and leaves the list unchanged when none matches.
	 */
	public void removeFromCorporatePassCourseClasses(CorporatePassCourseClass object) {

		if (objectContext != null) {
            objectContext.prepareForAccess(this, CORPORATE_PASS_COURSE_CLASSES_PROPERTY, true);
        }


        this.corporatePassCourseClasses.remove(object);

    	}



public List<Invoice> getInvoices() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
        }
        // Make sure users can't change the underlying value.
        return this.invoices == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Invoice>(this.invoices));
    }

	/**
	 * Follows the same rules as addToCorporatePassCourseClasses: invoices are localized into this
	 * context, and new ones from another context are rejected.
	 */
	public void addToInvoices(Invoice object) {
      	 	if (objectContext != null) {
			if (object != null) {
            		// For new objects they MUST be in the same context
            	if (!getObjectContext().equals(object.getObjectContext()) && (object.getPersistenceState() == PersistenceState.NEW)) {
                	throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
            	// Persistent objects simply belong to a different context.
           		object = (Invoice) objectContext.localObject(object.getObjectId(), null);          		
            }
            objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
        }

        this.invoices.add(object);
    	}

	public void removeFromInvoices(Invoice object) {

		if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICES_PROPERTY, true);
        }


        this.invoices.remove(object);

    	}



public List<CourseClass> getValidClasses() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, VALID_CLASSES_PROPERTY, true);
        }
        // Make sure users can't change the underlying value.
        return this.validClasses == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<CourseClass>(this.validClasses));
    }

	/**
	 * Course classes follow the same localizing rule; the checks run before prepareForAccess, so a
	 * rejected object leaves the list untouched.
	 */
	public void addToValidClasses(CourseClass object) {
      	 	if (objectContext != null) {
			if (object != null) {
            		// For new objects they MUST be in the same context
            	if (!getObjectContext().equals(object.getObjectContext()) && (object.getPersistenceState() == PersistenceState.NEW)) {
                	throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a NEW object in different context: " + object);
                }
            	// Persistent objects simply belong to a different context.
           		object = (CourseClass) objectContext.localObject(object.getObjectId(), null);          		
            }
            objectContext.prepareForAccess(this, VALID_CLASSES_PROPERTY, true);
        }

        this.validClasses.add(object);
    	}

	public void removeFromValidClasses(CourseClass object) {

		if (objectContext != null) {
            objectContext.prepareForAccess(this, VALID_CLASSES_PROPERTY, true);
        }


        this.validClasses.remove(object);

    	}



	
	/**
	 * Returns the shared unmodifiable set itself, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() { return _PropertyKeys; }

	/**
	 * For to-many keys the element type is returned, so invoices yields Invoice.class rather than
	 * List. Keys not matched here defer to PersistentObject.getDataTypeForKey.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}

		if (EXPIRY_DATE_PROPERTY.equals(key)) {
			return Date.class;
		}

		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}

		if (INVOICE_EMAIL_PROPERTY.equals(key)) {
			return String.class;
		}

		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}

		if (PASSWORD_PROPERTY.equals(key)) {
			return String.class;
		}

		if (WILLOW_ID_PROPERTY.equals(key)) {
			return Long.class;
		}

		if (CONTACT_PROPERTY.equals(key)) {
			return Contact.class;
		}
		if (CORPORATE_PASS_COURSE_CLASSES_PROPERTY.equals(key)) {
			return CorporatePassCourseClass.class;
		}
		if (INVOICES_PROPERTY.equals(key)) {
			return Invoice.class;
		}
		if (VALID_CLASSES_PROPERTY.equals(key)) {
			return CourseClass.class;
		}

		return PersistentObject.getDataTypeForKey(key);
	}

	
	//-------- org.apache.cayenne.ATTRIBUTE methods

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored without reaching the superclass.
		if (key == null) return;
		
		// Skip the update when the new value equals the current one.
		if ( ((value != null) && (getValueForKey(key) != null)) && (value instanceof java.math.BigDecimal)) {
			// For example, an amount of 2.50 set over a stored 2.5 returns here without calling
			// any setter.
			if (((java.math.BigDecimal) value).compareTo((java.math.BigDecimal) getValueForKey(key)) == 0) {
				return; // compareTo ignores scale, unlike equals.
			}
		} else if ( ((value != null) && (getValueForKey(key) != null)) && (value instanceof java.lang.Integer)) {
			if (((java.lang.Integer) value).compareTo((java.lang.Integer) getValueForKey(key)) == 0) {
				return;
			}
		} else if ( ((value != null) && (getValueForKey(key) != null)) && (value instanceof java.lang.String)) {
			if (((java.lang.String) value).equals(getValueForKey(key))) {
				return;
			}
		} else if ( ((value != null) && (getValueForKey(key) != null)) && (value instanceof java.util.Date)) {
			// Date.compareTo compares millisecond instants, so a different Date object holding the
			// same time is skipped.
			if (((java.util.Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
				return;
			}
		} else if ((value == null) && (getValueForKey(key) == null)) {
			return;
		} 
		// Only attributes and the to-one contact are set here. A value of the wrong type, such as
		// a String for createdOn, raises ClassCastException from the cast.
		if (CREATED_ON_PROPERTY.equals(key)) {
					setCreatedOn((Date)value);
			return;
		} 


		if (EXPIRY_DATE_PROPERTY.equals(key)) {
					setExpiryDate((Date)value);
			return;
		} 


		if (ID_PROPERTY.equals(key)) {
					setId((Long)value);
			return;
		} 


		if (INVOICE_EMAIL_PROPERTY.equals(key)) {
					setInvoiceEmail((String)value);
			return;
		} 


		if (MODIFIED_ON_PROPERTY.equals(key)) {
					setModifiedOn((Date)value);
			return;
		} 


		if (PASSWORD_PROPERTY.equals(key)) {
					setPassword((String)value);
			return;
		} 


		if (WILLOW_ID_PROPERTY.equals(key)) {
					setWillowId((Long)value);
			return;
		} 


		if (CONTACT_PROPERTY.equals(key)) {
					setContact((Contact)value);
			return;
		} 


		// To-many keys and unknown keys reach the superclass unchanged.
		super.setValueForKey(key, value);
	}
	
	/**
	 * Each branch calls the public getter, so key-based reads also go through prepareForAccess.
	 * To-many keys return the unmodifiable copy, not the backing list.
	 */
	@Override
	public Object getValueForKey(String key) {

		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}

		if (EXPIRY_DATE_PROPERTY.equals(key)) {
			return getExpiryDate();
		}

		if (ID_PROPERTY.equals(key)) {
			return getId();
		}

		if (INVOICE_EMAIL_PROPERTY.equals(key)) {
			return getInvoiceEmail();
		}

		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}

		if (PASSWORD_PROPERTY.equals(key)) {
			return getPassword();
		}

		if (WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		}

		if (CONTACT_PROPERTY.equals(key)) {
			return getContact_2();
		}

		if (CORPORATE_PASS_COURSE_CLASSES_PROPERTY.equals(key)) {
			return getCorporatePassCourseClasses();
		}

		if (INVOICES_PROPERTY.equals(key)) {
			return getInvoices();
		}

		if (VALID_CLASSES_PROPERTY.equals(key)) {
			return getValidClasses();
		}

		return super.getValueForKey(key);
	}
	
	@Override
	public void addValueForKey(final String aKey, final Object aValue) { 
		
		// first lets check if it is already added so that we don't do it twice.
		if (aKey == null) return;
        // For the three to-many keys this is the getter's copy, so the loop scans a snapshot. An
        // element equal to aValue by equals stops the add.
        List<Object> list = (List<Object>) getValueForKey(aKey);
		if ( (list != null) ) {
		    for (int i = 0; i < list.size() ; i++ ) {
		        Object old = list.get(i);
		        if ( (old.equals(aValue)) ) {
		            return;
				}
			}  
		}


			// Only a value not already present reaches the add methods, which then localize it
			// into this context.
			if (CORPORATE_PASS_COURSE_CLASSES_PROPERTY.equals(aKey)) {
				this.addToCorporatePassCourseClasses((CorporatePassCourseClass) aValue);
				return;
			}

			if (INVOICES_PROPERTY.equals(aKey)) {
				this.addToInvoices((Invoice) aValue);
				return;
			}

			if (VALID_CLASSES_PROPERTY.equals(aKey)) {
				this.addToValidClasses((CourseClass) aValue);
				return;
			}

		super.addValueForKey(aKey, aValue);

	}
	
	
	/**
	 * No presence check is made here. Removing an absent element goes through to List.remove,
	 * which leaves the list as it was.
	 */
	@Override
	public void removeValueForKey(final String aKey, final Object aValue) {

		if (aKey == null) return;
		
		
			if (CORPORATE_PASS_COURSE_CLASSES_PROPERTY.equals(aKey)) {
				this.removeFromCorporatePassCourseClasses((CorporatePassCourseClass) aValue);
				return;
			}

			if (INVOICES_PROPERTY.equals(aKey)) {
				this.removeFromInvoices((Invoice) aValue);
				return;
			}

			if (VALID_CLASSES_PROPERTY.equals(aKey)) {
				this.removeFromValidClasses((CourseClass) aValue);
				return;
			}

		super.removeValueForKey(aKey, aValue);
	}


	@Override
	public void validateForSave(ValidationResult result)
	{

		// Lengths over 100 fail: 100 characters pass, while 101 add a failure naming the field.
		// Null values are not checked.
		if (getInvoiceEmail() != null && getInvoiceEmail().length() > 100) {
             result.addFailure(ValidationFailure.validationFailure(this, "invoiceEmail", "The maximum width for this field is 100."));
        }

		if (getPassword() != null && getPassword().length() > 100) {
             result.addFailure(ValidationFailure.validationFailure(this, "password", "The maximum width for this field is 100."));
        }
		// The superclass checks run after these and add to the same result, so all failures are
		// collected rather than stopping at the first.
		super.validateForSave(result);
	}


	/* Generated Code ends here */
	// --------------------------------------------------------------------------------
}
