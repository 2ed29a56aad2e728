/*
 * Handles one row of the role editor: each row edits the bit mask of a single ACLAccessKey through
 * five checkboxes. The mask bits are view 1, create 2, edit 4, delete 8 and print 16, and
 * getValueForKey and setValueForKey translate between checkboxes and bits. Setting a box also
 * applies dependent rules, both within the row and on sibling keys of the same role, then asks the
 * parent ACLRoleEditController to refresh those siblings' rows. The parent must be that class,
 * because the code casts to it.
 */
package ish.oncourse.controller.preference;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.ACLRoleKeyLineView;
import ish.view.ViewUtils;
import ish.view.components.CustomComponentInterface;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.PersistenceState;
import org.apache.log4j.Logger;

@SuppressWarnings("rawtypes")
public class ACLRoleKeyLineController extends EditController<ACLAccessKey> {

	private static Logger logger = Logger.getLogger(ACLRoleKeyLineController.class);

	/**
	 * These names act both as view component keys and as the keys that the role editor passes to
	 * hide or relabel boxes.
	 */
	public static final String CHECKBOX_VIEW = "cb_view";
	public static final String CHECKBOX_EDIT = "cb_edit";
	public static final String CHECKBOX_CREATE = "cb_create";
	public static final String CHECKBOX_DELETE = "cb_delete";
	public static final String CHECKBOX_PRINT = "cb_print";
	
	public ACLRoleKeyLineController(ViewController parent, CayenneContext context, ACLAccessKey record, boolean isModal) throws IllegalStateException,
	NullPointerException {
		super(parent, context, record, false);
	}

	/**
	 * Called by the role editor for each entry in its disabled list, before the line is added to
	 * the view.
	 */
	public void hideCheckbox(String which) {
		fireEvent(new AccessRightsChangeEvent(this, which, 0));
	}
	
	/**
	 * The edit view's layout must be a MigLayout or the cast throws. Hidemode 0 makes MigLayout
	 * lay out invisible components as if they were visible.
	 */
	public void removePlaceholders() {
		((MigLayout) getEditView().getLayout()).setLayoutConstraints("wrap 6, hidemode 0");
		getEditView().doLayout();
	}
	
	/**
	 * Fires a label_changed property event carrying the new text for the named box.
	 */
	public void renameCheckBox(String which, String newText) {
		fireEvent(new CustomPropertyChangeEvent(this, which, "label_changed", newText));
	}
	
	@Override
	public void init() {
		setViewPanel(new ACLRoleKeyLineView(this), "CONTROL_PANEL_NONE");
		ViewUtils.registerCustomListeners(this.getEditView(), this);
		
		// validation failures are ignored while initialising
		try {
			this.processValidation();
		} catch (Exception e) {}
		
		// These codes match the bits that getValueForKey reads for each box.
		setEnabled(CHECKBOX_VIEW, 1);
		setEnabled(CHECKBOX_EDIT, 4);
		setEnabled(CHECKBOX_CREATE, 2);
		setEnabled(CHECKBOX_DELETE, 8);
		setEnabled(CHECKBOX_PRINT, 16);
		
		refreshCustomComponents();
	}
	
