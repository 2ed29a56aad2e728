/*
 * Builds and runs the application's main toolbar window through one shared controller that is
 * created on first use. init creates an undecorated or confirm-on-close frame, installs a
 * ToolbarView, reopens the last saved tab and registers for logout. The view reads what it shows
 * through getValueForKey: the administration-centre label, the enrolment and revenue graphs, and
 * the formatted statistics. A Swing timer fetches statistics from the server while the stats tab
 * is selected, then fires change events so the view reads them again. The window is dragged by its
 * body: mouseMoved records an anchor and mouseDragged shifts the frame by the offset from it.
 */
package ish.oncourse.controller;

import ish.common.types.KeyCode;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.LogoutListener;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.view.frame.CommonFrame;
import ish.oncourse.view.frame.ToolbarButton;
import ish.oncourse.view.frame.ToolbarView;
import ish.statistics.EnrolmentStats;
import ish.util.RuntimeUtil;
import ish.view.StyleManager;
import ish.view.ViewUtils;
import ish.view.components.LabelComponent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public final class ToolbarController extends ViewController implements MouseMotionListener, LogoutListener {

	private static final Logger logger = Logger.getLogger(ToolbarController.class);
	/**
	 * Last pointer position within the frame, recorded while no button is held; it is the anchor
	 * for dragging.
	 */
	private Point mp;
	/**
	 * Set by the show and restore paths and cleared by the hide paths. hideFrame clears it without
	 * hiding anything.
	 */
	private boolean toolbarVisible;
	public static final String TOOLBAR_NAV_PANEL = "toolbar_nav";
	public static final String TOOLBAR_STATUS_MESSAGE = "toolbar_message";
	public static final String TOOLBAR_COURSE = "courses";
	public static final String TOOLBAR_CUSTOMER = "customer";
	public static final String TOOLBAR_ACCOUNT = "account";
	public static final String TOOLBAR_MARKETING = "marketing";
	public static final String TOOLBAR_STATS = "stats";
	public static final String TOOLBAR_ENROLMENTS_GRAPH = "enrolments_graph";
	public static final String TOOLBAR_REVENUE_GRAPH = "revenue_graph";
	public static final String ADMINISTRATIONCENTRE_LABEL = "admin_centre";

	private ToolbarView tbView;

	private String activeTab;
	/**
	 * Cleared by handleLogout, so the next sharedInstance call builds a new controller and window.
	 */
	private static ToolbarController sharedInstance;
	
	public static ToolbarController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ToolbarController();
		}
		return sharedInstance;
	}

	private ToolbarController() {
		super(null, false);
		init();
	}

	@Override
	protected void init() {
		try {
			// Starts the status line blank until a button is hovered.
			setValueForKey(TOOLBAR_STATUS_MESSAGE, "");

			setFrame(new CommonFrame("", null));
			((CommonFrame) getFrame()).initiateForToolbar();
			getFrame().addMouseMotionListener(this);
			getFrame().setResizable(false);

			// Off OS X, closing the window asks for confirmation and quits the application only on
			// Yes. On OS X the frame has no title bar and cannot be closed this way.
			if (!RuntimeUtil.isRunningOnMac()) {
				getFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				getFrame().addWindowListener(new WindowListener(){
					public void windowOpened(WindowEvent e) {}

					@Override
                    public void windowClosing(WindowEvent e) {
						if (JOptionPane.showConfirmDialog(tbView,
								"Are you sure you want to quit?", "Confirm quit",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
							
							AngelApp.application().handleQuit();
							
						}
					}

					@Override
                    public void windowClosed(WindowEvent e) {}

					@Override
                    public void windowIconified(WindowEvent e) {}

					@Override
                    public void windowDeiconified(WindowEvent e) {}

					@Override
                    public void windowActivated(WindowEvent e) {}

					@Override
                    public void windowDeactivated(WindowEvent e) {}
					});
			} else {
				getFrame().setUndecorated(true);
			}

			tbView = new ToolbarView(this);
			ViewUtils.registerCustomListeners(tbView, this);

			// A null or empty saved tab falls back to the customer tab.
			activeTab = PreferenceController.getController().getToolbarActiveTab();
			if ((activeTab == null) || (activeTab.equals(""))) {
				activeTab = TOOLBAR_CUSTOMER;
			}
			
			tbView.selectView(activeTab);
			getFrame().setContentPane(tbView);
			getFrame().setSize(tbView.getSize());
			setViewPanel(tbView, "CONTROL_PANEL_NONE");

			// OS X places the toolbar 20 pixels down; other platforms use the origin. This class
			// is also added as a window listener there, and its windowClosing does nothing.
			if (RuntimeUtil.isRunningOnMac()) {
				logger.debug("Adjusting toolbar position for OS X");
				getFrame().setLocation(0, 20);
			} else {
				getFrame().setLocation(0,0);
				getFrame().addWindowListener(this);
			}

			getFrame().setTitle("onCourse");
			getFrame().pack();
			
			if (!RuntimeUtil.isRunningOnMac()) {
				getFrame().setMinimumSize(new Dimension(650,420));
			}

			getFrame().setVisible(true);

			toolbarVisible = true;

			LoginController.sharedInstance().addLogoutListener(this);

			// Makes the view read the administration-centre label through getValueForKey.
			fireEvent(new CustomValueChangeEvent(this, ADMINISTRATIONCENTRE_LABEL));

			// Each tick fetches new statistics, then fires a change event for both graph keys and
			// for every statistics field key, so each bound component calls getValueForKey again.
			refreshTimer.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent arg0) {
                	refreshStats();

                	fireEvent(new CustomValueChangeEvent(this, TOOLBAR_ENROLMENTS_GRAPH));
                	fireEvent(new CustomValueChangeEvent(this, TOOLBAR_REVENUE_GRAPH));

                	for (EnrolmentStats.EnrolmentStatsField f : EnrolmentStats.EnrolmentStatsField.values()) {
                		fireEvent(new CustomValueChangeEvent(this, f.getGuiKey()));
                	}
                }

			});
			manageStatsRefresh(activeTab);

		} catch (Exception th) {
			logger.warn(th);
		}
	}

	@Override
    public boolean saveFramePosition() {
		return false;
	}

	@Override
	public void mouseDragged(MouseEvent m) {
		Point p = m.getPoint();
		if ((getFrame() != null) && (p != null) && (mp != null)) {
			// The frame moves by the pointer's offset from the anchor. With the frame at (100,50),
			// anchor (10,5) and drag point (30,8), it moves to (120,53).
			int x = getFrame().getX() + p.x - mp.x;
			int y = getFrame().getY() + p.y - mp.y;

			getFrame().setLocation(x, y);
		}
	}

	public void mouseMoved(MouseEvent m) {
		mp = m.getPoint();
	}

	public void windowClosing(WindowEvent e) {
		// Override default toolbar behaviour so that it does NOT quit when closed
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void hideFrame() {
		toolbarVisible = false;
	}

	@Override
	public boolean hidesFrameOnDispose() {
		return false;
	}

	@Override
	public void showFrameWithParams(Map<String, ? extends Object> params) {
		getFrame().setVisible(true);
		toolbarVisible = true;
	}

	@Override
	public String getPreferenceIdentifier() {
		return "toolbar";
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("onCourse");
	}

	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {

		// Hovering a ToolbarButton shows its description in the status line, and leaving clears
		// it. Every event is still passed to the superclass.
		if (propertyChangeEvent.getPropertyName().equals("mouse_entered")) {
			ToolbarButton sourceButton = (ToolbarButton) propertyChangeEvent.getSource();
			setValueForKey(TOOLBAR_STATUS_MESSAGE, sourceButton.getDescription());

			fireEvent(new CustomValueChangeEvent(this, TOOLBAR_STATUS_MESSAGE));
		} else if (propertyChangeEvent.getPropertyName().equals("mouse_exited")) {
			setValueForKey(TOOLBAR_STATUS_MESSAGE, "");
			fireEvent(new CustomValueChangeEvent(this, TOOLBAR_STATUS_MESSAGE));
		}

		super.propertyChange(propertyChangeEvent);
	}

    public boolean isToolbarVisible() {
		return toolbarVisible;
	}

	/**
	 * Runs later on the event thread, so isToolbarVisible still returns true right after this
	 * call. An empty zero-size panel is packed so the frame shrinks. On OS X the frame is also
	 * moved off-screen to 1x1.
	 */
	public void hideToolbar() {
		SwingUtilities.invokeLater(new Runnable(){

			@Override
            public void run() {

				JPanel p = new JPanel();
				p.setPreferredSize(new Dimension());

				if (RuntimeUtil.isRunningOnMac()) {
					getFrame().setBounds(-10, -10, 1, 1);
				}

				getFrame().setContentPane(p);
				getFrame().pack();

				toolbarVisible = false;
			}
		});
	}

	/**
	 * Reinstalls the saved view at the same platform offsets as init. The minimum size is set
	 * again after pack, as in init.
	 */
	public void restoreToolbar() {
		SwingUtilities.invokeLater(new Runnable(){
			@Override
            public void run() {
				getFrame().setContentPane(tbView);

				if (RuntimeUtil.isRunningOnMac()) {
					getFrame().setBounds(0,20,tbView.getWidth(), tbView.getHeight());
				} else {
					getFrame().setBounds(0,0,tbView.getWidth(), tbView.getHeight());
				}

				getFrame().pack();
				if (!RuntimeUtil.isRunningOnMac()) {
					getFrame().setMinimumSize(new Dimension(650,420));
				}

				toolbarVisible = true;
			}
		});
	}

	@Override
	public Object getValueForKey(final String key) {


		// The label uses the user's default centre and is empty when none is set.
		if (ADMINISTRATIONCENTRE_LABEL.equals(key)) {
			if (LoginController.getCurrentUser().getDefaultAdministrationCentre() != null) {
				SystemUser user = LoginController.getCurrentUser();
				return formatAdminCentreString(user, user.getDefaultAdministrationCentre());
			} else {
				return ""; 
			}
		} else if (TOOLBAR_ENROLMENTS_GRAPH.equals(key)) {
			// Each graph getter also fires an event telling the view to clear its text when an
			// image is returned, or its icon when "no data" is returned, so only one of the two
			// shows.
			if ((enrolmentStats != null) && (enrolmentStats.getEnrolmentsGraph() != null)) {

				fireEvent(new CustomPropertyChangeEvent(this, TOOLBAR_ENROLMENTS_GRAPH, "clearTextPropertyChange", ""));

				return new ImageIcon(enrolmentStats.getEnrolmentsGraph());
			} else {

				fireEvent(new CustomPropertyChangeEvent(this, TOOLBAR_ENROLMENTS_GRAPH, "clearIconPropertyChange", ""));

				return "no data";
			}
		} else if (TOOLBAR_REVENUE_GRAPH.equals(key)) {
			if ((enrolmentStats != null) && (enrolmentStats.getRevenueGraph() != null)) {

				fireEvent(new CustomPropertyChangeEvent(this, TOOLBAR_REVENUE_GRAPH, "clearTextPropertyChange", ""));

				return new ImageIcon(enrolmentStats.getRevenueGraph());
			} else {

				fireEvent(new CustomPropertyChangeEvent(this, TOOLBAR_REVENUE_GRAPH, "clearIconPropertyChange", ""));

				return "no data";
			}
		} else {
			// Keys that match a statistics field are built as prefix + value + suffix; a prefix
			// "$", value 120 and empty suffix give "$120". The result is empty until statistics
			// load or when the field has no value. Unmatched keys go to the superclass.
			for (EnrolmentStats.EnrolmentStatsField f : EnrolmentStats.EnrolmentStatsField.values()) {
				if (f.getGuiKey().equals(key)) {
					if ((enrolmentStats != null) && (enrolmentStats.getValue(f) != null)) {
						return f.getDisplayPrefix() + enrolmentStats.getValue(f) + f.getDisplaySuffix();
					} else {
						return "";
					}
				}
			}

		}

		return super.getValueForKey(key);
	}

	private String formatAdminCentreString(SystemUser user, Site site) {
		String collegeName = PreferenceController.getController().getCollegeName();
		// Gives "First Last @ Site (College)", or drops the bracketed part when no college name is
		// set.
		collegeName = (collegeName != null && !collegeName.equals("")) ? " ("+collegeName+")" : ""; 
		return user.getFirstName() + " " + user.getLastName() + " @ " + site.getName() + collegeName;
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {

		// A click on the centre label opens a chooser only for users with the change-centre
		// permission; every other action goes to the superclass.
		if (ADMINISTRATIONCENTRE_LABEL.equals(evt.getActionCommand()) && LoginController.getCurrentUser().can(KeyCode.SPECIAL_CHANGE_ADMINISTRATION_CENTRE, 1)) {
			JPopupMenu popup = new JPopupMenu();

			List<Site> adminSites = Site.getAdministrationCentres();

			for (final Site s : adminSites) {
				JMenuItem menuItem = new JMenuItem();
				popup.add(menuItem);

				SystemUser user = LoginController.getCurrentUser();
				menuItem.setText(formatAdminCentreString(user,s));

				menuItem.setFont(StyleManager.LabelFont);

				menuItem.addActionListener(new ActionListener(){
					public void actionPerformed(final ActionEvent e) {
						// Sets the chosen centre as active and asks the label to refresh.
						LoginController.getCurrentUser().setActiveAdministrationCentre(s);
						fireEvent(new CustomValueChangeEvent(this, ADMINISTRATIONCENTRE_LABEL));
					}
				});
			}
			// The source is cast to LabelComponent, and the popup opens 10 pixels below its
			// top-left corner.
			popup.show((LabelComponent) evt.getSource(),0,10);
		} else {
			super.actionPerformed(evt);
		}
	}

	@Override
    public void handleLogout() {
		sharedInstance = null;
	}

	/**
	 * Updates the view and then starts or stops statistics polling to match the new tab.
	 */
	public void selectTab(String view) {
		activeTab = view;
		((ToolbarView) getEditView()).selectView(view);
		manageStatsRefresh(activeTab);
	}

	/**
	 * Fires every 10 seconds. It is created with this controller as a listener, so each tick also
	 * reaches actionPerformed as well as the listener added in init.
	 */
	private Timer refreshTimer = new Timer(10000, this);
	private EnrolmentStats enrolmentStats;

	/**
	 * Each branch checks the timer's state, so repeated calls do nothing. The 50 ms initial delay
	 * makes statistics load almost at once when the stats tab opens.
	 */
	public void manageStatsRefresh(String anActiveTab) {
		if (TOOLBAR_STATS.equals(anActiveTab) && !refreshTimer.isRunning()) {
			refreshTimer.setInitialDelay(50);
			refreshTimer.start();
		} else if (!TOOLBAR_STATS.equals(anActiveTab) && refreshTimer.isRunning()) {
			refreshTimer.stop();
		}
	}

	@Override
	public void disposeFrame() {
		// The tab is saved before disposal so the next init reopens it; the stats stop polling with the window gone.
		PreferenceController.getController().setToolbarActiveTab(activeTab);
		refreshTimer.stop();
		super.disposeFrame();
	}

	private void refreshStats() {
		try {
			// A null result or a failed call keeps the previous statistics, so the view goes on
			// showing the last values it had.
			EnrolmentStats result = ContextManager.getServerSecureProxy().getStatistics();
			if (result != null) {
				enrolmentStats = result;
			}
		} catch (Exception e) {
			logger.warn("fetching stats failed... ", e);
		}
	}
}
