package ish.oncourse.util.xmlimport;

import ish.common.types.TypesUtil;
import ish.common.util.DisplayableExtendedEnumeration;
import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.util.SwingUtil;
import ish.view.frame.IshFrame;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Imports records from an XML file through the key-value coding of the entities ({@code setValueForKey}).
 * <p>
 * The format:
 * 
 * <pre>
 * &lt;import&gt;
 *   &lt;Contact id="ann"&gt;
 *     &lt;firstName&gt;Ann&lt;/firstName&gt;
 *     &lt;lastName&gt;Lee&lt;/lastName&gt;
 *     &lt;birthDate&gt;1990-05-01&lt;/birthDate&gt;
 *     &lt;isStudent&gt;true&lt;/isStudent&gt;
 *     &lt;student.yearSchoolCompleted&gt;2007&lt;/student.yearSchoolCompleted&gt;
 *     &lt;country match="name"&gt;Australia&lt;/country&gt;
 *   &lt;/Contact&gt;
 *   &lt;Certificate&gt;
 *     &lt;student ref="ann.student"/&gt;
 *   &lt;/Certificate&gt;
 * &lt;/import&gt;
 * </pre>
 * <ul>
 * <li>The root element may have any name. Each element in it is a new record of the entity class of that name
 * (ish.oncourse.cayenne.Contact, Course, Site...). An {@code id} attribute names the record for references within the
 * file.</li>
 * <li>Each element in a record sets the property whose key is the element name (a dotted path reaches a related record),
 * in document order, to the element's text converted to the property's type: text as it is; whole and decimal numbers
 * and money as written (12, 12.50); true/false; dates as yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss; enumerations by their
 * database value (or constant name); binary data in Base64. An empty element sets no value (null).</li>
 * <li>A relationship takes {@code ref="id"}: the record of this file with that id, or {@code ref="id.path"} a record
 * related to it; or {@code match="property"}: the existing record of the related entity whose property equals the
 * element's text. A to-many relationship adds the record to the list.</li>
 * </ul>
 * All records are created first (so references may point forward), then the properties are set, then everything is
 * saved at once: either every record is imported or none is.
 */
public class ImportManager {

	private static final Logger logger = Logger.getLogger(ImportManager.class);

	private static final String ENTITY_PACKAGE = "ish.oncourse.cayenne.";

	/**
	 * Records are made in a context of their own, so the commit and rollback below touch only this
	 * import.
	 */
	private final CayenneContext context = ContextManager.getNewDedicatedContext();
	/**
	 * Record ids of the file; when two elements share an id, the later one wins.
	 */
	private final Map<String, PersistentObject> records = new HashMap<String, PersistentObject>();

	private ImportManager() {
	}

