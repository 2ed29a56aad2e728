/*
 * Builds the editor for a role: on init it makes sure the role has an access key for every
 * KeyCode, creating missing ones with mask 0 in the context, then adds grouped child key-line
 * controllers, one per listed KeyCode, each bound to that key. Each line can have checkboxes
 * hidden, a single remaining one relabelled "Allow", and its layout placeholders dropped. Child
 * lines call back through propagateEventToKeyLine to refresh a sibling line after changing that
 * sibling's key. Calling setRecord rebinds every line to the new role's keys and turns a MODIFIED
 * state back to COMMITTED.
 */
package ish.oncourse.controller.preference;

import ish.common.types.KeyCode;
import ish.event.CustomEvent;
import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.ACLRoleEditView;
import ish.oncourse.view.preference.ACLRoleKeyLineView;
import ish.view.components.ProgressComponent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.log4j.Logger;

@SuppressWarnings("rawtypes")
public class ACLRoleEditController extends EditController<ACLRole> {
	private static final Logger logger = Logger.getLogger(ACLRoleEditController.class);

	/**
	 * One controller per displayed KeyCode, kept in the order the lines are added to the view;
	 * both propagateEventToKeyLine and updateAccessKeys walk this list.
	 */
	private List<ACLRoleKeyLineController> keyLines;

	public ACLRoleEditController(ViewController parent, CayenneContext context, ACLRole record, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {
		// The view must be an ACLRoleEditView, because every header and key line below is added
		// through a cast of getEditView() to that type.
		setViewPanel(new ACLRoleEditView(this), "CONTROL_PANEL_EDIT");		
		super.init();
		
		// The list is created after super.init(); propagateEventToKeyLine and updateAccessKeys
		// iterate it and would fail on a null list if they ran before this point.
		this.keyLines = new LinkedList<ACLRoleKeyLineController>();
		
		// create the missing access keys with no access
		Set<KeyCode> usedKeyCodes = new HashSet<KeyCode>();
		// Collect the key codes the role already has, so only the missing ones get a new key. For
		// example, a role holding only CONTACT and COURSE keys gets a new mask-0 key for every
		// other KeyCode.
		for (ACLAccessKey accessKey: getACLRole().getAccessKeys()) {
			usedKeyCodes.add(accessKey.getKeycode());
		}
		for (KeyCode k: KeyCode.values()) {
			if (!usedKeyCodes.contains(k)) {
				// newObject registers the key in the context, so it shows up in the uncommitted
				// count logged by commitChanges. setRole links it to this role, where the key-line
				// lookups below can find it.
				ACLAccessKey accessKey = ((org.apache.cayenne.CayenneContext) getContext()).newObject(ACLAccessKey.class);
				accessKey.setKeycode(k);
				accessKey.setMask(0);
				accessKey.setRole(getACLRole());
			}
		}
		
		((ACLRoleEditView) getEditView()).addHeaderLine("People and companies");
		// Headers and key lines are appended to the view in call order, so the order of these
		// calls is the order shown on screen.
		initialiseAccessKeyWithKeyCode(KeyCode.CONTACT);
		initialiseAccessKeyWithKeyCode(KeyCode.SYSTEMUSER);

		((ACLRoleEditView) getEditView()).addHeaderLine("Course management");
		initialiseAccessKeyWithKeyCode(KeyCode.COURSE);
		initialiseAccessKeyWithKeyCode(KeyCode.VET_COURSE);
		initialiseAccessKeyWithKeyCode(KeyCode.CLASS);
		initialiseAccessKeyWithKeyCode(KeyCode.OUTCOMES);
		initialiseAccessKeyWithKeyCode(KeyCode.BUDGET);
		initialiseAccessKeyWithKeyCode(KeyCode.SESSION);
		initialiseAccessKeyWithKeyCode(KeyCode.WAITING_LIST);
		
		((ACLRoleEditView) getEditView()).addHeaderLine("VET management");
		initialiseAccessKeyWithKeyCode(KeyCode.NTIS_DATA);
		initialiseAccessKeyWithKeyCode(KeyCode.CERTIFICATE);

		((ACLRoleEditView) getEditView()).addHeaderLine("Resources");
		initialiseAccessKeyWithKeyCode(KeyCode.SITE);
		initialiseAccessKeyWithKeyCode(KeyCode.ROOM);
		
		((ACLRoleEditView) getEditView()).addHeaderLine("Financial");
		initialiseAccessKeyWithKeyCode(KeyCode.ENROLMENT);
		// This hides create, delete, edit and print, leaving only view, which is then relabelled
		// "Allow" because exactly four entries are hidden.
		initialiseAccessKeyWithKeyCode(KeyCode.ENROLMENT_DISCOUNT,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.DISCOUNT);
		initialiseAccessKeyWithKeyCode(KeyCode.TUTOR_ROLE);
		initialiseAccessKeyWithKeyCode(KeyCode.PAYSLIP);
		initialiseAccessKeyWithKeyCode(KeyCode.INVOICE);
		// This leaves only create, relabelled "Allow". Passing true keeps the placeholders, so the
		// hidden boxes still take up their slots.
		initialiseAccessKeyWithKeyCode(KeyCode.INVOICE_CREDIT,
				new String[] { ACLRoleKeyLineController.CHECKBOX_VIEW, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT }, true);
		// Only edit is hidden here, so no box is relabelled, and the placeholders are removed
		// because leavePlaceholders defaults to false.
		initialiseAccessKeyWithKeyCode(KeyCode.PAYMENT_IN, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_EDIT });
		initialiseAccessKeyWithKeyCode(KeyCode.PAYMENT_OUT, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_EDIT });
		initialiseAccessKeyWithKeyCode(KeyCode.PURCHASE);
		initialiseAccessKeyWithKeyCode(KeyCode.ACCOUNT);
		initialiseAccessKeyWithKeyCode(KeyCode.TRANSACTION);
		initialiseAccessKeyWithKeyCode(KeyCode.FINANCIAL_PREFERENCES);
		initialiseAccessKeyWithKeyCode(KeyCode.BANKING,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.RECONCILIATION,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.CORPORATE_PASS);

