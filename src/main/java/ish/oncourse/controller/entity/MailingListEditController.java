/*
 * Edits a Tag that acts as a mailing list and shows how many people are subscribed to it. The
 * subscriber sentence is stored under USER_COUNT and announced with a CustomValueChangeEvent,
 * which lets the view refresh it. It is recomputed in the background after init and again on every
 * recordChanged.
 */
package ish.oncourse.controller.entity;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.common.types.KeyCode;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.MailingListEditView;

import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Edit controller for mailing list entity.
 */
public class MailingListEditController extends EditController<Tag> {

    /**
     * The key under which the subscriber sentence is stored and reported in change events; a null
     * value means no text.
     */
    public static final String USER_COUNT = "user_count";

    private static Logger logger = Logger.getLogger(MailingListEditController.class);

    public MailingListEditController(ViewController parent,
                                     CayenneContext context, Tag record,
                                     Boolean isModal)
            throws IllegalStateException, NullPointerException {
        super(parent, context, record, isModal);
    }

    public void init() {
        super.keyCode = KeyCode.MAILING_LIST;
        // The value is cleared before the view is built, so the view starts empty until the
        // background count arrives.
        setValueForKey(USER_COUNT, null);
        setViewPanel(new MailingListEditView(this), "CONTROL_PANEL_EDIT");
        super.init();
        // Runs after super.init, so the record and view are fully set up before the count query
        // reads getRecord().
        updateUsersCount(false);
    }

    public Tag getRecord() {
        return (Tag) super.getRecord();
    }

    @Override
    public void recordChanged() {
        super.recordChanged();
        updateUsersCount(false);
    }

    @Override
    public String getEntityName() {
        return "Mailing List";
    }

    @Override
    public String getRecordDescription() {
        return getRecord().getName();
    }

    private void updateUsersCount(boolean reset) {

        // A new, unsaved record has no tag relations to count, so USER_COUNT keeps its current
        // value and no event is fired.
        if (isNewRecord()) {
            return;
        }

        // With reset set, the text is cleared and the view is notified at once, on the calling
        // thread, instead of running a query.
        if (reset) {
            setValueForKey(USER_COUNT, null);
            fireEvent(new CustomValueChangeEvent(this, USER_COUNT, getValueForKey(USER_COUNT),true));
        } else {

            // AsyncWorker runs this task off the event thread and returns immediately; any outcome
            // is handled inside run, which is why success and failure are empty.
            AsyncWorker.post(new AsyncTask() {
                public Object run() {
                    try {
                        Expression e = ExpressionFactory.matchExp("tag", getRecord()).andExp(
                                ExpressionFactory.inExp("entityIdentifier", TaggableClasses.CONTACT,
                                        TaggableClasses.TUTOR, TaggableClasses.STUDENT));

                        if (e == null) {
                            setValueForKey(USER_COUNT, null);
                        } else {
                            SelectQuery q = new SelectQuery(TagRelation.class, e);
                            // With a page size of 1, Cayenne returns a paginated list whose size()
                            // is the full match count while resolving only the first object, so
                            // counting does not load every relation.
                            q.setPageSize(1);
                            List<Student> l = getContext().performQuery(q);
                            // Grammar follows the count: 1 gives "There is 1 user subscribed to
                            // this mailing list.", and 3 gives "There are 3 users subscribed to
                            // this mailing list."
                            setValueForKey(USER_COUNT, "There " + (l.size() == 1 ? "is " : "are ") + l.size()
                                    + " user" + (l.size() == 1 ? "" : "s") + " subscribed to this mailing list.");
                        }

                        fireEvent(new CustomValueChangeEvent(this, USER_COUNT, getValueForKey(USER_COUNT),true));

                    } catch (Exception e) {
                        // Any failure in the query is only logged, and no change event is fired in
                        // that case.
                        logger.error("data could not be saved", e);
                    }
                    return null;
                }

                public void success(Object result) {
                }

                public void failure(Throwable arg0) {
                }
            });
        }
    }
}
