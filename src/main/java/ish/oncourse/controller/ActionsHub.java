/*
 * Builds, once at class load, a fixed set of PermissibleAction constants for the menus and the
 * dashboard. Most come from the action factory, which sets the rights mask and wraps a lambda so
 * that a runtime failure is logged rather than thrown to the caller. The lambdas reach the
 * controller manager through AngelApp only when they run, so loading this class does not need a
 * running application. Screens open as dedicated list controllers, as generic ListController
 * windows built by openList, or through calls on the controller manager, and the reports list adds
 * a delete rule of its own.
 */
package ish.oncourse.controller;

import ish.common.types.KeyCode;
import ish.oncourse.AngelApp;
import ish.oncourse.ControllerManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.actions.ToolbarAction;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.Room;
import ish.oncourse.controller.entity.AccountListController;
import ish.oncourse.controller.entity.AttachmentInfoListController;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.CorporatePassListController;
import ish.oncourse.controller.entity.CourseListController;
import ish.oncourse.controller.entity.EnrolmentListController;
import ish.oncourse.controller.entity.ExportTemplateListController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.MailingListListController;
import ish.oncourse.controller.entity.MembershipListController;
import ish.oncourse.controller.entity.ModuleListController;
import ish.oncourse.controller.entity.PaymentInListController;
import ish.oncourse.controller.entity.PaymentOutListController;
import ish.oncourse.controller.entity.PayslipListController;
import ish.oncourse.controller.entity.ProductListController;
import ish.oncourse.controller.entity.QualificationListController;
import ish.oncourse.controller.entity.SessionListController;
import ish.oncourse.controller.entity.SiteListController;
import ish.oncourse.controller.entity.StudentListController;
import ish.oncourse.controller.entity.TagGroupListController;
import ish.oncourse.controller.entity.TaxListController;
import ish.oncourse.controller.entity.TraineeshipClassListController;
import ish.oncourse.controller.entity.TraineeshipListController;
import ish.oncourse.controller.entity.TrainingPackageListController;
import ish.oncourse.controller.entity.TutorListController;
import ish.oncourse.controller.entity.UserListController;
import ish.oncourse.controller.entity.VoucherListController;
import ish.oncourse.controller.entity.VoucherTypeListController;
import ish.oncourse.controller.entity.WaitingListListController;
import ish.oncourse.controller.preference.ACLRoleListController;
import ish.oncourse.controller.preference.ContactRelationTypeListController;
import ish.oncourse.controller.preference.TransactionListController;
import ish.oncourse.util.export.avetmiss6.Avetmiss6Controller;
import ish.oncourse.util.export.avetmiss7.Avetmiss7Controller;
import ish.oncourse.util.export.myob.MYOBExportController;
import ish.oncourse.util.export.trialbalance.TrialBalanceController;

import java.util.EventObject;

import org.apache.log4j.Logger;

/**
 * The actions of the menus and of the dashboard. Each opens its screen: the list window of its entity, or a screen
 * of the controller manager. An action is enabled when the current user may view its key code.
 */
public final class ActionsHub {

	/**
	 * Static fields initialise in text order, so the logger exists before any action constant; it
	 * is only used when an action runs.
	 */
	private static final Logger logger = Logger.getLogger(ActionsHub.class);

	private ActionsHub() {
	}

	// dashboard tabs: the name of each is the tab it selects

	public static final PermissibleAction TOOLBAR_COURSE = new ToolbarAction(ToolbarController.TOOLBAR_COURSE, null);
	/**
	 * The course and customer tabs pass a null key code; how ToolbarAction treats null is left to
	 * that class.
	 */
	public static final PermissibleAction TOOLBAR_CUSTOMER = new ToolbarAction(ToolbarController.TOOLBAR_CUSTOMER, null);
	public static final PermissibleAction TOOLBAR_ACCOUNT = new ToolbarAction(ToolbarController.TOOLBAR_ACCOUNT, KeyCode.ACCOUNT);
	public static final PermissibleAction TOOLBAR_MARKETING = new ToolbarAction(ToolbarController.TOOLBAR_MARKETING,
			KeyCode.GENERAL_PREFERENCES);
	/**
	 * The statistics tab and the marketing tab both use the general preferences key code.
	 */
	public static final PermissibleAction TOOLBAR_STATS = new ToolbarAction(ToolbarController.TOOLBAR_STATS, KeyCode.GENERAL_PREFERENCES);

