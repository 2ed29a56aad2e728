package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SessionAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Session. The identifier is the simple class name "Session".
 */
public class SessionAttachmentRelation extends _SessionAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedSession();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		// A relation that is not a Session makes the cast throw ClassCastException.
		setAttachedSession((Session) relation);
	}

	@Override
	public String getEntityIdentifier() {
		// This is "Session". Renaming the class changes the value returned.
		return Session.class.getSimpleName();
	}
}
