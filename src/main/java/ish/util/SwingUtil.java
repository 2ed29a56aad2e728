package ish.util;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Swing helpers: file choosers, popup triggers and the open frames.
 */
public final class SwingUtil {

	private SwingUtil() {
	}

	/**
	 * Asks where to save a file.
	 *
	 * @param directory the folder to start in, or null for the user's default
	 * @param suggestedName the file name offered
	 * @param extension the extension the file gets when the name typed has none; null or empty for none
	 * @return the file chosen, or null when cancelled
	 */
	public static File saveFileDialog(File directory, String title, String suggestedName, String extension) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle(title);
		boolean hasExtension = extension != null && extension.length() > 0;
		if (hasExtension) {
			chooser.setFileFilter(new FileNameExtensionFilter(extension, extension));
		}
		if (suggestedName != null) {
			// The suggested name gets the extension: "report" with "csv" is offered as
			// "report.csv".
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), hasExtension ? suggestedName + "." + extension : suggestedName));
		}
		// With a null parent the dialog is not tied to any window.
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		// The check ignores case, so "Report.CSV" is not extended again, while "report" becomes
		// "report.csv".
		if (hasExtension && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
			file = new File(file.getParentFile(), file.getName() + "." + extension);
		}
		return file;
	}

	/**
	 * Asks for a file to open.
	 *
	 * @param extensions the extensions offered; an empty one (or none) offers every file
	 * @return the file chosen, or null when cancelled
	 */
	public static File selectFileDialog(File directory, String title, String[] extensions) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle(title);
		// An empty string among the extensions means every file, so no filter is set.
		if (extensions != null && extensions.length > 0 && !Arrays.asList(extensions).contains("")) {
			// The filter is described by the extensions, e.g. "csv, txt".
			chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
		}
		return chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Asks for a folder.
	 *
	 * @return the folder chosen, or null when cancelled
	 */
	public static File selectDirDialog(File directory, String title) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * @return true for the click that opens a context menu: the platform's popup trigger, or a right click (whose
	 *         trigger some platforms report on press and others on release)
	 */
	public static boolean isMouseEventAPopupTrigger(MouseEvent e) {
		// Control-click on a Mac is also taken as a context menu click.
		return e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e) || (RuntimeUtil.isRunningOnMac() && e.isControlDown());
	}

	/**
	 * @return every frame of the application
	 */
	public static List<Frame> getAllFrames() {
		// Returned as a new list, so callers may change it freely.
		return new ArrayList<Frame>(Arrays.asList(Frame.getFrames()));
	}
}
