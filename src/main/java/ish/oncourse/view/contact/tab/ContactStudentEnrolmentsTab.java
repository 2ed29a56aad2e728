/*
 * Builds a one-column panel of three components, each bound by a property key: a label listing
 * waiting-list courses, a list of enrolments and a list of outcomes. No state is kept.
 * initComponents runs once from the constructor, and the order of its add calls sets the order
 * from top to bottom.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Outcome;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;

import net.miginfocom.swing.MigLayout;

/**
 * The Enrolments tab of a student: the waiting lists the student is on, the enrolments (opened on double click) and
 * the outcomes of the student.
 */
public class ContactStudentEnrolmentsTab extends CustomComponent<Object> {
	private static final long serialVersionUID = 1L;

	public ContactStudentEnrolmentsTab() {
		// Not opaque, so the container's background shows behind the lists.
		setOpaque(false);
		setContainsOtherCustomComponents(true);
		initComponents();
	}

	private void initComponents() {
		LabelComponent waitingLists = new LabelComponent();
		waitingLists.setPropertyKey(Contact.WAITINGLIST_COURSE);
		waitingLists.setFont(StyleManager.LabelFont);

		// Columns read dotted paths from each enrolment. For example, "courseClass.course.name"
		// goes from the enrolment to its class, then to the class's course, then to that course's
		// name.
		PersistentObjectTableColumnModel enrolmentColumns = new PersistentObjectTableColumnModel(Enrolment.class);
		enrolmentColumns.addColumn(new PersistentObjectTableColumn("courseClass.uniqueCode", "Class"));
		enrolmentColumns.addColumn(new PersistentObjectTableColumn("courseClass.course.name", "Course"));
		enrolmentColumns.addColumn(new PersistentObjectTableColumn("courseClass.startDateTime", "Starts"));
		enrolmentColumns.addColumn(new PersistentObjectTableColumn(Enrolment.STATUS_PROPERTY, "Status"));
		enrolmentColumns.addColumn(new PersistentObjectTableColumn(Enrolment.CREATED_ON_PROPERTY, "Enrolled on"));
		SubrecordList<Enrolment> enrolments = new SubrecordList<Enrolment>();
		enrolments.setPropertyKey("student.enrolments");
		enrolments.setObjectClass(Enrolment.class);
		enrolments.setLabelText("Enrolments");
		enrolments.setAddButtonAction("");
		enrolments.setRemoveButtonAction("");
		// The table model takes the column model built above, so the table shows those five
		// columns in that order.
		enrolments.setTableModel(new PersistentObjectTableModel<Enrolment>(enrolmentColumns));

		SubrecordList<Outcome> outcomes = new SubrecordList<Outcome>();
		outcomes.setPropertyKey(Contact.OUTCOMES);
		outcomes.setObjectClass(Outcome.class);
		outcomes.setLabelText("Outcomes");
		outcomes.setAddButtonAction("");
		outcomes.setRemoveButtonAction("");
		// The outcome columns come from Outcome.createTableColumnModel rather than being listed
		// here.
		outcomes.setTableModel(new PersistentObjectTableModel<Outcome>(Outcome.createTableColumnModel(false)));

		// The first row fits the waiting-list label to its content. The two lists share the rest
		// of the height, with a 10-pixel gap between them.
		setLayout(new MigLayout("wrap 1, hidemode 3", StyleManager.editScreenInsets.left + "[grow, fill]"
				+ StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top + "[][grow, fill]10[grow, fill]"
				+ StyleManager.editScreenInsets.bottom));
		add(waitingLists);
		// The enrolments table is at least 100 wide and prefers 300, with no upper bound. Its
		// height is at least 100 and prefers 150, which is more than the 80 and 120 given to
		// outcomes below.
		add(enrolments, "w 100:300:, h 100:150:");
		add(outcomes, "w 100:300:, h 80:120:");
	}
}
