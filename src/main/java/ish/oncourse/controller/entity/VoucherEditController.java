/*
 * Edit screen for one voucher record, shown under the product key code. Its fields are locked
 * after the base init. The record's redemption payment lines are exposed under a computed key, and
 * a plain String formatter is supplied for the remaining-value text.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.Voucher;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.VoucherEditView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

public class VoucherEditController extends EditController<Voucher> {

	public static final String VOUCHER_PAYMENT_IN_LINES_PROP = "voucher_payment_lines_prop";

	public VoucherEditController(ViewController parent, CayenneContext context, Voucher record, Boolean isModal) {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {
		// keyCode is set before super.init so the base init sees the product key code.
		this.keyCode = KeyCode.PRODUCT;
		setViewPanel(new VoucherEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// Runs after super.init, so every listed field is set to level 1 once the view panel is in
		// place.
		disableUneditableFields();
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if ("value_remaining_string".equals(key)) {
			// A plain String formatter in insert mode, since this field shows preformatted text
			// and not a parsed amount.
			DefaultFormatter result = new DefaultFormatter();
			result.setValueClass(String.class);
			result.setOverwriteMode(false);
			return result;
		}
		return super.getFormatterForKey(key);
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if ("paymentIn.source".equals(key)) {
			return PaymentIn.SOURCES;
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (VOUCHER_PAYMENT_IN_LINES_PROP.equals(key)) {
			// Computed on every call, so the list reflects the record's current redemption
			// payments.
			return getPaymentInLinesForRecord();
		}
		return super.getValueForKey(key);
	}

	@Override
	public String getEntityName() {
		return Voucher.class.getSimpleName();
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getVoucherProduct().getName();
	}
	
	private List<PaymentInLine> getPaymentInLinesForRecord() {
		List<PaymentInLine> pils = new ArrayList<>();
		// Lines from every redemption payment are flattened into one list, which is empty when
		// there are no such payments.
		for (PaymentIn p : getRecord().getRedemptionPayments()) {
			pils.addAll(p.getPaymentInLines());
		}
		return pils;
	}

	private void disableUneditableFields() {
		fireEvent(new AccessRightsChangeEvent(this, "product", 1));
		fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.invoice.contact", 1));
		fireEvent(new AccessRightsChangeEvent(this, "createdOn", 1));

		fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.priceEachExTax", 1));

		fireEvent(new AccessRightsChangeEvent(this, "status_string", 1));
		fireEvent(new AccessRightsChangeEvent(this, "code", 1));
		fireEvent(new AccessRightsChangeEvent(this, "value_remaining_string", 1));
	}
}
