/*
 * Builds a three-column panel of a tutor's details, each bound by property key: five text fields,
 * a calendar label and a list of class roles. The field factory sets only the key and the label.
 * initComponents adds the components in grid order, so moving an add call moves the field to a
 * different cell.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.CourseClassTutor;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The Tutor tab of a contact: the payroll details of the tutor, the address of the tutor's calendar, and the roles
 * the tutor has in classes (opened on double click).
 */
public class ContactTutorClassesTab extends JPanel {
	private static final long serialVersionUID = 1L;

	public ContactTutorClassesTab() {
		// Not opaque, so the container's background shows through.
		setOpaque(false);
		initComponents();
	}

	private static TextFieldWithLabel field(String key, String label) {
		TextFieldWithLabel field = new TextFieldWithLabel();
		field.setPropertyKey(key);
		field.setLabelText(label);
		return field;
	}

	private void initComponents() {
		LabelComponent calendar = new LabelComponent();
		// Unlike the fields, this key has no "tutor." prefix.
		calendar.setPropertyKey("calendarUrl");
		calendar.setFont(StyleManager.LabelFont);
		// With hidemode 3, the label takes no space whenever it is hidden.
		calendar.setHideWhenNull(true);

		// Columns follow dotted paths from each class role. For example, "definedTutorRole.name"
		// shows the name of the role the tutor holds in that class.
		PersistentObjectTableColumnModel roleColumns = new PersistentObjectTableColumnModel(CourseClassTutor.class);
		roleColumns.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", "Class"));
		roleColumns.addColumn(new PersistentObjectTableColumn("courseClass.course.name", "Course"));
		roleColumns.addColumn(new PersistentObjectTableColumn("courseClass.startDateTime", "Starts"));
		roleColumns.addColumn(new PersistentObjectTableColumn("definedTutorRole.name", "Role"));
		SubrecordList<CourseClassTutor> roles = new SubrecordList<CourseClassTutor>();
		roles.setPropertyKey("tutor.courseClassRoles");
		roles.setObjectClass(CourseClassTutor.class);
		roles.setLabelText("Classes");
		roles.setAddButtonAction("");
		roles.setRemoveButtonAction("");
		roles.setTableModel(new PersistentObjectTableModel<CourseClassTutor>(roleColumns));

		// The grid has four rows. Row one holds the legal names and payroll reference, row two the
		// start and finish dates, row three the calendar, and row four the roles list, which takes
		// all the spare height.
		setLayout(new MigLayout("wrap 3, hidemode 3", StyleManager.editScreenInsets.left
				+ "[grow, fill, sg]10[grow, fill, sg]10[grow, fill, sg]" + StyleManager.editScreenInsets.right,
				StyleManager.editScreenInsets.top + "[][][][grow, fill]" + StyleManager.editScreenInsets.bottom));
		add(field("tutor.givenNameLegal", "Legal given name"));
		add(field("tutor.familyNameLegal", "Legal family name"));
		add(field("tutor.payrollRef", "Payroll reference"));
		add(field("tutor.dateStarted", "Started"));
		// "wrap" after the second cell leaves row two's third column empty, so the calendar starts
		// on row three.
		add(field("tutor.dateFinished", "Finished"), "wrap");
		add(calendar, "span 3");
		// The roles list spans all three columns, with a minimum of 100 by 100 and a preferred
		// size of 300 wide by 150 high.
		add(roles, "span 3, w 100:300:, h 100:150:");
	}
}
