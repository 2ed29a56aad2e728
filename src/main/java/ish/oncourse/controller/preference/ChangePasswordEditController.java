package ish.oncourse.controller.preference;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.ChangePasswordEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import org.apache.cayenne.Cayenne;

/**
 * Implements logic for changing the password of the logged in user.
 */

public class ChangePasswordEditController extends ViewController
{

    /**
     * The user entity as loaded into this controller's own context. It is not the object held by
     * the login controller.
     */
    private SystemUser curentUser;

    /**
     * Creates the controller and initializes it.
     */

    public ChangePasswordEditController()
    {
        init();
    }

    @Override
    public void setFrameTitle(ViewController controller)
    {
        getFrame().setTitle("Change password");
    }

    /**
     * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
     */
    @Override
    public String getPreferenceIdentifier()
    {
        return "changePasswordController";
    }

    /**
     * Loads the current user into this controller's context and sets up the
     * view.
     */

    @Override
    protected void init()
    {
        // Re-fetches the logged-in user by primary key into this controller's context. Password
        // edits are then tracked in this context, not in the login controller's copy.
        curentUser = (SystemUser) Cayenne.objectForPK(getContext(), SystemUser.class, LoginController.getCurrentUser().getId());

        setViewPanel(new ChangePasswordEditView(this), "CONTROL_PANEL_EDIT");
        super.init();
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));

    }

    /**
     * Copies the entered password to the user.
     * 
     * @see ViewController#valueChanged(CustomComponentInterface,
     *      Object)
     */
    @Override
    public void valueChanged(CustomComponentInterface source, Object value)
    {
        super.valueChanged(source, value);

        // Any value change, whatever its source, copies the "cleartextpassword" field onto the
        // user. The value must be a String.
        getUser().setClearPassword((String) getValueForKey("cleartextpassword"));
        // validated again now that the user has the password entered
        processValidation();
    }

    /**
     * Extends validation logic to check that an entered password is at least
     * 4 characters long.
     */
    @Override
    public ValidationResult performLocalValidation()
    {
        ValidationResult validationResult = super.performLocalValidation();

        // A null password is never flagged. Otherwise four characters is the minimum, so "abc"
        // fails and "abcd" passes.
        if (getUser().getClearPassword() != null && getUser().getClearPassword().length() < 4)
        {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "cleartextpassword",
                    "You must enter a password that is at least 4 characters long."));
        }

        return validationResult;
    }

    /**
     * @return the currently logged in user.
     */
    public SystemUser getUser()
    {
        return curentUser;
    }
}
