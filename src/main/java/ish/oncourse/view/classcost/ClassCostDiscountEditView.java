package ish.oncourse.view.classcost;

import ish.oncourse.cayenne.Discount;
import ish.oncourse.controller.classcost.DiscountClassCostEditController;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * Edit view of a discount predicted in the budget of a class: the discount (shown only) and the share of the students expected
 * to get it.
 */
public class ClassCostDiscountEditView extends ClassCostEditView {

	private static final long serialVersionUID = 1L;

	public ClassCostDiscountEditView(DiscountClassCostEditController controller) {
		super(controller);
		// Shows the discount by its name; any other value is rendered as the default formatter
		// does it.
		addField(DiscountClassCostEditController.DISCOUNT, "Discount", "newline").setFormatter(new DefaultFormatter() {
			private static final long serialVersionUID = 1L;

			@Override
			public String valueToString(Object value) throws ParseException {
				return value instanceof Discount ? ((Discount) value).getName() : super.valueToString(value);
			}
		});
		// Shares the discount's row, in the second column.
		addField(DiscountClassCostEditController.PREDICTED_PERCENT_DISPLAYED, "Predicted students (%)", "");
		addField("description", "Description", "newline, span 2");
	}
}
