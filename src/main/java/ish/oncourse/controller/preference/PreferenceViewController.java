/*
 * Backs the general preferences window: a fixed table of preference keys and their types decides
 * which values are read from and written to a PreferenceController, and access-rights events
 * enable or disable fields according to licence flags, the LDAP switches and the database in use.
 * One instance is created lazily and released on logout. A Swing timer periodically counts queued
 * email and SMS messages and rechecks the backup directory warning, then fires value-change events
 * so the labels re-read those values through getValueForKey. Validation checks the current values
 * across many fields, and save and cancel both re-notify every changed preference field once the
 * superclass or rollback has run. The timer is stopped when the window is hidden or disposed and
 * restarted when it is shown again.
 */
package ish.oncourse.controller.preference;

import ish.common.types.ClassFundingSource;
import ish.common.types.DeliveryMode;
import ish.common.types.KeyCode;
import ish.common.types.MessageStatus;
import ish.common.types.MessageType;
import ish.common.types.TypesUtil;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomEventDispatcher;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.LogoutListener;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.SaveAction;
import ish.oncourse.cayenne.Preference;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ExportJurisdiction;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.util.export.avetmiss6.AvetmissExport;
import ish.oncourse.view.preference.GeneralPreferenceView;
import ish.persistence.CommonPreferenceController;
import ish.security.LdapAuthConnection;
import ish.util.IntegerNumberFormatter;
import ish.util.LongNumberFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationUtil;
import ish.validation.ValidationWarning;
import ish.view.components.BaseEditPanel;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.query.NamedQuery;
import org.apache.cayenne.query.RefreshQuery;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Components ask this controller for values, formatters and choices by property key, and report
 * edits and button presses through valueChanged and actionPerformed.
 */
public class PreferenceViewController extends ViewController implements LogoutListener {
    private static Logger logger = Logger.getLogger(PreferenceViewController.class);

    /**
     * Built in the constructor over this controller's context, the same context that
     * flushPrefrences commits and the cancel action rolls back.
     */
    PreferenceController prefController;

    /**
     * Display-only key: getValueForKey answers it with at most the last four characters of the
     * services security key, never the whole key.
     */
    public static final String SERVICES_READONLY_HASH = "services.readonly.securityhash";
    /**
     * Matches a non-empty string with no whitespace at all; used for the SMS sender name.
     */
    public static final Pattern NO_WHITESPACE_PATTERN = Pattern.compile("^[^\\s]+$");
    /**
     * Display-only keys for the queue labels; the timer fires value-change events for them, and
     * setValueForKey drops them because they are not in PREFERENCE_TYPES.
     */
    public static final String EMAIL_QUEUECOUNT_KEY = "email.queue.count";
    public static final String SMS_QUEUECOUNT_KEY = "sms.queue.count";

    /**
     * Property keys of the two LDAP test buttons; actionPerformed dispatches on them, and
     * enableLdapFields opens them together with LDAP authentication.
     */
    public static final String TEST_LDAP_CONNECTION_ACTION = "test_ldap_connection_action";
	public static final String TEST_LDAP_USER_ACCESS_ACTION = "test_ldap_user_connection_action";

    /**
     * Whitelist of stored preference keys with their value types: getValueForKey and
     * setValueForKey pass only these keys to the preference controller, and getFormatterForKey
     * picks the number formatter from the type.
     */
    protected final static Map<String, Class<?>> PREFERENCE_TYPES;
    /**
     * The same keys in insertion order, which enableLdapFields walks to find the LDAP fields.
     */
    protected final static List<String> PREFERENCE_KEYS;
    /**
     * Choices for the backup start time, mapping hour labels to minutes after midnight.
     */
    public final static Map<String, Integer> MAINTENANCE_TIMES;

