/*
 * Drives the desktop client through Swing in end-to-end tests of printing, print backgrounds,
 * report editing, export templates, the NAT-file and accounting exports, the trial balance and the
 * XML and NAT imports. Most tests first create records in a Cayenne context and commit them, then
 * open list or export windows through TestClient. Each upcoming dialog or file chooser is answered
 * before the click that raises it, and the test then checks written files, shown messages, stored
 * preferences or stored records. Controllers registered through open() are disposed, and the
 * lazily created temp folder is deleted, after each test. Static helpers build the fixtures and a
 * one-page PDF background, and read back PDFs and text files.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CayenneContext;
import ish.common.types.AccountTransactionType;
import ish.common.types.AccountType;
import ish.common.types.ClassFundingSource;
import ish.common.types.EnrolmentStatus;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.ReportOverlay;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ExportController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.PrintBackgroundsController;
import ish.oncourse.util.export.avetmiss6.Avetmiss6Controller;
import ish.oncourse.util.export.avetmiss7.Avetmiss7Controller;
import ish.oncourse.util.export.myob.MYOBExportController;
import ish.oncourse.util.export.trialbalance.TrialBalanceController;
import ish.print.AdditionalParameters;
import ish.util.ExportTemplateUtil;
import ish.view.components.Table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * M1-M13: printing, backgrounds, reports, export templates, exports and imports.
 */
public class ExportTest {

	/**
	 * Controllers registered through open(); close() disposes each of them after the test.
	 */
	private final List<ViewController> opened = new ArrayList<ViewController>();

	/**
	 * Runs before every test, so each one starts logged in as administrator.
	 */
	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@After
	public void close() throws Exception {
		for (ViewController c : opened) {
			// Disposal goes through onEdt so that the Swing components are touched only on the
			// event thread.
			TestClient.onEdt(() -> c.dispose());
		}
		// temp stays null unless a test called temp(), so a test that wrote no files has no folder
		// to delete.
		if (temp != null) {
			FileUtils.deleteDirectory(temp);
		}
	}

	/**
	 * Returns the controller unchanged so the call can wrap the window-opening expression while
	 * registering it for close().
	 */
	private <T extends ViewController> T open(T controller) {
		opened.add(controller);
		return controller;
	}

