/*
 * Edits one attendance record's type, duration and note in a sheet, and can apply those values to
 * a batch of records. init shows a single-record view, or a warning view when its parent is a
 * MultiAttendanceController that supplies a non-empty list. On save, actionPerformed copies the
 * values onto each other record, lets the base class handle the event, and then refreshes
 * whichever grid controller sits two levels up. commitChanges only pushes the context into its
 * parent before closing. Validation demands a note whenever the type is absent with reason.
 */
package ish.oncourse.controller.attendance;

import ish.common.types.AttendanceType;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceNote;
import ish.util.DateTimeFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class AttendanceNoteController extends EditController<Attendance> {

    private static final Logger logger = Logger.getLogger(AttendanceNoteController.class);
    /**
     * Click-action key of the label that opens the attendance type popup in propertyChange.
     */
    public static String CHANGE_ATTENDANCE_ACTION = "note_change_attendance";

    /**
     * Records to update together, taken from a MultiAttendanceController parent; null for any
     * other parent, and an empty list is treated like a single edit.
     */
    private List<Attendance> attendances;
    /**
     * Wording from the batch parent that is put into the warning text.
     */
    private String multiType;

    public AttendanceNoteController(ViewController parent, CayenneContext context,
                                    Attendance record, boolean isModal) throws IllegalStateException,
            NullPointerException {
        super(parent, context, record, isModal);
    }

    /**
     * @see ish.oncourse.controller.EditController#init()
     */
    @Override
    protected void init() {
        // Only a MultiAttendanceController parent switches this sheet into batch mode.
        if (getParentController() instanceof MultiAttendanceController)
        {
            attendances = ((MultiAttendanceController) getParentController()).getAttendancesToUpdate();
            multiType = ((MultiAttendanceController) getParentController()).multipleUpdateMessage();
        }

        if (attendances == null || attendances.isEmpty())
        {
            AttendanceNote view = new AttendanceNote(this);
            setViewPanel(view, "CONTROL_PANEL_EDIT");
        }
        else
        {
            // The count comes from the list, so a batch of 3 records ends the warning with "(3
            // records)".
            String warning = "The following values will be applied to <strong>all</strong> " + multiType + ".<br/>" +
                    "(" + attendances.size() + " records)";
            AttendanceNote view = new AttendanceNote(this, warning);
            setViewPanel(view, "CONTROL_PANEL_EDIT");
        }

        super.init();

        // reset the access rights of the next/prev buttons
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));

        // Runs last so that duration editability and the displayed values match the record from
        // the first frame.
        updateView();
    }

    @Override
    public void setDefaultButton() {
        // Makes the save control the frame's default button.
        fireEvent(new CustomPropertyChangeEvent(this,
                "CONTROL_PANEL_SAVE_PROPERTY",
                "default_button_changed", getFrame()));
    }

    /**
     * @see ish.oncourse.controller.EditController#getPreferenceIdentifier()
     */
    @Override
    public String getPreferenceIdentifier() {
        return "attendance_note_edit";
    }

    /**
     * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
     */
    @Override
    public void setFrameTitle(ViewController controller) {
        getFrame().setTitle("Attendance");
    }

    /**
     * Use DateTimeFormatter for dates.
     *
     * @see ish.oncourse.controller.EditController#getFormatterForKey(java.lang.String)
     */
    @Override
    public DefaultFormatter getFormatterForKey(String key) {
        // Both time fields get a new DateTimeFormatter on every call; any other key uses the base
        // formatter.
        if ("attendedFrom".equals(key) || "attendedUntil".equals(key)) {
            return new DateTimeFormatter();
        } else {
            return super.getFormatterForKey(key);
        }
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
        return "Attendance Note";
    }

    /**
     * Commit changes to the parent context and close.
     *
     * @see ish.oncourse.controller.EditController#commitChanges(boolean, ish.view.components.ProgressComponent)
     */
    @Override
    public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {
        // Nothing reaches the database here: both arguments are ignored, the parent context keeps
        // the changes until it commits itself, and the method always returns true.
        getContext().commitChangesToParent();
        dispose();
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The batch branch runs only for the save control, and only when a non-empty list came
        // from a batch parent.
        if (e.getSource() instanceof CustomComponent)
        {
            CustomComponent c = (CustomComponent) e.getSource();
            // this is the one for multiple updates - apply to the list
            if (c.getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY") && attendances != null && !attendances.isEmpty())
            {
                logger.warn("Setting multiple attendances to " + getRecord().getAttendanceType());
                for (Attendance attendance : attendances)
                {
                    // The edited record already holds the new values, and skipping it keeps its
                    // note from being appended twice.
                    if (attendance.equals(getRecord()))
                    {
                        continue;
                    }

                    attendance.setAttendanceType(getRecord().getAttendanceType());
                    // Duration is copied only for partial attendance with a duration set;
                    // otherwise each target keeps its own duration.
                    if (getRecord().getDurationMinutes() != null && AttendanceType.PARTIAL.equals(getRecord().getAttendanceType()))
                    {
                        attendance.setDurationMinutes(getRecord().getDurationMinutes());
                    }
                    // The note is appended, not replaced: an existing "late" plus the new "left
                    // early" gives "late\nleft early", and a null existing note gives just "left
                    // early".
                    if (getRecord().getNote() != null)
                    {
                        String note = attendance.getNote();
                        if (note == null)
                        {
                            note = "";
                        }
                        else
                        {
                            note += "\n";
                        }
                        attendance.setNote(note + getRecord().getNote());
                    }
                }
                ((MultiAttendanceController) getParentController()).attendanceController().updateView();
            }
        }

        // After the base class handles the event, the refresh goes to the grandparent controller.
        // A student header grandparent passes it up one more level to the whole grid, and any
        // other grandparent is only logged.
        super.actionPerformed(e);
        if (getParentController().getParentController() instanceof AttendanceStudentLineController)
        {
            ((AttendanceStudentLineController) getParentController().getParentController()).updateView();
        }
        else if (getParentController().getParentController() instanceof AttendanceController)
        {
            ((AttendanceController) getParentController().getParentController()).updateView();
        }
        else if (getParentController().getParentController() instanceof AttendanceStudentHeaderController)
        {
            ((AttendanceController) getParentController().getParentController().getParentController()).updateView();
        }
        else
        {
            logger.warn("Unrecognised event " + e + " from " + e.getSource());
        }
    }

    /**
     * Refreshes the bound components and re-validates at once, so choosing absent with reason
     * without a note flags the note field right away.
     */
    public void setAttendanceType(AttendanceType type) {
        if (getRecord() != null) {
            getRecord().setAttendanceType(type);
        }
        updateView();
        refreshCustomComponents(getEditView());
        processValidation();
    }

    /**
     * Labels the item with the type's own text and applies that type when it is chosen.
     */
    private JMenuItem getMenuItem(ImageIcon icon, final AttendanceType type) {
        JMenuItem result = new JMenuItem();
        result.setText(type.toString());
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
        if (evt.getSource() instanceof LabelComponent)
        {
            LabelComponent source = (LabelComponent) evt.getSource();
            // Only a click on the change label opens the menu; the disabled first item serves as a
            // title, and the menu opens just below the label.
            if ("newValue".equals(evt.getNewValue()) && CHANGE_ATTENDANCE_ACTION.equals(source.getClickActionKey())) {
                //show the popup menu
                PopupMenu popup = new PopupMenu(getFrame());
                JMenuItem header = new JMenuItem("mark attendance for this student as...");
                header.setEnabled(false);
                popup.add(header);
                popup.add(getMenuItem(Attendance.ATTENDED, AttendanceType.ATTENDED));
                popup.add(getMenuItem(Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
                popup.add(getMenuItem(Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
                popup.add(getMenuItem(Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
                popup.add(getMenuItem(Attendance.NOT_MARKED, AttendanceType.UNMARKED));
                popup.show(source, 0, source.getHeight());
            }
        }
        // The base class gets every property change, whether or not a menu was shown.
        super.propertyChange(evt);
    }

    /**
     * Update the view's icons (and maybe other display properties).
     */
    public void updateView() {
        ((AttendanceNote) getEditView()).setDurationEditable(AttendanceType.PARTIAL.equals(getRecord().getAttendanceType()));
        // These four events make the components bound to the icon, type, note and duration keys
        // reread the record.
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendance_icon"));
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendanceType"));
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "note"));
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "durationMinutes"));
    }

    @Override
    public boolean cancelEditRecord(boolean showDialog) {
        // The sheet closes only when it is modal, no dialog is shown whatever showDialog says, and
        // the method always reports success.
        if (isModal()) {
            dispose();
        }
        return true;
    }

    @Override
    public ValidationResult performLocalValidation() {
        ValidationResult result = super.performLocalValidation();
        // Absent with reason passes only when has_note reports a note, otherwise the failure is
        // attached to the note field.
        if (AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(getRecord().getAttendanceType()) &&
                Attendance.NO_NOTE.equals(getRecord().getValueForKey("has_note"))) {
            result.addFailure(
                    ValidationFailure.validationFailure(this,
                            "note",
                            "You must enter an explanation for a student marked as 'Absent with reason.'")
            );
        }
        return result;
    }
}
