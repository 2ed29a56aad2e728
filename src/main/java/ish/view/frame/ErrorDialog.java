package ish.view.frame;

import ish.util.Log4jErrorAppenderClient;
import ish.view.StyleManager;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Tells the user that an error occurred and offers to send a report of it (the recent log, the user's email and
 * notes) through the appender that caught it. The dialog is not modal, so the application is not held up by it.
 */
public class ErrorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public ErrorDialog(final Log4jErrorAppenderClient appender) {
		setTitle("Error report");
		// Not modal, so the constructor returns at once. The user's answer arrives through the
		// appender callbacks.
		setModal(false);
		// Closing the window from its title bar disposes it without calling either callback.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLayout(new MigLayout("wrap 2, insets 15", "[][grow, fill]", "[][][][grow, fill][]"));

		JLabel message = new JLabel("<html>An unexpected error occurred.<br>You can send a report of it, with your notes, to help fix it.</html>");
		message.setFont(StyleManager.LabelFont);
		add(message, "span 2");

		JLabel emailLabel = new JLabel("Your email");
		emailLabel.setFont(StyleManager.LabelFont);
		final JTextField email = new JTextField(25);
		email.setFont(StyleManager.EntryFieldFont);
		add(emailLabel);
		add(email);

		JLabel notesLabel = new JLabel("What were you doing when the error occurred?");
		notesLabel.setFont(StyleManager.LabelFont);
		add(notesLabel, "span 2");
		final JTextArea notes = new JTextArea(6, 40);
		notes.setFont(StyleManager.EntryFieldFont);
		notes.setLineWrap(true);
		notes.setWrapStyleWord(true);
		add(new JScrollPane(notes), "span 2");

		JButton cancel = new JButton("Don't send");
		cancel.setFont(StyleManager.ButtonFont);
		cancel.addActionListener(e -> {
			dispose();
			appender.dialogReturnCancel();
		});
		JButton send = new JButton("Send report");
		send.setFont(StyleManager.ButtonFont);
		send.addActionListener(e -> {
			dispose();
			appender.dialogReturnOK(email.getText(), notes.getText());
		});
		// The tags let MigLayout order the two buttons as the platform places cancel and ok.
		add(cancel, "span 2, split 2, tag cancel");
		add(send, "tag ok");
		// Pressing Enter sends the report.
		getRootPane().setDefaultButton(send);
	}
}
