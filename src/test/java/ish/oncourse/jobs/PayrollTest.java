/*
 * Exercises tutor pay, payslips, tutor roles with pay rates, class budget items and the class fee
 * through the client's lists and editors. Tests seed records straight into TestClient's context
 * with the courseClass and payslip helpers, each under its own course code or name. They then
 * drive the windows and read the result back with cost, fresh or a query. Tab switching walks the
 * editor's Swing tree with all. Several tests check that actions are refused without a licence,
 * catching the dialog text through answerNextDialog.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.common.types.AccountType;
import ish.common.types.ClassCostFlowType;
import ish.common.types.ClassCostRepetitionType;
import ish.common.types.PayslipStatus;
import ish.math.Money;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.classcost.ClassCostEditController;
import ish.oncourse.controller.classcost.ExpenseClassCostEditController;
import ish.oncourse.controller.classcost.FeeIncomeClassCostEditController;
import ish.oncourse.controller.classcost.WagesClassCostEditController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.PayRateEditController;
import ish.oncourse.controller.payslip.PayslipCustomPaylinesController;
import ish.oncourse.controller.payslip.PayslipEditController;
import ish.oncourse.controller.payslip.PayslipPayLineController;
import ish.view.components.LabelComponent;
import ish.view.components.TabbedPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * G1-G7: tutor pay, payslips, tutor roles and pay rates, class budget items, the class fee.
 */
