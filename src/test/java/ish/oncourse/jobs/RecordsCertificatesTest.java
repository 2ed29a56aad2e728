/*
 * Covers certificate creation for achieved outcomes, the default funding source that new classes
 * pass to enrolments, refusing to cancel a voucher with a refund when no bank account is set, and
 * how refused imports and exports are reported. Every controller a test opens goes through open()
 * into the opened list, and close() disposes them after each test together with any error dialog
 * still showing. Export and import files go to a temporary directory created on first use, which
 * is deleted afterwards. Preferences a test changes are restored in finally blocks, and the
 * voucher fixture comes from ProductsTest.voucher.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.common.types.ClassFundingSource;
import ish.common.types.EnrolmentStatus;
import ish.common.types.OutcomeStatus;
import ish.common.types.ProductStatus;
import ish.common.types.QualificationType;
import ish.math.Money;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.CertificateCreationController;
import ish.oncourse.controller.entity.ClassCertificateCreationController;
import ish.oncourse.controller.entity.EnrolmentCertificateCreationController;
import ish.oncourse.controller.entity.VoucherCancellationController;
import ish.oncourse.util.export.avetmiss6.Avetmiss6Controller;
import ish.view.frame.ErrorDialog;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Certificates of achieved outcomes, the funding source of new classes, voucher refunds without a
 * bank account, refused imports and exports told in their message only.
 */
public class RecordsCertificatesTest {

	/**
	 * Preference key for the funding source that new classes take by default.
	 */
	private static final String FUNDING_SOURCE = "courseclass_default_fundingSource";

	/**
	 * Controllers to dispose after the test; open() adds to it.
	 */
	private final List<ViewController> opened = new ArrayList<ViewController>();
	/**
	 * Stays null until temp() first needs a directory, so close() deletes only what was created.
	 */
	private File temp;

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@After
	public void close() throws Exception {
		TestClient.onEdt(() -> {
			for (ViewController c : opened) {
				c.dispose();
			}
			// Closes any error dialog still showing so errorReportShown in a later test does not
			// see a leftover one.
			for (Window w : Window.getWindows()) {
				if (w instanceof ErrorDialog && w.isShowing()) {
					w.dispose();
				}
			}
			return null;
		});
		if (temp != null) {
			FileUtils.deleteDirectory(temp);
		}
		// the certificate sheet keeps the reports it first offers for the rest of the run: later tests add their own
		Field reports = CertificateCreationController.class.getDeclaredField("reports");
		// The field is private and static, so it is made accessible and set with a null receiver.
		reports.setAccessible(true);
		reports.set(null, null);
	}

