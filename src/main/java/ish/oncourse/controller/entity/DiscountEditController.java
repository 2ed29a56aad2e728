package ish.oncourse.controller.entity;

import ish.common.types.DiscountType;
import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ConcessionTypeDialog;
import ish.oncourse.view.entity.DiscountEditView;
import ish.util.PercentFormatter;

import java.beans.PropertyChangeEvent;

import javax.swing.text.DefaultFormatter;

/**
 * Edit controller for a discount: its name and promotional code, its value (a percentage kept between a minimum and a
 * maximum, a dollar amount or a fee override) with rounding, its validity, the conditions a student must meet (age,
 * postcode, a recent enrolment, a concession type, a membership), and the classes it is linked to. Only the value
 * fields of the chosen discount type are shown.
 */
public class DiscountEditController extends EditController<Discount> {

	/** The action of the + button of the concession type list: a sheet chooses the type to add. */
	public static final String ADD_CONCESSION_TYPE_ACTION = "add_concession_type";

	public DiscountEditController(ViewController parent, CayenneContext context, Discount record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	protected void init() {
		keyCode = KeyCode.DISCOUNT;
		setViewPanel(new DiscountEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// Runs after super.init, so the events reach fields that already exist, and again on every
		// type change.
		showFieldsOfType();
	}

	@Override
	public String[] getPrefetches() {
		return new String[] { "discountConcessionTypes.concessionType", "discountMemberships.membershipProduct",
				"discountCourseClasses.courseClass" };
	}

	@Override
	public String getEntityName() {
		return "Discount";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}

	/**
	 * The percentage is kept as a fraction (0.1) and shown as a percentage (10%).
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (Discount.DISCOUNT_PERCENT_PROPERTY.equals(key)) {
			// PercentFormatter converts between the stored fraction and the shown percentage: 0.1
			// shows as 10%.
			return new PercentFormatter();
		}
		return super.getFormatterForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// The value is stored first, so showFieldsOfType reads the new discount type.
		super.setValueForKey(key, value);
		if (Discount.DISCOUNT_TYPE_PROPERTY.equals(key)) {
			showFieldsOfType();
		}
	}

	/**
	 * Shows the percentage with its minimum and maximum for a percent discount, the amount otherwise: the amount taken
	 * off for a dollar discount, the fee charged for a fee override.
	 */
	private void showFieldsOfType() {
		boolean percent = DiscountType.PERCENT.equals(getRecord().getDiscountType());
		// Same access levels as the other editors: 4 when the record can be saved, 1 otherwise,
		// and 0 to hide a field.
		int shown = canSave() ? 4 : 1;
		fireEvent(new AccessRightsChangeEvent(this, Discount.DISCOUNT_PERCENT_PROPERTY, percent ? shown : 0));
		fireEvent(new AccessRightsChangeEvent(this, Discount.DISCOUNT_MIN_PROPERTY, percent ? shown : 0));
		fireEvent(new AccessRightsChangeEvent(this, Discount.DISCOUNT_MAX_PROPERTY, percent ? shown : 0));
		// A single amount field serves both dollar discounts and fee overrides; only its label
		// differs.
		fireEvent(new AccessRightsChangeEvent(this, Discount.DISCOUNT_DOLLAR_PROPERTY, percent ? 0 : shown));
		fireEvent(new CustomPropertyChangeEvent(this, Discount.DISCOUNT_DOLLAR_PROPERTY, "label_changed", DiscountType.FEE_OVERRIDE
				.equals(getRecord().getDiscountType()) ? "Fee (ex tax)" : "Discount amount"));
	}

	/**
	 * The + of the concession type list opens the sheet choosing a concession type; it adds the type to the discount.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (ADD_CONCESSION_TYPE_ACTION.equals(evt.getPropertyName())) {
			ConcessionTypeDialog dialog = new ConcessionTypeDialog(this);
			getFrame().createSheet(dialog);
			// prepare() runs only after the dialog is placed in the sheet.
			dialog.prepare();
		} else {
			super.propertyChange(evt);
		}
	}
}
