/*
 * Edits a voucher product, with SKU and name on top and General and Web tabs below. General sets
 * the liability account, the expiry in days, what the voucher can be redeemed for, the courses it
 * covers and its price; Web holds online visibility, the sale flag and the description. Controls
 * bind through property keys, and the course list's add button gets the action key
 * action_add_course, the same string carried by the OK button in VoucherAddCourseView.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Course;
import ish.oncourse.controller.entity.VoucherProductEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The View for voucher products.
 */
public class VoucherProductEditView extends ViewPanel{

	private static final long serialVersionUID = 1L;

	public VoucherProductEditView(VoucherProductEditController controller) {
		super(controller);
       	
       	//create GUI
    	initComponents();
	}
	
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
     private void initComponents() {
    	 
     	TextFieldWithLabel sku = new TextFieldWithLabel();
     	sku.setPropertyKey("sku");
     	sku.setLabelText("SKU");
     	
     	TextFieldWithLabel name = new TextFieldWithLabel();
     	name.setPropertyKey("name");
     	name.setLabelText("Name");
     	
     	// form layout
		setLayout(new MigLayout("wrap 2", "[][grow]", "[][grow, fill]"));		


		// SKU is fixed at 100 px and name takes the growing second column; the tabs below span
		// both columns and take the growing second row.
		add(sku, "w 100!");
		add(name, "growx");
        
        TabbedPanel tabs = new TabbedPanel(); 
        add(tabs, "span 2, grow");
        
		tabs.add("General", generalPanel());  
		tabs.add("Web", webPanel());  
	        	  

		
  	}
 
 	/**
 	 * Lays out the General tab in five columns of 150, 100, 90 and 90 px plus one growing column.
 	 * Row one holds the account over two cells, then Expires, a 50 px day count and its unit. Row
 	 * two holds the redeem-type prompt and combo, the course-count and value fields, and the
 	 * classes-from label. Row three holds the course list, at least 200 px high. The price-range
 	 * text follows, then the price on its own row.
 	 */
 	private JPanel generalPanel(){
 		JPanel general = new JPanel();
 		general.setOpaque(false);
 		
 		ComboBox liabilityAccount = new ComboBox(); 
 		liabilityAccount.setPropertyKey("liabilityAccount");
 		liabilityAccount.setLabelText("Liability account");
 	
 		TextFieldWithLabel expiryDays = new TextFieldWithLabel();
 		expiryDays.setPropertyKey("expiryDays");
 		// The day count, redeem type and course count blank their own labels, because plain Label
 		// components placed beside them carry the wording.
 		expiryDays.setLabelText("");

 		ComboBox redeemType = new ComboBox(); 
 		redeemType.setPropertyKey("redeem_type");
 		redeemType.setLabelText("");

     	TextFieldWithLabel maxCoursesRedemption = new TextFieldWithLabel();
     	maxCoursesRedemption.setPropertyKey("maxCoursesRedemption");
     	maxCoursesRedemption.setLabelText("");
     	
     	TextFieldWithLabel price = new TextFieldWithLabel();
     	price.setPropertyKey("priceExTax");
     	price.setLabelText("Voucher price");
     	
     	TextFieldWithLabel redemptionValue = new TextFieldWithLabel();
     	redemptionValue.setPropertyKey("value");
     	redemptionValue.setLabelText(null);
     	
     	SubrecordList<Course> courseList = new SubrecordList<Course>();
     	courseList.setLabelText("Courses");
     	courseList.setPropertyKey("redemptionCourses");
     	courseList.setAddButtonAction("action_add_course");
     	courseList.setTableModel(new PersistentObjectTableModel<Course>(createColumnModelForCourses()));
      	courseList.setObjectClass(Course.class);
      	// The list is marked as a many-to-many relation and shows each course in name and code
      	// columns.
      	courseList.setRepresentingManyToManyRelation(true);
     	
     	LabelComponent classesFrom = new LabelComponent();
     	classesFrom.setLabelText("classes from");
     	classesFrom.setPropertyKey("classes_from_label");
     	
     	LabelComponent classesPriceRange = new LabelComponent();
     	classesPriceRange.setPropertyKey("classes_price_range_string");
    	
     	
 		// form layout
 		general.setLayout(new MigLayout("wrap 5", "[150][100][90][90][grow]", "[][][200, grow][][]"));
		
	
		general.add(liabilityAccount, "span 2");
		general.add(new Label("Expires"), "al right");

		general.add(expiryDays, "w 50!");		
		general.add(new Label("days after purchase"));

		general.add(new Label("Can be redeemed for"), "al right");
		general.add(redeemType);
		
		// hidemode 3 lets either of these two fields be hidden without keeping its cell's space,
		// so the row closes up.
		general.add(maxCoursesRedemption, "hidemode 3, w 50!, al right");
		general.add(redemptionValue, "hidemode 3, w 70!, al right");
		
		general.add(classesFrom);
		general.add(courseList, "span 5, grow, newline");
		
		general.add(classesPriceRange, "span 5");
		general.add(price, "wrap");
		
		return general;
 	}
 

 	/**
 	 * Builds the Web tab: two check boxes stacked above a description area that fills the growing
 	 * third row.
 	 */
 	private JPanel webPanel() {
 		JPanel web = new JPanel();
 		web.setOpaque(false); 		
 		
 		// components
 		CheckBox availableOnline = new CheckBox();
 		availableOnline.setPropertyKey("isWebVisible");
 		availableOnline.setLabelText("Can be purchased online");

 		CheckBox isOnSale = new CheckBox();
 		isOnSale.setPropertyKey("isOnSale");
 		isOnSale.setLabelText("Is on sale");

     	TextAreaWithLabel description = new TextAreaWithLabel();
     	description.setPropertyKey("description");
     	description.setLabelText("Web description");
 		
    	//form layout
 		web.setLayout(new MigLayout("wrap 1", "[grow]", "[][][grow]"));
 		web.add(availableOnline);
 		web.add(isOnSale);
 		web.add(description, "grow");
 		
 		return web;
 	}
 	
    //define column models for tables
   	private PersistentObjectTableColumnModel createColumnModelForCourses() {
       	// The columns are the course's name and code attributes.
       	PersistentObjectTableColumnModel courseListModel = new PersistentObjectTableColumnModel(Course.class);
       	courseListModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
       	courseListModel.addColumn(new PersistentObjectTableColumn("code", "Code"));
		return courseListModel;
	}

}
