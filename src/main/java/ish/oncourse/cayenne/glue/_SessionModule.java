/*
 * Links a module to a session and keeps four stored values alongside: two timestamps and two long
 * identifiers. The plain values are read and written through the object context with change
 * reporting, while the two links sit in value holders and are checked and localized to this
 * object's context before storing. The string-keyed methods map every key to its typed accessor,
 * so key-based writes go through the same checks, and unknown keys go to the parent class.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Session;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A parent class for {@link SessionModule} entity.
 */
public abstract class _SessionModule extends PersistentObject implements KeyCoding { 
	private static final long serialVersionUID = 1L; 

	public static final String CREATED_ON_PROPERTY = "createdOn";

	public static final String ID_PROPERTY = "id";

	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";

	public static final String WILLOW_ID_PROPERTY = "willowId";

	public static final String MODULE_PROPERTY = "module";

	public static final String SESSION_PROPERTY = "session";

	/**
	 * Read-only, insertion-ordered set of the six keys: the four plain properties followed by the
	 * two links.
	 */
	public static final Set<String> _PropertyKeys;


	protected Date createdOn;
	protected Long id;
	protected Date modifiedOn;
	protected Long willowId;

	protected ValueHolder module;
	protected ValueHolder session;

	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add( "createdOn");
		propertyKeys.add( "id");
		propertyKeys.add( "modifiedOn");
		propertyKeys.add( "willowId");
		propertyKeys.add( "module");
		propertyKeys.add( "session");
		_PropertyKeys = Collections.unmodifiableSet( propertyKeys);
	}

	/**
	 * Passing false marks createdOn as a plain attribute, letting the context resolve an unloaded
	 * object before the field is read.
	 */
	public Date getCreatedOn()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "createdOn", false);
		return this.createdOn;
	}

	public void setCreatedOn( Date createdOn)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "createdOn", false);

		// The previous value is kept so propertyChanged can report both old and new for this key.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "createdOn", oldValue, createdOn);
	}

	public Long getId()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "id", false);
		return this.id;
	}

	public void setId( Long id)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "id", false);

		Object oldValue = this.id;
		this.id = id;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "id", oldValue, id);
	}

	public Date getModifiedOn()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "modifiedOn", false);
		return this.modifiedOn;
	}

	public void setModifiedOn( Date modifiedOn)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "modifiedOn", false);

		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "modifiedOn", oldValue, modifiedOn);
	}

	public Long getWillowId()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "willowId", false);
		return this.willowId;
	}

	public void setWillowId( Long willowId)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "willowId", false);

		Object oldValue = this.willowId;
		this.willowId = willowId;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "willowId", oldValue, willowId);
	}

	/**
	 * Passing true marks a relationship so the context can fetch it; the module holder must
	 * already be set, because getValue is called on it directly.
	 */
	public Module getModule()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "module", true);
		return (Module) this.module.getValue();
	}

	public void setModule( Module module)  {
		// With a context and a non-null module, a deleted target throws, and a new target owned by
		// another context throws; otherwise the module is looked up by id in this context, so the
		// holder keeps this context's instance.
		if ( this.objectContext != null) {if (module != null) {
			// if the object is deleted or invalidated, throw an exception.
			if( module.getPersistenceState() == PersistenceState.DELETED) {
				throw new IllegalArgumentException( "Cannot setup a relationship from " + this + " to a deleted record: " + module);
			}
			if( (!this.getObjectContext().equals( module.getObjectContext())
				&& (module.getPersistenceState() == PersistenceState.NEW))) {
				// if the target object is in a different context, but is also new, throw an exception
				throw new IllegalArgumentException( "Cannot setup a relationship between two new objects in different contexts: " + this + " and " + module);
			}
			// resolve same object across different contexts
			module = (Module) this.getObjectContext().localObject( module.getObjectId(), null);
		}

			// Applies even when the module is null, preparing the link before the holder is
			// overwritten.
			this.objectContext.prepareForAccess( this, "module", true);
		}
		// set value to ValueHolder
		this.module.setValue( module);
	}

	public Session getSession()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "session", true);
		return (Session) this.session.getValue();
	}

	public void setSession( Session session)  {
		// Same rules as for module: reject a deleted or foreign new session, otherwise use this
		// context's instance with the same id.
		if ( this.objectContext != null) {if (session != null) {
			// if the object is deleted or invalidated, throw an exception.
			if( session.getPersistenceState() == PersistenceState.DELETED) {
				throw new IllegalArgumentException( "Cannot setup a relationship from " + this + " to a deleted record: " + session);
			}
			if( (!this.getObjectContext().equals( session.getObjectContext())
				&& (session.getPersistenceState() == PersistenceState.NEW))) {
				// if the target object is in a different context, but is also new, throw an exception
				throw new IllegalArgumentException( "Cannot setup a relationship between two new objects in different contexts: " + this + " and " + session);
			}
			// resolve same object across different contexts
			session = (Session) this.getObjectContext().localObject( session.getObjectId(), null);
		}

			this.objectContext.prepareForAccess( this, "session", true);
		}
		// set value to ValueHolder
		this.session.setValue( session);
	}


	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * Static lookup from key to value type; Date for the two timestamps, Long for the two ids, and
	 * the entity classes for the links, with the parent consulted for anything else.
	 */
	public static Class<?> getDataTypeForKey( String propertyKey) {
		if( "createdOn".equals( propertyKey)) 
			return Date.class;
		if( "id".equals( propertyKey)) 
			return Long.class;
		if( "modifiedOn".equals( propertyKey)) 
			return Date.class;
		if( "willowId".equals( propertyKey)) 
			return Long.class;
		if( "module".equals( propertyKey)) 
			return Module.class;
		if( "session".equals( propertyKey)) 
			return Session.class;
		 return PersistentObject.getDataTypeForKey( propertyKey);
	}

	public void setValueForKey( String key, Object value) {
		if (key == null)
			return;
		// The shortcut compares only BigDecimal, Integer, String and Date; a Long id or a linked
		// entity always reaches its setter even when unchanged. Two Dates with the same
		// millisecond compare as 0 and are skipped.
		if (value != null && this.getValueForKey( key) != null) {
			// don't set a value if the old one is equal
			if( value instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo( ((BigDecimal) this.getValueForKey( key))) == 0)
					return; 
			} else if( value instanceof Integer) {
				if (((Integer) value).compareTo( ((Integer) this.getValueForKey( key))) == 0)
					return; 
			} else if( value instanceof String) {
				if (((String) value).equals( this.getValueForKey( key)))
					return;
			} else if( value instanceof Date) {
				if (((Date) value).compareTo( ((Date) this.getValueForKey( key))) == 0)
					return; 
			}
		} else if (value == null && this.getValueForKey( key) == null) {
			return;
		}

		if( "createdOn".equals( key)) {  
			this.setCreatedOn( (Date) value);
			return;
		}
		if( "id".equals( key)) {  
			this.setId( (Long) value);
			return;
		}
		if( "modifiedOn".equals( key)) {  
			this.setModifiedOn( (Date) value);
			return;
		}
		if( "willowId".equals( key)) {  
			this.setWillowId( (Long) value);
			return;
		}
		// Link keys go through setModule and setSession, so the same context checks and lookups
		// apply as for typed calls.
		if( "module".equals( key)) {  
			this.setModule( (Module) value);
			return;
		}
		if( "session".equals( key)) {  
			this.setSession( (Session) value);
			return;
		}
		 // Keys not handled above are given to the parent class.
		 super.setValueForKey( key, value);
	}


	public Object getValueForKey( String key) {
		if( "createdOn".equals( key)) { 
			return this.getCreatedOn();
		}
		if( "id".equals( key)) { 
			return this.getId();
		}
		if( "modifiedOn".equals( key)) { 
			return this.getModifiedOn();
		}
		if( "willowId".equals( key)) { 
			return this.getWillowId();
		}
		if( "module".equals( key)) { 
			return this.getModule();
		}
		if( "session".equals( key)) { 
			return this.getSession();
		}
		 return super.getValueForKey( key);
	}


	/*
	* toMany relationship add method
	*/
	public void addValueForKey( String aKey, Object aValue) {
		if (aKey == null)
			return;
		// Expects a list under the key. Any element equal to the value stops the add, so
		// duplicates are not passed on; a null list goes straight to the parent.
		List<Object> list = (List<Object>) this.getValueForKey( aKey);
		if( list != null) {
			for( int i = 0; i < list.size(); i++) {
				if( list.get( i).equals( aValue))
					return;
			}
		}
		 super.addValueForKey( aKey, aValue);
	}

	/*
	* toMany relationship remove method
	*/
	public void removeValueForKey( String aKey, Object aValue) {
		if (aKey == null)
			return;
		super.removeValueForKey( aKey, aValue);
	}

	public void validateForSave( ValidationResult result) {

		// This class adds no constraints of its own and only runs the parent's validation.
		super.validateForSave( result);
	}
}
