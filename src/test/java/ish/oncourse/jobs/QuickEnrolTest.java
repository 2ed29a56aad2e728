/*
 * Drives the quick enrol window, where contacts are enrolled, charged for other items and
 * memberships, booked privately and take payment. Tests then query the stored enrolments, invoices
 * and payments. Fixtures from courseClass give each test its own accounts, a 10% tax, a course and
 * a class, so every shown amount includes tax: a 100.00 fee appears as $110.00. Helpers act
 * through the window's controllers. A contact is looked up before its enrolment's course, and show
 * opens the payment panel before payment fields are set. saveAndFinish then saves and presses OK
 * on the confirmation until the frame closes, while close cancels without saving.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.common.types.AccountType;
import ish.common.types.DiscountType;
import ish.common.types.EnrolmentStatus;
import ish.common.types.ExpiryType;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.math.Money;
import ish.math.MoneyRounding;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.controller.qe.QEConfirmationController;
import ish.oncourse.controller.qe.QEConfirmationLineController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.controller.qe.QEOtherChargeController;
import ish.oncourse.controller.qe.QEPrivateBookingController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.qe.QEEnrolment;
import ish.view.components.CustomComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.Before;
import org.junit.Test;

/**
 * D1-D11: quick enrol.
 */
public class QuickEnrolTest {

	/**
	 * Runs before each test, so each one starts logged in as the administrator.
	 */
	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/**
	 * Enrols one contact in a 100.00 class, pays the whole amount in cash, and checks the
	 * confirmation text, the enrolment, the invoice and the payment.
	 */
	@Test
	public void d1_enrolAndPayCash() throws Exception {
		courseClass("D1", "100.00");
		contact("Ann", "D1Student", "ann@d1.test");

		QEController qe = openQuickEnrol();
		// A fresh window starts with one contact line holding one empty enrolment line, which the
		// lookups fill.
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D1Student");
		QEEnrolmentController enrolment = contact.getEnrolmentControllers().get(0);
		TestClient.lookup(enrolment, QEEnrolmentController.COURSE, "D1 course");
		// Showing the window's own line brings up the payment panel, where the amount is 100.00
		// plus 10% tax.
		show(qe);
		assertEquals("$110.00", TestClient.text(qe, "amount"));
		TestClient.choose(qe, "type", "Cash");
		TestClient.click(qe, "CONTROL_PANEL_SAVE_PROPERTY");
		assertEquals("Email invoice sent, Email confirmation sent", confirmationLines(qe));
		TestClient.click(qe, "ok_button");
		// OK closes the window once saved; the frame becoming null marks that the window has
		// closed.
		TestClient.waitFor(() -> qe.getFrame() == null);

		Enrolment e = (Enrolment) TestClient.context().performQuery(new SelectQuery(Enrolment.class,
				ExpressionFactory.matchExp("student.contact.lastName", "D1Student"))).get(0);
		assertEquals(EnrolmentStatus.SUCCESS, e.getStatus());
		// The unique code joins the course code "D1C" and the class code "1" with a dash.
		assertEquals("D1C-1", e.getCourseClass().getUniqueCode());
		Invoice invoice = e.getInvoiceLine().getInvoice();
		assertEquals("D1Student", invoice.getContact_2().getLastName());
		assertEquals(1, invoice.getInvoiceLines().size());
		assertEquals(money("110.00"), invoice.getTotalIncTax());
		// Cash of the full 110.00 leaves nothing owing on the invoice.
		assertEquals(money("0.00"), invoice.getAmountOwing());
		PaymentIn payment = invoice.getPaymentInLines().get(0).getPaymentIn();
		assertEquals(PaymentType.CASH, payment.getType());
		assertEquals(PaymentStatus.SUCCESS, payment.getStatus());
		assertEquals(money("110.00"), payment.getAmount());
		assertEquals(money("110.00"), invoice.getPaymentInLines().get(0).getAmount());
	}

	/**
	 * Fills the enrolment by dropping the class itself, used as the dragged Transferable, onto the
	 * enrolment view's drop handler. It then checks the chosen class, the course field text and
	 * the amount.
	 */
	@Test
	public void d1_classDroppedOntoEnrolment() throws Exception {
		CourseClass cc = courseClass("D1D", "100.00");
		contact("Dan", "D1Dropper", null);

		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D1Dropper");
		QEEnrolmentController enrolment = contact.getEnrolmentControllers().get(0);
		drag(cc, ((QEEnrolment) enrolment.getEditView())::drop);
		assertEquals("D1DC-1", enrolment.getRecord().getCourseClass().getUniqueCode());
		// The course field shows the course code, read from the text component inside the custom
		// component on the event thread.
		assertEquals("D1DC", TestClient.onEdt(() -> TestClient.find(find(enrolment.getEditView(), QEEnrolmentController.COURSE),
				javax.swing.text.JTextComponent.class).getText()));
		show(qe);
		assertEquals("$110.00", TestClient.text(qe, "amount"));
		// Closing cancels the window, so nothing from this test is saved.
		close(qe);
	}

