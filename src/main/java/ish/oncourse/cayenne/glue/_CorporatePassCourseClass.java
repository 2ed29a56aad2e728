/*
 * Holds the persistent state of a record joining one corporate pass to one course class, kept in
 * an Apache Cayenne object context: four attribute fields and two to-one relationships. When an
 * objectContext is attached, the typed accessors prepare it before each read or write, and the
 * attribute setters report old and new values with propertyChanged. The key-based methods send
 * property names to those accessors and skip writes that would not change the value. Every other
 * key goes to PersistentObject. Add and remove by key have no entity-specific branch and end in
 * the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.CourseClass;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 Data Access Object superclass for CorporatePassCourseClass.
 */
public abstract class _CorporatePassCourseClass extends PersistentObject implements KeyCoding
{
	private static final long serialVersionUID = 1L;


	// -------------------------------- GENERATED CODE --------------------------------
    /* Generated Code begins here */
    
	    public static final String CREATED_ON_PROPERTY = "createdOn";

		public static final String ID_PROPERTY = "id";

		public static final String MODIFIED_ON_PROPERTY = "modifiedOn";

		public static final String WILLOW_ID_PROPERTY = "willowId";

		public static final String CORPORATE_PASS_PROPERTY = "corporatePass";
		public static final String COURSE_CLASS_PROPERTY = "courseClass";

		


	/**
	 * Six names in a fixed-order, read-only set, attributes before relationships.
	 */
	public static final Set<String> _PropertyKeys;

	static {
        Set<String> propertyKeys = new LinkedHashSet<>();

        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(ID_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(WILLOW_ID_PROPERTY);
        propertyKeys.add(CORPORATE_PASS_PROPERTY);
        propertyKeys.add(COURSE_CLASS_PROPERTY);


        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	
	/**
	 * Attribute values, reached only through the accessors below so the context can resolve the
	 * object first.
	 */
	protected 	Date createdOn;
	protected 	Long id;
	protected 	Date modifiedOn;
	protected 	Long willowId;



	/**
	 * Holders for the two to-one links. The accessors call getValue or setValue on them without a
	 * null check, so both must be set before use.
	 */
	protected ValueHolder corporatePass;

    protected ValueHolder courseClass;
    

	/**
	 * prepareForAccess with lazy faulting off resolves a hollow object before the field is read;
	 * with no context the field is returned directly.
	 */
	public Date getCreatedOn() {
		if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    	}

	/**
	 * The old value is captured after access is prepared, so propertyChanged receives the stored
	 * value alongside the new one.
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
	 * Lazy faulting is requested for relationships, and the holder's value is cast to
	 * CorporatePass on return.
	 */
	public CorporatePass getCorporatePass() {
		// PropertyType: ToOne - Type1: CorporatePassCourseClass - Type2: CorporatePass
		if (objectContext != null) {
            objectContext.prepareForAccess(this, CORPORATE_PASS_PROPERTY, true);
        }
        return (CorporatePass)corporatePass.getValue();
	}
	/**
	 * With a context attached, a non-null pass is rejected if it is deleted, or if it is new and
	 * belongs to another context. Otherwise it is replaced by this context's instance. Null clears
	 * the link without checks.
	 */
	public void setCorporatePass(CorporatePass corporatePass) {
      	 	if (objectContext != null) {
        	if (corporatePass != null) {
				// Check for illegal attempts to set a relationship to a deleted object.
            	if (corporatePass.getPersistenceState() == PersistenceState.DELETED) {
	            	throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + corporatePass);
            	}
            	// For new objects they MUST be in the same context
       			if(!getObjectContext().equals(corporatePass.getObjectContext()) && (corporatePass.getPersistenceState() == PersistenceState.NEW)) {
        			throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + corporatePass);
        		}
            	// Persistent objects simply belong to a different context.
            	corporatePass = (CorporatePass) getObjectContext().localObject(corporatePass.getObjectId(), null);       	
            	}
            	objectContext.prepareForAccess(this, CORPORATE_PASS_PROPERTY, true);
        }
        this.corporatePass.setValue(corporatePass);
  	}
	

