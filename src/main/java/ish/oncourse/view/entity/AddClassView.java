package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Course;
import ish.oncourse.controller.entity.AddClassController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * Sheet for adding classes: all current and pending classes, the classes of a course, one class of a course, or the
 * classes tagged with a tag. The controller enables the fields the chosen way needs.
 */
public class AddClassView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public AddClassView(AddClassController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		ComboBox mode = new ComboBox();
		mode.setLabelText("Add");
		mode.setPropertyKey(AddClassController.ADD_CLASSES);

		// code and name are bound to the same course, so either can pick it
		ClairvoyanceField<Course> courseCode = new ClairvoyanceField<Course>(Course.class);
		courseCode.setLabelText("Course code");
		courseCode.setDisplayFieldPropertyKey("code");
		courseCode.setPropertyKey(AddClassController.COURSE);
		courseCode.setAllowsRecordCreation(false);

		ClairvoyanceField<Course> courseName = new ClairvoyanceField<Course>(Course.class);
		courseName.setLabelText("Course name");
		courseName.setDisplayFieldPropertyKey("name");
		courseName.setCharsBeforeListShown(3);
		courseName.setPropertyKey(AddClassController.COURSE);
		courseName.setAllowsRecordCreation(false);

		ComboBox classCode = new ComboBox();
		classCode.setLabelText("Class code");
		classCode.setPropertyKey(AddClassController.COURSE_CLASS_CODE);

		ComboBox tags = new ComboBox();
		tags.setLabelText("Tag");
		tags.setPropertyKey(AddClassController.TAGS);

		LabelComponent info = new LabelComponent();
		info.setPropertyKey(AddClassController.INFO_LABEL);
		info.setFont(StyleManager.EntryFieldFont);

		Button cancel = new Button();
		cancel.setLabelText("Cancel");
		cancel.setPropertyKey(AddClassController.ACTION_ADD_CLASS_CANCEL);

		Button addButton = new Button();
		addButton.setLabelText("Add");
		addButton.setPropertyKey(AddClassController.ACTION_ADD_CLASS_ADD);

		// hidden fields give up their space
		setLayout(new MigLayout("wrap 3, hidemode 3", "[fill, 120!][fill, grow][fill, 120!]", "[][]10[][]20:push[]"));
		// The columns are 120 fixed, then the rest, then 120 fixed. Course code, course name and
		// class code share one row, with the name taking the spare width.
		add(mode, "span 3");
		add(courseCode);
		add(courseName);
		add(classCode);
		// After the mode row and the course row, a 10 pixel gap comes before the tag and info
		// lines. The buttons sit at least 20 pixels lower and are pushed to the bottom.
		add(tags, "span 3");
		add(info, "span 3");
		// skip 1 leaves the first cell empty, so Cancel sits right-aligned in the middle column
		// and Add in the last. Both buttons are fixed at 100 pixels wide.
		add(cancel, "skip 1, al right, w 100!");
		add(addButton, "w 100!");
	}
}
