package ish.common.types;

import ish.common.util.DisplayableExtendedEnumeration;

/**
 * An area of access control. An access key of a role pairs a key code with a mask of the rights granted in that area
 * (see {@link Mask}: view 1, create 2, edit 4, delete 8, print 16). Some areas always grant or never grant some rights,
 * whatever the stored mask; the access role editor hides or locks those checkboxes. The email and SMS sending rights
 * are granted by their view ("Allow") bit, and always carry create and edit, which the mass sending rights require.
 * <p>
 * The constant's name (its toString) is used as the property key of access rights events.
 */
public enum KeyCode implements DisplayableExtendedEnumeration {

	/**
	 * The third argument is the always allowed mask and the fourth the never allowed mask. A 0 in
	 * both leaves every right to the role.
	 */
	CONTACT(1, "Contacts", 0, 0),
	SYSTEMUSER(2, "Users", 0, 0),
	ACL_ROLE(3, "Access roles", 0, 0),
	COURSE(4, "Courses", 0, 0),
	VET_COURSE(5, "VET course details", 0, 0),
	CLASS(6, "Classes", 0, 0),
	OUTCOMES(7, "Outcomes", 0, 0),
	BUDGET(8, "Budget", 0, 0),
	SESSION(9, "Sessions", 0, 0),
	UNAVAILABLE_RULE(10, "Unavailable rules", 0, 0),
	WAITING_LIST(11, "Waiting lists", 0, 0),
	NTIS_DATA(12, "Training packages", 0, 0),
	CERTIFICATE(13, "Certificates", 0, 0),
	SITE(14, "Sites", 0, 0),
	ROOM(15, "Rooms", 0, 0),
	ENROLMENT(16, "Enrolments", 0, 0),
	/**
	 * 30 is create, edit, delete and print (2+4+8+16), so only the view bit can be granted. It
	 * works as a single on or off right.
	 */
	ENROLMENT_DISCOUNT(17, "Discretionary discounts on enrolment", 0, 30),
	DISCOUNT(18, "Discounts", 0, 0),
	TUTOR_ROLE(19, "Tutor roles and pay rates", 0, 0),
	PAYSLIP(20, "Tutor pay", 0, 0),
	INVOICE(21, "Invoices", 0, 0),
	/**
	 * 29 is view, edit, delete and print (1+4+8+16), so create is the only right that can be
	 * granted.
	 */
	INVOICE_CREDIT(22, "Credit notes", 0, 29),
	/**
	 * 4 never allows edit. View, create, delete and print stay with the role's mask.
	 */
	PAYMENT_IN(23, "Payments in", 0, 4),
	PAYMENT_OUT(24, "Payments out", 0, 4),
	PURCHASE(25, "Purchases", 0, 0),
	ACCOUNT(26, "Accounts", 0, 0),
	TRANSACTION(27, "Transactions", 0, 0),
	FINANCIAL_PREFERENCES(28, "Financial preferences", 0, 0),
	BANKING(29, "Banking", 0, 30),
	RECONCILIATION(30, "Reconciliation", 0, 30),
	CORPORATE_PASS(31, "Corporate passes", 0, 0),
	PRODUCT(32, "Products and vouchers", 0, 0),
	SPECIAL_DUPLICATE(33, "Duplicate classes", 0, 30),
	SPECIAL_CLASS_CANCEL(34, "Cancel classes", 0, 30),
	SPECIAL_EXPORT_XML(35, "Export", 0, 30),
	SPECIAL_CERTIFICATE(36, "Create certificates", 0, 30),
	SPECIAL_DE_DUPE(37, "Merge duplicate contacts", 0, 30),
	SPECIAL_CANCEL_ENROLMENTS(38, "Cancel enrolments", 0, 30),
	SPECIAL_AVETMISS_EXPORT(39, "AVETMISS export", 0, 30),
	SPECIAL_IMPORT(40, "Import", 0, 30),
	SPECIAL_DET_EXPORT(41, "DET export", 0, 30),
	/**
	 * 27 is 1+2+8+16, leaving edit as the only right that can be granted.
	 */
	SPECIAL_OVERRIDE_TUTOR_PAYRATE(42, "Override tutor pay rates", 0, 27),
	/**
	 * 6 always grants create and edit (2+4), and 24 never grants delete or print (8+16). The
	 * role's mask therefore decides only view.
	 */
	SPECIAL_EMAIL_50(43, "Send email to up to 50 contacts", 6, 24),
	SPECIAL_EMAIL_MASS(44, "Send email to more than 50 contacts", 0, 30),
	SPECIAL_SMS_50(45, "Send SMS to up to 50 contacts", 6, 24),
	SPECIAL_SMS_MASS(46, "Send SMS to more than 50 contacts", 0, 30),
	ATTACHMENT_INFO(47, "Attachments", 0, 0),
	TAG(48, "Tags", 0, 0),
	WEBPAGE(49, "Web pages", 0, 0),
	MAILING_LIST(50, "Mailing lists", 0, 0),
	REPORT(51, "Reports", 0, 0),
	EXPORTTEMPLATE(52, "Export templates", 0, 0),
	GENERAL_PREFERENCES(53, "General preferences", 0, 0),
	SPECIAL_CHANGE_ADMINISTRATION_CENTRE(54, "Change administration centre", 0, 30),
	CONCESSION_TYPE(55, "Concession types", 0, 0);

	/**
	 * The value is stored in access keys. The constant name, not displayName, is what toString
	 * returns here.
	 */
	private final Integer value;
	private final String displayName;
	private final int alwaysAllowedMask;
	private final int neverAllowedMask;

	private KeyCode(int value, String displayName, int alwaysAllowedMask, int neverAllowedMask) {
		this.value = value;
		this.displayName = displayName;
		this.alwaysAllowedMask = alwaysAllowedMask;
		this.neverAllowedMask = neverAllowedMask;
	}

	@Override
	public Integer getDatabaseValue() {
		return value;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the rights every role has in this area
	 */
	public int getAlwaysAllowedMask() {
		return alwaysAllowedMask;
	}

	/**
	 * @return the rights no role can have in this area
	 */
	public int getNeverAllowedMask() {
		return neverAllowedMask;
	}
}