		((ACLRoleEditView) getEditView()).addHeaderLine("Special Actions");
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_DUPLICATE,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CLASS_CANCEL,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_EXPORT_XML, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CERTIFICATE, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_DE_DUPE,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CANCEL_ENROLMENTS, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_AVETMISS_EXPORT, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_IMPORT, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_DET_EXPORT,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		// This leaves edit as the only box, labelled "Allow", and keeps the placeholders like
		// INVOICE_CREDIT does.
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_OVERRIDE_TUTOR_PAYRATE, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_VIEW, ACLRoleKeyLineController.CHECKBOX_PRINT }, true);
		
		
		((ACLRoleEditView) getEditView()).addHeaderLine("Messaging");
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_EMAIL_50, 
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_EMAIL_MASS,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_SMS_50,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_SMS_MASS,
				new String[] { ACLRoleKeyLineController.CHECKBOX_CREATE, ACLRoleKeyLineController.CHECKBOX_DELETE, ACLRoleKeyLineController.CHECKBOX_EDIT, ACLRoleKeyLineController.CHECKBOX_PRINT });
		
		
		((ACLRoleEditView) getEditView()).addHeaderLine("Web and Content management");
		initialiseAccessKeyWithKeyCode(KeyCode.ATTACHMENT_INFO);
		initialiseAccessKeyWithKeyCode(KeyCode.TAG);
		initialiseAccessKeyWithKeyCode(KeyCode.WEBPAGE);
		
		
		((ACLRoleEditView) getEditView()).addHeaderLine("Other");
		initialiseAccessKeyWithKeyCode(KeyCode.REPORT);
		initialiseAccessKeyWithKeyCode(KeyCode.GENERAL_PREFERENCES);
		initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CHANGE_ADMINISTRATION_CENTRE);
		initialiseAccessKeyWithKeyCode(KeyCode.CONCESSION_TYPE);
	}

	/**
	 * Shorthand for a line with every checkbox shown. Because disabledCheckboxes is null, neither
	 * hiding nor placeholder removal happens.
	 */
	private void initialiseAccessKeyWithKeyCode(KeyCode aKeyCode) {
		initialiseAccessKeyWithKeyCode(aKeyCode, null);
	}

	private void initialiseAccessKeyWithKeyCode(KeyCode aKeyCode, String[] disabledCheckboxes) {
		initialiseAccessKeyWithKeyCode(aKeyCode, disabledCheckboxes, false);
	}

	/**
	 * Binds a new child controller to the role's key for aKeyCode. Because init created keys for
	 * all missing codes first, a key should exist for every KeyCode listed there. Any hiding,
	 * relabelling and placeholder removal applies only when disabledCheckboxes is non-null.
	 */
	private void initialiseAccessKeyWithKeyCode(KeyCode aKeyCode, String[] disabledCheckboxes, boolean leavePlaceholders) {
		ACLAccessKey accessKey = this.getACLRole().getAccessKeyForKeyCode(aKeyCode);

		ACLRoleKeyLineController keyLine = new ACLRoleKeyLineController(this, getContext(), accessKey, false);
		if (disabledCheckboxes != null) {
			for (String s : disabledCheckboxes) {
				keyLine.hideCheckbox(s);
			}
			// with a single checkbox left, label it "Allow"
			if (disabledCheckboxes.length == 4) {
				// The check counts array entries, not distinct names. With four different
				// constants out of five, exactly one of the checks below succeeds; for example,
				// hiding create, delete, edit and print relabels only view.
				List<String> l = Arrays.asList(disabledCheckboxes);
				if (!l.contains(ACLRoleKeyLineController.CHECKBOX_VIEW)) {
					keyLine.renameCheckBox(ACLRoleKeyLineController.CHECKBOX_VIEW, "Allow");	
				}
				if (!l.contains(ACLRoleKeyLineController.CHECKBOX_EDIT)) {
					keyLine.renameCheckBox(ACLRoleKeyLineController.CHECKBOX_EDIT, "Allow");
				}
				if (!l.contains(ACLRoleKeyLineController.CHECKBOX_PRINT)) {
					keyLine.renameCheckBox(ACLRoleKeyLineController.CHECKBOX_PRINT, "Allow");
				}
				if (!l.contains(ACLRoleKeyLineController.CHECKBOX_DELETE)) {
					keyLine.renameCheckBox(ACLRoleKeyLineController.CHECKBOX_DELETE, "Allow");
				}
				if (!l.contains(ACLRoleKeyLineController.CHECKBOX_CREATE)) {
					keyLine.renameCheckBox(ACLRoleKeyLineController.CHECKBOX_CREATE, "Allow");
				}
				
			}
			// Placeholder removal happens only on lines that hid at least one box; lines built
			// with a null array keep their layout unchanged.
			if (leavePlaceholders == false) {
				keyLine.removePlaceholders();
			}
		}
		// The line is stored before its view is added, so later propagation and rebinding reach it
		// in display order.
		this.keyLines.add(keyLine);
		((ACLRoleEditView) this.getEditView()).addKeyLine((ACLRoleKeyLineView) keyLine.getEditView());
	}

	/**
	 * Key-line controllers call this after changing a sibling key's mask directly, so that the
	 * sibling's checkbox redraws. The event goes to every line whose key code matches; a KeyCode
	 * without a line in init gets no event.
	 */
	public void propagateEventToKeyLine(KeyCode keycode, CustomEvent event) {
		for (ACLRoleKeyLineController c: keyLines) {
			if (keycode.equals(c.getRecord().getKeycode())) {
				c.fireEvent(event);
			}
		}
	}

	@Override
	public String getEntityName() {
		return "Role";
	}

	@Override
	public String getRecordDescription() {
		// Used as the record description, so it shows the role's name as stored on the record.
		return getACLRole().getName();
	}
	
	private ACLRole getACLRole() {
		return getRecord();
	}


	@Override
	public void setRecord(PersistentObjectI record) {
		// super.setRecord runs first so that getACLRole() in updateAccessKeys already returns the
		// new role.
		super.setRecord(record);
		updateAccessKeys();
		
	}	

	/**
	 * For each line it looks up the key with the same code in the current role. If the role has
	 * none, the line keeps its previous key but is still refreshed.
	 */
	private void updateAccessKeys() {
		for (ACLRoleKeyLineController lineController: keyLines) {
			ACLAccessKey accessKey = getACLRole().getAccessKeyForKeyCode(lineController.getRecord().getKeycode());
			if (accessKey != null) {
				lineController.setRecord(accessKey, true);
			}
			lineController.refreshCustomComponents();
		}
		// reloading the key lines leaves the role unmodified
		if (PersistenceState.MODIFIED == getRecord().getPersistenceState()) {
			// Only MODIFIED is reset. A role that is NEW, or in any other state, keeps that state,
			// so rebinding lines never hides that a new role has to be saved.
			getRecord().setPersistenceState(PersistenceState.COMMITTED);
		}
	}

	@Override
	public boolean commitChanges(boolean disposeFrameAfterCommit, ProgressComponent progress) {
		// The count includes any keys created in init, since they were registered in the same
		// context.
		logger.warn("saving : " + getContext().uncommittedObjects().size());
		return super.commitChanges(disposeFrameAfterCommit, progress);
	}

}
