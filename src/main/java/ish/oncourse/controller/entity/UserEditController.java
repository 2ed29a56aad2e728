/*
 * Edits a SystemUser, setting which fields are available from whether the record is new, whether
 * the logged-in user is an admin, and whether users are editing their own record. New users start
 * active and admin. Validation checks that the login is unique regardless of case and that a
 * password of at least 5 characters exists. The change-password button opens a
 * UserPasswordChangeController, which writes the new clear password back onto the user held here.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.UserEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class UserEditController extends EditController<SystemUser> {
    /**
     * Property key of the change-password button; it is used both to send that button access masks
     * and to recognise its action events.
     */
    public static final String CHANGE_PASSWORD_BUTTON_ACTION = "change_password";
    private static Logger logger = Logger.getLogger(UserEditController.class);

    public UserEditController (ViewController parent, CayenneContext context,
                              SystemUser record, Boolean isModal) throws IllegalStateException, NullPointerException {
        super(parent,context,record,isModal);
    }

    @Override
    public Map<String, ?> getChoicesForKey(String key){
        if ("current_role".equals(key))
        {
            // Each call queries every ACLRole in a new dedicated context, keyed by name in query
            // order; if two roles share a name, the later one replaces the earlier.
            Map<String, ACLRole> result = new LinkedHashMap<>();
            CayenneContext cc = ContextManager.getNewDedicatedContext();
            List<ACLRole> roles = cc.performQuery(new SelectQuery(ACLRole.class));
            for (ACLRole role : roles) {
                result.put(role.getName(), role);
            }
            return result;
        }
        return super.getChoicesForKey(key);
    }

    @Override
    public void init () {
        this.keyCode = KeyCode.SYSTEMUSER;
        if (this.isNewRecord())
        {
            // New users default to active and admin, which also sets the current_role mask at 291
            // to 0.
            this.getUser().setIsActive(Boolean.TRUE);
            this.getUser().setIsAdmin(Boolean.TRUE);
        }
        this.setViewPanel(new UserEditView(this), "CONTROL_PANEL_EDIT");

        super.init();

        SystemUser currentUser = LoginController.getCurrentUser();
        //Only Admin user can grant an admin role to other user
        if (!currentUser.getIsAdmin()){
            fireEvent(new AccessRightsChangeEvent(this, "isAdmin", 1));
        }

        // The same admin-to-role mask rule (0 for admins, 4 otherwise) is applied again in
        // valueChanged whenever isAdmin changes.
        if (this.getUser().getIsAdmin()){
            fireEvent(new AccessRightsChangeEvent(this, "current_role", 0));
        }
        else {
            fireEvent(new AccessRightsChangeEvent(this, "current_role", 4));
        }
        
        // A new user sets the password directly through cleartextpassword; an existing user's
        // password is changed through the dialog button instead.
        if (isNewRecord()) {
            fireEvent(new AccessRightsChangeEvent(this, CHANGE_PASSWORD_BUTTON_ACTION,
                                                  0));
            fireEvent(new AccessRightsChangeEvent(this, "cleartextpassword",
                                                  4));
        }
        else {
            fireEvent(new AccessRightsChangeEvent(this, "cleartextpassword",
                                                  0));
            //rules to disable modifying active and administrator roles
            if(Cayenne.intPKForObject(currentUser) == Cayenne.intPKForObject(this.getUser())){
                //Users can't change their own active flag
                fireEvent(new AccessRightsChangeEvent(this, "isActive", 1));
                fireEvent(new AccessRightsChangeEvent(this, CHANGE_PASSWORD_BUTTON_ACTION,
                                                      4));
                if (currentUser.getIsAdmin()){
                    fireEvent(new AccessRightsChangeEvent(this, "isAdmin", 1));
                }
            } else if(currentUser.getIsAdmin()){
                // Admins editing another user get the change-password button; non-admins editing
                // others keep whatever state super.init left.
                fireEvent(new AccessRightsChangeEvent(this, CHANGE_PASSWORD_BUTTON_ACTION,
                                                  4));
            }
        }
    }

    @Override
    public void valueChanged(CustomComponentInterface source,Object value) {
        //we have to distinctly treat if it is admin operation here
        super.valueChanged(source,value);
        // super.valueChanged runs first, so the record already holds the new flag. Without the
        // access-control licence, the flag is forced back to true, a dialog is shown, and a
        // CustomValueChangeEvent is fired for isAdmin. The role mask is then recomputed from the
        // flag as it now stands.
        if("isAdmin".equals(source.getPropertyKey())){
            if(!PreferenceController.getController().getLicenseAccessControl()) {
                this.getUser().setIsAdmin(true);
                this.getFrame().createModalDialog("The access rights feature is not available in this version of onCourse. Please contact Acme Software to have this feature enabled.");
                fireEvent(new CustomValueChangeEvent(this,"isAdmin"));
            } 
            if(this.getUser().getIsAdmin()){
                fireEvent(new AccessRightsChangeEvent(this, "current_role", 0));
            }
            else {
                fireEvent(new AccessRightsChangeEvent(this, "current_role", 4));
            }
        }
    }

    /**
     * Returns the user being edited.
     */
    public SystemUser getUser() {
	return super.getRecord();
    }
    
    /**
     * Returns the entity name.
     */
    @Override
    public String getEntityName() {
        return "User";
    }
    @Override
    public String getRecordDescription() {
	return this.getUser().getLogin();
    }
    
    /**
     * Convenience method to determine if the loaded record is for the current user.
     */
    public boolean isCurrentUser() {
	// Compares ObjectIds, whereas init compares integer primary keys.
	return this.getUser().getObjectId().equals(LoginController.getCurrentUser().getObjectId());
    }


    @Override
    public ValidationResult performLocalValidation(){
        ValidationResult validationResult = super.performLocalValidation();
        // An empty or null login is not checked; otherwise a case-insensitive match in the
        // record's context fails when it finds two or more users, or one user that is not this
        // record.
        if (getUser().getLogin() != null && !getUser().getLogin().equals(""))
        {
            Expression qual = ExpressionFactory.likeIgnoreCaseExp("login", getUser().getLogin());
            SelectQuery query = new SelectQuery(SystemUser.class, qual);
            List<SystemUser> users = this.getContext().performQuery(query);
            if (users.size() > 1 || (users.size() == 1 && users.get(0) != getUser()) )
                validationResult.addFailure(new ValidationFailure(this,"login","This login name exists already."));
        }

        //The password cannot be null when creating a new user.
        // The password too needs to be at least 5 characters long
        if (getUser().getPassword() == null || ( getUser().getClearPassword() != null && getUser().getClearPassword().length() < 5))
            validationResult.addFailure(ValidationFailure.validationFailure(this,"cleartextpassword","You must enter a password that is at least 5 characters long."));

        return validationResult;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof CustomComponent) {
            CustomComponent c = (CustomComponent) e.getSource();
            // Opening the dialog does not stop the event, since super.actionPerformed runs for
            // every event.
            if (CHANGE_PASSWORD_BUTTON_ACTION.equals(c.getPropertyKey())) {
               new UserPasswordChangeController(this);
            }
        }
        super.actionPerformed(e);
    }

}
