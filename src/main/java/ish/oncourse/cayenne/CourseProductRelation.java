package ish.oncourse.cayenne;

import ish.common.types.EntityRelationType;
import ish.oncourse.cayenne.glue._CourseProductRelation;

import java.util.Set;

/**
 * Relates a course to a product sold with it.
 */
public class CourseProductRelation extends _CourseProductRelation implements CourseRelation {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the generated set alone, so RELATION_PROP is not listed even though getValueForKey
	 * answers it.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// The from end defaults to COURSE and the to end to PRODUCT, each only when not already
		// set.
		if (getFromEntityIdentifier() == null) {
			setFromEntityIdentifier(EntityRelationType.COURSE);
		}
		if (getToEntityIdentifier() == null) {
			setToEntityIdentifier(EntityRelationType.PRODUCT);
		}
	}

	/**
	 * The renderer of the related courses list shows the product of the relation.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (CourseCourseRelation.RELATION_PROP.equals(key)) {
			return this;
		}
		return super.getValueForKey(key);
	}
}