	/**
	 * The payer is a new contact typed in, with an email and an enrolment. A second line for an
	 * existing contact gets a copy of that enrolment, so one invoice to the payer covers both.
	 */
	@Test
	public void d2_newPayerAndCopiedEnrolmentForSecondStudent() throws Exception {
		courseClass("D2", "100.00");
		contact("Kim", "D2Kid", null);

		QEController qe = openQuickEnrol();
		QEContactController payer = qe.getContactControllers().get(0);
		// "Bea D2Payer" matches no stored contact; the assertions below show it is saved as first
		// name Bea and last name D2Payer.
		TestClient.lookup(payer, "this_object", "Bea D2Payer");
		TestClient.type(payer, "email", "bea@d2.test");
		TestClient.lookup(payer.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, "D2 course");
		addItem(qe, "Contact");
		QEContactController kid = qe.getContactControllers().get(1);
		TestClient.lookup(kid, "this_object", "D2Kid");
		show(qe);
		// Two enrolments at 110.00 each.
		assertEquals("$220.00", TestClient.text(qe, "amount"));
		TestClient.choose(qe, "type", "Cash");
		saveAndFinish(qe);

		Contact bea = (Contact) one(Contact.class, "lastName", "D2Payer");
		assertEquals("Bea", bea.getFirstName());
		assertEquals("bea@d2.test", bea.getEmail());
		Invoice invoice = (Invoice) one(Invoice.class, "contact", bea);
		assertEquals(2, invoice.getInvoiceLines().size());
		assertEquals(money("220.00"), invoice.getTotalIncTax());
		for (String student : new String[] { "D2Payer", "D2Kid" }) {
			Enrolment e = (Enrolment) one(Enrolment.class, "student.contact.lastName", student);
			assertEquals(EnrolmentStatus.SUCCESS, e.getStatus());
			// Both enrolments must point at the same invoice, the payer's.
			assertEquals(invoice.getObjectId(), e.getInvoiceLine().getInvoice().getObjectId());
		}
	}

	/**
	 * A 25% discount linked to a 200.00 class is applied automatically on enrolment. The stored
	 * line carries it: 50.00 off each ex tax and (200.00 - 50.00) × 1.1 = 165.00 in total.
	 */
	@Test
	public void d3_enrolWithDiscount() throws Exception {
		CourseClass cc = courseClass("D3", "200.00");
		contact("Dan", "D3Student", "dan@d3.test");
		Discount discount = discount(cc, "D3 quarter off", DiscountType.PERCENT);
		// 0.25 is the fraction taken off, i.e. a quarter.
		discount.setDiscountPercent(new BigDecimal("0.25"));
		discount.getObjectContext().commitChanges();

		QEController qe = enrolmentOf("D3Student", "D3 course");
		QEEnrolmentController enrolment = qe.getContactControllers().get(0).getEnrolmentControllers().get(0);
		// Component 1 of the discount custom component is a combo box whose selected item names
		// the discount chosen for the enrolment.
		assertEquals("D3 quarter off", TestClient.onEdt(() -> ((JComboBox<?>) TestClient.component(enrolment,
				QEEnrolmentController.DISCOUNT_COMBO).getComponent(1)).getSelectedItem()));
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		saveAndFinish(qe);

		Enrolment e = (Enrolment) one(Enrolment.class, "student.contact.lastName", "D3Student");
		assertEquals(money("50.00"), e.getInvoiceLine().getDiscountEachExTax());
		assertEquals(money("165.00"), e.getInvoiceLine().getInvoice().getTotalIncTax());
		assertEquals("D3 quarter off", e.getInvoiceLine().getInvoiceLineDiscounts().get(0).getDiscount().getName());
	}

	@Test
	public void d3_roundedDiscountNeverRaisesTheFee() throws Exception {
		CourseClass cc = courseClass("D3R", "99.60");
		contact("Don", "D3RStudent", "don@d3r.test");
		Discount discount = discount(cc, "D3R five cents", DiscountType.DOLLAR);
		// Five cents off 99.60 gives 99.55 before rounding.
		discount.setDiscountDollar(money("0.05"));
		// 99.55 rounds up to 100.00
		discount.setRounding(MoneyRounding.ROUNDING_1D);
		discount.getObjectContext().commitChanges();

		QEController qe = enrolmentOf("D3RStudent", "D3R course");
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		saveAndFinish(qe);

		Enrolment e = (Enrolment) one(Enrolment.class, "student.contact.lastName", "D3RStudent");
		// The net price each ex tax must equal the undiscounted 99.60, so the rounded 100.00 is
		// not charged.
		assertEquals(money("99.60"), e.getInvoiceLine().getPriceEachExTax().subtract(e.getInvoiceLine().getDiscountEachExTax()));
	}