	// courses

	public static final PermissibleAction OPEN_COURSES_ACTION = action("Courses", KeyCode.COURSE, e -> open(new CourseListController()));
	/**
	 * Each lambda is the IActionStrategy of its action and builds a new controller instance every
	 * time the action runs.
	 */
	public static final PermissibleAction OPEN_COURSE_CLASSES_ACTION = action("Classes", KeyCode.CLASS,
			e -> open(new ClassListController()));
	public static final PermissibleAction OPEN_SESSIONS_ACTION = action("Timetable", KeyCode.SESSION,
			e -> open(new SessionListController()));
	/**
	 * Creation is requested for discounts, but openList allows it only when an editor exists for
	 * the entity.
	 */
	public static final PermissibleAction OPEN_DISCOUNTS_ACTION = action("Discounts", KeyCode.DISCOUNT,
			e -> openList(Discount.class, KeyCode.DISCOUNT, true));
	/**
	 * Traineeship courses share the course key code and traineeships share the class key code, so
	 * the same rights gate both pairs.
	 */
	public static final PermissibleAction OPEN_TRAINEESHIP_COURSES_ACTION = action("Traineeship courses", KeyCode.COURSE,
			e -> open(new TraineeshipListController()));
	public static final PermissibleAction OPEN_TRAINEESHIPS_ACTION = action("Traineeships", KeyCode.CLASS,
			e -> open(new TraineeshipClassListController()));
	/**
	 * The training packages, qualifications and units of competency actions share one key code.
	 */
	public static final PermissibleAction OPEN_TRAINING_PACKAGES_ACTION = action("Training packages", KeyCode.NTIS_DATA,
			e -> open(new TrainingPackageListController()));
	public static final PermissibleAction OPEN_QUALIFICATIONS_ACTION = action("Qualifications", KeyCode.NTIS_DATA,
			e -> open(new QualificationListController()));
	public static final PermissibleAction OPEN_MODULES_ACTION = action("Units of competency", KeyCode.NTIS_DATA,
			e -> open(new ModuleListController()));
	public static final PermissibleAction OPEN_CERTIFICATES_ACTION = action("Certificates", KeyCode.CERTIFICATE,
			e -> open(new CertificateListController()));

	// people

	public static final PermissibleAction OPEN_CONTACTS_ACTION = action("Contacts", KeyCode.CONTACT, e -> open(new ContactListController()));
	public static final PermissibleAction OPEN_STUDENTS_ACTION = action("Students", KeyCode.CONTACT, e -> open(new StudentListController()));
	public static final PermissibleAction OPEN_TUTORS_ACTION = action("Tutors", KeyCode.CONTACT, e -> open(new TutorListController()));
	public static final PermissibleAction OPEN_ENROLMENTS_ACTION = action("Enrolments", KeyCode.ENROLMENT,
			e -> open(new EnrolmentListController()));
	public static final PermissibleAction OPEN_WAITING_LISTS_ACTION = action("Waiting lists", KeyCode.WAITING_LIST,
			e -> open(new WaitingListListController()));
	public static final PermissibleAction OPEN_MAILING_LISTS_ACTION = action("Mailing lists", KeyCode.MAILING_LIST,
			e -> open(new MailingListListController()));
	public static final PermissibleAction OPEN_MEMBERSHIPS_ACTION = action("Memberships", KeyCode.PRODUCT,
			e -> open(new MembershipListController()));
	/**
	 * This action uses mask 2 instead of the view mask 1 that the short factory sets; the general
	 * ledger journal below does the same.
	 */
	public static final PermissibleAction OPEN_QUICK_ENROLL = action("Quick enrol", KeyCode.ENROLMENT, 2,
			e -> manager().createQuickEnrolController());

