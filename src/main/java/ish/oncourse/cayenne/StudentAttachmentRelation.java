/*
 * StudentAttachmentRelation joins an attachment to a Student. The generic attach accessors map
 * onto the student relationship, and setting a non-Student throws ClassCastException. The entity
 * identifier is the simple class name "Student".
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._StudentAttachmentRelation;

import java.util.Set;

public class StudentAttachmentRelation extends _StudentAttachmentRelation
{
	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

    /**
     * @see ish.oncourse.cayenne.AttachmentRelation#getAttachedRelation()
     */
    @Override
    public Attachable getAttachedRelation()
    {
        return getAttachedStudent();
    }

    /**
     * @see ish.oncourse.cayenne.AttachmentRelation#setAttachedRelation(ish.oncourse.cayenne.Attachable)
     */
    @Override
    public void setAttachedRelation(Attachable relation)
    {
        setAttachedStudent((Student) relation);
    }

	/**
	 * @return the name of the entity to which this attachment is joined.
	 */
	@Override
	public String getEntityIdentifier()
	{
		return Student.class.getSimpleName();
	}
}