	/**
	 * Replaces the enrolment with an other-charge line of 2 × 30.00 ex tax at the class's 10% tax,
	 * paid in cash. The stored line is then checked.
	 */
	@Test
	public void d4_chargeOtherItem() throws Exception {
		courseClass("D4", "10.00");
		contact("Eve", "D4Buyer", "eve@d4.test");

		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D4Buyer");
		// The default enrolment line is removed so only the charge lands on the invoice.
		removeLine(contact.getEnrolmentControllers().get(0));
		addItem(qe, "Other charge");
		QEOtherChargeController charge = contact.getOtherChargeControllers().get(0);
		TestClient.type(charge, "title", "D4 textbook");
		TestClient.type(charge, "quantity", "2");
		TestClient.type(charge, "priceEachExTax", "30.00");
		TestClient.choose(charge, "tax", "D4T");
		// The account is picked by its shown text: the description set by account() ("Account
		// D4-inc") followed by the code.
		TestClient.choose(charge, "account", "Account D4-inc D4-inc");
		show(qe);
		// 2 × 30.00 = 60.00, plus 10% tax gives 66.00.
		assertEquals("$66.00", TestClient.text(qe, "amount"));
		TestClient.choose(qe, "type", "Cash");
		saveAndFinish(qe);

		InvoiceLine line = (InvoiceLine) one(InvoiceLine.class, "title", "D4 textbook");
		// compareTo ignores BigDecimal scale, so 2 and 2.00 compare equal.
		assertEquals(0, new BigDecimal("2").compareTo(line.getQuantity()));
		assertEquals("D4-inc", line.getAccount().getAccountCode());
		assertEquals(money("66.00"), line.getInvoice().getTotalIncTax());
		assertEquals(money("0.00"), line.getInvoice().getAmountOwing());
	}

	/**
	 * Sells a 365-day membership product priced 40.00 ex tax. The stored membership should have an
	 * expiry date and an invoice total of 44.00.
	 */
	@Test
	public void d5_sellMembership() throws Exception {
		courseClass("D5", "10.00");
		contact("Fay", "D5Member", "fay@d5.test");
		CayenneContext context = TestClient.context();
		MembershipProduct product = context.newObject(MembershipProduct.class);
		product.setName("D5 club");
		product.setSku("D5M");
		product.setPriceExTax(money("40.00"));
		product.setExpiryType(ExpiryType.DAYS);
		product.setExpiryDays(365);
		// The tax and income account made by courseClass("D5") are reused, fetched into this
		// context by their codes.
		product.setTax((Tax) one(context, Tax.class, "taxCode", "D5T"));
		product.setIncomeAccount((Account) one(context, Account.class, "accountCode", "D5-inc"));
		context.commitChanges();

		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D5Member");
		removeLine(contact.getEnrolmentControllers().get(0));
		addItem(qe, "Membership");
		QEOtherChargeController membership = contact.getOtherChargeControllers().get(0);
		TestClient.lookup(membership, QEOtherChargeController.PRODUCT, "D5 club");
		show(qe);
		// 40.00 plus 10% tax.
		assertEquals("$44.00", TestClient.text(qe, "amount"));
		TestClient.choose(qe, "type", "Cash");
		saveAndFinish(qe);

		Membership m = (Membership) one(Membership.class, "contact.lastName", "D5Member");
		assertEquals("D5 club", m.getProduct().getName());
		assertNotNull(m.getExpiryDate());
		assertEquals(money("44.00"), m.getInvoiceLine().getInvoice().getTotalIncTax());
	}

	@Test
	public void d6_voucherSaleRefusedWithoutLicence() throws Exception {
		QEController qe = openQuickEnrol();
		// The answer is arranged before the menu pick so the licence refusal dialog is answered
		// and its text returned.
		Future<String> refusal = TestClient.answerNextDialog("OK");
		addItem(qe, "Gift certificate");
		assertTrue(refusal.get().contains("Your license does not allow you to sell vouchers."));
		// After the refusal the contact has no voucher line.
		assertTrue(qe.getContactControllers().get(0).getVoucherControllers().isEmpty());
		close(qe);
	}

