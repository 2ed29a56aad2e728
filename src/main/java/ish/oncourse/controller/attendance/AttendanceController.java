/*
 * Builds the attendance grid for one course class. It shows a tutor header row and one row per
 * tutor role, then a student header row and one row per successful or queued enrolment, and each
 * row holds a cell controller per session or attendance record. update() disposes the existing
 * child edit controllers, clears the lines and rebuilds everything in name order under a progress
 * overlay. updateView() only asks the existing tutor and student line controllers to refresh,
 * through a foxtrot AsyncTask. The allViewLines list is created in init and handed to every
 * student cell through getAllViewLines.
 */
package ish.oncourse.controller.attendance;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceView;
import ish.view.components.ProgressComponent;
import ish.view.components.Table;
import ish.view.components.ViewLine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

public class AttendanceController extends EditController<CourseClass> {
    
    private static final Logger logger = Logger.getLogger(AttendanceController.class);
    
    /**
     * Student header from the latest rebuild; it is reassigned only when the class has valid
     * enrolments, so otherwise it keeps its earlier value or stays null.
     */
    private AttendanceStudentHeaderController headerController;
    
    /**
     * Shared by every student cell view through getAllViewLines; nothing in this class adds to it.
     */
    private List<ViewLine> allViewLines;
    
    public AttendanceController(ViewController parent, CayenneContext context,
            CourseClass record, boolean isModal) throws IllegalStateException,
            NullPointerException {
        super(parent, context, record, isModal);
    }

    /**
     * @see ish.oncourse.controller.EditController#init()
     */
    @Override
    protected void init() {
        
        // Created before the view and super.init so that getAllViewLines does not return null once
        // init has run.
        allViewLines = new ArrayList<ViewLine>();
        
        AttendanceView attendanceView = new AttendanceView(this);
        setViewPanel(attendanceView, "CONTROL_PANEL_NONE");
        super.init();
    }

    /* (non-Javadoc)
     * @see ish.oncourse.controller.EditController#getPreferenceIdentifier()
     */
    @Override
    public String getPreferenceIdentifier() {
        return "attendance_edit";
    }

    /* (non-Javadoc)
     * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
     */
    @Override
    public void setFrameTitle(ViewController controller) {
        
    }

    /**
     * Holding this controller's monitor keeps two callers of this method from interleaving
     * setRecord and the rebuild; calling update() directly takes no lock.
     */
    public void update(CourseClass cclass) {
        synchronized(this) {
            this.setRecord(cclass);
            update();
        }
    }
    
