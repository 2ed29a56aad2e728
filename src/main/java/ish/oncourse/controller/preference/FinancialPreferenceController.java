/*
 * Manages the financial preferences behind one shared window: nine default account settings plus
 * currency, default tax, prepaid fee posting and a payment flag. The view reads and writes through
 * getValueForKey and setValueForKey, which send keys from the two static tables to a
 * PreferenceController and pass anything else to the superclass. getChoicesForKey supplies each
 * combo box, filtering accounts by type. sharedInstance creates the controller once, refreshes it
 * on later calls, and forgets it on logout so the next caller builds a new one. Closing the window
 * commits the context unless the connection has been lost.
 */
package ish.oncourse.controller.preference;

import ish.common.types.AccountType;
import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.LogoutListener;
import ish.math.Country;
import ish.oncourse.DefaultAccount;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.SaveAction;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.FinancialPreferenceView;
import ish.util.AccountUtil;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

/**
 * The Financial preferences controller is a central location to manage default
 * accounts and other financial default values.
 * 
 */
public class FinancialPreferenceController extends ViewController implements LogoutListener
{
	private static Logger logger = Logger.getLogger(FinancialPreferenceController.class);
	public static final String VALIDATION = "validation";

	/**
	 * Holds every key this controller answers itself, mapped to its value class; it cannot be
	 * modified after the static block.
	 */
	private static final Map<String, Class<?>> PREFERENCE_TYPES;
	private static final List<String> PREFERENCE_KEYS;

	/**
	 * Built lazily by getAvailiableCountries and then reused by every later call.
	 */
	private static Map<String, Country> countries;

	/**
	 * Keys whose stored value is an account id; getValueForKey and setValueForKey turn it into an
	 * Account and back.
	 */
	private static final Map<String, Class<?>> accounts = new LinkedHashMap<String, Class<?>>();

	static
	{
		accounts.put(DefaultAccount.BANK.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.DEBTORS.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.STUDENT_ENROLMENTS.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.TAX.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.WAGES.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.EXPENSES.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.PREPAID_FEES.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.VOUCHER_LIABILITY.getPreferenceName(), Long.class);
		accounts.put(DefaultAccount.VOUCHER_UNDERPAYMENT.getPreferenceName(), Long.class);

		Map<String, Class<?>> prefTypes = new LinkedHashMap<String, Class<?>>();
		prefTypes.put("account.prepaidFeesPostAt", String.class);
		prefTypes.put("default.currency", String.class);
		prefTypes.put("tax.default.pk", Integer.class);
		prefTypes.put("qe.payment.default.zero", Boolean.class);

		// the default accounts
		prefTypes.putAll(accounts);

		// Because both maps are LinkedHashMaps, putAll keeps insertion order: the four plain
		// preferences come first, then the nine account keys, 13 in all.
		PREFERENCE_TYPES = Collections.unmodifiableMap(prefTypes);

		// The keys are copied into a fixed-size list, so PREFERENCE_KEYS has the same order and
		// cannot be changed.
		PREFERENCE_KEYS = Collections.unmodifiableList(Arrays.asList(PREFERENCE_TYPES.keySet().toArray(new String[PREFERENCE_TYPES.size()])));
	}

	/**
	 * Singleton shared instance of this controller
	 * @return
	 */
	public static FinancialPreferenceController sharedInstance()
	{
		// Only the first call constructs; later calls reuse the instance and refire the default
		// tax value so the view shows it again.
		if (sharedInstance == null)
		{
			sharedInstance = new FinancialPreferenceController();
		}else
			sharedInstance.refreshValues();

		return sharedInstance;
	}

	public static Map<String, Country> getAvailiableCountries()
	{		
		if (countries == null)
		{
			// Keyed by the combined currency symbol in Country.values() order; if two countries
			// gave the same symbol, the later one would replace the earlier.
			countries = new LinkedHashMap<String, Country>();
			
			for(Country c : Country.values())
			{
				countries.put(c.currencyCombinedSymbol(), c);
			}
		}
		
		return countries;
	}

	public static Country currentCountry()
	{
		return PreferenceController.getController().getCountry();
	}

	/**
	 * Returns the short currency symbol for the given country
	 * @param c
	 * @return
	 */
	public static String currencySymbolShort(Country c)
	{
		return c.currencyShortSymbol();
	}

	/**
	 * @param c
	 * @return
	 */
	public static String currencySymbol(Country c)
	{
		return c.currencySymbol();
	}
	
	/**
	 * Returns the short currency symbol for the current country
	 * @return
	 */
	public static String currencySymbolShort()
	{		
		return currentCountry().currencyShortSymbol();
	}


	/**
	 * Instance field initialisers run after the superclass constructor, so getContext() already
	 * returns this controller's context here.
	 */
	PreferenceController prefController = new PreferenceController(getContext());

	private static FinancialPreferenceController sharedInstance;

