package ish.view.components;

import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Progress of a long task: a text and a progress bar (0 to 100, or running without end when
 * indeterminate). It is shown as an overlay covering a window and blocking its mouse input, as a
 * sheet at the top of a window, or in a small window of its own. All its methods may be called from
 * any thread; the display changes on the event dispatch thread.
 */
public class ProgressComponent extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * White at alpha 160 of 255, so the window below shows through dimmed.
	 */
	private static final Color OVERLAY_COLOUR = new Color(255, 255, 255, 160);

	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JLabel textLabel = new JLabel(" ");
	private final RootPaneContainer owner;
	private final boolean overlay;
	private final JPanel box = new JPanel();
	private JFrame frame;

	private ProgressComponent(RootPaneContainer owner, boolean overlay, boolean indeterminate) {
		this.owner = owner;
		this.overlay = overlay;
		progressBar.setIndeterminate(indeterminate);
		textLabel.setFont(StyleManager.LabelFont);
		textLabel.setHorizontalAlignment(SwingConstants.CENTER);
		box.setLayout(new MigLayout("wrap 1, insets 15", "[300!, fill]"));
		box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		box.add(textLabel);
		box.add(progressBar);
		// As an overlay, the box is centred between pushes over the whole window; otherwise the
		// panel is only as big as the box.
		setLayout(new MigLayout("insets 0", overlay ? "push[]push" : "[]", overlay ? "push[]push" : "[]"));
		add(box);
		setOpaque(false);
		if (overlay) {
			// takes the clicks, so the window below cannot be used meanwhile
			addMouseListener(new MouseAdapter() {
			});
		}
	}

	/**
	 * @return a progress covering the whole window
	 */
	public static ProgressComponent createProgressOverlay(RootPaneContainer frame, boolean indeterminate) {
		return new ProgressComponent(frame, true, indeterminate);
	}

	/**
	 * @return a progress shown as a sheet at the top of the window
	 */
	public static ProgressComponent createProgressSheet(RootPaneContainer frame, boolean indeterminate) {
		return new ProgressComponent(frame, false, indeterminate);
	}

	/**
	 * @return a progress shown in a window of its own
	 */
	public static ProgressComponent createProgressFrame(boolean indeterminate) {
		return new ProgressComponent(null, false, indeterminate);
	}

	/**
	 * Shows the progress.
	 */
	public void display() {
		CustomComponent.onEdt(new Runnable() {
			public void run() {
				// Without an owner, the progress gets an undecorated window of its own, centred on
				// the screen.
				if (owner == null) {
					frame = new JFrame();
					frame.setUndecorated(true);
					frame.setContentPane(ProgressComponent.this);
					frame.pack();
					frame.setLocationRelativeTo(null);
					frame.setVisible(true);
				} else {
					JLayeredPane layers = owner.getLayeredPane();
					Dimension size = getPreferredSize();
					if (overlay) {
						// The bounds are set once, here, from the layered pane's size at display
						// time.
						setBounds(0, 0, layers.getWidth(), layers.getHeight());
					} else {
						// The sheet is centred horizontally at the top; e.g. a 500 pixel wide pane
						// and a 330 pixel wide box give x = 85.
						setBounds((layers.getWidth() - size.width) / 2, 0, size.width, size.height);
					}
					// The modal layer puts the progress above the content and menu bar of the
					// window.
					layers.add(ProgressComponent.this, JLayeredPane.MODAL_LAYER);
					layers.revalidate();
					layers.repaint();
				}
			}
		});
	}

	/**
	 * Hides the progress.
	 */
	public void dispose() {
		CustomComponent.onEdt(new Runnable() {
			public void run() {
				// The frame is cleared after dispose, and a removed panel has no parent, so a
				// second dispose does nothing.
				if (frame != null) {
					frame.dispose();
					frame = null;
				} else if (getParent() != null) {
					JLayeredPane layers = (JLayeredPane) getParent();
					layers.remove(ProgressComponent.this);
					layers.repaint();
				}
			}
		});
	}

	/**
	 * @param text the step the task is at
	 */
	public void setText(final String text) {
		CustomComponent.onEdt(new Runnable() {
			public void run() {
				// A null or empty text shows as a space, so the label keeps its height and the box
				// does not shrink.
				textLabel.setText(text == null || text.length() == 0 ? " " : text);
			}
		});
	}

	/**
	 * @param progress percentage done
	 */
	public void setProgress(final int progress) {
		CustomComponent.onEdt(new Runnable() {
			public void run() {
				progressBar.setValue(progress);
			}
		});
	}

	public void setProgress(int progress, String text) {
		setProgress(progress);
		setText(text);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (overlay) {
			g.setColor(OVERLAY_COLOUR);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// The tint is painted before the children, so the box is drawn over it; the panel is not
		// opaque, so no background covers it.
		super.paintComponent(g);
	}
}