	// resources

	public static final PermissibleAction OPEN_SITES_ACTION = action("Sites", KeyCode.SITE, e -> open(new SiteListController()));
	public static final PermissibleAction OPEN_ROOMS_ACTION = action("Rooms", KeyCode.ROOM, e -> openList(Room.class, KeyCode.ROOM, true));
	/**
	 * Products pass false, so the generic list never offers creation, even when an editor exists.
	 */
	public static final PermissibleAction OPEN_PRODUCTS_ACTION = action("Products", KeyCode.PRODUCT,
			e -> openList(Product.class, KeyCode.PRODUCT, false));
	public static final PermissibleAction OPEN_ATTACHMENTS_ACTION = action("Attachments", KeyCode.ATTACHMENT_INFO,
			e -> open(new AttachmentInfoListController()));

	// marketing

	public static final PermissibleAction OPEN_TAGS_ACTION = action("Tags", KeyCode.TAG, e -> open(new TagGroupListController()));
	public static final PermissibleAction OPEN_MEMBERSHIP_PRODUCTS_ACTION = action("Membership types", KeyCode.PRODUCT,
			e -> open(new ProductListController()));
	public static final PermissibleAction OPEN_VOUCHERS_ACTION = action("Vouchers", KeyCode.PRODUCT, e -> open(new VoucherListController()));
	public static final PermissibleAction OPEN_VOUCHER_PRODUCTS_ACTION = action("Voucher types", KeyCode.PRODUCT,
			e -> open(new VoucherTypeListController()));
	public static final PermissibleAction OPEN_CORPORATE_PASS_ACTION = action("Corporate passes", KeyCode.CORPORATE_PASS,
			e -> open(new CorporatePassListController()));

	// financial