    /**
     * Rebuild the header, tutor and student lines.
     */
    public void update() {
        // The overlay covers the whole rebuild, and the finally block disposes it even if building
        // a row throws.
        ProgressComponent progress = ProgressComponent.createProgressOverlay(getFrame(), true);
        progress.setText("Updating attendance");
        progress.display();
        try {
        
        // Sorting copies leaves the record's own relationship lists in their order; orderList
        // sorts the given list in place.
        List<CourseClassTutor> tuts = new ArrayList<CourseClassTutor>(getRecord().getTutorRoles());
        Ordering.orderList(tuts, getTutorOrderings());
        
        List<Enrolment> enrolments = new ArrayList<Enrolment>(getRecord().getEnrolments());
        Ordering.orderList(enrolments, getEnrolmentOrderings());
        
        // Numbers the coloured rows; tutor rows count from 1 and the count is reset before the
        // student rows.
        int rowNum = 0;
        // Clears the view before the old controllers are disposed, so no stale line stays visible
        // during the rebuild.
        getEditView().removeAllLines();
        //create the header line and header cell controllers
        if (getRecord() != null) {
            
            //first, remove all child controllers, iterating over a copy of the list
            ArrayList<ViewController> copy = new ArrayList<ViewController>(getChildControllers());
            for (ViewController vc : copy) {
                if (vc instanceof EditController) {
                    ((EditController)vc).dispose();
                }
            }
            
            // The tutor section, including its header, appears only when the class has at least
            // one tutor role.
            if (!tuts.isEmpty()) {
                AttendanceTutorHeaderController tutorHeaderController = new AttendanceTutorHeaderController(thisController(), getContext(), getRecord());                
                getEditView().addLine(tutorHeaderController.getLineView(), tutorHeaderController.getEditView(), null);
                // One header cell per session, in getSessions order; the tutor rows below walk the
                // same list, so their cells line up with these headers.
                for (Session s : getRecord().getSessions()) {
                    AttendanceTutorHeaderCellController aContr = null;
                    aContr = new AttendanceTutorHeaderCellController(tutorHeaderController, getContext(), s);
                    tutorHeaderController.getEditView().add(aContr.getEditView());
                }
                
                CourseClassTutor tutorRole;
                /*
                 * First, sort out the tutor attendances
                 */
                for (Iterator it = tuts.iterator(); it.hasNext();) {
                    AttendanceTutorLineController lineController;
                    tutorRole = (CourseClassTutor)it.next();
                    lineController = new AttendanceTutorLineController(thisController(), getContext(), tutorRole);
                    // Pre-increment makes the first tutor row 1, so with three tutors the rows get
                    // the odd, even, odd colours.
                    getEditView().addLine(lineController.getLineView(), lineController.getEditView(), rowColor(++rowNum));
                    for (Session s : getRecord().getSessions()) {
                        AttendanceTutorCellController aContr = null;
                        TutorAttendance attendance = null;
                        // Finds the first tutor attendance in this session whose role has the same
                        // tutor as this row, comparing tutors rather than roles.
                        List<TutorAttendance> attendances = s.getSessionTutors();
                        if (attendances != null) {
                            touter: for (TutorAttendance ta : attendances) {
                                if (ta.getCourseClassTutor() != null
                                        && ta.getCourseClassTutor().getTutor().equals(tutorRole.getTutor())) {
                                    attendance = ta;
                                    break touter;
                                }
                            }
                        }
                        // A cell is added even when no match was found and attendance is null, so
                        // each tutor row has exactly one cell per session.
                        aContr = new AttendanceTutorCellController(lineController, getContext(), attendance);
                        lineController.getEditView().add(aContr.getEditView());
                    }
                }
            }
            
            Enrolment e;
            // The student section is gated on the valid enrolment count, while rows below are
            // filtered per enrolment by isSuccessfullOrQueued.
            if (getRecord().getValidEnrolmentCount() > 0) {
                headerController = new AttendanceStudentHeaderController(thisController(), getContext(), getRecord());
                getEditView().addLine(headerController.getLineView(), headerController.getEditView(), null);
                
                for (Session s : getRecord().getSessions()) {
                    AttendanceStudentHeaderCellController aContr = null;
                    aContr = new AttendanceStudentHeaderCellController(headerController, getContext(), s);
                    // Unlike the tutor header cells, the student header cells contribute their
                    // line view.
                    headerController.getEditView().add(aContr.getLineView());
                }
                
                // Restarting at 0 means the first student row is always 1 and odd-coloured,
                // however many tutor rows came before.
                rowNum = 0;
                for (Iterator it = enrolments.iterator(); it.hasNext();) {
                    e = (Enrolment) it.next();
                    // Enrolments that are neither successful nor queued get no row.
                    if (e.isSuccessfullOrQueued()) {
                        AttendanceStudentLineController enrContr = new AttendanceStudentLineController(thisController(), getContext(), e);
                        getEditView().addLine(enrContr.getLineView(), enrContr.getEditView(), rowColor(++rowNum));
                        // Student cells follow the enrolment's own attendance list in the order it
                        // returns, not the session list used for tutor rows.
                        for (Iterator i = e.getAttendances().iterator(); i.hasNext();) {
                            AttendanceStudentCellController aContr = null;
                            Attendance attendance = (Attendance) i.next();
                            aContr = new AttendanceStudentCellController(enrContr, getContext(), attendance);
                            enrContr.getEditView().add(aContr.getEditView());
                        }
                    }
                }
            }
        }
        } finally {
            if (progress != null) {
                progress.dispose();
            }
        }
    }