	/**
	 * Fires an AccessRightsChangeEvent with value 1 when the bit is in the key code's
	 * always-allowed or never-allowed mask. For example, with an always-allowed mask of 5, code 4
	 * gives 5 & 4 = 4 > 0, so the edit box gets the event, while code 2 gives 0 and no event
	 * fires.
	 */
	private void setEnabled(String key, int code) {
		if (((getRecord().getKeycode().getAlwaysAllowedMask() & code) > 0) || ((getRecord().getKeycode().getNeverAllowedMask() & code) > 0)) {
			fireEvent(new AccessRightsChangeEvent(this, key, 1));
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// Each box key maps to a Boolean read from its bit; any other key falls through to the
		// base class.
		if (CHECKBOX_VIEW.equals(key))
			return (getRecord().getMask() & 1) > 0;
		else if (CHECKBOX_EDIT.equals(key))
			return (getRecord().getMask() & 4) > 0;
		else if (CHECKBOX_CREATE.equals(key))
			return (getRecord().getMask() & 2) > 0;
		else if (CHECKBOX_DELETE.equals(key))
			return (getRecord().getMask() & 8) > 0;
		else if (CHECKBOX_PRINT.equals(key))
			return (getRecord().getMask() & 16) > 0;

		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// Unchecking view clears the whole mask to 0 and redraws the other four boxes, so no right
		// survives without view.
		if (CHECKBOX_VIEW.equals(key)) {
			if (Boolean.TRUE.equals(value)) {
				getRecord().setMask(getRecord().getMask() | 1);
			} else {
				getRecord().setMask(0);
				fireEvent(new CustomValueChangeEvent(this, CHECKBOX_EDIT));
				fireEvent(new CustomValueChangeEvent(this, CHECKBOX_CREATE));
				fireEvent(new CustomValueChangeEvent(this, CHECKBOX_DELETE));
				fireEvent(new CustomValueChangeEvent(this, CHECKBOX_PRINT));
			}
		} else if (CHECKBOX_EDIT.equals(key)) {
			// Edit implies view. If view was off, bit 1 is added and the view box is redrawn.
			if (Boolean.TRUE.equals(value)) {
				getRecord().setMask(getRecord().getMask() | 4);
				if ((getValueForKey(CHECKBOX_VIEW) == null) || (Boolean.FALSE.equals(getValueForKey(CHECKBOX_VIEW)))) {
					getRecord().setMask(getRecord().getMask() | 1);
					fireEvent(new CustomValueChangeEvent(this, CHECKBOX_VIEW));
				}
			} else {
				// For example, mask 7 (view, create, edit) minus 4 gives 3. Since create is still
				// set, subtracting 2 gives 1, so only view remains, because create is not kept
				// without edit.
				getRecord().setMask(getRecord().getMask() - 4);
				if (getValueForKey(CHECKBOX_CREATE) != null && Boolean.TRUE.equals(getValueForKey(CHECKBOX_CREATE))) {
					getRecord().setMask(getRecord().getMask() - 2);
					fireEvent(new CustomValueChangeEvent(this, CHECKBOX_CREATE));
				}
			}
		} else if (CHECKBOX_CREATE.equals(key)) {
			// Create implies both view and edit. For example, checking it on mask 0 gives 2, then
			// 3, then 7, with events redrawing view and then edit.
			if (Boolean.TRUE.equals(value)) {
				getRecord().setMask(getRecord().getMask() | 2);
				if ((getValueForKey(CHECKBOX_VIEW) == null) || (Boolean.FALSE.equals(getValueForKey(CHECKBOX_VIEW)))) {
					getRecord().setMask(getRecord().getMask() | 1);
					fireEvent(new CustomValueChangeEvent(this, CHECKBOX_VIEW));
				}
				if ((getValueForKey(CHECKBOX_EDIT) == null) || (Boolean.FALSE.equals(getValueForKey(CHECKBOX_EDIT)))) {
					getRecord().setMask(getRecord().getMask() | 4);
					fireEvent(new CustomValueChangeEvent(this, CHECKBOX_EDIT));
				}
			} else {
				getRecord().setMask(getRecord().getMask() - 2);
			}
		} else if (CHECKBOX_DELETE.equals(key)) {
			if (Boolean.TRUE.equals(value)) {
				getRecord().setMask(getRecord().getMask() | 8);
			} else {
				getRecord().setMask(getRecord().getMask() - 8);
			}
		} else if (CHECKBOX_PRINT.equals(key)) {
			if (Boolean.TRUE.equals(value)) {
				getRecord().setMask(getRecord().getMask() | 16);
			} else {
				getRecord().setMask(getRecord().getMask() - 16);
			}
		}

		// Force that if viewing of mass email is allowed, then viewing of
		// single email should be allowed too
		if (KeyCode.SPECIAL_EMAIL_MASS.equals(getRecord().getKeycode())) {
			// The single-email key's mask is changed directly rather than through that row's
			// setValueForKey, so its row is then told to redraw view through the parent.
			if (getRecord().canView()) {
				ACLAccessKey akey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_EMAIL_50);
				if ((akey.getMask() & 1) != 1) {
					akey.setMask(akey.getMask() | 1);
					((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.SPECIAL_EMAIL_50, new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_VIEW));
				}
			}
		}
		
		// Force that if viewing of mass SMS is allowed, then viewing of single SMS should be allowed too
		if (KeyCode.SPECIAL_SMS_MASS.equals(getRecord().getKeycode())) {
			if (getRecord().canView()) {
				ACLAccessKey akey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_SMS_50);
				if ((akey.getMask() & 1) != 1) {
					akey.setMask(akey.getMask() | 1);
					((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.SPECIAL_SMS_50,
							new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_VIEW));
				}
			}
		}