	public static final PermissibleAction OPEN_INVOICES_ACTION = action("Invoices", KeyCode.INVOICE, e -> open(new InvoiceListController()));
	public static final PermissibleAction OPEN_PAYMENTS_IN_ACTION = action("Payments in", KeyCode.PAYMENT_IN,
			e -> open(new PaymentInListController()));
	public static final PermissibleAction OPEN_PAYMENTS_OUT_ACTION = action("Payments out", KeyCode.PAYMENT_OUT,
			e -> open(new PaymentOutListController()));
	public static final PermissibleAction OPEN_PAYSLIPS_ACTION = action("Tutor pay", KeyCode.PAYSLIP, e -> open(new PayslipListController()));
	/**
	 * Banking and reconciliation open screens of the controller manager instead of a list window.
	 */
	public static final PermissibleAction OPEN_BANKING_ACTION = action("Banking deposit", KeyCode.BANKING, e -> manager().showBankingReport());
	public static final PermissibleAction OPEN_RECONCILE_ACTION = action("Reconcile banking", KeyCode.RECONCILIATION,
			e -> manager().showReconcileStatement());
	public static final PermissibleAction OPEN_ACCOUNTS_ACTION = action("Accounts", KeyCode.ACCOUNT, e -> open(new AccountListController()));
	public static final PermissibleAction OPEN_TAXES_ACTION = action("Taxes", KeyCode.FINANCIAL_PREFERENCES,
			e -> open(new TaxListController()));
	public static final PermissibleAction OPEN_TRANSACTIONS_ACTION = action("Transactions", KeyCode.TRANSACTION,
			e -> open(new TransactionListController()));
	public static final PermissibleAction OPEN_GL_JOURNAL_ENTRY = action("General ledger journal", KeyCode.TRANSACTION, 2,
			e -> manager().createNewGLJournalEntry());
	/**
	 * The export and trial balance controllers are handed to the manager the same way as list
	 * windows.
	 */
	public static final PermissibleAction EXPORT_MYOB_ACTION = action("MYOB export", KeyCode.TRANSACTION,
			e -> manager().addController(new MYOBExportController()));
	public static final PermissibleAction TRIAL_BALANCE_REPORT_ACTION = action("Trial balance", KeyCode.TRANSACTION,
			e -> manager().addController(new TrialBalanceController()));
	/** No purchase orders are held anywhere, so this stays disabled. */
	public static final PermissibleAction OPEN_PURCHASES_ACTION = new PermissibleAction("Purchase orders", KeyCode.PURCHASE) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isEnabled() {
			// Returns false whatever rights the user holds, and no strategy is set on this action.
			return false;
		}
	};

	// preferences

	public static final PermissibleAction OPEN_GENERAL_PREFERENCES_ACTION = action("General", KeyCode.GENERAL_PREFERENCES,
			e -> manager().viewPreferences());
	/**
	 * The general and financial preferences actions open manager screens rather than lists.
	 */
	public static final PermissibleAction OPEN_FINANCIAL_PREFERENCES_ACTION = action("Financial", KeyCode.FINANCIAL_PREFERENCES,
			e -> manager().viewFinancialPreferences());
	public static final PermissibleAction OPEN_CUSTOM_FIELDS_ACTION = action("Custom fields", KeyCode.GENERAL_PREFERENCES,
			e -> openList(CustomFieldType.class, KeyCode.GENERAL_PREFERENCES, true));
	public static final PermissibleAction OPEN_CONCESSION_TYPES_ACTION = action("Concession types", KeyCode.CONCESSION_TYPE,
			e -> openList(ConcessionType.class, KeyCode.CONCESSION_TYPE, true));
	/**
	 * Contact relation types are gated by the general preferences key code, not by a key code of
	 * their own.
	 */
	public static final PermissibleAction OPEN_CONTACT_RELATION_TYPES_ACTION = action("Contact relation types",
			KeyCode.GENERAL_PREFERENCES, e -> open(new ContactRelationTypeListController()));
	public static final PermissibleAction OPEN_USERS_ACTION = action("Users", KeyCode.SYSTEMUSER, e -> open(new UserListController()));
	/**
	 * Users and user roles each use their own key code.
	 */
	public static final PermissibleAction OPEN_ACL_ROLES_ACTION = action("User roles", KeyCode.ACL_ROLE, e -> open(new ACLRoleListController()));
	/** Reports come with their key code; the report editor edits those and cannot make a new one. */
	public static final PermissibleAction OPEN_REPORTS_ACTION = action("Reports", KeyCode.REPORT, e -> openReports());
	public static final PermissibleAction OPEN_EXPORT_TEMPLATE_ACTION = action("Export templates", KeyCode.EXPORTTEMPLATE,
			e -> open(new ExportTemplateListController()));
	public static final PermissibleAction OPEN_MESSAGE_TEMPLATE_ACTION = action("Message templates", KeyCode.GENERAL_PREFERENCES,
			e -> openList(MessageTemplate.class, KeyCode.GENERAL_PREFERENCES, true));
	public static final PermissibleAction OPEN_TUTOR_ROLE_WAGES_ACTION = action("Tutor role wages", KeyCode.TUTOR_ROLE,
			e -> openList(DefinedTutorRole.class, KeyCode.TUTOR_ROLE, true));

	// import and export

	public static final PermissibleAction IMPORT_XML_ACTION = action("Import XML", KeyCode.SPECIAL_IMPORT, e -> manager().importXML());
	/**
	 * The import receives the toolbar's frame when a toolbar controller exists and null otherwise,
	 * so it can still run without a main window.
	 */
	public static final PermissibleAction IMPORT_AVETMISS_ACTION = action("Import AVETMISS students", KeyCode.SPECIAL_IMPORT,
			e -> manager().importAvetmiss(manager().getToolbarController() == null ? null : manager().getToolbarController().getFrame()));
	/**
	 * The strategy only constructs the controller with a null argument and keeps no reference to
	 * it.
	 */
	public static final PermissibleAction EXPORT_AVETMISS6_ACTION = action("AVETMISS 6.1", KeyCode.SPECIAL_AVETMISS_EXPORT,
			e -> new Avetmiss6Controller(null));
	public static final PermissibleAction EXPORT_AVETMISS7_ACTION = action("AVETMISS 7", KeyCode.SPECIAL_AVETMISS_EXPORT,
			e -> new Avetmiss7Controller(null));

	/**
	 * The manager is looked up on every call rather than cached, so each action reaches the
	 * application's current manager.
	 */
	private static ControllerManager manager() {
		return AngelApp.application().controllerManager();
	}

	/** An action needing the view right of the key code. */
	private static PermissibleAction action(String name, KeyCode keyCode, IActionStrategy strategy) {
		// Mask 1 is the view right, as the comment above says.
		return action(name, keyCode, 1, strategy);
	}

	/** An action needing the rights of the mask on the key code. */
	private static PermissibleAction action(String name, KeyCode keyCode, int mask, final IActionStrategy strategy) {
		PermissibleAction action = new PermissibleAction(name, keyCode) {
			private static final long serialVersionUID = 1L;
		};
		// The mask is set after construction and, together with the key code, decides when the
		// action is enabled.
		action.setMask(mask);
		// The given strategy is wrapped so that a RuntimeException is logged with the action's
		// name and swallowed, and the code that fired the event never sees it.
		action.setActionStrategy(new IActionStrategy() {
			@Override
			public void execute(EventObject e) {
				try {
					strategy.execute(e);
				} catch (RuntimeException ex) {
					// Only RuntimeException is caught; an Error thrown by the strategy still
					// propagates.
					logger.error("The action " + name + " failed", ex);
				}
			}
		});
		return action;
	}

	/**
	 * Every list window goes to the controller manager through addController.
	 */
	private static void open(ListController<?> list) {
		manager().addController(list);
	}

	/**
	 * Opens the list of reports, in which, as in the list of export templates, those provided by ish (key code starting
	 * with "ish") cannot be deleted.
	 */
	private static void openReports() {
		// Creation is off, following the reports comment above; the two true flags match what
		// openList passes for an editable entity.
		open(new ListController<Report>(Report.class, false, true, true) {
			@Override
			protected void initActions() {
				// The list's own actions are built from the REPORT key code.
				initActions(KeyCode.REPORT);
			}

			@Override
			public boolean deleteRecord(PersistentObjectI po) {
				// Example: a report with the key code ishSample is refused with a dialog, and
				// false is returned. A null or custom key code goes to the normal delete, and so
				// does one starting with upper-case ISH, because startsWith is case-sensitive.
				if (((Report) po).getKeyCode() != null && ((Report) po).getKeyCode().startsWith("ish")) {
					getFrame().createModalDialog("Reports provided by ish cannot be deleted.");
					return false;
				}
				return super.deleteRecord(po);
			}
		});
	}

	/**
	 * Opens the generic list window of an entity that has no list of its own: editable where the entity has an editor,
	 * read-only where it has none.
	 * 
	 * @param create whether new records can be created from the list
	 */
	private static <T extends PersistentObjectI> void openList(Class<T> entityClass, final KeyCode keyCode, boolean create) {
		// An entity counts as editable when ControllerFactory returns an editor class for it.
		boolean editable = ControllerFactory.editorClassFor(entityClass) != null;
		// Example: Room, with an editor and create true, gets true, true, true; Product, with an
		// editor but create false, gets false, true, true; an entity without an editor gets false,
		// false, false.
		open(new ListController<T>(entityClass, create && editable, editable, editable) {
			@Override
			protected void initActions() {
				// The key code passed by the caller drives the list's actions, so each generic
				// list checks the rights of its own entity's key code.
				initActions(keyCode);
			}
		});
	}
}
