package ish.oncourse.cayenne;

/**
 * A record that can be tagged. Implemented by {@link ish.oncourse.cayenne.glue.TaggablePersistentObject}; the tag
 * groups that apply to a taggable class are looked up through {@link TagRequirement#TAGGABLE_CLASSES}.
 */
public interface Taggable extends PersistentObjectI {
}
