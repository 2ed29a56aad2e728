package ish.oncourse.cayenne;

import java.util.List;

/**
 * A record that can hold attachments. The attachments are reached through attachment relations, one per attachment.
 */
public interface Attachable extends PersistentObjectI {

	/**
	 * @return the attachments of this record, in the order of their relations
	 */
	List<AttachmentInfo> getAttachmentInfos();

	/**
	 * Attaches the attachment to this record by creating the relation between them, unless it is attached already.
	 */
	void addToAttachmentInfos(AttachmentInfo attachmentInfo);

	/**
	 * Detaches the attachment from this record: its relation is removed.
	 */
	void removeFromAttachmentInfos(AttachmentInfo attachmentInfo);

	/**
	 * One relation per attachment; removing the relation is what detaches it.
	 */
	List<? extends AttachmentRelation> getAttachmentRelations();

	void addToAttachmentRelations(AttachmentRelation relation);

	void removeFromAttachmentRelations(AttachmentRelation relation);

	Long getId();
}
