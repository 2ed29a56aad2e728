/*
 * Entity class that adds only a serialization id and a read-only view of the inherited property
 * key set.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactDuplicate;

import java.util.Collections;
import java.util.Set;

/**
 * Entity class ContactDuplicate. 
 */
public class ContactDuplicate extends _ContactDuplicate {
    private static final long serialVersionUID = 1L;
    
    
	@SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(ContactDuplicate._PropertyKeys);
	
}