	public FinancialPreferenceController() {
        // The view panel is set before init(), and the navigation and save events are fired only
        // after init() returns.
        setViewPanel(new FinancialPreferenceView(this), "CONTROL_PANEL_EDIT");
        init();

        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));

        // Adding Save Entity as an action
        SaveAction saveRecordAction = new SaveAction("Save preferences", KeyCode.FINANCIAL_PREFERENCES, this);

        saveRecordAction.setMask(4);
        fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "action_changed", saveRecordAction));

		// Lets handleLogout clear the shared instance when the user logs out.
		LoginController.sharedInstance().addLogoutListener(this);


	}

	@Override
	public void setFrameTitle(ViewController controller)
	{
		getFrame().setTitle("Financial preferences");
	}

    @Override
	public String getPreferenceIdentifier()
	{
    		return "preference.financial";
	}

    @Override
	public Object getValueForKey(String key)
	{
    		if(key != null)
    		{
	    		// Account keys are also in PREFERENCE_TYPES, so they must be checked first;
	    		// otherwise the raw id would be returned instead of the Account.
	    		if(accounts.containsKey(key))
			{
				// The stored id is looked up as an Account in this controller's context.
				Long prefId = prefController.getDefaultAccountId(key);
				return AccountUtil.getAccountWithId(prefId, getContext(), Account.class);
	    		}
	    		if(PREFERENCE_TYPES.containsKey(key))
	        {
	    			return prefController.getValueForKey(key);
	        }
    		}
		
    		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value)
	{
		if (accounts.containsKey(key))
		{
			// Only the chosen Account's id is stored, the reverse of getValueForKey.
			prefController.setDefaultAccountId(key, ((Account)value).getId());
		}else if (PREFERENCE_TYPES.containsKey(key))
		{
			prefController.setValueForKey(key, value);
		}
		else
		{
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key)
	{
		Map<String, ?> result = null;

		logger.debug("getting choices for key: " + key);
		// Account choices are filtered by type: asset for bank and debtors, expense for wages,
		// expenses and voucher underpayment, income for student enrolments, liability for tax,
		// prepaid fees and voucher liability.
		if (DefaultAccount.BANK.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.ASSET);
		}
		else if (DefaultAccount.DEBTORS.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.ASSET);
		}
		else if (DefaultAccount.WAGES.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.EXPENSE);
		}
		else if (DefaultAccount.EXPENSES.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.EXPENSE);
		}
		else if (DefaultAccount.STUDENT_ENROLMENTS.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.INCOME);
		}
		else if (DefaultAccount.TAX.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.LIABILITY);
		}
		else if ("tax.default.pk".equals(key))
		{
			result = Tax.getTaxIds();
		}
		else if ("default.currency".equals(key))
		{
			result = getAvailiableCountries();
		}
		else if (DefaultAccount.PREPAID_FEES.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.LIABILITY);
		}
		else if (DefaultAccount.VOUCHER_LIABILITY.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.LIABILITY);
		}
		else if (DefaultAccount.VOUCHER_UNDERPAYMENT.getPreferenceName().equals(key))
		{
			result = Account.getAccountsForType(AccountType.EXPENSE);
		}
		else if ("account.prepaidFeesPostAt".equals(key))
		{
			// The two posting choices use the same string as key and value.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("everySession", "everySession");
			map.put("firstSession", "firstSession");
			result = map;
		}
		else
		{
			// Keys without their own choice list, such as qe.payment.default.zero, fall back to
			// the superclass.
			result = super.getChoicesForKey(key);
		}

		return result;
	}

	@Override
	public void disposeFrame()
	{

		// Pending edits are committed only while the connection is up; the frame is disposed in
		// either case.
		if (!controllerManager().isConnectionLost())
		{
			getContext().commitChanges();
		}
		getFrame().dispose();
	}

	/**
	 * Left empty, so a request to hide the window has no effect.
	 */
	@Override
	public void hideFrame()
	{
	}

	@Override
	public boolean hidesFrameOnDispose()
	{
		return false;
	}

	@Override
	public void showFrameWithParams(Map<String, ? extends Object> params)
	{
		// The params are ignored; this only makes the frame visible if it is not already.
		if (!getFrame().isVisible())
		{
			getFrame().setVisible(true);
		}
	}

    @Override
    public boolean isSingleton(){
        return true;
    }

	@Override
	public void handleLogout()
	{
		FinancialPreferenceController.sharedInstance = null;
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key)
	{
		if ("pay_period_type".equals(key))
		{
			// An empty or null entry parses to null instead of throwing a ParseException, so the
			// field can be cleared.
			NumberFormatter result = new NumberFormatter(NumberFormat.getIntegerInstance())
			{
				private static final long serialVersionUID = 1L;

				@Override
				public Object stringToValue(String text) throws ParseException
				{
					if ((text == null) || (text.length() == 0))
					{
						return null;
					}

					return super.stringToValue(text);
				}
			};

			result.setOverwriteMode(false);
			result.setValueClass(Integer.class);

			return result;
		}
		else
		{
			return super.getFormatterForKey(key);
		}
	}

	@Override
	protected ValidationResult performLocalValidation()
	{
		ValidationResult vr = super.performLocalValidation();

		return vr;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only a load request from a subrecord list is handled; all other property changes are
		// ignored.
		if ((evt.getSource() instanceof SubrecordList)
				&& "LOAD_RECORD_ACTION".equals(evt.getPropertyName()))
		{
			// Stop listening for AWT events before opening the editor
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);

			// The new edit controller shares this controller's context, so its changes are saved
			// when this window commits.
			EditController<?> anEditController = ControllerFactory.createEditController(
					(PersistentObject) evt.getNewValue(), this, true, getContext());
			controllerManager().addController(anEditController);

		}
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value)
	{
		
		super.valueChanged(source, value);
	}

	@Override
	public void valueChanged(PersistentObjectI object, String property, Object value)
	{
		
		object.getValueForKey(property);

		super.valueChanged(object, property, value);
	}

	
	@Override
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass, String key)
	{
		return super.getEditorForKey(entityClass, key);
	}

	/**
	 * Tells listeners that the default tax value has changed, so they fetch it again through
	 * getValueForKey.
	 */
	private void refreshValues()
	{
		fireEvent(new CustomValueChangeEvent(this, "tax.default.pk"));
	}

}
