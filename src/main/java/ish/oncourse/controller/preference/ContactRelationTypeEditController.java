package ish.oncourse.controller.preference;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.ContactRelationTypeEditView;

import org.apache.log4j.Logger;

/**
 * The controller which handles editing a contact relationship types control
 * panel.
 * 
 */
public class ContactRelationTypeEditController extends EditController<ContactRelationType>
{
    private static final Logger logger = Logger.getLogger(ContactRelationTypeEditController.class);

    /**
     * Constructor for editing a contact relationship type.
     */
    public ContactRelationTypeEditController(ViewController parent, CayenneContext context, ContactRelationType record, Boolean isModal)
            throws IllegalStateException, NullPointerException
    {
        super(parent, context, record, isModal);
    }

    /**
     * Initializes the receiver using the context and record and adding the
     * protected parent reference
     */
    @Override
    public void init()
    {
        // Security Access Keycode
        keyCode = KeyCode.GENERAL_PREFERENCES;

        setViewPanel(new ContactRelationTypeEditView(this), "CONTROL_PANEL_EDIT");

        super.init();
    }

    /**
     * Returns the entity name.
     */
    @Override
    public String getEntityName()
    {
        // The name is returned without spaces, unlike the readable description below.
        return "ContactRelationType";
    }

    /**
     * Returns a record description.
     */
    @Override
    public String getRecordDescription()
    {
        return "Contact relatioship type";
    }
}
