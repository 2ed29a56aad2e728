/*
 * Builds the panel for editing one Enrolment, with every field bound by a property key to the
 * QEEnrolmentController passed to the constructor. The fields are course code and course name
 * lookups, the course description, a table of the course's classes, a class message, a discount, a
 * concession and a study reason. The panel is also its own drop target. A dragged CourseClass is
 * checked with the controller's acceptDropCourseClass in dragEnter. On drop it is checked again,
 * then written through the course code field, announced with a COURSE change event and followed by
 * the controller's update.
 */
package ish.oncourse.view.qe;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class QEEnrolment extends ViewPanel implements DropTargetListener {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(QEEnrolment.class);
	/**
	 * Loaded once for the class from the classpath and shared by every instance; it is the title
	 * label's icon.
	 */
	private static ImageIcon ENROLMENT_ICON = ResourcesUtil
			.imageIcon("/resources/images/newQE/32x32/enrolment.png");

	/**
	 * Kept as a field because drop() passes it to valueChanged, so a dropped class reaches the
	 * controller as if it had been chosen in this field.
	 */
	private ClairvoyanceField<CourseClass> courseCode;

	
	public QEEnrolment(QEEnrolmentController controller) {
		super(controller);
		initComponents();
		// Registered only after initComponents, so courseCode is already set when a drop arrives;
		// the panel is both the drop component and the listener.
		new DropTarget(this, this);
	}



	private void initComponents() {
		// "nogrid" lets each row size its own components; the row constraints put 20 pixel gaps
		// between the title, course, class list and discount groups.
		setLayout(new MigLayout("nogrid, gapx related","fill, grow",
		"[]20[]related[]20[]0[]related[]20[]10"));

		Label titleLabel = new Label();
		titleLabel.setText("Enrolment");
		titleLabel.setIcon(ENROLMENT_ICON);
		titleLabel.setFont(StyleManager.SubHeadFont);
		titleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		add(titleLabel,"wrap");
		
		
		courseCode = new ClairvoyanceField<CourseClass>(CourseClass.class);
		courseCode.setLabelText("Course code");
		courseCode.setDisplayFieldPropertyKey("code");
		// Course code and course name both use the "seleced_course" key, so picking a value in
		// either lookup writes the same controller property.
		courseCode.setPropertyKey("seleced_course");
		courseCode.setSearchForNewObjects(true);
		courseCode.setAllowsRecordCreation(false);
		add(courseCode,"width 150, growprio 30");

		
		ClairvoyanceField<Course> courseName = new ClairvoyanceField<Course>(Course.class);
		courseName.setLabelText("Course name");
		courseName.setDisplayFieldPropertyKey("name");
		courseName.setPropertyKey("seleced_course");
		// Only courses whose currentlyOffered is true are suggested by name; the course code
		// lookup has no such filter.
		courseName.setExpression(ExpressionFactory.matchExp("currentlyOffered", Boolean.TRUE));
		add(courseName,"growprio 70, wrap");
		
		LabelComponent courseDescription = new LabelComponent();
		courseDescription.setPropertyKey("courseClass.course.printedBrochureDescription");
		courseDescription.setFont(StyleManager.EntryFieldFont);
		// Hidden while the value is null, so a class without a brochure description leaves no
		// empty line.
		courseDescription.setHideWhenNull(true);
		courseDescription.setWrap(true);
		add(courseDescription, "width 500, wrap");
	
		LabelComponent selectClass = new LabelComponent();
		selectClass.setPropertyKey("class_selected_name");
		selectClass.setFont(StyleManager.SubHeadFont);
		add(selectClass, "aligny bottom");
		
		CheckBox showFinishedClasses = new CheckBox();
		showFinishedClasses.setLabelText("Show finished classes");
		showFinishedClasses.setPropertyKey("finished_classes");
		showFinishedClasses.setFont(StyleManager.LabelFont);
		add(showFinishedClasses, "gapleft push, aligny bottom, alignx right, wrap");

		/*
		 *  Course class list
		 */
		
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(CourseClass.class);
		// Each column reads a property of a CourseClass row by key; the first column has an empty
		// header because it shows only a status icon.
		model.addColumn(new PersistentObjectTableColumn("status_icon", ""));
		model.addColumn(new PersistentObjectTableColumn("uniqueCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("displayable_start_date", "Starts"));
		model.addColumn(new PersistentObjectTableColumn("sessions_count_prop", "Sessions"));
		model.addColumn(new PersistentObjectTableColumn("room.site.name", "Site"));
		model.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee"));
		model.addColumn(new PersistentObjectTableColumn("enrolments_count", "Enrolments"));
		model.addColumn(new PersistentObjectTableColumn("places_left", "Vacancies"));
		model.addColumn(new PersistentObjectTableColumn("tutor_names_abridged", "Tutor"));

		SubrecordList<CourseClass> classesList = new SubrecordList<CourseClass>();
		classesList.setPropertyKey("course_classes");
		classesList.setObjectClass(CourseClass.class);
		// Empty add and remove actions, together with no deselection, make the list a pick-one
		// table; choosing a row runs the controller's "class_selected_action".
		classesList.setAddButtonAction("");
		classesList.setRemoveButtonAction("");
		classesList.setCanDeselectRows(false);
		classesList.setDisplayCount(false);
		classesList.setLabelText("");
		classesList.setSelectRecordAction("class_selected_action");
		classesList.setTableModel(new PersistentObjectTableModel<CourseClass>(model));
		classesList.setMinimumSize(new Dimension(0,100));
		add(classesList, "wrap, height 150");
		
		LabelComponent courseMessage = new LabelComponent();
		courseMessage.setPropertyKey("courseClass.message");
		// Drawn in a darker red than Color.RED and hidden when null, like the description above.
		courseMessage.setForeground(Color.RED.darker());
		courseMessage.setFont(StyleManager.EntryFieldFont);
		courseMessage.setHideWhenNull(true);
		courseMessage.setWrap(true);

		add(courseMessage,"width 500, wrap");

		/*
		 * Discount .. 
		 */
		
		TextFieldWithLabel discount = new TextFieldWithLabel();
		discount.setLabelText("Discount");
		discount.setPropertyKey("discount_prop");
		add(discount, "width 80:80");

		ComboBox discountCombo = new ComboBox();
		discountCombo.setLabelText("Concession");
		discountCombo.setPropertyKey("discount_combo_prop");
		add(discountCombo, "gapright push, wrap");
		
		ComboBox studyReasonCombo = new ComboBox();
		studyReasonCombo.setLabelText("Study reason");
		studyReasonCombo.setPropertyKey("studyReason");
		add(studyReasonCombo, "width 100, gapright push, gapbottom push, wrap");
	}

	/**
	 * Opens an edit controller for the enrolment's current class and hands it to the controller
	 * manager; when the enrolment has no class, nothing happens.
	 */
	private void bRemove1ActionPerformed(ActionEvent e) {
		Enrolment enrolment = ((QEEnrolmentController) getViewController()).getRecord();
		if (enrolment.getCourseClass() != null) {
			CourseClass aClass = ((QEEnrolmentController) getViewController()).getRecord().getCourseClass();
			EditController<?> aController = ControllerFactory.createEditController(aClass, null, false);
			getViewController().controllerManager().addController(aController);
		}
	}

	/**
	 * Returns true without any check; the drag and drop handlers all consult it before doing
	 * anything.
	 */
	public boolean getEditable() {
		return true;
	}


	@Override
	public void dropActionChanged(DropTargetDragEvent theEvent) {
	}


	@Override
	public void dragEnter(DropTargetDragEvent theEvent) {
		if (getEditable()) {
			DropTargetDropEvent phonyEvent;
			try {
				// The drag event gives no transferable, so a drop event is built from its context
				// and location, with no actions, to read the dragged object before it is dropped.
				phonyEvent = new DropTargetDropEvent(theEvent.getDropTargetContext(), theEvent.getLocation(), 0, 0);
				Transferable transferrable = phonyEvent.getTransferable();
				PersistentObject dragObject = (PersistentObject) transferrable.getTransferData(PersistentObject.DATA_FLAVOUR);
				// The exact class must be CourseClass, because a subclass fails the == test;
				// returning here leaves the drag accepted.
				if (dragObject != null && CourseClass.class == dragObject.getClass()) {
					if (((QEEnrolmentController) getViewController()).acceptDropCourseClass((CourseClass) dragObject)) {
						return;
					}
				}
			} catch (Exception e) {
				// Any failure, such as an unsupported data flavour or a failed cast, is logged at
				// debug level and falls through to rejectDrag, as a refused object does.
				logger.debug("drop unsuccesful", e);
			}

		}
		theEvent.rejectDrag();
	}


	@Override
	public void dragExit(DropTargetEvent theEvent) {
		
	}


	@Override
	public void dragOver(DropTargetDragEvent theEvent) {
		// When editable, each drag movement is left as dragEnter decided, without reading the
		// object again.
		if (!getEditable()) {
			theEvent.rejectDrag();
		}
	}


	@Override
	public void drop(DropTargetDropEvent theEvent) {
		if (getEditable()) {
						
			Transferable transferrable;
			try {
				transferrable = theEvent.getTransferable();
				PersistentObject dropObject = (PersistentObject) transferrable.getTransferData(PersistentObject.DATA_FLAVOUR);
				if (dropObject != null && CourseClass.class == dropObject.getClass()) {

					// The dropped object is brought into the view controller's own context before
					// the check, so the controller works with its own copy.
					CourseClass cclass = (CourseClass) getViewController().getContext().localObject(dropObject);

					if (((QEEnrolmentController) getViewController()).acceptDropCourseClass(cclass)) {
						// Order matters: the value is set through courseCode first, then the
						// COURSE event and update run against the new class, and only then is the
						// drop accepted as a link and completed.
						getViewController().valueChanged(courseCode, cclass);
						getViewController().fireEvent(new CustomValueChangeEvent(this, QEEnrolmentController.COURSE));
						((QEEnrolmentController) getViewController()).update();
						theEvent.acceptDrop(DnDConstants.ACTION_LINK);
						theEvent.dropComplete(true);
						return; // This method has finished
					}
				}
			} catch (Exception e) {
				logger.error("drop unsuccesful", e);
			}
			theEvent.rejectDrop();
		}
		
	}
}