    static {
        // A LinkedHashMap keeps the order of the puts, and PREFERENCE_KEYS inherits that order.
        Map<String, Class<?>> pt = new LinkedHashMap<String, Class<?>>();
        pt.put("college.name", String.class);
        pt.put("college.abn", String.class);
        pt.put("web.url", String.class);

        pt.put("services.ldap.authentication", Boolean.class);
        pt.put("services.ldap.authorisation", Boolean.class);
        pt.put("services.cc", Boolean.class);

        pt.put("license.accesscontrol", Boolean.class);
        pt.put("license.ldap", Boolean.class);
        pt.put("license.budget", Boolean.class);
        pt.put("license.ccprocessing", Boolean.class);
        pt.put("license.externaldb", Boolean.class);
        pt.put("license.sms", Boolean.class);
        pt.put("license.website", Boolean.class);
        pt.put("license.voucher", Boolean.class);


        pt.put("email.admin", String.class);
        pt.put("email.from", String.class);
        pt.put("email.from.name", String.class);
        pt.put("email.smtphost", String.class);
        pt.put("email.bounce", Boolean.class);
        pt.put("email.pop3host", String.class);
        pt.put("email.bounce.address", String.class);
        pt.put("email.pop3.account", String.class);
        pt.put("email.pop3.password", String.class);

        pt.put("sms.from", String.class);

		pt.put("ldap.host", String.class);
		pt.put("ldap.serverport", Integer.class);
		pt.put("ldap.ssl", Boolean.class);
		pt.put("ldap.bind.user.dn", String.class);
		pt.put("ldap.bind.user.pass", String.class);
		pt.put("ldap.base.dn", String.class);
		pt.put("ldap.group.search.filter", String.class);
		pt.put("ldap.group.attibute", String.class);
		pt.put("ldap.group.member.attibute", String.class);
		pt.put("ldap.group.posixstyle", Boolean.class);
		pt.put("ldap.user.search.filter", String.class);
		pt.put("ldap.username.attibute", String.class);
        pt.put("logout.enabled", Boolean.class);
        pt.put("logout.timeout", String.class);

		pt.put("backup.destination", String.class);
		pt.put("backup.maxhistory", Integer.class);
		pt.put("backup.nextnumber", Integer.class);
		pt.put("backup.enabled", Boolean.class);
		pt.put("backup.minuteofday", Integer.class);

        pt.put("enableRTOGUI", Boolean.class);

        pt.put("avetmiss.identifier", String.class);
        pt.put("avetmiss.jurisdiction", ExportJurisdiction.class);
        pt.put("avetmiss.collegename", String.class);
        pt.put("avetmiss.type", String.class);
        pt.put("avetmiss.address.line1", String.class);
        pt.put("avetmiss.address.line2", String.class);
        pt.put("avetmiss.address.suburb", String.class);
        pt.put("avetmiss.address.postcode", String.class);
        pt.put("avetmiss.address.state", String.class);
        pt.put("avetmiss.contactname", String.class);
        pt.put("avetmiss.phone", String.class);
        pt.put("avetmiss.fax", String.class);
        pt.put("avetmiss.email", String.class);

        pt.put("avetmiss.certificate.signatory.name", String.class);

        pt.put("courseclass_default_minimumPlaces", Integer.class);
        pt.put("courseclass_default_maximumPlaces", Integer.class);
        pt.put("courseclass_default_deliveryMode", DeliveryMode.class);
        pt.put("courseclass_default_fundingSource", ClassFundingSource.class);

		pt.put("use.offered.qualifications.only", Boolean.class);

        PREFERENCE_TYPES = Collections.unmodifiableMap(pt);

        PREFERENCE_KEYS = Collections.unmodifiableList(Arrays.asList(PREFERENCE_TYPES.keySet().toArray(new String[PREFERENCE_TYPES.size()])));


        // Builds 24 hourly entries from midnight to 11pm: an hour index of 0 is labelled 12, and
        // single digits get a leading space so every label is four characters. For example i 0, j
        // 0 gives "12am" mapped to 0; i 0, j 9 gives " 9am" mapped to 540; i 1, j 0 gives "12pm"
        // mapped to 720; i 1, j 11 gives "11pm" mapped to 1380.
        Map<String, Integer> m = new LinkedHashMap<String, Integer>();
        String[] ampm = new String[]{"am", "pm"};
        for (int i = 0; i < ampm.length; ++i) {
            for (int j = 0; j < 12; ++j) {
                String key = j == 0 ? "12" : ((j < 10 ? " " : "") + j);
                int value = i * 12 + j;
                m.put(key + ampm[i], value * 60);
            }
        }
        MAINTENANCE_TIMES = Collections.unmodifiableMap(m);
    }

