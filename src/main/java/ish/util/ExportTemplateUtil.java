package ish.util;

import ish.oncourse.cayenne.ExportTemplate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;

/**
 * Import of export templates from files.
 * <p>
 * A template file is an XSL stylesheet whose root element names the template in attributes of the namespace
 * {@value #NAMESPACE}: <code>keyCode</code> (required, identifies the template), <code>entity</code> (required, the
 * entity whose records it exports), <code>name</code> (the file name if absent) and <code>version</code> (a
 * whole number, 1 if absent). The file is stored as it is.
 */
public final class ExportTemplateUtil {

	/** the namespace of the template's attributes on the stylesheet's root element */
	public static final String NAMESPACE = "urn:angel:export-template";

	private static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

	private ExportTemplateUtil() {
	}

	/**
	 * Stores the template of the file in the context (uncommitted): as a new template, or replacing the template of
	 * the same key code if the file's version is higher.
	 *
	 * @param templateClass the export template entity class
	 * @return the template stored, or the name of the stored template if its version is not lower than the file's
	 * @throws IllegalStateException if the file cannot be read or is not a template
	 */
	public static <T extends ExportTemplate> Object importTemplateForExport(File file, ObjectContext context, Class<T> templateClass) {
		byte[] data;
		Element root;
		try {
			// The bytes are read once, then both parsed and stored, so the stored data is exactly
			// the file.
			data = FileUtils.readFileToByteArray(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getAttributeNS and getNamespaceURI would not find the
			// template's attributes or the stylesheet namespace.
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		} catch (Exception e) {
			throw new IllegalStateException(file + " is not an XML file", e);
		}
		// An absent attribute reads as "", so a missing key code or entity fails the check below.
		String keyCode = root.getAttributeNS(NAMESPACE, "keyCode").trim();
		String entity = root.getAttributeNS(NAMESPACE, "entity").trim();
		if (!XSL_NAMESPACE.equals(root.getNamespaceURI()) || keyCode.length() == 0 || entity.length() == 0) {
			throw new IllegalStateException(file + " is not an export template: a stylesheet with a key code and an entity");
		}
		String name = root.getAttributeNS(NAMESPACE, "name").trim();
		if (name.length() == 0) {
			// Drops only the last extension: "invoices.xsl" becomes "invoices", and a name with no
			// dot stays whole.
			name = file.getName().replaceFirst("\\.[^.]*$", "");
		}
		int version;
		try {
			String v = root.getAttributeNS(NAMESPACE, "version").trim();
			version = v.length() == 0 ? 1 : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new IllegalStateException(file + " has no whole number as version", e);
		}

		@SuppressWarnings("unchecked")
		List<T> existing = context.performQuery(new SelectQuery(templateClass, ExpressionFactory.matchExp(ExportTemplate.KEY_CODE_PROPERTY, keyCode)));
		T template;
		if (existing.isEmpty()) {
			template = context.newObject(templateClass);
			template.setKeyCode(keyCode);
		} else {
			template = existing.get(0);
			// An equal version is kept, so importing the same file twice changes nothing. A stored
			// template with no version is always replaced.
			if (template.getVersionNumber() != null && template.getVersionNumber() >= version) {
				// A String is returned here instead of the template, so callers can tell a skipped
				// file from an imported one.
				return template.getName();
			}
		}
		template.setName(name);
		template.setEntity(entity);
		template.setVersionNumber(version);
		template.setData(data);
		return template;
	}
}
