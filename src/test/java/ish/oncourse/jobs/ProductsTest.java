/*
 * Drives the client's product screens end to end through TestClient. Each test builds its records
 * with the static helpers at the end of the class in the shared TestClient.context() and commits
 * them. It then opens a list from an ActionsHub action, works on records through cog menu items,
 * sheets and editors, and reads the saved result back through the same context. Preferences a test
 * changes, such as the mail host, sender or default bank account, are put back in finally blocks.
 * Each test keys its records by its own code, SKU or name (F1, F4R, PROMOF10 and so on), because
 * the record lookup helper demands exactly one match.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.common.types.AccountType;
import ish.common.types.DiscountType;
import ish.common.types.ExpiryType;
import ish.common.types.PaymentSource;
import ish.common.types.ProductStatus;
import ish.math.Money;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.CorporatePass;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.AddClassController;
import ish.oncourse.searchtree.SearchTreeNode;
import ish.oncourse.controller.entity.CorporatePassEditController;
import ish.oncourse.controller.entity.DiscountMembershipEditController;
import ish.oncourse.controller.entity.VoucherAddCourseController;
import ish.oncourse.controller.entity.VoucherCancellationController;
import ish.oncourse.controller.entity.VoucherProductEditController;
import ish.oncourse.view.entity.ConcessionTypeDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import javax.swing.JButton;
import javax.swing.JTable;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * F1-F13: vouchers, voucher types, memberships, products, discounts, concession types, corporate passes.
 */
public class ProductsTest {

