package ish.oncourse;

/**
 * The default ledger accounts of the college. Each one is stored as the id of an Account in the preference named by
 * {@link #getPreferenceName()}.
 */
public enum DefaultAccount {
	/**
	 * These names are the keys under which the account ids are saved; renaming one loses the link
	 * to the id already stored under the old name.
	 */
	BANK("account.default.bank"),
	DEBTORS("account.default.debtors"),
	STUDENT_ENROLMENTS("account.default.studentEnrolments"),
	TAX("account.default.tax"),
	WAGES("account.default.wages"),
	EXPENSES("account.default.expenses"),
	PREPAID_FEES("account.default.prepaidFees"),
	VOUCHER_LIABILITY("account.default.voucherLiability"),
	VOUCHER_UNDERPAYMENT("account.default.voucherUnderpayment");

	private final String preferenceName;

	private DefaultAccount(String preferenceName) {
		this.preferenceName = preferenceName;
	}

	/**
	 * @return the name of the preference holding the id of this default account
	 */
	public String getPreferenceName() {
		return preferenceName;
	}
}