	/**
	 * Adds a private booking for the course with class code PB. The saved class should be hidden
	 * from the web, limited to one place and hold the client's enrolment at 110.00.
	 */
	@Test
	public void d7_privateBooking() throws Exception {
		courseClass("D7", "100.00");
		contact("Gus", "D7Client", "gus@d7.test");

		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D7Client");
		addItem(qe, "Private booking");
		// Private booking lines belong to the window itself, not to a contact line.
		QEPrivateBookingController booking = qe.getPrivateBookingControllers().get(0);
		TestClient.lookup(booking, "course", "D7C");
		TestClient.type(booking, "code", "PB");
		// The booking's fee with tax is computed from the course's 100.00 class fee.
		assertEquals("$110.00", TestClient.text(booking, "fee_with_tax"));
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		saveAndFinish(qe);

		CourseClass cc = (CourseClass) one(CourseClass.class, "code", "PB");
		assertFalse(cc.getIsShownOnWeb());
		assertEquals(Integer.valueOf(1), cc.getMaximumPlaces());
		assertEquals("D7Client", cc.getEnrolments().get(0).getStudent().getContact_2().getLastName());
		assertEquals(money("110.00"), cc.getEnrolments().get(0).getInvoiceLine().getInvoice().getTotalIncTax());
	}

	/**
	 * Pays 40.00 of 110.00 by cheque, with a bank, a customer reference and a due date 14 days
	 * out, leaving 70.00 owing.
	 */
	@Test
	public void d8_partPaymentByCheque() throws Exception {
		courseClass("D8", "100.00");
		contact("Hal", "D8Payer", "hal@d8.test");

		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D8Payer");
		TestClient.lookup(contact.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, "D8 course");
		show(qe);
		// The amount is typed after show, once the payment panel is displayed.
		TestClient.type(qe, "amount", "40.00");
		TestClient.choose(qe, "type", "Cheque");
		TestClient.type(qe, "chequeBank", "D8 bank");
		TestClient.type(qe, "customerReference", "D8-REF");
		TestClient.type(qe, "dateDue", "+14");
		// The total shown here is what stays owing: 110.00 - 40.00 = 70.00.
		assertEquals("70.00", TestClient.text(qe, QEController.QE_TOTAL));
		saveAndFinish(qe);

		Invoice invoice = (Invoice) one(Invoice.class, "contact.lastName", "D8Payer");
		assertEquals("D8-REF", invoice.getCustomerReference());
		// A due date of "+14" days must fall after now plus 13 days, one day of margin.
		assertTrue(invoice.getDateDue().after(new Date(System.currentTimeMillis() + 13 * 86400000L)));
		assertEquals(money("70.00"), invoice.getAmountOwing());
		PaymentIn payment = invoice.getPaymentInLines().get(0).getPaymentIn();
		assertEquals(PaymentType.CHEQUE, payment.getType());
		assertEquals("D8 bank", payment.getChequeBank());
		assertEquals(money("40.00"), payment.getAmount());
	}

	@Test
	public void d9_voucherRedemptionRefusedWithoutLicence() throws Exception {
		// Without a voucher licence, the inner controls of the add-voucher action and the voucher
		// code field must be disabled once the payment panel is shown.
		QEController qe = openQuickEnrol();
		show(qe);
		assertFalse(TestClient.onEdt(() -> TestClient.component(qe, QEController.PAYMENT_ADD_VOUCHER_ACTION).getComponent(0).isEnabled()));
		assertFalse(TestClient.onEdt(() -> TestClient.component(qe, QEController.PAYMENT_VOUCHER_CODE).getComponent(1).isEnabled()));
		close(qe);
	}

	@Test
	public void d10_printTaxInvoiceFromConfirmation() throws Exception {
		courseClass("D10", "100.00");
		contact("Ivy", "D10Student", "ivy@d10.test");
		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D10Student");
		TestClient.lookup(contact.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, "D10 course");
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		TestClient.click(qe, "CONTROL_PANEL_SAVE_PROPERTY");
		TestClient.onEdt(() -> {
			// Climbs two parents from the invoice print form to the confirmation panel, then
			// clicks the button inside its print confirmation component.
			Container confirmation = find(qe.getFrame().getContentPane(), QEConfirmationController.INVOICE_PRINT_FORM).getParent().getParent();
			((AbstractButton) find(confirmation, QEConfirmationLineController.PRINT_CONFIRMATION_PROP).getComponent(0)).doClick(0);
			return null;
		});
		// Two seconds are subtracted so a file stamped slightly before this moment still counts.
		long before = System.currentTimeMillis() - 2000;
		TestClient.click(qe, "ok_button");
		TestClient.waitFor(() -> qe.getFrame() == null);
		// Exactly one non-empty file starting "Invoice-" must appear in the temporary directory
		// since then.
		File[] printed = new File(System.getProperty("java.io.tmpdir")).listFiles(
				f -> f.getName().startsWith("Invoice-") && f.lastModified() >= before && f.length() > 0);
		assertEquals(1, printed.length);
	}

