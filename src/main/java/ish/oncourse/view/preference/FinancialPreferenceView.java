/*
 * Preference panel for financial defaults: combo boxes, each bound by property key to a stored
 * preference, under "Default accounts" and "Other" headings, plus one check box. Most account keys
 * come from DefaultAccount.getPreferenceName(), so those key names are defined in that enum. A few
 * use literal keys: account.prepaidFeesPostAt, tax.default.pk, default.currency and
 * qe.payment.default.zero. The constructor places the single panel returned by mainTab into a
 * one-cell layout that grows, and on-screen order follows the add calls at the end of mainTab, not
 * the order of creation.
 */
package ish.oncourse.view.preference;

import ish.oncourse.DefaultAccount;
import ish.oncourse.controller.preference.FinancialPreferenceController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.ViewPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FinancialPreferenceView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public FinancialPreferenceView(FinancialPreferenceController c) {
        super(c);
        
        // One cell that grows and fills in both directions, so the content panel occupies the
        // whole view.
        setLayout(new MigLayout("wrap 1","[grow, fill]","[grow, fill]"));

        // Gives the content panel a minimum width of 300 px.
        add(mainTab(),"w 300::");
        
    }

    private JPanel mainTab() {
        JPanel content = new JPanel();
        // Single filling column: every content.add below becomes its own full-width row.
        content.setLayout(new MigLayout("wrap 1", "[grow, fill]"));
        
        JLabel jLabel1 = new JLabel();
        ComboBox wApexDebtorCombo = new ComboBox();
        
        ComboBox wAccTaxPayableCombo = new ComboBox();
        ComboBox wApexStudentEnrollmentsCombo = new ComboBox();
        JLabel jLabel2 = new JLabel();
        ComboBox defaultCurrency = new ComboBox();
        ComboBox defaultTax = new ComboBox();
        ComboBox wApexBankCombo = new ComboBox();
        
        ComboBox wApexExpensesCombo = new ComboBox();
        ComboBox wApexWagesCombo = new ComboBox();
        
        
        ComboBox wApexPrepaidFeesCombo = new ComboBox();
        ComboBox wPostPrepaidFeesAtCombo = new ComboBox();
        ComboBox voucherLiabilityCombo = new ComboBox();
        ComboBox voucherUnderpaymentCombo = new ComboBox();
        
        jLabel1.setFont(StyleManager.SubHeadFont);
        jLabel1.setText("Default accounts");
        
        wApexDebtorCombo.setLabelText("Debtors");
        // Bound to the key taken from DefaultAccount, so changing the enum's preference name
        // changes which stored preference this combo reads and writes.
        wApexDebtorCombo.setPropertyKey(DefaultAccount.DEBTORS.getPreferenceName());
        
        wAccTaxPayableCombo.setLabelText("Tax");
        wAccTaxPayableCombo.setPropertyKey(DefaultAccount.TAX.getPreferenceName());
        
        wApexStudentEnrollmentsCombo.setLabelText("Student enrolments");
        wApexStudentEnrollmentsCombo.setPropertyKey(DefaultAccount.STUDENT_ENROLMENTS.getPreferenceName());
        
        wApexWagesCombo.setLabelText("Wages account");
        wApexWagesCombo.setPropertyKey(DefaultAccount.WAGES.getPreferenceName());
        
        wApexExpensesCombo.setLabelText("Expenses account");
        wApexExpensesCombo.setPropertyKey(DefaultAccount.EXPENSES.getPreferenceName());
        
        wApexPrepaidFeesCombo.setLabelText("Prepaid fees account");
		wApexPrepaidFeesCombo.setPropertyKey(DefaultAccount.PREPAID_FEES.getPreferenceName());
        
		wPostPrepaidFeesAtCombo.setLabelText("Post prepaid fees");
		// Uses a literal key rather than a DefaultAccount name, unlike the account combos around
		// it.
		wPostPrepaidFeesAtCombo.setPropertyKey("account.prepaidFeesPostAt");
        
		voucherLiabilityCombo.setLabelText("Voucher liability account");
		voucherLiabilityCombo.setPropertyKey(DefaultAccount.VOUCHER_LIABILITY.getPreferenceName());
		
		voucherUnderpaymentCombo.setLabelText("Voucher underpayment expense");
		voucherUnderpaymentCombo.setPropertyKey(DefaultAccount.VOUCHER_UNDERPAYMENT.getPreferenceName());

		jLabel2.setFont(StyleManager.SubHeadFont);
        jLabel2.setText("Other");

        defaultTax.setLabelText("Default tax");
        defaultTax.setPropertyKey("tax.default.pk");

        wApexBankCombo.setLabelText("Bank");
        wApexBankCombo.setPropertyKey(DefaultAccount.BANK.getPreferenceName());
        
        defaultCurrency.setLabelText("Default currency");
        defaultCurrency.setPropertyKey("default.currency");
        
        CheckBox qeDefaultsToZero = new CheckBox();
        qeDefaultsToZero.setPropertyKey("qe.payment.default.zero");
        qeDefaultsToZero.setLabelText("Quick Enrol payment defaults to $0");

        // Display order is fixed here. For example, Bank appears second, right after Debtors,
        // although it is configured further down.
        content.add(jLabel1);
        content.add(wApexDebtorCombo);
        content.add(wApexBankCombo);
        content.add(wAccTaxPayableCombo);
        content.add(wApexStudentEnrollmentsCombo);
        content.add(wApexWagesCombo);
        content.add(wApexExpensesCombo);
        content.add(wApexPrepaidFeesCombo);
        content.add(wPostPrepaidFeesAtCombo);
        content.add(voucherLiabilityCombo);
        content.add(voucherUnderpaymentCombo);
        
        // Starts the "Other" section; the currency, default tax and Quick Enrol check box follow
        // under it.
        content.add(jLabel2);
        content.add(defaultCurrency);
        content.add(defaultTax);
        content.add(qeDefaultsToZero);
        
        return content;
    }

}
