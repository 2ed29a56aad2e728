/*
 * Collects timing records for Cayenne queries, grouped under a text key built from each query's
 * type and target, and renders them as a plain-text report. Callers pass each finished query to
 * recordQueryProfile with its start and end times and its result count. toString(Level) later
 * walks the grouped records. It sums durations per key and across all keys, and can list single
 * executions for relationship queries.
 */
package ish.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.query.ObjectIdQuery;
import org.apache.cayenne.query.Query;
import org.apache.cayenne.query.RefreshQuery;
import org.apache.cayenne.query.RelationshipQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Level;

public class CayenneContextProfiler {

	/**
	 * Maps a query description to one profile per recorded execution, kept in recording order.
	 * Because this is a HashMap, the report lists keys in no particular order.
	 */
	Map<String, List<CayenneQueryProfile>> data = new HashMap<String, List<CayenneQueryProfile>>();

	String profileDescription;

	public CayenneContextProfiler(String profileDescription) {
		super();
		this.profileDescription = profileDescription;
	}

	public String getProfileDescription() {
		return profileDescription;
	}

	/**
	 * The description becomes the grouping key, so queries whose descriptions match are counted
	 * together. For a SelectQuery with cache groups "a" and "b", the loop builds ",a,b".
	 * replaceFirst then turns the leading comma into "cacheGroups:", giving "cacheGroups:a,b", and
	 * the qualifier is appended last.
	 */
	public void recordQueryProfile(Date startTimestamp, Date endTimestamp, int returnedResults, Query query) {
		String queryDescription;
		String additionalInfo = "";
		if (query instanceof SelectQuery) {
			queryDescription = "SelectQuery:     \t" + ((SelectQuery) query).getRoot();
			for (String key : ((SelectQuery) query).getCacheGroups()) {
				additionalInfo = additionalInfo + "," + key;
			}
			// replaceFirst takes a regex, but a lone comma matches literally. When the loop added
			// nothing there is no comma, so the string stays empty before the qualifier is
			// appended.
			additionalInfo = additionalInfo.replaceFirst(",", "cacheGroups:");
			additionalInfo = additionalInfo + ", qualifier " + ((SelectQuery) query).getQualifier();
		} else if (query instanceof RelationshipQuery) {
			// The key holds only the entity and relationship names, so fetches of one relationship
			// for different objects share a key. The object id is stored separately to tell them
			// apart in the detailed report.
			queryDescription = "RelationshipQuery:\t" + ((RelationshipQuery) query).getObjectId().getEntityName() + "."
					+ ((RelationshipQuery) query).getRelationshipName();
			additionalInfo = ((RelationshipQuery) query).getObjectId().toString();
		} else if (query instanceof NamedQuery) {
			// Named, object-id, refresh and other queries keep an empty additionalInfo.
			queryDescription = "NamedQuery:       \t" + query.getName();
		} else if (query instanceof ObjectIdQuery) {
			queryDescription = "ObjectIdQuery:    \t" + ((ObjectIdQuery) query).getObjectId();
		} else if (query instanceof RefreshQuery) {
			queryDescription = "RefreshQuery:     \t" + query.toString();
		} else {
			queryDescription = query.toString();
		}

		// The list is created the first time a description is seen, so get() below never returns
		// null.
		if (!data.containsKey(queryDescription)) {
			data.put(queryDescription, new ArrayList<CayenneQueryProfile>());
		}

		CayenneQueryProfile prof = new CayenneQueryProfile(queryDescription, startTimestamp, endTimestamp, returnedResults,
				additionalInfo);
		data.get(queryDescription).add(prof);

	}

	/**
	 * Prints one line per key: the description padded to 100 characters, the execution count and
	 * the summed milliseconds. Only when level equals Level.ALL are per-execution lines added, and
	 * then only for relationship queries. The last line is the sum of every duration.
	 */
	public String toString(Level level) {
		StringBuffer result = new StringBuffer();
		result.append("profile data dump:");
		result.append("\n");
		result.append(profileDescription);
		result.append("\n");
		long grandTotal = 0;

		for (String queryDescription : data.keySet()) {
			long totalTime = 0;
			long totalResults = 0;
			List<CayenneQueryProfile> list = data.get(queryDescription);
			for (CayenneQueryProfile prof : list) {
				totalTime += prof.getDuration();
				grandTotal += prof.getDuration();

				totalResults += prof.getReturnedResults();
			}
			result.append(String.format("%-100scount:%5d  total:%5dms", queryDescription, list.size(), totalTime));
			result.append("\n");
			// The prefix check relies on the "RelationshipQuery:" label set in recordQueryProfile.
			if (Level.ALL.equals(level) && queryDescription.startsWith("RelationshipQuery")) {
				for (CayenneQueryProfile prof : list) {
					result.append(String.format("%30s time:%5dms results:%6d", prof.getAdditionalInfo(), prof.getDuration(), prof.getReturnedResults()));
					result.append("\n");

				}
			}
		}
		result.append("total time of all the queries executed: ");
		result.append(grandTotal);
		result.append("ms");

		return result.toString();
	}

	/**
	 * Holds one execution. It is a non-static inner class, so each instance belongs to its
	 * profiler.
	 */
	class CayenneQueryProfile {
		String fullQueryDescription;
		Date queryStarted;
		Date queryFinished;
		int returnedResults;
		String additionalInfo;

		public CayenneQueryProfile(String fullQueryDescription, Date queryStarted, Date queryFinished, int returnedResults, String additionalInfo) {
			super();
			this.fullQueryDescription = fullQueryDescription;
			this.queryStarted = queryStarted;
			this.queryFinished = queryFinished;
			this.returnedResults = returnedResults;
			this.additionalInfo = additionalInfo;
		}

		public Date getQueryFinished() {
			return queryFinished;
		}

		public Date getQueryStarted() {
			return queryStarted;
		}

		public int getReturnedResults() {
			return returnedResults;
		}

		public String getAdditionalInfo() {
			return additionalInfo;
		}

		/**
		 * Milliseconds between the two Dates. For example, a start at 1000 and an end at 1250 give
		 * 250.
		 */
		public long getDuration() {
			return this.getQueryFinished().getTime() - this.getQueryStarted().getTime();
		}

	}

}
