/*
 * Lets the user tick off payments that are banked but not reconciled against one account, and
 * keeps running totals. refreshAccounts gathers the accounts of incoming and outgoing payments
 * banked up to now and not yet reconciled, then chooses an account. The overridden setValueForKey
 * turns that choice into a fresh payment list through updateList and fresh totals through
 * updateTotals. Clicking a row toggles the payment's reconciled flag in the controller's context;
 * confirm commits those flags, cancel rolls them back, and print sends only the ticked payments to
 * the reconcile report. One instance is shared until it is disposed.
 */
package ish.oncourse.controller.financial;

import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.financial.ReconcileView;
import ish.print.PrintTransformationsFactory;
import ish.print.transformations.PrintTransformation;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class ReconcileViewController extends ViewController {

	private static Logger logger = Logger.getLogger(ReconcileViewController.class);

	private static final String USERNAME_REPORT_PROPERTY = "userName";

	static public final String ACCOUNT = "account";
	static public final String PAYMENTS = "payments";
	static public final String PAYMENTS_RECONCILED_AMOUT = "reconciledAmount";
	static public final String PAYMENTS_UNRECONCILED_AMOUT = "unreconciledAmount";

	/**
	 * refreshAccounts appends to this list without clearing it first, so one account can appear
	 * once per matching payment on each call. getChoicesForKey merges the entries by description.
	 */
	private List<Account> accounts = new ArrayList<Account>();

	/**
	 * updateList replaces this on each account choice, and updateTotals reads it. init's call to
	 * refreshAccounts always sets ACCOUNT, so the list is non-null once construction finishes.
	 */
	private List<PaymentInterface> payments;

	private static ReconcileViewController sharedInstance;
	
	/**
	 * Creates the shared controller on first use. dispose clears the field, so the next call
	 * builds a new one.
	 */
	public static ReconcileViewController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ReconcileViewController();
		}
		return sharedInstance;
	}

	public ReconcileViewController() {
		
		logger.debug("init");
		this.init();
	}

	@Override
	public void init() {
		// Accounts are loaded before the view is built, so the account choices and payment list
		// already exist when the view is created.
		refreshAccounts();
		setViewPanel(new ReconcileView(this), "CONTROL_PANEL_NONE");
		super.init();

	}

	public void refreshAccounts() {
		Expression expr;
		// A payment counts when it was banked on or before now and is not yet reconciled, so
		// bankings dated in the future are left out. Incoming payments give their account through
		// accountIn.
		expr = ExpressionFactory.lessOrEqualExp("dateBanked", new Date());
		expr = expr.andExp(ExpressionFactory.matchExp("reconciled", false));
		SelectQuery unbankedPaymentsInQuery = new SelectQuery(PaymentIn.class, expr);
        addPaymentInPrefetches(unbankedPaymentsInQuery);		
		List<PaymentIn> unbankedPaymentsIn = (List<PaymentIn>) getContext().performQuery(unbankedPaymentsInQuery);
		if (unbankedPaymentsIn != null) {
			for (PaymentIn pIn : unbankedPaymentsIn) {
				accounts.add(pIn.getAccountIn());
			}
		}

		// The same filter applies to outgoing payments, whose account comes from accountOut.
		expr = ExpressionFactory.lessOrEqualExp("dateBanked", new Date());
		expr = expr.andExp(ExpressionFactory.matchExp("reconciled", false));
		SelectQuery unbankedPaymentsOutQuery = new SelectQuery(PaymentOut.class, expr);
        addPaymentOutPrefetches(unbankedPaymentsOutQuery);		
		List<PaymentOut> unbankedPaymentsOut = (List<PaymentOut>) getContext().performQuery(unbankedPaymentsOutQuery);
		if (unbankedPaymentsOut != null) {
			for (PaymentOut pOut : unbankedPaymentsOut) {
				accounts.add(pOut.getAccountOut());
			}
		}
		// Because setValueForKey is overridden, choosing an account also reloads the
		// payment list and totals for that account. The current account is kept when it is
		// still listed, otherwise the first account is chosen.
		Account current = (Account) getValueForKey(ReconcileViewController.ACCOUNT);
		if (current != null && accounts.contains(current)) {
			setValueForKey(ReconcileViewController.ACCOUNT, current);
		} else if (accounts.size() > 0) {
			setValueForKey(ReconcileViewController.ACCOUNT, accounts.get(0));
		} else {
			setValueForKey(ReconcileViewController.ACCOUNT, null);
		}
		fireEvent(new CustomValueChangeEvent(this, ReconcileViewController.ACCOUNT));
		fireEvent(new CustomValueChangeEvent(this, ReconcileViewController.PAYMENTS));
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

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (ACCOUNT.equals(key)) {
			// LinkedHashMap keeps the order in which accounts were found. Because the description
			// is the key, a repeated account becomes one entry, and accounts sharing a description
			// keep only the last one put.
			Map<String, Account> choices = new LinkedHashMap<String, Account>();
			for (Account account : accounts) {
				choices.put(account.getDescription(), account);
			}
			return choices;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// The value is stored first so that updateList reads the new account. The totals are
		// zeroed before the reload; those inner calls use other keys and never reach this branch
		// again.
		super.setValueForKey(key, value);

		if (ACCOUNT.equals(key)) {
			setValueForKey(PAYMENTS_RECONCILED_AMOUT, Money.ZERO);
			setValueForKey(PAYMENTS_UNRECONCILED_AMOUT, Money.ZERO);
			updateList();
		}
	}

	private void updateList() {
		Account account = (Account) getValueForKey(ACCOUNT);
		// A new list is made each time, so a null account leaves an empty list and zero totals.
		payments = new Vector<PaymentInterface>();
		if (account != null) {
			Expression expr;
			// This uses the same date and reconciled filter as refreshAccounts, narrowed to one
			// account: incoming payments match on accountIn and outgoing ones on accountOut.
			expr = ExpressionFactory.matchExp("accountIn", account);
			expr = expr.andExp(ExpressionFactory.lessOrEqualExp("dateBanked", new Date()));
			expr = expr.andExp(ExpressionFactory.matchExp("reconciled", false));
			SelectQuery paymentInQuery = new SelectQuery(PaymentIn.class, expr);
            addPaymentInPrefetches(paymentInQuery);
			List<PaymentIn> paymentsIn = (List<PaymentIn>) getContext().performQuery(paymentInQuery);
			payments.addAll(paymentsIn);
			
			expr = ExpressionFactory.matchExp("accountOut", account);
			expr = expr.andExp(ExpressionFactory.lessOrEqualExp("dateBanked", new Date()));
			expr = expr.andExp(ExpressionFactory.matchExp("reconciled", false));
			SelectQuery paymentOutQuery = new SelectQuery(PaymentOut.class, expr);
            addPaymentOutPrefetches(paymentOutQuery);
			List<PaymentOut> paymentsOut = (List<PaymentOut>) getContext().performQuery(paymentOutQuery);
			payments.addAll(paymentsOut);
		}
		setValueForKey(ReconcileViewController.PAYMENTS, payments);
		fireEvent(new CustomValueChangeEvent(this, ReconcileViewController.PAYMENTS));
		updateTotals();
	}

	private void updateTotals() {
		// Incoming payments add and outgoing ones subtract, and the in-memory reconciled flag
		// decides which total they go to. Example: a ticked PaymentIn of 100, a ticked PaymentOut
		// of 30 and an unticked PaymentIn of 50 give reconciled 70 and unreconciled 50.
		Money unreconciled = Money.ZERO;
		Money reconciled = Money.ZERO;
		for (PaymentInterface payment : payments) {
			if (payment.getReconciled()) {
				if (payment instanceof PaymentIn) {
					reconciled = reconciled.add(payment.getAmount());
				} else {
					reconciled = reconciled.subtract(payment.getAmount());
				}
			} else {
				if (payment instanceof PaymentIn) {
					unreconciled = (Money) unreconciled.add(payment.getAmount());
				} else {
					unreconciled = unreconciled.subtract(payment.getAmount());
				}
			}
		}
		setValueForKey(ReconcileViewController.PAYMENTS_RECONCILED_AMOUT, reconciled);
		fireEvent(new CustomValueChangeEvent(this, ReconcileViewController.PAYMENTS_RECONCILED_AMOUT));
		setValueForKey(ReconcileViewController.PAYMENTS_UNRECONCILED_AMOUT, unreconciled);
		fireEvent(new CustomValueChangeEvent(this, ReconcileViewController.PAYMENTS_UNRECONCILED_AMOUT));
	}

	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("Reconciliation report");
	}

	public String getPreferenceIdentifier() {
		return "reconciliation.view";
	}

	public void cancel() {
		// Rolling back undoes every reconciled toggle made in this context before disposing.
		getContext().rollbackChanges();
		this.dispose();
	}

	public void confirm() {
		// This commits the toggled reconciled flags. Payments ticked here drop out of later lists,
		// because those queries ask for reconciled false.
		getContext().commitChanges();
		this.dispose();
	}

	public void print() {
		Expression exp = ExpressionFactory.matchExp("reconciled", true);
		// The filter runs in memory over the list now shown; it is not a database query.
		List<PaymentInterface> tickedPayments = exp.filterObjects((List<PaymentInterface>) getValueForKey(PAYMENTS));
		
		if (tickedPayments.size() == 0) {
			this.getFrame().createModalDialog("The reconcile report cannot be printed, no records reconciled to print.");
			return;
		}
		
		Expression expression = ExpressionFactory.matchExp("keyCode", "ish.onCourse.reconcile");
		List<Report> reports = (List<Report>) getContext().performQuery(new SelectQuery(Report.class, expression));
		// Exactly one report with this key code must exist. Finding none or several gives the same
		// message.
		if (reports.size() == 1) {
			Report report = reports.get(0);

			Map<String, Object> params = new HashMap<String, Object>();

			SystemUser user = LoginController.getCurrentUser();
			// The report receives the current user's name as "first last" under the userName key.
			params.put(USERNAME_REPORT_PROPERTY, String.format("%s %s", user.getFirstName(), user.getLastName()));
			ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);
			
			/*
			 * The ticked payments are passed directly, so the report reflects
			 * the not yet committed reconciled flags of this context.
			 */

			Map<String, PrintTransformation> transformations = new HashMap<String, PrintTransformation>();
			// The transformations are keyed by simple class name, one for each payment type that
			// can be in the ticked list.
			transformations.put(PaymentIn.class.getSimpleName(), PrintTransformationsFactory.getPrintTransformationFor(PaymentIn.class.getSimpleName(), PaymentInterface.class.getSimpleName()));
			transformations.put(PaymentOut.class.getSimpleName(), PrintTransformationsFactory.getPrintTransformationFor(PaymentOut.class.getSimpleName(), PaymentInterface.class.getSimpleName()));
			PrintController.printRecords(report,tickedPayments, params, transformations, progressBar, getFrame());

		} else {
			this.getFrame().createModalDialog("The reconcile report cannot be printed, make sure that the report is installed.");
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		if ("SELECT_RECORD_ACTION".equals(propertyChangeEvent.getPropertyName())) {
			// Only the object in the context changes. The totals are recalculated from the same
			// list without a new query, so a clicked row moves its amount from one total to the
			// other.
			PaymentInterface payment = (PaymentInterface) propertyChangeEvent.getNewValue();
			payment.setReconciled(!payment.getReconciled());
			updateTotals();
			getEditView().repaint();
		} else {
			super.propertyChange(propertyChangeEvent);
			// Any other property change reloads the accounts and, through setValueForKey, the
			// payment list. The null check covers a call that arrives before the edit view exists.
			refreshAccounts();
			if (getEditView() != null) {
				getEditView().revalidate();
			}
		}
	}
    
    /**
     * Prefetches to speed up filling of the editor view table for payments 
     * @param query
     */
    private void addPaymentInPrefetches(SelectQuery query)
    {
    	// refreshAccounts reads accountIn for every result, and payer is fetched along with it.
    	query.addPrefetch("accountIn");
    	query.addPrefetch("payer");    	
    }
    
    /**
     * Prefetches to speed up filling of the editor view table for payments 
     * @param query
     */
    private void addPaymentOutPrefetches(SelectQuery query)
    {
        // These are the counterparts for outgoing payments, which are read through accountOut and
        // payee.
        query.addPrefetch("accountOut");
    	query.addPrefetch("payee");    	    	
    }
}
