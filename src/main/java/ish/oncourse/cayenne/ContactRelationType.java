/*
 * Relation type entity holding the role names for both ends of a contact relation, plus a
 * transient selection flag exposed as an extra key-value property. The static block appends
 * IS_SELECTED to the inherited keys so key-based code sees it alongside the stored fields.
 * getValueForKey, setValueForKey and getDataTypeForKey route that key to the flag and pass every
 * other key to the superclass. validateForSave requires both role names.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._ContactRelationType;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Contact Relation describes the semantics of relationship between to contacts.
 * It contains to fields, which is role of from and to contact.
 *
 */
public class ContactRelationType extends _ContactRelationType  {
    private static final long serialVersionUID = 1L;
    
    public transient Boolean toContact;
    public static final String IS_SELECTED = "is_selected";
    
    
    private transient boolean isSelected = false;
    
	@SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys;
	
	static {
		// LinkedHashSet keeps the inherited key order and places IS_SELECTED last.
		Set<String> propkeys = new LinkedHashSet<>(ContactRelationType._PropertyKeys);
		propkeys.add(IS_SELECTED);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * @return Unique string identifying this relation type
	 */
   public String hash() {
		// From-name "Parent" and to-name "Child" give "Parent-Child".
		return getFromContactName()+ "-" + getToContactName();
	}
    
    public static List<ContactRelationType> getRelationshipTypes() {
    	// Results belong to the shared context, not to any caller's context.
    	return getRelationshipTypes(ContextManager.getSharedContext());
    }
    public static List<ContactRelationType> getRelationshipTypes(CayenneContext cc) {
		return cc.performQuery(new SelectQuery(ContactRelationType.class));
    }
    
	public static Class<?> getDataTypeForKey(String key)
	{
		if (IS_SELECTED.equals(key)) {
			return Boolean.class;
		}
		return _ContactRelationType.getDataTypeForKey(key);
	}
	
	@Override
	public Object getValueForKey(String key) {
		if (IS_SELECTED.equals(key)) {
			return getIsSelected();
		} else {
			return super.getValueForKey(key);
		}
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		if (IS_SELECTED.equals(key)) {
			// A value that is not a Boolean throws ClassCastException here.
			setIsSelected((Boolean)value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		// Passing null throws NullPointerException when it is unboxed into the primitive field.
		this.isSelected = isSelected;
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// An empty name counts as missing, but a name of only spaces passes; both failures can be
		// reported in one call.
		if (getToContactName() == null || getToContactName().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "toContactName", "Please specify the name"));
		}
		if (getFromContactName() == null || getFromContactName().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, "fromContactName", "Please specify the name"));
		}
	}
}
