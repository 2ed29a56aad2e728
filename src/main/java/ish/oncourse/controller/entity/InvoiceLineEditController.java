package ish.oncourse.controller.entity;

import ish.common.types.AccountType;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.InvoiceLineView;
import ish.util.AccountUtil;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

/**
 * Edit window for one invoice line. Only new lines can be edited.
 */
public class InvoiceLineEditController extends EditController<InvoiceLine> {

	private static final Logger logger = Logger.getLogger(InvoiceLineEditController.class);
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent controller
	 * @param context
	 *            the context in which the InvoiceLine to be edited has
	 *            been retrieved
	 * @param record
	 *            the InvoiceLine to be edited
	 * @param isModal
	 *            determines whether opened window is MODAL or NORMAL
	 */
	public InvoiceLineEditController(
			ViewController parent, CayenneContext context, InvoiceLine record, Boolean isModal
	) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	/**
	 * returns the list of choices for a PersistentObjectComboBox
	 * 
	 * @param key
	 */
	public Map<String, ?> getChoicesForKey(String key) {
		// The tax box lists all taxes. The account box lists income accounts only.
		if ("tax".equals(key)) {
			return Tax.getTaxes();
		} else if ("account".equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		} else
			return super.getChoicesForKey(key);
	}

	public String getEntityName() {
		return "Invoice line";
	}

	/**
	 * quantity is formatted with at most two fraction digits
	 */
	public DefaultFormatter getFormatterForKey(String key) {
		// Quantity takes at most two decimals and is held as a BigDecimal. With the format's
		// default half-even rounding, 1.125 shows as 1.12.
		if ("quantity".equals(key)) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);
			NumberFormatter formatter;
			formatter = new NumberFormatter(nf);
			formatter.setOverwriteMode(false);
			formatter.setValueClass(BigDecimal.class);
			return formatter;
		} else {
			return super.getFormatterForKey(key);
		}
	}

	public InvoiceLine getInvoiceLine() {
		return (InvoiceLine) getRecord();
	}
	public String getPreferenceIdentifier() {
		return "invoiceLine.edit";
	}

	public String getRecordDescription() {
		return getInvoiceLine().getTitle();
	}

	public void init() {

		// link invoice line to invoice if passed in
		if (isNewRecord() && getParentController() != null && getParentController() instanceof InvoiceEditController) {
			Invoice parentInvoice = ((InvoiceEditController) getParentController()).getRecord();
			// Compared by ObjectId, so a line already on this invoice keeps its tax and accounts.
			if (getInvoiceLine().getInvoice_2() == null || !getInvoiceLine().getInvoice_2().getObjectId().equals(parentInvoice.getObjectId())) {
				logger.info("Linking with category :" + parentInvoice);
				getInvoiceLine().setInvoice(parentInvoice);

				try {
					// The defaults are set only when the line is relinked. A failure is logged,
					// and any defaults already set stay.
					getInvoiceLine().setTax(Tax.getDefaultTax(getContext()));
					getInvoiceLine().setAccount((Account) AccountUtil.getDefaultStudentEnrolmentsAccount(getContext(), Account.class));
					getInvoiceLine().setPrepaidFeesAccount((Account) AccountUtil.getDefaultPrepaidFeesAccount(getContext(), Account.class));
				} catch (Exception ex) {
					logger.error("No defaults set !", ex);
				}
			}

		}

		setViewPanel(new InvoiceLineView(this), "CONTROL_PANEL_EDIT");

		super.init();
		if (!isNewRecord()) {
			// existing invoice lines are read only, so disable all fields
			getEditView().disableAll();

		}
	}

	/**
	 * fires a value change of the total price when the discount, price,
	 * quantity or tax of the invoice line is changed
	 */
	public void setValueForKey(String key, Object value) {
		// The base class stores the value first, so the total price recomputed on the event sees
		// it.
		super.setValueForKey(key, value);
		if ("discountEachExTax".equals(key) || "priceEachExTax".equals(key) || "quantity".equals(key)
				|| "tax".equals(key)) {
			fireEvent(new CustomValueChangeEvent(this, "total_price"));
		}
	}

	@Override
	public boolean dispose() {
		// On close, the parent invoice is told to refresh its total and amount owing, unless the
		// connection is lost.
		if (this.getParentController() != null && !this.controllerManager().isConnectionLost()) {
			this.getParentController().fireEvent(new CustomValueChangeEvent(this, "invoice_total_property"));
			this.getParentController().fireEvent(new CustomValueChangeEvent(this, "amountOwing"));
		}
		return super.dispose();
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// A missing or zero price gives a warning on the total price field.
		if (getInvoiceLine().getPriceEachExTax()==null || getInvoiceLine().getPriceEachExTax().equals(Money.ZERO)) {
			vr.addFailure(ValidationWarning.validationWarning(getInvoiceLine(),"total_price","The invoice line is " + Money.ZERO.toString()));
		}
		return vr;
		
	}
}
