/*
 * Tag link whose tagged object is a contact: the generic tagged-relation accessors map onto the
 * contact relationship, and the class identifier is CONTACT.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._ContactTagRelation;

import java.util.Collections;
import java.util.Set;

/**
 * Entity class ContactTagRelation.
 */
public class ContactTagRelation extends _ContactTagRelation {
    private static final long serialVersionUID = 1L;
    
    
	@SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_ContactTagRelation._PropertyKeys); 

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.CONTACT;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedContact();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// A non-Contact argument throws ClassCastException; null is passed through unchanged.
		setTaggedContact((Contact)object);
		
	}

}
