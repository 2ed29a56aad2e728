/*
 * Builds the edit form for a voucher invoice line. It shows a title, a voucher product picked by
 * SKU or by name, price, expiry, code, an optional redeeming contact, quantity, and a course
 * table. Each field carries a property key for the EditController's InvoiceLine. Both product
 * pickers carry the same key, voucher_product, and each shows a different field of the product.
 * The course table's columns come from createCourseModel, and its add and remove actions are
 * cleared. Layout is fixed once, in the constructor, through initComponents.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.VoucherProduct;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Basic view for entering a new gift voucher.
 * 
 */
public class QEVoucher extends ViewPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The icon is loaded once, when the class initialises, and all instances share it.
	 */
	private static ImageIcon CHARGE_ICON;

	static {
		CHARGE_ICON = ResourcesUtil.imageIcon("/resources/images/otherCharge_large.png");
	}

	/**
	 * Constructor for the view specifying the controller.
	 */
	public QEVoucher(EditController<InvoiceLine> controller) {
		super(controller);
        initComponents();
	}

    private void initComponents() {
		// Two columns are used: labels and a growing field column. Components are added in order:
		// title, SKU and name, price and expiry, code, settings heading, redeemer, quantity,
		// course label, course list. The 20 px gap therefore separates the code from the settings
		// heading, and the 30 px gap separates the redeemer from quantity.
		setLayout(new MigLayout("wrap 2, hidemode 3", "5[]10[grow, fill]10", "[][][][]20[][]30[]5[grow]"));

        LabelComponent titleLabel = new LabelComponent();
        titleLabel.setIcon(CHARGE_ICON);
        titleLabel.setPropertyKey("label_prop");
        titleLabel.setFont(StyleManager.SubHeadFont);
        titleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        // Record creation is turned off, so only existing voucher products can be picked. This
        // picker searches and shows by sku, the next one by name.
        ClairvoyanceField<VoucherProduct> sku = new ClairvoyanceField<VoucherProduct>(
                VoucherProduct.class);
        sku.setAllowsRecordCreation(false);
        sku.setLabelText("SKU");
        sku.setDisplayFieldPropertyKey("sku");
        sku.setPropertyKey("voucher_product");

        ClairvoyanceField<VoucherProduct> voucherName = new ClairvoyanceField<VoucherProduct>(
                VoucherProduct.class);
        voucherName.setAllowsRecordCreation(false);
        voucherName.setLabelText("Voucher name");
        voucherName.setDisplayFieldPropertyKey("name");
        voucherName.setPropertyKey("voucher_product");

        TextFieldWithLabel purchasePrice = new TextFieldWithLabel();
        purchasePrice.setLabelText("Purchase price");
        purchasePrice.setPropertyKey("priceEachExTax");

        TextFieldWithLabel expiresOn = new TextFieldWithLabel();
        expiresOn.setLabelText("Expires on");
        expiresOn.setPropertyKey("voucher_prop.expiryDate");

        TextFieldWithLabel voucherCode = new TextFieldWithLabel();
        voucherCode.setLabelText("Voucher code");
        voucherCode.setPropertyKey("voucher_prop.code");

        LabelComponent optionalLabel = new LabelComponent();
        optionalLabel.setLabelText("Optional Settings");
        optionalLabel.setFont(StyleManager.BoldLabelFont);

        ClairvoyanceField<Contact> redeemableBy = new ClairvoyanceField<Contact>(
                Contact.class);
        redeemableBy.setAllowsRecordCreation(false);
        redeemableBy.setLabelText("Can only be redeemed by");
        // Only existing contacts can be chosen, and each is displayed by its lastName.
        redeemableBy.setDisplayFieldPropertyKey("lastName");
        redeemableBy
                .setPropertyKey("voucher_prop.redeemableBy");

        TextFieldWithLabel quantity = new TextFieldWithLabel();
        quantity.setLabelText("Quantity");
        quantity.setPropertyKey("quantity_prop");

        LabelComponent coursesLabel = new LabelComponent();
        coursesLabel.setLabelText("This gift voucher can redeemed for enrolment in classes from:");
        coursesLabel.setFont(StyleManager.LabelFont);
        coursesLabel.setPropertyKey("redemption_courses_label_prop");

        SubrecordList<Course> courseList = new SubrecordList<Course>();
        courseList.setLabelText("courses");
        courseList.setPropertyKey("voucher_product.redemptionCourses");
        // The table model takes its column layout from createCourseModel, so the code and name
        // columns are defined in one place.
        courseList.setTableModel(new PersistentObjectTableModel<Course>(
                createCourseModel()));
        courseList.setObjectClass(Course.class);
        // the course list is read-only here
        courseList.setAddButtonAction(null);
        courseList.setRemoveButtonAction(null);

        add(titleLabel, "span 2");
        add(sku, "w 150!");
        add(voucherName, "growx");
        add(purchasePrice);
        add(expiresOn, "w 200!");
        add(voucherCode, "span 2, w 200!");
        add(optionalLabel, "span 2");
        add(redeemableBy, "span 2, growx");
        // Quantity takes one cell, and wrap ends its row so the course label starts a fresh
        // full-width row.
        add(quantity, "wrap, w 100!");
        add(coursesLabel, "span 2");
        // The list has a fixed height of 200 px with fixed 10 px gaps on the left and right, and
        // it is aligned to the top of its cell.
        add(courseList, "span2, top, growx, gap 10! 10!, h 200!");
    }

	private PersistentObjectTableColumnModel createCourseModel() {
		// A new column model is built on each call, with the code and name properties of Course
		// shown under the headers Code and Name.
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Course.class);
		model.addColumn(new PersistentObjectTableColumn("code", "Code"));
		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		return model;
	}
}
