/*
 * Edits one export template record within the generic edit controller. Init installs the view, and
 * outside DEBUG_MODE a template whose key code begins with "ish" gets access-rights events on its
 * key fields and a warning message. The xml_contents key is mapped to the record's exportTemplate
 * property in both the getter and the setter, so the view edits the template body through that
 * key. After every commit, the shared query cache for export templates is cleared and the print
 * controllers of open contact, class, course, enrolment and site lists are refreshed.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ExportTemplateEditView;
import ish.view.components.ProgressComponent;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ExportTemplateEditController extends EditController<ExportTemplate> {
	private static final Logger logger = Logger.getLogger(ExportTemplateEditController.class);

	public ExportTemplateEditController(
			ViewController parent, CayenneContext context, ExportTemplate record, Boolean isModal
	) throws IllegalStateException,
			NullPointerException {
		super(parent, context, record, isModal);
	}

	@Override
	public void init() {
		setViewPanel(new ExportTemplateEditView(this),"CONTROL_PANEL_EDIT");
		super.init();
		fireEvent(new CustomValueChangeEvent(this,"name"));
		// templates provided by ish are read only
		if (getRecord().getKeyCode().startsWith("ish") && !AngelApp.DEBUG_MODE){
			// Each listed field, including the xml_contents key, gets an access-rights event with
			// level 1; in DEBUG_MODE this whole block is skipped and the fields keep their
			// defaults.
			fireEvent(new AccessRightsChangeEvent(this,"name",1));
			fireEvent(new AccessRightsChangeEvent(this,"keyCode",1));
			fireEvent(new AccessRightsChangeEvent(this,"entity",1));
			fireEvent(new AccessRightsChangeEvent(this,"versionNumber",1));
			fireEvent(new AccessRightsChangeEvent(this,EXPORT_XML_HUMAN_READABLE,1));
			// This passes through this class's setValueForKey, which special-cases only
			// xml_contents, so the superclass stores the text under the warning key.
			this.setValueForKey(WARN_MESSAGE, "This is a internal Export Template which cannot be edited. It can only be made inactive.");
		}
	}

	public String getRecordDescription(){
		return getRecord().getName();
	}

	public String getEntityName(){
		return "Export Template";
	}

	public static final String WARN_MESSAGE = "warning";
	public static final String EXPORT_XML_HUMAN_READABLE = "xml_contents";

	@Override
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress, boolean disposeProgressOnSuccess){
		// The cache is cleared and the lists are refreshed whatever super.commitChanges returned;
		// that result is passed back unchanged at the end.
		boolean result = super.commitChanges(closeFrame,progress,disposeProgressOnSuccess);
		// clear the cache so that the list retrieves fresh export templates
		ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(PersistentObject.defaultCacheKeyForEntity(ExportTemplate.class));
		// and refresh the print controllers of the open lists
		List<ListController<? extends PersistentObject>> controllers = new Vector<ListController<? extends PersistentObject>>();
		controllers.addAll(controllerManager().getListControllersOfType(ContactListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(ClassListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(CourseListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(EnrolmentListController.class));
		controllers.addAll(controllerManager().getListControllersOfType(SiteListController.class));
		for (ListController<? extends PersistentObject> lc : controllers)
			lc.refreshPrintController();
		return result;
	}

	@Override
	public Object getValueForKey(String key) {
		// xml_contents is not a record property; it maps to the record's exportTemplate value, and
		// every other key goes to the superclass.
		if(EXPORT_XML_HUMAN_READABLE.equals(key)){
			return getRecord().getExportTemplate();
		}else {
			return super.getValueForKey(key);
		}
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// The value must be a String or the cast fails; after exportTemplate is set, the key still
		// goes on to the superclass as well.
		if (EXPORT_XML_HUMAN_READABLE.equals(key)){
			 getRecord().setExportTemplate((String) value);
		}
		super.setValueForKey(key, value);
	}
}