		/*
		 * forcing the access to dependent entities
		 */
		if (KeyCode.OUTCOMES.equals(getRecord().getKeycode())) {
			// Editing outcomes adds view and edit to the enrolment key and view, edit and create to
			// the contact key, then refreshes enrolment's view and edit checkboxes and contact's
			// view, edit and create checkboxes.
			if (getRecord().canEdit()) {
				// Enrolment gains bits 1 and 4 and contact gains 1, 4 and 2, so, for example, a
				// contact mask of 0 becomes 5 and then 7.
				ACLAccessKey akey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.ENROLMENT);
				akey.setMask(akey.getMask() | 1);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.ENROLMENT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_VIEW));
				akey.setMask(akey.getMask() | 4);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.ENROLMENT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_EDIT));

				ACLAccessKey akey2 = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.CONTACT);
				akey2.setMask(akey2.getMask() | 1 | 4);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.CONTACT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_VIEW));
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.CONTACT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_EDIT));
				akey2.setMask(akey2.getMask() | 2);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.CONTACT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_CREATE));
			}

		}

		if (KeyCode.ENROLMENT.equals(getRecord().getKeycode())) {
			// Any right on enrolments adds view, edit and create to the contact key and refreshes
			// its view, edit and create checkboxes.
			if (getRecord().canSomething()) {
				// As in the OUTCOMES rule, contact's mask is ORed directly and its row is then
				// refreshed for view, edit and create.
				ACLAccessKey akey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.CONTACT);
				akey.setMask(akey.getMask() | 1 | 4);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.CONTACT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_VIEW));
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.CONTACT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_EDIT));
				akey.setMask(akey.getMask() | 2);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.CONTACT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_CREATE));
			}
		}

		if (KeyCode.CONTACT.equals(getRecord().getKeycode())) {
			// Unless the contact key passes both canEdit and canCreate, the enrolment mask drops
			// to 0 and outcomes loses only bit 4, because 251 masks out 4 from the low eight bits.
			// For example, an outcomes mask of 7 becomes 3.
			if (! (getRecord().canEdit() && getRecord().canCreate())) {
				ACLAccessKey akey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.ENROLMENT);
				akey.setMask(0);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.ENROLMENT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_VIEW));
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.ENROLMENT, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_EDIT));

				ACLAccessKey akey2 = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.OUTCOMES);
				akey2.setMask(akey2.getMask() & 251);
				((ACLRoleEditController) this.getParentController()).propagateEventToKeyLine(KeyCode.OUTCOMES, new CustomValueChangeEvent(getParentController(),
						ACLRoleKeyLineController.CHECKBOX_EDIT));
				
				
			}
		}



		// mark the role as modified
		((ACLRoleEditController) this.getParentController()).getRecord().setPersistenceState(PersistenceState.MODIFIED);

	}

	@Override
	public String getEntityName() {
		return "ACLkey";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getKeycode().getDisplayName();
	}

	@Override
	public ACLAccessKey getRecord() {
		// Public and typed as ACLAccessKey, so the parent can read each line's key code when
		// propagating and rebinding.
		return super.getRecord();
	}
	
	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		// After the base class handles the change, validation runs on the parent role editor, so a
		// change on any row revalidates the whole role.
		this.getParentController().processValidation();
	}
}
