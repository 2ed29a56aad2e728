package ish.oncourse.cayenne.glue;

import ish.oncourse.cayenne.Attachable;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.AttachmentRelation;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.map.ObjEntity;

/**
 * Base of the records that hold attachments. Each attachment is joined to its owner by an attachment relation of the
 * entity named after the owner's entity, e.g. ContactAttachmentRelation for a Contact. The attachments are also reached
 * under the key "attachmentInfos".
 */
public abstract class AttachablePersistentObject extends PersistentObject implements Attachable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not a mapped property; it is answered by the key-value methods below.
	 */
	public static final String ATTACHMENT_INFOS_PROPERTY = "attachmentInfos";

	@Override
	public abstract List<? extends AttachmentRelation> getAttachmentRelations();

	@Override
	public abstract void addToAttachmentRelations(AttachmentRelation relation);

	@Override
	public abstract void removeFromAttachmentRelations(AttachmentRelation relation);

	@Override
	public abstract Long getId();

	@Override
	public List<AttachmentInfo> getAttachmentInfos() {
		return attachmentInfos(this);
	}

	@Override
	public void addToAttachmentInfos(AttachmentInfo attachmentInfo) {
		addAttachmentInfo(this, attachmentInfo);
	}

	@Override
	public void removeFromAttachmentInfos(AttachmentInfo attachmentInfo) {
		removeAttachmentInfo(this, attachmentInfo);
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
		// Only AttachmentInfo values take the attachment path; anything else under this key goes
		// to the superclass.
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

	/**
	 * @return the attachments of the owner's relations, in the order of the relations; relations without an attachment
	 *         are skipped
	 */
	static List<AttachmentInfo> attachmentInfos(Attachable owner) {
		List<AttachmentInfo> result = new ArrayList<AttachmentInfo>();
		for (AttachmentRelation relation : owner.getAttachmentRelations()) {
			// Two relations to the same attachment list it once.
			if (relation.getAttachmentInfo() != null && !result.contains(relation.getAttachmentInfo())) {
				result.add(relation.getAttachmentInfo());
			}
		}
		return result;
	}

	/**
	 * Creates, in the owner's context, the relation that joins the attachment to the owner, unless the attachment is
	 * joined already. The relation's entity is the owner's entity name followed by "AttachmentRelation".
	 */
	static void addAttachmentInfo(Attachable owner, AttachmentInfo attachmentInfo) {
		// Adding a null or an already joined attachment does nothing, so a repeated add is
		// harmless.
		if (attachmentInfo == null || attachmentInfos(owner).contains(attachmentInfo)) {
			return;
		}
		// The owner must be registered in a context, and an entity named after its entity plus
		// "AttachmentRelation" must exist, e.g. "Tutor" gives "TutorAttachmentRelation".
		ObjEntity ownerEntity = owner.getObjectContext().getEntityResolver().lookupObjEntity(owner);
		ObjEntity relationEntity = owner.getObjectContext().getEntityResolver()
				.getObjEntity(ownerEntity.getName() + AttachmentRelation.class.getSimpleName());
		// Created in the owner's context; the attachment is set first, then the owner.
		AttachmentRelation relation = (AttachmentRelation) owner.getObjectContext().newObject(relationEntity.getJavaClass());
		relation.setAttachmentInfo(attachmentInfo);
		relation.setAttachedRelation(owner);
	}

	/**
	 * Removes and deletes every relation joining the attachment to the owner. The attachment itself is kept.
	 */
	static void removeAttachmentInfo(Attachable owner, AttachmentInfo attachmentInfo) {
		// Iterates a copy because removing relations changes the owner's list.
		for (AttachmentRelation relation : new ArrayList<AttachmentRelation>(owner.getAttachmentRelations())) {
			if (attachmentInfo != null && attachmentInfo.equals(relation.getAttachmentInfo())) {
				owner.removeFromAttachmentRelations(relation);
				// A relation already deleted is not deleted again, and a transient one belongs to
				// no context that could delete it.
				if (relation.getPersistenceState() != PersistenceState.DELETED
						&& relation.getPersistenceState() != PersistenceState.TRANSIENT) {
					owner.getObjectContext().deleteObjects(relation);
				}
			}
		}
	}
}
