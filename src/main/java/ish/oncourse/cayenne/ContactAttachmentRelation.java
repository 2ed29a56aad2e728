package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactAttachmentRelation;

import java.util.Set;

/**
 * Entity class ContactAttachmentRelation.
 */
public class ContactAttachmentRelation extends _ContactAttachmentRelation  {
    private static final long serialVersionUID = 1L;
    
    @SuppressWarnings("hiding")
	public static final Set<String> allPropertyKeys = ContactAttachmentRelation._PropertyKeys;
	
	@Override
	public Attachable getAttachedRelation() {
		// The generic attachment relation is always the attached contact, so attachment code can
		// treat this like any other attachable link.
		return getAttachedContact();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// The cast throws ClassCastException if anything other than a Contact is passed in.
		setAttachedContact((Contact)relation);
	}

	
	
	/**
	 * @return the simple name of the entity this contact attachment relation attaches to
	 */
	@Override
	public String getEntityIdentifier() {
		// Uses the class's simple name as the identifier, so renaming Contact changes the value
		// stored or compared.
		return Contact.class.getSimpleName();
	}
	
}
