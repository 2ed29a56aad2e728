/*
 * Ties a tag to one Report record, reading and setting it through the report relationship.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._ReportTagRelation;

import java.util.Set;

/**
 * Tag link for Report records, reported as TaggableClasses.REPORT.
 */
public class ReportTagRelation extends _ReportTagRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		// Stored as the entity identifier on creation when none is set.
		return TaggableClasses.REPORT;
	}

	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedReport();
	}

	@Override
	public void setTaggedRelation(Taggable object) {
		// Any non-Report argument makes the cast throw ClassCastException.
		setTaggedReport((Report) object);
	}
}
