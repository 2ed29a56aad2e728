package ish.view.frame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Frame of the client's windows. Besides being a frame it shows
 * <ul>
 * <li>a sheet: a panel laid over the top of the window's content (which it dims and keeps from being clicked) until it
 * is removed, for the short forms a window asks for (find, print, export, choosing records);</li>
 * <li>modal dialogs with a message and buttons, answered by the number of the button chosen.</li>
 * </ul>
 * Dialogs may be asked for from any thread; they are shown on the event dispatch thread.
 */
public class IshFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(IshFrame.class);

	private JPanel sheetPane;

	private final ComponentAdapter sheetResizer = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			if (sheetPane != null) {
				// Keeps the sheet covering the content pane when the window is resized.
				sheetPane.setBounds(getContentPane().getBounds());
				sheetPane.revalidate();
			}
		}
	};

	/**
	 * @param preferredRectangle the bounds of the frame, or null to leave them to the caller
	 */
	public IshFrame(Rectangle preferredRectangle) {
		super();
		if (preferredRectangle != null) {
			setBounds(preferredRectangle);
		}
		getLayeredPane().addComponentListener(sheetResizer);
	}

	/**
	 * @return true for a frame without a title, which the Windows menu cannot name
	 */
	public boolean isSuppressedInWindowMenu() {
		return StringUtils.isBlank(getTitle());
	}

	/**
	 * Shows the view as a sheet at the top of the window, replacing any sheet shown. Returns at once; the sheet stays
	 * until {@link #removeSheet()}.
	 */
	public void createSheet(JComponent view) {
		// Only one sheet is shown at a time.
		removeSheet();
		// The view is centred across the window and held at its top.
		sheetPane = new JPanel(new MigLayout("insets 0", "push[]push", "[]push")) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				// Black at alpha 60 of 255 dims the content below without hiding it.
				g.setColor(new Color(0, 0, 0, 60));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		sheetPane.setOpaque(false);
		// swallow the mouse so that the window below the sheet cannot be used
		sheetPane.addMouseListener(new MouseAdapter() {
		});
		// Motion events are swallowed as well, so the content below shows no hover effects.
		sheetPane.addMouseMotionListener(new MouseAdapter() {
		});

		JPanel box = new JPanel(new MigLayout("insets 10, fill"));
		box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		box.add(view, "grow");
		sheetPane.add(box);

		sheetPane.setBounds(getContentPane().getBounds());
		// The modal layer lies above the content pane, so the sheet covers it.
		getLayeredPane().add(sheetPane, JLayeredPane.MODAL_LAYER);
		sheetPane.revalidate();
		getLayeredPane().repaint();
		view.requestFocusInWindow();
	}

	/**
	 * Removes the sheet, if one is shown.
	 */
	public void removeSheet() {
		if (sheetPane != null) {
			getLayeredPane().remove(sheetPane);
			sheetPane = null;
			getLayeredPane().repaint();
		}
	}

	/**
	 * Shows the message with buttons and waits for the answer.
	 *
	 * @param buttons the labels of the buttons, "OK" when none is given
	 * @return the number (from 1) of the button chosen; closing the dialog chooses the last button
	 */
	public int createModalDialog(String message, String... buttons) {
		// More than one button makes a question, and one button makes information. For example,
		// "Save", "Cancel" answers 1 or 2.
		return createModalDialog(message, buttons.length > 1 ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE,
				buttons.length == 0 ? new String[] { "OK" } : buttons);
	}

	/**
	 * Shows the message with buttons and waits for the answer.
	 *
	 * @param messageType the kind of message, one of the JOptionPane message types (e.g. JOptionPane.WARNING_MESSAGE)
	 * @return the number (from 1) of the button chosen; closing the dialog chooses the last button
	 */
	public int createModalDialog(final String message, final int messageType, final String[] buttons) {
		return onEventThread(new Callable<Integer>() {
			public Integer call() {
				int choice = JOptionPane.showOptionDialog(IshFrame.this, html(message), getTitle(), JOptionPane.DEFAULT_OPTION,
						messageType, null, buttons, buttons[0]);
				// Closing gives -1, which is answered as the last button. With 3 buttons, closing
				// gives 3; choosing the second gives 2.
				return choice < 0 ? buttons.length : choice + 1;
			}
		});
	}

	/**
	 * Shows a message that belongs to no window and waits until it is closed.
	 *
	 * @param messageType one of the JOptionPane message types
	 */
	public static void createGlobalModalDialog(final String message, final String title, final int messageType) {
		onEventThread(new Callable<Integer>() {
			public Integer call() {
				JOptionPane.showMessageDialog(null, html(message), title, messageType);
				return 0;
			}
		});
	}

	/**
	 * The message as HTML wrapped to a readable width, keeping its line breaks and the simple tags (line breaks,
	 * paragraphs, bold, italics) the callers format their messages with.
	 */
	private static String html(String message) {
		// Escaping first shows any other markup as plain text. Line breaks and the listed tags are
		// then restored. Tags with attributes are not restored. For example, "a < b\n<b>x</b>"
		// becomes "a &lt; b<br><b>x</b>".
		String text = StringEscapeUtils.escapeHtml(message == null ? "" : message).replace("\n", "<br>")
				.replaceAll("&lt;(/?(?:br|p|b|strong|em|i|u)\\s*/?)&gt;", "<$1>");
		return "<html><body style='width: 320px'>" + text + "</body></html>";
	}

	private static int onEventThread(Callable<Integer> dialog) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				// Called directly on the event thread, because invokeAndWait throws an Error
				// there.
				return dialog.call();
			}
			// An array carries the result out of the lambda.
			final int[] result = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = dialog.call();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			return result[0];
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			// Restores the interrupt flag. The answer 0 matches no button, since buttons count
			// from 1.
			Thread.currentThread().interrupt();
			logger.warn("interrupted while showing a dialog", e);
			return 0;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
