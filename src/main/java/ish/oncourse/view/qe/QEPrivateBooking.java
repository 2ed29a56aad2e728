/*
 * Builds the private booking box of QuickEnrol, where a course class is edited. A course can be
 * chosen by code or by name through two lookup fields. Its brochure description, the class code,
 * income account, fees and tax follow, with an embedded timetable editor below. initComponents
 * creates a TimetableViewController for the class held under course_class_prop. It registers that
 * controller as a child of this panel's controller and then adds its edit view last.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The private booking box in QuickEnrol.
 *
 *
 */
public class QEPrivateBooking extends ViewPanel
{
private static final long serialVersionUID = 1L;
/**
 * Static, so the icon is loaded once and shared by all instances.
 */
private static ImageIcon PRIVATE_BOOKING_ICON=ResourcesUtil.imageIcon("/resources/images/otherCharge_small.png");

public QEPrivateBooking(EditController<CourseClass> viewController)
{
	super(viewController);
	initComponents();
}

private void initComponents()
{
	Label titleLabel=new Label();
	titleLabel.setText("Private booking");
	titleLabel.setIcon(PRIVATE_BOOKING_ICON);
	titleLabel.setFont(StyleManager.SubHeadFont);
	titleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

	// Both lookups use the course property key and differ only in the display field (code versus
	// name), so they present the same course in two ways.
	ClairvoyanceField<Course> courseCodeClairvoyance = new ClairvoyanceField<Course>(Course.class);
	courseCodeClairvoyance.setLabelText("Course code");
	courseCodeClairvoyance.setDisplayFieldPropertyKey("code");
	courseCodeClairvoyance.setPropertyKey("course");

	ClairvoyanceField<Course> courseNameClairvoyance = new ClairvoyanceField<Course>(Course.class);
	courseNameClairvoyance.setLabelText("Course name");
	courseNameClairvoyance.setDisplayFieldPropertyKey("name");
	courseNameClairvoyance.setPropertyKey("course");

	LabelComponent courseDescriptionText = new LabelComponent();
	courseDescriptionText.setPropertyKey("course.printedBrochureDescription");
	courseDescriptionText.setFont(StyleManager.EntryFieldFont);
	// The description hides when the course has none. Because it is added with hidemode 2, it then
	// shrinks to zero size with zero gaps, while its wrap still ends the row.
	courseDescriptionText.setHideWhenNull(true);
	courseDescriptionText.setWrap(true);
	
	//Text field for Class Code
	TextFieldWithLabel classCodeTextField = new TextFieldWithLabel();
	classCodeTextField.setPropertyKey("code");
	classCodeTextField.setLabelText("Class code");

	ComboBox incomeAccount = new ComboBox();
	incomeAccount.setLabelText("Income account");
	incomeAccount.setPropertyKey("incomeAccount");

	TextFieldWithLabel feeExTax = new TextFieldWithLabel();
	feeExTax.setLabelText("Fee ex tax");
	feeExTax.setPropertyKey("feeExGst");

	TextFieldWithLabel totalFee = new TextFieldWithLabel();
	totalFee.setLabelText("Total fee");
	totalFee.setPropertyKey("fee_with_tax");

	ComboBox taxKey = new ComboBox();
	taxKey.setLabelText("Tax");
	taxKey.setPropertyKey("tax");

	// The class for the timetable comes from the controller's course_class_prop value, not from
	// the edited record.
	CourseClass cc=(CourseClass) getViewController().getValueForKey("course_class_prop");
	TimetableViewController timetableController = new TimetableViewController(getViewController(),false,getViewController().getContext(),cc,null);
	// The timetable controller shares this controller's context and is added as its child before
	// its view is placed in the layout.
	getViewController().addChild(timetableController);
	// nogrid makes each row a free flow of components ended by wrap; the row constraints put 20
	// pixels under the title and tight gaps between the rows below.
	this.setLayout(new MigLayout("nogrid, gapx related", "fill, grow", "[]20[]related[]0[]0[]related[]10"));
	this.add(titleLabel, "wrap");
	// Course name, course code and class code share the first field row at 220, 120 and 120
	// pixels.
	this.add(courseNameClairvoyance,"width 220, gapbefore 5");
	this.add(courseCodeClairvoyance,"width 120");
	this.add(classCodeTextField,"width 120, wrap");
	this.add(courseDescriptionText,"width 250, wrap, hidemode 2");
	this.add(incomeAccount,"width 220");
	this.add(feeExTax);
	this.add(totalFee);
	this.add(taxKey, "wrap");
	this.add(timetableController.getEditView(), "gapbefore 5");
}
}
