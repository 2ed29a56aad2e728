/*
 * Shows one charge InvoiceLine as a compact row: the validation icon, a charge icon, the title,
 * the applied fee and the delete button. The title, price and icon labels pass mouse events to
 * this line, and they and the row panel are registered with the controller as drag sources. Unlike
 * the enrolment row, there is no discount column and no hidemode setting.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.qe.TwoViewController;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class QEOtherChargeLine extends QEViewLine {
	private static final long serialVersionUID = 1L;

	private static ImageIcon CHARGE_ICON = ResourcesUtil
			.imageIcon("/resources/images/otherCharge_small.png");

	public QEOtherChargeLine(TwoViewController<InvoiceLine> controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);

		LabelComponent description = new LabelComponent();
		description.setPropertyKey("title");
		description.setFont(StyleManager.SublistCellFont);
		description.addMouseListener(this);
		description.setFocusable(false);
		// The label's first child component is the drag source, so dragging starts from the
		// visible title text.
		controller.registerAsDragSource(description.getComponent(0));

		LabelComponent price = new LabelComponent();
		price.setPropertyKey("fee_aplied");
		price.setFont(StyleManager.SublistCellFont);
		price.addMouseListener(this);
		price.setHorizontalAlignment(SwingConstants.RIGHT);
		price.setHorizontalTextPosition(SwingConstants.RIGHT);
		price.setFocusable(false);
		controller.registerAsDragSource(price);

		Label productIcon = new Label();
		productIcon.setIcon(CHARGE_ICON);
		productIcon.setText(null);
		productIcon.addMouseListener(this);
		productIcon.setFocusable(false);
		controller.registerAsDragSource(productIcon);

		controller.registerAsDragSource(getMyPanel());

		
		// Columns: an 8 pixel validation icon, a 15 pixel charge icon, the title, a push gap, the
		// price, then a 15 pixel delete button.
		getMyPanel().setLayout(
 			new MigLayout("insets 0, align left center",
 			//width borders,icon,description,price,closing discount price icon
 					"1[8!]3[15!]5[]push[]5[15!, al center]", "3[]3"));

		
		// Components are added in column order, so each fills the cell its column constraint sets
		// up.
		getMyPanel().add(validationIcon);
		getMyPanel().add(productIcon);
		getMyPanel().add(description);
		getMyPanel().add(price, "align right");
		getMyPanel().add(deleteButton);
		add(getMyPanel());
	}

}
