/*
 * Holds the names of named queries as string constants, so callers can refer to each query through
 * these fields.
 */
package ish.oncourse.cayenne.glue;

/**
 * Auto generated base superclass for the AngelMap class.
 */
public class _AngelMap {

	public static final String CURRENT_COURSES_QUERYNAME  = "CurrentCourses";
	public static final String CUSTOM_QUERY_QUERYNAME  = "CustomQuery";
	public static final String ENTITY_COUNT_QUERYNAME  = "EntityCount";
	public static final String MAX_QUERY_QUERYNAME  = "MaxQuery";
	public static final String OBJECT_QUERY_QUERYNAME  = "ObjectQuery";
	public static final String SUM_QUERY_QUERYNAME  = "SumQuery";
    
    
}
