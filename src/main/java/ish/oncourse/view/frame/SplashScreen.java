package ish.oncourse.view.frame;

import ish.oncourse.AngelApp;
import ish.oncourse.IconStore;
import ish.oncourse.controller.SplashController;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The window shown at start and as the About box: the program's picture, its version and, for the About box, the
 * credits. A click tells the controller.
 */
public class SplashScreen extends JFrame {

	private static final long serialVersionUID = 1L;

	// wrapped at the width it is given, so that it is packed to the lines it takes
	private final JLabel credits = new JLabel("<html><div width=360>Swing user interface with MigLayout, data through "
			+ "Apache Cayenne, remote calls through Hessian.</div></html>");

	public SplashScreen(final SplashController controller) {
		// There is no title bar; a click, passed to the controller, is the only interaction the
		// window handles.
		setUndecorated(true);
		JPanel content = new JPanel(new MigLayout("wrap 1, insets 20", "[400!, center]", "[]10[]10[]"));
		content.setBackground(Color.WHITE);
		content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		// The 360 px picture matches the credits' width inside the fixed 400 px column.
		content.add(new JLabel(IconStore.blankIcon(360, 200)));
		// With no application yet or no version, the label is empty but still takes its row.
		String version = AngelApp.application() == null ? null : AngelApp.application().getVersion();
		JLabel versionLabel = new JLabel(version == null ? "" : "Version " + version);
		versionLabel.setFont(StyleManager.SplashVersionFont);
		content.add(versionLabel);
		// The credits start hidden, so the first pack sizes the window without them.
		credits.setVisible(false);
		content.add(credits, "w 360!");
		setContentPane(content);
		// The listener is on the content panel, so a click anywhere inside the window counts.
		content.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				controller.mouseClicked();
			}
		});
		pack();
	}

	/** Shows the credits, as the About box does. */
	public void setCreditsVisible() {
		credits.setVisible(true);
		// Packing again grows the window to the credits' wrapped lines; without it they would be
		// cut off.
		pack();
	}
}