	/**
	 * Runs before every test, so each one opens its screens as an administrator.
	 */
	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	@Test
	public void f1_f2_browseAndViewVoucher() throws Exception {
		// The voucher is worth 50 and is sold to a contact whose last name is the code, which is
		// why the contact field shows "F1".
		Voucher v = voucher("F1", money("50"));
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_VOUCHERS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (Voucher r) -> "F1".equals(r.getCode()));
		assertEquals("F1", TestClient.text(editor, "code"));
		assertEquals("Active", TestClient.text(editor, "status_string"));
		assertEquals("F1", TestClient.text(editor, "invoiceLine.invoice.contact"));
		// Only the trailing amount is checked, so whatever is formatted ahead of it does not
		// matter.
		assertTrue(TestClient.text(editor, "invoiceLine.priceEachExTax").endsWith("50.00"));
		// The remaining value equals the full 50 because voucher() sets the redemption value to
		// the face value.
		assertEquals(money("50").toString(), TestClient.text(editor, "value_remaining_string"));
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f3_resendVoucherCode() throws Exception {
		voucher("F3", money("20"));
		// The old mail settings are read first so the finally block can restore them after they
		// are pointed at the local host.
		PreferenceController prefs = PreferenceController.getController();
		Object host = prefs.getValueForKey("email.smtphost");
		Object from = prefs.getValueForKey("email.from");
		prefs.setValueForKey("email.smtphost", "localhost");
		prefs.setValueForKey("email.from", "college@example.com");
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_VOUCHERS_ACTION);
		try {
			TestClient.highlight(list, (Voucher r) -> "F3".equals(r.getCode()));
			// The answer is registered before the cog click so the dialog the action opens gets
			// "OK" pressed; the future's text is what gets checked.
			Future<String> answer = TestClient.answerNextDialog("OK");
			assertTrue(TestClient.cog(list, "Resend voucher code by email"));
			// The dialog text also serves as the assertion message, so a failure shows what was
			// actually said.
			assertTrue(answer.get(), answer.get().contains("sent"));
		} finally {
			prefs.setValueForKey("email.smtphost", host);
			prefs.setValueForKey("email.from", from);
			TestClient.onEdt(() -> list.dispose());
		}
	}

	@Test
	public void f4_cancelVoucherWithRefund() throws Exception {
		Voucher v = voucher("F4", money("50"));
		CayenneContext context = TestClient.context();
		// Sets up a zero-rate tax F4, an income account and an asset account, and commits them
		// before the sheet opens so its choosers can list them.
		tax(context, "F4", "0");
		account(context, AccountType.INCOME, "F4-I");
		Account bank = account(context, AccountType.ASSET, "F4-B");
		context.commitChanges();
		PreferenceController prefs = PreferenceController.getController();
		Long oldBank = prefs.getDefaultAccountId(DefaultAccount.BANK.getPreferenceName());
		// The new asset account becomes the default bank account for the refund; the previous id
		// is restored in finally.
		prefs.setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), bank.getId());
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_VOUCHERS_ACTION);
		try {
			TestClient.highlight(list, (Voucher r) -> "F4".equals(r.getCode()));
			assertTrue(TestClient.cog(list, "Cancel voucher"));
			VoucherCancellationController cancel = TestClient.sheet(list, VoucherCancellationController.class);
			TestClient.click(cancel, VoucherCancellationController.RETAIN);
			// A fee of 5 is retained at the zero-rate F4 tax, so the refund is not reduced by any
			// tax.
			TestClient.type(cancel, VoucherCancellationController.CANCELLATION_FEE, "5");
			TestClient.choose(cancel, VoucherCancellationController.CANCELLATION_FEE_TAX, "F4");
			// The account choice reads "Fees F4-I" because account() gives every account the
			// description "Fees" ahead of its code.
			TestClient.choose(cancel, VoucherCancellationController.CANCELLATION_FEE_ACCOUNT, "Fees F4-I");
			TestClient.click(cancel, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			// Waits until the sheet has left the list's child controllers, meaning the save
			// finished, before reading the database.
			TestClient.waitFor(() -> !list.getChildControllers().contains(cancel));
			assertEquals(ProductStatus.CANCELLED, fresh(v).getStatus());
			Invoice refund = (Invoice) find(Invoice.class, "description", "Refund for voucher : F4");
			// The refund is the 50 paid less the 5 fee, so the refund invoice totals -45.
			assertEquals(money("-45"), refund.getTotal());
		} finally {
			prefs.setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), oldBank);
			TestClient.onEdt(() -> list.dispose());
		}
	}

	@Test
	public void f4_cancelRules() throws Exception {
		Voucher used = voucher("F4R", money("50"));
		CayenneContext context = TestClient.context();
		((Voucher) context.localObject(used)).setRedemptionValue(money("20"));
		Voucher redeemed = (Voucher) context.localObject(voucher("F4C", money("50")));
		// The second voucher is marked REDEEMED so that cancelling it can be refused.
		redeemed.setStatus(ProductStatus.REDEEMED);
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_VOUCHERS_ACTION);
		// Ticks the Redeemed filter in the search tree so that F4C can be highlighted in the list.
		tick(list, "Redeemed");
		TestClient.highlight(list, (Voucher r) -> "F4C".equals(r.getCode()));
		Future<String> refusal = TestClient.answerNextDialog("OK");
		// The cog result is not asserted here; the refusal dialog is what proves the outcome.
		TestClient.cog(list, "Cancel voucher");
		assertTrue(refusal.get(), refusal.get().contains("not active"));

		TestClient.highlight(list, (Voucher r) -> "F4R".equals(r.getCode()));
		TestClient.cog(list, "Cancel voucher");
		VoucherCancellationController cancel = TestClient.sheet(list, VoucherCancellationController.class);
		assertTrue(TestClient.text(cancel, VoucherCancellationController.VOUCHER_MESSAGE).contains("partially redeemed"));
		// For a partly redeemed voucher the refund option must be disabled, which is read on the
		// EDT.
		assertFalse(TestClient.onEdt(() -> TestClient.component(cancel, VoucherCancellationController.REFUND).isEnabled()));
		TestClient.click(cancel, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		TestClient.waitFor(() -> ProductStatus.CANCELLED.equals(fresh(used).getStatus()));
		// Exactly one invoice for contact F4R means only the sale invoice from voucher() exists,
		// so this cancellation added no refund invoice.
		assertEquals(1, TestClient.context().performQuery(new SelectQuery(Invoice.class, ExpressionFactory.matchExp(
				"contact.lastName", "F4R"))).size());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f5_voucherTypes() throws Exception {
		voucher("F5", money("100"));
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_VOUCHER_PRODUCTS_ACTION);
		// Pressing New on voucher types must be refused with a licence message, so the answer is
		// registered first.
		Future<String> refusal = TestClient.answerNextDialog("OK");
		TestClient.click(list, ListController.ACTION_NEW);
		assertTrue(refusal.get(), refusal.get().contains("license does not allow"));
		// Edits the F5 product that voucher() created instead of a new one.
		EditController<?> editor = TestClient.openRecord(list, (VoucherProduct p) -> "F5".equals(p.getSku()));
		TestClient.type(editor, "expiryDays", "30");
		TestClient.type(editor, "priceExTax", "90");
		TestClient.type(editor, "value", "120");
		TestClient.save(editor);
		VoucherProduct saved = (VoucherProduct) find(VoucherProduct.class, "sku", "F5");
		assertEquals(Integer.valueOf(30), saved.getExpiryDays());
		assertEquals(money("90"), saved.getPriceExTax());
		assertEquals(money("120"), saved.getValue());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f6_addRedeemableCourse() throws Exception {
		CayenneContext context = TestClient.context();
		// The voucher product is not committed on its own; the commit below saves it together with
		// the course.
		voucherProduct(context, "F6", money("100"));
		Course course = context.newObject(Course.class);
		course.setName("Course F6");
		course.setCode("F6");
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_VOUCHER_PRODUCTS_ACTION);
		EditController<?> editor = TestClient.openRecord(list, (VoucherProduct p) -> "F6".equals(p.getSku()));
		// Chooses the redeem type labelled "enrolment in" before courses are added to the
		// redemption list.
		TestClient.choose(editor, VoucherProductEditController.REDEEM_TYPE_PROPERTY, "enrolment in");
		TestClient.click(editor, "redemptionCourses");
		VoucherAddCourseController add = TestClient.sheet(editor, VoucherAddCourseController.class);
		// Selects the "Course" radio button so the course lookup is the one used for adding.
		clickRadio(add, "Course");
		TestClient.lookup(add, VoucherAddCourseController.COURSE, "Course F6");
		TestClient.click(add, VoucherAddCourseController.ACTION_ADD_COURSE);
		TestClient.type(editor, "maxCoursesRedemption", "2");
		TestClient.save(editor);
		VoucherProduct saved = (VoucherProduct) find(VoucherProduct.class, "sku", "F6");
		assertEquals(Integer.valueOf(2), saved.getMaxCoursesRedemption());
		assertEquals("F6", saved.getRedemptionCourses().get(0).getCode());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f7_createMembershipProduct() throws Exception {
		CayenneContext context = TestClient.context();
		// At a rate of 0.1, a price of 100 ex tax gives 110.00 with tax, which is checked below.
		tax(context, "F7", "0.1");
		account(context, AccountType.INCOME, "F7-I");
		Discount discount = context.newObject(Discount.class);
		discount.setName("Members F7");
		// The percentage is stored as a fraction, 0.1 for ten percent.
		discount.setDiscountPercent(new java.math.BigDecimal("0.1"));
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_MEMBERSHIP_PRODUCTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "Membership F7");
		TestClient.type(editor, "sku", "F7");
		TestClient.choose(editor, "tax", "F7");
		TestClient.type(editor, "priceExTax", "100");
		assertTrue(TestClient.text(editor, "price_with_tax").endsWith("110.00"));
		// Choosing DAYS as the expiry type is what makes the expiry days of 365 meaningful.
		TestClient.choose(editor, "expiryType", ExpiryType.DAYS.getDisplayName());
		TestClient.type(editor, "expiryDays", "365");
		TestClient.choose(editor, "incomeAccount", "Fees F7-I");
		TestClient.click(editor, "discountMemberships");
		DiscountMembershipEditController link = TestClient.sheet(editor, DiscountMembershipEditController.class);
		TestClient.lookup(link, "discount", "Members F7");
		// The link sheet is saved first so the discount link belongs to the product when the
		// editor saves.
		TestClient.save(link);
		TestClient.save(editor);
		MembershipProduct saved = (MembershipProduct) find(MembershipProduct.class, "sku", "F7");
		assertEquals(money("100"), saved.getPriceExTax());
		assertEquals(Integer.valueOf(365), saved.getExpiryDays());
		assertEquals("F7", saved.getTax().getTaxCode());
		assertEquals("Members F7", saved.getDiscountMemberships().get(0).getDiscount().getName());
		// Waits until the list has selected the new F7 product before reopening it.
		TestClient.waitFor(() -> list.selectedRecords().stream().anyMatch(p -> "F7".equals(((MembershipProduct) p).getSku())));

		// taking the discount off drops the link, and the discount stays
		EditController<?> again = TestClient.openRecord(list, p -> "F7".equals(((MembershipProduct) p).getSku()));
		Component discounts = TestClient.component(again, "discountMemberships");
		TestClient.onEdt(() -> {
			// Selects the only link row, then clicks the "-" button that find(Component, Class)
			// picks out; doClick(0) presses it with no delay.
			find(discounts, JTable.class).setRowSelectionInterval(0, 0);
			find(discounts, JButton.class).doClick(0);
			return null;
		});
		TestClient.save(again);
		// No DiscountMembership may remain for the discount, while the lookup below insists the
		// discount itself still exists exactly once.
		assertTrue(TestClient.context().performQuery(new SelectQuery(DiscountMembership.class,
				ExpressionFactory.matchExp("discount.name", "Members F7"))).isEmpty());
		find(Discount.class, "name", "Members F7");
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f8_browseMemberships() throws Exception {
		CayenneContext context = TestClient.context();
		// The product, member and membership are saved by the single commit that follows.
		MembershipProduct product = membershipProduct(context, "F8");
		Contact member = context.newObject(Contact.class);
		member.setFirstName("Member");
		member.setLastName("MemberF8");
		Membership membership = context.newObject(Membership.class);
		membership.setProduct(product);
		membership.setContact(member);
		membership.setExpiryDate(new Date());
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_MEMBERSHIPS_ACTION);
		TestClient.search(list, "MemberF8");
		// Highlights by id after searching by last name, and exactly one selected record proves
		// the membership was listed once.
		TestClient.highlight(list, (Membership m) -> m.getId().equals(membership.getId()));
		assertEquals(1, list.selectedRecordsCount());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f9_products() throws Exception {
		CayenneContext context = TestClient.context();
		membershipProduct(context, "F9M");
		voucherProduct(context, "F9V", money("10"));
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_PRODUCTS_ACTION);
		// Highlighting the voucher product shows that the Products list holds voucher types as
		// well as membership types.
		TestClient.highlight(list, (Product p) -> "F9V".equals(p.getSku()));
		EditController<?> editor = TestClient.openRecord(list, (Product p) -> "F9M".equals(p.getSku()));
		TestClient.type(editor, "name", "Membership F9 renamed");
		TestClient.save(editor);
		assertEquals("Membership F9 renamed", ((Product) find(Product.class, "sku", "F9M")).getName());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f10_f11_discountWithNewConcessionType() throws Exception {
		ListController<?> types = TestClient.openList(ActionsHub.OPEN_CONCESSION_TYPES_ACTION);
		EditController<?> type = TestClient.newRecord(types);
		TestClient.type(type, "name", "Seniors F11");
		// Ticks "hasConcessionNumber", which the assertion after saving reads back as true.
		TestClient.click(type, "hasConcessionNumber");
		TestClient.save(type);
		assertTrue(((ConcessionType) find(ConcessionType.class, "name", "Seniors F11")).getHasConcessionNumber());
		TestClient.onEdt(() -> types.dispose());

		ListController<?> list = TestClient.openList(ActionsHub.OPEN_DISCOUNTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "Discount F10");
		TestClient.type(editor, "code", "PROMOF10");
		// Typing 15 stores 0.15, which is checked with compareTo because BigDecimal.equals also
		// compares scale.
		TestClient.type(editor, "discountPercent", "15");
		TestClient.click(editor, "discountConcessionTypes");
		// Polls until a ConcessionTypeDialog appears anywhere in the editor frame's layered pane;
		// the lambda returns null until then.
		ConcessionTypeDialog dialog = TestClient.waitFor(() -> TestClient.onEdt(() -> {
			List<ConcessionTypeDialog> found = all(editor.getFrame().getLayeredPane(), ConcessionTypeDialog.class);
			return found.isEmpty() ? null : found.get(0);
		}));
		TestClient.onEdt(() -> {
			javax.swing.JTextField field = all(dialog, javax.swing.JTextField.class).get(0);
			field.setText("Seniors F11");
			// setText does not move focus, so a focus-lost event is sent to every listener of the
			// field, as leaving the field would.
			for (java.awt.event.FocusListener l : field.getFocusListeners()) {
				l.focusLost(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_LOST));
			}
			return null;
		});
		TestClient.onEdt(() -> {
			// Clicks every button in the dialog labelled "OK".
			for (javax.swing.JButton b : all(dialog, javax.swing.JButton.class)) {
				if ("OK".equals(b.getText())) {
					b.doClick(0);
				}
			}
			return null;
		});
		TestClient.save(editor);
		Discount saved = (Discount) find(Discount.class, "code", "PROMOF10");
		assertEquals(0, new java.math.BigDecimal("0.15").compareTo(saved.getDiscountPercent()));
		assertEquals("Seniors F11", saved.getDiscountConcessionTypes().get(0).getConcessionType().getName());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f10_discountRefusals() throws Exception {
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_DISCOUNTS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.type(editor, "name", "Discount F10R");
		// Choosing a dollar discount hides the percent field and leaves the amount unset.
		TestClient.choose(editor, "discountType", DiscountType.DOLLAR.getDisplayName());
		assertFalse(TestClient.onEdt(() -> TestClient.component(editor, "discountPercent").isVisible()));
		// Before an amount is typed, the failures include the missing-amount message.
		assertTrue(failures(editor).contains("The discount amount must be set."));
		TestClient.type(editor, "discountDollar", "20");
		// A start of 10/3/30 and an end of 1/3/30 put the end before the start whether day or
		// month comes first.
		TestClient.type(editor, "validFrom", "10/3/30");
		TestClient.type(editor, "validTo", "1/3/30");
		// The whole list, formatted by failures(), must hold just the date message, so the amount
		// typed above cleared the other failure.
		assertEquals("[The discount cannot end before it starts.]", failures(editor));
		TestClient.onEdt(() -> {
			// Rolls back the editor's context so the unsaved discount is dropped before the list
			// is closed.
			editor.getContext().rollbackChanges();
			return list.dispose();
		});
	}

	@Test
	public void f12_f13_corporatePassWithClass() throws Exception {
		CayenneContext context = TestClient.context();
		Contact company = context.newObject(Contact.class);
		company.setIsCompany(true);
		company.setLastName("CorpF12");
		company.setEmail("office@corpf12.example.com");
		// The course F13 gets a single class with code "1", so the add sheet reports "1 classes
		// will be added".
		CourseClass cc = courseClass(context, "F13");
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CORPORATE_PASS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.lookup(editor, "contact", "CorpF12");
		// Picking the company fills the email-to field from the company's email before it is
		// overwritten.
		assertEquals("office@corpf12.example.com", TestClient.text(editor, CorporatePassEditController.EMAIL_TO_PROPERTY));
		TestClient.type(editor, CorporatePassEditController.EMAIL_TO_PROPERTY, "accounts@corpf12.example.com");
		TestClient.type(editor, "password", "passF12");
		TestClient.click(editor, CorporatePassEditController.CLASSES_PROPERTY);
		AddClassController add = TestClient.sheet(editor, AddClassController.class);
		TestClient.choose(add, AddClassController.ADD_CLASSES, "classes from a course");
		TestClient.lookup(add, AddClassController.COURSE, "Course F13");
		assertEquals("1 classes will be added", TestClient.text(add, AddClassController.INFO_LABEL));
		TestClient.click(add, AddClassController.ACTION_ADD_CLASS_ADD);
		TestClient.save(editor);
		CorporatePass pass = (CorporatePass) find(CorporatePass.class, "password", "passF12");
		assertEquals("CorpF12", pass.getContact_2().getLastName());
		assertEquals("accounts@corpf12.example.com", pass.getInvoiceEmail());
		assertEquals(cc.getId(), pass.getCorporatePassCourseClasses().get(0).getCourseClass().getId());
		TestClient.onEdt(() -> list.dispose());
	}

	@Test
	public void f12_corporatePassRefusals() throws Exception {
		CayenneContext context = TestClient.context();
		Contact company = context.newObject(Contact.class);
		company.setIsCompany(true);
		company.setLastName("CorpF12R");
		// A pass already holding the password takenF12 makes the new pass's password fail as a
		// duplicate.
		CorporatePass taken = context.newObject(CorporatePass.class);
		taken.setContact(company);
		taken.setPassword("takenF12");
		context.commitChanges();
		ListController<?> list = TestClient.openList(ActionsHub.OPEN_CORPORATE_PASS_ACTION);
		EditController<?> editor = TestClient.newRecord(list);
		TestClient.lookup(editor, "contact", "CorpF12R");
		TestClient.type(editor, "password", "takenF12");
		// "no address" is not an email address, which gives the second expected failure.
		TestClient.type(editor, CorporatePassEditController.EMAIL_TO_PROPERTY, "no address");
		String failures = failures(editor);
		assertTrue(failures, failures.contains("Password must be unique"));
		assertTrue(failures, failures.contains("Please enter an email address in the correct format."));
		TestClient.onEdt(() -> {
			editor.getContext().rollbackChanges();
			return list.dispose();
		});
	}

	/** Ticks the filter of the name in the search tree of the list, as a click does. */
	private static void tick(ListController<?> list, String name) throws Exception {
		TestClient.onEdt(() -> {
			// Uses the first JTree found in the list's edit view.
			javax.swing.JTree tree = all(list.getEditView(), javax.swing.JTree.class).get(0);
			for (int row = 0; row < tree.getRowCount(); row++) {
				Object node = tree.getPathForRow(row).getLastPathComponent();
				if (node instanceof SearchTreeNode && name.equals(((SearchTreeNode) node).getName())) {
					java.awt.Rectangle r = tree.getRowBounds(row);
					// A single left click lands 2 pixels inside the row's bounds, which is enough
					// for the tree to handle it as a click on that row.
					tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED, System
							.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
					return null;
				}
			}
			// Fails the test when no row carries a SearchTreeNode of that name.
			throw new AssertionError("no filter " + name);
		});
	}

	/** @return the messages of the failures that keep the editor from saving */
	private static String failures(EditController<?> editor) throws Exception {
		return TestClient.onEdt(() -> {
			// Validates first so the result reflects the values typed so far.
			editor.processValidation();
			List<String> messages = new java.util.ArrayList<String>();
			for (Object f : editor.getValidationResult().getFailures()) {
				messages.add(String.valueOf(((org.apache.cayenne.validation.ValidationFailure) f).getError()));
			}
			// List.toString gives "[first, second]", the format the assertions compare against.
			return messages.toString();
		});
	}

	/** Clicks the radio button of the label in the controller's view. */
	private static void clickRadio(ViewController controller, String label) throws Exception {
		TestClient.onEdt(() -> {
			for (javax.swing.JRadioButton b : all(controller.getEditView(), javax.swing.JRadioButton.class)) {
				if (label.equals(b.getText())) {
					b.doClick(0);
					return null;
				}
			}
			// Fails the test when no radio button has that label.
			throw new AssertionError("no radio button " + label);
		});
	}

	/**
	 * Collects every component of the type depth first, the given component before its children,
	 * with c itself included.
	 */
	private static <T> List<T> all(java.awt.Component c, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/**
	 * @return the first component of the type within c; a button only when it is the remove ("-") button
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c) && (!(c instanceof JButton) || "-".equals(((JButton) c).getText()))) {
			return type.cast(c);
		}
		// Searches children depth first and returns the first match; a component that is not a
		// Container has no children.
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Queries the shared context by one property and asserts there is exactly one match, so
	 * fixture keys must pick out a single record.
	 */
	private static Object find(Class<?> type, String key, Object value) {
		List<?> found = TestClient.context().performQuery(new SelectQuery(type, ExpressionFactory.matchExp(key, value)));
		assertEquals(1, found.size());
		return found.get(0);
	}

	/**
	 * Builds an uncommitted voucher type whose price ex tax equals its value, with no limit on the
	 * courses it redeems.
	 */
	private static VoucherProduct voucherProduct(CayenneContext context, String sku, Money value) {
		VoucherProduct product = context.newObject(VoucherProduct.class);
		product.setName("Voucher " + sku);
		product.setSku(sku);
		product.setMaxCoursesRedemption(null);
		product.setValue(value);
		product.setPriceExTax(value);
		return product;
	}

	/**
	 * Builds an uncommitted tax with its own liability account (code-L) and asset account (code-A)
	 * for payable and receivable.
	 */
	private static Tax tax(CayenneContext context, String code, String rate) {
		Tax tax = context.newObject(Tax.class);
		tax.setTaxCode(code);
		tax.setRate(new java.math.BigDecimal(rate));
		tax.setPayableToAccount(account(context, AccountType.LIABILITY, code + "-L"));
		tax.setReceivableFromAccount(account(context, AccountType.ASSET, code + "-A"));
		return tax;
	}

	/**
	 * Builds an uncommitted lifetime membership type priced at 30, with its own income account
	 * sku-I.
	 */
	private static MembershipProduct membershipProduct(CayenneContext context, String sku) {
		MembershipProduct product = context.newObject(MembershipProduct.class);
		product.setName("Membership " + sku);
		product.setSku(sku);
		product.setPriceExTax(money("30"));
		product.setExpiryType(ExpiryType.LIFETIME);
		product.setIncomeAccount(account(context, AccountType.INCOME, sku + "-I"));
		return product;
	}

	/**
	 * Builds an uncommitted course "Course code" with one class coded "1".
	 */
	private static CourseClass courseClass(CayenneContext context, String code) {
		Course course = context.newObject(Course.class);
		course.setName("Course " + code);
		course.setCode(code);
		CourseClass cc = context.newObject(CourseClass.class);
		cc.setCourse(course);
		cc.setCode("1");
		return cc;
	}

	/**
	 * Every account gets the description "Fees", so choosers list it as "Fees code".
	 */
	private static Account account(CayenneContext context, AccountType type, String code) {
		Account account = context.newObject(Account.class);
		account.setType(type);
		account.setAccountCode(code);
		account.setDescription("Fees");
		return account;
	}

	private static Money money(String amount) {
		return new Money(new java.math.BigDecimal(amount));
	}

	/**
	 * Fetches the object of the same class and primary key through TestClient.context(), so a
	 * change saved through a screen is read there.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends PersistentObjectI> T fresh(T record) {
		return (T) Cayenne.objectForPK(TestClient.context(), record.getClass(), Cayenne.longPKForObject((Persistent) record));
	}

	/** A money voucher of the code, sold to a new contact on an invoice. */
	static Voucher voucher(String code, Money value) {
		CayenneContext context = TestClient.context();
		VoucherProduct product = voucherProduct(context, code, value);
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Buyer");
		contact.setLastName(code);
		contact.setEmail(code.toLowerCase() + "@example.com");
		Invoice invoice = context.newObject(Invoice.class);
		invoice.setContact(contact);
		InvoiceLine line = context.newObject(InvoiceLine.class);
		line.setInvoice(invoice);
		line.setTitle("Voucher " + code);
		line.setPriceEachExTax(value);
		line.setTaxEach(Money.ZERO);
		Voucher voucher = context.newObject(Voucher.class);
		voucher.setProduct(product);
		voucher.setInvoiceLine(line);
		voucher.setCode(code);
		voucher.setStatus(ProductStatus.ACTIVE);
		voucher.setSource(PaymentSource.SOURCE_ONCOURSE);
		// Expires in 30 days, which is 2,592,000,000 ms; the long literal keeps the product above
		// int's range.
		voucher.setExpiryDate(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
		// Starting the redemption value at the full face value marks the voucher as unused.
		voucher.setRedemptionValue(value);
		context.commitChanges();
		return voucher;
	}
}