	/**
	 * A certificate lists only the achieved outcomes, and is a full qualification only when every outcome is achieved;
	 * an enrolment with none achieved gets none.
	 */
	@Test
	public void certificatesOfAchievedOutcomesOnly() throws Exception {
		CayenneContext context = TestClient.context();
		CourseClass cc = vetClass(context, "R6");
		// Amy passed one unit and failed one, Bob has nothing achieved, and Cy passed one with the
		// other unset.
		enrol(context, cc, "R6Amy", OutcomeStatus.STATUS_ASSESSABLE_PASS, OutcomeStatus.STATUS_ASSESSABLE_FAIL);
		enrol(context, cc, "R6Bob", OutcomeStatus.STATUS_NOT_SET);
		Enrolment cy = enrol(context, cc, "R6Cy", OutcomeStatus.STATUS_ASSESSABLE_PASS, OutcomeStatus.STATUS_NOT_SET);
		context.commitChanges();

		ListController<?> enrolments = open(TestClient.openList(ActionsHub.OPEN_ENROLMENTS_ACTION));
		// Matches by object id because the fixture enrolment and the listed record are different
		// objects.
		TestClient.highlight(enrolments, (Enrolment e) -> e.getObjectId().equals(cy.getObjectId()));
		TestClient.cog(enrolments, "Create certificate");
		EnrolmentCertificateCreationController sheet = TestClient.sheet(enrolments, EnrolmentCertificateCreationController.class);
		Future<String> done = TestClient.answerNextDialog("OK");
		TestClient.click(sheet, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		assertTrue(done.get(), done.get().contains("1 certificate created."));
		assertCertificate("R6Cy", OutcomeStatus.STATUS_ASSESSABLE_PASS);

		ListController<?> classes = open(TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION));
		TestClient.highlight(classes, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TestClient.cog(classes, "Create certificates");
		ClassCertificateCreationController classSheet = TestClient.sheet(classes, ClassCertificateCreationController.class);
		done = TestClient.answerNextDialog("OK");
		TestClient.click(classSheet, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		// The class run certifies only Amy; Bob has nothing achieved and Cy was certified above,
		// which gives the 2 enrolments with nothing left.
		assertTrue(done.get(), done.get().contains("1 certificate created.<br>2 enrolments have no outcomes left to certify."));
		assertCertificate("R6Amy", OutcomeStatus.STATUS_ASSESSABLE_PASS);
		assertTrue(certificates("R6Bob").isEmpty());
	}

	/**
	 * A new class takes the default funding source of the preferences, and its enrolments the class's: the AVETMISS 6.1
	 * export of a class enrolled in without choosing one writes its files.
	 */
	@Test
	public void newClassTakesDefaultFundingSource() throws Exception {
		PreferenceController prefs = PreferenceController.getController();
		Object old = prefs.getValueForKey(FUNDING_SOURCE);
		// The default is set before the class is created so the new class takes it.
		prefs.setValueForKey(FUNDING_SOURCE, ClassFundingSource.DOMESTIC_FULL_FEE);
		try {
			CourseClass cc = avetmissClass("R7");
			// The enrolment, made without a funding source, ends up with the class's
			// DOMESTIC_FULL_FEE.
			assertEquals(ClassFundingSource.DOMESTIC_FULL_FEE, fetchClass("R7").getEnrolments().get(0).getFundingSource());
			String told = exportAvetmiss6(cc);
			assertTrue(told, told.contains("The AVETMISS export files were created in "));
		} finally {
			prefs.setValueForKey(FUNDING_SOURCE, old);
		}
	}

	/** Without a default bank account the refund of a voucher is refused with a message, and nothing is saved. */
	@Test
	public void voucherRefundWithoutBankAccount() throws Exception {
		PreferenceController prefs = PreferenceController.getController();
		Long oldBank = prefs.getDefaultAccountId(DefaultAccount.BANK.getPreferenceName());
		// Clears the default bank account so a refund has no account to be paid from.
		prefs.setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), null);
		try {
			ProductsTest.voucher("R8", new Money(new BigDecimal("50")));
			ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_VOUCHERS_ACTION));
			TestClient.highlight(list, (Voucher v) -> "R8".equals(v.getCode()));
			assertTrue(TestClient.cog(list, "Cancel voucher"));
			VoucherCancellationController cancel = TestClient.sheet(list, VoucherCancellationController.class);
			// Refund is ticked by default on the sheet, so saving attempts a refund.
			assertTrue((Boolean) cancel.getValueForKey(VoucherCancellationController.REFUND));
			Future<String> told = TestClient.answerNextDialog("OK");
			TestClient.click(cancel, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			assertTrue(told.get(), told.get().contains("Could not cancel voucher."));
			assertFalse("no error report is offered", errorReportShown());
			List<?> saved = TestClient.context().performQuery(new SelectQuery(Voucher.class, ExpressionFactory.matchExp(
					Voucher.CODE_PROPERTY, "R8")));
			// The voucher is still ACTIVE, showing the refused cancellation changed nothing.
			assertEquals(ProductStatus.ACTIVE, ((Voucher) saved.get(0)).getStatus());
		} finally {
			prefs.setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), oldBank);
		}
	}

	/**
	 * An impossible date is refused; a refused import and an AVETMISS export of missing data are told in their message,
	 * with no error report offered.
	 */
	@Test
	public void userMistakesToldInTheirMessageOnly() throws Exception {
		File file = new File(temp(), "r9.xml");
		// 30 February is not a real date, so the whole import must be refused.
		Files.write(file.toPath(), ("<import><Contact><firstName>Ann</firstName><lastName>R9</lastName>"
				+ "<birthDate>1990-02-30</birthDate></Contact></import>").getBytes("UTF-8"));
		String told = ExportTest.importXml(file);
		// The message escapes the angle brackets of the element name as &lt; and &gt;.
		assertTrue(told, told.contains("Nothing was imported from r9.xml: &lt;birthDate&gt;: 1990-02-30 is no Date."));
		assertTrue(ExportTest.contacts("R9").isEmpty());
		assertFalse("no error report is offered for the import", errorReportShown());

		PreferenceController prefs = PreferenceController.getController();
		Object old = prefs.getValueForKey(FUNDING_SOURCE);
		// With no default funding source, the new class and its enrolment lack one, so the export
		// fails.
		prefs.setValueForKey(FUNDING_SOURCE, null);
		try {
			told = exportAvetmiss6(avetmissClass("R9"));
			assertTrue(told, told.contains("There was an error in the AVETMISS export due to invalid or missing data."));
			assertFalse("no error report is offered for the export", errorReportShown());
		} finally {
			prefs.setValueForKey(FUNDING_SOURCE, old);
		}
	}

	/**
	 * Registers the controller for disposal in close() and hands back the same one.
	 */
	private <T extends ViewController> T open(T controller) {
		opened.add(controller);
		return controller;
	}

	private File temp() throws Exception {
		// Created once per test under the prefix "r17" and reused by later calls.
		if (temp == null) {
			temp = Files.createTempDirectory("r17").toFile();
		}
		return temp;
	}

	/**
	 * Reports whether any error dialog is currently showing, checked on the EDT.
	 */
	private static boolean errorReportShown() throws Exception {
		return TestClient.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ErrorDialog && w.isShowing()) {
					return true;
				}
			}
			return false;
		});
	}

	/** A class of a new VET course sufficient for a new qualification. */
	private static CourseClass vetClass(CayenneContext context, String code) {
		Qualification q = context.newObject(Qualification.class);
		q.setNationalCode("Q" + code);
		q.setTitle("Certificate " + code);
		q.setType(QualificationType.QUALIFICATION_TYPE);
		q.setIsOffered(true);
		Course course = context.newObject(Course.class);
		course.setCode(code);
		course.setName("Course " + code);
		course.setIsVET(true);
		course.setIsSufficientForQualification(true);
		course.setQualification(q);
		return currentClass(context, course);
	}

	/** A new class of the course that started yesterday and ends in ten days. */
	private static CourseClass currentClass(CayenneContext context, Course course) {
		CourseClass cc = context.newObject(CourseClass.class);
		cc.setCourse(course);
		cc.setCode("1");
		// One day is 86,400,000 ms, so the class started a day ago and ends 864,000,000 ms from
		// now.
		cc.setStartDateTime(new Date(System.currentTimeMillis() - 86400000L));
		cc.setEndDateTime(new Date(System.currentTimeMillis() + 10 * 86400000L));
		return cc;
	}

	/** A successful enrolment of a new student, with an outcome of a new module for each status. */
	private static Enrolment enrol(CayenneContext context, CourseClass cc, String lastName, OutcomeStatus... statuses) {
		Contact student = context.newObject(Contact.class);
		student.setFirstName("Student");
		student.setLastName(lastName);
		student.setIsStudent(true);
		Enrolment enrolment = context.newObject(Enrolment.class);
		enrolment.setCourseClass(cc);
		enrolment.setStudent(student.getStudent());
		enrolment.setStatus(EnrolmentStatus.SUCCESS);
		// Gives each outcome its own module, named by last name and index (R6AmyM0, R6AmyM1), so
		// module codes never repeat across students.
		for (int i = 0; i < statuses.length; i++) {
			Module m = context.newObject(Module.class);
			m.setNationalCode(lastName + "M" + i);
			m.setTitle("Unit " + lastName + i);
			m.setIsModule(false);
			m.setIsOffered(true);
			m.setNominalHours(BigDecimal.TEN);
			Outcome outcome = context.newObject(Outcome.class);
			outcome.setEnrolment(enrolment);
			outcome.setModule(m);
			outcome.setStatus(statuses[i]);
		}
		return enrolment;
	}

	@SuppressWarnings("unchecked")
	private static List<Certificate> certificates(String lastName) {
		return TestClient.context().performQuery(new SelectQuery(Certificate.class, ExpressionFactory.matchExp(
				Certificate.STUDENT_LAST_NAME_PROPERTY, lastName)));
	}

	/** The student has one certificate, not a full qualification, listing one outcome of the status. */
	private static void assertCertificate(String lastName, OutcomeStatus status) {
		List<Certificate> found = certificates(lastName);
		// Expects exactly one certificate, not a full qualification, holding a single outcome with
		// the given status.
		assertEquals(1, found.size());
		assertFalse("not a full qualification", found.get(0).getIsQualification());
		assertEquals(1, found.get(0).getOutcomes().size());
		assertEquals(status, found.get(0).getOutcomes().get(0).getStatus());
	}

	/** A new class of a new course with an enrolment and an outcome, none given a funding source. */
	private static CourseClass avetmissClass(String code) {
		CayenneContext context = TestClient.context();
		Course course = context.newObject(Course.class);
		course.setCode(code);
		course.setName("Course " + code);
		course.setIsTraineeship(false);
		CourseClass cc = currentClass(context, course);
		// enrol() is called with no statuses here, so this single outcome, with no module and the
		// class's dates, is the enrolment's only one.
		Outcome outcome = context.newObject(Outcome.class);
		outcome.setEnrolment(enrol(context, cc, code));
		outcome.setStartDate(cc.getStartDateTime());
		outcome.setEndDate(cc.getEndDateTime());
		context.commitChanges();
		return cc;
	}

	private static CourseClass fetchClass(String code) {
		// Returns the first class of the course with that code; each fixture course has only one.
		return (CourseClass) TestClient.context().performQuery(new SelectQuery(CourseClass.class, ExpressionFactory.matchExp(
				"course.code", code))).get(0);
	}

	/** Runs the AVETMISS 6.1 export of the class from the class list. @return the message it ends with */
	private String exportAvetmiss6(CourseClass cc) throws Exception {
		ListController<?> list = open(TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION));
		TestClient.highlight(list, (CourseClass c) -> c.getObjectId().equals(cc.getObjectId()));
		TestClient.cog(list, "AVETMISS 6.1 export");
		Avetmiss6Controller export = TestClient.sheet(list, Avetmiss6Controller.class);
		// Empty from and to dates are typed so the export is not limited to a date range.
		TestClient.type(export, "export_from", "");
		TestClient.type(export, "export_to", "");
		TestClient.onEdt(() -> {
			// The export path is set directly on the controller, on the EDT, so the files go to
			// the test's temporary directory.
			export.setValueForKey("export_path", temp().getPath());
			return null;
		});
		// The answer is registered before saving so the closing message is captured and returned.
		Future<String> told = TestClient.answerNextDialog("OK");
		TestClient.click(export, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		return told.get();
	}
}