	/**
	 * Asks for an XML file, imports its records and tells the result.
	 */
	public static void run() {
		File file = SwingUtil.selectFileDialog(null, "Choose the XML file to import", new String[] { "xml" });
		if (file == null) {
			return;
		}
		try {
			int count = new ImportManager().importFile(file);
			IshFrame.createGlobalModalDialog(count + " record(s) imported from " + file.getName() + ".", "Import result",
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			logger.warn("Import of " + file + " failed.", e);
			IshFrame.createGlobalModalDialog("Nothing was imported from " + file.getName() + ": " + e.getMessage(), "Import result",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * @return the number of records imported
	 */
	private int importFile(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		List<Element> recordElements = children(root);
		List<PersistentObject> created = new ArrayList<PersistentObject>();
		// Every record exists before any property is set, so a ref may name an element further
		// down the file.
		for (Element element : recordElements) {
			// An element whose name is no entity class throws here, before any property is set and
			// before anything is saved.
			PersistentObject record = (PersistentObject) context.newObject(entityClass(element.getTagName()));
			created.add(record);
			if (element.hasAttribute("id")) {
				records.put(element.getAttribute("id"), record);
			}
		}
		// Any failure while setting a property or saving rolls back every record of the file.
		try {
			for (int i = 0; i < recordElements.size(); i++) {
				for (Element property : children(recordElements.get(i))) {
					setProperty(created.get(i), property);
				}
			}
			context.commitChanges();
		} catch (Exception e) {
			context.rollbackChanges();
			throw e;
		}
		// Counts every record element, whether or not it had an id.
		return created.size();
	}

	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<Element>();
		// Only element children count; text, blank space and comments between elements are
		// skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				result.add((Element) n);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends PersistentObject> entityClass(String name) {
		try {
			Class<?> c = Class.forName(ENTITY_PACKAGE + name);
			if (PersistentObject.class.isAssignableFrom(c)) {
				return (Class<? extends PersistentObject>) c;
			}
		} catch (ClassNotFoundException e) {
			// reported below
		}
		// Also thrown for a class of that name that is not a PersistentObject.
		throw new IllegalArgumentException("<" + name + "> is no kind of record.");
	}

	/**
	 * Sets (or, for a to-many relationship, adds) the value of the element on the record.
	 */
	private void setProperty(PersistentObject record, Element element) {
		String key = element.getTagName();
		// A dotted key asks for the type at the end of the path.
		Class<?> type = PersistentObject.getDataTypeForKey(record.getClass(), key);
		if (type == null) {
			throw new IllegalArgumentException(record.getClass().getSimpleName() + " has no property " + key + ".");
		}
		Object value;
		if (element.hasAttribute("ref")) {
			String ref = element.getAttribute("ref");
			// The id ends at the first dot: "ann.student" is the record "ann" and the path
			// "student". An id that holds a dot cannot be referred to.
			int dot = ref.indexOf('.');
			PersistentObject target = records.get(dot < 0 ? ref : ref.substring(0, dot));
			if (target == null) {
				throw new IllegalArgumentException("<" + key + ">: no record has the id " + ref + ".");
			}
			// The path is read from the target when this property is set; a path that leads
			// nowhere sets null.
			value = dot < 0 ? target : target.getValueForKey(ref.substring(dot + 1));
		} else if (element.hasAttribute("match")) {
			String property = element.getAttribute("match");
			@SuppressWarnings("unchecked")
			Class<? extends PersistentObject> related = (Class<? extends PersistentObject>) type;
			Object matched = convert(element.getTextContent(), PersistentObject.getDataTypeForKey(related, property), key);
			// The text is converted to the matched property's type before the query, so a number
			// or date is compared as such.
			List<?> found = context.performQuery(new SelectQuery(related, ExpressionFactory.matchExp(property, matched)));
			if (found.isEmpty()) {
				throw new IllegalArgumentException("<" + key + ">: no " + related.getSimpleName() + " has " + property + " "
						+ element.getTextContent() + ".");
			}
			// When several records match, the first the query returns is used.
			value = found.get(0);
		} else {
			value = convert(element.getTextContent(), type, key);
		}
		// A to-many relationship reads as a collection, so the value is added to it rather than
		// set.
		if (record.getValueForKey(key) instanceof Collection) {
			record.addValueForKey(key, value);
		} else {
			record.setValueForKey(key, value);
		}
	}

	/**
	 * @return the text as a value of the type; null for empty text
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(String text, Class<?> type, String key) {
		String s = text.trim();
		// Blank text sets null; an unknown type also gives null, so a match on an unknown property
		// looks for null.
		if (s.length() == 0 || type == null) {
			return null;
		}
		try {
			if (type == String.class) {
				// Text keeps its surrounding blanks; only the emptiness test above uses the
				// trimmed form.
				return text;
			} else if (type == Integer.class) {
				return Integer.valueOf(s);
			} else if (type == Long.class) {
				return Long.valueOf(s);
			} else if (type == Boolean.class) {
				// Any text but "true", whatever its case, gives false rather than an error.
				return Boolean.valueOf(s);
			} else if (type == BigDecimal.class) {
				return new BigDecimal(s);
			} else if (type == Money.class) {
				return new Money(new BigDecimal(s));
			} else if (type == byte[].class) {
				// The MIME decoder ignores line breaks, so encoded data may be wrapped across
				// lines.
				return Base64.getMimeDecoder().decode(s);
			} else if (java.util.Date.class.isAssignableFrom(type)) {
				// Anything longer than the 10 characters of yyyy-MM-dd is read as a date with a
				// time.
				SimpleDateFormat format = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd");
				// Strict parsing rejects dates such as 2020-02-30 instead of rolling them into
				// March.
				format.setLenient(false);
				return format.parse(s);
			} else if (DisplayableExtendedEnumeration.class.isAssignableFrom(type)) {
				Object value = TypesUtil.getEnumForDatabaseValue(s, (Class<DisplayableExtendedEnumeration>) type);
				// Tried only when no database value matches; a text that is neither throws
				// IllegalArgumentException, reported below.
				return value != null ? value : Enum.valueOf((Class<Enum>) type, s);
			}
		} catch (ParseException | IllegalArgumentException e) {
			throw new IllegalArgumentException("<" + key + ">: " + s + " is no " + type.getSimpleName() + ".");
		}
		// Reached by property types that have no text form here, such as relationships given
		// without ref or match.
		throw new IllegalArgumentException("<" + key + "> cannot be given as text.");
	}
}
