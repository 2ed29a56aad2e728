/*
 * Controls one attendance cell in a student's row of the grid, bound to a single Attendance
 * record. A click on the change label either sets a new type directly or opens an
 * AttendanceNoteController sheet. Type changes fire value-change events on the cell and on its
 * parent line, so the cell icon and the row's attendance percentage redraw. The cell reports
 * itself as its own root controller, does no local validation of its own, and cancels edits in its
 * children before its own.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceCell;
import ish.validation.ValidationResult;
import ish.view.components.LabelComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class AttendanceStudentCellController extends EditController<Attendance> {
    
    private static final Logger logger = Logger.getLogger(AttendanceStudentCellController.class);
    
    /**
     * Click-action keys matched against the clicked LabelComponent in propertyChange.
     */
    public static final String CHANGE_ACTION = "change_action";
    public static final String OPEN_SHEET_ACTION = "open_sheet_action";
    
    public AttendanceStudentCellController(ViewController parent, CayenneContext context,
            Attendance record) throws IllegalStateException,
            NullPointerException {
        super(parent, context, record, false);
    }

    /**
     * @see ish.oncourse.controller.EditController#init()
     */
    @Override
    protected void init() {
        // Needs a student line parent, because the view is given the grid's shared line list
        // reached through it.
        AttendanceCell view = new AttendanceCell(this, getLineController().attendanceController().getAllViewLines());
        setViewPanel(view);
        super.init();
    }

    /**
     * @see ish.oncourse.controller.EditController#getEntityName()
     */
    @Override
    public String getEntityName() {
        return "Attendance";
    }

    /**
     * @see ish.oncourse.controller.EditController#getRecordDescription()
     */
    @Override
    public String getRecordDescription() {
        return null;
    }

    /**
     * Writes the type straight into the record in this cell's context, then notifies both the cell
     * and its line so each redraws.
     */
    public void setAttendanceType(AttendanceType type) {
        getRecord().setAttendanceType(type);
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendanceType"));
        getParentController().fireEvent(new CustomValueChangeEvent(thisController(), "attendanceType"));
        updateView();
    }
    
    private JMenuItem getMenuItem(String text, ImageIcon icon, 
            final AttendanceType type) {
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

    /**
     * @see ish.oncourse.controller.EditController#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof LabelComponent) {
            LabelComponent source = (LabelComponent)evt.getSource();
            logger.debug("Got label event: " + evt.getNewValue() + " for " + source.getClickActionKey());
            if ("newValue".equals(evt.getNewValue())
                    && CHANGE_ACTION.equals(source.getClickActionKey())) {
                //a click cycles Unmarked -> Attended -> Absent without reason -> Unmarked;
                //any other attendance type opens the note sheet
                if (AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON.equals(getRecord().getAttendanceType())) {
                    setAttendanceType(AttendanceType.UNMARKED);
                } else if (AttendanceType.UNMARKED.equals(getRecord().getAttendanceType())) {
                    setAttendanceType(AttendanceType.ATTENDED);
                } else if (AttendanceType.ATTENDED.equals(getRecord().getAttendanceType())) {
                    setAttendanceType(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON);
                } else {
                    // The sheet gets a child context, so its edits reach this cell's context only
                    // when it saves by committing to its parent.
                    new AttendanceNoteController(thisController(), getContext().createChildContext(), getRecord(), true);
                    updateView();
                }
            }
            if ("newValue".equals(evt.getNewValue())
                    && OPEN_SHEET_ACTION.equals(source.getClickActionKey())) {
                // The sheet key opens the note sheet whatever the current type is.
                new AttendanceNoteController(thisController(), getContext().createChildContext(), getRecord(), true);
            }
            if ("newValue-rightclick".equals(evt.getNewValue())
                    && CHANGE_ACTION.equals(source.getClickActionKey())) {
                // A right click shares this cell's own context instead of a child one, so edits
                // made in the sheet go straight into it.
                new AttendanceNoteController(thisController(), getContext(), getRecord(), true);
            }
        }
        super.propertyChange(evt);
    }

    @Override
    public ValidationResult performLocalValidation() {
        // Always returns an empty result, so the cell adds no local validation rules of its own.
        return new ValidationResult();
    }

    /**
     * This controller acts as its own root controller.
     *
     * @see ish.oncourse.controller.EditController#getRootController()
     */
    @Override
    public ViewController getRootController() {
        return this;
    }

    /**
     * Update the view's icons (and maybe other display properties).
     */
    public void updateView() {
        // The icon belongs to the cell, while the percentage and its icon belong to the parent
        // line, since they summarise the whole row.
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendance_icon"));
        thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(), "attendance_percent"));
        thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(), "attendance_percent_icon"));
    }
    
    /**
     * @see ish.oncourse.controller.EditController#cancelEditRecord(boolean)
     */
    @Override
    public boolean cancelEditRecord(boolean showDialog) {
        //cancel edits in the child controllers first
        for (ViewController vc : getChildControllers()) {
            // Child controllers are cancelled without a dialog, and only this cell's own cancel
            // may show one.
            if (vc instanceof EditController) {
                ((EditController)vc).cancelEditRecord(false);
            }
        }
        return super.cancelEditRecord(showDialog);
    }

    /**
     * The cast relies on the cell being built under a student line, as AttendanceController.update
     * does.
     */
    public AttendanceStudentLineController getLineController() {
        return (AttendanceStudentLineController)getParentController();
    }
}
