// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.util.SecurityUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.access.DataNode;
import org.apache.cayenne.map.DbAttribute;
import org.apache.cayenne.map.ObjAttribute;
import org.apache.cayenne.map.ObjEntity;

/**
 * What the server fills in on records as they are saved: the id attribute (the primary key, so the client sees it after
 * the commit), the creation and modification times, and the numbers the client leaves to the server (student, invoice
 * and certificate numbers, the next after the highest in use) and the unique code of a contact (a random one).
 */
public class RecordStamps {

	private final DataDomain domain;

	/** the numbered entities and the attribute holding their number */
	private static final Map<String, String> NUMBERS = new HashMap<String, String>();

	static {
		NUMBERS.put("Student", "studentNumber");
		NUMBERS.put("Invoice", "invoiceNumber");
		NUMBERS.put("Certificate", "certificateNumber");
	}

	/** the last number given, by entity */
	private final Map<String, Long> lastNumbers = new HashMap<String, Long>();

	RecordStamps(DataDomain domain) {
		this.domain = domain;
	}

	public void prePersist(Object record) throws Exception {
		CayenneDataObject object = (CayenneDataObject) record;
		ObjEntity entity = entity(object);
		for (DbAttribute key : entity.getDbEntity().getPrimaryKeys()) {
			ObjAttribute attribute = entity.getAttributeForDbAttribute(key);
			if (attribute != null && !key.isGenerated() && object.readProperty(attribute.getName()) == null) {
				DataNode node = domain.lookupDataNode(entity.getDataMap());
				object.writeProperty(attribute.getName(), ((Number) node.getAdapter().getPkGenerator().generatePk(node, key)).longValue());
			}
		}
		if (entity.getAttribute("createdOn") != null && object.readProperty("createdOn") == null) {
			object.writeProperty("createdOn", new Date());
		}
		preUpdate(record);
		String numberAttribute = NUMBERS.get(entity.getName());
		if (numberAttribute != null && object.readProperty(numberAttribute) == null) {
			object.writeProperty(numberAttribute, nextNumber(object.getObjectContext(), entity.getName(), numberAttribute));
		}
		if ("Contact".equals(entity.getName()) && object.readProperty("uniqueCode") == null) {
			object.writeProperty("uniqueCode", SecurityUtil.generateRandomPassword(16));
		}
	}

	public void preUpdate(Object record) {
		CayenneDataObject object = (CayenneDataObject) record;
		if (entity(object).getAttribute("modifiedOn") != null) {
			object.writeProperty("modifiedOn", new Date());
		}
	}

	private static ObjEntity entity(CayenneDataObject object) {
		return object.getObjectContext().getEntityResolver().getObjEntity(object.getObjectId().getEntityName());
	}

	private synchronized Long nextNumber(ObjectContext context, String entity, String attribute) {
		Long last = lastNumbers.get(entity);
		if (last == null) {
			ObjAttribute number = (ObjAttribute) context.getEntityResolver().getObjEntity(entity).getAttribute(attribute);
			Number max = Statistics.scalar(context, entity, "MAX(" + number.getDbAttributePath() + ")");
			last = max == null ? 0L : max.longValue();
		}
		lastNumbers.put(entity, last + 1);
		return last + 1;
	}
}