	/**
	 * Opens a message for the looked-up contact from its line, checks that the message window
	 * lists that contact, then closes both windows.
	 */
	@Test
	public void d11_messageContactFromQuickEnrol() throws Exception {
		contact("Jo", "D11Contact", "jo@d11.test");
		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D11Contact");
		TestClient.click(contact, "messages");
		MessageEditController message = EnrolmentsTest.window(MessageEditController.class);
		// Polls until the message window's contact list is not null.
		List<?> recipients = TestClient.waitFor(() -> (List<?>) message.getValueForKey(MessageEditController.CONTACT_LIST));
		assertEquals("D11Contact", ((Contact) recipients.get(0)).getLastName());
		TestClient.onEdt(() -> message.dispose());
		close(qe);
	}

	@Test
	public void d3_fullOrDuplicateEnrolmentRefused() throws Exception {
		CourseClass cc = courseClass("D3F", "100.00");
		// D3Twice is already enrolled in the class; the context it was saved in is reused below to
		// change the class.
		CayenneContext context = enrol(contact("Flo", "D3Twice", "flo@d3f.test"), cc);

		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D3Twice");
		QEEnrolmentController enrolment = contact.getEnrolmentControllers().get(0);
		TestClient.lookup(enrolment, QEEnrolmentController.COURSE, "D3F course");
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		// A duplicate enrolment keeps save disabled, with the reason in the enrolment line's
		// validation failures.
		assertFalse(saveEnabled(qe));
		assertTrue(enrolment.getValidationResult().getFailures().toString().contains(
				"This enrolment duplicates another enrolment for the same student"));

		// The class is fetched into the saved context by id so the change commits there.
		CourseClass full = (CourseClass) context.localObject(cc.getObjectId(), null);
		full.setMinimumPlaces(0);
		// One place, already taken by D3Twice's enrolment, makes the class full for a new student.
		full.setMaximumPlaces(1);
		context.commitChanges();
		contact("Gil", "D3Late", null);
		TestClient.lookup(contact, "this_object", "D3Late");
		// Clearing the course and looking it up again has the class picked afresh after its places
		// changed.
		TestClient.lookup(enrolment, QEEnrolmentController.COURSE, "");
		TestClient.lookup(enrolment, QEEnrolmentController.COURSE, "D3F course");
		assertFalse(saveEnabled(qe));
		assertTrue(enrolment.getValidationResult().getFailures().toString().contains(
				"There are no current classes available for enrolment, or the selected classes are full"));
		close(qe);
	}

	/**
	 * The same contact on two lines keeps save disabled, with the failure reported on the second
	 * line.
	 */
	@Test
	public void d2_sameContactTwiceRefused() throws Exception {
		courseClass("D2T", "100.00");
		contact("Ida", "D2Twice", "ida@d2t.test");

		QEController qe = openQuickEnrol();
		QEContactController first = qe.getContactControllers().get(0);
		TestClient.lookup(first, "this_object", "D2Twice");
		TestClient.lookup(first.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, "D2T course");
		addItem(qe, "Contact");
		QEContactController second = qe.getContactControllers().get(1);
		TestClient.lookup(second, "this_object", "D2Twice");
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		assertFalse(saveEnabled(qe));
		assertTrue(second.getValidationResult().getFailures().toString().contains("Contact listed twice"));
		close(qe);
	}

	/**
	 * The second contact is already enrolled, so the enrolment copied onto its line fails at once,
	 * before the payment panel is shown, and save stays disabled.
	 */
	@Test
	public void d2_copiedEnrolmentOfEnrolledContactRefused() throws Exception {
		CourseClass cc = courseClass("D2E", "100.00");
		enrol(contact("Ben", "D2Enrolled", null), cc);

		QEController qe = openQuickEnrol();
		QEContactController first = qe.getContactControllers().get(0);
		TestClient.lookup(first, "this_object", "Ann D2Payer2");
		TestClient.lookup(first.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, "D2E course");
		addItem(qe, "Contact");
		QEContactController second = qe.getContactControllers().get(1);
		TestClient.lookup(second, "this_object", "D2Enrolled");
		assertTrue(second.getEnrolmentControllers().get(0).getValidationResult().getFailures().toString().contains(
				"This enrolment duplicates another enrolment for the same student"));
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		assertFalse(saveEnabled(qe));
		close(qe);
	}

