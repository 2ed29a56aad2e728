package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._TagRequirement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.collections.MapUtils;

/**
 * Makes a tag group (a root tag) available to one kind of taggable record, tells whether a record of that kind must carry a tag
 * of the group, and whether it may carry more than one.
 */
public class TagRequirement extends _TagRequirement {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/**
	 * Each taggable entity class with the identifier its tag relations and tag requirements are stored with. The map is one to one.
	 */
	public static final Map<Class<? extends Taggable>, TaggableClasses> TAGGABLE_CLASSES;

	static {
		Map<Class<? extends Taggable>, TaggableClasses> map = new LinkedHashMap<Class<? extends Taggable>, TaggableClasses>();
		map.put(Contact.class, TaggableClasses.CONTACT);
		map.put(Student.class, TaggableClasses.STUDENT);
		map.put(Tutor.class, TaggableClasses.TUTOR);
		map.put(Course.class, TaggableClasses.COURSE);
		map.put(CourseClass.class, TaggableClasses.COURSE_CLASS);
		map.put(Site.class, TaggableClasses.SITE);
		map.put(Room.class, TaggableClasses.ROOM);
		map.put(AttachmentInfo.class, TaggableClasses.ATTACHMENT_INFO);
		map.put(Tag.class, TaggableClasses.TAG);
		map.put(Message.class, TaggableClasses.MESSAGE);
		map.put(Report.class, TaggableClasses.REPORT);
		// Insertion order is kept, and the map is read-only.
		TAGGABLE_CLASSES = Collections.unmodifiableMap(map);
	}

	/**
	 * @return the entity class this requirement is for
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends Taggable> getEntityClass() {
		// Inverting works because the map is one to one, and a new inverted map is built on each
		// call. An identifier not in the map gives null.
		return (Class<? extends Taggable>) MapUtils.invertMap(TAGGABLE_CLASSES).get(getEntityIdentifier());
	}

	/**
	 * @return the tag groups available to the class, from the shared context
	 */
	public static List<Tag> getTagGroupsFor(Class<?> type) {
		List<Tag> result = new ArrayList<Tag>();
		// Classes not in the map give an empty list. This check also ensures asSubclass cannot
		// fail.
		if (TAGGABLE_CLASSES.containsKey(type)) {
			result.addAll(getTagGroupsFor(Collections.<Class<? extends Taggable>> singleton(type.asSubclass(Taggable.class)),
					ContextManager.getSharedContext()));
		}
		return result;
	}

	/**
	 * @return the tag groups available to any of the classes, from the shared context
	 */
	public static Set<Tag> getTagGroupsFor(Collection<Class<? extends Taggable>> types) {
		return getTagGroupsFor(types, ContextManager.getSharedContext());
	}

	/**
	 * @return the tag groups available to any of the classes, in the given context, in order of name
	 */
	public static Set<Tag> getTagGroupsFor(Collection<Class<? extends Taggable>> types, ObjectContext context) {
		List<TaggableClasses> identifiers = new ArrayList<TaggableClasses>();
		for (Class<? extends Taggable> type : types) {
			// Unknown classes are skipped. If none are known, no query runs and the set is empty.
			if (TAGGABLE_CLASSES.get(type) != null) {
				identifiers.add(TAGGABLE_CLASSES.get(type));
			}
		}
		Set<Tag> result = new LinkedHashSet<Tag>();
		if (!identifiers.isEmpty()) {
			SelectQuery query = new SelectQuery(TagRequirement.class, ExpressionFactory.inExp(ENTITY_IDENTIFIER_PROPERTY, identifiers));
			// Groups are sorted by tag name, ignoring case. The LinkedHashSet keeps that order and
			// lists a group only once, even when it has requirements for several of the classes.
			query.addOrdering("tag.name", org.apache.cayenne.query.SortOrder.ASCENDING_INSENSITIVE);
			List<TagRequirement> requirements = context.performQuery(query);
			for (TagRequirement requirement : requirements) {
				// A requirement without a tag contributes nothing.
				if (requirement.getTag() != null) {
					result.add(requirement.getTag());
				}
			}
		}
		return result;
	}

	/**
	 * @return the identifiers tag relations of the entity are stored with, to restrict tag searches to them
	 */
	public static Collection<TaggableClasses> getTaggableClassesForUseInExpressions(Class<? extends Taggable> entity) {
		List<TaggableClasses> result = new ArrayList<TaggableClasses>();
		// An entity not in the map gives an empty collection.
		if (TAGGABLE_CLASSES.get(entity) != null) {
			result.add(TAGGABLE_CLASSES.get(entity));
		}
		return result;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// The defaults are not required and many terms allowed. These match how Tag reads a group
		// that has no requirement at all.
		if (getIsRequired() == null) {
			setIsRequired(Boolean.FALSE);
		}
		if (getManyTermsAllowed() == null) {
			setManyTermsAllowed(Boolean.TRUE);
		}
	}
}
