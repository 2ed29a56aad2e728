/*
 * Shows the saved finds available for the current list entity in a sheet, and deletes them on
 * request. getValueForKey supplies the list for the LIST key by querying saved finds that are
 * either shared or owned by the logged-in user. propertyChange handles a remove request by
 * validating, deleting and committing, then firing a "list" change so the view asks for the list
 * again. The OK action closes this sheet and, when the parent is a FindController, reopens the
 * parent's sheet.
 */
package ish.oncourse.controller.find;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.ManageSavedFindView;
import ish.view.components.CustomComponent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class ManageSavedFindController extends ViewController {

	
	private static final Logger logger = Logger.getLogger(ManageSavedFindController.class);
	
	public static final String LIST = "list";
	public static final String ACTION_OK = "ok_action";
	public static final String MESSAGE = "message";
	

	public ManageSavedFindController(ViewController controller) {
		super(controller);
		if (logger.isDebugEnabled()) {
			logger.debug("instantiating ManageSavedFindController");
		}
		init();
	}

	@Override
	public void init() {
		// The view panel is installed before super.init, and the sheet is created only after the
		// edit view has been sized and made visible.
		setViewPanel(new ManageSavedFindView(this), "CONTROL_PANEL_NONE");
		super.init();
		this.getEditView().setMinimumSize(new Dimension(300, 300));
		this.getEditView().setVisible(true);
		this.getFrame().createSheet(this.getEditView());
		this.setValueForKey(MESSAGE, "");
	}

	@Override
	public Object getValueForKey(String key) {
		if (LIST.equals(key)) {
			
			String entityname = "";
			// When opened from a FindController, the ListController is the grandparent. Otherwise
			// the parent itself must be a ListController, or the cast throws ClassCastException.
			if (this.getParentController() instanceof FindController) {
				entityname = ((ListController) this.getParentController().getParentController()).getEntityName();
			} else {
				entityname = ((ListController) this.getParentController()).getEntityName();
			}
			
			// Built up as (systemUser is null OR systemUser is the current user) AND tableName
			// matches, so both shared finds with no owner and the user's private finds for this
			// entity are listed.
			Expression ex = ExpressionFactory.matchExp("systemUser",
					null);			
			ex = ex.orExp(ExpressionFactory.matchExp("systemUser",
					LoginController.getCurrentUser()));
			ex = ex
					.andExp(ExpressionFactory.matchExp("tableName", entityname));

			@SuppressWarnings("unchecked")
			List<SavedFind> results = getContext().performQuery(
					new SelectQuery(SavedFind.class, ex));
			
			// keep only committed or modified records
			Iterator<SavedFind> it = results.iterator();
			List listForDelete = new ArrayList();
			// Any match whose persistence state is neither COMMITTED nor MODIFIED is collected and
			// removed after the loop. For example, of three matches with one in state DELETED, two
			// are returned.
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof PersistentObject
						&& ((PersistentObject) obj).getPersistenceState() != PersistenceState.COMMITTED
						&& ((PersistentObject) obj).getPersistenceState() != PersistenceState.MODIFIED) {

					listForDelete.add(obj);
				}
			}
			results.removeAll(listForDelete);
			
			return results;
		} else {
			return super.getValueForKey(key);
		}
	}
	
	@Override
	public void setFrameTitle(ViewController controller) {
		// don't change title
	}

	@Override
	public String getPreferenceIdentifier() {
		return "find_manage";
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof CustomComponent) {
			CustomComponent c = (CustomComponent) e.getSource();
			if (ACTION_OK.equals(c.getPropertyKey())) {
				// The sheet swap runs through AsyncWorker.post; success and failure do nothing
				// with the result or with a thrown error.
				AsyncWorker.post(new AsyncTask() {
					public Object run() {
						getFrame().removeSheet();
						// Create the sheet on parent controller, if it is a FindController
						if (getParentController() instanceof FindController) {
							getParentController().getFrame().createSheet(getParentController().getEditView());
						}
						return null;
					}
					public void success(Object result) {
					}
					public void failure(Throwable throwable) {
					}
				});	
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
			        
		if ("REMOVE_RECORDS_ACTION".equals(evt.getPropertyName())) {
			this.setValueForKey(MESSAGE, "");
			// The event's new value is the record to delete, and it must be a PersistentObject or
			// the cast throws.
			PersistentObject recordToBeDeleted = (PersistentObject) evt.getNewValue();
			
			ValidationResult vr = new ValidationResult();
			recordToBeDeleted.validateForDelete(vr);
			// Check for errors and prohibitions regarding deleting of records		
			if (vr.hasFailures()) {
				// Only the first validation failure is shown, and the "message" event makes the
				// view re-read MESSAGE.
				this.setValueForKey(MESSAGE, ((ValidationFailure) vr.getFailures().get(0)).getError());		
				fireEvent(new CustomValueChangeEvent(this, "message"));
			} else {
				// The deletion is committed at once, and the "list" event makes the view fetch
				// LIST again so the removed find drops out.
				this.getContext().deleteObjects(new PersistentObject[] {recordToBeDeleted});
				this.getContext().commitChanges();
				fireEvent(new CustomValueChangeEvent(this, "list"));
			}	
		} else {
			super.propertyChange(evt);
		}
	}
}
