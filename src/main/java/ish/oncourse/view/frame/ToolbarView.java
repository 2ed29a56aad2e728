/*
 * Builds the dashboard toolbar panel: a header row with the logo and the administration-centre
 * label, a middle area holding five navigation pages of ToolbarButtons beside a status message,
 * and a bottom row of five tab buttons. The constructor runs initComponents, which first calls
 * createButtons to build every button, the administration-centre label and the five page panels,
 * and only then lays everything out. selectView is the single switch between pages: it marks the
 * matching tab as selected, shows only the matching page, recolours the middle border and hides
 * the status label on the stats page. Buttons that appear on several pages come from small factory
 * methods that build a new instance on every call, because a Swing component added to a second
 * container is removed from the first.
 */
package ish.oncourse.view.frame;

import ish.common.types.KeyCode;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ViewController;
import ish.statistics.EnrolmentStats.EnrolmentStatsField;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Dashboard panel of tab buttons and navigation pages; all children are built in the constructor
 * and only selectView changes them afterwards.
 */
public class ToolbarView extends ViewPanel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Only used for the single debug message written during construction.
	 */
	private static final Logger logger = Logger.getLogger(ToolbarView.class);

	private JLabel logoLabel;
	/**
	 * Container for the five page panels; since its layout uses hidemode 3, hidden pages take no
	 * space and the one visible page fills the area.
	 */
	private CustomComponent navPanel;
	/**
	 * Page shown for the "courses" view; built in createButtons with course, class, site, room and
	 * accreditation buttons.
	 */
	private JPanel navPanel1;
	/**
	 * Page shown for the "customer" view.
	 */
	private JPanel navPanel2;
	/**
	 * Page shown for the "account" view.
	 */
	private JPanel navPanel3;
	/**
	 * Page shown for the "marketing" view.
	 */
	private JPanel navPanel4;
	/**
	 * Page shown for the "stats" view; built by getStatsPanel, not from buttons.
	 */
	private JPanel navPanel5;
	/**
	 * Wrapping message area to the right of the pages; this class never sets its text, only its
	 * property key, and selectView hides it on the stats page.
	 */
	private LabelComponent status;
	
	//all the buttons which appear in the toolbar
	private ToolbarButton paymentOutButton;
	/**
	 * Each of these single-instance buttons is created once in createButtons and added to at most
	 * one page, unlike the course, class, session, tutor, contact, waiting-list, invoice and
	 * payment-in buttons, which are rebuilt per page by the get methods below.
	 */
	private ToolbarButton purchaseOrderButton;
	private ToolbarButton discountButton;
	private ToolbarButton siteButton;
	private ToolbarButton roomButton;
	private ToolbarButton enrolmentButton;
	private ToolbarButton trainingPackageButton;
	private ToolbarButton qualificationButton;
	private ToolbarButton moduleButton;
	private ToolbarButton studentButton;
	private ToolbarButton certificateButton;
	private ToolbarButton enrollNow;
	private ToolbarButton traineeshipCourseButton;
	private ToolbarButton traineeshipButton;
	private ToolbarButton accountButton;
	private ToolbarButton depositBankingButton;
	private ToolbarButton transactionButton;
	private ToolbarButton reconcileButton;
	private ToolbarButton mailingListButton;
	private ToolbarButton payrollButton;
	private ToolbarButton tagButton;
	private ToolbarButton membershipButton;
	private ToolbarButton voucherButton;
	private ToolbarButton voucherTypeButton;
	private ToolbarButton attachmentButton;
	private ToolbarButton corporatePassButton;
	/**
	 * Right-aligned header label whose text arrives through its "admin_centre" property key rather
	 * than from this class.
	 */
	private LabelComponent administrationCentre;
	/**
	 * Holds navPanel and status; selectView gives it a border colour matching the selected tab.
	 */
	private JPanel midPanel;
	
	//tabs
	private ToolbarButton courseTab;
	/**
	 * Tab buttons placed along the bottom row, one per layout column, in the order course,
	 * customer, account, marketing, stats.
	 */
	private ToolbarButton customerTab;
	private ToolbarButton accountTab;
	private ToolbarButton marketingTab;
	private ToolbarButton statsTab;
	
	/**
	 * Constructs view
	 * 
	 * @param controller
	 */
	public ToolbarView(ViewController controller) {
		
		// The controller goes to the superclass; this class keeps no reference to it itself.
		super(controller);
		
		logger.debug("init");
		
		// All children are created here, so the panel is complete as soon as the constructor
		// returns, but no page is visible until selectView is called.
		initComponents();
	}
	
	private void initComponents() {
		
		setBackground(new Color(231,230,202));
		
		// Must run first: navPanel1 to navPanel5, administrationCentre and the tab buttons are
		// only assigned inside createButtons, and adding a null component to a Swing container
		// throws NullPointerException.
		createButtons();
		
		logoLabel = new JLabel();
		
		// The logo is loaded from the classpath through ResourcesUtil; the label shows no icon if
		// that helper yields none.
		Icon logo = ResourcesUtil.imageIcon("/resources/images/toolbar/dashboard_logo.png");
		logoLabel.setIcon(logo);
		
		navPanel = new CustomComponent<>();
		// Opaque with its own fill colour, so the light background shows behind the transparent
		// page panels rather than the darker toolbar colour.
		navPanel.setOpaque(true);
		navPanel.setBackground(new Color(252,246,236));
		// Marks this container as holding other CustomComponents, since the pages and the stats
		// page inside it carry property-keyed children of their own.
		navPanel.setContainsOtherCustomComponents(true);
		
		navPanel.setPropertyKey("toolbar_nav");
		// Five growing rows, one per page; with hidemode 3 the four hidden pages collapse to
		// nothing, so only the visible page takes up the 200-pixel height set on navPanel below.
		navPanel.setLayout(new MigLayout("wrap 4, hidemode 3", "0[fill, grow]push", "0[fill, grow][fill, grow][fill, grow][fill, grow][fill,grow]push"));
		
		Label welcomeMsg1 = new Label();
		welcomeMsg1.setText("Welcome to onCourse");
		welcomeMsg1.setFont(StyleManager.SplashVersionFont);
		
		Label welcomeMsg2 = new Label();
		welcomeMsg2.setText("the comprehensive marketing and enrolment system");
		welcomeMsg2.setFont(StyleManager.EntryFieldFont);
		
		Label welcomeMsg3 = new Label();
		welcomeMsg3.setText("for anyone who delivers training.");
		welcomeMsg3.setFont(StyleManager.EntryFieldFont);
		
		// The pages are added in tab order so the first row holds the courses page, and so on down
		// to stats in the fifth row.
		navPanel.add(navPanel1);
		navPanel.add(navPanel2);
		navPanel.add(navPanel3);
		navPanel.add(navPanel4);
		navPanel.add(navPanel5);
		
		// Every page starts hidden; selectView later turns on the single page for the chosen tab.
		navPanel1.setVisible(false);
		navPanel2.setVisible(false);
		navPanel3.setVisible(false);
		navPanel4.setVisible(false);
		navPanel5.setVisible(false);
		
		status = new LabelComponent();
        // Wrapping lets long messages flow onto several lines within the fixed 200-pixel width
        // given to this label in midPanel.
        status.setWrap(true);
		status.setHorizontalAlignment(SwingConstants.LEFT);
		status.setHorizontalTextPosition(SwingConstants.LEFT);

        // The property key is the only link to the text shown here; nothing in this class writes
        // the message.
        status.setPropertyKey("toolbar_message");
        status.setFont(StyleManager.ListCellFont);
		
		JPanel topPanel = new JPanel();
		// Transparent so the toolbar background colour shows behind the logo and the
		// administration-centre label.
		topPanel.setOpaque(false);
		
		midPanel = new JPanel();
		// Two columns: the first grows and holds the pages, the second holds the status label;
		// hidemode 3 lets the first column take the status column's space when status is hidden on
		// the stats page.
		midPanel.setLayout(new MigLayout("wrap 2, hidemode 3", "0[grow, fill]8[]8", "0[grow, fill]0"));
		// At least 480 pixels wide, enough for a page grid of four 115-pixel columns (460 pixels),
		// and fixed at 200 pixels high, matching four 50-pixel rows.
		midPanel.add(navPanel, "w 480::, h 200!");
		// Fixed 200 pixels wide, at least 100 high, right aligned, with 10-pixel gaps above and
		// below.
		midPanel.add(status, "gaptop 10, gapbottom 10, w 200!, h 100::, al right");
		midPanel.setBackground(new Color(252,246,236));
		
		// A single 66-pixel row with contents bottom-aligned; the logo sits in a fixed 316-pixel
		// left column and the administration-centre label in a right-aligned column after a
		// 10-pixel gap.
		topPanel.setLayout(new MigLayout("wrap 2", "12[grow]10[right]12", "0[66:66:66, bottom]0"));
		topPanel.add(logoLabel, "al left, w 316!");
		topPanel.add(administrationCentre);
		
		// Five columns so the five tabs sit side by side; rows are the 66-pixel header, the
		// growing middle, the 37-pixel tab row and a 10-pixel bottom gap.
		setLayout(new MigLayout("wrap 5", "12[]0[]0[]0[]0[]12", "0[66:66:66, bottom]0[grow, fill]0[37:37:37]10"));

		// Spans all five columns, so the header and middle areas sit above the whole tab row.
		add(topPanel, "span 5, growx");
		// Fixed at 700 pixels wide with one-pixel side gaps, so the middle area keeps its width
		// whatever the tab row needs.
		add (midPanel, "span 5, w 700!, gapleft 1, gapright 1");
		// With "wrap 5" the five tabs fill the five cells of the last row in this order.
		add(courseTab);
		add(customerTab);
		add(accountTab);
		add(marketingTab);
		add(statsTab);
	}

	private void createButtons() {
		
		// Tabs use the four-argument constructor with true as the last argument, while ordinary
		// navigation buttons use the three-argument form; the first argument is a key string, the
		// second a KeyCode or null, the third the ActionsHub action to run.
		courseTab = new ToolbarButton("dashtab_course", null, ActionsHub.TOOLBAR_COURSE, true);
		courseTab.setDescription("Create and manage all the core information for courses, timetables, vocational competencies and more. " +
				"Start here to set up your training offerings and products.");
		
		customerTab = new ToolbarButton("dashtab_customer", null, ActionsHub.TOOLBAR_CUSTOMER, true);
		customerTab.setDescription("Manage students, enquiries, and tutors. Take enrolments, process refunds and manage all aspects of how you deal " +
				"with your customers");
		
		accountTab = new ToolbarButton("dashtab_accounts", KeyCode.ACCOUNT, ActionsHub.TOOLBAR_ACCOUNT, true);
		accountTab.setDescription("Money stuff. Everything you want to do with tracking debtors, money in and money out. Later on you'll want to run tutor payroll, " +
				"deposit banking and reconcile your bank statements.");
		
		marketingTab = new ToolbarButton("dashtab_marketing", KeyCode.GENERAL_PREFERENCES, ActionsHub.TOOLBAR_MARKETING, true);
		marketingTab.setDescription("Training isn't much fun without students showing up. " +
				"Use the functionality here to provide discounts and promotional codes, set up memberships, and attach images and documents to the website. " +
				"You can categorise courses by subject, leads by type, tutors by skills and more. Mailing lists are a great way to send regular information to potential students.");
		
		// Added only to the customer page.
		enrollNow = new ToolbarButton("dash_qe", null, ActionsHub.OPEN_QUICK_ENROLL);
		enrollNow.setDescription("Take enrolments, create and edit students, take money, sell products and more. All from one easy to use window. " +
				"Each enrolment processed though quick enrol creates a single invoice. " +
				"Students can enrol in multiple classes at once, or have their enrolment paid for by a 3rd party, such as their employer.");
		
		// Built with its description like the other buttons, but createButtons places it on none
		// of the pages.
		trainingPackageButton = new ToolbarButton("TrainingPackage", KeyCode.NTIS_DATA, ActionsHub.OPEN_TRAINING_PACKAGES_ACTION);
		trainingPackageButton.setDescription("A Training Package is a group of qualifications.");

		studentButton = new ToolbarButton("dash_student", KeyCode.CONTACT, ActionsHub.OPEN_STUDENTS_ACTION);
		studentButton.setDescription("Students may enrol in classes or wait for a place to become available in a course.");

		qualificationButton = new ToolbarButton("dash_qualification", KeyCode.NTIS_DATA, ActionsHub.OPEN_QUALIFICATIONS_ACTION);
		qualificationButton.setDescription("Qualifications (also called Accredited Courses) can be either regional or national and represent a formal achievement gained by a student recognised by other training institutions.");

		enrolmentButton = new ToolbarButton("dash_enrolment", KeyCode.ENROLMENT, ActionsHub.OPEN_ENROLMENTS_ACTION);
		enrolmentButton.setDescription("An enrolment represents a student attending a class.");
		
		discountButton = new ToolbarButton("dash_discount", KeyCode.DISCOUNT, ActionsHub.OPEN_DISCOUNTS_ACTION);
		discountButton.setDescription("Discounts are marketing tools, allowing price reduction for selected products and customers. " +
				"A discount may be a linked to a concession type, a promotional code, a membership or more.");
		
		moduleButton = new ToolbarButton("dash_uoc", KeyCode.NTIS_DATA, ActionsHub.OPEN_MODULES_ACTION);
		moduleButton.setDescription("Units of Competency (also called Modules) are single achievements each resulting in an Outcome for a student. " +
				"Several units of competency make up a qualification as defined by you in a Course.");
		
		siteButton = new ToolbarButton("dash_site", KeyCode.SITE, ActionsHub.OPEN_SITES_ACTION);
		siteButton.setDescription("Sites are a grouping of one or more rooms in a single location. " +
				"Driving and public transport directions are associated with sites and web users may use them to narrow their shortlist of courses.");
		
		purchaseOrderButton = new ToolbarButton("dash_purchase", KeyCode.PURCHASE, ActionsHub.OPEN_PURCHASES_ACTION);
		purchaseOrderButton.setDescription("Purchase orders are created for the purchase of goods or services from suppliers. " +
				"Student refunds should be created through a reverse invoice (credit note) instead.");
		
		certificateButton = new ToolbarButton("dash_certificate", KeyCode.CERTIFICATE, ActionsHub.OPEN_CERTIFICATES_ACTION);
		certificateButton.setDescription("A Certificate is documentary evidence of Outcomes achieved by a Student. " +
				"They might represent a full Qualification earned or be a Statement of Attendance in several Units of Competency.");
		
		roomButton = new ToolbarButton("dash_room", KeyCode.ROOM, ActionsHub.OPEN_ROOMS_ACTION);
		roomButton.setDescription("Rooms are the specific locations where sessions are held. " +
				"They might be actual rooms in a building, a part of a hall or an outdoor space.");
		
		paymentOutButton = new ToolbarButton("dash_payout", KeyCode.PAYMENT_OUT, ActionsHub.OPEN_PAYMENTS_OUT_ACTION);
		paymentOutButton.setDescription("A payment out usually represents a refund to a student or other customer.");
		
		traineeshipCourseButton = new ToolbarButton("dash_traineecourse", KeyCode.COURSE, ActionsHub.OPEN_TRAINEESHIP_COURSES_ACTION);
		traineeshipCourseButton.setDescription("These are the courses you offer specifically to trainees. " +
				"You'll need to set up one of these before you can enrol someone in a traineeship.");
		
		traineeshipButton = new ToolbarButton("dash_traineeship", KeyCode.CLASS, ActionsHub.OPEN_TRAINEESHIPS_ACTION);
		traineeshipButton.setDescription("These are the individual enrolments by students into a Traineeship programme.");
		
		accountButton = new ToolbarButton("dash_account", KeyCode.ACCOUNT, ActionsHub.OPEN_ACCOUNTS_ACTION);
		accountButton.setDescription("For accountants only. This is where you can define the general ledger setup for your organisation.");
		
		depositBankingButton = new ToolbarButton("dash_deposit", KeyCode.BANKING, ActionsHub.OPEN_BANKING_ACTION);
		depositBankingButton.setDescription("Just what it says. Deposit banking for each administration centre you define.");
		
		transactionButton = new ToolbarButton("dash_transaction", KeyCode.TRANSACTION, ActionsHub.OPEN_TRANSACTIONS_ACTION);
		transactionButton.setDescription("For accountants only. Display all the transactions against the general ledger.");
		
		reconcileButton = new ToolbarButton("dash_reconcile", KeyCode.RECONCILIATION, ActionsHub.OPEN_RECONCILE_ACTION);
		reconcileButton.setDescription("Each month you'll want to verify that onCourse payments match your bank statement.");
		
		mailingListButton = new ToolbarButton("dash_mailing", KeyCode.MAILING_LIST, ActionsHub.OPEN_MAILING_LISTS_ACTION);
		mailingListButton.setDescription("Mailing lists might be an email list to which you send regular newsletters or a list to which you post brochures or pretty much any other list of people you want to maintain.");
		
		payrollButton = new ToolbarButton("dash_payroll", KeyCode.PAYSLIP, ActionsHub.OPEN_PAYSLIPS_ACTION);
		payrollButton.setDescription("Show payslips from here. Before you can create a payslip, you'll need to have created a class with a wage budget type.");
		
		tagButton = new ToolbarButton("dash_tag", KeyCode.TAG, ActionsHub.OPEN_TAGS_ACTION);
		tagButton.setDescription("Tags are an extremely powerful way to categorise data in onCourse. You can group courses by subject, tutors by skills, " +
				"potential leads by interest level, students by loyalty or anything you choose.");
		
		// Membership and voucher buttons pass a null KeyCode, the same as the course and customer
		// tabs.
		membershipButton = new ToolbarButton("dash_membership", null, ActionsHub.OPEN_MEMBERSHIP_PRODUCTS_ACTION);
		membershipButton.setDescription("Memberships are another flexible grouping of people, with expiry dates. You can sell a membership for money and they could " +
				"be linked to a discount. A membership might represent shareholders or simply people who purchased unlimited training (at 100% discount) for a fixed period of time.");
		
		voucherButton = new ToolbarButton("dash_voucher", null, ActionsHub.OPEN_VOUCHERS_ACTION);
		voucherButton.setDescription("Vouchers are the list of purchased voucher type products. Vouchers can be purchased and redeemed through Quick Enrol. This list " +
				"shows who purchased the voucher, who it is redeemable by and what the remaining value of the voucher includes. Every voucher has a unique code that must be quoted for redemption.");
		
		voucherTypeButton = new ToolbarButton("dash_vouchertype", KeyCode.PRODUCT, ActionsHub.OPEN_VOUCHER_PRODUCTS_ACTION);
		voucherTypeButton.setDescription("A voucher is a product which can be sold and later redeemed for other purchases or enrolments. " +
				"Vouchers can be redeemed for a monetary value or for a fixed number of enrolments in a set range of courses. " +
				"The voucher type describes how much the voucher costs to purchase, how long it is valid for and what it can be redeemed for.");
		
		corporatePassButton = new ToolbarButton("dash_corporatepass", KeyCode.CORPORATE_PASS, ActionsHub.OPEN_CORPORATE_PASS_ACTION);
		corporatePassButton.setDescription("CorporatePass is a way to allow students to enrol online without having to pay upfront. " +
				"An invoice is created and sent to their employer or any other contact you choose.");
		
		attachmentButton = new ToolbarButton("dash_attachment", KeyCode.ATTACHMENT_INFO, ActionsHub.OPEN_ATTACHMENTS_ACTION);
		attachmentButton.setDescription("Attachments are images, pdfs, or other documents which can be attached to courses, classes, tutors, students, or sites. " +
				"You can use them to attach images to a course on the web site, a pdf of class notes or internal reference checks on tutors.");
		
		// Created here with the other tabs, although it is added last in initComponents to fill
		// the fifth cell of the tab row.
		statsTab = new ToolbarButton("dashtab_stats", KeyCode.GENERAL_PREFERENCES, ActionsHub.TOOLBAR_STATS, true);
		statsTab.setDescription("Overview of recent activity.");
		
		administrationCentre = new LabelComponent();
		administrationCentre.setPropertyKey("admin_centre");
		// Shows an arrow icon on mouse-over, and both the text position and the alignment are set
		// to the right so the label hugs the right edge of the header.
		administrationCentre.setShowArrowIconWhenMouseOver(true);
		administrationCentre.setHorizontalTextPosition(SwingConstants.RIGHT);
		administrationCentre.setHorizontalAlignment(SwingConstants.RIGHT);
		
		navPanel1 = new JPanel();
		navPanel1.setOpaque(false);
		// Every button page uses the same grid: four 115-pixel columns and four 50-pixel rows, 460
		// by 200 pixels, with any extra space pushed to the right and bottom.
		navPanel1.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push", "0[50]0[50]0[50]0[50]push"));
		// The get methods build a new button on every call, so this course button is a different
		// instance from the ones on the customer and marketing pages.
		navPanel1.add(getCourseButton());
		navPanel1.add(siteButton);
		navPanel1.add(qualificationButton);
		// Ends the first row after four cells; the third row below ends after only three, leaving
		// its fourth cell empty.
		navPanel1.add(traineeshipCourseButton, "wrap");
		navPanel1.add(getClasButton());
		navPanel1.add(roomButton);
		navPanel1.add(moduleButton);
		navPanel1.add(traineeshipButton, "wrap");
		navPanel1.add(getSessionButton());
		navPanel1.add(getTutorButton());
		navPanel1.add(certificateButton, "wrap");
		
		navPanel2 = new JPanel();
		navPanel2.setOpaque(false);
		navPanel2.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push", "0[50]0[50]0[50]0[50]push"));
		// Row one fills all four cells and wraps automatically because of "wrap 4": course,
		// contact, waiting list, quick enrol.
		navPanel2.add(getCourseButton());
		navPanel2.add(getContactButton());
		navPanel2.add(getWaitingListButton());
		navPanel2.add(enrollNow);
		navPanel2.add(getClasButton());
		navPanel2.add(studentButton);
		// Row two is ended after three cells (class, student, enrolment), leaving its fourth cell
		// empty.
		navPanel2.add(enrolmentButton, "wrap");
		navPanel2.add(getSessionButton());
		navPanel2.add(getTutorButton());
		navPanel2.add(getInvoiceButton(), "wrap");
		// In the fourth row, "skip 2" leaves the first two cells empty, so payment in lands in the
		// third column, directly under invoice.
		navPanel2.add(getPaymentInButton(), "skip 2");
	
		navPanel3 = new JPanel();
		navPanel3.setOpaque(false);
		navPanel3.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push", "0[50]0[50]0[50]0[50]push"));
		// Invoice, payment in, tutor and class are fresh instances here, distinct from the same
		// buttons on the other pages.
		navPanel3.add(getInvoiceButton());
		navPanel3.add(accountButton);
		navPanel3.add(getTutorButton());
		navPanel3.add(depositBankingButton, "wrap");
		navPanel3.add(getPaymentInButton());
		navPanel3.add(transactionButton);
		navPanel3.add(getClasButton());
		navPanel3.add(reconcileButton, "wrap");
		navPanel3.add(paymentOutButton);
		// Payment out takes column one of the third row; "skip 1" leaves column two empty, so
		// payroll lands in column three, below class.
		navPanel3.add(payrollButton, "skip 1, wrap");
	
		navPanel4 = new JPanel();
		navPanel4.setOpaque(false);
		navPanel4.setLayout(new MigLayout("wrap 4", "0[115]0[115]0[115]0[115]push", "0[50]0[50]0[50]0[50]push"));
		// Thirteen buttons: three full rows of four that wrap automatically, then the session
		// button alone in the first cell of the fourth row.
		navPanel4.add(tagButton);
		navPanel4.add(mailingListButton);
		navPanel4.add(discountButton);
		navPanel4.add(voucherTypeButton);
		navPanel4.add(getCourseButton());
		navPanel4.add(getWaitingListButton());
		navPanel4.add(membershipButton);
		navPanel4.add(voucherButton);
		navPanel4.add(getClasButton());
		navPanel4.add(getContactButton());
		navPanel4.add(attachmentButton);
		navPanel4.add(corporatePassButton);
		navPanel4.add(getSessionButton());
		
		// The stats page is assembled from labels rather than buttons; see getStatsPanel.
		navPanel5 = getStatsPanel();
	}
	
	/**
	 * 
	 * @return panel with enrolment statistics
	 */
	private JPanel getStatsPanel() {
		
		// Fixed font family and sizes rather than StyleManager fonts; if the family is not
		// installed, AWT substitutes a default family at the same size and style.
		Font largeFont = new Font("Lucida Grande", Font.PLAIN, 12);
		Font normalFont = new Font("Lucida Grande", Font.PLAIN, 11);
		Font smallFont = new Font("Lucida Grande", Font.PLAIN, 10);
		Font smallBoldFont = new Font("Lucida Grande", Font.BOLD, 10);
		Font smallerFont = new Font("Lucida Grande", Font.PLAIN, 9);
		
		JPanel enrolmentPanel = new JPanel();
		enrolmentPanel.setOpaque(false);
		Label enrolmentsLabel1 = new Label();
		enrolmentsLabel1.setFont(normalFont);
		enrolmentsLabel1.setText("Enrolments");
		
		Label enrolmentsLabel2 = new Label();
		enrolmentsLabel2.setFont(smallerFont);
		// The "(past 28 days)" caption is fixed text; the graph beneath only gets content through
		// its "enrolments_graph" property key.
		enrolmentsLabel2.setText("(past 28 days)");
		enrolmentsLabel2.setForeground(Color.GRAY);
		
		LabelComponent enrolmentGraph = new LabelComponent();
		enrolmentGraph.setPropertyKey("enrolments_graph");
		
		// Caption and grey sub-caption share the first row, and the graph spans both columns of
		// the second row and grows to fill the cell.
		enrolmentPanel.setLayout(new MigLayout("wrap 2", "[fill][fill, grow]", "0[10][fill]0"));
		enrolmentPanel.add(enrolmentsLabel1);
		enrolmentPanel.add(enrolmentsLabel2);
		enrolmentPanel.add(enrolmentGraph, "span 2, grow");
		
		JPanel revenuePanel = new JPanel();
		revenuePanel.setOpaque(false);
		
		Label revenueLabel1 = new Label();
		revenueLabel1.setFont(normalFont);
		revenueLabel1.setText("Revenue");
		
		Label revenueLabel2 = new Label();
		revenueLabel2.setFont(smallerFont);
		revenueLabel2.setText("(past 28 days)");
		revenueLabel2.setForeground(Color.GRAY);
				
		LabelComponent revenueGraph = new LabelComponent();
		revenueGraph.setPropertyKey("revenue_graph");
		
		// Same layout as the enrolment block so the two graphs line up in the first column of the
		// stats grid.
		revenuePanel.setLayout(new MigLayout("wrap 2", "[fill][fill, grow]", "0[10][fill]0"));
		revenuePanel.add(revenueLabel1);
		revenuePanel.add(revenueLabel2);
		revenuePanel.add(revenueGraph, "span 2, grow");
		
		LabelComponent enrolmentsToday = new LabelComponent();
		// Keys come from EnrolmentStatsField.getGuiKey so each label matches one statistics field;
		// the value itself is supplied through that key, not set here.
		enrolmentsToday.setPropertyKey(EnrolmentStatsField.ENROLMENTS_TODAY.getGuiKey());
		// The "today" figure uses the larger font while the week, month and web figures below are
		// smaller and grey.
		enrolmentsToday.setFont(largeFont);
		
		LabelComponent enrolmentsWeek = new LabelComponent();
		enrolmentsWeek.setPropertyKey(EnrolmentStatsField.ENROLMENTS_WEEK.getGuiKey());
		enrolmentsWeek.setFont(smallFont);
		enrolmentsWeek.setForeground(Color.GRAY);
		
		LabelComponent enrolmentsMonth = new LabelComponent();
		enrolmentsMonth.setPropertyKey(EnrolmentStatsField.ENROLMENTS_MONTH.getGuiKey());
		enrolmentsMonth.setFont(smallFont);
		enrolmentsMonth.setForeground(Color.GRAY);
		
		LabelComponent enrolmentsWeb = new LabelComponent();
		enrolmentsWeb.setPropertyKey(EnrolmentStatsField.ENROLMENTS_WEB.getGuiKey());
		enrolmentsWeb.setFont(smallFont);
		enrolmentsWeb.setForeground(Color.GRAY);
		
		LabelComponent revenueToday = new LabelComponent();
		revenueToday.setPropertyKey(EnrolmentStatsField.REVENUE_TODAY.getGuiKey());
		revenueToday.setFont(largeFont);
		
		LabelComponent revenueWeek = new LabelComponent();
		revenueWeek.setPropertyKey(EnrolmentStatsField.REVENUE_WEEK.getGuiKey());
		revenueWeek.setFont(smallFont);
		revenueWeek.setForeground(Color.GRAY);
		
		LabelComponent revenueMonth = new LabelComponent();
		revenueMonth.setPropertyKey(EnrolmentStatsField.REVENUE_MONTH.getGuiKey());
		revenueMonth.setFont(smallFont);
		revenueMonth.setForeground(Color.GRAY);
		
		LabelComponent revenueWeb = new LabelComponent();
		revenueWeb.setPropertyKey(EnrolmentStatsField.REVENUE_WEB.getGuiKey());
		revenueWeb.setFont(smallFont);
		revenueWeb.setForeground(Color.GRAY);
		
		Label classes = new Label();
		classes.setFont(smallBoldFont);
		classes.setText("Classes");
		
		LabelComponent classesInDev = new LabelComponent();
		classesInDev.setPropertyKey(EnrolmentStatsField.CLASSES_IN_DEVELOPMENT.getGuiKey());
		classesInDev.setFont(smallFont);
		classesInDev.setForeground(Color.GRAY);
		
		LabelComponent classesOpen = new LabelComponent();
		classesOpen.setPropertyKey(EnrolmentStatsField.CLASSES_OPEN.getGuiKey());
		classesOpen.setFont(smallFont);
		// Open classes are drawn in black while the other class states are grey, so that figure
		// stands out in the column.
		classesOpen.setForeground(Color.BLACK);

		LabelComponent classesCommenced = new LabelComponent();
		classesCommenced.setPropertyKey(EnrolmentStatsField.CLASSES_COMMENCED.getGuiKey());
		classesCommenced.setFont(smallFont);
		classesCommenced.setForeground(Color.GRAY);
		
		LabelComponent classesCancelled = new LabelComponent();
		classesCancelled.setPropertyKey(EnrolmentStatsField.CLASSES_CANCELLED.getGuiKey());
		classesCancelled.setFont(smallFont);
		classesCancelled.setForeground(Color.GRAY);
		
		LabelComponent classesCompleted = new LabelComponent();
		classesCompleted.setPropertyKey(EnrolmentStatsField.CLASSES_COMPLETED.getGuiKey());
		classesCompleted.setFont(smallFont);
		classesCompleted.setForeground(Color.GRAY);
		
		LabelComponent contactsCount = new LabelComponent();
		contactsCount.setPropertyKey(EnrolmentStatsField.COUNT_CONTACTS.getGuiKey());
		// Contact and enrolment totals keep the default foreground, unlike the grey secondary
		// figures.
		contactsCount.setFont(smallFont);
		
		LabelComponent enrolmentCount = new LabelComponent();
		enrolmentCount.setPropertyKey(EnrolmentStatsField.COUNT_ENROLMENTS.getGuiKey());
		enrolmentCount.setFont(smallFont);
		
		Label waitingLists = new Label();
		waitingLists.setFont(smallBoldFont);
		waitingLists.setText("Most waitlisted");
		
		LabelComponent waitingList1 = new LabelComponent();
		waitingList1.setPropertyKey(EnrolmentStatsField.WAITLISTED_COURSE1.getGuiKey());
		waitingList1.setFont(smallFont);
		// Wrapping lets long course names run onto extra lines inside the 35% column instead of
		// being clipped.
		waitingList1.setWrap(true);
		
		LabelComponent waitingList2 = new LabelComponent();
		waitingList2.setPropertyKey(EnrolmentStatsField.WAITLISTED_COURSE2.getGuiKey());
		waitingList2.setFont(smallFont);
		waitingList2.setWrap(true);
		
		LabelComponent waitingList3 = new LabelComponent();
		waitingList3.setPropertyKey(EnrolmentStatsField.WAITLISTED_COURSE3.getGuiKey());
		waitingList3.setFont(smallFont);
		waitingList3.setWrap(true);
		
		Label enrolments = new Label();
		enrolments.setFont(smallBoldFont);
		enrolments.setText("Recent enrolments");
		
		LabelComponent enrolment1 = new LabelComponent();
		// The three recent-enrolment labels map to three separate fields, so at most three recent
		// enrolments can be shown.
		enrolment1.setPropertyKey(EnrolmentStatsField.ENROLMENT_RECENT1.getGuiKey());
		enrolment1.setFont(smallFont);
		enrolment1.setWrap(true);
		
		LabelComponent enrolment2 = new LabelComponent();
		enrolment2.setPropertyKey(EnrolmentStatsField.ENROLMENT_RECENT2.getGuiKey());
		enrolment2.setFont(smallFont);
		enrolment2.setWrap(true);
		
		LabelComponent enrolment3 = new LabelComponent();
		enrolment3.setPropertyKey(EnrolmentStatsField.ENROLMENT_RECENT3.getGuiKey());
		enrolment3.setFont(smallFont);
		enrolment3.setWrap(true);
		
		JPanel enrolmentStatsPanel = new JPanel();
		enrolmentStatsPanel.setOpaque(false);
		// Each small block is a single stretching column with no gaps between rows.
		enrolmentStatsPanel.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "0[]0[]0[]0[]0"));
		enrolmentStatsPanel.add(enrolmentsToday);
		enrolmentStatsPanel.add(enrolmentsWeek);
		enrolmentStatsPanel.add(enrolmentsMonth);
		enrolmentStatsPanel.add(enrolmentsWeb);

        JPanel revenueStatsPanel = new JPanel();
        revenueStatsPanel.setOpaque(false);
		revenueStatsPanel.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "0[]0[]0[]0[]0"));
		revenueStatsPanel.add(revenueToday);
		revenueStatsPanel.add(revenueWeek);
		revenueStatsPanel.add(revenueMonth);
		revenueStatsPanel.add(revenueWeb);
		
		JPanel classesPanel = new JPanel();
		classesPanel.setOpaque(false);
		classesPanel.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "0[]0[]0[]0[]0[]0[]0"));
		classesPanel.add(classes);
		classesPanel.add(classesInDev);
		classesPanel.add(classesOpen);
		classesPanel.add(classesCommenced);
		classesPanel.add(classesCancelled);
		classesPanel.add(classesCompleted);

        JPanel countsPanel = new JPanel();
        countsPanel.setOpaque(false);
		countsPanel.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "0[]0[]0"));
		countsPanel.add(contactsCount);
		countsPanel.add(enrolmentCount);

        JPanel waitingListsPanel = new JPanel();
        waitingListsPanel.setOpaque(false);
		waitingListsPanel.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "0[]0[]0[]0[]0"));
		waitingListsPanel.add(waitingLists);
		waitingListsPanel.add(waitingList1);
		waitingListsPanel.add(waitingList2);
		waitingListsPanel.add(waitingList3);
		
		JPanel recentEnrolmentsPanel = new JPanel();
		recentEnrolmentsPanel.setOpaque(false);
		recentEnrolmentsPanel.setLayout(new MigLayout("wrap 1", "0[grow, fill]0", "0[]0[]0[]0[]0"));
		recentEnrolmentsPanel.add(enrolments);
		recentEnrolmentsPanel.add(enrolment1);
		recentEnrolmentsPanel.add(enrolment2);
		recentEnrolmentsPanel.add(enrolment3);

        JPanel statsPanel = new JPanel();
        statsPanel.setOpaque(false);
        // Four columns at 25%, 20%, 20% and 35% of the width, and two half-height rows; the first
        // row holds the enrolment graph, enrolment figures, class states and waitlists, the second
        // the revenue graph, revenue figures, totals and recent enrolments, with a 15-pixel top
        // gap and 25 pixels between rows.
        statsPanel.setLayout(new MigLayout("wrap 4", "0[25%][20%][20%][35%]0", "15[50%, al top]25[50%, top al]0"));
		statsPanel.add(enrolmentPanel);
		statsPanel.add(enrolmentStatsPanel);
		statsPanel.add(classesPanel);
		statsPanel.add(waitingListsPanel);
		statsPanel.add(revenuePanel);
		statsPanel.add(revenueStatsPanel);
		statsPanel.add(countsPanel);
		statsPanel.add(recentEnrolmentsPanel);
		
		return statsPanel;
	}

	/**
	 * Selects the tab and shows the navigation panel matching the given view name.
	 * 
	 * @param view
	 */
	public void selectView(String view) {
		
		// Matching is exact and case-sensitive, and the course view uses the plural "courses"; any
		// other string, including null, deselects all five tabs.
		courseTab.setSelected("courses".equals(view));
		customerTab.setSelected("customer".equals(view));
		accountTab.setSelected("account".equals(view));
		marketingTab.setSelected("marketing".equals(view));
		statsTab.setSelected("stats".equals(view));
		
        // The same view string picks the page, so tab and page stay in step; for example "account"
        // selects accountTab and shows navPanel3 only.
        navPanel1.setVisible("courses".equals(view));
        navPanel2.setVisible("customer".equals(view));
        navPanel3.setVisible("account".equals(view));
        navPanel4.setVisible("marketing".equals(view));
        navPanel5.setVisible("stats".equals(view));

		// Each tab has its own border colour; for a view that matches none of the five names no
		// branch runs, so midPanel keeps whatever border it had before.
		if ("courses".equals(view)) {
			midPanel.setBorder(new LineBorder(new Color(253,143,73), 2));
		} else if ("customer".equals(view)) {
			midPanel.setBorder(new LineBorder(new Color(173,80,87), 2));
		} else if ("account".equals(view)) {
			midPanel.setBorder(new LineBorder(new Color(140,194,173), 2));
		} else if ("marketing".equals(view)) {
			midPanel.setBorder(new LineBorder(new Color(99,69,55), 2));
        } else if ("stats".equals(view)) {
            midPanel.setBorder(new LineBorder(new Color(47,108,181), 2));
		}
		
		// The status label is shown for every view except "stats"; because midPanel uses hidemode
		// 3, hiding it frees its 200-pixel column for the wider stats page.
		status.setVisible(!"stats".equals(view));
		// Lays out navPanel again after the visibility changes above so the newly visible page
		// takes the space left by the hidden ones.
		navPanel.doLayout();
	}

    /**
     * Builds a new timetable button on every call, since the courses, customer and marketing pages
     * each need their own instance.
     */
    private ToolbarButton getSessionButton() {
        ToolbarButton sessionButton = new ToolbarButton("dash_timetable", KeyCode.SESSION, ActionsHub.OPEN_SESSIONS_ACTION);
        sessionButton.setDescription("The timetable allows you to view all your scheduled class sessions plus see at a glance which rooms and tutors are available for additional classes. " +
				"You can also set whole college unavailability, or unavailability for a particular site, room or tutor if they have bookings or commitments outside of your classes.");
        return sessionButton;
    }

    /**
     * Builds a new class button on every call; the courses, customer, account and marketing pages
     * each get one.
     */
    private ToolbarButton getClasButton() {
        ToolbarButton classButton = new ToolbarButton("dash_class", KeyCode.CLASS, ActionsHub.OPEN_COURSE_CLASSES_ACTION);
        classButton.setDescription("Classes represent a group of Students progressing through a course. " +
				"A class has a cost, student enrolments, one or more tutors and start and end dates. " +
				"You can easily duplicate classes ready for the next intake of enrolments.");
        return classButton;
    }

    /**
     * Builds a new course button on every call, used on the courses, customer and marketing pages.
     */
    private ToolbarButton getCourseButton() {
        ToolbarButton courseButton = new ToolbarButton("dash_course", KeyCode.COURSE, ActionsHub.OPEN_COURSES_ACTION);
        courseButton.setDescription("Courses are the product you provide. They describe what is taught and any accreditations which are achieved. If these accreditations change, " +
				"then you should create a new course. Students do not enrol in a course directly.");
        return courseButton;
    }

    /**
     * Builds a new contact button on every call, used on the customer and marketing pages.
     */
    private ToolbarButton getContactButton() {
        ToolbarButton contactButton = new ToolbarButton("dash_contact", KeyCode.CONTACT, ActionsHub.OPEN_CONTACTS_ACTION);
        contactButton.setDescription("Contacts include both Tutors and Students as well as other companies and people who are prospective leads, vendors or any other contacts.");
        return contactButton;
    }

    /**
     * Builds a new waiting-list button on every call, used on the customer and marketing pages.
     */
    private ToolbarButton getWaitingListButton() {
        ToolbarButton waitingListButton = new ToolbarButton("dash_waiting", KeyCode.WAITING_LIST, ActionsHub.OPEN_WAITING_LISTS_ACTION);
        waitingListButton.setDescription("Waiting lists are students who wish to be notified of a place becoming available in a course of their choice. " +
				"This may be because existing classes are full or held at a site or time they do not wish to attend.");
        return waitingListButton;
    }

    /**
     * Builds a new invoice button on every call, used on the customer and account pages.
     */
    private ToolbarButton getInvoiceButton() {
        ToolbarButton invoiceButton = new ToolbarButton("dash_invoice", KeyCode.INVOICE, ActionsHub.OPEN_INVOICES_ACTION);
        invoiceButton.setDescription("Invoices represent income, either for enrolment into a class or for other goods or services provided.");
        return invoiceButton;
    }

    /**
     * Builds a new payment-in button on every call, used on the customer and account pages.
     */
    private ToolbarButton getPaymentInButton() {
        ToolbarButton paymentInButton = new ToolbarButton("dash_payin", KeyCode.PAYMENT_IN, ActionsHub.OPEN_PAYMENTS_IN_ACTION);
        paymentInButton.setDescription("Payments to the college usually from students or other customers.");
        return paymentInButton;
    }

    /**
     * Builds a new tutor button on every call, used on the courses, customer and account pages; it
     * shares KeyCode.CONTACT with the student and contact buttons but opens the tutors action.
     */
    private ToolbarButton getTutorButton() {
        ToolbarButton tutorButton = new ToolbarButton("dash_tutor", KeyCode.CONTACT, ActionsHub.OPEN_TUTORS_ACTION);
        tutorButton.setDescription("Tutors are people or companies who teach or operate a Class.");
        return tutorButton;
    }
}
