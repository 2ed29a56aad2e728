/*
 * Edits a single TrainingPackage record through the generic EditController. init builds a
 * TrainingPackageEditView bound to this controller and installs it as the edit panel before the
 * superclass initialisation runs. The title and type getters read straight from the record, and
 * the record description reuses the title.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.TrainingPackageEditView;

import org.apache.log4j.Logger;

public class TrainingPackageEditController extends EditController<TrainingPackage> {
	private static Logger logger = Logger
			.getLogger(TrainingPackageEditController.class);


	public TrainingPackageEditController(ViewController parent,
			CayenneContext context, TrainingPackage record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(parent, context, record, isModal);
	}

	public void init() {
		TrainingPackageEditView view = new TrainingPackageEditView(this);
		
		// The view panel is installed before super.init(), so the superclass initialises with this
		// view already in place.
		setViewPanel(view, "CONTROL_PANEL_EDIT");
		super.init();
	}

	public TrainingPackage getTrainingPackage() {
		return getRecord();
	}
	
	@Override
	public String getEntityName() {
		return "Training package";
	}
	@Override
	public String getRecordDescription() {
		return getRecordTitle();
	}
	public String getRecordTitle() {
		return getTrainingPackage().getTitle();
	}
	public String getRecordType() {
		return getTrainingPackage().getType();
	}
}
