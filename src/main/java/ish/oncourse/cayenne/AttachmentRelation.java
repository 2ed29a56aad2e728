package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AttachmentRelation;

import java.util.Set;

/**
 * Links an attachment (AttachmentInfo) to one record. Each subclass joins one entity and names it in entityIdentifier.
 */
public abstract class AttachmentRelation extends _AttachmentRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @return the simple name of the entity this relation attaches to
	 */
	@Override
	public abstract String getEntityIdentifier();

	/**
	 * The record this relation joins; its type is the entity named by getEntityIdentifier.
	 */
	public abstract Attachable getAttachedRelation();

	public abstract void setAttachedRelation(Attachable relation);

	@Override
	public void onEntityCreation() {
		// the stored identifier is written only while it is empty
		super.onEntityCreation();
		// super reads the stored value. The unqualified call goes to the subclass's fixed name,
		// which is never null.
		if (super.getEntityIdentifier() == null) {
			setEntityIdentifier(getEntityIdentifier());
		}
	}
}
