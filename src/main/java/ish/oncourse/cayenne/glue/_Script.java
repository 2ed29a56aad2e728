/*
 * Gives a script record four stored properties (an enabled flag, a name, a result and a source
 * text), with typed accessors and a string-keyed interface over the same fields. Each getter and
 * setter first asks the attached object context to prepare the property, and each setter then
 * reports the old and new value to that context; with no context, the field is read or written
 * directly. The key-based methods map each key to its typed accessor and pass unknown keys to the
 * parent class. Validation before save checks the length of two fields.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * A parent class for {@link Script} entity.
 */
public abstract class _Script extends PersistentObject implements KeyCoding { 
	private static final long serialVersionUID = 1L; 

	public static final String IS_ENABLED_PROPERTY = "isEnabled";

	public static final String NAME_PROPERTY = "name";

	public static final String RESULT_PROPERTY = "result";

	public static final String SRC_PROPERTY = "src";

	/**
	 * Keys of this entity in declaration order: the LinkedHashSet keeps insertion order, and the
	 * wrapper makes the set read-only once the static block has filled it.
	 */
	public static final Set<String> _PropertyKeys;


	protected Boolean isEnabled;
	protected String name;
	protected String result;
	protected String src;

	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add( "isEnabled");
		propertyKeys.add( "name");
		propertyKeys.add( "result");
		propertyKeys.add( "src");
		_PropertyKeys = Collections.unmodifiableSet( propertyKeys);
	}

	/**
	 * Passing false to prepareForAccess marks this as a plain attribute rather than a
	 * relationship, so the context can resolve a not-yet-loaded object before the field is read.
	 */
	public Boolean getIsEnabled()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "isEnabled", false);
		return this.isEnabled;
	}

	public void setIsEnabled( Boolean isEnabled)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "isEnabled", false);

		// The old value is captured before the assignment so the context receives both values for
		// its change tracking.
		Object oldValue = this.isEnabled;
		this.isEnabled = isEnabled;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "isEnabled", oldValue, isEnabled);
	}

	public String getName()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "name", false);
		return this.name;
	}

	public void setName( String name)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "name", false);

		Object oldValue = this.name;
		this.name = name;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "name", oldValue, name);
	}

	public String getResult()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "result", false);
		return this.result;
	}

	public void setResult( String result)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "result", false);

		Object oldValue = this.result;
		this.result = result;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "result", oldValue, result);
	}

	public String getSrc()  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "src", false);
		return this.src;
	}

	public void setSrc( String src)  {
		if ( this.objectContext != null)
			this.objectContext.prepareForAccess( this, "src", false);

		Object oldValue = this.src;
		this.src = src;

		if ( this.objectContext != null) 
			this.objectContext.propertyChanged( this, "src", oldValue, src);
	}


	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * This method is static, so it hides the parent method rather than overriding it: the class
	 * named in the call decides which key table is used, and unlisted keys fall through to
	 * PersistentObject.
	 */
	public static Class<?> getDataTypeForKey( String propertyKey) {
		if( "isEnabled".equals( propertyKey)) 
			return Boolean.class;
		if( "name".equals( propertyKey)) 
			return String.class;
		if( "result".equals( propertyKey)) 
			return String.class;
		if( "src".equals( propertyKey)) 
			return String.class;
		 return PersistentObject.getDataTypeForKey( propertyKey);
	}

	public void setValueForKey( String key, Object value) {
		if (key == null)
			return;
		// Skips the write when the new value equals the current one. BigDecimal and Date use
		// compareTo, so 1.0 and 1.00 count as equal, and String uses equals; a Boolean value is
		// always passed on to the setter.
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

		if( "isEnabled".equals( key)) {  
			this.setIsEnabled( (Boolean) value);
			return;
		}
		if( "name".equals( key)) {  
			this.setName( (String) value);
			return;
		}
		if( "result".equals( key)) {  
			this.setResult( (String) value);
			return;
		}
		if( "src".equals( key)) {  
			this.setSrc( (String) value);
			return;
		}
		 // Keys this class does not own go to the parent, which may handle further properties.
		 super.setValueForKey( key, value);
	}


	public Object getValueForKey( String key) {
		if( "isEnabled".equals( key)) { 
			return this.getIsEnabled();
		}
		if( "name".equals( key)) { 
			return this.getName();
		}
		if( "result".equals( key)) { 
			return this.getResult();
		}
		if( "src".equals( key)) { 
			return this.getSrc();
		}
		 return super.getValueForKey( key);
	}


	/*
	* toMany relationship add method
	*/
	public void addValueForKey( String aKey, Object aValue) {
		if (aKey == null)
			return;
		// Expects the key to name a list-valued property. A value already in the list by equals is
		// not added twice, and a null list goes straight to the parent.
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

		// Failures are collected into the result rather than thrown, so a 101-character name and a
		// 600-character result are both reported in one pass; null values pass.
		if (getName() != null && getName().length() > 100) {
			result.addFailure( ValidationFailure.validationFailure( this, "name", "The maximum width for this field is 100."));
		}

		if (getResult() != null && getResult().length() > 512) {
			result.addFailure( ValidationFailure.validationFailure( this, "result", "The maximum width for this field is 512."));
		}

		// The parent's checks run after this class's own and add to the same result.
		super.validateForSave( result);
	}
}
