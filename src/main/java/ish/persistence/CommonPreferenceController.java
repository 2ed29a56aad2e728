package ish.persistence;

import ish.common.types.ClassFundingSource;
import ish.common.types.CreditCardType;
import ish.common.types.DeliveryMode;
import ish.common.types.TypesUtil;
import ish.common.util.DisplayableExtendedEnumeration;
import ish.math.Country;
import ish.oncourse.common.ExportJurisdiction;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The college's preferences: their keys, and typed getters and setters over a string store that subclasses provide
 * through {@link #getValue(String, boolean)} and {@link #setValue(String, boolean, String)}. Most preferences are
 * shared by all users; the user preferences (see {@link #isUserPreference(String)}) are kept for each user.
 * <p>
 * Values are stored as text: booleans as "true"/"false", numbers in decimal, dates as milliseconds, enumerations by
 * their database value, the currency country by its name and folders by their path.
 * <p>
 * The licences are read from the "license.*" preferences, which are never written here.
 */
public abstract class CommonPreferenceController {

	private static final Logger logger = Logger.getLogger(CommonPreferenceController.class);

	public static final String COLLEGE_NAME = "college.name";
	public static final String COLLEGE_URL = "web.url";

	public static final String LICENSE_PREFIX = "license.";
	public static final String LICENSE_ACCESS_CONTROL = "license.accesscontrol";
	public static final String LICENSE_LDAP = "license.ldap";
	public static final String LICENSE_BUDGET = "license.budget";
	public static final String LICENSE_CC_PROCESSING = "license.ccprocessing";
	public static final String LICENSE_SMS = "license.sms";
	public static final String LICENSE_VOUCHER = "license.voucher";
	public static final String LICENSE_PAYROLL = "license.payroll";

	public static final String SERVICES_SECURITY_KEY = "services.securitykey";
	public static final String SERVICES_CC_ENABLED = "services.cc";
	public static final String SERVICES_CC_TYPES = "services.cc.types";
	public static final String SERVICES_LDAP_AUTHENTICATION = "services.ldap.authentication";
	public static final String SERVICES_LDAP_AUTHORISATION = "services.ldap.authorisation";
	public static final String REPLICATION_ENABLED = "replication.enabled";

	public static final String EMAIL_SMTP_HOST = "email.smtphost";
	public static final String EMAIL_FROM = "email.from";
	public static final String SMS_FROM = "sms.from";

	public static final String LDAP_BIND_USER_DN = "ldap.bind.user.dn";
	public static final String LDAP_BIND_USER_PASS = "ldap.bind.user.pass";

	public static final String LOGOUT_ENABLED = "logout.enabled";
	public static final String LOGOUT_TIMEOUT = "logout.timeout";

	public static final String DATABASE_USED = "database.used";
	public static final String BACKUP_DIR_WARNING = "backup.destination.warning";

	public static final String SHOW_RTO_GUI = "enableRTOGUI";
	public static final String USE_ONLY_OFFERED_MODULES = "use.offered.qualifications.only";

	public static final String AVETMISS_ID = "avetmiss.identifier";
	public static final String AVETMISS_JURISDICTION = "avetmiss.jurisdiction";
	public static final String AVETMISS_COLLEGE_NAME = "avetmiss.collegename";
	public static final String AVETMISS_TYPE = "avetmiss.type";
	public static final String AVETMISS_ADDRESS1 = "avetmiss.address.line1";
	public static final String AVETMISS_ADDRESS2 = "avetmiss.address.line2";
	public static final String AVETMISS_SUBURB = "avetmiss.address.suburb";
	public static final String AVETMISS_POSTCODE = "avetmiss.address.postcode";
	public static final String AVETMISS_STATE = "avetmiss.address.state";
	public static final String AVETMISS_CONTACT_NAME = "avetmiss.contactname";
	public static final String AVETMISS_PHONE = "avetmiss.phone";
	public static final String AVETMISS_FAX = "avetmiss.fax";
	public static final String AVETMISS_EMAIL = "avetmiss.email";

	public static final String DEFAULT_CURRENCY = "default.currency";
	public static final String DEFAULT_TAX_PK = "tax.default.pk";
	public static final String QE_DEFAULTS_TO_ZERO_PAYMENT = "qe.payment.default.zero";
	public static final String MYOB_LAST_EXPORT_DATE = "myob.last.export.date";

	public static final String REPORT_OVERLAY_PREFIX = "report.overlay.";
	public static final String QE_DEFAULT_INVOICE_REPORT = "qe.report.invoice.keycode";
	public static final String QE_DEFAULT_ENROLMENT_REPORT = "qe.report.enrolment.keycode";
	public static final String EULA_AGREEMENT_PREFIX = "eula.agreement.";

	/** per user */
	public static final String TOOLBAR_ACTIVE_TAB = "toolbar.active.tab";
	/** per user */
	public static final String TIMETABLE_VIEW_TYPE = "timetable.view.type";
	/** per user */
	public static final String EXPORT_TEMPLATE_IMPORT_SOURCE = "export.template.import.source";
	/** per user */
	public static final String EXPORT_MAILING_LIST_DESTINATION = "export.mailinglist.destination";

	/**
	 * Decides which store getValue and setValue use for a key. A key kept for each user must be
	 * added here too, or it is read and written as a shared preference.
	 */
	private static final Set<String> USER_PREFERENCES = new HashSet<String>(Arrays.asList(TOOLBAR_ACTIVE_TAB, TIMETABLE_VIEW_TYPE,
			EXPORT_TEMPLATE_IMPORT_SOURCE, EXPORT_MAILING_LIST_DESTINATION));

	/** the type of each preference that is not text */
	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();

	static {
		// A key missing from TYPES is returned as its raw text. A key listed here must not be read
		// through getString, whose cast to String would then throw ClassCastException.
		for (String key : new String[] { SERVICES_LDAP_AUTHENTICATION, SERVICES_LDAP_AUTHORISATION, SERVICES_CC_ENABLED, REPLICATION_ENABLED,
				"email.bounce", "ldap.ssl", "ldap.group.posixstyle", LOGOUT_ENABLED, "backup.enabled", SHOW_RTO_GUI,
				USE_ONLY_OFFERED_MODULES, QE_DEFAULTS_TO_ZERO_PAYMENT }) {
			TYPES.put(key, Boolean.class);
		}
		for (String key : new String[] { "ldap.serverport", "backup.maxhistory", "backup.nextnumber", "backup.minuteofday",
				"courseclass_default_minimumPlaces", "courseclass_default_maximumPlaces", DEFAULT_TAX_PK }) {
			TYPES.put(key, Integer.class);
		}
		TYPES.put(LOGOUT_TIMEOUT, Long.class);
		TYPES.put(MYOB_LAST_EXPORT_DATE, Date.class);
		TYPES.put(DEFAULT_CURRENCY, Country.class);
		TYPES.put(AVETMISS_JURISDICTION, ExportJurisdiction.class);
		TYPES.put("courseclass_default_deliveryMode", DeliveryMode.class);
		TYPES.put("courseclass_default_fundingSource", ClassFundingSource.class);
		TYPES.put(EXPORT_TEMPLATE_IMPORT_SOURCE, File.class);
		TYPES.put(EXPORT_MAILING_LIST_DESTINATION, File.class);
	}

	/** Australian states and territories by abbreviation, mapped to their AVETMISS state identifiers. */
	public static final Map<String, String> AddressStates;
	/** LDAP connection security choices, mapped to the JNDI security protocol ("none" for a plain connection). */
	public static final Map<String, String> Ldap_SecurityTypes;

	static {
		// Insertion order is kept, so anything listing the states shows them in this order.
		Map<String, String> states = new LinkedHashMap<String, String>();
		String[] names = { "NSW", "VIC", "QLD", "SA", "WA", "TAS", "NT", "ACT", "Other territories", "Overseas" };
		String[] codes = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "99" };
		// names[i] pairs with codes[i]; both arrays must keep the same length and order, e.g. "NT"
		// maps to "07".
		for (int i = 0; i < names.length; i++) {
			states.put(names[i], codes[i]);
		}
		// Read-only: put on the map throws UnsupportedOperationException.
		AddressStates = Collections.unmodifiableMap(states);
		Map<String, String> security = new LinkedHashMap<String, String>();
		security.put("None", "none");
		security.put("SSL", "ssl");
		Ldap_SecurityTypes = Collections.unmodifiableMap(security);
	}

	private static CommonPreferenceController controller;

	/**
	 * @return the controller of the shared preferences, as registered by {@link #setController}; null before
	 */
	public static CommonPreferenceController getController() {
		return controller;
	}

	/**
	 * Registers the controller of the shared preferences returned by {@link #getController()}.
	 */
	protected static void setController(CommonPreferenceController sharedController) {
		controller = sharedController;
	}

	/**
	 * @return the stored text of the preference, or null if it is not set
	 * @param key the preference name
	 * @param isUserPref true to read the current user's own preference, false for the shared one
	 */
	protected abstract String getValue(String key, boolean isUserPref);

	/**
	 * Stores the text of the preference, creating the preference if needed.
	 * 
	 * @param key the preference name
	 * @param isUserPref true to write the current user's own preference, false for the shared one
	 * @param value the text, null to clear the value
	 */
	protected abstract void setValue(String key, boolean isUserPref, String value);

	/**
	 * @return true if the preference is kept for each user rather than shared
	 */
	private static boolean isUserPreference(String key) {
		return USER_PREFERENCES.contains(key);
	}

	/**
	 * Returns the value of a preference converted to its type (Boolean, Integer, Long, Date, enumeration, Country, File or
	 * String); null if it is not set or cannot be read as that type, except for a flag, which is off (false) when not
	 * set, and a duration (the minutes of logout.timeout), which is 0 when not set.
	 */
	public Object getValueForKey(String key) {
		// The key is looked up in the per-user or the shared store depending on USER_PREFERENCES.
		String text = getValue(key, isUserPreference(key));
		Class<?> type = TYPES.get(key);
		// An unset flag reads as false and an unset logout.timeout as 0; every other unset key
		// gives null.
		if (text == null && type == Boolean.class) {
			return Boolean.FALSE;
		} else if (text == null && type == Long.class) {
			return 0L;
		}
		// Untyped keys return the text as stored, blank strings included.
		if (text == null || type == null) {
			return text;
		}
		try {
			if (type == Boolean.class) {
				// Boolean.valueOf ignores case and reads anything other than "true" as false, so a
				// flag is never null here, e.g. "yes" gives false.
				return Boolean.valueOf(text.trim());
			} else if (type == Integer.class) {
				// Values out of range, e.g. "3000000000" for an Integer, throw
				// NumberFormatException and end in the catch below.
				return Integer.valueOf(text.trim());
			} else if (type == Long.class) {
				return Long.valueOf(text.trim());
			} else if (type == Date.class) {
				// Milliseconds since the epoch, e.g. "86400000" is one day after it.
				return new Date(Long.parseLong(text.trim()));
			} else if (type == Country.class) {
				// The name is not trimmed, unlike the numbers above.
				return Country.valueOf(text);
			} else if (type == File.class) {
				return new File(text);
			}
			// Any other type in TYPES must be a DisplayableExtendedEnumeration; otherwise
			// asSubclass throws ClassCastException, which the catch below does not handle.
			return TypesUtil.getEnumForDatabaseValue(text, type.asSubclass(DisplayableExtendedEnumeration.class));
		} catch (IllegalArgumentException e) {
			logger.warn("The preference " + key + " has the unreadable value " + text);
			return null;
		}
	}

	/**
	 * Stores the value of a preference as text (see the class comment). Licences cannot be set.
	 * 
	 * @throws IllegalArgumentException for a licence key
	 */
	public void setValueForKey(String key, Object value) {
		// Checked before the value is looked at, so even clearing a licence with null throws; any
		// key with this prefix is refused, listed or not.
		if (key.startsWith(LICENSE_PREFIX)) {
			throw new IllegalArgumentException("The licence " + key + " cannot be changed.");
		}
		String text;
		if (value == null) {
			text = null;
		} else if (value instanceof Date) {
			// Each branch writes the form getValueForKey reads back, e.g. a Date as its
			// milliseconds such as "86400000".
			text = String.valueOf(((Date) value).getTime());
		} else if (value instanceof DisplayableExtendedEnumeration) {
			// Stored by database value, which getValueForKey turns back through TypesUtil.
			text = String.valueOf(((DisplayableExtendedEnumeration) value).getDatabaseValue());
		} else if (value instanceof Country) {
			text = ((Country) value).name();
		} else if (value instanceof File) {
			// A relative File is stored resolved against the working directory at the time of
			// storing.
			text = ((File) value).getAbsolutePath();
		} else {
			// Booleans, numbers and Strings: toString gives "true"/"false" and decimal text,
			// matching the readers above.
			text = value.toString();
		}
		setValue(key, isUserPreference(key), text);
	}

	private String getString(String key) {
		// Throws ClassCastException if the key has a value converted through TYPES.
		return (String) getValueForKey(key);
	}

	private Boolean getFlag(String key) {
		// True only for Boolean.TRUE; null and any value that is not a Boolean give false, so this
		// never returns null.
		return Boolean.TRUE.equals(getValueForKey(key));
	}

	// licences

	public Boolean getLicenseAccessControl() {
		return getFlag(LICENSE_ACCESS_CONTROL);
	}

	public Boolean getLicenseLdap() {
		return getFlag(LICENSE_LDAP);
	}

	public Boolean getLicenseBudget() {
		return getFlag(LICENSE_BUDGET);
	}

	public Boolean getLicenseCCProcessing() {
		return getFlag(LICENSE_CC_PROCESSING);
	}

	public Boolean getLicenseSms() {
		return getFlag(LICENSE_SMS);
	}

	public Boolean getLicenseVoucher() {
		return getFlag(LICENSE_VOUCHER);
	}

	public Boolean getLicensePayroll() {
		return getFlag(LICENSE_PAYROLL);
	}

	// services

	public String getServicesSecurityKey() {
		return getString(SERVICES_SECURITY_KEY);
	}

	public Boolean getReplicationEnabled() {
		return getFlag(REPLICATION_ENABLED);
	}

	public Boolean getServicesCCEnabled() {
		return getFlag(SERVICES_CC_ENABLED);
	}

	public Boolean getServicesLdapAuthentication() {
		return getFlag(SERVICES_LDAP_AUTHENTICATION);
	}

	public Boolean getServicesLdapAuthorisation() {
		return getFlag(SERVICES_LDAP_AUTHORISATION);
	}

	public String getLdapBindUserDn() {
		return getString(LDAP_BIND_USER_DN);
	}

	public String getLdapBindUserPass() {
		return getString(LDAP_BIND_USER_PASS);
	}

	/**
	 * Returns the credit card types the college accepts, by display name: those whose database values are listed, comma
	 * separated, in the "services.cc.types" preference, or every type when it is not set.
	 */
	public static Map<String, CreditCardType> getCCAvailableTypes(CommonPreferenceController preferences) {
		// Starts from every type, keyed by display name, and removes those not listed.
		Map<String, CreditCardType> result = TypesUtil.getValuesAsMap(CreditCardType.class);
		String accepted = preferences.getString(SERVICES_CC_TYPES);
		// A blank preference keeps every type.
		if (StringUtils.isNotBlank(accepted)) {
			// Each part is trimmed, so "1, 3" keeps the types whose database values are 1 and 3;
			// listed values that match no type are ignored.
			List<String> values = Arrays.asList(StringUtils.stripAll(accepted.split(",")));
			for (CreditCardType type : CreditCardType.values()) {
				if (!values.contains(String.valueOf(type.getDatabaseValue()))) {
					result.remove(type.getDisplayName());
				}
			}
		}
		return result;
	}

	// college and messaging

	public String getCollegeName() {
		return getString(COLLEGE_NAME);
	}

	public String getCollegeURL() {
		return getString(COLLEGE_URL);
	}

	public String getEmailFromAddress() {
		return getString(EMAIL_FROM);
	}

	/**
	 * @return true if an SMTP host and a sender address are set
	 */
	public boolean hasEmailBeenConfigured() {
		return StringUtils.isNotBlank(getString(EMAIL_SMTP_HOST)) && StringUtils.isNotBlank(getEmailFromAddress());
	}

	/**
	 * @return true if SMS is licensed and an SMS sender is set
	 */
	public boolean hasSMSBeenConfigured() {
		// getFlag never returns null, so the unboxing here cannot throw.
		return getLicenseSms() && StringUtils.isNotBlank(getString(SMS_FROM));
	}

	public Boolean getLogoutEnabled() {
		return getFlag(LOGOUT_ENABLED);
	}

	/**
	 * @return the minutes of inactivity after which a user is logged out, 0 if not set
	 */
	public long getLogoutTimeout() {
		Long timeout = (Long) getValueForKey(LOGOUT_TIMEOUT);
		// Null here means a stored value that is not a number, e.g. "ten"; an unset one already
		// reads as 0.
		return timeout == null ? 0 : timeout;
	}

	/**
	 * @return the kind of database the server uses, e.g. "database.derby"
	 */
	public String getDatabaseUsed() {
		return getString(DATABASE_USED);
	}

	/**
	 * @return the warning about the backup folder the server left, or null
	 */
	public String getBackupDirWarning() {
		return getString(BACKUP_DIR_WARNING);
	}

	public Boolean getShowRTOGUI() {
		return getFlag(SHOW_RTO_GUI);
	}

	public Boolean getUseOnlyOfferedModulesAndQualifications() {
		return getFlag(USE_ONLY_OFFERED_MODULES);
	}

	// AVETMISS

	public String getAvetmissID() {
		return getString(AVETMISS_ID);
	}

	public String getAvetmissCollegeName() {
		return getString(AVETMISS_COLLEGE_NAME);
	}

	public String getAvetmissType() {
		return getString(AVETMISS_TYPE);
	}

	public String getAvetmissAddress1() {
		return getString(AVETMISS_ADDRESS1);
	}

	public String getAvetmissAddress2() {
		return getString(AVETMISS_ADDRESS2);
	}

	public String getAvetmissSuburb() {
		return getString(AVETMISS_SUBURB);
	}

	public String getAvetmissPostcode() {
		return getString(AVETMISS_POSTCODE);
	}

	/**
	 * @return the AVETMISS state identifier, e.g. "01" for NSW (see {@link #AddressStates})
	 */
	public String getAvetmissState() {
		return getString(AVETMISS_STATE);
	}

	public String getAvetmissContactName() {
		return getString(AVETMISS_CONTACT_NAME);
	}

	public String getAvetmissPhone() {
		return getString(AVETMISS_PHONE);
	}

	public String getAvetmissFax() {
		return getString(AVETMISS_FAX);
	}

	public String getAvetmissEmail() {
		return getString(AVETMISS_EMAIL);
	}

	// financial

	/**
	 * @return the country whose currency the college uses; the first country when not set
	 */
	public Country getCountry() {
		Country country = (Country) getValueForKey(DEFAULT_CURRENCY);
		// Depends on the declaration order of Country: the first constant is the default.
		return country == null ? Country.values()[0] : country;
	}

	/**
	 * @param preferenceName the preference of a default account (see DefaultAccount)
	 * @return the id of the default account, or null
	 */
	public Long getDefaultAccountId(String preferenceName) {
		String id = getString(preferenceName);
		// Not in TYPES, so the raw text is read; text that is not a whole number throws
		// NumberFormatException to the caller.
		return StringUtils.isBlank(id) ? null : Long.valueOf(id.trim());
	}

	public void setDefaultAccountId(String preferenceName, Long accountId) {
		setValueForKey(preferenceName, accountId);
	}

	/**
	 * @return the id of the default tax, or null
	 */
	public Integer getTaxPK() {
		return (Integer) getValueForKey(DEFAULT_TAX_PK);
	}

	public void setTaxPK(Number taxId) {
		// Stored as an int to match the Integer type in TYPES: 2.9 becomes 2, and a Long beyond
		// the int range wraps.
		setValueForKey(DEFAULT_TAX_PK, taxId == null ? null : taxId.intValue());
	}

	public Boolean getQEDefaultsToZeroPayment() {
		return getFlag(QE_DEFAULTS_TO_ZERO_PAYMENT);
	}

	public Date getMYOBLastExportDate() {
		return (Date) getValueForKey(MYOB_LAST_EXPORT_DATE);
	}

	public void setMYOBLastExportDate(Date date) {
		setValueForKey(MYOB_LAST_EXPORT_DATE, date);
	}

	// reports

	/**
	 * @return the id of the background chosen last for the report with the key code, or null
	 */
	public Long getReportOverlay(String reportKeyCode) {
		// One preference per report, e.g. key code "abc" uses "report.overlay.abc".
		String id = getString(REPORT_OVERLAY_PREFIX + reportKeyCode);
		return StringUtils.isBlank(id) ? null : Long.valueOf(id.trim());
	}

	/**
	 * Remembers the background chosen for the report with the key code; null for none.
	 */
	public void setReportOverlay(String reportKeyCode, Long overlayId) {
		setValueForKey(REPORT_OVERLAY_PREFIX + reportKeyCode, overlayId);
	}

	public String getDefaultQEInvoiceReportKeycode() {
		return getString(QE_DEFAULT_INVOICE_REPORT);
	}

	public void setDefaultQEInvoiceReportKeycode(String keyCode) {
		setValueForKey(QE_DEFAULT_INVOICE_REPORT, keyCode);
	}

	public String getDefaultQEEnrolmentReportKeycode() {
		return getString(QE_DEFAULT_ENROLMENT_REPORT);
	}

	public void setDefaultQEEnrolmentReportKeycode(String keyCode) {
		setValueForKey(QE_DEFAULT_ENROLMENT_REPORT, keyCode);
	}

	// user interface

	/**
	 * @return the revision of the licence agreement the user with the login accepted, or null
	 */
	public String getEulaAgreement(String login) {
		// One shared preference per login, not a per-user one, since the key is not in
		// USER_PREFERENCES.
		return getString(EULA_AGREEMENT_PREFIX + login);
	}

	/**
	 * Records that the user with the login accepted the revision of the licence agreement.
	 */
	public void setEulaAgreement(String login, String revision) {
		setValueForKey(EULA_AGREEMENT_PREFIX + login, revision);
	}

	public String getToolbarActiveTab() {
		return getString(TOOLBAR_ACTIVE_TAB);
	}

	public void setToolbarActiveTab(String tab) {
		setValueForKey(TOOLBAR_ACTIVE_TAB, tab);
	}

	public String getTimetableCurrentViewType() {
		return getString(TIMETABLE_VIEW_TYPE);
	}

	public void setTimetableCurrentViewType(String viewType) {
		setValueForKey(TIMETABLE_VIEW_TYPE, viewType);
	}

	public File getExportTemplateImportSource() {
		return (File) getValueForKey(EXPORT_TEMPLATE_IMPORT_SOURCE);
	}

	public void setExportTemplateImportSource(File folder) {
		setValueForKey(EXPORT_TEMPLATE_IMPORT_SOURCE, folder);
	}

	public File getExportMailingListDestination() {
		return (File) getValueForKey(EXPORT_MAILING_LIST_DESTINATION);
	}

	public void setExportMailingListDestination(File folder) {
		setValueForKey(EXPORT_MAILING_LIST_DESTINATION, folder);
	}
}
