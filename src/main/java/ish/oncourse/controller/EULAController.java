package ish.oncourse.controller;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.PreferenceController;
import ish.oncourse.view.frame.EULAView;
import ish.util.SwingUtil;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * The licence agreement a user must accept once (and again for every new revision) before using the program. The
 * text ships as a resource; its revision is derived from the text. Accepting stores the revision in the user's
 * preferences and opens the dashboard; declining quits.
 */
public class EULAController extends ViewController {

	private static final Logger logger = Logger.getLogger(EULAController.class);

	private static final String EULA_RESOURCE = "eula.txt";

	public static final String EULA_TEXT = "eula_text";
	public static final String CONFIRMATION = "confirmation";
	public static final String SAVE_BUTTON = "save_button";
	public static final String DECLINE_BUTTON = "decline_button";
	public static final String AGREE_BUTTON = "agree_button";
	public static final String VALIDATION = "validation";

	private static EULAController sharedInstance;

	/**
	 * @return the agreement shown, creating it if needed
	 */
	public static EULAController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new EULAController();
		}
		return sharedInstance;
	}

	/**
	 * Creates the agreement window and shows it.
	 */
	public EULAController() {
		// Registered before the view is built, so sharedInstance() returns this window even when
		// it was built directly.
		sharedInstance = this;
		// Starts unconfirmed, so init leaves the agree button in its unconfirmed state.
		setValueForKey(CONFIRMATION, Boolean.FALSE);
		setViewPanel(new EULAView(this), CONTROL_PANEL_NONE);
		init();
	}

	@Override
	protected void init() {
		super.init();
		updateAgreeButton();
	}

	/**
	 * @return the text of the agreement
	 */
	public static String getEULAText() {
		// The path is relative to this class's package. A missing resource fails loudly instead of
		// showing an empty agreement.
		InputStream in = EULAController.class.getResourceAsStream(EULA_RESOURCE);
		if (in == null) {
			throw new IllegalStateException("the licence agreement " + EULA_RESOURCE + " is missing");
		}
		try {
			// Read again on every call; the text is not cached.
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("the licence agreement cannot be read", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * @return the revision of the agreement: the first 12 hexadecimal digits of the SHA-256 digest of its text
	 */
	public static String getEULARevision() {
		try {
			// Hashing the UTF-8 bytes gives the same revision whatever the platform's default
			// charset. Any change to the text, even whitespace, gives a new revision, and users
			// are asked again.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(getEULAText().getBytes(StandardCharsets.UTF_8));
			StringBuilder revision = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				// %02x keeps leading zeros and prints negative bytes unsigned: byte 10 becomes
				// "0a" and byte -1 becomes "ff". Six bytes give 12 digits.
				revision.append(String.format("%02x", digest[i]));
			}
			return revision.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is required on every Java platform, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// The text is escaped before newlines are turned into <br>, so a "<" in the agreement
		// shows literally and the inserted tags stay markup.
		if (EULA_TEXT.equals(key)) {
			// Swing's HTML counts a CSS pixel as 1.3 screen pixels: 370 fits the view's 500 pixel column.
			return "<html><body style='width: 370px'>" + StringEscapeUtils.escapeHtml(getEULAText()).replace("\n", "<br>")
					+ "</body></html>";
		} else if (VALIDATION.equals(key)) {
			// The empty string clears the message once the box is ticked.
			return isConfirmed() ? "" : "Tick the box to agree to the terms.";
		}
		return super.getValueForKey(key);
	}

	private boolean isConfirmed() {
		// Read from the stored values, bypassing this class's overrides. A null value counts as
		// not confirmed.
		return Boolean.TRUE.equals(super.getValueForKey(CONFIRMATION));
	}

	private void updateAgreeButton() {
		// The button's rights value depends only on the confirmation; the validation text is
		// refreshed at the same time.
		fireEvent(new AccessRightsChangeEvent(this, AGREE_BUTTON, isConfirmed() ? 4 : 1));
		fireEvent(new CustomValueChangeEvent(this, VALIDATION));
	}

	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		// The superclass stores the value first, so isConfirmed sees the new state.
		super.valueChanged(component, value);
		if (CONFIRMATION.equals(component.getPropertyKey())) {
			updateAgreeButton();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String key = e.getSource() instanceof CustomComponentInterface ? ((CustomComponentInterface) e.getSource())
				.getPropertyKey() : e.getActionCommand();
		// Agree while unconfirmed falls through to the default handling below.
		if (AGREE_BUTTON.equals(key) && isConfirmed()) {
			// The acceptance is stored per login, with the revision worked out from the text at
			// this moment. A user must be logged in.
			PreferenceController.getController().setEulaAgreement(LoginController.getCurrentUser().getLogin(),
					getEULARevision());
			// dispose clears sharedInstance before the dashboard opens.
			dispose();
			controllerManager().viewToolbar();
		} else if (DECLINE_BUTTON.equals(key)) {
			cancel();
		} else if (SAVE_BUTTON.equals(key)) {
			saveText();
		} else {
			super.actionPerformed(e);
		}
	}

	private void saveText() {
		// Null when the user cancels the dialog, and then nothing is written.
		File file = SwingUtil.saveFileDialog(null, "Save the licence agreement", "licence agreement", "txt");
		if (file != null) {
			try {
				// Writes the text as UTF-8, replacing any file already there.
				FileUtils.writeStringToFile(file, getEULAText(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				logger.warn("the licence agreement could not be saved", e);
				showMessage("The licence agreement could not be saved: " + e.getMessage());
			}
		}
	}

	/**
	 * Declining the agreement quits the program.
	 */
	@Override
	protected void cancel() {
		// The window is disposed before the program quits.
		dispose();
		AngelApp.application().handleQuit();
	}

	@Override
	public boolean dispose() {
		// Cleared so that the next sharedInstance() builds a new window.
		sharedInstance = null;
		return super.dispose();
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("Licence agreement");
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public String getPreferenceIdentifier() {
		return "eula";
	}
}
