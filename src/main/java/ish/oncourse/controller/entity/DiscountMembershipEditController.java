package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.DiscountMembershipEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;

/**
 * Edit controller for a discount given to the holders of a membership product. It is added from the discount list of the
 * membership product's editor, as a sheet sharing its context, and chooses one of the existing discounts.
 */
public class DiscountMembershipEditController extends EditController<DiscountMembership> {

	public DiscountMembershipEditController(ViewController parent, CayenneContext context, DiscountMembership record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	protected void init() {
		keyCode = KeyCode.PRODUCT;
		// A new discount opened from a product editor takes that editor's record as its membership
		// product. This happens before the view is built, so the view starts with it. The cast
		// assumes the product editor's record is a MembershipProduct.
		if (isNewRecord() && getParentController() instanceof ProductEditController) {
			getRecord().setMembershipProduct((MembershipProduct) ((ProductEditController) getParentController()).getRecord());
		}
		setViewPanel(new DiscountMembershipEditView(this), CONTROL_PANEL_EDIT);
		super.init();
	}

	@Override
	public String getEntityName() {
		return "Membership discount";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getDiscount() == null ? null : getRecord().getDiscount().getName();
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		// A membership discount must name a discount, so the null description only shows while the
		// new record is still unset.
		if (getRecord().getDiscount() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, DiscountMembership.DISCOUNT_PROPERTY, "Choose the discount."));
		}
		return result;
	}
}
