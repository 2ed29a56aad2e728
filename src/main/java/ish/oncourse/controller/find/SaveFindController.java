/*
 * Saves the find expression handed to the constructor as a new SavedFind, taking a name and a
 * private flag from a sheet. init makes the find private by default, wires the view's listeners
 * and validates before showing the sheet. performLocalValidation rejects blank or already used
 * names and switches the save action's access right to match. Saving creates and commits the
 * record; then, as with cancelling, this controller is detached from its parent and the sheet is
 * handed back to a parent FindController.
 */
package ish.oncourse.controller.find;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.SaveFindView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.CayenneContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SaveFindController extends ViewController {

	private static final Logger logger = Logger.getLogger(SaveFindController.class);
		
	public static final String FIND_NAME = "find_name";
	public static final String PRIVATE_FIND = "find_private";
	public static final String ACTION_SAVE = "save_action";
	public static final String ACTION_CANCEL = "cancel_action";
	
	
	//the current expression to be saved
	private String findString;

	public SaveFindController(ViewController controller, String findString) {
		super(controller);
		if (logger.isDebugEnabled()) {
			logger.debug("SavedFindController <init>");
		}
		this.findString = findString;
		init();
	}

	@Override
	protected void init() {
		
		// The private flag defaults to true before the view is built, and the event is fired so
		// listeners see that initial value.
		this.setValueForKey(PRIVATE_FIND, Boolean.TRUE);
		setViewPanel(new SaveFindView(this), "CONTROL_PANEL_NONE");
		
		ViewUtils.registerCustomListeners(getEditView(), this);
		fireEvent(new CustomValueChangeEvent(this, PRIVATE_FIND));
		processValidation();
		
		getFrame().createSheet(getEditView());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof CustomComponent) {
			CustomComponent c = (CustomComponent) e.getSource();
			if (ACTION_SAVE.equals(c.getPropertyKey())) {
				// The record is created in this controller's context, which is cast to
				// CayenneContext. The created and modified times come from two separate Date
				// calls.
				SavedFind sf = ((CayenneContext) getContext()).newObject(SavedFind.class);
				sf.setExpressionString(findString);
				sf.setName((String) this.getValueForKey(FIND_NAME));
				sf.setCreatedOn(new Date());
				sf.setModifiedOn(new Date());
				// The ListController is the grandparent when this is opened from a FindController,
				// otherwise the parent, the same lookup the saved-find manager uses.
				if (this.getParentController() instanceof FindController) {
					sf.setTableName(((ListController) this.getParentController().getParentController()).getEntityName());
				} else {
					sf.setTableName(((ListController) this.getParentController()).getEntityName());
				}
				// A private find is owned by the current user, who is brought into this context
				// with localObject. A public find keeps no owner, which is how the list query's
				// null systemUser match treats it as shared.
				if (((Boolean) this.getValueForKey(PRIVATE_FIND)).booleanValue()) {
					sf.setSystemUser((SystemUser) this.getContext().localObject(LoginController.getCurrentUser()));
				}
				this.getContext().commitChanges();
				this.getParentController().removeChild(this);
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
				
			} else if (ACTION_CANCEL.equals(c.getPropertyKey())) {
				// Cancelling creates no record; it only detaches this controller and restores the
				// sheet the same way as after a save.
				this.getParentController().removeChild(this);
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
				
			} else {
				super.actionPerformed(e);
			}
		}
	}
	
	
	@Override
	protected ValidationResult performLocalValidation() {
        ValidationResult vr = super.performLocalValidation();
        // A missing or blank name fails, whether null, empty or whitespace only; the key is the
        // same string as FIND_NAME.
        if (this.getValueForKey("find_name") == null || StringUtils.isBlank(this.getValueForKey("find_name").toString())) {
			vr.addFailure(new ValidationFailure(this, "find_name", "No name entered" ));
		} else {
	        
			// The duplicate check matches the exact name among shared finds and the current user's
			// own. It has no table-name filter, so a name used for one entity's finds also blocks
			// that name on another entity.
			Expression exp = ExpressionFactory.matchExp("name", this.getValueForKey("find_name").toString());
			exp = exp.andExp(ExpressionFactory.matchExp("systemUser", null).orExp(ExpressionFactory.matchExp("systemUser", LoginController.getCurrentUser())));
			SelectQuery sq = new SelectQuery(SavedFind.class, exp);
	        @SuppressWarnings("unchecked")
	        List<SavedFind> list = (List<SavedFind>) this.getContext().performQuery(sq);
	        if ((list != null) && (list.size() > 0)) {
	        	vr.addFailure(new ValidationFailure(this, "find_name", "Entered name is already in use" ));	
	        }
		}		
		// Each validation sets the save action's access right from the outcome: one value while
		// failures exist, another once the name is valid.
		if (vr.hasFailures()) {
			fireEvent(new AccessRightsChangeEvent(this, ACTION_SAVE, 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, ACTION_SAVE, 4));
		}
		return vr;
	}
	

	/**
	 * Overrides superclass to do nothing.
	 * Our title is fixed and should not be changed when other controllers get
	 * focus. 
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse
	 * .controller.ViewController)
	 */
	@Override
	public void setFrameTitle(ViewController controller) {
		// don't change title
	}

	
	/**
	 * Overrides superclass to return a constant String.
	 * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "save_find";
	}
	


	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
	}

}
