/*
 * Builds the dialog for choosing which courses a voucher product may be redeemed for: one course,
 * all courses with a chosen tag, or all enabled courses. Each control is tied to the controller
 * only through the property key set on it.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Course;
import ish.oncourse.controller.ViewController;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.RadioButton;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

public class VoucherAddCourseView  extends ViewPanel  {
	
	private static final long serialVersionUID = 1L;
	
	public VoucherAddCourseView(ViewController controller) {
		super(controller);	
		this.initComponents();
	}	
	
	private void initComponents() {
		
		// radio buttons and clairvoyance fields
		RadioButton courseButton = new RadioButton();
    	// The three radio buttons share the key add_courses and differ only in selected value, so
    	// together they form one choice.
    	courseButton.setPropertyKey("add_courses");
    	courseButton.setSelectedValue("add_courses_course");
    	courseButton.setLabelText("Course");

    	RadioButton taggedButton = new RadioButton();
    	taggedButton.setPropertyKey("add_courses");
    	taggedButton.setSelectedValue("add_courses_tag");
    	taggedButton.setLabelText("All courses tagged with");

    	RadioButton allButton = new RadioButton();
    	allButton.setPropertyKey("add_courses");
    	allButton.setSelectedValue("add_courses_all");
		allButton.setLabelText("All enabled courses");
		
    	ClairvoyanceField<Course> code = new ClairvoyanceField<Course>(Course.class);
    	code.setLabelText("Code");
    	code.setDisplayFieldPropertyKey("code");
    	// Both course fields bind to course_selected, one looked up by code and the other by name.
    	code.setPropertyKey("course_selected");
			
    	ClairvoyanceField<Course> name = new ClairvoyanceField<Course>(Course.class);
    	name.setDisplayFieldPropertyKey("name");
    	name.setPropertyKey("course_selected");
    	name.setLabelText("Name");
			
		// a combo to select tag
    	ComboBox tagCombo = new ComboBox();
    	tagCombo.setPropertyKey("course_tag");
    	tagCombo.setLabelText("");
    	
    	// standard buttons
		Button ok = new Button();
		ok.setLabelText("OK");
		ok.setPropertyKey("action_add_course");
		
		Button cancel = new Button();
		cancel.setLabelText("Cancel");
		cancel.setPropertyKey("action_add_course_cancel");
		
		// form layout
		setLayout(new MigLayout("wrap 4", "[grow][][][]", "[]20[]20[][]"));		

		
		// With wrap 4, row one holds the radio, the code field and the name field over two cells;
		// row two holds a radio and the tag combo; row three holds the last radio; skip 2 then
		// puts Cancel and OK in columns three and four.
		add(courseButton, "growx");
		add(code, "w 100!");
		add(name, "span 2, growx");
		
		add(taggedButton, "span 2, growx");
		add(tagCombo, "span 2");
		add(allButton, "span 2, growx, wrap");

		
		add(cancel, "skip 2, w 100!");
		add(ok, "al right, w 100!");
		
		
		
	}
}
