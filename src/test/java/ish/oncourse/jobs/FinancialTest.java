/*
 * Exercises the financial screens end to end: invoices, contra, payments in and out, banking,
 * reconciliation, accounts, journal entries and financial preferences. Each test first builds
 * records through a Cayenne context and commits them. It then drives list, edit and window
 * controllers through TestClient, and reads records back with fresh or find to check what was
 * saved. Every controller passed through opened() joins a per-test list that the @After method
 * closes, and window() uses that list to tell a newly shown window from one already seen.
 * Preferences a test changes are put back in finally blocks. Each test uses its own contact last
 * names and account codes, so searches and lookups match only its records.
 */
package ish.oncourse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.common.types.AccountType;
import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.math.Money;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.TestClient;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.Report;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.InvoiceLineEditController;
import ish.oncourse.controller.entity.PaymentInListController;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.oncourse.controller.financial.BankedViewController;
import ish.oncourse.controller.financial.ContraInvoiceViewController;
import ish.oncourse.controller.financial.CreateJournalEntryController;
import ish.oncourse.controller.financial.ReconcileViewController;
import ish.oncourse.controller.preference.FinancialPreferenceController;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * E1-E17: invoices, payments, banking, reconciliation, accounts, transactions, journal entries, financial preferences
 * (E13, taxes, is in TaxTest).
 */
public class FinancialTest {

	@Before
	public void login() throws Exception {
		TestClient.loginAsAdmin();
	}

	/** the windows a test opened, closed after it */
	private final List<ViewController> opened = new ArrayList<ViewController>();

	/**
	 * JUnit builds a new instance for each test, so this closes only the windows of the test just
	 * run, in the order they were opened.
	 */
	@After
	public void close() throws Exception {
		for (ViewController c : opened) {
			CoursesTest.close(c);
		}
	}

	/**
	 * Registers the controller for closing after the test and hands it back, so calls can be
	 * wrapped inline.
	 */
	private <T extends ViewController> T opened(T controller) {
		opened.add(controller);
		return controller;
	}

	private ListController<?> list(javax.swing.Action action) throws Exception {
		return opened(TestClient.openList(action));
	}

	// -------------------------------------------------------------------------
	// Data of the tests
	// -------------------------------------------------------------------------

	private static Contact contact(CayenneContext context, String lastName) {
		// The first name is always "Pat", which is why e4 expects "Pat NoMailE4" in its failure
		// text; nothing is committed here, so callers commit.
		Contact c = context.newObject(Contact.class);
		c.setFirstName("Pat");
		c.setLastName(lastName);
		return c;
	}

	/** A saved invoice (or credit note, for a negative price) of one line, to a new contact of the last name. */
	private static Invoice invoice(String lastName, String price) {
		CayenneContext context = TestClient.context();
		Invoice invoice = invoice(context, contact(context, lastName), price);
		context.commitChanges();
		return invoice;
	}

	/**
	 * Builds one line with only a title and price, leaving quantity as the entity sets it, and
	 * commits nothing; e.g. a price of "-40" gives a line of -40.00.
	 */
	private static Invoice invoice(CayenneContext context, Contact contact, String price) {
		Invoice invoice = context.newObject(Invoice.class);
		invoice.setContact(contact);
		InvoiceLine line = context.newObject(InvoiceLine.class);
		line.setTitle("Line of " + contact.getLastName());
		line.setPriceEachExTax(money(price));
		line.setInvoice(invoice);
		return invoice;
	}

	/** An enabled account of the type, found by its code or else created. */
	@SuppressWarnings("unchecked")
	private static Account account(CayenneContext context, AccountType type, String code) {
		// Matches on code alone, so an existing account is returned even if its type differs; a
		// new account is left uncommitted for the caller to commit.
		List<Account> found = context.performQuery(new SelectQuery(Account.class, ExpressionFactory.matchExp(Account.ACCOUNT_CODE_PROPERTY, code)));
		if (!found.isEmpty()) {
			return found.get(0);
		}
		Account account = context.newObject(Account.class);
		account.setType(type);
		account.setAccountCode(code);
		account.setDescription("Account " + code);
		account.setIsEnabled(true);
		return account;
	}

	private static Money money(String amount) {
		// Going through a string keeps the amount exact, e.g. "-45" becomes exactly -45 rather
		// than a rounded double.
		return new Money(new java.math.BigDecimal(amount));
	}

