// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.access.DataContext;
import org.apache.commons.io.IOUtils;

/**
 * The reports and export templates of a new install, created with the first rows of an empty database: the ones the
 * client looks up by key code, and a plain report and a plain export template for each entity whose records the client
 * lists (and so prints or exports), named after the entity. The reports are key codes and names for the plain renderer
 * ({@link Printer}); the export templates hold the stylesheets the {@link Exporter} applies. Their key codes start with
 * "ish", so the client keeps them locked.
 */
class InstalledReports {

	/** key code, name and entity of each report the client looks up by key code */
	private static final String[][] REPORTS = { { "ish.onCourse.trialBalance", "Trial balance", "Account" },
			{ "ish.onCourse.reconcile", "Reconciliation", "PaymentInterface" },
			{ "ish.onCourse.banking2", "Banking deposit", "PaymentInterface" },
			{ "ish.onCourse.studentListReport", "Student list", "CourseClass" },
			{ "ish.onCourse.mailingListReport", "Mailing list", "Tag" },
			{ "ish.onCourse.prifitLossStatement", "Profit and loss statement", "AccountTransaction" } };

	/** the entities of the client's list windows */
	private static final String[] ENTITIES = { "Account", "AccountTransaction", "ACLRole", "AttachmentInfo", "Certificate",
			"ConcessionType", "Contact", "ContactRelationType", "CorporatePass", "Course", "CourseClass", "CustomFieldType",
			"DefinedTutorRole", "Discount", "Enrolment", "ExportTemplate", "Invoice", "Membership", "MembershipProduct",
			"MessageTemplate", "Module", "PaymentIn", "PaymentOut", "Payslip", "Product", "Qualification", "Report", "Room",
			"Session", "Site", "SystemUser", "Tag", "Tax", "TrainingPackage", "Voucher", "VoucherProduct", "WaitingList" };

	/** the key code of the plain report and export template of an entity is this followed by the entity name */
	static final String PLAIN_KEY_CODE = "ish.onCourse.plain.";

	private InstalledReports() {
	}

	/**
	 * Adds the reports and export templates to the context (committed with the other first rows).
	 */
	static void create(DataContext context) throws IOException {
		for (String[] report : REPORTS) {
			report(context, report[0], report[1], report[2]);
		}
		template(context, "ish.onCourse.accountTransactionMYOB", "MYOB transactions", "AccountTransaction", stylesheet("myob-export.xsl"));
		byte[] plain = stylesheet("plain-export.xsl");
		for (String entity : ENTITIES) {
			report(context, PLAIN_KEY_CODE + entity, entity, entity);
			template(context, PLAIN_KEY_CODE + entity, entity, entity, plain);
		}
	}

	private static void report(DataContext context, String keyCode, String name, String entity) {
		CayenneDataObject report = (CayenneDataObject) context.newObject("Report");
		report.writeProperty("keyCode", keyCode);
		report.writeProperty("name", name);
		report.writeProperty("entity", entity);
		report.writeProperty("isVisible", Boolean.TRUE);
		report.writeProperty("isHidden", Boolean.FALSE);
		report.writeProperty("versionNumber", 1);
	}

	private static void template(DataContext context, String keyCode, String name, String entity, byte[] stylesheet) {
		CayenneDataObject template = (CayenneDataObject) context.newObject("ExportTemplate");
		template.writeProperty("keyCode", keyCode);
		template.writeProperty("name", name);
		template.writeProperty("entity", entity);
		template.writeProperty("versionNumber", 1);
		template.writeProperty("data", stylesheet);
	}

	private static byte[] stylesheet(String name) throws IOException {
		try (InputStream in = InstalledReports.class.getResourceAsStream(name)) {
			return IOUtils.toByteArray(in);
		}
	}
}