    public void updateView() {
        if (getRecord() != null) {
            // The task is posted to foxtrot; exceptions thrown inside run are logged rather than
            // passed on, and the failure and success callbacks do nothing.
            AsyncWorker.post(new AsyncTask() {
                public Object run() {
                    try {
                        if (getChildControllers() != null) {
                            // Only direct children that are student or tutor line controllers are
                            // refreshed; headers and other children are skipped.
                            for (ViewController vc : getChildControllers()) {
                                if (vc instanceof AttendanceStudentLineController) {
                                    AttendanceStudentLineController alc = (AttendanceStudentLineController)vc;
                                    alc.updateView();
                                }
                                if (vc instanceof AttendanceTutorLineController) {
                                    AttendanceTutorLineController alc = (AttendanceTutorLineController)vc;
                                    alc.updateView();
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.warn("updating view failed", e);
                    }
                    return null;
                }

                public void failure(Throwable throwable) {
                }

                public void success(Object result) {
                }
            });
        }
    }
    
    /**
     * @see ish.oncourse.controller.EditController#getEntityName()
     */
    @Override
    public String getEntityName() {
        return null;
    }

    /**
     * @see ish.oncourse.controller.EditController#getRecordDescription()
     */
    @Override
    public String getRecordDescription() {
        return null;
    }

    /**
     * Even row numbers get the even colour and odd ones the odd colour, so row 2 is even and row 3
     * odd.
     */
    public Color rowColor(int row) {
        Color bg = (row % 2) == 0 ? Table.ROW_BACKGROUND_COLOUR_EVEN: Table.ROW_BACKGROUND_COLOUR_ODD;
        return bg;
    }
    
    /**
     * Sorts by last name ignoring case, then by first name with case, with nulls first. Path
     * exceptions are suppressed so that a tutor with no contact does not abort the sort.
     */
    private List<Ordering> getTutorOrderings() {
        List<Ordering> tutOrderings = new ArrayList<Ordering>();
        
        Ordering o1 = new Ordering("tutor.contact.lastName", SortOrder.ASCENDING_INSENSITIVE);
        o1.setNullSortedFirst(true);
        o1.setPathExceptionSupressed(true);
        
        Ordering o2 = new Ordering("tutor.contact.firstName", SortOrder.ASCENDING);
        o2.setNullSortedFirst(true);
        o2.setPathExceptionSupressed(true);
        
        tutOrderings.add(o1);
        tutOrderings.add(o2);
        
        return tutOrderings;
    }
    
    /**
     * Same rules as the tutor orderings, applied along the student contact path.
     */
    private List<Ordering> getEnrolmentOrderings() {
        List<Ordering> orderings = new ArrayList<Ordering>();
        
        Ordering o1 = new Ordering("student.contact.lastName", SortOrder.ASCENDING_INSENSITIVE);
        o1.setNullSortedFirst(true);
        o1.setPathExceptionSupressed(true);
        
        Ordering o2 = new Ordering("student.contact.firstName", SortOrder.ASCENDING);
        o2.setNullSortedFirst(true);
        o2.setPathExceptionSupressed(true);
        
        orderings.add(o1);
        orderings.add(o2);
        
        return orderings;
    }
    
    public List<ViewLine> getAllViewLines() {
        return allViewLines;
    }
    
    /**
     * @see ish.oncourse.controller.EditController#getEditView()
     */
    @Override
    public AttendanceView getEditView() {
        // The cast holds once init has installed the AttendanceView as the view panel.
        return (AttendanceView)super.getEditView();
    }
}
