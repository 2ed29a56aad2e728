package ish.oncourse.view.entity;

import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.entity.DiscountEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form of a discount: name, code and combination; type, value and rounding; validity and the limits of a
 * percentage; the student conditions; the concession types and memberships that qualify; the classes it is linked to.
 */
public class DiscountEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public DiscountEditView(DiscountEditController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {
		TextFieldWithLabel name = field("Name", "name");
		TextFieldWithLabel code = field("Promotional code", "code");

		CheckBox combinable = new CheckBox();
		combinable.setLabelText("Can be combined with other discounts");
		combinable.setPropertyKey("combinationType");

		ComboBox type = new ComboBox();
		type.setLabelText("Discount type");
		type.setPropertyKey("discountType");

		ComboBox rounding = new ComboBox();
		rounding.setLabelText("Rounding of the discounted fee");
		rounding.setPropertyKey("rounding");

		// the concession types are added in a sheet; - deletes the link only
		SubrecordList<DiscountConcessionType> concessionTypes = new SubrecordList<DiscountConcessionType>();
		concessionTypes.setLabelText("Concession types");
		concessionTypes.setPropertyKey("discountConcessionTypes");
		concessionTypes.setObjectClass(DiscountConcessionType.class);
		// One column: the name of the linked concession type, read through the relation.
		concessionTypes.setTableModel(new PersistentObjectTableModel<DiscountConcessionType>(columns(DiscountConcessionType.class,
				"concessionType.name", "Name")));
		concessionTypes.setAddButtonAction(DiscountEditController.ADD_CONCESSION_TYPE_ACTION);
		// There is no load action, so a row is not opened from this list.
		concessionTypes.setLoadRecordAction(null);

		// memberships and classes are linked to the discount from their own editors, and only listed here
		SubrecordList<DiscountMembership> memberships = new SubrecordList<DiscountMembership>();
		memberships.setLabelText("Memberships");
		memberships.setPropertyKey("discountMemberships");
		memberships.setObjectClass(DiscountMembership.class);
		memberships.setTableModel(new PersistentObjectTableModel<DiscountMembership>(columns(DiscountMembership.class,
				"membershipProduct.name", "Name", "membershipProduct.sku", "SKU")));
		memberships.setAddButtonAction(null);
		memberships.setRemoveButtonAction(null);
		memberships.setLoadRecordAction(null);

		SubrecordList<DiscountCourseClass> classes = new SubrecordList<DiscountCourseClass>();
		classes.setLabelText("Classes");
		classes.setPropertyKey("discountCourseClasses");
		classes.setObjectClass(DiscountCourseClass.class);
		classes.setTableModel(new PersistentObjectTableModel<DiscountCourseClass>(columns(DiscountCourseClass.class,
				"courseClass.uniqueCode", "Code", "courseClass.course.name", "Course", "courseClass.startDateTime", "Starts")));
		classes.setAddButtonAction(null);
		classes.setRemoveButtonAction(null);
		classes.setLoadRecordAction(null);

		// four columns; rows end explicitly so that the fields hidden for the discount type (hidemode 3) leave a gap
		// at the end of their row only
		setLayout(new MigLayout("hidemode 3", "[grow, fill, 150::][grow, fill, 150::][grow, fill, 150::][grow, fill, 150::]",
				"[][][][][grow, fill][grow, fill]"));
		// The name takes two of the four columns, so the code and the checkbox complete the first
		// row.
		add(name, "span 2");
		add(code);
		add(combinable, "aligny bottom, wrap");
		add(type);
		// Percentage and amount share one cell (split 2). The one hidden for the discount type
		// takes no space.
		add(field("Discount percentage", "discountPercent"), "split 2");
		add(field("Discount amount", "discountDollar"));
		add(rounding, "wrap");
		add(field("Valid from", "validFrom"));
		add(field("Valid to", "validTo"));
		add(field("Minimum discount", "discountMin"));
		add(field("Maximum discount", "discountMax"), "wrap");
		add(field("Student age (e.g. <18, >65)", "studentAge"));
		add(field("Student postcodes (comma separated)", "studentPostcode"));
		add(field("Enrolled within (days)", "studentEnrolledWithinDays"), "wrap");
		add(concessionTypes, "span 2, h 100::");
		// Concession types and memberships share a row at two columns each. The classes take all
		// four columns below them.
		add(memberships, "span 2, h 100::, wrap");
		add(classes, "span 4, h 100::");
	}

	/**
	 * A text field bound to the key, with its label.
	 */
	private static TextFieldWithLabel field(String label, String key) {
		TextFieldWithLabel field = new TextFieldWithLabel();
		field.setLabelText(label);
		field.setPropertyKey(key);
		return field;
	}

	/**
	 * @param keysAndTitles the key of each column followed by its title
	 */
	private static PersistentObjectTableColumnModel columns(Class<? extends PersistentObjectI> entityClass, String... keysAndTitles) {
		// keysAndTitles holds pairs: even indices are keys and odd indices are titles. For
		// example, ("membershipProduct.name", "Name", "membershipProduct.sku", "SKU") gives two
		// columns. An odd count reads past the end and throws ArrayIndexOutOfBoundsException.
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(entityClass);
		for (int i = 0; i < keysAndTitles.length; i += 2) {
			model.addColumn(new PersistentObjectTableColumn(keysAndTitles[i], keysAndTitles[i + 1]));
		}
		return model;
	}
}