	/**
	 * Moves an enrolment from the first contact to the second by drag and drop. One 110.00
	 * enrolment remains and can be saved, and removing the moved line leaves the second contact
	 * with no enrolments.
	 */
	@Test
	public void d2_enrolmentDraggedOntoAnotherContact() throws Exception {
		courseClass("D2M", "100.00");
		contact("Cara", "D2Mover", null);
		contact("Fay", "D2Taker", null);

		QEController qe = openQuickEnrol();
		QEEnrolmentController enrolment = enrolAndDragOntoSecond(qe, "D2Mover", "D2M course", "D2Taker");
		QEContactController fay = qe.getContactControllers().get(1);
		assertEquals("$110.00", TestClient.text(qe, "amount"));
		TestClient.choose(qe, "type", "Cash");
		assertTrue(saveEnabled(qe));

		// The moved line is removed through its own remove button; that the taker then has no
		// enrolments shows the line had moved to it.
		removeLine(enrolment);
		assertTrue(fay.getEnrolmentControllers().isEmpty());
		close(qe);
		// The frame is gone once the window is cancelled.
		assertNull(qe.getFrame());
	}

	/**
	 * Dragging an enrolment onto a contact already enrolled in that class keeps save disabled,
	 * with the duplicate failure on the moved line.
	 */
	@Test
	public void d3_enrolmentDraggedOntoEnrolledStudentRefused() throws Exception {
		CourseClass cc = courseClass("D3M", "100.00");
		enrol(contact("Fay", "D3Enrolled", null), cc);
		contact("Cara", "D3Mover", null);

		QEController qe = openQuickEnrol();
		QEEnrolmentController enrolment = enrolAndDragOntoSecond(qe, "D3Mover", "D3M course", "D3Enrolled");
		TestClient.choose(qe, "type", "Cash");
		assertFalse(saveEnabled(qe));
		assertTrue(enrolment.getValidationResult().getFailures().toString().contains(
				"This enrolment duplicates another enrolment for the same student"));
		close(qe);
	}

	/**
	 * A cash payment of 0.00 still saves: the enrolment succeeds, the invoice owes the full
	 * 110.00, and the stored payment is INTERNAL with a zero amount.
	 */
	@Test
	public void d8_noPaymentLeavesInvoiceOwing() throws Exception {
		courseClass("D8Z", "100.00");
		contact("Jan", "D8Owing", "jan@d8z.test");

		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", "D8Owing");
		TestClient.lookup(contact.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, "D8Z course");
		show(qe);
		TestClient.choose(qe, "type", "Cash");
		TestClient.type(qe, "amount", "0.00");
		saveAndFinish(qe);

		Invoice invoice = (Invoice) one(Invoice.class, "contact.lastName", "D8Owing");
		assertEquals(money("110.00"), invoice.getAmountOwing());
		PaymentIn payment = invoice.getPaymentInLines().get(0).getPaymentIn();
		assertEquals(PaymentType.INTERNAL, payment.getType());
		assertEquals(money("0.00"), payment.getAmount());
		assertEquals(EnrolmentStatus.SUCCESS, ((Enrolment) one(Enrolment.class, "student.contact.lastName", "D8Owing")).getStatus());
	}

	/**
	 * @return a new discount of the type for the class, saved when its context commits
	 */
	static Discount discount(CourseClass cc, String name, DiscountType type) {
		// Builds the discount and a DiscountCourseClass link to the class, fetched into this
		// context by id. Nothing is committed; callers set the amount and then commit through the
		// discount's context.
		CayenneContext context = TestClient.context();
		Discount discount = context.newObject(Discount.class);
		discount.setName(name);
		discount.setDiscountType(type);
		DiscountCourseClass link = context.newObject(DiscountCourseClass.class);
		link.setDiscount(discount);
		link.setCourseClass((CourseClass) context.localObject(cc.getObjectId(), null));
		return discount;
	}

	/**
	 * @return quick enrol with the contact of the last name looked up and enrolled in the course
	 */
	static QEController enrolmentOf(String lastName, String course) throws Exception {
		// The contact is looked up before the course, since the course goes into that contact's
		// first enrolment line.
		QEController qe = openQuickEnrol();
		QEContactController contact = qe.getContactControllers().get(0);
		TestClient.lookup(contact, "this_object", lastName);
		TestClient.lookup(contact.getEnrolmentControllers().get(0), QEEnrolmentController.COURSE, course);
		return qe;
	}

	static Money money(String amount) {
		// Builds a Money from a decimal string, so "110.00" becomes 110.00.
		return new Money(new BigDecimal(amount));
	}

	static QEController openQuickEnrol() throws Exception {
		// Opens the quick enrol window through its action and returns its controller.
		return TestClient.openWindow(ActionsHub.OPEN_QUICK_ENROLL, QEController.class);
	}

	/** Picks the item of the Add... menu of the window. */
	static void addItem(QEController qe, String item) throws Exception {
		// Opens the Add menu, then picks the item by its text.
		TestClient.click(qe, "add_button");
		TestClient.clickMenuItem(item);
	}

