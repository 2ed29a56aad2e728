package ish.export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What to export: the records of an entity (by id, or all of them when no ids are given) and the key code of the
 * export template to run them through. Sent to the server.
 */
public class ExportParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entity;
	private String xslKeyCode;
	/**
	 * The field is an ArrayList rather than a List so that the field itself is serializable when
	 * it is sent to the server.
	 */
	private ArrayList<Long> ids;
	private String expression;

	public String getEntity() {
		return entity;
	}

	/**
	 * @param entity the entity name of the records, e.g. "AccountTransaction"
	 */
	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getXslKeyCode() {
		return xslKeyCode;
	}

	/**
	 * @param xslKeyCode the key code of the ExportTemplate to apply
	 */
	public void setXslKeyCode(String xslKeyCode) {
		this.xslKeyCode = xslKeyCode;
	}

	/**
	 * @return the ids of the records to export, or null to export the records matching the expression
	 */
	public List<Long> getIds() {
		return ids;
	}

	public void setIds(List<Long> ids) {
		// The list is copied, so later changes by the caller do not alter what is sent. Null keeps
		// its meaning of "no ids".
		this.ids = ids == null ? null : new ArrayList<Long>(ids);
	}

	/**
	 * @return a Cayenne expression string selecting the records when no ids are given; null selects all the
	 *         records of the entity
	 */
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String toString() {
		// Only the number of ids is printed, so the string stays short for large exports.
		return "ExportParameter[" + entity + ", template " + xslKeyCode + ", " + (ids == null ? "all" : ids.size()) + " records]";
	}
}