	@SuppressWarnings("unchecked")
	private static <T> T fresh(T record) {
		// Looks the record up again by its single long primary key in TestClient's context, so
		// assertions read what that context holds after the screens saved; records without a long
		// key do not fit here.
		return (T) Cayenne.objectForPK(TestClient.context(), record.getClass(), Cayenne.longPKForObject((org.apache.cayenne.Persistent) record));
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> find(Class<T> type, String path, Object value) {
		// The path may cross relationships, e.g. "payer.lastName" finds payments by their payer's
		// last name.
		return TestClient.context().performQuery(new SelectQuery(type, ExpressionFactory.matchExp(path, value)));
	}

	/** A successful payment in of the amount by the payer of the invoice, paying it. */
	private static PaymentIn payment(Invoice invoice, PaymentType type, String amount) {
		CayenneContext context = TestClient.context();
		// The invoice is brought into this context so that the payment, its line and the invoice
		// are committed together.
		Invoice local = (Invoice) context.localObject(invoice);
		PaymentIn payment = context.newObject(PaymentIn.class);
		payment.setPayer(local.getContact());
		payment.setType(type);
		payment.setStatus(PaymentStatus.SUCCESS);
		payment.setAmount(money(amount));
		// Each payer and type gets its own asset account, e.g. "OtherBankE10" paying by EFT gives
		// code "Bank OtherBankE10 EFT", which e10 later looks for among the banking choices as
		// "Account Bank OtherBankE10 EFT".
		payment.setAccountIn(account(context, AccountType.ASSET, "Bank " + local.getContact().getLastName() + " " + type));
		PaymentInLine line = context.newObject(PaymentInLine.class);
		line.setPaymentIn(payment);
		line.setInvoice(local);
		line.setAmount(money(amount));
		// Recomputed after the line is attached and before the commit, so the saved invoice's
		// owing already counts this payment.
		local.updateAmountOwing();
		context.commitChanges();
		return payment;
	}

	/** Waits for a window of the controller type to show (one the test has not seen yet). */
	private <T extends ViewController> T window(Class<T> type) throws Exception {
		// Polls on the event thread for a showing window that has a listener of the type not yet
		// in the opened list; returning null keeps waitFor polling, and the window found is then
		// registered, so the next call looks past it.
		return opened(TestClient.waitFor(() -> TestClient.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				for (java.awt.event.WindowListener l : w.getWindowListeners()) {
					if (w.isShowing() && type.isInstance(l) && !opened.contains(l)) {
						return type.cast(l);
					}
				}
			}
			return null;
		})));
	}

	/** Presses the plain button of the text in the controller's view. */
	private static void press(ViewController controller, String text) throws Exception {
		// Takes the first button with that exact text in a depth-first walk of the view and clicks
		// it with no press delay; a missing button fails the test.
		TestClient.onEdt(() -> {
			for (javax.swing.JButton b : buttons(controller.getEditView())) {
				if (text.equals(b.getText())) {
					b.doClick(0);
					return null;
				}
			}
			throw new AssertionError("no button " + text);
		});
	}

	/**
	 * Collects buttons depth-first; a button's own children are not searched.
	 */
	private static List<javax.swing.JButton> buttons(java.awt.Container c) {
		List<javax.swing.JButton> result = new ArrayList<javax.swing.JButton>();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JButton) {
				result.add((javax.swing.JButton) child);
			} else if (child instanceof java.awt.Container) {
				result.addAll(buttons((java.awt.Container) child));
			}
		}
		return result;
	}

	/** A report of the key code (if none exists yet), printed by the stand-in as a PDF named after it. */
	private static String report(String keyCode, String name) {
		// If a report with the key code exists, its stored name is returned and the given name is
		// ignored, so the PDF is looked for under the stored name.
		CayenneContext context = TestClient.context();
		List<Report> found = find(Report.class, Report.KEY_CODE_PROPERTY, keyCode);
		if (!found.isEmpty()) {
			return found.get(0).getName();
		}
		Report report = context.newObject(Report.class);
		report.setKeyCode(keyCode);
		report.setName(name);
		report.setEntity("PaymentInterface");
		report.setIsVisible(true);
		context.commitChanges();
		return name;
	}

	/** Waits for the PDF of the report saved in the temporary folder since the time. */
	private static java.io.File printed(String reportName, long since) throws Exception {
		return TestClient.waitFor(() -> {
			// A match needs the name prefix plus "-", the ".pdf" ending, and a modification time
			// no more than one second before the start, which allows for coarse file timestamps.
			for (java.io.File f : new java.io.File(System.getProperty("java.io.tmpdir")).listFiles()) {
				if (f.getName().startsWith(reportName + "-") && f.getName().endsWith(".pdf") && f.lastModified() >= since - 1000) {
					return f;
				}
			}
			return null;
		});
	}

	/** The records the list shows, once it shows the given number. */
	private static List<?> shown(ListController<?> list, int count) throws Exception {
		// Returns null until the list's selectedRecords holds exactly count entries, so waitFor
		// keeps polling until the list has settled.
		return TestClient.waitFor(() -> TestClient.onEdt(() -> list.selectedRecords().size() == count ? list.selectedRecords() : null));
	}

	/** The amount shown in the field of the key, without its currency symbol. */
	private static String amount(ViewController controller, String key) throws Exception {
		// Keeps only digits, dots and minus signs, e.g. "$-10.00" becomes "-10.00" and "$1,250.00"
		// becomes "1250.00".
		return TestClient.text(controller, key).replaceAll("[^0-9.-]", "");
	}

	/** The validation messages of the controller, after validating it again. */
	private static String failures(final ViewController controller) throws Exception {
		// Validating again first makes the result reflect the values typed most recently.
		return TestClient.onEdt(() -> {
			controller.processValidation();
			return controller.getValidationResult().getFailures().toString();
		});
	}

	// -------------------------------------------------------------------------
	// E1-E3 invoices
	// -------------------------------------------------------------------------

	@Test
	public void e2_createInvoiceWithLine() throws Exception {
		CayenneContext context = TestClient.context();
		contact(context, "PayerE2");
		// Committed first so the contact lookup in the editor can find it.
		context.commitChanges();

		ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
		EditController<?> editor = opened(TestClient.newRecord(list));
		TestClient.lookup(editor, "contact", "PayerE2");
		TestClient.click(editor, "invoiceLines");
		InvoiceLineEditController line = TestClient.sheet(editor, InvoiceLineEditController.class);
		TestClient.type(line, "title", "Course notes E2");
		TestClient.type(line, "quantity", "2");
		TestClient.type(line, "priceEachExTax", "30");
		// Saving the line sheet adds the line to the invoice, so the total read next includes it.
		TestClient.click(line, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		// Captured from the screen before saving and compared with the stored total afterwards.
		String shownTotal = amount(editor, "invoice_total_inc_property");
		TestClient.save(editor);

		Invoice invoice = find(Invoice.class, "contact.lastName", "PayerE2").get(0);
		assertNotNull(invoice.getInvoiceNumber());
		assertEquals(1, invoice.getInvoiceLines().size());
		assertEquals("Course notes E2", invoice.getInvoiceLines().get(0).getTitle());
		// Two items at 30 ex tax give a total of 60.
		assertEquals(money("60"), invoice.getTotal());
		assertEquals(invoice.getTotalIncTax().toString(), shownTotal);
		assertEquals(invoice.getTotalIncTax(), invoice.getAmountOwing());
	}

	@Test
	public void e1_browseUnbalancedInvoices() throws Exception {
		Invoice owing = invoice("BrowseE1", "40");
		Invoice paid = invoice("BrowseE1", "25");
		payment(paid, PaymentType.CASH, "25");

		ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
		TestClient.search(list, "BrowseE1");
		// "Unbalanced" is ticked when the list opens: the paid invoice is not shown
		assertEquals(owing.getInvoiceNumber(), ((Invoice) shown(list, 1).get(0)).getInvoiceNumber());
		TestClient.onEdt(() -> {
			list.getSearchTreeModel().unselectAll();
			list.updateList();
			return null;
		});
		assertEquals(2, shown(list, 2).size());
	}

	@Test
	public void e2_newInvoiceNeedsLines_zeroTotalOnlyWarned() throws Exception {
		ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
		EditController<?> editor = opened(TestClient.newRecord(list));
		CayenneContext context = TestClient.context();
		contact(context, "ZeroE2");
		context.commitChanges();
		TestClient.lookup(editor, "contact", "ZeroE2");
		// Each failures call validates again; this check runs before any line exists.
		assertTrue(failures(editor), failures(editor).contains("Please enter some invoice lines."));
		TestClient.click(editor, "invoiceLines");
		InvoiceLineEditController line = TestClient.sheet(editor, InvoiceLineEditController.class);
		TestClient.type(line, "title", "Free item");
		TestClient.type(line, "priceEachExTax", "0");
		TestClient.click(line, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
		String failures = failures(editor);
		assertFalse(failures, failures.contains("Please enter some invoice lines."));
		// The zero total is reported while hasFailures stays false, so the message alone does not
		// count as a failure.
		assertTrue(failures, failures.contains("The invoice is 0.00"));
		assertFalse(failures, editor.getValidationResult().hasFailures());
	}

	@Test
	public void e3_savedLinesReadOnly_invoiceEdited() throws Exception {
		Invoice invoice = invoice("EditE3", "10");
		ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
		TestClient.search(list, "EditE3");
		EditController<?> editor = opened(TestClient.openRecord(list, i -> ((Invoice) i).getId().equals(invoice.getId())));
		// The contact cannot be changed on a saved invoice.
		assertFalse(TestClient.component(editor, "contact").isEnabled());
		// A click count of 2 on any line opens its sheet.
		TestClient.clickRow(editor, "invoiceLines", 2, l -> true);
		InvoiceLineEditController line = TestClient.sheet(editor, InvoiceLineEditController.class);
		// Child 1 of the price component is checked, and being disabled shows the saved line
		// cannot be repriced.
		assertFalse(TestClient.onEdt(() -> TestClient.component(line, "priceEachExTax").getComponent(1).isEnabled()));
		TestClient.click(line, ViewController.CONTROL_PANEL_CANCEL_PROPERTY);
		TestClient.type(editor, "customerReference", "PO E3");
		TestClient.save(editor);
		assertEquals("PO E3", fresh(invoice).getCustomerReference());
	}

	@Test
	public void e4_resendInvoices() throws Exception {
		CayenneContext context = TestClient.context();
		Contact withEmail = contact(context, "MailE4");
		withEmail.setEmail("mail.e4@example.com");
		invoice(context, withEmail, "15");
		invoice(context, contact(context, "NoMailE4"), "15");
		context.commitChanges();
		// The old SMTP values are kept and put back in the finally block, even if an assertion
		// fails.
		PreferenceController prefs = PreferenceController.getController();
		Object host = prefs.getValueForKey("email.smtphost");
		Object from = prefs.getValueForKey("email.from");
		prefs.setValueForKey("email.smtphost", "localhost");
		prefs.setValueForKey("email.from", "college@example.com");
		try {
			ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
			TestClient.highlight(list, i -> "MailE4".equals(((Invoice) i).getContact().getLastName()));
			// The answer is registered before the cog action runs, so the dialog it raises is
			// closed; the future gives that dialog's text.
			java.util.concurrent.Future<String> answer = TestClient.answerNextDialog("OK");
			// cog returns whether the menu item could be used; e6 checks for false on an invoice
			// that is not a credit note.
			assertTrue(TestClient.cog(list, "Resend invoice"));
			assertTrue(answer.get(), answer.get().contains("Invoices sent."));
			// Exactly one message recipient is recorded for the contact's address.
			assertEquals(1, find(MessagePerson.class, "destinationAddress", "mail.e4@example.com").size());

			TestClient.highlight(list, i -> "NoMailE4".equals(((Invoice) i).getContact().getLastName()));
			answer = TestClient.answerNextDialog("OK");
			TestClient.cog(list, "Resend invoice");
			assertTrue(answer.get(), answer.get().contains("Email sending to Pat NoMailE4 failed"));
		} finally {
			prefs.setValueForKey("email.smtphost", host);
			prefs.setValueForKey("email.from", from);
		}
	}

	@Test
	public void e5_showPaymentsOfInvoice() throws Exception {
		Invoice invoice = invoice("PaidE5", "80");
		PaymentIn payment = payment(invoice, PaymentType.CHEQUE, "30");
		// A second, unpaid invoice of the same payer, which must not bring its payments into the
		// list.
		invoice("PaidE5", "5");
		ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
		TestClient.search(list, "PaidE5");
		TestClient.highlight(list, i -> ((Invoice) i).getId().equals(invoice.getId()));
		// Payment lists already open are noted, so the list opened by the cog can be told apart.
		List<?> before = TestClient.manager().getListControllersOfType(PaymentInListController.class);
		assertTrue(TestClient.cog(list, "Show payments related to this invoice"));
		PaymentInListController payments = opened(TestClient.waitFor(() -> {
			for (Object l : TestClient.manager().getListControllersOfType(PaymentInListController.class)) {
				if (!before.contains(l)) {
					return (PaymentInListController) l;
				}
			}
			return null;
		}));
		// Only the cheque of the highlighted invoice is shown.
		assertEquals(payment.getId(), ((PaymentIn) shown(payments, 1).get(0)).getId());
	}

	// -------------------------------------------------------------------------
	// E6-E9 contra, payments in and out
	// -------------------------------------------------------------------------

	@Test
	public void e6_contraCreditNote() throws Exception {
		CayenneContext context = TestClient.context();
		Contact contact = contact(context, "ContraE6");
		// The contact owes 100 and holds a credit note of -40.
		Invoice owing = invoice(context, contact, "100");
		Invoice credit = invoice(context, contact, "-40");
		context.commitChanges();

		ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
		TestClient.search(list, "ContraE6");
		TestClient.highlight(list, i -> ((Invoice) i).getId().equals(owing.getId()));
		// Contra is refused from an owing invoice and offered from the credit note.
		assertFalse(TestClient.cog(list, "Contra invoice..."));
		TestClient.highlight(list, i -> ((Invoice) i).getId().equals(credit.getId()));
		withDefaultBank("Bank E6", () -> {
			assertTrue(TestClient.cog(list, "Contra invoice..."));
			ContraInvoiceViewController contra = window(ContraInvoiceViewController.class);
			// Allocating the owing invoice takes up all 40 of the credit, leaving 0.00.
			TestClient.clickRow(contra, ContraInvoiceViewController.OWING_INVOICES, 1, i -> ((Invoice) i).getId().equals(owing.getId()));
			assertEquals("0.00", amount(contra, ContraInvoiceViewController.AMOUNT_LEFT_PROPERTY));
			TestClient.click(contra, ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			return null;
		});

		// 100 owing less the 40 credit leaves 60; the credit note is used up.
		assertEquals(money("60"), fresh(owing).getAmountOwing());
		assertEquals(Money.ZERO, fresh(credit).getAmountOwing());
		List<PaymentIn> contras = find(PaymentIn.class, "payer.lastName", "ContraE6");
		assertEquals(1, contras.size());
		assertEquals(PaymentType.CONTRA, contras.get(0).getType());
		// The single contra payment carries one line for the owing invoice and one for the credit
		// note.
		assertEquals(2, contras.get(0).getPaymentInLines().size());
	}

	@Test
	public void e6_contraRefusedWithoutOwingInvoices() throws Exception {
		Invoice credit = invoice("AloneE6", "-20");
		ListController<?> list = list(ActionsHub.OPEN_INVOICES_ACTION);
		TestClient.search(list, "AloneE6");
		TestClient.highlight(list, i -> ((Invoice) i).getId().equals(credit.getId()));
		java.util.concurrent.Future<String> answer = TestClient.answerNextDialog("OK");
		TestClient.cog(list, "Contra invoice...");
		assertTrue(answer.get(), answer.get().contains("no outstanding invoices exist for this contact"));
		// The refusal leaves the credit note's owing unchanged.
		assertEquals(money("-20"), fresh(credit).getAmountOwing());
	}

	@Test
	public void e7_viewPaymentIn() throws Exception {
		Invoice invoice = invoice("PayerE7", "70");
		PaymentIn payment = payment(invoice, PaymentType.EFT, "70");
		ListController<?> list = list(ActionsHub.OPEN_PAYMENTS_IN_ACTION);
		TestClient.search(list, "PayerE7");
		EditController<?> view = opened(TestClient.openRecord(list, p -> ((PaymentIn) p).getId().equals(payment.getId())));
		assertEquals("70.00", amount(view, "amount"));
		assertEquals("PayerE7", TestClient.text(view, "payer"));
		// The amount of a saved payment in cannot be edited.
		assertFalse(TestClient.onEdt(() -> TestClient.component(view, "amount").getComponent(1).isEnabled()));
		TestClient.clickRow(view, "paymentInLines", 1, l -> ((PaymentInLine) l).getInvoice().getId().equals(invoice.getId()));
		// A 70 payment on a 70 invoice leaves nothing owing.
		assertEquals(Money.ZERO, fresh(invoice).getAmountOwing());
	}

	@Test
	public void e8_browsePaymentsOut() throws Exception {
		CayenneContext context = TestClient.context();
		Contact payee = contact(context, "PayeeE8");
		PaymentOut payment = context.newObject(PaymentOut.class);
		payment.setPayee(payee);
		payment.setType(PaymentType.CHEQUE);
		payment.setAmount(money("12"));
		payment.setStatus(PaymentStatus.SUCCESS);
		// A successful cheque out is committed straight to the database, with no screen involved.
		payment.setAccountOut(account(context, AccountType.ASSET, "Bank E8"));
		context.commitChanges();
		ListController<?> list = list(ActionsHub.OPEN_PAYMENTS_OUT_ACTION);
		TestClient.search(list, "PayeeE8");
		assertEquals(payment.getId(), ((PaymentOut) shown(list, 1).get(0)).getId());
	}

	/** Sets the default bank account to a new one for the task, and back afterwards. */
	private static void withDefaultBank(String code, java.util.concurrent.Callable<Void> task) throws Exception {
		CayenneContext context = TestClient.context();
		Account bank = account(context, AccountType.ASSET, code);
		context.commitChanges();
		PreferenceController prefs = PreferenceController.getController();
		// The old id may be null; the finally block restores it whether or not the task throws.
		Long old = prefs.getDefaultAccountId(DefaultAccount.BANK.getPreferenceName());
		prefs.setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), bank.getId());
		try {
			task.call();
		} finally {
			prefs.setDefaultAccountId(DefaultAccount.BANK.getPreferenceName(), old);
		}
	}

	@Test
	public void e9_refundCreditNote() throws Exception {
		CayenneContext context = TestClient.context();
		Contact payee = contact(context, "RefundE9");
		Invoice credit = invoice(context, payee, "-50");
		context.commitChanges();
		withDefaultBank("Bank E9", () -> {
			ListController<?> list = list(ActionsHub.OPEN_PAYMENTS_OUT_ACTION);
			EditController<?> editor = opened(TestClient.newRecord(list));
			TestClient.lookup(editor, "payee", "RefundE9");
			TestClient.choose(editor, "type", "Cash");
			TestClient.type(editor, "amount", "60");
			// 60 exceeds the 50 credit note, so validation refuses it.
			assertTrue(failures(editor), failures(editor).contains("cannot exceed the total amount owing"));
			TestClient.type(editor, "amount", "50");
			// After lowering to 50, the credit note takes the whole amount and nothing stays
			// owing.
			assertEquals("0.00", amount(editor, PaymentOutEditController.TOTAL_OWING_PROPERTY));
			// a click releases the credit note, another allocates it again
			TestClient.clickRow(editor, PaymentOutEditController.INVOICES, 1, i -> true);
			assertEquals("50.00", amount(editor, PaymentOutEditController.AMOUNT_LEFT_PROPERTY));
			TestClient.clickRow(editor, PaymentOutEditController.INVOICES, 1, i -> true);
			assertEquals("0.00", amount(editor, PaymentOutEditController.AMOUNT_LEFT_PROPERTY));
			TestClient.save(editor);
			return null;
		});
		PaymentOut payment = find(PaymentOut.class, "payee.lastName", "RefundE9").get(0);
		assertEquals(PaymentStatus.SUCCESS, payment.getStatus());
		assertEquals(money("50"), payment.getAmount());
		// The refund is drawn from the default bank set by withDefaultBank.
		assertEquals("Bank E9", payment.getAccountOut().getAccountCode());
		PaymentOutLine line = payment.getPaymentOutLines().get(0);
		assertEquals(credit.getId(), line.getInvoice().getId());
		assertEquals(Money.ZERO, fresh(credit).getAmountOwing());
	}

	@Test
	public void e9_refundRefusals_cardRefundChoice() throws Exception {
		CayenneContext context = TestClient.context();
		// This contact only owes money and has no credit note to refund.
		invoice(context, contact(context, "NoCreditE9"), "30");
		Contact payee = contact(context, "CardE9");
		Invoice credit = invoice(context, payee, "-45");
		Invoice paidByCard = invoice(context, payee, "40");
		context.commitChanges();
		ListController<?> list = list(ActionsHub.OPEN_PAYMENTS_OUT_ACTION);
		EditController<?> editor = opened(TestClient.newRecord(list));
		TestClient.lookup(editor, "payee", "NoCreditE9");
		TestClient.choose(editor, "type", "Cash");
		TestClient.type(editor, "amount", "10");
		assertTrue(failures(editor), failures(editor).contains("This contact has no outstanding credit notes."));

		// a card refund needs an earlier card payment of the payee
		TestClient.lookup(editor, "payee", "CardE9");
		TestClient.choose(editor, "type", "Credit card");
		TestClient.type(editor, "amount", "45");
		assertTrue(failures(editor), failures(editor).contains("A reference number or payment must be selected."));
		// The card payment is made after the editor chose its type, so switching the type away and
		// back makes the editor pick it up.
		PaymentIn card = payment(paidByCard, PaymentType.CREDIT_CARD, "40");
		TestClient.choose(editor, "type", "Cash");
		TestClient.choose(editor, "type", "Credit card");
		assertEquals(card.getId(), ((PaymentIn) editor.getValueForKey("RefundableCreditCardPaymentIns")).getId());
		// 45 is more than the 40 card payment that can be refunded.
		assertTrue(failures(editor), failures(editor).contains("exceeds the refundable amount"));
		// a cleared amount is asked for
		TestClient.type(editor, "amount", "");
		assertTrue(failures(editor), failures(editor).contains("The amount to pay must be specified."));
		// Nothing was saved, so the credit note still shows -45 owing.
		assertEquals(money("-45"), fresh(credit).getAmountOwing());
	}

	// -------------------------------------------------------------------------
	// E10-E11 banking and reconciliation
	// -------------------------------------------------------------------------

	@Test
	public void e10_depositBanking() throws Exception {
		Invoice invoice = invoice("BankE10", "50");
		PaymentIn cash = payment(invoice, PaymentType.CASH, "20");
		PaymentIn cheque = payment(invoice, PaymentType.CHEQUE, "30");
		// Another payer's EFT payment stays in its own account, which must still appear in the
		// banking choices at the end.
		payment(invoice("OtherBankE10", "5"), PaymentType.EFT, "5");
		CayenneContext context = TestClient.context();
		Account account = account(context, AccountType.ASSET, "Bank E10");
		// Both payments move into one account so banking lists them together.
		for (PaymentIn p : new PaymentIn[] { cash, cheque }) {
			((PaymentIn) context.localObject(p)).setAccountIn(account);
		}
		// a failed payment out is not banked
		PaymentOut failed = context.newObject(PaymentOut.class);
		failed.setPayee(contact(context, "FailedE10"));
		failed.setType(PaymentType.CHEQUE);
		failed.setStatus(PaymentStatus.FAILED);
		failed.setAmount(money("10"));
		failed.setAccountOut(account);
		context.commitChanges();
		// The name returned is what the printed PDF is searched for.
		String reportName = report("ish.onCourse.banking2", "Banking report");
		// Taken before banking so only a PDF written after this point matches.
		long start = System.currentTimeMillis();

		BankedViewController banking = opened(TestClient.openWindow(ActionsHub.OPEN_BANKING_ACTION, BankedViewController.class));
		TestClient.choose(banking, BankedViewController.ACCOUNT, "Account Bank E10");
		// One cash payment and a cheque total of 30.00 are listed for the account.
		assertEquals("Cash (1 payment)", TestClient.text(banking, BankedViewController.CASH_PAYMENTS_DESCRIPTION));
		assertTrue(TestClient.text(banking, BankedViewController.CHEQUE_PAYMENTS_TOTAL).endsWith("30.00"));
		press(banking, "Bank");
		// Banking prints the report; waiting for its PDF ensures banking has finished before the
		// records are read.
		printed(reportName, start);
		for (PaymentIn p : new PaymentIn[] { cash, cheque }) {
			assertNotNull(fresh(p).getDateBanked());
		}
		// The failed payment out gets no banked date.
		assertNull(fresh(failed).getDateBanked());

		// banked payments are no longer offered, when the window opens again
		BankedViewController again = opened(TestClient.openWindow(ActionsHub.OPEN_BANKING_ACTION, BankedViewController.class));
		// An account with nothing left to bank drops out of the choices, while the account with
		// the unbanked EFT stays.
		assertFalse(again.getChoicesForKey(BankedViewController.ACCOUNT).containsKey("Account Bank E10"));
		assertTrue(again.getChoicesForKey(BankedViewController.ACCOUNT).containsKey("Account Bank OtherBankE10 EFT"));
	}

	@Test
	public void e11_reconcileStatement() throws Exception {
		CayenneContext context = TestClient.context();
		Account account = account(context, AccountType.ASSET, "Bank E11");
		Contact payer = contact(context, "ReconcileE11");
		PaymentIn in = context.newObject(PaymentIn.class);
		in.setPayer(payer);
		in.setType(PaymentType.CASH);
		in.setStatus(PaymentStatus.SUCCESS);
		in.setAmount(money("30"));
		in.setAccountIn(account);
		// Banked 86400000 ms, one day, earlier, so the payment counts as banked before
		// reconciliation.
		in.setDateBanked(new java.util.Date(System.currentTimeMillis() - 86400000L));
		PaymentOut out = context.newObject(PaymentOut.class);
		out.setPayee(payer);
		out.setType(PaymentType.CHEQUE);
		out.setStatus(PaymentStatus.SUCCESS);
		out.setAmount(money("10"));
		out.setAccountOut(account);
		// The payment out shares the payment in's banked date.
		out.setDateBanked(in.getDateBanked());
		context.commitChanges();
		String reportName = report("ish.onCourse.reconcile", "Reconciliation report");
		long start = System.currentTimeMillis();

		ReconcileViewController reconcile = opened(TestClient.openWindow(ActionsHub.OPEN_RECONCILE_ACTION, ReconcileViewController.class));
		// the window reloads its accounts (choosing the first) whenever it becomes active
		TestClient.waitFor(() -> reconcile.getFrame().isActive());
		TestClient.choose(reconcile, ReconcileViewController.ACCOUNT, "Account Bank E11");
		// Unreconciled is 30 in minus 10 out, giving 20.00.
		assertEquals("20.00", amount(reconcile, ReconcileViewController.PAYMENTS_UNRECONCILED_AMOUT));
		TestClient.clickRow(reconcile, ReconcileViewController.PAYMENTS, 1, p -> p instanceof PaymentIn);
		// Marking the payment in reconciled moves its 30 across, leaving -10.00 unreconciled for
		// the payment out.
		assertEquals("30.00", amount(reconcile, ReconcileViewController.PAYMENTS_RECONCILED_AMOUT));
		assertEquals("-10.00", amount(reconcile, ReconcileViewController.PAYMENTS_UNRECONCILED_AMOUT));
		press(reconcile, "Print");
		printed(reportName, start);
		press(reconcile, "Save");
		// After printing, saving stores the payment in as reconciled; the payment out stays
		// unreconciled.
		assertTrue(fresh(in).getReconciled());
		assertFalse(fresh(out).getReconciled());
	}

	// -------------------------------------------------------------------------
	// E12, E14-E17 accounts, transactions, journal, preferences, purchase orders
	// -------------------------------------------------------------------------

	@Test
	public void e12_createAccount_existingOnesKeepCodeAndType() throws Exception {
		ListController<?> list = list(ActionsHub.OPEN_ACCOUNTS_ACTION);
		EditController<?> editor = opened(TestClient.newRecord(list));
		TestClient.type(editor, "accountCode", "E12-400");
		TestClient.choose(editor, "type", "Income");
		TestClient.type(editor, "description", "Course fees E12");
		TestClient.save(editor);
		Account account = find(Account.class, Account.ACCOUNT_CODE_PROPERTY, "E12-400").get(0);
		assertEquals(AccountType.INCOME, account.getType());
		assertEquals("Course fees E12", account.getDescription());
		// Enabled is never set by the test, so new accounts start enabled.
		assertTrue(account.getIsEnabled());

		TestClient.search(list, "E12-400");
		EditController<?> again = opened(TestClient.openRecord(list, a -> "E12-400".equals(((Account) a).getAccountCode())));
		// The code of a saved account cannot be changed.
		assertFalse(TestClient.onEdt(() -> TestClient.component(again, "accountCode").getComponent(1).isEnabled()));
		// The click clears the enabled box, and the save stores the account as disabled.
		TestClient.click(again, "isEnabled");
		TestClient.save(again);
		assertFalse(fresh(account).getIsEnabled());
	}

	@Test
	public void e12_defaultAccountCannotBeDisabled() throws Exception {
		CayenneContext context = TestClient.context();
		Account debtors = account(context, AccountType.ASSET, "E12-DEBT");
		context.commitChanges();
		PreferenceController prefs = PreferenceController.getController();
		String key = DefaultAccount.DEBTORS.getPreferenceName();
		Long old = prefs.getDefaultAccountId(key);
		// The debtors default is pointed at this account, and the old value is put back in the
		// finally block.
		prefs.setDefaultAccountId(key, debtors.getId());
		try {
			ListController<?> list = list(ActionsHub.OPEN_ACCOUNTS_ACTION);
			TestClient.search(list, "E12-DEBT");
			EditController<?> editor = opened(TestClient.openRecord(list, a -> "E12-DEBT".equals(((Account) a).getAccountCode())));
			// Unticking enabled on a default account raises a validation failure.
			TestClient.click(editor, "isEnabled");
			assertTrue(failures(editor), failures(editor).contains("Default account cannot be disabled"));
		} finally {
			prefs.setDefaultAccountId(key, old);
		}
	}

	@Test
	public void e15_postJournalEntry_e14_listTransactions() throws Exception {
		CayenneContext context = TestClient.context();
		account(context, AccountType.ASSET, "E15-BANK");
		account(context, AccountType.EXPENSE, "E15-EXP");
		context.commitChanges();

		CreateJournalEntryController journal = opened(TestClient.openWindow(ActionsHub.OPEN_GL_JOURNAL_ENTRY,
				CreateJournalEntryController.class));
		// The choice labels match the account's description, "Account " plus its code, followed by
		// the code again.
		TestClient.choose(journal, CreateJournalEntryController.FROM_ACCOUNT, "Account E15-BANK E15-BANK");
		TestClient.choose(journal, CreateJournalEntryController.TO_ACCOUNT, "Account E15-EXP E15-EXP");
		TestClient.type(journal, CreateJournalEntryController.AMOUNT, "0");
		// A zero amount is refused before the 125 is posted.
		assertTrue(failures(journal), failures(journal).contains("Amount cannot be $0."));
		TestClient.type(journal, CreateJournalEntryController.AMOUNT, "125");
		TestClient.click(journal, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

		List<AccountTransaction> bank = find(AccountTransaction.class, "account.accountCode", "E15-BANK");
		List<AccountTransaction> expense = find(AccountTransaction.class, "account.accountCode", "E15-EXP");
		// Posting 125 from the bank to the expense account writes -125 to one and 125 to the
		// other.
		assertEquals(money("-125"), bank.get(0).getAmount());
		assertEquals(money("125"), expense.get(0).getAmount());

		// E14: the journal's transactions are listed under "Other", and cannot be opened
		ListController<?> list = list(ActionsHub.OPEN_TRANSACTIONS_ACTION);
		TestClient.search(list, "E15-");
		// Clearing every search-tree selection lifts the list filters, so both journal rows show.
		TestClient.onEdt(() -> {
			list.getSearchTreeModel().unselectAll();
			list.updateList();
			return null;
		});
		assertEquals(2, shown(list, 2).size());
		TestClient.highlight(list, t -> true);
		java.util.concurrent.Future<String> answer = TestClient.answerNextDialog("OK");
		TestClient.click(list, ListController.ACTION_OPEN);
		// Opening a transaction is refused with a dialog rather than an editor.
		assertTrue(answer.get(), answer.get().contains("Transactions cannot be edited"));
		TestClient.click(list, ListController.ACTION_NEW);
		// New on the transactions list opens a journal entry window; window() skips the one
		// already opened above, so this waits for the new one.
		window(CreateJournalEntryController.class);
	}

	@Test
	public void e16_setFinancialPreferences() throws Exception {
		CayenneContext context = TestClient.context();
		Account bank = account(context, AccountType.ASSET, "E16-BANK");
		context.commitChanges();
		PreferenceController prefs = PreferenceController.getController();
		String key = DefaultAccount.BANK.getPreferenceName();
		Long oldBank = prefs.getDefaultAccountId(key);
		Object oldPost = prefs.getValueForKey("account.prepaidFeesPostAt");
		try {
			FinancialPreferenceController preferences = opened(TestClient.openWindow(ActionsHub.OPEN_FINANCIAL_PREFERENCES_ACTION,
					FinancialPreferenceController.class));
			// The bank default is chosen under its preference name as the field key.
			TestClient.choose(preferences, key, "Account E16-BANK E16-BANK");
			TestClient.choose(preferences, "account.prepaidFeesPostAt", "firstSession");
			TestClient.click(preferences, ViewController.CONTROL_PANEL_SAVE_PROPERTY);

			// A new controller over the context reads back the saved values.
			PreferenceController saved = new PreferenceController(TestClient.context());
			assertEquals(bank.getId(), saved.getDefaultAccountId(key));
			assertEquals("firstSession", saved.getValueForKey("account.prepaidFeesPostAt"));
			// the rest of the program uses the new default
			assertEquals(bank.getId(), PreferenceController.getController().getDefaultAccountId(key));
		} finally {
			prefs.setDefaultAccountId(key, oldBank);
			prefs.setValueForKey("account.prepaidFeesPostAt", oldPost);
		}
	}

	@Test
	public void e17_purchaseOrdersStayDisabled() throws Exception {
		// The purchases action stays disabled in this build of the client.
		assertFalse(ActionsHub.OPEN_PURCHASES_ACTION.isEnabled());
	}
}