    protected final static Object lock = new Object();

    /**
     * Timer that periodically refreshes the queue counts and the backup warning.
     * It is created during construction.
     */
    protected Timer notificationsTask;

    protected volatile boolean ishServicesEnabled;
    /**
     * Warning about the backup destination, refreshed by the notifier timer.
     */
    protected volatile  ValidationWarning backupDestinationWarning;

    protected volatile Number emailQueueCount;

    protected volatile Number smsQueueCount;

    protected volatile boolean willRunEnableIshService = false;

    // Singleton
    private static PreferenceViewController sharedInstance;

    /**
     * Lazily creates the instance on first call and returns that same instance until handleLogout
     * clears the field.
     */
    public static PreferenceViewController sharedInstance() {
        if (sharedInstance == null) sharedInstance = new PreferenceViewController();
        return sharedInstance;
    }

    /**
     * The view panel is set and init called before any of the access-rights events below are
     * fired.
     */
    private PreferenceViewController() {
        super(false);
        prefController = new PreferenceController(getContext());
        emailQueueCount = null;
        smsQueueCount = null;
        logger.debug("Setting view");
        setViewPanel(new GeneralPreferenceView(this), "CONTROL_PANEL_NONE");
        logger.debug("Calling super.init()");
        logger.debug("init complete");
        init();

        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));

        // Only a stored Boolean.FALSE closes the timeout field here; a null value leaves it as it
        // was.
        if (Boolean.FALSE.equals(getValueForKey("logout.enabled"))) {
            fireEvent(new AccessRightsChangeEvent(this, "logout.timeout", 0));
        }
        // The LDAP fields and tests follow the LDAP authentication flag, which the licence guards.
        enableLdapFields();
        // Runs after enableLdapFields, so for host and port these rights override what it just
        // set; a null licence flag skips this block.
        if (Boolean.FALSE.equals(PreferenceController.getController().getLicenseLdap())) {
            fireEvent(new AccessRightsChangeEvent(this, "ldap.host", 1));
            fireEvent(new AccessRightsChangeEvent(this, "ldap.domain", 1));
            fireEvent(new AccessRightsChangeEvent(this, "ldap.serverport", 1));
            fireEvent(new AccessRightsChangeEvent(this, "ldap.security", 1));
        }
        // Every backup field and the backup warning get rights 1 whenever the database in use is
        // anything other than "database.derby", including null.
        if (!"database.derby".equals(prefController.getDatabaseUsed())) {
            fireEvent(new AccessRightsChangeEvent(this, "backup.destination", 1));
            fireEvent(new AccessRightsChangeEvent(this, "backup.destination.warning", 1));
            
            fireEvent(new AccessRightsChangeEvent(this, "backup.enabled", 1));
            fireEvent(new AccessRightsChangeEvent(this, "backup.minuteofday", 1));
            fireEvent(new AccessRightsChangeEvent(this, "backup.maxhistory", 1));
            fireEvent(new AccessRightsChangeEvent(this, "backup.nextnumber", 1));
        }

        // The save action carries the general preferences key code and mask 4, and reaches the
        // control panel through a property-change event on its save property.
        SaveAction save = new SaveAction("Save preferences", KeyCode.GENERAL_PREFERENCES, this);
        save.setMask(4);
        fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "action_changed", save));

        // Registered so that handleLogout can drop the shared instance.
        LoginController.sharedInstance().addLogoutListener(this);
        // The timer first fires 3 seconds after start and then every 30 seconds, because setDelay
        // replaces the 3000 given to the constructor.
        notificationsTask = new Timer(3000, new InformationNotifier(getCustomEventDispatcher()));
        notificationsTask.setInitialDelay(3000);
        notificationsTask.setDelay(30000);
        notificationsTask.start();
    }

    @Override
    public void valueChanged(CustomComponentInterface source, Object value) {
		// Any change to LDAP authentication without the LDAP licence is refused: a dialog is shown
		// and a value-change event makes the component re-read the stored value, which
		// super.valueChanged never got to update.
		if ("services.ldap.authentication".equals(source.getPropertyKey()) && !prefController.getLicenseLdap()) {
			getFrame().createModalDialog("This feature is not enabled, please contact ish to enable it.");
			fireEvent(new CustomValueChangeEvent(this, source.getPropertyKey()));
			return;
		} else {
			super.valueChanged(source, value);
		}

        // The timeout field follows the logout switch: rights 4 when it is true, 0 when it is
        // false or null.
        if ("logout.enabled".equals(source.getPropertyKey())) {
            if (Boolean.TRUE.equals(getValueForKey("logout.enabled"))) {
                fireEvent(new AccessRightsChangeEvent(this, "logout.timeout", 4));
            } else {
                fireEvent(new AccessRightsChangeEvent(this, "logout.timeout", 0));
            }
        }
		// Either LDAP flag can change which fields are open, so the whole set is recomputed.
		if ( "services.ldap.authentication".equals(source.getPropertyKey()) ||
			 "services.ldap.authorisation".equals(source.getPropertyKey())) {
			enableLdapFields();
		}
    }

	/**
	 * Authorisation counts only when authentication is also true: with authentication off and
	 * authorisation on, both flags come out false and every LDAP field and both test buttons get
	 * rights 1.
	 */
	private void enableLdapFields() {
		boolean enableLdapAuthentication = Boolean.TRUE.equals(prefController.getServicesLdapAuthentication());
		boolean enableLdapAuthorisation = enableLdapAuthentication && Boolean.TRUE.equals(prefController.getServicesLdapAuthorisation());
		fireEvent(new AccessRightsChangeEvent(this, "services.ldap.authorisation", enableLdapAuthentication ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, TEST_LDAP_CONNECTION_ACTION, enableLdapAuthentication ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, TEST_LDAP_USER_ACCESS_ACTION, enableLdapAuthentication ? 4 : 1));

		for (String key : PREFERENCE_KEYS) {
			// The "ldap.group" test must come first because those keys also start with "ldap";
			// keys such as "license.ldap" match neither prefix and are left alone.
			if (key.startsWith("ldap.group")) {
				fireEvent(new AccessRightsChangeEvent(this, key, enableLdapAuthorisation ? 4 : 1));
			} else if (key.startsWith("ldap")) {
				fireEvent(new AccessRightsChangeEvent(this, key, enableLdapAuthentication ? 4 : 1));
			}
		}
	}

	@Override 
    public DefaultFormatter getFormatterForKey (String key) {		
        // The ABN gets a plain String formatter with overwrite mode off, so typing inserts
        // characters; keys typed Integer in PREFERENCE_TYPES, such as ldap.serverport and
        // backup.maxhistory, get the integer formatter, and other keys go to the superclass.
        if("college.abn".equals(key)) {
            DefaultFormatter result = new DefaultFormatter();
            result.setValueClass(String.class);
            result.setOverwriteMode(false);
            return result;
        } else if (PREFERENCE_TYPES.containsKey(key) && (Integer.class == (PREFERENCE_TYPES.get(key)))) {
            return IntegerNumberFormatter.newFormatter();
        } else if (PREFERENCE_TYPES.containsKey(key) && (Long.class == (PREFERENCE_TYPES.get(key)))) {
            return LongNumberFormatter.newFormatter();
        }
        return super.getFormatterForKey(key);
    }

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		logger.debug("getChoicesForKey:" + key);

		if ("backup.minuteofday".equals(key)) {
			return MAINTENANCE_TIMES;
		} else if ("avetmiss.type".equals(key)) {
			return AvetmissExport.TrainingOrg_Types;
		} else if ("avetmiss.address.state".equals(key)) {
			return CommonPreferenceController.AddressStates;
		} else if ("ldap.security".equals(key)) {
			return CommonPreferenceController.Ldap_SecurityTypes;
		} else if ("avetmiss.jurisdiction".equals(key)) {
			return TypesUtil.getValuesAsMap(ExportJurisdiction.class);
        } else if ("courseclass_default_deliveryMode".equals(key)) {
            return TypesUtil.getValuesAsMap(DeliveryMode.class);
        } else if ("courseclass_default_fundingSource".equals(key)) {
            return TypesUtil.getValuesAsMap(ClassFundingSource.class);
		}

		return super.getChoicesForKey(key);
	}

    @Override
    public String getPreferenceIdentifier() {
        return "preference";
    }

	@Override
	public Object getValueForKey(String key) {
		logger.debug("Getting value for key: " + key);
		
		// A key ending in 9f3a is shown as "Security key 9f3a"; a null or blank key gives an empty
		// string.
		if (SERVICES_READONLY_HASH.equals(key)) {
			String hashValue = prefController.getServicesSecurityKey();
            if (StringUtils.isNotBlank(hashValue))
			    return "Security key " + StringUtils.right(hashValue, 4);
            else
                return "";
		} else if (EMAIL_QUEUECOUNT_KEY.equals(key)) {
    // Null means a refresh has started or the last email query failed, so the label reads
    // "refreshing..." instead of a stale count.
    if (emailQueueCount == null) {
        return "Emails queued: refreshing...";
    } else {
        return "Emails queued: " + emailQueueCount;
    }
		} else if (SMS_QUEUECOUNT_KEY.equals(key)) {
            // Unlike the email label, the SMS count is returned as a bare Number and stays null
            // until the first successful query.
            return smsQueueCount;
		} else if (key != null && PREFERENCE_TYPES.containsKey(key)) {
			return prefController.getValueForKey(key);
		} else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public void disposeFrame() {
        // Pending edits are committed only while the connection is up, but the timer is stopped in
        // either case so no more counts are queried for a closed window.
        if (!controllerManager().isConnectionLost()) {
            flushPrefrences();
        }

        getFrame().dispose();
        notificationsTask.stop();
	}

	@Override
	public void hideFrame() {
        // Commits pending edits and stops the timer; showFrameWithParams starts it again when the
        // window is shown.
        getFrame().setVisible(false);
        flushPrefrences();
        notificationsTask.stop();
    }

    /**
     * Commits every pending change in this controller's context, then runs a RefreshQuery on it so
     * cached data is refreshed.
     */
    private void flushPrefrences() {
        getContext().commitChanges();
        getContext().performQuery(new RefreshQuery());
    }

    @Override
	public boolean hidesFrameOnDispose() {
		return true;
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult validationResult = super.performLocalValidation();

		// The sender address is required only when an SMTP host is set, but any non-empty address
		// is checked for format even without a host.
		String servAddr = (String) getValueForKey("email.smtphost");
		boolean emailAddressNeeded = servAddr != null && servAddr.length() > 0;
		String text = (String) getValueForKey("email.from");
		if (emailAddressNeeded && (text == null || text.length() == 0)) {
			validationResult.addFailure(new ValidationFailure(this,
					"email.from",
					"Please enter an email address."));
		} else if (text != null && text.length() > 0
				&& !ValidationUtil.isValidEmailAddress(text)) {
			validationResult.addFailure(new ValidationFailure(this,
					"email.from",
					"Please enter a valid email address."));
		}

		// With bounce handling on, the POP3 host, account and password must be non-empty and the
		// bounce address must be a valid email address; when it is off or null none of these are
		// checked.
		Boolean emailEnabled = (Boolean) getValueForKey("email.bounce");
		if (emailEnabled != null && emailEnabled.booleanValue()) {
			text = (String) getValueForKey("email.pop3host");
			if (text == null || text.length() == 0) {
				validationResult.addFailure(new ValidationFailure(this,
						"email.pop3host",
						"Please enter a valid host name."));
			}
			text = (String) getValueForKey("email.bounce.address");
			if (text == null || text.length() == 0
					|| !ValidationUtil.isValidEmailAddress(text)) {
				validationResult.addFailure(new ValidationFailure(this,
						"email.bounce.address",
						"Please enter a valid email address."));
			}
			text = (String) getValueForKey("email.pop3.account");
			if (text == null || text.length() == 0) {
				validationResult.addFailure(new ValidationFailure(this,
						"email.pop3.account",
						"Please enter a valid account."));
			}
			text = (String) getValueForKey("email.pop3.password");
			if (text == null || text.length() == 0) {
				validationResult.addFailure(new ValidationFailure(this,
						"email.pop3.password",
						"Please enter a valid password."));
			}
		}		
		// Only a negative port fails; null and 0 pass this check.
		if (getValueForKey("ldap.serverport") != null
				&& ((Integer) getValueForKey("ldap.serverport"))
						.intValue() < 0) {
			validationResult.addFailure(new ValidationFailure(this,
					"ldap.serverport",
					"Please enter a valid  port number"));
		}
		// Any exception while reading or checking the timeout, including unboxing a null value,
		// leads to the same failure message.
		if ((Boolean) getValueForKey("logout.enabled")) {
			try {
				long t = (Long) getValueForKey("logout.timeout");
				// a non-positive timeout is invalid
				if (t <= 0) throw new Exception(); // force catch
			} catch (Exception e) {
				validationResult.addFailure(new ValidationFailure(this,
						"logout.timeout",
						"Please enter a valid number"));
			}
		}
		
		// A null name or one shorter than two characters fails, so "A" is rejected and "AB"
		// accepted.
		text = (String) getValueForKey("college.name");
		if (text == null || text.length() < 2) {
			validationResult.addFailure(new ValidationFailure(this,
					"college.name",
					"Please enter a valid college name."));
		}
		
		// The warning is not recomputed here; it is whatever the timer's last testForBackupWarning
		// call left behind.
		if (backupDestinationWarning != null) {
			validationResult.addFailure(backupDestinationWarning);
		}
		
		// The sender is checked only when the SMS licence flag is true: it must be present,
		// contain no whitespace and be at most 12 characters, so "My College" fails on the space
		// and a 13-character name fails on length.
		Boolean smsGatewayOn = prefController.getLicenseSms();
		if (smsGatewayOn != null && smsGatewayOn) {
			String smsFrom = (String) getValueForKey("sms.from");	
			if ((smsFrom == null) || (smsFrom.length() == 0))	{
				validationResult.addFailure(new ValidationFailure(this,
						"sms.from",
						"If the SMS gateway is enabled then the SMS from has to be specified."));				
			} else {
				if (!NO_WHITESPACE_PATTERN.matcher(smsFrom).matches())	{
					validationResult.addFailure(new ValidationFailure(this,
							"sms.from",
							"The sms from is not valid, it contains illegar characters."));				
				} else if(smsFrom.length()>12) {
					validationResult.addFailure(new ValidationFailure(this,
							"sms.from",
							"The sms from cannot be longer than 12 characters."));
					
				}
					
			}
		}
		
		// A bind DN with no bind password fails; a password without a DN is not checked. Both
		// values are read straight from the preference controller.
		if (prefController.getLdapBindUserDn() != null && prefController.getLdapBindUserDn().length() > 0)	{
			if (prefController.getLdapBindUserPass() == null || prefController.getLdapBindUserPass().length() == 0) {			
				validationResult.addFailure(new ValidationFailure(this,
						"ldap.bind.user.pass",
						"The password has to be specified."));				
			}
		}
		
		return validationResult;
	}

	@Override
	protected void setControlPanel(String controlType) {
        // The superclass handles the requested control type first, then a BaseEditPanel is
        // installed whatever controlType was.
        super.setControlPanel(controlType);
        setControlPanel(new BaseEditPanel());
    }

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("General preferences");
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// values may contain passwords, so only the key is logged
		logger.debug("Setting value for key: " + key);

		// Keys outside PREFERENCE_TYPES, such as the queue labels and the masked security key, are
		// dropped without any error.
		if (PREFERENCE_TYPES.containsKey(key)) {
            prefController.setValueForKey(key, value);
		}
	}

	@Override
	public void showFrameWithParams(
			@SuppressWarnings("unchecked") Map<String, ? extends Object> parameters) {
        // The parameters are not read; the timer is started only when the window was hidden, so
        // showing a visible window does not start it again.
        if ( !getFrame().isVisible() ) {
            getFrame().setVisible(true);
			notificationsTask.start();
        }
	}

    /**
     * Counts Message_Person rows of the SMS type whose status is QUEUED, using the database values
     * of both types in the where clause; the email count below differs only in type.
     */
    private static Integer smsQueueCount() {
        return numberOfRecordsInTheQueue("Message_Person", "WHERE type = " + MessageType.SMS.getDatabaseValue() + " AND status = " + MessageStatus.QUEUED.getDatabaseValue());
    }

    private static Integer emailQueueCount() {
        return numberOfRecordsInTheQueue("Message_Person", "WHERE type = " + MessageType.EMAIL.getDatabaseValue() + " AND status = " + MessageStatus.QUEUED.getDatabaseValue());
    }

    /**
     * Runs the named query "EntityCount" with entity and where clause as parameters on a new
     * dedicated context and takes column "C" of the first row. An empty result or a missing column
     * throws, which the timer's handler catches and logs.
     */
    private static int numberOfRecordsInTheQueue(String entity, String where) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("entityName", entity);
        map.put("whereClause", where);

        NamedQuery query = new NamedQuery("EntityCount", map);

        /* This method is executed periodically by a timer, so
         * avoid the cache:
         */
        query.setForceNoCache(true);

        List<Map<String, Number>> queryResult = ContextManager.getNewDedicatedContext()
                .performQuery(query);

        Map<String, Number> row = queryResult.get(0);

        return row.get("C").intValue();
    }

    /**
     * Timer listener for the periodic refresh; it writes the outer controller's volatile count
     * fields and backup warning and announces changes through the dispatcher it was given.
     */
    public class InformationNotifier implements ActionListener {
        CustomEventDispatcher eventDispatcher;

        public InformationNotifier(CustomEventDispatcher eventDispatcher) {
            this.eventDispatcher = eventDispatcher;

        }

        /**
         * Listeners re-read both queue labels through getValueForKey; the backup warning is
         * rechecked on each call, so twice per timer tick.
         */
        private void fireInformationEvents() {
            eventDispatcher.fireEvent(
                    new CustomValueChangeEvent(this,
                            SMS_QUEUECOUNT_KEY));
            eventDispatcher.fireEvent(
                    new CustomValueChangeEvent(this,
                            EMAIL_QUEUECOUNT_KEY));

            testForBackupWarning();
        }

        /**
         * Called when the timer fires: marks the email count as refreshing, then
         * reloads both queue counts on the Swing thread and notifies listeners.
         */
        public void actionPerformed(ActionEvent ev) {
            // Clearing the email count before the first round of events makes its label show
            // "refreshing..."; the queries are posted with invokeLater, so they run on the event
            // thread after the current event has finished.
            emailQueueCount = null;
            fireInformationEvents();

            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                	// Each count has its own try, so a failed SMS query does not stop the email
                	// query; on failure the SMS count keeps its old value and the email count
                	// stays null.
                	try{
                        smsQueueCount = smsQueueCount();
                    }catch(Exception e){
                        logger.error("Can't refresh sms queue count.", e);
                    }

                    try{
                        emailQueueCount = emailQueueCount();
                    }catch(Exception e){
                        logger.error("Can't refresh email queue count.",e);
                    }

                    // The second round of events shows the new counts.
                    fireInformationEvents();
                }
            });
        }

        /**
         * Updates <code>backupDestinationWarning</code> from the backup directory warning of the preference controller.
         */
        public void testForBackupWarning() {
            // A null, empty or whitespace-only message clears the warning; any other text becomes
            // a warning on backup.destination.
            String warningMessage = prefController.getBackupDirWarning();
            if (warningMessage != null && warningMessage.trim().length() != 0) {
                backupDestinationWarning = new ValidationWarning(this , "backup.destination", warningMessage);
            } else {
                backupDestinationWarning = null;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof CustomComponent) {
			CustomComponent c = (CustomComponent) evt.getSource();
			if (TEST_LDAP_CONNECTION_ACTION.equals(c.getPropertyKey())) {
				try {

					// The connection is built from the values this controller currently returns
					// for host, port, security, base DN and username attribute; any exception is
					// logged and its message shown in the dialog.
					LdapAuthConnection ldapConnection = new LdapAuthConnection(
							(String) getValueForKey("ldap.host"),
							(Integer) getValueForKey("ldap.serverport"),
							(String) getValueForKey("ldap.security"),
							(String) getValueForKey("ldap.base.dn"),
							(String) getValueForKey("ldap.username.attibute"));
					if (ldapConnection.testLdapConnection()) {
						getFrame().createModalDialog(
                                "LDAP server contacted successfully.");
					} else {
						getFrame().createModalDialog(
                                "LDAP server connection test failed, please check your settings and try again.");
					}
				} catch (Exception e) {
					logger.warn("LDAP error", e);
					getFrame().createModalDialog(
							"The LDAP test was not successful because :<BR/>" + e.getMessage());
				}
			} else if (TEST_LDAP_USER_ACCESS_ACTION.equals(c.getPropertyKey())) {
				// The user access test runs in its own controller, which is given this one.
				new LdapUserAccessTestController(this).init();
			} else if (c.getPropertyKey().equals(
					"CONTROL_PANEL_CANCEL_PROPERTY")) {
				// remember the changed preferences so their fields can be refreshed after the rollback
				List<PersistentObject> modifiedPrefs = getContext().getModifiedObjectsOfType(
                        Preference.class);

				List<PersistentObject> newPrefs = getContext().getNewObjectsOfType(
						Preference.class);

				List<String> prefKeys = new ArrayList<String>();
				for (PersistentObject po : modifiedPrefs) {
					prefKeys.add(((Preference) po).getName());
				}
				for (PersistentObject po : newPrefs) {
					prefKeys.add(((Preference) po).getName());
				}

				rollbackChanges(true);

				// Only fields of preferences that were modified or new are notified, so untouched
				// fields keep their display.
				for (String key : prefKeys) {
					fireEvent(new CustomValueChangeEvent(this, key));
				}
			} else if (c.getPropertyKey().equals(
					"CONTROL_PANEL_SAVE_PROPERTY")) {
				// remember the changed preferences so their fields can be refreshed after saving
				List<PersistentObject> modifiedPrefs = getContext().getModifiedObjectsOfType(
						Preference.class);
				List<PersistentObject> newPrefs = getContext().getNewObjectsOfType(
						Preference.class);

				List<String> prefKeys = new ArrayList<String>();
				for (PersistentObject po : modifiedPrefs) {
					prefKeys.add(((Preference) po).getName());
				}
				for (PersistentObject po : newPrefs) {
					prefKeys.add(((Preference) po).getName());
				}

				// The superclass performs the save; the keys were collected beforehand, so every
				// changed field is notified afterwards to show its saved value.
				super.actionPerformed(evt);

				for (String key : prefKeys) {
					fireEvent(new CustomValueChangeEvent(this, key));
				}
			} else {
				super.actionPerformed(evt);
			}
		} else {
			super.actionPerformed(evt);
		}
	}

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void handleLogout() {
        sharedInstance = null;
    }
}