	/** Presses the remove button of the line of the controller. */
	static void removeLine(TwoViewController<?> controller) throws Exception {
		// The line's remove button is the first custom component in its line panel keyed
		// "add_button". Its inner button is clicked on the event thread, and an AssertionError is
		// thrown when no such component exists.
		TestClient.onEdt(() -> {
			for (Component c : controller.getLineView().getMyPanel().getComponents()) {
				if (c instanceof CustomComponent && "add_button".equals(((CustomComponent<?>) c).getPropertyKey())) {
					((AbstractButton) ((CustomComponent<?>) c).getComponent(0)).doClick(0);
					return null;
				}
			}
			throw new AssertionError("no remove button");
		});
	}

	/**
	 * Enrols the first contact in the course, adds the second contact without the copied enrolment, drags the first
	 * contact's enrolment onto the second contact and shows the payment.
	 *
	 * @return the dragged enrolment line
	 */
	static QEEnrolmentController enrolAndDragOntoSecond(QEController qe, String mover, String course, String taker) throws Exception {
		// The contact and course lookups must come before the second contact is added, so that
		// contact receives a copy of this enrolment.
		QEContactController first = qe.getContactControllers().get(0);
		TestClient.lookup(first, "this_object", mover);
		QEEnrolmentController enrolment = first.getEnrolmentControllers().get(0);
		TestClient.lookup(enrolment, QEEnrolmentController.COURSE, course);
		addItem(qe, "Contact");
		QEContactController second = qe.getContactControllers().get(1);
		TestClient.lookup(second, "this_object", taker);
		// The copied enrolment is removed so that, after the drag, the second contact holds only
		// the moved line.
		removeLine(second.getEnrolmentControllers().get(0));
		drag(enrolment, second::drop);
		show(qe);
		return enrolment;
	}

	/** Drops what is dragged (a line, a class) onto the drop target, as dragging it there does. */
	static void drag(Transferable what, java.util.function.Consumer<DropTargetDropEvent> onto) throws Exception {
		// Delivers a drop event straight to the handler on the event thread. The event has a fresh
		// DropTarget's context, a point at the origin and the move action.
		TestClient.onEdt(() -> {
			onto.accept(new DropTargetDropEvent(new DropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_MOVE,
					DnDConstants.ACTION_MOVE) {
				// Hands the handler the object being dropped, in place of the data a real drag
				// carries.
				@Override
				public Transferable getTransferable() {
					return what;
				}

				// Does nothing, so a handler that rejects the drop outside a real drag session
				// does not fail.
				@Override
				public void rejectDrop() {
				}

				// Does nothing, so a handler that completes the drop outside a real drag session
				// does not fail.
				@Override
				public void dropComplete(boolean success) {
				}
			});
			return null;
		});
	}

	/** Saves and presses Finish on the confirmation shown then. */
	static void saveAndFinish(QEController qe) throws Exception {
		// Saving shows the confirmation; OK then closes the window, and the wait ends once the
		// frame is null.
		TestClient.click(qe, "CONTROL_PANEL_SAVE_PROPERTY");
		TestClient.click(qe, "ok_button");
		TestClient.waitFor(() -> qe.getFrame() == null);
	}

	static boolean saveEnabled(QEController qe) throws Exception {
		// Reads on the event thread whether the inner control of the save component is enabled.
		return TestClient.onEdt(() -> TestClient.component(qe, "CONTROL_PANEL_SAVE_PROPERTY").getComponent(0).isEnabled());
	}

	static void close(QEController qe) throws Exception {
		// Cancels the window without saving, on the event thread.
		TestClient.onEdt(() -> qe.cancelEditRecord(false));
	}

	static Object one(Class<?> entity, String key, Object value) {
		return one(TestClient.context(), entity, key, value);
	}

	/**
	 * Asserts exactly one match, with a message such as "records of Invoice with contact.lastName
	 * D8Owing", and returns it.
	 */
	static Object one(CayenneContext context, Class<?> entity, String key, Object value) {
		List<?> found = context.performQuery(new SelectQuery(entity, ExpressionFactory.matchExp(key, value)));
		assertEquals("records of " + entity.getSimpleName() + " with " + key + " " + value, 1, found.size());
		return found.get(0);
	}

	/** Clicks the line of the controller in the left panel, which shows its details on the right. */
	static void show(TwoViewController<?> controller) throws Exception {
		TestClient.onEdt(() -> {
			// The line view's click handler is called directly with a null event, as a click on
			// the line would call it.
			controller.getLineView().mouseClicked(null);
			return null;
		});
	}

	/** @return the email status of each line of the confirmation shown after saving */
	static String confirmationLines(QEController qe) throws Exception {
		// Joins the email status label of each confirmation line in component order, giving "Email
		// invoice sent, Email confirmation sent" for a single enrolment.
		return TestClient.onEdt(() -> String.join(", ", labels(qe.getFrame().getContentPane(), QEConfirmationLineController.EMAIL_SENT_PROP)));
	}

