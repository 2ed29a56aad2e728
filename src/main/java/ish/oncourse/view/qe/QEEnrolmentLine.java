/*
 * Shows one enrolment as a compact row on the panel given by QEViewLine. The row holds the
 * validation icon, an enrolment icon, the course name and code, an optional discount, the applied
 * fee and the delete button. The name, price and icon labels pass mouse events to this line, and
 * they and the panel are registered with the controller as drag sources, so the row can be dragged
 * from most places. Before a validation message is shown, the student failure for this record is
 * removed from it.
 */
package ish.oncourse.view.qe;

import ish.math.Money;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Color;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class QEEnrolmentLine extends QEViewLine {

	
	private static final long serialVersionUID = 1L;
	private static ImageIcon ENROLMENT_ICON = ResourcesUtil
		.imageIcon("/resources/images/newQE/16x16/enrolment.png");

	/**
	 * Public so code outside the constructor can reach the row's icon label.
	 */
	public Label productIcon;
	
	public QEEnrolmentLine(TwoViewController<Enrolment> controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		
		LabelComponent courseName = new LabelComponent();
		courseName.setPropertyKey("name_code");
		courseName.setFont(StyleManager.SublistCellFont);
		courseName.addMouseListener(this);
		courseName.setFocusable(false);
		// The label's first child component is registered, not the wrapper, so dragging starts
		// from the visible text.
		controller.registerAsDragSource(courseName.getComponent(0));

		LabelComponent price = new LabelComponent();
		price.setPropertyKey("fee_aplied");
		price.setFont(StyleManager.SublistCellFont);
		price.setHorizontalAlignment(SwingConstants.RIGHT);
		price.setHorizontalTextPosition(SwingConstants.RIGHT);
		price.setVerticalAlignment(SwingConstants.CENTER);
		price.addMouseListener(this);
		price.setFocusable(false);
		controller.registerAsDragSource(price);

		LabelComponent discount = new LabelComponent(){
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isVisible() {
				// The discount is hidden only while its current value is the Money.ZERO constant
				// itself, since the test compares references.
				return super.isVisible() && this.getCurrentValue() != Money.ZERO;
			}
		};
		discount.setPropertyKey("discount_prop");
		discount.setForeground(Color.GRAY);
		discount.setHorizontalAlignment(SwingConstants.RIGHT);
		discount.setHorizontalTextPosition(SwingConstants.RIGHT);
		discount.setFocusable(false);
		
		productIcon = new Label();
		productIcon.setIcon(ENROLMENT_ICON);
		productIcon.setText(null);
		productIcon.addMouseListener(this);
		productIcon.setFocusable(false);
		controller.registerAsDragSource(productIcon);

		controller.registerAsDragSource(getMyPanel());

		// The columns are an 8 pixel validation icon, a 15 pixel enrolment icon, the growing name,
		// a push gap, right-aligned discount and price, then a 15 pixel delete button. With
		// hidemode 2, a hidden discount takes no width and no gaps.
		getMyPanel().setLayout(
			new MigLayout("insets 0, align left center, hidemode 2",
			//width borders, icon, description, discount    , price      , closing discount price icon
					"1[8!]3[15!]5[]0:push[al right]2[al right]5[15!, al center]",
					"3[]3"));

		// Components are added in column order, so each one falls into the cell its column
		// constraint describes.
		getMyPanel().add(validationIcon);
		getMyPanel().add(productIcon);
		getMyPanel().add(courseName);
		getMyPanel().add(discount, "align right");
		getMyPanel().add(price, "align right");
		getMyPanel().add(deleteButton);
   		add(getMyPanel());
	}

	
	/**
	 * Drops the student validation failure of this line's record before showing the message.
	 */
	@Override
	public void setValidationMessage(ValidationResult validationResult) {
		// The failure is removed from the passed ValidationResult object itself before the
		// superclass builds the message from it.
		validationResult.removeFailure(((EditController<?>) getViewController())
				.getRecord(), "student");
		super.setValidationMessage(validationResult);
	}
}
