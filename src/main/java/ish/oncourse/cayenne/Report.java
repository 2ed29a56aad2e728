/*
 * Adds lookups, a text view of the stored report bytes and a tag identity to the generated report
 * entity. The report key reads and writes the definition by converting the data field through
 * UTF-8, and getValueForKey, setValueForKey and getDataTypeForKey all route that key here. The
 * static helpers query a context either for one report by key code or for the visible reports of
 * the given entities.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Report;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

/**
 * A report definition the server prints records of an entity with. Hidden reports are not offered for printing.
 */
public class Report extends _Report {

	private static final long serialVersionUID = 1L;

	/** The report definition as text. */
	public static final String REPORT = "report";

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(REPORT);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * @return the report with the key code, or null
	 */
	public static Report getReportWithKeyCode(String keyCode, ObjectContext context) {
		if (keyCode == null) {
			return null;
		}
		// If several reports share the key code, the first one the query returns is used, since no
		// ordering is set.
		List<Report> reports = context.performQuery(new SelectQuery(Report.class, ExpressionFactory.matchExp(KEY_CODE_PROPERTY, keyCode)));
		return reports.isEmpty() ? null : reports.get(0);
	}

	/**
	 * @return the reports that are not hidden for any of the entities, keyed by name
	 */
	public static Map<String, Report> availableForms(ObjectContext context, Collection<String> entities) {
		// Visible means the hidden flag is not true or is null; the explicit null test is needed
		// because SQL does not match a null column with a not-equal comparison.
		Expression expression = ExpressionFactory.inExp(ENTITY_PROPERTY, entities).andExp(
				ExpressionFactory.noMatchExp(IS_HIDDEN_PROPERTY, Boolean.TRUE).orExp(ExpressionFactory.matchExp(IS_HIDDEN_PROPERTY, null)));
		// The TreeMap sorts reports by name, and when two reports share a name only the one
		// returned last is kept.
		Map<String, Report> result = new TreeMap<String, Report>();
		for (Report report : (List<Report>) context.performQuery(new SelectQuery(Report.class, expression))) {
			result.put(report.getName(), report);
		}
		return result;
	}

	/**
	 * @return the report definition as text
	 */
	public String getReport() {
		// Null data gives null text, and setReport maps null back to null data, so the key
		// round-trips null.
		return getData() == null ? null : new String(getData(), StandardCharsets.UTF_8);
	}

	public void setReport(String report) {
		setData(report == null ? null : report.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public Object getValueForKey(String key) {
		if (REPORT.equals(key)) {
			return getReport();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (REPORT.equals(key)) {
			setReport((String) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (REPORT.equals(key)) {
			return String.class;
		}
		return _Report.getDataTypeForKey(key);
	}

	/**
	 * Tags on reports are filed under the report identifier, with no related tags expression.
	 */
	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.REPORT;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}
}