	@Test
	public void m1_printHighlightedCourse() throws Exception {
		CayenneContext context = TestClient.context();
		// Only the report's name and entity matter here; report() also makes it visible and
		// version 1.
		report(context, "w38.m1", "Course", "M1 course report");
		course(context, "M1A1");
		course(context, "M1B1");
		context.commitChanges();

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_COURSES_ACTION));
		// Only M1A1 is highlighted, so the print sheet works on that course alone.
		TestClient.highlight(list, (Course c) -> "M1A1".equals(c.getCode()));
		TestClient.click(list, ListController.ACTION_PRINT);
		PrintController print = TestClient.sheet(list, PrintController.class);
		// The form is picked by its shown label, which is the report name plus a version suffix
		// taken from the version number report() sets.
		TestClient.choose(print, PrintController.PRINT_FORM, "M1 course report (v.1)");
		TestClient.click(print, PrintController.ACTION_PRINT);

		// pdfText waits for the newest PDF whose name begins with the report name followed by a
		// hyphen.
		String text = pdfText("M1 course report-");
		assertTrue(text, text.startsWith("M1 course report"));
		assertTrue(text, text.contains("code: M1A1"));
		// The absence of M1B1 proves that only the highlighted record reached the report.
		assertTrue(text, !text.contains("M1B1"));
	}

	@Test
	public void m2_renameAndRemoveBackgrounds() throws Exception {
		CayenneContext context = TestClient.context();
		overlay(context, "M2 keep");
		overlay(context, "M2 drop");
		context.commitChanges();

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_COURSES_ACTION));
		// listCog opens the cog menu and clicks the matching item in whichever window shows it.
		listCog(list, "Manage print backgrounds...");
		PrintBackgroundsController backgrounds = TestClient.sheet(list, PrintBackgroundsController.class);
		// With null text, find returns the first Table inside the backgrounds component.
		Table table = find(TestClient.component(backgrounds, PrintBackgroundsController.BACKGROUNDS), Table.class, null);
		// The rename and the selection of the row to remove happen in one EDT block, so both are
		// done before the remove button is clicked.
		TestClient.onEdt(() -> {
			int row = rowOf(table, "M2 keep");
			assertTrue("the name can be edited", table.editCellAt(row, 0));
			JFormattedTextField field = (JFormattedTextField) table.getEditorComponent();
			field.setText("M2 kept");
			// commitEdit moves the typed text into the field's value, and stopCellEditing then
			// writes that value into the table model.
			field.commitEdit();
			table.getCellEditor().stopCellEditing();
			// rowOf is looked up again because the rename may have moved rows.
			table.setRowSelectionInterval(rowOf(table, "M2 drop"), rowOf(table, "M2 drop"));
			return null;
		});
		TestClient.onEdt(() -> {
			// The button labelled "-" removes the selected row, which is the M2 drop overlay.
			find(TestClient.component(backgrounds, PrintBackgroundsController.BACKGROUNDS), AbstractButton.class, "-").doClick(0);
			return null;
		});
		// The rename and the removal are kept only once the sheet is saved.
		TestClient.click(backgrounds, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

		List<String> names = new ArrayList<String>();
		for (Object o : TestClient.context().performQuery(new SelectQuery(ReportOverlay.class))) {
			names.add(((ReportOverlay) o).getName());
		}
		// The old name must be gone as well, which proves the row was renamed rather than a copy
		// added.
		assertTrue(names.toString(), names.contains("M2 kept") && !names.contains("M2 keep") && !names.contains("M2 drop"));
	}

	@Test
	public void m3_importBackgroundForReport() throws Exception {
		CayenneContext context = TestClient.context();
		report(context, "w38.m3", "Course", "M3 course report");
		context.commitChanges();
		File folder = temp();
		File text = new File(folder, "M3 notes.txt");
		// Holds plain text, so the importer must refuse it as a non-PDF file.
		Files.write(text.toPath(), "not a pdf".getBytes());
		File pdf = new File(folder, "M3 letterhead.pdf");
		Files.write(pdf.toPath(), PDF);

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_COURSES_ACTION));
		TestClient.click(list, ListController.ACTION_PRINT);
		PrintController print = TestClient.sheet(list, PrintController.class);
		TestClient.choose(print, PrintController.PRINT_FORM, "M3 course report (v.1)");
		// The chooser answer and the OK for the refusal are queued before the choice that opens
		// them; the future captures the dialog's message.
		TestClient.answerNextChooser(text);
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.choose(print, PrintController.BACKGROUND_PROP, "Import background...");
		// get blocks until the refusal dialog has been shown and answered.
		assertTrue(refusal.get().contains("M3 notes.txt is not a PDF file."));

		// Here the future yields the chooser's title rather than a dialog message.
		Future<String> chooser = TestClient.answerNextChooser(pdf);
		TestClient.choose(print, PrintController.BACKGROUND_PROP, "Import background...");
		assertEquals("Choose the background (PDF) to import", chooser.get());
		// The imported overlay is named after the file without its ".pdf" extension.
		ReportOverlay imported = (ReportOverlay) TestClient.context().performQuery(new SelectQuery(ReportOverlay.class,
				ExpressionFactory.matchExp(ReportOverlay.NAME_PROPERTY, "M3 letterhead"))).get(0);
		// The preference for the report's key code must now hold the primary key of the new
		// overlay, so the background is tied to that report.
		assertEquals(Cayenne.longPKForObject(imported), PreferenceController.getController().getReportOverlay("w38.m3").longValue());
		// Polls on the EDT until the background combo shows the imported overlay as selected.
		TestClient.waitFor(() -> "M3 letterhead".equals(TestClient.onEdt(() -> find(TestClient.component(print,
				PrintController.BACKGROUND_PROP), JComboBox.class, null).getSelectedItem())));
	}

	@Test
	public void m4_editReport() throws Exception {
		CayenneContext context = TestClient.context();
		report(context, "w38.m4", "Course", "M4 report");
		context.commitChanges();

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_REPORTS_ACTION));
		EditController<?> editor = TestClient.openRecord(list, (Report r) -> "w38.m4".equals(r.getKeyCode()));
		TestClient.type(editor, Report.NAME_PROPERTY, "M4 renamed");
		TestClient.type(editor, Report.REPORT, "<report/>");
		// The click flips the visible flag, which report() set to true, so the saved value is
		// false.
		TestClient.click(editor, Report.IS_VISIBLE_PROPERTY);
		TestClient.save(editor);

		// Read back by key code to check what was stored rather than what the editor shows.
		Report saved = Report.getReportWithKeyCode("w38.m4", TestClient.context());
		assertEquals("M4 renamed", saved.getName());
		assertEquals("<report/>", saved.getReport());
		assertFalse(saved.getIsVisible());
		// New stays disabled in the reports list, so reports can only be edited there.
		assertFalse("reports are not made in the program", TestClient.component(list, ListController.ACTION_NEW).isEnabled());
	}

	@Test
	public void m5_exportDisplayedCourses() throws Exception {
		CayenneContext context = TestClient.context();
		template(context, "w38.m5Csv", "M5 courses", XSL);
		course(context, "M5A1");
		course(context, "M5B1");
		context.commitChanges();

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_COURSES_ACTION));
		// The search narrows the list to M5A1; waitFor holds the test until the list reports
		// exactly one record.
		TestClient.search(list, "M5A");
		TestClient.waitFor(() -> list.selectedRecordsCount() == 1);
		TestClient.click(list, ListController.ACTION_EXPORT);
		ExportController export = TestClient.sheet(list, ExportController.class);
		TestClient.choose(export, ExportController.XSL_TRANSFORM, "M5 courses (v.1)");
		File file = new File(temp(), "m5.csv");
		// The chooser is answered with the target file before the export click opens it.
		Future<String> chooser = TestClient.answerNextChooser(file);
		TestClient.click(export, ExportController.ACTION_EXPORT);
		// get only means the chooser was answered; the file is then polled because it may be
		// written later.
		chooser.get();
		// The stylesheet writes "code,name" and a newline for each course, and course() names each
		// course "Course " plus its code, so only one line results.
		assertEquals("M5A1,Course M5A1\n", TestClient.waitFor(() -> file.exists() ? read(file) : null));
	}

	@Test
	public void m6_importTemplateAndKeepIshTemplates() throws Exception {
		CayenneContext context = TestClient.context();
		// The key code begins with the reserved prefix, which later blocks deletion of this
		// template.
		template(context, "ish.w38m6", "M6 ish template", XSL);
		context.commitChanges();
		File xsl = new File(temp(), "m6.xsl");
		// Adds the template namespace and its key code, entity, name and version attributes to the
		// stylesheet root, so the import reads these values from the file itself.
		Files.write(xsl.toPath(), XSL.replace("<xsl:stylesheet ", "<xsl:stylesheet xmlns:t=\"" + ExportTemplateUtil.NAMESPACE
				+ "\" t:keyCode=\"w38.m6\" t:entity=\"Course\" t:name=\"M6 imported\" t:version=\"3\" ").getBytes("UTF-8"));

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_EXPORT_TEMPLATE_ACTION));
		// New first asks what to create; that is answered, then the chooser, then the result
		// dialog whose message is kept.
		TestClient.answerNextDialog("Single Export Template");
		TestClient.answerNextChooser(xsl);
		Future<String> result = TestClient.answerNextDialog("OK");
		TestClient.click(list, ListController.ACTION_NEW);
		assertTrue(result.get(), result.get().contains("M6 imported"));
		ExportTemplate imported = template(TestClient.context(), "w38.m6");
		// The version comes back as 3, the value in the file, not the 1 that template() uses.
		assertEquals("M6 imported Course 3", imported.getName() + " " + imported.getEntity() + " " + imported.getVersionNumber());

		// a template of ish cannot be deleted
		TestClient.highlight(list, (ExportTemplate t) -> "ish.w38m6".equals(t.getKeyCode()));
		// The delete confirmation is answered first, then the refusal that follows it.
		TestClient.answerNextDialog("Delete");
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(list, ListController.ACTION_DELETE);
		assertTrue(refusal.get().contains("Export Templates provided by ish cannot be deleted."));
		// The protected template is still stored after the refused delete.
		assertNotNull(template(TestClient.context(), "ish.w38m6"));
	}

	@Test
	public void m7_saveTemplateToDisk() throws Exception {
		CayenneContext context = TestClient.context();
		template(context, "w38.m7", "M7 template", XSL);
		context.commitChanges();

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_EXPORT_TEMPLATE_ACTION));
		TestClient.highlight(list, (ExportTemplate t) -> "w38.m7".equals(t.getKeyCode()));
		File file = new File(temp(), "m7.xsl");
		Future<String> chooser = TestClient.answerNextChooser(file);
		// The cog item writes the highlighted template's stylesheet to the chosen file.
		TestClient.cog(list, "Save Export Template file on disk");
		chooser.get();
		// The saved file must match the stored stylesheet character for character.
		assertEquals(XSL, read(file));
	}

	@Test
	public void m8_avetmiss6ForDateRange() throws Exception {
		CayenneContext context = TestClient.context();
		// The outcome runs from the class start to its end, both inside the month later chosen for
		// the export.
		Enrolment enrolment = avetmissData(context, "M8", date(2001, 3, 5), date(2001, 3, 20));
		context.commitChanges();
		long student = enrolment.getStudent().getStudentNumber();

		Avetmiss6Controller export = open(TestClient.openWindow(ActionsHub.EXPORT_AVETMISS6_ACTION, Avetmiss6Controller.class));
		TestClient.type(export, "export_from", "31/3/2001");
		// An end before the start must leave the save button disabled.
		TestClient.type(export, "export_to", "1/3/2001");
		assertFalse("an end before the start is refused", TestClient.component(export, ViewController.CONTROL_PANEL_SAVE_PROPERTY)
				.isEnabled());
		TestClient.type(export, "export_from", "1/3/2001");
		TestClient.type(export, "export_to", "31/3/2001");
		// exportTo sets the folder, runs the export and returns the folder the NAT files were
		// written into.
		File folder = exportTo(export);

		List<String> nat080 = lines(folder, "NAT00080.txt");
		assertEquals(1, nat080.size());
		// Student number left-aligned in 10 characters, then "last, first" in 60: a number such as
		// 123 takes "123" plus 7 spaces.
		assertEquals(String.format("%-10s%-60s", student, "M8, Ann"), nat080.get(0).substring(0, 70));
		String nat120 = lines(folder, "NAT00120.txt").get(0);
		// NAT00120 holds the student number in characters 10 to 19.
		assertEquals(String.format("%-10s", student), nat120.substring(10, 20));
		// The outcome's start and end dates appear back to back in ddMMyyyy form.
		assertTrue(nat120, nat120.contains("0503200120032001"));
		// The first NAT00010 line must be exactly 268 characters long.
		assertEquals(268, lines(folder, "NAT00010.txt").get(0).length());
		assertTrue(new File(folder, "NAT00030.txt").exists() && new File(folder, "NAT00130.txt").exists());
	}

	@Test
	public void m9_avetmiss7ForHighlightedClass() throws Exception {
		CayenneContext context = TestClient.context();
		// The class starts 30 days from now and lasts 20; 86400000 is the number of milliseconds
		// in a day.
		Date start = new Date(System.currentTimeMillis() + 30 * 86400000L);
		Date end = new Date(start.getTime() + 20 * 86400000L);
		Enrolment enrolment = avetmissData(context, "M9", start, end);
		context.commitChanges();
		long student = enrolment.getStudent().getStudentNumber();

		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION));
		TestClient.highlight(list, (CourseClass c) -> "M9".equals(c.getCourse().getCode()));
		TestClient.cog(list, "AVETMISS 7 export");
		Avetmiss7Controller export = TestClient.sheet(list, Avetmiss7Controller.class);
		// all the outcomes of the class, whatever their dates
		TestClient.type(export, "export_from", "");
		TestClient.type(export, "export_to", "");
		File folder = exportTo(export);

		List<String> nat080 = lines(folder, "NAT00080.txt");
		assertEquals(1, nat080.size());
		assertEquals(String.format("%-10s%-60s", student, "M9, Ann"), nat080.get(0).substring(0, 70));
		SimpleDateFormat nat = new SimpleDateFormat("ddMMyyyy");
		// The dates are built with the same ddMMyyyy pattern as the file, so the check works
		// whatever today's date is.
		assertTrue(lines(folder, "NAT00120.txt").get(0).contains(nat.format(start) + nat.format(end)));
		assertTrue(new File(folder, "NAT00010.txt").exists());
	}

	@Test
	public void m10_myobExportRemembersDate() throws Exception {
		// the MYOB template of a new install
		CayenneContext context = TestClient.context();
		// An income account with one journal transaction of 12.34 dated now, which gives the
		// export exactly one record.
		Account account = context.newObject(Account.class);
		account.setAccountCode("W38M10");
		account.setDescription("M10 account");
		account.setType(AccountType.INCOME);
		AccountTransaction transaction = context.newObject(AccountTransaction.class);
		transaction.setAccount(account);
		transaction.setAmount(new Money(new BigDecimal("12.34")));
		transaction.setTableName(AccountTransactionType.JOURNAL);
		transaction.setForeignRecordId(1L);
		transaction.setTransactionDate(new Date());
		context.commitChanges();

		MYOBExportController myob = TestClient.openWindow(ActionsHub.EXPORT_MYOB_ACTION, MYOBExportController.class);
		// The relative entry "+1" is typed, and the resulting end date is read back from the
		// controller for the later checks.
		TestClient.type(myob, MYOBExportController.EXPORT_TO, "+1");
		Date to = (Date) myob.getValueForKey(MYOBExportController.EXPORT_TO);
		File file = new File(temp(), "myob.txt");
		TestClient.answerNextChooser(file);
		TestClient.click(myob, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		String exported = read(file);
		// Each exported line holds the transaction date, account code, description and amount,
		// separated by tabs.
		assertTrue(exported, exported.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\tW38M10\tM10 account\t12.34\t"));
		// A successful export stores its end date as the last export date.
		assertEquals(to, PreferenceController.getController().getMYOBLastExportDate());

		// the next export starts where the last one ended: nothing new to export
		MYOBExportController next = open(TestClient.openWindow(ActionsHub.EXPORT_MYOB_ACTION, MYOBExportController.class));
		// A new window starts its range at the stored last export date.
		assertEquals(to, next.getValueForKey(MYOBExportController.EXPORT_FROM));
		TestClient.type(next, MYOBExportController.EXPORT_TO, "+2");
		TestClient.answerNextChooser(new File(temp(), "myob2.txt"));
		// No transaction falls after that date, so a dialog reports that nothing was exported.
		Future<String> nothing = TestClient.answerNextDialog("OK");
		TestClient.click(next, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		assertTrue(nothing.get().contains("No records to be exported."));
		// The stored date is unchanged after an export with no records.
		assertEquals(to, PreferenceController.getController().getMYOBLastExportDate());
	}

	@Test
	public void m11_trialBalanceWithBackground() throws Exception {
		// the trial balance report of a new install
		CayenneContext context = TestClient.context();
		ReportOverlay paper = overlay(context, "M11 paper");
		Account account = context.newObject(Account.class);
		account.setAccountCode("W38M11");
		account.setDescription("M11 account");
		account.setType(AccountType.ASSET);
		context.commitChanges();

		TrialBalanceController trial = open(TestClient.openWindow(ActionsHub.TRIAL_BALANCE_REPORT_ACTION, TrialBalanceController.class));
		// The save button stays disabled until a start date is given.
		assertFalse("the start date is needed", TestClient.component(trial, ViewController.CONTROL_PANEL_SAVE_PROPERTY).isEnabled());
		TestClient.type(trial, AdditionalParameters.DATERANGE_FROM.toString(), "1/1/2001 9am");
		// Choosing a background stores the overlay's primary key under the trial balance report's
		// key code.
		TestClient.choose(trial, TrialBalanceController.BACKGROUND_PROP, "M11 paper");
		assertEquals(Cayenne.longPKForObject(paper), PreferenceController.getController().getReportOverlay("ish.onCourse.trialBalance")
				.longValue());
		TestClient.click(trial, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		String text = pdfText("Trial balance-");
		// The report prints its date range parameters and the account's code.
		assertTrue(text, text.contains("Trial balance\nDATERANGE_FROM: 1 Jan 2001 09:00\nDATERANGE_TO: ") && text.contains("accountCode: W38M11"));
		// The overlay's own text in the extracted PDF text shows the background was drawn.
		assertTrue("the background is drawn: " + text, text.contains("W38 letterhead"));
	}

	@Test
	public void m12_importXml() throws Exception {
		File bad = new File(temp(), "bad.xml");
		// The second contact names a country that does not exist, so the whole file must fail.
		Files.write(bad.toPath(), ("<import><Contact><firstName>Bob</firstName><lastName>W38M12bad</lastName></Contact>"
				+ "<Contact><lastName>W38M12bad</lastName><country match=\"name\">Atlantis</country></Contact></import>").getBytes("UTF-8"));
		File good = new File(temp(), "good.xml");
		Files.write(good.toPath(), ("<import><Contact id=\"ann\"><firstName>Ann</firstName><lastName>W38M12</lastName>"
				+ "<birthDate>1990-05-01</birthDate><isStudent>true</isStudent><student.yearSchoolCompleted>2007</student.yearSchoolCompleted>"
				+ "</Contact><Course><code>W38M12</code><name>M12 course</name><isTraineeship>false</isTraineeship></Course></import>")
				.getBytes("UTF-8"));

		String refusal = importXml(bad);
		// Nothing from the bad file is kept, not even the valid first contact.
		assertTrue(refusal, refusal.contains("Nothing was imported from bad.xml") && refusal.contains("no Country has name Atlantis."));
		assertTrue(contacts("W38M12bad").isEmpty());

		// One contact and one course make two records.
		assertTrue(importXml(good).contains("2 record(s) imported from good.xml."));
		Contact ann = contacts("W38M12").get(0);
		assertEquals("Ann", ann.getFirstName());
		assertEquals(date(1990, 5, 1), ann.getBirthDate());
		// The dotted element name sets a property on the student record reached through the
		// contact.
		assertEquals(Integer.valueOf(2007), ann.getStudent().getYearSchoolCompleted());
		assertEquals("M12 course", ((Course) TestClient.context().performQuery(new SelectQuery(Course.class, ExpressionFactory.matchExp(
				Course.CODE_PROPERTY, "W38M12"))).get(0)).getName());
	}

	@Test
	public void m13_importExportedAvetmissStudents() throws Exception {
		CayenneContext context = TestClient.context();
		// The contact of the student made by avetmissData, given the fields the export writes out.
		Contact ann = avetmissData(context, "W38M13", date(2003, 3, 5), date(2003, 3, 20)).getStudent().getContact_2();
		ann.setBirthDate(date(1980, 5, 10));
		ann.setIsMale(false);
		ann.setStreet("1 Main St");
		ann.setSuburb("Sydney");
		ann.setPostcode("2000");
		context.commitChanges();
		Avetmiss6Controller export = open(TestClient.openWindow(ActionsHub.EXPORT_AVETMISS6_ACTION, Avetmiss6Controller.class));
		TestClient.type(export, "export_from", "1/3/2003");
		TestClient.type(export, "export_to", "31/3/2003");
		File folder = exportTo(export);

		// The import chooser is answered with the folder the export just wrote.
		TestClient.answerNextChooser(folder);
		Future<String> result = TestClient.answerNextDialog("OK");
		run(ActionsHub.IMPORT_AVETMISS_ACTION);
		assertTrue(result.get(), result.get().contains("1 student(s) imported."));
		List<Contact> imported = contacts("W38M13");
		// The original contact and the imported copy share the last name.
		assertEquals(2, imported.size());
		// Picks whichever of the two is not the original, whatever order the query returned them
		// in.
		Contact copy = imported.get(0).getObjectId().equals(ann.getObjectId()) ? imported.get(1) : imported.get(0);
		// The suburb comes back upper-cased, so it no longer matches what was stored for the
		// original.
		assertEquals("Ann " + date(1980, 5, 10) + " false 1 Main St SYDNEY 2000", copy.getFirstName() + " " + copy.getBirthDate() + " "
				+ copy.getIsMale() + " " + copy.getStreet() + " " + copy.getSuburb() + " " + copy.getPostcode());
		assertTrue(copy.getIsStudent());
	}

	/** Runs the menu action as a click does. */
	static void run(Action action) throws Exception {
		TestClient.onEdt(() -> {
			// The event has this class as its source and no command string, so the action runs as
			// if chosen from the menu.
			action.actionPerformed(new ActionEvent(ExportTest.class, ActionEvent.ACTION_PERFORMED, null));
			return null;
		});
	}

	/** Imports the file through the XML import of the menu. @return the message shown */
	static String importXml(File file) throws Exception {
		// Both answers are queued before the action runs, because the chooser and the result
		// dialog open during it.
		TestClient.answerNextChooser(file);
		Future<String> result = TestClient.answerNextDialog("OK");
		run(ActionsHub.IMPORT_XML_ACTION);
		return result.get();
	}

	@SuppressWarnings("unchecked")
	static List<Contact> contacts(String lastName) {
		// Finds every stored contact with that exact last name.
		return TestClient.context().performQuery(new SelectQuery(Contact.class, ExpressionFactory.matchExp(Contact.LAST_NAME_PROPERTY,
				lastName)));
	}

	/** Sets the export's folder (as its folder chooser does), exports and returns the folder the files were written into. */
	private File exportTo(ViewController export) throws Exception {
		TestClient.onEdt(() -> {
			// Sets the folder on the EDT, as the folder chooser would, so no chooser has to be
			// answered.
			export.setValueForKey("export_path", temp().getPath());
			return null;
		});
		Future<String> result = TestClient.answerNextDialog("OK");
		TestClient.click(export, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		String message = result.get();
		assertTrue(message, message.contains("The AVETMISS export files were created in "));
		// The export writes into a new folder inside temp, read as the first entry listed; this
		// relies on temp holding nothing else.
		return temp().listFiles()[0];
	}

	static List<String> lines(File folder, String name) throws Exception {
		// ISO-8859-1 maps each byte to one character, so fixed column positions in the NAT files
		// line up.
		return Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.ISO_8859_1);
	}

	static Date date(int year, int month, int day) {
		// GregorianCalendar counts months from zero, so month 3 becomes 2, which is March.
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/** A successful enrolment of a new student in a class of a new course, with an outcome from the start to the end. */
	static Enrolment avetmissData(CayenneContext context, String code, Date start, Date end) {
		Site site = context.newObject(Site.class);
		site.setName(code + " site");
		site.setIsAdministrationCentre(true);
		site.setIsShownOnWeb(false);
		site.setIsVirtual(false);
		// The class gets code "1" on a new course whose code is the given code.
		CourseClass cc = context.newObject(CourseClass.class);
		cc.setCourse(course(context, code));
		cc.setCode("1");
		cc.setStartDateTime(start);
		cc.setEndDateTime(end);
		cc.setFundingSource(ClassFundingSource.DOMESTIC_FULL_FEE);
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Ann");
		contact.setLastName(code);
		contact.setIsStudent(true);
		Enrolment enrolment = context.newObject(Enrolment.class);
		enrolment.setCourseClass(cc);
		// Enrols the student record reached through the contact after setIsStudent(true).
		enrolment.setStudent(contact.getStudent());
		enrolment.setStatus(EnrolmentStatus.SUCCESS);
		Outcome outcome = context.newObject(Outcome.class);
		outcome.setEnrolment(enrolment);
		outcome.setStartDate(start);
		outcome.setEndDate(end);
		// Nothing is committed here; the caller commits all the new objects together.
		return enrolment;
	}

	/**
	 * Always a Course template at version 1, which gives the "(v.1)" suffix the tests choose by.
	 */
	static ExportTemplate template(CayenneContext context, String keyCode, String name, String xsl) {
		ExportTemplate t = context.newObject(ExportTemplate.class);
		t.setKeyCode(keyCode);
		t.setName(name);
		t.setEntity("Course");
		t.setVersionNumber(1);
		t.setExportTemplate(xsl);
		return t;
	}

	static ExportTemplate template(CayenneContext context, String keyCode) {
		List<?> found = context.performQuery(new SelectQuery(ExportTemplate.class, ExpressionFactory.matchExp(
				ExportTemplate.KEY_CODE_PROPERTY, keyCode)));
		// Returns null when no template has the key code, and the first match otherwise.
		return found.isEmpty() ? null : (ExportTemplate) found.get(0);
	}

	/** A stylesheet writing a line "code,name" for each course. */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"text\"/><xsl:template match=\"/export\"><xsl:for-each select=\"Course\">"
			+ "<xsl:value-of select=\"code\"/>,<xsl:value-of select=\"name\"/><xsl:text>&#10;</xsl:text>"
			+ "</xsl:for-each></xsl:template></xsl:stylesheet>";

	/**
	 * Created lazily by temp() and deleted in close().
	 */
	private File temp;

	/** A temporary folder of the test, deleted afterwards. */
	File temp() throws Exception {
		// Created on first use with the prefix "w38", so repeated calls in one test share one
		// folder.
		if (temp == null) {
			temp = Files.createTempDirectory("w38").toFile();
		}
		return temp;
	}

	static String read(File file) throws Exception {
		// Reads the whole file as UTF-8, matching how the tests wrote their files.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static ReportOverlay overlay(CayenneContext context, String name) {
		ReportOverlay overlay = context.newObject(ReportOverlay.class);
		overlay.setName(name);
		// Every overlay carries the same one-page letterhead PDF.
		overlay.setOverlay(PDF);
		return overlay;
	}

	private static int rowOf(Table table, String name) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (name.equals(((ReportOverlay) table.getRow(row)).getName())) {
				return row;
			}
		}
		// Fails the test when no row carries that name.
		throw new AssertionError("no row " + name);
	}

	/** Chooses the item of the list window's cog menu (its own items and those every list has). */
	static void listCog(ListController<?> list, String item) throws Exception {
		// The menu opens in its own window, so waitFor searches every showing window until the
		// item is visible.
		TestClient.click(list, ListController.ACTION_COG);
		JMenuItem menuItem = TestClient.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JMenuItem found = w.isShowing() ? find(w, JMenuItem.class, item) : null;
				// Only a showing item is clicked, since a hidden menu may hold an item with the
				// same text.
				if (found != null && found.isShowing()) {
					return found;
				}
			}
			return null;
		});
		TestClient.onEdt(() -> {
			menuItem.doClick(0);
			return null;
		});
	}

	/** The first component of the type (and of the text, for a button) in the container. */
	static <T> T find(Component c, Class<T> type, String text) {
		// When text is given, the match is cast to AbstractButton, so text may only be used with
		// button types such as JMenuItem.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		// Depth-first and parent before children, so the first match in component order wins.
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A background: a page with the text "W38 letterhead" at its foot. */
	private static final byte[] PDF = letterhead();

	private static byte[] letterhead() {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			document.addPage(page);
			// The content stream is closed before the document is saved, so the text is written
			// into the page.
			try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
				stream.beginText();
				stream.setFont(PDType1Font.HELVETICA, 10);
				// 50 points from the left and 20 from the bottom of the A4 page, which puts the
				// text at its foot.
				stream.newLineAtOffset(50, 20);
				stream.showText("W38 letterhead");
				stream.endText();
			}
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			document.save(pdf);
			return pdf.toByteArray();
		} catch (java.io.IOException e) {
			// The checked exception is wrapped because letterhead() runs while the static field is
			// initialized.
			throw new IllegalStateException(e);
		}
	}

	static Report report(CayenneContext context, String keyCode, String entity, String name) {
		Report r = context.newObject(Report.class);
		r.setKeyCode(keyCode);
		r.setEntity(entity);
		r.setName(name);
		// Visible, so the report can be offered on the print sheet.
		r.setIsVisible(true);
		r.setVersionNumber(1);
		return r;
	}

	static Course course(CayenneContext context, String code) {
		Course course = context.newObject(Course.class);
		course.setCode(code);
		// The name follows the code, which the CSV export check in M5 depends on.
		course.setName("Course " + code);
		course.setIsTraineeship(false);
		return course;
	}

	/** The text of the newest PDF saved in the temporary folder whose name starts with the prefix, which is deleted. */
	static String pdfText(String prefix) throws Exception {
		File pdf = TestClient.waitFor(() -> {
			File newest = null;
			// Searches the system temporary directory given by java.io.tmpdir, not the test's own
			// temp folder.
			for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
				// Keeps the most recently modified match, so an older PDF with the same prefix is
				// skipped.
				if (f.getName().startsWith(prefix) && f.getName().endsWith(".pdf") && (newest == null || f.lastModified() > newest.lastModified())) {
					newest = f;
				}
			}
			return newest;
		});
		// The file is deleted in finally, so it is removed even when text extraction fails.
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		} finally {
			pdf.delete();
		}
	}
}
