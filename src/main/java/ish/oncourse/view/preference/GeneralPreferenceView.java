/*
 * Lays out the general preference screen as a tabbed panel of six tabs, each built by its own
 * method on the same two-column grid from tab(). Fields come from small factory methods that all
 * pass through bind, which sets a component's label text and property key and returns that same
 * component. Most keys are preference names. The read-only labels use PreferenceViewController
 * constants instead, and so do the two LDAP test buttons.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.preference.PreferenceViewController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.PasswordFieldWithLabel;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * General preferences, one tab per subject: college, AVETMISS, class defaults, messaging, LDAP and backup. Every
 * field is bound to the name of its preference; the controller saves them (its control panel is added by the
 * controller). Licences are not shown: no screen edits them.
 */
public class GeneralPreferenceView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public GeneralPreferenceView(PreferenceViewController controller) {
		super(controller);

		TabbedPanel tabs = new TabbedPanel();
		tabs.setFont(StyleManager.TabPanelFont);
		tabs.addTab("College", collegeTab());
		tabs.addTab("AVETMISS", avetmissTab());
		tabs.addTab("Class defaults", classDefaultsTab());
		tabs.addTab("Messaging", messagingTab());
		tabs.addTab("LDAP", ldapTab());
		tabs.addTab("Backup", backupTab());

