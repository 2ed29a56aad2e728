/*
 * Lists export templates and replaces record creation with importing template files. The table
 * shows name, entity, key code and version, finds offer name and keyCode, and quick search matches
 * names by prefix. Deletion is refused for templates whose key code begins with "ish". newRecord
 * asks for one .xsl file or a folder, imports each file through importOneExportTemplate in its own
 * dedicated context, gathers the HTML result messages into one dialog and stores the chosen
 * location as the next import source. One cog menu item writes the single highlighted template's
 * data to a file the user picks.
 */
package ish.oncourse.controller.entity;

import ish.common.types.KeyCode;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.util.ExportTemplateUtil;
import ish.util.SwingUtil;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class ExportTemplateListController extends ListController<ExportTemplate> {
	private static final Logger logger = Logger.getLogger(ExportTemplateListController.class);

	public ExportTemplateListController(
			CayenneContext context, SavedFind sf
	) {
		super(
				ExportTemplate.class,
				context,false,true,false,sf
		);
	}
	
	public ExportTemplateListController(){
		super(
				ExportTemplate.class,
				true,true,true
		);
	}

	@Override
    protected PersistentObjectTableColumnModel createTableColumnModel() {
        // Columns appear in the order they are added, and each pairs a record property with its
        // header text.
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
    	model.addColumn(new PersistentObjectTableColumn("name","Name"));
    	model.addColumn(new PersistentObjectTableColumn("entity","Entity"));
    	model.addColumn(new PersistentObjectTableColumn("keyCode","Code"));
    	model.addColumn(new PersistentObjectTableColumn("versionNumber","Version"));
        return model;
    }

	/**
	 * returns the FindProperties  for this list
	 */
	public static FindProperties findProperties(){
		FindProperties p = null;
		p = new FindProperties<ExportTemplate>(ExportTemplate.class);

		 p.add("name","name");
		 p.add("keyCode","key");

		 return p;
	}
	
	public String getEntityName(){
		return "Export template";
	}
	
	public FindProperties getFindProperties()
	{
		return findProperties();
	}
	/**
	 * initialise list actions with the export template key code
	 */
	@Override
	protected void initActions(){
		super.initActions(KeyCode.EXPORTTEMPLATE);
	}
	
	/**
	 * quick search examines only the template name
	 */
	public void setQuickSearchText(String searchString)
	{
		// Each call replaces the find filter with a STRING_BEGINS expression on name, so "Enr"
		// keeps a template named "Enrolment export" but not "Old enrolment".
		setFindFilter(
				CommonExpressionFactory.createExpression(ExportTemplate.class,"name","STRING_BEGINS",searchString)
				);
	}

	public boolean deleteRecord(PersistentObjectI po) {
		// Records of any other type return false without being deleted; templates with an "ish"
		// key code get a dialog and also return false, so only the rest reach the superclass
		// delete.
		if (po instanceof ExportTemplate){
			if( ((ExportTemplate)po).getKeyCode().startsWith("ish")){
				this.getFrame().createModalDialog("Export Templates provided by ish cannot be deleted.");
				return false;
			}else {
				return super.deleteRecord(po);
			}
		}else {
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	private String importOneExportTemplate(File file){
		try {
			// Each file gets a new dedicated context, which is committed only when the utility
			// returns an ExportTemplate; otherwise the returned object is named in the message as
			// the template skipped for its version number.
			CayenneContext cc = ContextManager.getNewDedicatedContext();
			Object result = ExportTemplateUtil.importTemplateForExport(file, cc, ExportTemplate.class);

			String dialogMessage;

			if (result instanceof ExportTemplate) {
				ExportTemplate template = (ExportTemplate) result;

				// The commit comes first so the cache invalidation and print-controller refresh
				// below include the imported template; this is the same sequence
				// ExportTemplateEditController runs after a commit.
				cc.commitChanges();
				// clear the cache so that the list retrieves fresh export
				// templates including the imported one
				ContextManager.getSharedContext().invalidateQueryCacheWithIdentifier(
						PersistentObject.defaultCacheKeyForEntity(ExportTemplate.class));
				// and refresh the print controllers of the open lists
				List<ListController<? extends PersistentObject>> controllers = new Vector<ListController<? extends PersistentObject>>();
				controllers.addAll(controllerManager().getListControllersOfType(ContactListController.class));
				controllers.addAll(controllerManager().getListControllersOfType(ClassListController.class));
				controllers.addAll(controllerManager().getListControllersOfType(CourseListController.class));
				controllers.addAll(controllerManager().getListControllersOfType(EnrolmentListController.class));
				controllers.addAll(controllerManager().getListControllersOfType(SiteListController.class));
				for (ListController<? extends PersistentObject> lc : controllers)
					lc.refreshPrintController();

				dialogMessage = "<p><b>Import Successful</b></p><br/>Export template " + template.getName() + " (ver."
						+ template.getVersionNumber() + ") saved";

			} else {
				dialogMessage = "<p><b>Update ignored:</b></p><br/>The version number of the export template '" + result
						+ "' is not greater than the version number of the existing one";
			}
			return dialogMessage;
		} catch (IllegalStateException ex) {
			this.getFrame().createModalDialog(
					"The file " + file.getName() + " you chosen could not be imported as a Export Template. Perhaps this is because it is corrupted or not actually a correct ish onCourse Export Template file.");
		}
		return null;
	}

	public ViewController newRecord() {	
		// ask whether to import a single template or a whole folder
		int result = this.getFrame().createModalDialog("Would you like to import one Export Template or whole folder?",
				1, new String[] {"Single Export Template", "Folder", "Cancel"});
			File directory = PreferenceController.getController().getExportTemplateImportSource();
			File importFileOrFolder = null;
			String dialogMessage = "";

			// The answer is matched to the button order: 3 (Cancel) returns at once, 1 picks a
			// single .xsl file and 2 picks a folder. Any other value leaves importFileOrFolder
			// null, so only the list refresh below runs.
			if (result == 3)
				return null;
			else if (result == 1) {
				importFileOrFolder = SwingUtil.selectFileDialog(directory, "Choose file to import", new String[] { "xsl" });
				if (importFileOrFolder != null)
					dialogMessage += importOneExportTemplate(importFileOrFolder);
			} else if (result == 2) {
				importFileOrFolder = SwingUtil.selectDirDialog(directory, "Choose folder to import");
				if (importFileOrFolder != null) {
					File files[] = importFileOrFolder.listFiles();
					for (File f : files) {
						// Only entries whose names end in xsl are imported, and subfolders are not
						// descended into; each message gets a paragraph break so the results stack
						// in one dialog.
						if (f.getName().endsWith("xsl")) {
							dialogMessage += importOneExportTemplate(f) + "<p/>";
						}
					}
				}
			}
			if (importFileOrFolder != null) {
				this.getFrame().createModalDialog(dialogMessage);
				// A chosen folder becomes the next import source; for a single file its parent
				// folder is stored, and nothing is stored if the file has no parent.
				if (importFileOrFolder.isDirectory()) {
					PreferenceController.getController().setExportTemplateImportSource(importFileOrFolder);
				} else if (importFileOrFolder.getParentFile() != null) {
					PreferenceController.getController().setExportTemplateImportSource(importFileOrFolder.getParentFile());
				}
			}
			updateList(); // refresh the list
			// Returns null in every branch, so no edit window opens for imported records.
			return null;
		
	}
	
	private void exportTemplateFile(){
		// Uses the first highlighted record; the cog item that calls this is enabled only when
		// exactly one record is highlighted. If the template has no data, nothing happens, not
		// even the warning dialog.
		ExportTemplate template = (ExportTemplate) highlightedRecords().get(0);
		if(template != null && template.getData() != null){
			File destinationFile = null;
			destinationFile = SwingUtil.saveFileDialog(null, "Save to disk: choose location", template.getName(), "xsl");
			if(destinationFile != null){
				try {
					// Exceptions in this block are caught without a message; the dialog below
					// appears only when no file was chosen or the file does not exist afterwards.
					destinationFile.createNewFile();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(destinationFile);
						fos.write(template.getData());
					} catch (FileNotFoundException e) {
					} finally{
						if(fos != null){
							fos.close();
						}
					}
				} catch (IOException e) {}
			}
			if(destinationFile == null || !destinationFile.exists()){
				this.getFrame().createModalDialog("The file was not saved");
			}
		}
	}
	
	/**
	 * supplies the action saving the selected export template to disk
	 */
	@SuppressWarnings("unchecked")
	public List<JMenuItem> getCogMenuItems(){
		List<JMenuItem> cogItems = new ArrayList<JMenuItem>();

		int count = highlightedRecordsCount();
		CogItem cogItem = new CogItem(
				new IActionStrategy() {
					@Override
					public void execute(EventObject e){
						exportTemplateFile();
					}
				},null
		);
				
		cogItem.setEnabled(count == 1);
		cogItem.setText("Save Export Template file on disk");
		cogItems.add(cogItem);

		// Each item's action takes the menu text as its name, and this controller is registered as
		// its action listener.
		for (JMenuItem menuItem : cogItems) {
			if (menuItem != null) {
				((PermissibleAction)menuItem.getAction()).setName(menuItem.getText());
				menuItem.addActionListener(this);
			} 
		}
		return cogItems;
	}
}
