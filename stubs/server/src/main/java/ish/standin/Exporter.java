// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.common.util.DisplayableExtendedEnumeration;
import ish.export.ExportParameter;
import ish.export.ExportResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.ObjAttribute;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.map.ObjRelationship;
import org.apache.cayenne.query.SelectQuery;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs an export: the requested records become an XML document, which the ExportTemplate's stylesheet (XSLT)
 * transforms into the file returned.
 * <p>
 * The document is {@code <export entity="Contact"><Contact id="5"><firstName>Ann</firstName>...</Contact>...</export>}:
 * one element per record (in id order) holding an element per attribute (dates as yyyy-MM-dd'T'HH:mm:ss, enumerations
 * by display name, no binary data) and, for each related record of a to-one relationship, an element of the
 * relationship's name with the related record's id and attributes.
 */
class Exporter {

	private final ObjectContext context;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	Exporter(ObjectContext context) {
		this.context = context;
	}

	ExportResult export(ExportParameter parameter) throws Exception {
		@SuppressWarnings("unchecked")
		List<CayenneDataObject> templates = context.performQuery(new SelectQuery("ExportTemplate", ExpressionFactory.matchExp("keyCode",
				parameter.getXslKeyCode())));
		if (templates.isEmpty() || templates.get(0).readProperty("data") == null) {
			throw new IllegalArgumentException("There is no export template " + parameter.getXslKeyCode() + " with a stylesheet.");
		}
		ObjEntity entity = context.getEntityResolver().getObjEntity(parameter.getEntity());
		String key = entity.getDbEntity().getPrimaryKeys().iterator().next().getName();
		Expression qualifier = parameter.getIds() != null ? ExpressionFactory.inDbExp(key, parameter.getIds())
				: parameter.getExpression() != null ? Expression.fromString(parameter.getExpression()) : null;
		SelectQuery query = new SelectQuery(entity, qualifier);
		query.addOrdering("db:" + key, org.apache.cayenne.query.SortOrder.ASCENDING);

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("export");
		root.setAttribute("entity", entity.getName());
		document.appendChild(root);
		for (Object record : context.performQuery(query)) {
			root.appendChild(element(document, entity.getName(), (CayenneDataObject) record, true));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream((byte[]) templates.get(0).readProperty("data"))))
				.transform(new DOMSource(document), new StreamResult(out));
		ExportResult result = new ExportResult();
		result.setResult(out.toByteArray());
		return result;
	}

	private Element element(Document document, String name, CayenneDataObject record, boolean withRelated) {
		Element element = document.createElement(name);
		element.setAttribute("id", String.valueOf(DataObjectUtils.pkForObject(record)));
		ObjEntity entity = context.getEntityResolver().getObjEntity(record.getObjectId().getEntityName());
		for (ObjAttribute attribute : entity.getAttributes()) {
			Object value = record.readProperty(attribute.getName());
			if (!(value instanceof byte[])) {
				Element field = document.createElement(attribute.getName());
				field.setTextContent(value == null ? "" : value instanceof Date ? dateFormat.format((Date) value)
						: value instanceof DisplayableExtendedEnumeration ? ((DisplayableExtendedEnumeration) value).getDisplayName() : value.toString());
				element.appendChild(field);
			}
		}
		if (withRelated) {
			for (ObjRelationship relationship : entity.getRelationships()) {
				Object related = relationship.isToMany() ? null : record.readProperty(relationship.getName());
				if (related != null) {
					element.appendChild(element(document, relationship.getName(), (CayenneDataObject) related, false));
				}
			}
		}
		return element;
	}
}