	/** @return the first custom component of the key inside the container */
	static CustomComponent<?> find(Component c, String key) {
		// Depth-first and pre-order, matching on the custom component's property key; null when
		// nothing matches.
		if (c instanceof CustomComponent && key.equals(((CustomComponent<?>) c).getPropertyKey())) {
			return (CustomComponent<?>) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				CustomComponent<?> found = find(child, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the label text of every matching component in tree order and does not search inside
	 * a match.
	 */
	private static List<String> labels(Component c, String key) {
		List<String> result = new ArrayList<String>();
		if (c instanceof CustomComponent && key.equals(((CustomComponent<?>) c).getPropertyKey())) {
			result.add(((JLabel) ((CustomComponent<?>) c).getComponent(0)).getText());
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				result.addAll(labels(child, key));
			}
		}
		return result;
	}

	/**
	 * Commits income, tax-payable and tax-receivable accounts coded tag + "-inc", "-tax" and
	 * "-taxr", a 10% tax coded tag + "T", a course coded tag + "C", and an active class coded "1"
	 * with 10 places. For "D1" this gives unique code D1C-1.
	 */
	static CourseClass courseClass(String tag, String feeExTax) {
		CayenneContext context = TestClient.context();
		Account income = account(context, AccountType.INCOME, tag + "-inc");
		Tax tax = context.newObject(Tax.class);
		tax.setTaxCode(tag + "T");
		tax.setRate(new BigDecimal("0.10"));
		tax.setPayableToAccount(account(context, AccountType.LIABILITY, tag + "-tax"));
		tax.setReceivableFromAccount(account(context, AccountType.ASSET, tag + "-taxr"));
		Course course = context.newObject(Course.class);
		course.setName(tag + " course");
		course.setCode(tag + "C");
		course.setCurrentlyOffered(Boolean.TRUE);
		CourseClass cc = context.newObject(CourseClass.class);
		cc.setCourse(course);
		cc.setCode("1");
		cc.setTax(tax);
		cc.setIncomeAccount(income);
		cc.setFeeExGst(new Money(new BigDecimal(feeExTax)));
		cc.setMaximumPlaces(10);
		cc.setIsActive(Boolean.TRUE);
		// 86400000 ms is one day, so the class starts tomorrow and ends a week from now.
		cc.setStartDateTime(new Date(System.currentTimeMillis() + 86400000L));
		cc.setEndDateTime(new Date(System.currentTimeMillis() + 7 * 86400000L));
		context.commitChanges();
		PreferenceController prefs = PreferenceController.getController();
		// Email preferences are set only when none are configured, and left as they are otherwise.
		if (!prefs.hasEmailBeenConfigured()) {
			prefs.setValueForKey(PreferenceController.EMAIL_SMTP_HOST, "localhost");
			prefs.setValueForKey(PreferenceController.EMAIL_FROM, "college@d.test");
		}
		// A default bank account is created and committed only if none is set; the commit comes
		// before reading its id.
		if (prefs.getDefaultAccountId(DefaultAccount.BANK.getPreferenceName()) == null) {
			Account bank = account(context, AccountType.ASSET, "D-bank");
			context.commitChanges();
			prefs.setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), bank.getId());
		}
		return cc;
	}

	static Account account(CayenneContext context, AccountType type, String code) {
		// Builds an account whose description is "Account " plus the code; the caller's commit
		// saves it.
		Account account = context.newObject(Account.class);
		account.setType(type);
		account.setAccountCode(code);
		account.setDescription("Account " + code);
		return account;
	}

	/** Enrols the contact, already a student, in the class (Active); returns the context it was saved in. */
	private static CayenneContext enrol(Contact student, CourseClass cc) {
		CayenneContext context = TestClient.context();
		Enrolment earlier = context.newObject(Enrolment.class);
		// The stored contact is fetched into this context and its student record enrolled. This
		// rests on the contact having been saved with isStudent set, as contact() does.
		earlier.setStudent(((Contact) context.localObject(student.getObjectId(), null)).getStudent());
		earlier.setCourseClass((CourseClass) context.localObject(cc.getObjectId(), null));
		// The enrolment is stored as successful without an invoice line.
		earlier.setStatus(EnrolmentStatus.SUCCESS);
		context.commitChanges();
		return context;
	}

	static Contact contact(String first, String last, String email) {
		// Commits a student contact at once; the email may be null, as several tests pass.
		CayenneContext context = TestClient.context();
		Contact c = context.newObject(Contact.class);
		c.setFirstName(first);
		c.setLastName(last);
		c.setEmail(email);
		c.setIsStudent(true);
		context.commitChanges();
		return c;
	}
}
