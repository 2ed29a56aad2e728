package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue._ReportOverlay;
import ish.oncourse.view.cell.TableCellEditorFormattedField;
import ish.oncourse.view.frame.CommonFrame;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellEditor;

import org.apache.cayenne.Cayenne;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A background (a PDF page) printed under the pages of a report. The background chosen for each report is remembered in the
 * preferences.
 */
public class ReportOverlay extends _ReportOverlay {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ReportOverlay.class);

	public static final Set<String> allPropertyKeys = _PropertyKeys;

	/** The background choice that imports a new background instead of choosing one. */
	public static final Long IMPORT_BACKGROUND_VALUE = Long.valueOf(-1);

	/**
	 * @return the choices of backgrounds: none, each background by name (its id), and the choice to import one
	 */
	public static Map<String, Long> getBackgroundChoices(ObjectContext context) {
		Map<String, Long> result = new LinkedHashMap<String, Long>();
		// The linked map keeps this order: no background first, then the backgrounds by name
		// ignoring case, then the import choice last.
		result.put("No background", null);
		SelectQuery query = new SelectQuery(ReportOverlay.class);
		query.addOrdering(new Ordering(NAME_PROPERTY, SortOrder.ASCENDING_INSENSITIVE));
		for (ReportOverlay overlay : (List<ReportOverlay>) context.performQuery(query)) {
			// Names are the keys. Backgrounds with the same name keep only the later id, and a
			// background named like a fixed choice replaces that choice's value.
			result.put(overlay.getName(), Cayenne.longPKForObject(overlay));
		}
		result.put("Import background...", IMPORT_BACKGROUND_VALUE);
		return result;
	}

	/**
	 * @return the editor of the name in the list of print backgrounds, where backgrounds are renamed
	 */
	public static TableCellEditor getDefaultEditorForKey(String key) {
		// Only the name is edited in place. Every other key gets the default editor.
		return NAME_PROPERTY.equals(key) ? new TableCellEditorFormattedField(key) : null;
	}

	/**
	 * @return the id of the background chosen last for the report, or null
	 */
	public static Long getPreferredOverlayIdForReport(Report report) {
		// The choice is remembered per report key code.
		return report == null ? null : PreferenceController.getController().getReportOverlay(report.getKeyCode());
	}

	/**
	 * Asks for a PDF file, saves it as a new background named after the file, and makes it the background of the report.
	 */
	public static void importBackground(Report report, CommonFrame frame) {
		File file = SwingUtil.selectFileDialog(null, "Choose the background (PDF) to import", new String[] { "pdf" });
		// A cancelled dialog returns null, and nothing happens.
		if (file == null) {
			return;
		}
		try {
			byte[] data = FileUtils.readFileToByteArray(file);
			// Only files that start with the four bytes "%PDF" are accepted. ISO-8859-1 maps each
			// byte to exactly one character, and files shorter than four bytes are rejected.
			if (data.length < 4 || !"%PDF".equals(new String(data, 0, 4, "ISO-8859-1"))) {
				frame.createModalDialog(file.getName() + " is not a PDF file.");
				return;
			}
			// A separate new context is used, so the commit saves only this background and no
			// other pending edits.
			ObjectContext context = ContextManager.getNewDedicatedContext();
			ReportOverlay overlay = context.newObject(ReportOverlay.class);
			// A trailing .pdf is stripped in any case, so "Letterhead.PDF" becomes "Letterhead".
			overlay.setName(file.getName().replaceFirst("(?i)\\.pdf$", ""));
			overlay.setOverlay(data);
			context.commitChanges();
			// The preference is set after the commit, because before it the object has only a
			// temporary id and longPKForObject cannot return a key.
			if (report != null) {
				PreferenceController.getController().setReportOverlay(report.getKeyCode(), Cayenne.longPKForObject(overlay));
			}
		} catch (IOException e) {
			logger.warn("cannot read the background " + file, e);
			frame.createModalDialog("The file " + file.getName() + " cannot be read.");
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		super.validateForSave(result);
		// isBlank rejects a null name, an empty name and one of only spaces.
		if (StringUtils.isBlank(getName())) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The background must have a name."));
		}
		// Both a null and an empty byte array count as no content.
		if (getOverlay() == null || getOverlay().length == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, OVERLAY_PROPERTY, "The background has no content."));
		}
	}
}
