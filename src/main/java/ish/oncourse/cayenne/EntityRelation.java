package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._EntityRelation;

import java.util.Set;

/**
 * A relation between two records of possibly different entities, named by their EntityRelationType.
 */
public abstract class EntityRelation extends _EntityRelation {

	private static final long serialVersionUID = 1L;

	/**
	 * Exposes the generated property keys unchanged; no computed keys are added.
	 */
	public static final Set<String> allPropertyKeys = _PropertyKeys;
}
