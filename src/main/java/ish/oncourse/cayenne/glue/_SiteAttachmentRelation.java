/*
 * Adds to an attachment relation a single link to a site, stored in a value holder and exposed
 * through a typed getter and setter and through the string-keyed accessors. While this object has
 * a context, the setter checks the site and swaps it for the instance in that context before
 * storing. Keys other than the site link go to the parent class, and save validation defers
 * entirely to it.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Site;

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
 * A parent class for {@link SiteAttachmentRelation} entity.
 */
public abstract class _SiteAttachmentRelation extends AttachmentRelation implements KeyCoding { 
	private static final long serialVersionUID = 1L; 

	public static final String ATTACHED_SITE_PROPERTY = "attachedSite";

	/**
	 * Inherited keys come first and the site link last, in a read-only, insertion-ordered set.
	 */
	public static final Set<String> _PropertyKeys;


	protected ValueHolder attachedSite;

	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.addAll( AttachmentRelation._PropertyKeys);
		propertyKeys.add( "attachedSite");
		_PropertyKeys = Collections.unmodifiableSet( propertyKeys);
	}

	/**
	 * Passing true tells the context this is a relationship, so it can fetch the site first; the
	 * holder must already exist, since getValue is called without a null check.
	 */
	public Site getAttachedSite()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "attachedSite", true);
		return (Site) this.attachedSite.getValue();
	}

	public void setAttachedSite( Site attachedSite)  {
		// With a context, a deleted site throws, and so does a new site from a different context;
		// any other site is replaced by the instance with the same id in this context. A null site
		// or no context skips these checks.
		if ( this.objectContext != null) {if (attachedSite != null) {
			// if the object is deleted or invalidated, throw an exception.
			if( attachedSite.getPersistenceState() == PersistenceState.DELETED) {
				throw new IllegalArgumentException( "Cannot setup a relationship from " + this + " to a deleted record: " + attachedSite);
			}
			if( (!this.getObjectContext().equals( attachedSite.getObjectContext())
				&& (attachedSite.getPersistenceState() == PersistenceState.NEW))) {
				// if the target object is in a different context, but is also new, throw an exception
				throw new IllegalArgumentException( "Cannot setup a relationship between two new objects in different contexts: " + this + " and " + attachedSite);
			}
			// resolve same object across different contexts
			attachedSite = (Site) this.getObjectContext().localObject( attachedSite.getObjectId(), null);
		}

			// Runs for any value, including null, whenever a context exists, before the holder is
			// written.
			this.objectContext.prepareForAccess( this, "attachedSite", true);
		}
		// set value to ValueHolder
		this.attachedSite.setValue( attachedSite);
	}


	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	public static Class<?> getDataTypeForKey( String propertyKey) {
		if( "attachedSite".equals( propertyKey)) 
			return Site.class;
		 return AttachmentRelation.getDataTypeForKey( propertyKey);
	}

	public void setValueForKey( String key, Object value) {
		if (key == null)
			return;
		// Only BigDecimal, Integer, String and Date values are compared, so a Site value always
		// reaches the setter; null over null returns early.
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

		if( "attachedSite".equals( key)) {  
			// Key-based writes pass through setAttachedSite and so get the same checks as typed
			// calls.
			this.setAttachedSite( (Site) value);
			return;
		}
		 super.setValueForKey( key, value);
	}


	public Object getValueForKey( String key) {
		if( "attachedSite".equals( key)) { 
			return this.getAttachedSite();
		}
		 return super.getValueForKey( key);
	}


	/*
	* toMany relationship add method
	*/
	public void addValueForKey( String aKey, Object aValue) {
		if (aKey == null)
			return;
		// Expects the key to hold a list; an equal element already present stops the add, and a
		// null list goes to the parent.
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

		// No checks are added here; the parent's validation fills the result.
		super.validateForSave( result);
	}
}
