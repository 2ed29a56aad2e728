/*
 * Gives taggable records the same attachment handling as AttachablePersistentObject. This class
 * already extends TaggablePersistentObject, so it forwards attachment reads and changes to that
 * class's package-level static helpers. The generic key-value accessors send the "attachmentInfos"
 * key to those helpers, while every other key goes to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.oncourse.cayenne.Attachable;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.AttachmentRelation;

import java.util.List;

/**
 * Base of the records that can be tagged and hold attachments. The attachment support is the one of
 * {@link AttachablePersistentObject}.
 */
public abstract class TaggableAttachablePersistentObject extends TaggablePersistentObject implements Attachable {

	private static final long serialVersionUID = 1L;

	/**
	 * The same key string as AttachablePersistentObject, so key-based callers treat both kinds of
	 * record alike.
	 */
	public static final String ATTACHMENT_INFOS_PROPERTY = AttachablePersistentObject.ATTACHMENT_INFOS_PROPERTY;

	@Override
	public abstract List<? extends AttachmentRelation> getAttachmentRelations();

	@Override
	public abstract void addToAttachmentRelations(AttachmentRelation relation);

	@Override
	public abstract void removeFromAttachmentRelations(AttachmentRelation relation);

	@Override
	public List<AttachmentInfo> getAttachmentInfos() {
		return AttachablePersistentObject.attachmentInfos(this);
	}

	@Override
	public void addToAttachmentInfos(AttachmentInfo attachmentInfo) {
		// A relation is created only when the attachment is not joined already; a null attachment
		// is ignored.
		AttachablePersistentObject.addAttachmentInfo(this, attachmentInfo);
	}

	@Override
	public void removeFromAttachmentInfos(AttachmentInfo attachmentInfo) {
		// Only the joining relations are removed and deleted; the attachment record itself is
		// kept.
		AttachablePersistentObject.removeAttachmentInfo(this, attachmentInfo);
	}

	@Override
	public Object getValueForKey(String key) {
		if (ATTACHMENT_INFOS_PROPERTY.equals(key)) {
			return getAttachmentInfos();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		// A value that is not an AttachmentInfo, including null, falls through to the superclass
		// even under the attachments key.
		if (ATTACHMENT_INFOS_PROPERTY.equals(key) && value instanceof AttachmentInfo) {
			addToAttachmentInfos((AttachmentInfo) value);
		} else {
			super.addValueForKey(key, value);
		}
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (ATTACHMENT_INFOS_PROPERTY.equals(key) && value instanceof AttachmentInfo) {
			removeFromAttachmentInfos((AttachmentInfo) value);
		} else {
			super.removeValueForKey(key, value);
		}
	}
}
