/*
 * SiteAttachmentRelation joins an attachment to a Site. The generic attach accessors map onto the
 * site relationship, and setting anything other than a Site throws ClassCastException.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SiteAttachmentRelation;

import java.util.Set;

public class SiteAttachmentRelation extends _SiteAttachmentRelation
{
	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

    /**
     * @see ish.oncourse.cayenne.AttachmentRelation#getAttachedRelation()
     */
    @Override
    public Attachable getAttachedRelation()
    {
        return getAttachedSite();
    }

    /**
     * @see ish.oncourse.cayenne.AttachmentRelation#setAttachedRelation(ish.oncourse.cayenne.Attachable)
     */
    @Override
    public void setAttachedRelation(Attachable relation)
    {
        setAttachedSite((Site) relation);
    }

	/**
	 * @return the name of the entity to which this attachment is joined.
	 */
	@Override
	public String getEntityIdentifier()
	{
		// Uses the simple class name, "Site", as the entity identifier.
		return Site.class.getSimpleName();
	}
}
