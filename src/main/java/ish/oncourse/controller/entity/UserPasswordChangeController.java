/*
 * A dialog opened from a UserEditController that collects a new password typed twice. Both entries
 * are kept as strings that are never null, and validation reports only the first problem: too
 * short, not re-entered, or not matching. Save copies the first entry onto the parent's user as
 * its clear password and disposes the dialog; cancel only disposes it. The constructor calls init
 * itself, so building the controller sets up its view.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.UserPasswordChangeView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;

import java.awt.event.ActionEvent;

public class UserPasswordChangeController extends ViewController {
    public static final String PASSWORD1 = "password1";
    public static final String PASSWORD2 = "password2";

    /**
     * Start empty, and setValueForKey replaces any non-string value with "", so the length checks
     * never meet null.
     */
    private String password1 = "";
    private String password2 = "";

    public UserPasswordChangeController(UserEditController parent) {
        // Shares the parent's context, so the password is set on the same user object the parent
        // edits.
        super(parent, true, parent.getContext());
        this.init();
    }

    @Override
    public void setFrameTitle(ViewController controller) {

    }

    @Override
    public String getPreferenceIdentifier() {
        return "user_pass_change";
    }

    @Override
    public void init () {
        this.setViewPanel(new UserPasswordChangeView(this), "CONTROL_PANEL_EDIT");

        super.init();

        // Both navigation controls get mask 0 in this dialog.
        fireEvent(new AccessRightsChangeEvent(this,
                                              "CONTROL_PANEL_PREV_PROPERTY",
                                              0));

        fireEvent(new AccessRightsChangeEvent(this,
                                              "CONTROL_PANEL_NEXT_PROPERTY",
                                              0));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() instanceof CustomComponent) {
            CustomComponent c = (CustomComponent) evt.getSource();
            if (c.getPropertyKey().equals("CONTROL_PANEL_CANCEL_PROPERTY")) {
                this.dispose();
            }
            else if (c.getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")) {
                ((UserEditController) this.getParentController()).getUser().setClearPassword(password1);
                this.dispose();
            }           
        }
    }

    @Override
    protected ValidationResult performLocalValidation()      {
        ValidationResult vr = super.performLocalValidation();
        
        // Checks run in order and stop at the first failure: "abc" fails on length, "abcd" with an
        // empty second entry asks for re-entry, and "abcd" with "abce" reports a mismatch.
        if (password1.length() < 4) {
            vr.addFailure(ValidationFailure.validationFailure(this,PASSWORD1,
                "You must enter a password that is at least 4 characters long."));
        } else if (password2.length() < 1) {
            vr.addFailure(ValidationFailure.validationFailure(this,PASSWORD2,
                "You must re-enter a password."));
        } else if (!password1.equals(password2)) {
            vr.addFailure(ValidationFailure.validationFailure(this, PASSWORD2, 
                    "The passwords do not match"));
        }

        return vr;
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // The field is updated before super.setValueForKey runs; other keys are only passed to the
        // superclass.
        if (PASSWORD1.equals(key)) {
            if (value instanceof String) {
                password1 = (String) value;
            } else {
                password1 = "";
            }
        } else if  (PASSWORD2.equals(key)) {
            if (value instanceof String) {
                password2 = (String) value;
            } else {
                password2 = "";
            }
        }

        super.setValueForKey(key, value);
    }
}
