package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ConcessionTypeEditView;

/**
 * Edit controller for one concession type: its name, whether students may choose it on the website, and whether a
 * concession of the type needs a card number and an expiry date.
 */
public class ConcessionTypeEditController extends EditController<ConcessionType> {

	public ConcessionTypeEditController(ViewController parent, CayenneContext context, ConcessionType record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	protected void init() {
		// The key code is set first, so it is in place when super.init() runs.
		keyCode = KeyCode.CONCESSION_TYPE;
		setViewPanel(new ConcessionTypeEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
	}

	@Override
	public String getEntityName() {
		return "Concession type";
	}

	@Override
	public String getRecordDescription() {
		// A concession type is described by its name alone.
		return getRecord().getName();
	}
}
