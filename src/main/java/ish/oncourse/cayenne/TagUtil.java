package ish.oncourse.cayenne;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Builds the qualifiers that find tagged records: the records whose tagging relations point at a tag, restricted to
 * the relations of the given kinds of tagged records.
 */
public final class TagUtil {

	private static final Logger logger = Logger.getLogger(TagUtil.class);

	// outer joins, so that a record without tags still matches another line of an "any" find
	private static final String TAG_PATH = "taggingRelations+.tag";

	/**
	 * Starts with the same outer-joined relationship as TAG_PATH, so the kind check falls on the
	 * same tagging relation that matched the tag, not on some other relation of the record.
	 */
	private static final String ENTITY_IDENTIFIER_PATH = "taggingRelations+.entityIdentifier";

	private TagUtil() {
	}

	/**
	 * @param tagId the id of the tag, for the log
	 * @param tag the tag
	 * @param taggableClasses the kinds of tagged records whose relations count
	 * @return the qualifier for the records tagged with the tag
	 */
	public static Expression createExpressionForTag(String tagId, Tag tag, Collection<TaggableClasses> taggableClasses) {
		logger.debug("expression for tag " + tagId);
		return restrict(ExpressionFactory.matchExp(TAG_PATH, tag), taggableClasses);
	}

	/**
	 * @param tagId the id of the top tag, for the log
	 * @param tags the top tag and all its children
	 * @param taggableClasses the kinds of tagged records whose relations count
	 * @return the qualifier for the records tagged with any of the tags
	 */
	public static Expression createExpressionForTagsWithinOneTagTree(String tagId, Collection<Tag> tags, Collection<TaggableClasses> taggableClasses) {
		logger.debug("expression for the tree of tag " + tagId);
		return restrict(ExpressionFactory.inExp(TAG_PATH, tags), taggableClasses);
	}

	/**
	 * Restricts the tag qualifier to the relations of the given kinds; no kinds means no restriction.
	 */
	private static Expression restrict(Expression tagExpression, Collection<TaggableClasses> taggableClasses) {
		// Null or empty kinds: relations of every kind count.
		if (taggableClasses == null || taggableClasses.isEmpty()) {
			return tagExpression;
		}
		List<Integer> identifiers = new ArrayList<Integer>();
		for (TaggableClasses taggableClass : taggableClasses) {
			// The enum's database value is what the entityIdentifier column holds, e.g. COURSE
			// adds 4.
			identifiers.add(taggableClass.getDatabaseValue());
		}
		// ANDed, so a relation counts only when it points at the tag and is of one of the kinds.
		return tagExpression.andExp(ExpressionFactory.inExp(ENTITY_IDENTIFIER_PATH, identifiers));
	}
}
