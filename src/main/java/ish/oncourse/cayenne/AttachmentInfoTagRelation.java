/*
 * A tag link for attachment infos: it reports the attachment-info taggable class and maps the
 * generic tagged-relation accessors onto the tagged attachment info.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._AttachmentInfoTagRelation;

import java.util.Set;

/**
 * Tag link for AttachmentInfo records, reported as TaggableClasses.ATTACHMENT_INFO.
 */
public class AttachmentInfoTagRelation extends _AttachmentInfoTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.ATTACHMENT_INFO;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedAttachmentInfo();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// Because of the cast, passing any Taggable other than an AttachmentInfo fails with a
		// ClassCastException.
		setTaggedAttachmentInfo((AttachmentInfo) object);
	}
}
