/*
 * SiteTagRelation joins a tag to a Site. It reports TaggableClasses.SITE, the same identifier Site
 * gives for itself, and maps the generic tagged-object accessors onto the site relationship. The
 * setter casts, so a taggable that is not a Site throws ClassCastException.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.cayenne.glue._SiteTagRelation;

import java.util.Set;

public class SiteTagRelation extends _SiteTagRelation {

	private static final long serialVersionUID = 1L;

	/**
	 * @see ish.oncourse.cayenne.TagRelation#getTaggableClassesIdentifier()
	 */
	@Override
	public TaggableClasses getTaggableClassesIdentifier() {
		return TaggableClasses.SITE;
	}

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * @see ish.oncourse.cayenne.TagRelation#getTaggedRelation()
	 */
	@Override
	public TaggablePersistentObject getTaggedRelation() {
		return getTaggedSite();
	}

	/**
	 * @see ish.oncourse.cayenne.TagRelation#setTaggedRelation(ish.oncourse.cayenne.Taggable)
	 */
	@Override
	public void setTaggedRelation(Taggable object) {
		setTaggedSite((Site) object);
	}
}
