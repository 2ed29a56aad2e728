/*
 * Adds to an attachment relation a single link to a session, held in a value holder and exposed
 * through a typed getter and setter and through the string-keyed accessors. When this object has a
 * context, the setter checks the target and swaps it for the instance in that same context before
 * storing it. Keys other than the session link go to the parent class, and save validation adds no
 * checks of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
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
 * A parent class for {@link SessionAttachmentRelation} entity.
 */
public abstract class _SessionAttachmentRelation extends AttachmentRelation implements KeyCoding { 
	private static final long serialVersionUID = 1L; 

	public static final String ATTACHED_SESSION_PROPERTY = "attachedSession";

	/**
	 * Parent keys are added first and the session link last, so iteration lists the inherited
	 * properties before the new one.
	 */
	public static final Set<String> _PropertyKeys;


	protected ValueHolder attachedSession;

	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.addAll( AttachmentRelation._PropertyKeys);
		propertyKeys.add( "attachedSession");
		_PropertyKeys = Collections.unmodifiableSet( propertyKeys);
	}

	/**
	 * Passing true tells the context this is a relationship, so it can fetch the target first; the
	 * holder itself must already exist, because getValue is called on it unchecked.
	 */
	public Session getAttachedSession()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "attachedSession", true);
		return (Session) this.attachedSession.getValue();
	}

	public void setAttachedSession( Session attachedSession)  {
		// With a context, a deleted target is refused, and so is a new target from another
		// context; any other target is replaced by the instance with the same id in this context.
		// A null target or a missing context skips every check.
		if ( this.objectContext != null) {if (attachedSession != null) {
			// if the object is deleted or invalidated, throw an exception.
			if( attachedSession.getPersistenceState() == PersistenceState.DELETED) {
				throw new IllegalArgumentException( "Cannot setup a relationship from " + this + " to a deleted record: " + attachedSession);
			}
			if( (!this.getObjectContext().equals( attachedSession.getObjectContext())
				&& (attachedSession.getPersistenceState() == PersistenceState.NEW))) {
				// if the target object is in a different context, but is also new, throw an exception
				throw new IllegalArgumentException( "Cannot setup a relationship between two new objects in different contexts: " + this + " and " + attachedSession);
			}
			// resolve same object across different contexts
			attachedSession = (Session) this.getObjectContext().localObject( attachedSession.getObjectId(), null);
		}

			// Runs whenever a context exists, for null and non-null targets alike, before the
			// holder receives the new value.
			this.objectContext.prepareForAccess( this, "attachedSession", true);
		}
		// set value to ValueHolder
		this.attachedSession.setValue( attachedSession);
	}


	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	public static Class<?> getDataTypeForKey( String propertyKey) {
		if( "attachedSession".equals( propertyKey)) 
			return Session.class;
		 return AttachmentRelation.getDataTypeForKey( propertyKey);
	}

	public void setValueForKey( String key, Object value) {
		if (key == null)
			return;
		// Equality is tested only for BigDecimal, Integer, String and Date, so a Session value
		// reaches the setter even when it is the current one.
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

		if( "attachedSession".equals( key)) {  
			// Routing through the typed setter means the deleted-record and cross-context checks
			// also apply to key-based writes.
			this.setAttachedSession( (Session) value);
			return;
		}
		 super.setValueForKey( key, value);
	}


	public Object getValueForKey( String key) {
		if( "attachedSession".equals( key)) { 
			return this.getAttachedSession();
		}
		 return super.getValueForKey( key);
	}


	/*
	* toMany relationship add method
	*/
	public void addValueForKey( String aKey, Object aValue) {
		if (aKey == null)
			return;
		// Expects the key to name a list property. An element equal to the value makes the add
		// return early; a null list goes straight to the parent.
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

		// No limits are checked here; only the parent's rules are applied.
		super.validateForSave( result);
	}
}