public class PayrollTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@Test
	public void g1_generateTutorPayRefusedWithoutLicence() throws Exception {
		// The class exists only so the list has a G1 record to highlight.
		courseClass("G1");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		TestClient.highlight(list, (CourseClass c) -> "G1".equals(c.getCourse().getCode()));
		// The dialog answer is set up before the menu item that raises the dialog, and the future
		// yields the dialog's text for the assertion.
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.cog(list, "Generate tutor pay for 1 class...");
		assertTrue(refusal.get(), refusal.get().contains("not available with your current license"));
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g6_addExpenseBudgetItem() throws Exception {
		courseClass("G6");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (CourseClass c) -> "G6".equals(c.getCourse().getCode()));
		// The add button sits on the Budget tab, so that tab is selected before it is clicked.
		selectTab(editor, "Budget");
		TestClient.click(editor, ClassEditController.CLASS_COST_ADD_BUTTON);
		TestClient.clickMenuItem("Expense/Cost");
		ExpenseClassCostEditController cost = TestClient.sheet(editor, ExpenseClassCostEditController.class);
		TestClient.type(cost, "description", "Room hire G6");
		TestClient.type(cost, "displayed_amount", "120");
		// The cost sheet is saved into the class editor first and the editor then saves the class,
		// so both saves come before the cost is queried.
		TestClient.save(cost);
		TestClient.save(editor);
		// cost needs exactly one expense for G6; the income cost that courseClass adds has another
		// flow type and does not match.
		ClassCost saved = cost("G6", ClassCostFlowType.EXPENSE);
		assertEquals("Room hire G6", saved.getDescription());
		assertEquals(money("120"), saved.getPerUnitAmountExTax());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g5_payRateDateMustBeUnique() throws Exception {
		CayenneContext context = TestClient.context();
		DefinedTutorRole role = context.newObject(DefinedTutorRole.class);
		role.setName("Trainer G5U");
		PayRate rate = context.newObject(PayRate.class);
		rate.setDefinedTutorRole(role);
		rate.setType(ClassCostRepetitionType.PER_SESSION);
		rate.setRate(money("60"));
		rate.setValidFrom(new java.text.SimpleDateFormat("d/M/yy").parse("1/7/24"));
		// The first rate is committed before the editor opens, so the second rate is checked
		// against a stored one.
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TUTOR_ROLE_WAGES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (DefinedTutorRole r) -> "Trainer G5U".equals(r.getName()));
		TestClient.click(editor, "payRates");
		PayRateEditController second = TestClient.sheet(editor, PayRateEditController.class);
		TestClient.choose(second, "type", ClassCostRepetitionType.PER_SESSION.getDisplayName());
		TestClient.type(second, "rate", "65");
		// Typing the first rate's own valid-from date should make validation report a duplicate;
		// processValidation runs on the event thread and its failures are read as text.
		TestClient.type(second, "validFrom", "1/7/24");
		assertTrue(TestClient.onEdt(() -> {
			second.processValidation();
			return second.getValidationResult().getFailures().toString();
		}).contains("The valid from date must be unique for this role."));
		// A later date clears the failure, both rates then save, and the role ends with two.
		TestClient.type(second, "validFrom", "1/7/25");
		TestClient.save(second);
		TestClient.save(editor);
		assertEquals(2, fresh(role).getPayRates().size());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g6_addWagesOfTutor() throws Exception {
		CourseClass cc = courseClass("G6W");
		CayenneContext context = TestClient.context();
		DefinedTutorRole role = context.newObject(DefinedTutorRole.class);
		role.setName("Assessor G6W");
		PayRate rate = context.newObject(PayRate.class);
		rate.setDefinedTutorRole(role);
		rate.setType(ClassCostRepetitionType.PER_SESSION);
		rate.setRate(money("80"));
		// 24L × 3600 × 1000 is one day in milliseconds, so the rate has been valid since yesterday
		// and applies now.
		rate.setValidFrom(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		Contact tutor = context.newObject(Contact.class);
		tutor.setFirstName("Tutor");
		tutor.setLastName("TutorG6W");
		tutor.setIsTutor(true);
		CourseClassTutor tutorRole = context.newObject(CourseClassTutor.class);
		// The class was committed by courseClass; localObject gives it in this context so the
		// tutor link joins the same commit.
		tutorRole.setCourseClass((CourseClass) context.localObject(cc));
		tutorRole.setTutor(tutor.getTutor());
		tutorRole.setDefinedTutorRole(role);
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (CourseClass c) -> "G6W".equals(c.getCourse().getCode()));
		selectTab(editor, "Budget");
		TestClient.click(editor, ClassEditController.CLASS_COST_ADD_BUTTON);
		TestClient.clickMenuItem("Wage");
		// The test expects the seeded tutor's name as a menu item under Wage.
		TestClient.clickMenuItem(tutor.getName(false));
		WagesClassCostEditController wages = TestClient.sheet(editor, WagesClassCostEditController.class);
		// The label is expected to join the tutor's name and the role name in brackets, and the
		// saved wages to take the role's rate of 80 per session and the tutor as contact.
		assertEquals("Wages for " + tutor.getName(false) + " (Assessor G6W)", TestClient.text(wages, ClassCostEditController.MAIN_LABEL_KEY));
		TestClient.save(wages);
		TestClient.save(editor);
		ClassCost saved = cost("G6W", ClassCostFlowType.WAGES);
		assertEquals(money("80"), saved.getPerUnitAmountExTax());
		assertEquals(ClassCostRepetitionType.PER_SESSION, saved.getRepetitionType());
		assertEquals("TutorG6W", saved.getContact_2().getLastName());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g6_budgetLicenceRefusesThirdItem() throws Exception {
		CourseClass cc = courseClass("G6L");
		CayenneContext context = TestClient.context();
		// courseClass already gives the class an income cost, so with this committed expense the
		// class holds two budget items and the add button asks for a third.
		ClassCost expense = context.newObject(ClassCost.class);
		expense.setCourseClass((CourseClass) context.localObject(cc));
		expense.setFlowType(ClassCostFlowType.EXPENSE);
		expense.setRepetitionType(ClassCostRepetitionType.FIXED);
		expense.setPerUnitAmountExTax(money("10"));
		expense.setIsSunk(Boolean.FALSE);
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (CourseClass c) -> "G6L".equals(c.getCourse().getCode()));
		selectTab(editor, "Budget");
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(editor, ClassEditController.CLASS_COST_ADD_BUTTON);
		assertTrue(refusal.get(), refusal.get().contains("budgeting feature is limited"));
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g7_editClassFeeFromLink() throws Exception {
		courseClass("G7");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_COURSE_CLASSES_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (CourseClass c) -> "G7".equals(c.getCourse().getCode()));
		LabelComponent link = (LabelComponent) TestClient.component(editor, ClassEditController.EDIT_FEE_LINK);
		TestClient.onEdt(() -> {
			// A single button-one click at (2, 2) is dispatched straight to the fee link label on
			// the event thread, which is expected to open the fee sheet.
			link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false,
					MouseEvent.BUTTON1));
			return null;
		});
		FeeIncomeClassCostEditController fee = TestClient.sheet(editor, FeeIncomeClassCostEditController.class);
		TestClient.type(fee, "perUnitAmountExTax", "250");
		TestClient.save(fee);
		TestClient.save(editor);
		CourseClass saved = (CourseClass) Cayenne.objectForQuery(TestClient.context(),
				new SelectQuery(CourseClass.class, ExpressionFactory.matchExp("course.code", "G7")));
		// Both the class fee and its income cost are expected to move from the 100 set by
		// courseClass to 250.
		assertEquals(money("250"), saved.getFeeExGst());
		assertEquals(money("250"), cost("G7", ClassCostFlowType.INCOME).getPerUnitAmountExTax());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g2_g3_browseAndMarkPayslips() throws Exception {
		Payslip first = payslip("TutorG2a", null);
		Payslip second = payslip("TutorG2b", null);
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_PAYSLIPS_ACTION);
		TestClient.highlight(list, (Payslip p) -> p.getId().equals(second.getId()));
		// Approving the second payslip should succeed; the next highlight also requires its
		// approved flag, so the row used afterwards carries the change.
		assertTrue(TestClient.cog(list, "Mark 1 tutor pay as approved"));
		TestClient.highlight(list, (Payslip p) -> p.getId().equals(second.getId()) && p.getIsApproved());
		// Once approved, the completed item is expected not to act on that payslip.
		assertFalse(TestClient.cog(list, "Mark 1 tutor pay as completed"));
		TestClient.highlight(list, (Payslip p) -> p.getId().equals(first.getId()));
		// The first payslip is finalised, after which neither approving it nor deleting it is
		// expected to be available.
		assertTrue(TestClient.cog(list, "Finalise 1 tutor pay"));
		TestClient.highlight(list, (Payslip p) -> p.getId().equals(first.getId()) && p.getIsFinalised());
		assertFalse(TestClient.cog(list, "Mark 1 tutor pay as approved"));
		// The component under the delete key is a container, and its first child's enabled state
		// is what gets checked.
		assertFalse(TestClient.onEdt(() -> TestClient.component(list, ListController.ACTION_DELETE).getComponent(0).isEnabled()));
		// fresh looks both payslips up again by key, so the statuses come from the context.
		assertEquals(PayslipStatus.APPROVED, fresh(second).getStatus());
		assertEquals(PayslipStatus.FINALISED, fresh(first).getStatus());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g4_editPayslipWithCustomLine() throws Exception {
		// With a course code the payslip already holds one pay line budgeted at 1 × 50.
		Payslip payslip = payslip("TutorG4", "G4");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_PAYSLIPS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Payslip p) -> p.getId().equals(payslip.getId()));
		TestClient.click(editor, PayslipEditController.ADD_PAY_LINE_BUTTON);
		// The search runs on the event thread and returns null until a custom pay-line controller
		// with a showing view exists; waitFor takes that result as the new line.
		PayslipPayLineController line = TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (ViewController group : editor.getChildControllers()) {
				if (group instanceof PayslipCustomPaylinesController) {
					for (ViewController c : group.getChildControllers()) {
						if (c instanceof PayslipPayLineController && c.getEditView() != null && c.getEditView().isShowing()) {
							return (PayslipPayLineController) c;
						}
					}
				}
			}
			return null;
		}));
		TestClient.type(line, "description", "Marking G4");
		TestClient.type(line, "quantity", "2");
		TestClient.type(line, "value", "30");
		// a new line disabled and enabled again is saved with its values
		TestClient.click(line, PayslipPayLineController.IS_ENABLED_KEY);
		TestClient.click(line, PayslipPayLineController.IS_ENABLED_KEY);
		TestClient.save(editor);
		Payslip saved = fresh(payslip);
		// Two lines, the seeded 1 × 50 and the typed 2 × 30, give the expected total of 50 + 60 =
		// 110.
		assertEquals(2, saved.getPaylines().size());
		assertEquals(money("110"), saved.getTotal());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g4_finalisedPayslipIsLocked() throws Exception {
		Payslip payslip = payslip("TutorG4F", "G4F");
		CayenneContext context = TestClient.context();
		((Payslip) context.localObject(payslip)).setIsFinalised(true);
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_PAYSLIPS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Payslip p) -> p.getId().equals(payslip.getId()));
		// A locked payslip shows as a disabled save control and a hidden add-line button.
		assertFalse(TestClient.onEdt(() -> TestClient.component(editor, ViewController.CONTROL_PANEL_SAVE_PROPERTY).getComponent(0)
				.isEnabled()));
		assertFalse(TestClient.onEdt(() -> TestClient.component(editor, PayslipEditController.ADD_PAY_LINE_BUTTON).isVisible()));
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void g5_tutorRoleWithPayRate() throws Exception {
		CayenneContext context = TestClient.context();
		// account only registers the expense account, so it is committed here to be selectable
		// when the role editor opens.
		account(context, AccountType.EXPENSE, "G5-E");
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_TUTOR_ROLE_WAGES_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "Lecturer G5");
		// The choice label is the account's description and then its code, as account builds them:
		// Account G5-E followed by G5-E.
		TestClient.choose(editor, "expenseAccount", "Account G5-E G5-E");
		TestClient.click(editor, "payRates");
		PayRateEditController rate = TestClient.sheet(editor, PayRateEditController.class);
		TestClient.choose(rate, "type", ClassCostRepetitionType.PER_TIMETABLED_HOUR.getDisplayName());
		TestClient.type(rate, "rate", "45");
		TestClient.save(rate);
		TestClient.save(editor);
		DefinedTutorRole saved = (DefinedTutorRole) Cayenne.objectForQuery(TestClient.context(), new SelectQuery(DefinedTutorRole.class,
				ExpressionFactory.matchExp("name", "Lecturer G5")));
		assertEquals("G5-E", saved.getExpenseAccount().getAccountCode());
		PayRate payRate = saved.getPayRates().get(0);
		assertEquals(money("45"), payRate.getRate());
		assertEquals(ClassCostRepetitionType.PER_TIMETABLED_HOUR, payRate.getType());
		// No valid-from date is typed, so the saved rate is expected to carry one earlier than
		// now.
		assertTrue(payRate.getValidFrom().before(new java.util.Date()));
		TestClient.onEdt(() -> list.dispose());
	}

	private static void selectTab(EditController<?> editor, String tab) throws Exception {
		// Takes the first TabbedPanel in a depth-first walk of the editor's view; indexOfTab finds
		// the tab by its title.
		TabbedPanel tabs = all(editor.getEditView(), TabbedPanel.class).get(0);
		TestClient.onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab(tab));
			return null;
		});
	}

	/**
	 * Collects matches depth first, the component itself before its children, so index 0 is the
	 * outermost match.
	 */
	private static <T> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/**
	 * Only registers the account in the context; callers commit it.
	 */
	private static Account account(CayenneContext context, AccountType type, String code) {
		Account account = context.newObject(Account.class);
		account.setType(type);
		account.setAccountCode(code);
		account.setDescription("Account " + code);
		return account;
	}

	private static Money money(String amount) {
		return new Money(new BigDecimal(amount));
	}

	/**
	 * Matches on course code and flow type and fails unless exactly one cost matches, which holds
	 * while each test uses its own course code.
	 */
	private static ClassCost cost(String course, ClassCostFlowType type) {
		List<?> found = TestClient.context().performQuery(new SelectQuery(ClassCost.class, ExpressionFactory.matchExp(
				"courseClass.course.code", course).andExp(ExpressionFactory.matchExp(ClassCost.FLOW_TYPE_PROPERTY, type))));
		assertEquals(1, found.size());
		return (ClassCost) found.get(0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends PersistentObjectI> T fresh(T record) {
		// Looks the record up again by its long primary key in the test context, so assertions run
		// after windows have saved; the record must be committed to have that key.
		return (T) Cayenne.objectForPK(TestClient.context(), record.getClass(), Cayenne.longPKForObject((Persistent) record));
	}

	/** A completed tutor pay for a new tutor; with a course code, it pays 50 of the wages of a new class of it. */
	private static Payslip payslip(String tutor, String course) {
		// Without a course the payslip has only its tutor contact; with one it also gets a fixed
		// wages cost of 50 for that tutor and a pay line budgeted at quantity 1 and 50. Everything
		// commits in one call.
		CourseClass cc = course == null ? null : courseClass(course);
		CayenneContext context = TestClient.context();
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Tutor");
		contact.setLastName(tutor);
		contact.setIsTutor(true);
		Payslip payslip = context.newObject(Payslip.class);
		payslip.setContact(contact);
		if (cc != null) {
			ClassCost wages = context.newObject(ClassCost.class);
			// The class from courseClass is brought into this context so the wages cost can point
			// at it.
			wages.setCourseClass((CourseClass) context.localObject(cc));
			wages.setFlowType(ClassCostFlowType.WAGES);
			wages.setRepetitionType(ClassCostRepetitionType.FIXED);
			wages.setContact(contact);
			wages.setPerUnitAmountExTax(money("50"));
			wages.setIsSunk(Boolean.FALSE);
			PayLine line = context.newObject(PayLine.class);
			line.setPayslip(payslip);
			line.setClassCost(wages);
			line.setDescription("Wages " + course);
			line.setDateFor(new java.util.Date());
			line.setBudget(BigDecimal.ONE, money("50"));
		}
		context.commitChanges();
		return payslip;
	}

	/** A class of a new course of the code, with its student fee of 100. */
	private static CourseClass courseClass(String code) {
		// Each call makes a new course, class, tax and two accounts keyed by the code, so G7 gives
		// tax G7 and accounts G7-L and G7-A.
		CayenneContext context = TestClient.context();
		Course course = context.newObject(Course.class);
		course.setName("Course " + code);
		course.setCode(code);
		CourseClass cc = context.newObject(CourseClass.class);
		cc.setCourse(course);
		cc.setCode("1");
		cc.setFeeExGst(money("100"));
		// 10L × 24 × 3600 × 1000 ms puts the start ten days ahead and the end one day after it, so
		// the class lies in the future.
		cc.setStartDateTime(new java.util.Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000));
		cc.setEndDateTime(new java.util.Date(System.currentTimeMillis() + 11L * 24 * 3600 * 1000));
		ClassCost fee = context.newObject(ClassCost.class);
		fee.setCourseClass(cc);
		fee.setFlowType(ClassCostFlowType.INCOME);
		fee.setRepetitionType(ClassCostRepetitionType.PER_ENROLMENT);
		fee.setDescription("Student fee");
		fee.setInvoiceToStudent(Boolean.TRUE);
		fee.setPayableOnEnrolment(Boolean.TRUE);
		fee.setIsSunk(Boolean.FALSE);
		// The per-enrolment income cost equals the class fee of 100, and one zero-rate tax serves
		// both the fee and the class.
		fee.setPerUnitAmountExTax(money("100"));
		Tax tax = context.newObject(Tax.class);
		tax.setTaxCode(code);
		tax.setRate(BigDecimal.ZERO);
		tax.setPayableToAccount(account(context, AccountType.LIABILITY, code + "-L"));
		tax.setReceivableFromAccount(account(context, AccountType.ASSET, code + "-A"));
		fee.setTax(tax);
		cc.setTax(tax);
		context.commitChanges();
		return cc;
	}
}
