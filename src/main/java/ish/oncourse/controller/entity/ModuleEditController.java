/*
 * Edits a Module record. init sets the NTIS_DATA key code and installs a ModuleEditView before
 * calling super.init, and the record description is the module's title.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Module;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ModuleEditView;

import org.apache.log4j.Logger;

public class ModuleEditController extends EditController<Module>{
	    
	private static final Logger logger = Logger.getLogger(ModuleEditController.class);

		public ModuleEditController( ViewController parent, CayenneContext context,
				Module record, Boolean isModal)
				throws IllegalStateException, NullPointerException {
			super(parent, context, record, isModal);
			logger.debug("init");
		}
		
		
		public void init() {
			// Set before super.init, so the base controller sees this key code during its own
			// setup.
			keyCode = KeyCode.NTIS_DATA;
			setViewPanel(new  ModuleEditView(this),"CONTROL_PANEL_EDIT");
			super.init();

		}
		
		public Module getModule() {
			return (Module) getRecord();
		}
		
		public String getEntityName() {
			return "Module / Unit Of Competency";
		}
		
		@Override
		public String getRecordDescription() {
			return getModule().getTitle();
		}
}
