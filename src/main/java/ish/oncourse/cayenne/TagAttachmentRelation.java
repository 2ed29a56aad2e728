package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TagAttachmentRelation;

import java.util.Set;

/**
 * Links an attachment to a Tag. The identifier is the simple class name "Tag".
 */
public class TagAttachmentRelation extends _TagAttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public Attachable getAttachedRelation() {
		return getAttachedTag();
	}

	@Override
	public void setAttachedRelation(Attachable relation) {
		setAttachedTag((Tag) relation);
	}

	@Override
	public String getEntityIdentifier() {
		return Tag.class.getSimpleName();
	}
}
