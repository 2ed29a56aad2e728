package ish.print;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.print.transformations.PrintTransformation;

import java.io.Serializable;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.ObjectId;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.map.ObjAttribute;
import org.apache.cayenne.map.ObjEntity;

/**
 * A request to print records through a report: the records (entity, id and their printable values as the client
 * sees them, unsaved changes included), the transformations that turn them into the report's entity, and the
 * values of the report's additional parameters. Sent to the server; its UID identifies it when the result is asked
 * for.
 */
public class PrintRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One record to print.
	 */
	public static class PrintRecord implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String entity;
		private final Long id;
		private final HashMap<String, Object> values;

		PrintRecord(String entity, Long id, HashMap<String, Object> values) {
			this.entity = entity;
			this.id = id;
			this.values = values;
		}

		public String getEntity() {
			return entity;
		}

		/**
		 * @return the primary key, or null for a record not saved yet
		 */
		public Long getId() {
			return id;
		}

		/**
		 * @return the record's attribute values by name; numbers other than Integer/Long/Double, and enumerations,
		 *         as text
		 */
		public Map<String, Object> getValues() {
			return values;
		}
	}

	/**
	 * Created with the request and serialized with it, so the client and the server hold the same
	 * id.
	 */
	private final UID uid = new UID();
	private String entity;
	private String reportCode;
	/**
	 * Declared as ArrayList and HashMap, which are Serializable, rather than as List and Map.
	 */
	private ArrayList<PrintRecord> records = new ArrayList<PrintRecord>();
	private HashMap<String, PrintTransformation> transformations = new HashMap<String, PrintTransformation>();
	private HashMap<String, Object> values = new HashMap<String, Object>();

	/**
	 * @return the id by which the server reports on this request
	 */
	public UID getUID() {
		return uid;
	}

	public String getEntity() {
		return entity;
	}

	/**
	 * @param entity the entity the report prints
	 */
	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getReportCode() {
		return reportCode;
	}

	/**
	 * @param reportCode the key code of the Report
	 */
	public void setReportCode(String reportCode) {
		this.reportCode = reportCode;
	}

	public List<PrintRecord> getRecords() {
		return records;
	}

	/**
	 * Takes the records to print, in order, with a copy of their attribute values.
	 */
	public void setRecords(List<? extends PersistentObjectI> objects) {
		// Replaces any records set before.
		records = new ArrayList<PrintRecord>(objects.size());
		for (PersistentObjectI object : objects) {
			Persistent persistent = (Persistent) object;
			ObjectId oid = persistent.getObjectId();
			// A temporary id means an unsaved record, so null; otherwise the first value of the id
			// snapshot is taken, which assumes a one-column numeric key.
			Long id = oid.isTemporary() ? null : ((Number) oid.getIdSnapshot().values().iterator().next()).longValue();
			HashMap<String, Object> recordValues = new HashMap<String, Object>();
			ObjEntity objEntity = persistent.getObjectContext().getEntityResolver().getObjEntity(oid.getEntityName());
			for (ObjAttribute attribute : objEntity.getAttributes()) {
				// Only attributes are copied, not relationships; each object must also be a
				// PrintableObject or the cast throws ClassCastException.
				recordValues.put(attribute.getName(), printableValue(((PrintableObject) object).getValueForKey(attribute.getName())));
			}
			records.add(new PrintRecord(oid.getEntityName(), id, recordValues));
		}
	}

	/**
	 * Keeps the values the remote protocol carries as they are and turns the others into text.
	 */
	private static Object printableValue(Object value) {
		// Float, BigDecimal and every other type become text, e.g. a BigDecimal 12.50 becomes
		// "12.50".
		if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Long
				|| value instanceof Double || value instanceof Date) {
			return value;
		}
		return value.toString();
	}

	public void addPrintTransformation(String entity, PrintTransformation transformation) {
		// One transformation per entity; a second for the same entity replaces the first.
		transformations.put(entity, transformation);
	}

	/**
	 * @return the value of an additional parameter of the report
	 */
	public Object getValueForKey(String key) {
		return values.get(key);
	}

	public void setValueForKey(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * @return the values of the additional parameters of the report by key
	 */
	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return "PrintRequest[" + uid + ", report " + reportCode + " on " + entity + ", " + records.size() + " records, transformations "
				+ transformations.values() + ", parameters " + values + "]";
	}
}
