/*
 * Links a from-contact to a to-contact through a relation type, and supplies Swing table support
 * for showing and editing it. The setters for both contacts and for the type replace the passed
 * object with this relation's own context copy, so once the relation has a context it holds only
 * objects registered there. getChoicesForKey builds the relation-type choices from a fresh
 * dedicated context. getValueForKey returns the whole relation for the two display keys, and
 * getDefaultRendererForKey gives those keys their renderers. nullifyRelationships clears both
 * contact links after the inherited cleanup.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._ContactRelation;
import ish.oncourse.view.cell.TableCellRendererContactRelationContact;
import ish.oncourse.view.cell.TableCellRendererContactRelationType;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Entity class ContactRelation.
 */

public class ContactRelation extends _ContactRelation  {
    @SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(ContactRelation.class);
	
	private static final long serialVersionUID = 1L;
    
	public static final String DIAPLAY_CONTACT_PROP = "contact_prop";
	public static final String RELATION_PROP = "relation_prop";

	public transient Contact orginatingContact;
	public transient Boolean orginatingContactTo;
	
	@SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(ContactRelation._PropertyKeys);
	
	
	
    @SuppressWarnings("unchecked")
	public static Map<String, ?> getChoicesForKey(String key) {
    	// Only "relationType" has choices and any other key returns null; a null key throws
    	// NullPointerException. Each type is entered under both its to-name and its from-name, so
    	// a type with to "Child" and from "Parent" gives two entries. If two types share a name,
    	// the type read later replaces the earlier one's value under that key.
    	if (key.equals("relationType")) {
    		LinkedHashMap<String, ContactRelationType> result = new LinkedHashMap<>();
    		// A new dedicated context is created on every call, so the returned types are not in
    		// this relation's context; setRelationType swaps in a local copy when one is chosen.
    		ObjectContext context = ContextManager.getNewDedicatedContext();
    		List<ContactRelationType> list = context.performQuery(new SelectQuery(ContactRelationType.class));
    		Iterator<ContactRelationType> i = list.iterator();
    		while (i.hasNext()) {
    			ContactRelationType type = i.next();
    			result.put(type.getToContactName(), type);
    			result.put(type.getFromContactName(), type);

    		}
    		return result;
    	} else {
    		return null;
    	}
    	
	}
	
	@Override
	public Object getValueForKey(String key) {	
		// For both display keys the cell value is the relation object itself, so the matching
		// renderer receives the whole relation rather than one field.
		if (DIAPLAY_CONTACT_PROP.equals(key) || RELATION_PROP.equals(key)) {
			return this;
		} else {
			return super.getValueForKey(key);
		}
	}

	public static TableCellRenderer getDefaultRendererForKey(String propName) {
		if (DIAPLAY_CONTACT_PROP.equals(propName)) {
			return new TableCellRendererContactRelationContact();
		} else if (RELATION_PROP.equals(propName)) {
			return new TableCellRendererContactRelationType();
		} else {
			return null;
		}
	}

	
	public static TableCellEditor getDefaultEditorForKey(String propName) {
		return PersistentObject.getDefaultEditorForKey(propName);
	}

	
	
	@Override
	public void nullifyRelationships() {
		// Inherited cleanup runs first, then both links are cleared through the overriding
		// setters, which skip the context lookup because null is passed.
		super.nullifyRelationships();
		setFromContact(null);
		setToContact(null);
	}

	@Override
	public boolean canBeDeletedFromDatabase() {
		return true;
	}
		
	@Override
	public void setRelationType(ContactRelationType relationType) {
		// enforce this relationship to use local copy of object, to ensure
		// it registers snapshot properly and gets deleted from database properly
		// if necessary
		ContactRelationType localRelationType = (ContactRelationType)getObjectContext().localObject(relationType.getObjectId(), null);
		// A null relationType, or a relation with no context, throws NullPointerException in the
		// lookup above; the contact setters guard against both cases.
		super.setRelationType(localRelationType);
	}

	@Override
	public void setToContact(Contact toContact) {
		Contact localToContact = toContact;
		// With no context yet, or a null argument, the object is stored as given; otherwise this
		// context's copy is found by ObjectId.
		if (toContact != null && getObjectContext() != null) {
			localToContact = (Contact)getObjectContext().localObject(toContact.getObjectId(), null);
		}
		super.setToContact(localToContact);
	}
	
	@Override
	public void setFromContact(Contact fromContact) {
		Contact localFromContact = fromContact;
		if (fromContact != null && getObjectContext() != null) {
			localFromContact = (Contact)getObjectContext().localObject(fromContact.getObjectId(), null);
		}
		super.setFromContact(localFromContact);
	}

	
	@Override
	public String toString() {
		// Builds "from(role) -- to(role)" with placeholders for missing parts, e.g. names Ann and
		// Bob with from-name "Parent" and to-name "Child" give "Ann(Parent) -- Bob(Child)".
		String result = "";
		// From relationship
		if (getFromContact() == null) {
			result += "(no from)";
		} else {
			result += getFromContact().getName(false);
		}
		if (getRelationType() == null) {
			result += "(no type)";
		} else {
			result += "(" + getRelationType().getFromContactName() + ")";
		}
		result += " -- ";
		// To Relationship
		if (getToContact() == null) {
			result += "(no to)";
		} else {
			result += getToContact().getName(false);
		}
		if (getRelationType() == null) {
			result += "(no type)";
		} else {
			result += "(" + getRelationType().getToContactName() + ")";
		}
		return result;
	}
}
