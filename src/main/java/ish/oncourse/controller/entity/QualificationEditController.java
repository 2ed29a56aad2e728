/*
 * Edits one Qualification record using the NTIS_DATA key code and QualificationEditView, and
 * describes the record by its title and its type's display name.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.QualificationEditView;

import org.apache.log4j.Logger;

public class QualificationEditController extends EditController<Qualification> {

	private static final Logger logger = Logger.getLogger(QualificationEditController.class);

	public QualificationEditController(ViewController parent, CayenneContext context, Qualification record, Boolean isModal) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
		logger.debug("init");
	}

	@Override
	public void init() {

		// The key code and the view panel are both set before super.init() runs.
		keyCode = KeyCode.NTIS_DATA;

		setViewPanel(new QualificationEditView(this), "CONTROL_PANEL_EDIT");

		super.init();
	}

	/**
	 * A shortcut to get the target object for the editor.
	 */
	public Qualification getQualification() {
		return getRecord();
	}

	@Override
	public String getEntityName() {
		// The entity name follows the record's type, so getType() must be non-null here.
		return getQualification().getType().getDisplayName();
	}

	@Override
	public String getRecordDescription() {
		return getQualification().getTitle();
	}

}