		// The single column has no side insets and is at least 550 wide; the one row starts 10
		// below the top and is at least 450 high, so the tabs fill the view.
		setLayout(new MigLayout("wrap 1", "0[grow, fill, 550::]0", "10[grow, fill, 450::]0"));
		add(tabs);
	}

	/**
	 * The read-only services label has no label text of its own. The logout check box and its
	 * minutes field share the last row, and bottom keeps the check box level with the lower edge
	 * of the minutes field.
	 */
	private JPanel collegeTab() {
		JPanel tab = tab();
		tab.add(text("College name", "college.name"), "span 2");
		tab.add(text("ABN", "college.abn"), "span 2");
		tab.add(text("Web site", "web.url"), "span 2");
		tab.add(label(PreferenceViewController.SERVICES_READONLY_HASH), "span 2");
		tab.add(check("Show the RTO (VET) features", "enableRTOGUI"), "span 2");
		tab.add(check("Use only offered qualifications and modules", "use.offered.qualifications.only"), "span 2");
		// gaptop unrel puts the larger gap used between unrelated components above the heading,
		// setting the logout group apart.
		tab.add(heading("Automatic logout"), "span 2, gaptop unrel");
		tab.add(check("Log out after inactivity", "logout.enabled"), "bottom");
		tab.add(text("Minutes", "logout.timeout"));
		return tab;
	}

	/**
	 * Fourteen components, two per row. Both address lines take whole rows, so the state combo box
	 * lands beside the contact name, and the signatory name lands beside the email.
	 */
	private JPanel avetmissTab() {
		JPanel tab = tab();
		tab.add(text("Training organisation identifier", "avetmiss.identifier"));
		tab.add(combo("Jurisdiction", "avetmiss.jurisdiction"));
		tab.add(text("Training organisation name", "avetmiss.collegename"));
		tab.add(combo("Training organisation type", "avetmiss.type"));
		tab.add(text("Address line 1", "avetmiss.address.line1"), "span 2");
		tab.add(text("Address line 2", "avetmiss.address.line2"), "span 2");
		tab.add(text("Suburb", "avetmiss.address.suburb"));
		tab.add(text("Postcode", "avetmiss.address.postcode"));
		tab.add(combo("State", "avetmiss.address.state"));
		tab.add(text("Contact name", "avetmiss.contactname"));
		tab.add(text("Phone", "avetmiss.phone"));
		tab.add(text("Fax", "avetmiss.fax"));
		tab.add(text("Email", "avetmiss.email"));
		tab.add(text("Certificate signatory name", "avetmiss.certificate.signatory.name"));
		return tab;
	}

	/**
	 * Four fields on two rows: minimum and maximum places on the first, delivery mode and funding
	 * source on the second.
	 */
	private JPanel classDefaultsTab() {
		JPanel tab = tab();
		tab.add(text("Minimum places", "courseclass_default_minimumPlaces"));
		tab.add(text("Maximum places", "courseclass_default_maximumPlaces"));
		tab.add(combo("Delivery mode", "courseclass_default_deliveryMode"));
		tab.add(combo("Funding source", "courseclass_default_fundingSource"));
		return tab;
	}

	/**
	 * The bounce check box, the email queue label and the SMS heading each take a whole row; the
	 * other fields pair up left and right.
	 */
	private JPanel messagingTab() {
		JPanel tab = tab();
		tab.add(text("Admin email", "email.admin"));
		tab.add(text("SMTP server", "email.smtphost"));
		tab.add(text("Email from address", "email.from"));
		tab.add(text("Email from name", "email.from.name"));
		tab.add(check("Handle bounced emails", "email.bounce"), "span 2");
		tab.add(text("POP3 server", "email.pop3host"));
		tab.add(text("Bounce address", "email.bounce.address"));
		tab.add(text("POP3 account", "email.pop3.account"));
		tab.add(password("POP3 password", "email.pop3.password"));
		tab.add(label(PreferenceViewController.EMAIL_QUEUECOUNT_KEY), "span 2");
		tab.add(heading("SMS"), "span 2, gaptop unrel");
		tab.add(text("SMS from", "sms.from"));
		// The controller gives the bare count of queued SMS, null until it is first counted.
		LabelComponent smsQueue = label(PreferenceViewController.SMS_QUEUECOUNT_KEY);
		smsQueue.setLabelText("refreshing...");
		// SMS from fills the left cell of the last row. The right cell is split between this fixed
		// caption and the count label: growx 0 keeps the caption at its own width, and bottom
		// keeps both level with the field.
		tab.add(new JLabel("SMS queued:"), "split 2, growx 0, bottom");
		tab.add(smsQueue, "bottom");
		return tab;
	}

	/**
	 * Check boxes spanning both columns break the pairing. Host and port, bind DN and password,
	 * user search filter and username attribute, and group search filter and group attribute each
	 * share a row, and the POSIX check box sits beside the group member attribute.
	 */
	private JPanel ldapTab() {
		JPanel tab = tab();
		tab.add(check("Authenticate users through LDAP", "services.ldap.authentication"), "span 2");
		tab.add(check("Authorise users by their LDAP groups", "services.ldap.authorisation"), "span 2");
		tab.add(text("Host", "ldap.host"));
		tab.add(text("Port", "ldap.serverport"));
		tab.add(check("Use SSL", "ldap.ssl"), "span 2");
		tab.add(text("Bind user DN", "ldap.bind.user.dn"));
		tab.add(password("Bind user password", "ldap.bind.user.pass"));
		tab.add(text("Base DN", "ldap.base.dn"), "span 2");
		tab.add(text("User search filter", "ldap.user.search.filter"));
		tab.add(text("Username attribute", "ldap.username.attibute"));
		tab.add(text("Group search filter", "ldap.group.search.filter"));
		tab.add(text("Group attribute", "ldap.group.attibute"));
		tab.add(text("Group member attribute", "ldap.group.member.attibute"));
		tab.add(check("POSIX style groups", "ldap.group.posixstyle"), "bottom");
		// split 2 with span 2 puts both test buttons in one cell across the row, and growx 0 keeps
		// the fill columns from stretching them. Their keys are action constants, not preference
		// names.
		tab.add(button("Test connection", PreferenceViewController.TEST_LDAP_CONNECTION_ACTION), "split 2, span 2, growx 0");
		tab.add(button("Test user access", PreferenceViewController.TEST_LDAP_USER_ACCESS_ACTION), "growx 0");
		return tab;
	}

	/**
	 * The time-of-day combo box shares a row with the backups kept, and the next backup number
	 * sits alone in the left column of the last row.
	 */
	private JPanel backupTab() {
		JPanel tab = tab();
		tab.add(check("Back up the database every day", "backup.enabled"), "span 2");
		tab.add(text("Destination folder", "backup.destination"), "span 2");
		tab.add(combo("Time of day", "backup.minuteofday"));
		tab.add(text("Backups kept", "backup.maxhistory"));
		tab.add(text("Next backup number", "backup.nextnumber"));
		return tab;
	}

	/**
	 * Shared by every tab: two columns of at least 250 that split the spare width, hidemode 3 so
	 * hidden components leave no gap, and aligny top so a short tab sits at the top instead of
	 * being centred.
	 */
	private static JPanel tab() {
		JPanel tab = new JPanel(new MigLayout("wrap 2, hidemode 3, aligny top", "[grow, fill, 250::][grow, fill, 250::]"));
		tab.setOpaque(false);
		return tab;
	}

	/**
	 * Generic in the component type, so each factory returns its own subclass without a cast. It
	 * only sets the label text and property key, then returns the same instance.
	 */
	private static <C extends CustomComponent<?>> C bind(C component, String labelText, String key) {
		component.setLabelText(labelText);
		component.setPropertyKey(key);
		return component;
	}

	private static TextFieldWithLabel text(String labelText, String key) {
		return bind(new TextFieldWithLabel(), labelText, key);
	}

	private static PasswordFieldWithLabel password(String labelText, String key) {
		return bind(new PasswordFieldWithLabel(), labelText, key);
	}

	private static CheckBox check(String labelText, String key) {
		return bind(new CheckBox(), labelText, key);
	}

	private static ComboBox combo(String labelText, String key) {
		return bind(new ComboBox(), labelText, key);
	}

	private static Button button(String labelText, String key) {
		return bind(new Button(), labelText, key);
	}

	/**
	 * Always called with a PreferenceViewController constant, and always with a null label text.
	 */
	private static LabelComponent label(String key) {
		return bind(new LabelComponent(), null, key);
	}

	/**
	 * Not bound to any key: a plain JLabel in the sub-head font, used to title a group inside a
	 * tab.
	 */
	private static JLabel heading(String text) {
		JLabel label = new JLabel(text);
		label.setFont(StyleManager.SubHeadFont);
		return label;
	}
}
