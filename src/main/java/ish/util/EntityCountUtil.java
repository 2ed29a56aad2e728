/*
 * Counts how many records of the given taggable types are linked to a tag or to its children. It
 * fills the entityName and whereClause parameters of the named query "EntityCount" and sums the
 * count column of the result.
 */
package ish.util;

import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TaggableClasses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.query.NamedQuery;
import org.apache.log4j.Logger;

public class EntityCountUtil {
	private static final Logger logger = Logger.getLogger(EntityCountUtil.class);
	
	/**
	 * A tag that has not been saved yet has nothing linked to it, so the method returns 0 without
	 * querying.
	 */
	public static int getCountOfTaggedRecords(Tag tag, TaggableClasses... taggableClasses) {
		
		if (tag.isNewRecord()) {
			return 0;
		}
		
		//build part of query like entityIdentifier in (x [, x]*)
		StringBuilder inClause = new StringBuilder();
		// Joins the classes' database values with ", ". Classes with values 1 and 3 give "1, 3".
		for (TaggableClasses taggableClass : taggableClasses) {
			if (inClause.length() > 0) {
				inClause.append(", ");
			}
			
			inClause.append(taggableClass.getDatabaseValue());
		}

		StringBuilder whereClause = new StringBuilder();
		whereClause.append(" WHERE entityIdentifier in (");
		whereClause.append(inClause);
		whereClause.append(")");
		// For tag id 5 with child ids 7 and 9, the finished clause is " WHERE entityIdentifier in
		// (1, 3) and nodeId in (5, 7, 9)". The loop adds a leading ", " for each child, which
		// depends on the tag id being written first.
		if (tag.getId() != null) {
			whereClause.append(" and nodeId in (");
			whereClause.append(tag.getId());
		}
		
		for (Tag child : tag.getAllChildren().values()) {
			// Children without an id are skipped, so they add no empty entries to the list.
			if (child.getId() != null) {
				whereClause.append(", ");
				whereClause.append(child.getId());
			}
		}
		whereClause.append(")");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("entityName", "NodeRelation");
		map.put("whereClause", whereClause.toString());
		logger.debug("querying for count of :" +map);
		return getCount(tag.getContext(), map);
	}
	
	
	/**
	 * Sums column "C" over every returned row. Any exception is logged and swallowed, so the
	 * caller gets the count reached so far: 0 if the query itself failed.
	 */
	private static int getCount(ObjectContext context, HashMap<String, String> map) {
		NamedQuery query = new NamedQuery("EntityCount",map);
		int count = 0;
		try {
			List<Map<String, Number>> results = context.performQuery(query);
			for (Map<String, Number> row : results) {
				count += row.get("C").intValue();
			}
		} catch (Exception e) {
			logger.error("failed to get count",e);
		} 
		return count;
	}
}
