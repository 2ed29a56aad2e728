package ish.oncourse.cayenne;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.Query;
import org.apache.cayenne.query.SelectQuery;

/**
 * A context whose select queries on one entity are answered from a given list of records instead of the server, e.g.
 * to list the payslips a generation has just made. The qualifier and orderings of the query are applied to the list in
 * memory; every other query goes to the server as usual.
 * 
 * @param <T> the type of the records
 */
public class ListDataSourceContext<T extends Persistent> extends CayenneContext {

	private static final long serialVersionUID = 1L;

	private final String entityName;

	private final List<T> records;

	/**
	 * @param entityName the name of the entity whose queries the list answers
	 * @param records the records
	 * @param channel the channel for every other query
	 */
	public ListDataSourceContext(String entityName, List<T> records, DataChannel channel) {
		super(channel, true, true, false);
		this.entityName = entityName;
		// Copied, so later changes to the caller's list do not change what queries return.
		this.records = new ArrayList<T>(records);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List performQuery(Query query) {
		if (query instanceof SelectQuery) {
			ObjEntity entity = query.getMetaData(getEntityResolver()).getObjEntity();
			// Matched by entity name; queries on any other entity go to the server.
			if (entity != null && entityName.equals(entity.getName())) {
				SelectQuery select = (SelectQuery) query;
				// Filtering gives a new list and the unfiltered case copies, so sorting never
				// reorders the records held here.
				List<T> result = select.getQualifier() == null ? new ArrayList<T>(records) : select.getQualifier().filterObjects(records);
				Ordering.orderList(result, select.getOrderings());
				return result;
			}
		}
		return super.performQuery(query);
	}
}