	public CourseClass getCourseClass() {
		// PropertyType: ToOne - Type1: CorporatePassCourseClass - Type2: CourseClass
		if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        return (CourseClass)courseClass.getValue();
	}
	/**
	 * Applies the same checks as setCorporatePass. A deleted course class, or a new one from
	 * another context, throws IllegalArgumentException before the holder changes.
	 */
	public void setCourseClass(CourseClass courseClass) {
      	 	if (objectContext != null) {
        	if (courseClass != null) {
				// Check for illegal attempts to set a relationship to a deleted object.
            	if (courseClass.getPersistenceState() == PersistenceState.DELETED) {
	            	throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + courseClass);
            	}
            	// For new objects they MUST be in the same context
       			if(!getObjectContext().equals(courseClass.getObjectContext()) && (courseClass.getPersistenceState() == PersistenceState.NEW)) {
        			throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this + " and " + courseClass);
        		}
            	// Persistent objects simply belong to a different context.
            	courseClass = (CourseClass) getObjectContext().localObject(courseClass.getObjectId(), null);       	
            	}
            	objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        this.courseClass.setValue(courseClass);
  	}
	


	
	public static Set<String> getEntityPropertyKeys() { return _PropertyKeys; }

	/**
	 * Both relationship keys map to their entity classes; any other key goes to
	 * PersistentObject.getDataTypeForKey.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}

		if (ID_PROPERTY.equals(key)) {
			return Long.class;
		}

		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}

		if (WILLOW_ID_PROPERTY.equals(key)) {
			return Long.class;
		}

		if (CORPORATE_PASS_PROPERTY.equals(key)) {
			return CorporatePass.class;
		}
		if (COURSE_CLASS_PROPERTY.equals(key)) {
			return CourseClass.class;
		}

		return PersistentObject.getDataTypeForKey(key);
	}

	
	//-------- org.apache.cayenne.ATTRIBUTE methods

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key returns at once without reaching the superclass.
		if (key == null) return;
		
		// Skip the update when the new value equals the current one.
		if ( ((value != null) && (getValueForKey(key) != null)) && (value instanceof java.math.BigDecimal)) {
			// For example, 2.50 written over a stored 2.5 compares equal and returns before any
			// setter.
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
			if (((java.util.Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
				return;
			}
		} else if ((value == null) && (getValueForKey(key) == null)) {
			return;
		} 
		if (CREATED_ON_PROPERTY.equals(key)) {
					setCreatedOn((Date)value);
			return;
		} 


		if (ID_PROPERTY.equals(key)) {
					setId((Long)value);
			return;
		} 


		if (MODIFIED_ON_PROPERTY.equals(key)) {
					setModifiedOn((Date)value);
			return;
		} 


		if (WILLOW_ID_PROPERTY.equals(key)) {
					setWillowId((Long)value);
			return;
		} 


		// Relationship values go through their setters, so key-based writes get the same deleted
		// and context checks.
		if (CORPORATE_PASS_PROPERTY.equals(key)) {
					setCorporatePass((CorporatePass)value);
			return;
		} 


		if (COURSE_CLASS_PROPERTY.equals(key)) {
					setCourseClass((CourseClass)value);
			return;
		} 


		super.setValueForKey(key, value);
	}
	
	/**
	 * Reads use the public getters, so prepareForAccess runs for key-based access too.
	 */
	@Override
	public Object getValueForKey(String key) {

		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}

		if (ID_PROPERTY.equals(key)) {
			return getId();
		}

		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}

		if (WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		}

		if (CORPORATE_PASS_PROPERTY.equals(key)) {
			return getCorporatePass();
		}

		if (COURSE_CLASS_PROPERTY.equals(key)) {
			return getCourseClass();
		}

		return super.getValueForKey(key);
	}
	
	@Override
	public void addValueForKey(final String aKey, final Object aValue) { 
		
		// first lets check if it is already added so that we don't do it twice.
		if (aKey == null) return;
        // The list the superclass returns for aKey is scanned, and an element equal to aValue
        // stops the add.
        List<Object> list = (List<Object>) getValueForKey(aKey);
		if ( (list != null) ) {
		    for (int i = 0; i < list.size() ; i++ ) {
		        Object old = list.get(i);
		        if ( (old.equals(aValue)) ) {
		            return;
				}
			}  
		}




		super.addValueForKey(aKey, aValue);

	}
	
	
	@Override
	public void removeValueForKey(final String aKey, final Object aValue) {

		// A null key is ignored; every other key is handed to the superclass.
		if (aKey == null) return;
		
		

		super.removeValueForKey(aKey, aValue);
	}


	/**
	 * No field-length limits are declared for this entity, so validation comes entirely from the
	 * superclass.
	 */
	@Override
	public void validateForSave(ValidationResult result)
	{


		super.validateForSave(result);
	}


	/* Generated Code ends here */
	// --------------------------------------------------------------------------------
}
