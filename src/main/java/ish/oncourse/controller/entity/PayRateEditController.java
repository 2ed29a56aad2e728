/*
 * Edits one pay rate of a defined tutor role. For a new rate, the parent controller must be the
 * role's edit controller. init links a new rate to that role and may prefill its start date.
 * Validation requires rate, type and validFrom and checks validFrom against the role's stored
 * rates, and the type choices leave out the per-unit repetition. Each value set through the
 * controller also records the current user as editor.
 */
package ish.oncourse.controller.entity;

import ish.common.types.ClassCostRepetitionType;
import ish.common.types.TypesUtil;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.PayRateDialog;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.time.DateUtils;

/**
 * the class <code>PayRateEditController</code> is the edit controller for pay
 * rates that belong to a defined tutor role.
 * 
 * @see ish.oncourse.cayenne.PayRate
 * 
 */
public class PayRateEditController extends EditController<PayRate> {

	public PayRateEditController(ViewController parent, CayenneContext context,
			PayRate record, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	/**
	 * @see ViewController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Pay rate";
	}

	/**
	 * @see ViewController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		return getRecord().getDescription();
	}

	/**
	 * @see EditController#init()
	 */
	@Override
	protected void init() {

		// link a fresh pay rate to the parent's defined tutor role
		if (getRecord().isNewRecord() && !getRecord().isNewAndEdited()) {

			// The cast needs the parent to be a DefinedTutorRoleEditController; any other parent
			// throws ClassCastException here.
			DefinedTutorRole definedTutorRole = ((DefinedTutorRoleEditController) getParentController())
					.getRecord();

			getRecord().setDefinedTutorRole(definedTutorRole);

			// for the role's first pay rate, prefill validFrom with the date five years ago
			int size = definedTutorRole.getPayRates().size();
			// A new role holding only this rate counts 1, and a saved role with no rates counts 0;
			// any other count leaves validFrom as it is.
			if ((size == 1 && definedTutorRole.isNewRecord())
					|| (size == 0 && !definedTutorRole.isNewRecord())) {

				// Truncating to Calendar.DATE drops the time of day, so the prefill is midnight of
				// the same calendar day five years back.
				getRecord().setValidFrom(
						DateUtils.truncate(DateUtils.addYears(new Date(), -5),
								Calendar.DATE));
			}
		}

		setViewPanel(new PayRateDialog(this),
				"CONTROL_PANEL_EDIT");

		super.init();

		// Both navigation properties get access value 0, sent after super.init().
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_NEXT_PROPERTY",
				0));
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_PREV_PROPERTY",
				0));
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// rate is required
		if (getValueForKey("rate") == null) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"rate", "A rate is required."));
		}
		// type is required
		if (getValueForKey("type") == null) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"type", "A type is required."));
		}
		// validFrom is required
		if (getValueForKey("validFrom") == null) {
			result.addFailure(ValidationFailure.validationFailure(this,
					"validFrom", "A valid date is required."));
		}
		// valid from is unique on the defined tutor role
		else {
			DefinedTutorRole role = getRecord().getDefinedTutorRole();
			// The uniqueness query runs only for a saved role, so rates on an unsaved role are not
			// compared.
			if (!role.isNewRecord()) {

				Date validFrom = (Date) getValueForKey("validFrom");

				// Selects the role's stored rates whose validFrom equals the entered date.
				Expression expression = ExpressionFactory.matchExp(
						"definedTutorRole", role).andExp(
						ExpressionFactory.matchExp("validFrom",
								validFrom));

				@SuppressWarnings("unchecked")
				List<PayRate> rates = getContext().performQuery(
						new SelectQuery(PayRate.class, expression));

				for (PayRate rate : rates) {
					// The record itself is skipped, so saving an existing rate again passes; the
					// first other match adds one failure and ends the loop.
					if (!getRecord().equals(rate)) {
						result.addFailure(ValidationFailure.validationFailure(
								this, "validFrom",
								"The valid from date must be unique for this role."));
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, ?> getChoicesForKey(String key) {
		if ("type".equals(key)) {
			Map<String, ClassCostRepetitionType> map = TypesUtil
					.getValuesAsMap(ClassCostRepetitionType.class);
			// The map is keyed by display name, so PER_UNIT is removed by that name and every
			// other repetition type stays selectable.
			map.remove(ClassCostRepetitionType.PER_UNIT.getDisplayName());
			return map;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// update the change tracking properties
		getRecord().setEditedByUser(LoginController.getCurrentUser());

		super.setValueForKey(key, value);
	}
}
