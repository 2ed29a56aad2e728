/*
 * Lists successful, positive, not yet banked payments for the current user's default
 * administration centre or for no centre, lets the user pick an account, and marks that account's
 * payments as banked. update() starts a fresh context and collects the distinct accounts that have
 * such payments in or out, then selects the first one. Each change of the ACCOUNT key runs
 * updateLists(), which loads that account's payments into paymentsToBank and splits them into
 * cheque, cash, credit card, EFT and PayPal groups, publishing each group's list, total, toggle
 * flag and description as keyed values and events. confirm() stamps every payment in
 * paymentsToBank with one banking date, commits, optionally prints the banking report and
 * disposes. sharedInstance() returns a cached instance until dispose() clears it.
 */
package ish.oncourse.controller.financial;

import ish.common.types.PaymentStatus;
import ish.common.types.PaymentType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.preference.FinancialPreferenceController;
import ish.oncourse.view.financial.BankedView;
import ish.print.PrintTransformationsFactory;
import ish.print.PrintableObject;
import ish.print.transformations.PrintTransformation;
import ish.view.components.ProgressComponent;
import ish.view.components.ToggleButton;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class BankedViewController extends ViewController {
	
	/**
	 * Key of the selected Account; setting it through setValueForKey reloads all payment lists.
	 */
	public static final String ACCOUNT = "account";

	/**
	 * Each prefix joins a SUFFIX_ constant to name a payment type's keys, e.g. CHEQUE_PREFIX +
	 * SUFFIX_TOTAL gives "chequeTotal".
	 */
	public static final String CHEQUE_PREFIX = "cheque";
	public static final String CASH_PREFIX = "cash";
	public static final String CC_PREFIX = "cc";
	public static final String EFT_PREFIX = "eft";

	public static final String PAYPAL_PREFIX = "paypal";
	
	public static final String SUFFIX_DESCRIPTION = "Description";
	public static final String SUFFIX_TOTAL = "Total";
	public static final String SUFFIX_LIST = "List";
	public static final String SUFFIX_TOGGLE = "Toggle";

	public static final String CHEQUE_PAYMENTS_DESCRIPTION = CHEQUE_PREFIX + SUFFIX_DESCRIPTION;
	public static final String CHEQUE_PAYMENTS_TOTAL = CHEQUE_PREFIX + SUFFIX_TOTAL;
	public static final String CHEQUE_PAYMENTS = CHEQUE_PREFIX + SUFFIX_LIST;

	public static final String CASH_PAYMENTS_DESCRIPTION = CASH_PREFIX + SUFFIX_DESCRIPTION;
	public static final String CASH_PAYMENTS_TOTAL = CASH_PREFIX + SUFFIX_TOTAL;
	public static final String CASH_PAYMENTS = CASH_PREFIX + SUFFIX_LIST;

	public static final String CC_PAYMENTS_DESCRIPTION = CC_PREFIX + SUFFIX_DESCRIPTION;
	public static final String CC_PAYMENTS_TOTAL = CC_PREFIX + SUFFIX_TOTAL;
	public static final String CC_PAYMENTS = CC_PREFIX + SUFFIX_LIST;

	public static final String EFT_PAYMENTS_DESCRIPTION = EFT_PREFIX + SUFFIX_DESCRIPTION;
	public static final String EFT_PAYMENTS_TOTAL = EFT_PREFIX + SUFFIX_TOTAL;
	public static final String EFT_PAYMENTS = EFT_PREFIX + SUFFIX_LIST;

	public static final String PAYPAL_PAYMENTS_DESCRIPTION = PAYPAL_PREFIX + SUFFIX_DESCRIPTION;
	public static final String PAYPAL_PAYMENTS_TOTAL = PAYPAL_PREFIX + SUFFIX_TOTAL;
	public static final String PAYPAL_PAYMENTS = PAYPAL_PREFIX + SUFFIX_LIST;

	/**
	 * Boolean key deciding whether confirm() prints the banking report; init() sets it to TRUE.
	 */
	public static final String PRINT_REPORT = "printReport";

	/**
	 * Keys of the per-type toggle buttons; updateLists() sets each to true when that type's list
	 * is empty, and actionPerformed maps each back to its list key.
	 */
	public static final String ACTION_TOGGLE_CHEQUE = CHEQUE_PREFIX+SUFFIX_TOGGLE;
	public static final String ACTION_TOGGLE_CASH = CASH_PREFIX+SUFFIX_TOGGLE;
	public static final String ACTION_TOGGLE_CC = CC_PREFIX+SUFFIX_TOGGLE;
	public static final String ACTION_TOGGLE_EFT = EFT_PREFIX+SUFFIX_TOGGLE;
	public static final String ACTION_TOGGLE_PAYPAL = PAYPAL_PREFIX+SUFFIX_TOGGLE;

	/**
	 * Distinct accounts with payments waiting to be banked, in the order update() finds them;
	 * these become the ACCOUNT choices.
	 */
	private Vector<Account> accounts = new Vector<Account>();
	
	/**
	 * Payments of the selected account that confirm() stamps and prints; it is empty when no
	 * account is selected.
	 */
	private List<PaymentInterface> paymentsToBank;
	
	private static Logger logger = Logger.getLogger(BankedViewController.class);
    private static BankedViewController sharedInstance = null;
    
    /**
     * Creates the instance on the first call and returns that same one until dispose() sets the
     * field back to null.
     */
    public static BankedViewController sharedInstance() {
        if (sharedInstance == null) {

            sharedInstance = new BankedViewController();
        }

        return sharedInstance;
    }
    
    /**
     * init() runs while accounts is still the empty Vector from its initializer, which decides the
     * branch taken at the end of init().
     */
    public BankedViewController() {
    	logger.debug("BankedViewController init"); 
    	init();
    }

    /**
     * update() runs first, so the context is fresh and the first account with its payment lists is
     * set before the frame is shown; the lists are then rebuilt once more after the title is set.
     */
    @Override
    public void showFrameWithParams(Map<String, ? extends Object> params) {

    	update();
        super.showFrameWithParams(params);
        setFrameTitle(this);
        
        updateLists();
    }
    
    @Override
    public boolean isSingleton() {
        return true;
    }

    /**
     * The controller manager disposes the window of a closed singleton, so the next opening needs a new controller.
     */
    @Override
    public boolean dispose() {
        sharedInstance = null;
        return super.dispose();
    }
    
    /**
     * Returns the field itself, so callers get the list built by the latest updateLists() run.
     */
    public List<? extends PrintableObject> getPaymentsToBank(){
    	return paymentsToBank;
    }
    
    private void update()
    {  
    	// The queries below, and the commit in confirm(), work on the context as it stands after
    	// this reset.
    	resetContext();
        
        Expression e;
       
		// find accounts from payments_in not already banked
		e = ExpressionFactory.matchExp("dateBanked", null);
		e = e.andExp(ExpressionFactory.matchExp("status",PaymentStatus.SUCCESS));
		e= e.andExp(ExpressionFactory.greaterExp("amount",Money.ZERO));
		// Payments in count only for these five types, matching the five groups built by
		// updateLists().
		Expression types = ExpressionFactory.matchExp("type",PaymentType.CASH);
		types = types.orExp(ExpressionFactory.matchExp("type",PaymentType.CHEQUE));
		types = types.orExp(ExpressionFactory.matchExp("type",PaymentType.CREDIT_CARD));
		types = types.orExp(ExpressionFactory.matchExp("type",PaymentType.EFT));
		types = types.orExp(ExpressionFactory.matchExp("type",PaymentType.PAYPAL));
		e=e.andExp(types);
		// Keeps payments recorded at the user's default administration centre or at none; this
		// expression is reused for the payments-out query below.
		Expression site = ExpressionFactory.matchExp("administrationCentre", LoginController.getCurrentUser().getDefaultAdministrationCentre());
		site = site.orExp(ExpressionFactory.matchExp("administrationCentre", null));
		e = e.andExp(site);
		List<PersistentObject> payments = getContext().performQuery(new SelectQuery(PaymentIn.class,e));
		for (PersistentObject payment : payments) {
			PaymentIn pIn = (PaymentIn) payment;
			// contains() keeps each account only once, however many pending payments it has.
			if (!accounts.contains(pIn.getAccountIn())) {
				accounts.add(pIn.getAccountIn());
			} 
		}

		// find accounts from payments_out not already banked
		e = ExpressionFactory.matchExp("dateBanked", null);
		e = e.andExp(ExpressionFactory.matchExp("status",PaymentStatus.SUCCESS));
		e = e.andExp(ExpressionFactory.greaterExp("amount",Money.ZERO));
		// Payments out are limited to cash and cheque.
		types = ExpressionFactory.matchExp("type",PaymentType.CASH);
		types = types.orExp(ExpressionFactory.matchExp("type",PaymentType.CHEQUE));
		e=e.andExp(types);
		e = e.andExp(site);
		payments = getContext().performQuery(new SelectQuery(PaymentOut.class,e));
		for (PersistentObject payment : payments) {
			PaymentOut pOut = (PaymentOut) payment;
			// An account found through both payments in and payments out is still listed once.
			if (!accounts.contains(pOut.getAccountOut())) {
				accounts.add(pOut.getAccountOut());
			} 
		}
		// Selecting the first account goes through setValueForKey, which runs updateLists().
		if (accounts.size() > 0) {
			setValueForKey(ACCOUNT, accounts.get(0));
		} else {
			// With nothing to bank the user is told so, and cancel() is queued with invokeLater so
			// the dispose runs later from the Swing event queue rather than inside update().
			getFrame().createModalDialog("There are no items waiting to be banked.", "Close");
			getFrame().removeSheet();

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					cancel();
				}
			});
		}

		// Fired in both branches, so ACCOUNT listeners learn of the selection or of its absence.
		fireEvent(new CustomValueChangeEvent(this, ACCOUNT));
    }
    
	@Override
	public void init() {
		setValueForKey(PRINT_REPORT, Boolean.TRUE);
		setViewPanel(new BankedView(this), "CONTROL_PANEL_NONE");
		super.init();

		// When reached from the constructor, accounts is empty, so ACCOUNT becomes null; that
		// still runs updateLists(), which leaves paymentsToBank as an empty list and zero totals.
		if(accounts.size()>0)
		{
			setValueForKey(ACCOUNT, accounts.get(0));
			fireEvent(new CustomValueChangeEvent(this, ACCOUNT));
		} else {
			setValueForKey(ACCOUNT, null);
		}
	}
   
	/**
	 * Maps each account description to its account in discovery order; if two accounts share a
	 * description, the entry keeps the first one's position but holds the later account.
	 */
	public Map<String, ?> getChoicesForKey(String key) {

		if (ACCOUNT.equals(key)) {

			Map<String, Object> choices = new LinkedHashMap<String, Object>();
			for (Account account : accounts) {
				choices.put(account.getDescription(), account);
			}
			return choices;
		}

		return super.getChoicesForKey(key);
	}
	
	public void setValueForKey(String key, Object value)
	{
		super.setValueForKey(key, value);
		
		// Only ACCOUNT triggers a reload; updateLists() sets its other keys through this method,
		// so the call does not recurse.
		if (ACCOUNT.equals(key)){
			updateLists();
		}
	}
	
	/**
	 * Loads the selected account's pending payments in and out, then sorts them by type into five
	 * lists with running Money totals. With no account selected, every list is empty and every
	 * total is zero.
	 */
	private void updateLists() {
		
		Vector<PaymentInterface> cheque = new Vector<PaymentInterface>();
        Vector<PaymentInterface> cash = new Vector<PaymentInterface>();
        Vector<PaymentInterface> cc = new Vector<PaymentInterface>();
        Vector<PaymentInterface> eft = new Vector<PaymentInterface>();
        Vector<PaymentInterface> paypal = new Vector<PaymentInterface>();
                        
        Money chequeTotal = Money.ZERO;
        Money cashTotal = Money.ZERO;
        Money ccTotal = Money.ZERO;
        Money eftTotal = Money.ZERO;
        Money paypalTotal = Money.ZERO;
                        
        Account selectedAccount = (Account)getValueForKey(BankedViewController.ACCOUNT);

		// A new list is made on each run, so a list handed out earlier by getPaymentsToBank()
		// keeps its old contents.
		paymentsToBank = new Vector<PaymentInterface>();

		if (selectedAccount != null) {
			Expression e = ExpressionFactory.matchExp("accountIn", selectedAccount);
			e = e.andExp(ExpressionFactory.matchExp("dateBanked", null));
			e = e.andExp(ExpressionFactory.matchExp("status", PaymentStatus.SUCCESS));
			e = e.andExp(ExpressionFactory.greaterExp("amount", Money.ZERO));
			Expression site = ExpressionFactory.matchExp("administrationCentre", LoginController.getCurrentUser().getDefaultAdministrationCentre());
			site = site.orExp(ExpressionFactory.matchExp("administrationCentre", null));
			e = e.andExp(site);
			List<PaymentIn> paymentsIn = getContext().performQuery(new SelectQuery(PaymentIn.class,e));
			paymentsToBank.addAll(paymentsIn);
		
			// build up the outgoing amounts in
			e = ExpressionFactory.matchExp("accountOut", selectedAccount);			
			e = e.andExp(ExpressionFactory.matchExp("dateBanked", null));
			// As in update(), only successful cash and cheque payments out are included.
			e = e.andExp(ExpressionFactory.matchExp("status", PaymentStatus.SUCCESS));
			e = e.andExp(ExpressionFactory.greaterExp("amount", Money.ZERO));
			Expression outTypes = ExpressionFactory.matchExp("type", PaymentType.CASH);
			outTypes = outTypes.orExp(ExpressionFactory.matchExp("type", PaymentType.CHEQUE));
			e = e.andExp(outTypes);
			e = e.andExp(site);
			List<PaymentOut> paymentsOut = getContext().performQuery(new SelectQuery(PaymentOut.class,e));
			paymentsToBank.addAll(paymentsOut);
			
		}
		
		// A payment of a type outside these five stays in paymentsToBank but appears in no list or
		// total.
		for (PaymentInterface pi : paymentsToBank) {
			
			if (PaymentType.CHEQUE.equals(pi.getType())) {
				cheque.add(pi);
				chequeTotal = chequeTotal.add(pi.getAmount());
			} else if (PaymentType.CASH.equals(pi.getType())) {
				cash.add(pi);
				cashTotal = cashTotal.add(pi.getAmount());
			} else if (PaymentType.CREDIT_CARD.equals(pi.getType())) {
				cc.add(pi);
				ccTotal = ccTotal.add(pi.getAmount());
			} else if (PaymentType.EFT.equals(pi.getType())) {
				eftTotal = eftTotal.add(pi.getAmount());
				eft.add(pi);
			} else if (PaymentType.PAYPAL.equals(pi.getType())) {
				paypalTotal = paypalTotal.add(pi.getAmount());
				paypal.add(pi);
			}
		}
	
		// The stored totals are plain Money text, while the events fired further down prefix the
		// short currency symbol to the same text.
		setValueForKey(CHEQUE_PAYMENTS, cheque);
		setValueForKey(CASH_PAYMENTS, cash);
		setValueForKey(CC_PAYMENTS, cc);
		setValueForKey(EFT_PAYMENTS, eft);
		setValueForKey(PAYPAL_PAYMENTS, paypal);
		setValueForKey(CHEQUE_PAYMENTS_TOTAL, chequeTotal.toString());
		setValueForKey(CASH_PAYMENTS_TOTAL, cashTotal.toString());
		setValueForKey(CC_PAYMENTS_TOTAL, ccTotal.toString());
		setValueForKey(EFT_PAYMENTS_TOTAL, eftTotal.toString());
		setValueForKey(PAYPAL_PAYMENTS_TOTAL, paypalTotal.toString());
		
		// An empty list sets its toggle key to true and sends access value 0 for that list; a
		// non-empty list sends 4.
		setValueForKey(ACTION_TOGGLE_CHEQUE,cheque.size()==0);
		setValueForKey(ACTION_TOGGLE_CASH,cash.size()==0);
		setValueForKey(ACTION_TOGGLE_CC,cc.size()==0);
		setValueForKey(ACTION_TOGGLE_EFT,eft.size()==0);
		setValueForKey(ACTION_TOGGLE_PAYPAL,paypal.size()==0);

		toggleListVisibility(CHEQUE_PAYMENTS,cheque.size()==0);
		toggleListVisibility(CASH_PAYMENTS,cash.size()==0);
		toggleListVisibility(CC_PAYMENTS,cc.size()==0);
		toggleListVisibility(EFT_PAYMENTS,eft.size()==0);
		toggleListVisibility(PAYPAL_PAYMENTS,paypal.size()==0);
		
		
		updateDescription(CHEQUE_PAYMENTS_DESCRIPTION, "Cheque", cheque.size());
		updateDescription(CASH_PAYMENTS_DESCRIPTION, "Cash", cash.size());
		updateDescription(CC_PAYMENTS_DESCRIPTION, "Credit cards", cc.size());
		updateDescription(EFT_PAYMENTS_DESCRIPTION, "EFT", eft.size());
		updateDescription(PAYPAL_PAYMENTS_DESCRIPTION, "Paypal", paypal.size());
		
		
		fireEvent(new CustomValueChangeEvent(this, CHEQUE_PAYMENTS, cheque));
		fireEvent(new CustomValueChangeEvent(this, CASH_PAYMENTS, cash));
		fireEvent(new CustomValueChangeEvent(this, CC_PAYMENTS, cc));
		fireEvent(new CustomValueChangeEvent(this, EFT_PAYMENTS, eft));
		fireEvent(new CustomValueChangeEvent(this, PAYPAL_PAYMENTS, paypal));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_CHEQUE));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_CASH));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_CC));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_EFT));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_PAYPAL));
		fireEvent(new CustomValueChangeEvent(this, CHEQUE_PAYMENTS_TOTAL, 
				FinancialPreferenceController.currencySymbolShort()+chequeTotal.toString()));
		fireEvent(new CustomValueChangeEvent(this, CASH_PAYMENTS_TOTAL,
				FinancialPreferenceController.currencySymbolShort()+ cashTotal.toString()));
		fireEvent(new CustomValueChangeEvent(this, CC_PAYMENTS_TOTAL, 
				FinancialPreferenceController.currencySymbolShort()+ ccTotal.toString()));
		fireEvent(new CustomValueChangeEvent(this, EFT_PAYMENTS_TOTAL, 
				FinancialPreferenceController.currencySymbolShort()+eftTotal.toString()));
		fireEvent(new CustomValueChangeEvent(this, PAYPAL_PAYMENTS_TOTAL, 
				FinancialPreferenceController.currencySymbolShort()+paypalTotal.toString()));
	}

	/**
	 * Builds a label from the count: "Cash" for 0, "Cash (1 payment)" for 1 and "Cash (3
	 * payments)" for 3. The label is stored and fired under the given key.
	 */
	private void updateDescription(

	String key, String descriptionStart, int size) {
		
		String descr = descriptionStart;
		if (size == 1) {
			descr += " (1 payment)";
		} else if (size > 1) {
			descr += " (" + size + " payments)";

		}
		setValueForKey(key,descr);
		
		fireEvent(new CustomValueChangeEvent(this, key,descr));
	}
    
    /**
     * The controller argument is not used; the title names the current user's default
     * administration centre.
     */
    public void setFrameTitle(ViewController controller)
    {
    	getFrame().setTitle("Deposit banking for " + LoginController.getCurrentUser().getDefaultAdministrationCentre().getName());
	}

    public String getPreferenceIdentifier()
    {
    	return "banked.view";
    }
	
	public void cancel() 
	{
		this.dispose();
	}
	
	/**
	 * Every payment gets the same Date, and after the commit those payments no longer match the
	 * dateBanked-is-null queries.
	 */
	public void confirm() 
	{	
		Date currentDate = new Date();
		
		for (PaymentInterface payment : paymentsToBank) {
			payment.setDateBanked(currentDate);
		}
		
        // The commit comes before printing, so a missing report or a failed print still leaves the
        // banking saved.
        getContext().commitChanges();
        
        // Unboxes PRINT_REPORT, which init() set to TRUE; a null value here would throw.
        if((Boolean)getValueForKey(PRINT_REPORT)) {
        	Expression expression = ExpressionFactory.matchExp("keyCode", "ish.onCourse.banking2");
			List<Report> reports = getContext().performQuery(new SelectQuery(Report.class, expression));
			// Exactly one report with this key code must exist; finding none or several both lead
			// to the message below.
			if(reports.size() == 1) {
				Report report = (Report) reports.get(0); 
	        	//=========
				// Show a progress overlay whilst we are creating the report.
		    	//=========
				ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);

				// Both payment entities are mapped to PaymentInterface, so one report prints the
				// mixed list of payments in and out.
				Map<String, PrintTransformation> transformations = new HashMap<String, PrintTransformation>();
				transformations.put("PaymentIn", PrintTransformationsFactory.getPrintTransformationFor("PaymentIn", "PaymentInterface"));
				transformations.put("PaymentOut", PrintTransformationsFactory.getPrintTransformationFor("PaymentOut", "PaymentInterface"));
				PrintController.printRecords(report, paymentsToBank, Collections.EMPTY_MAP, transformations, progressBar , getFrame());
			} else {
				getFrame().createModalDialog("The banking report cannot be printed, make sure that the report is installed.");
			}
		}
        // The frame is hidden and the controller disposed whether or not a report was printed.
        getFrame().setVisible(false);
        
        this.dispose();
	}
	
	/**
	 * Maps true to access value 0 and false to 4, sent as an AccessRightsChangeEvent for the given
	 * list key.
	 */
	private void toggleListVisibility(String prop, boolean b) {
		int action = b ? 0 : 4;
		fireEvent(new AccessRightsChangeEvent(this, prop, action));

	}

	public void actionPerformed(ActionEvent e) {

		// The button's property key picks its list, and the button's current value becomes the
		// access flag. A key that matches none leaves prop null, which is still passed on. Every
		// event, toggle or not, also reaches the superclass.
		if (e.getSource() instanceof ToggleButton) {
			ToggleButton tbutton = (ToggleButton) e.getSource();
			String prop = null;
			if(ACTION_TOGGLE_CHEQUE.equals(tbutton.getPropertyKey()))
			{
				prop = CHEQUE_PAYMENTS;
			} else if (ACTION_TOGGLE_CASH.equals(tbutton.getPropertyKey()))
			{
				prop = CASH_PAYMENTS;
			} else if (ACTION_TOGGLE_CC.equals(tbutton.getPropertyKey()))
			{
				prop = CC_PAYMENTS;
			} else if (ACTION_TOGGLE_EFT.equals(tbutton.getPropertyKey()))
			{
				prop = EFT_PAYMENTS;
			} else if (ACTION_TOGGLE_PAYPAL.equals(tbutton.getPropertyKey()))
			{
				prop = PAYPAL_PAYMENTS;
			}
			toggleListVisibility(prop, (Boolean) tbutton.getCurrentValue());
		}
		super.actionPerformed(e);

	}
	
}
