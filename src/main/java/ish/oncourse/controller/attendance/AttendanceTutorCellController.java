/*
 * Drives a single tutor's cell for one session in the attendance grid. A plain click on the label
 * keyed CHANGE_ACTION steps the tutor attendance through a fixed cycle, and a right click opens
 * AttendanceTutorNoteController. After a change, updateView fires attendance_icon on this cell,
 * and attendance_percent and attendance_percent_icon on the parent AttendanceTutorLineController,
 * so the cell and the line totals redraw. The cell reports itself as its own root and accepts any
 * record without validation errors.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceTutorCell;
import ish.validation.ValidationResult;
import ish.view.components.LabelComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class AttendanceTutorCellController extends EditController<TutorAttendance> {
	private static final Logger logger = Logger.getLogger(AttendanceTutorCellController.class);
	
	public static final String CHANGE_ACTION = "change_action";
	
	public AttendanceTutorCellController(ViewController parent, CayenneContext context, TutorAttendance record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}

	protected void init() {
		// The view lines come from the AttendanceController above the line controller, so the
		// parent must be an AttendanceTutorLineController.
		setViewPanel(new AttendanceTutorCell(this, getLineController().getParentController().getAllViewLines()));
		super.init();
	}

	/** The cell of a session the tutor is not at has no tutor attendance (see AttendanceController.update). */
	@Override
	public boolean allowNullRecord() {
		return true;
	}

	public boolean cancelEditRecord(boolean showDialog) {
		// Child edit controllers are cancelled with showDialog false, so only the superclass call
		// may prompt the user and decide the result.
		for (ViewController vc : getChildControllers()) {
			if (vc instanceof EditController) {
				((EditController) vc).cancelEditRecord(false);

			}
		}
		return super.cancelEditRecord(showDialog);
	}

	public String getEntityName() {
		return "SessionCourseClassTutor";
	}

	public String getRecordDescription() {
		return null;
	}
	
	public void setAttendanceType(AttendanceType type) {
		// Writes the type to the record and redraws at once; nothing is cascaded to other tutors.
		getRecord().setAttendanceType(type);
		updateView();
	}	
	
	private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
		// The listener captures the type, so clicking the item calls setAttendanceType with it.
		JMenuItem result = new JMenuItem();
    	result.setText(text);
    	result.setIcon(icon);
    	result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAttendanceType(type);
			}
		});
    	return result;
	}	
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) evt.getSource();
			// Logs every label event with its key, before any filtering.
			logger.debug("Got label event: " + evt.getNewValue() + " for " + source.getClickActionKey());
			if ("newValue".equals(evt.getNewValue()) && CHANGE_ACTION.equals(source.getClickActionKey())) {
				// a click cycles unmarked -> attended -> absent without reason -> unmarked; other types open the note editor
				if(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON.equals(getRecord().getAttendanceType())) {
					getRecord().setAttendanceType(AttendanceType.UNMARKED);
				} else if(getRecord().getAttendanceType() == null || AttendanceType.UNMARKED.equals(getRecord().getAttendanceType())) {
					getRecord().setAttendanceType(AttendanceType.ATTENDED);
				} else if(AttendanceType.ATTENDED.equals(getRecord().getAttendanceType())) {
					getRecord().setAttendanceType(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON);
				} else {
					
					// Absent with reason or partial does not advance the cycle: it opens the tutor
					// note editor in a child context instead, with the type unchanged here.
					new AttendanceTutorNoteController(thisController(), getContext().createChildContext(),getRecord(),true);
					
				}
				// Redraws after any plain click, including the one that only opened the note
				// editor.
				updateView();
			}
			// A right click always opens the note editor, whatever the current type, and does not
			// call updateView here.
			if ("newValue-rightclick".equals(evt.getNewValue()) && CHANGE_ACTION.equals(source.getClickActionKey())) {
				new AttendanceTutorNoteController(thisController(), getContext().createChildContext(),getRecord(),true);
			}
			
		}
		super.propertyChange(evt);
	}

	@Override
	public ValidationResult performLocalValidation() {
		// An empty result, so local validation never blocks saving this cell.
		return new ValidationResult();
	}

	@Override
	public ViewController getRootController() {
		// The cell reports itself as its own root controller rather than deferring to a parent.
		return this;
	}
	
	public void updateView() {
		// The cell's own icon is redrawn first. The parent then receives both percentage events,
		// so its total and its icon recalculate.
		thisController().fireEvent(new CustomValueChangeEvent(thisController(),"attendance_icon"));
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(),"attendance_percent"));
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(),"attendance_percent_icon"));
	}

	public AttendanceTutorLineController getLineController() {
		return (AttendanceTutorLineController) getParentController();
	}
}
