package ish.print;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One line of a contact's statement: an invoice, credit note or payment, with its date and amount.
 */
public class StatementLinePrintableObject implements PrintableObject {

	private BigDecimal amount;
	private Date date;
	private String item;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getItem() {
		return item;
	}

	/**
	 * @param item what the line is, e.g. "Invoice 123"
	 */
	public void setItem(String item) {
		this.item = item;
	}

	/**
	 * Keys: "amount", "date" and "item".
	 */
	@Override
	public Object getValueForKey(String key) {
		// Keys are matched exactly and case sensitively.
		if ("amount".equals(key)) {
			return amount;
		} else if ("date".equals(key)) {
			return date;
		} else if ("item".equals(key)) {
			return item;
		}
		// An unknown key gives null rather than an error.
		return null;
	}

	@Override
	public String getShortRecordDescription() {
		// The line's item text, so this is null while the item is unset.
		return item;
	}
}
