/*
 * Draws one private booking as a row in a QuickEnrol list: validation icon, bold short
 * description, booking icon and delete button. The description's inner label, the icon and the row
 * panel are registered as drag sources, and the line listens for mouse events. When the controller
 * has no record, validation shows an "Enter a class." prompt instead of the normal messages.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.validation.ValidationResult;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Font;
import java.util.List;

import javax.swing.ImageIcon;

import net.miginfocom.swing.MigLayout;

public class QEPrivateBookingLine extends QEViewLine
{
 
private static final long serialVersionUID = 1L;
private static ImageIcon PRIVATE_BOOKING_ICON=ResourcesUtil.imageIcon("/resources/images/otherCharge_small.png");
public QEPrivateBookingLine(TwoViewController<CourseClass> twoViewController, List<ViewLine> allViewLines)
{
	super(twoViewController, allViewLines);
	
	LabelComponent descriptionLabel = new LabelComponent();
	descriptionLabel.setPropertyKey("short_desc");
	descriptionLabel.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	descriptionLabel.addMouseListener(this);
	descriptionLabel.setFocusable(false);
	// The label's first child is registered, rather than the LabelComponent wrapper.
	twoViewController.registerAsDragSource(descriptionLabel.getComponent(0));

	Label productIcon = new Label();
	productIcon.setIcon(PRIVATE_BOOKING_ICON);
	productIcon.setText(null);
	productIcon.addMouseListener(this);
	productIcon.setFocusable(false);
	twoViewController.registerAsDragSource(productIcon);
 
	twoViewController.registerAsDragSource(this.getMyPanel());
	// The push gap after the description sends the icon and the delete button to the right edge.
	// The single row is at least 32 pixels tall.
	this.getMyPanel().setLayout(new MigLayout("insets 0, align left center",
		"11[8!]6[]push[15!]10[15!, al center]",
		"3[32::]3"));
	this.getMyPanel().add(validationIcon);
	this.getMyPanel().add(descriptionLabel);
	this.getMyPanel().add(productIcon);
	this.getMyPanel().add(deleteButton);
	this.add(getMyPanel());
}

@Override
public void setValidationMessage(ValidationResult validationResult)
{
	// With no record, the base validation is skipped entirely and the icon only prompts for a
	// class; once a record exists, the normal validation messages apply.
	if(((EditController)this.getViewController()).getRecord() == null)
	{
		this.validationIcon.setVisible(true);
		this.validationIcon.setToolTipText("Enter a class.");
	}
	else
	{
		super.setValidationMessage(validationResult);
	}
}
 

}
