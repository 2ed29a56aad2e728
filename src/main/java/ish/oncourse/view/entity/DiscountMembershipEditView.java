package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Discount;
import ish.oncourse.controller.entity.DiscountMembershipEditController;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form of a discount given to the holders of a membership product: the discount, looked up by its name.
 */
public class DiscountMembershipEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public DiscountMembershipEditView(DiscountMembershipEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		ClairvoyanceField<Discount> discount = new ClairvoyanceField<Discount>(Discount.class);
		discount.setLabelText("Discount");
		discount.setDisplayFieldPropertyKey("name");
		discount.setPropertyKey("discount");
		// Only existing discounts can be picked; typed text never creates one.
		discount.setAllowsRecordCreation(false);

		// One column, at least 300 wide. "push" keeps the field at the top.
		setLayout(new MigLayout("wrap 1", "[grow, fill, 300::]", "[]push"));
		add(discount);
	}
}
