/*
 * Builds a Swing frame whose menu bar carries File, Edit, Courses, People, Resources, Financial,
 * Windows and Help menus, most items bound to shared Action instances from ActionsHub. Every
 * constructor funnels into the two-argument one, which builds the menus, sets the icon and
 * registers a focus listener that refreshes the menu bar's UI. The Windows menu is rebuilt from
 * the open frames each time it is selected and emptied when it closes. Subclasses add their own
 * items through the menu getters, and initiateForToolbar relies on menu fields that only exist
 * after construction.
 */
package ish.oncourse.view.frame;

import ish.oncourse.AngelApp;
import ish.oncourse.IconStore;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.LoginController;
import ish.persistence.CommonPreferenceController;
import ish.util.RuntimeUtil;
import ish.util.SwingUtil;
import ish.util.URILauncher;
import ish.view.frame.IshFrame;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.DefaultEditorKit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A frame with the standard onCourse menu bar.
 * 
 */
public class CommonFrame extends IshFrame {
	private static final long serialVersionUID = 1L;

    /**
     * Used only to log a failure to open the upgrade page from the Help menu.
     */
    private static Logger logger = Logger.getLogger(CommonFrame.class);

    /**
     * These menu fields are assigned inside the create methods called by initialiseMenus, so they
     * are non-null once any constructor has returned; initiateForToolbar, the getters and the
     * Windows menu listeners depend on that.
     */
    private JMenu importExportMenu;
    private JMenu editMenu;
    private JMenu helpMenu;
    private JMenu fileMenu;
    private JMenuItem windowClose;
    private JMenu windowMenu;


    /**
     * The platform's menu shortcut modifier (Command on Mac, Control elsewhere), shared by every
     * accelerator built in createMenuItem and by Close Window.
     */
    public static final int MENU_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    /**
     * Built once per frame in initialiseMenus and later refreshed by the focus listener.
     */
    private JMenuBar menuBar;

    /**
     * Constructor.
     */
    public CommonFrame() {
        // Delegates down the constructor chain with an empty title and null bounds.
        this("");
    }

    /**
     * Constructor without title, making a frame with the specified bounds.
     * 
     * @param preferredRectangle
     */
    public CommonFrame(Rectangle preferredRectangle) {
        this("", preferredRectangle);
    }

    /**
     * Constructor with name.
     * 
     * @param title
     */
    public CommonFrame(String title) {
        this(title, null);
    }

    /**
     * Constructor with name and bounds.
     * @param title
     * @param preferredRectangle
     */
    public CommonFrame(String title, Rectangle preferredRectangle) {
        // Menus must be built before the focus listener can fire, because the listener
        // dereferences menuBar; initialiseMenus sets it before the listener is registered.
        super(preferredRectangle);      
        setTitle(title);

        // Enhance the menu bar with the standard menus
        initialiseMenus();

        // Set the default onCourse icon
        this.setIconImage(IconStore.ONCOURSE_IMAGE.getImage());

        // Refresh the menu bar whenever a CommonFrame gains focus
        this.addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent windowEvent) {
                // True for this frame and any subclass. updateUI is deferred with invokeLater so
                // it runs after the focus event has finished on the event thread.
                if (windowEvent.getWindow() instanceof CommonFrame) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            menuBar.updateUI();
                        }
                    });
                }
            }

            // Losing focus needs no menu work.
            public void windowLostFocus(WindowEvent windowEvent) {
            }
        });
    }

    /**
     * Accelerator to be used for the Preferences on the File menu.
     * 
     * @return KeyEvent.VK_COMMA for Mac OSX, KeyEvent.VK_UNDEFINED for 'noMac'.
     */
    public static int preferencesAccelerator() {
        // On Mac the General Preferences item gets modifier plus comma. Elsewhere VK_UNDEFINED is
        // 0, so the keyShortcut > 0 test in createMenuItem adds no accelerator at all.
        if (RuntimeUtil.isRunningOnMac()) {
            return KeyEvent.VK_COMMA;
        } else {
            return KeyEvent.VK_UNDEFINED;
        }
    }

    /**
     * Adjusts the menus for the toolbar frame; outside Mac OSX this also adds About and Quit items.
     */
    public void initiateForToolbar() {
        // The toolbar frame disables Close Window and the whole Edit menu; both fields must
        // already exist, so call this only after construction.
        windowClose.setEnabled(false);
        editMenu.setEnabled(false);


        // Off Mac, About is appended to the end of Help between separators, and Quit is appended
        // after Logout in File; each call appends new items.
        if (!RuntimeUtil.isRunningOnMac()) {
            // creating about menu item
            JMenuItem about_notForMac = new JMenuItem();
            about_notForMac.setText("About");
            about_notForMac.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    AngelApp.application().handleShowAbout();
                }
            });

            // creating quit menu item
            JMenuItem quit_notForMac = new JMenuItem();
            quit_notForMac.setText("Quit");
            quit_notForMac.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    AngelApp.application().handleQuit();
                }
            });

            // adding menu items to menu list
            helpMenu.add(new JSeparator());
            helpMenu.add(about_notForMac);
            helpMenu.add(new JSeparator());
            fileMenu.add(quit_notForMac);
            // Quit uses Alt+F4 directly rather than MENU_MASK.
            quit_notForMac.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
        }
    }

    /**
     * Get the File menu in the Menu Bar. 
     * <p>
     * Useful for adding your own File menu items.
     *
     * @return
     */
    public JMenu getFileMenu() {
        // Returns the instance installed in this frame's menu bar, so items added through it
        // appear in this frame only.
        return this.fileMenu;
    }

    /**
     * Get the Edit menu in the Menu Bar. 
     * <p>
     * Useful for adding your own Edit menu items.
     *
     * @return
     */
    public JMenu getEditMenu() {
        return this.editMenu;
    }

    /**
     * Get the Import/Export menu in the File menu. 
     * <p>
     * Useful for adding your own Import/Export menu items.
     */
    public JMenu getImportExportMenu() {
        return this.importExportMenu;
    }

    /**
     * Initialise the menu bar. 
     */
    private void initialiseMenus() {
        // The add order fixes the left-to-right order of the menus; each create method also stores
        // its menu in the matching field where later code reads it.
        this.menuBar = new JMenuBar();
        this.menuBar.add(createFileMenu());
        this.menuBar.add(createEditMenu());
        this.menuBar.add(createCoursesMenu());
        this.menuBar.add(createPeopleMenu());
        this.menuBar.add(createResourcesMenu());
        this.menuBar.add(createFinancialMenu());
        this.menuBar.add(createWindowsMenu());
        this.menuBar.add(createHelpMenu());

        this.setName("thisCommonFrame");
        this.setJMenuBar(menuBar);
    }

    /**
     * Creates a menu item for the action, with a shortcut if keyShortcut is positive.
     * @param action
     * @param keyShortcut
     * @return created menu item
     */
    private JMenuItem createMenuItem(Action action, int keyShortcut) {
        JMenuItem result = new JMenuItem();
        result.setAction(action);
        // Zero or negative means no shortcut; for example VK_1 yields modifier plus 1 on the
        // Courses item.
        if (keyShortcut > 0) {
            result.setAccelerator(KeyStroke.getKeyStroke(keyShortcut, MENU_MASK));
        }
        return result;
    }

    /**
     * Creates a menu item for the action.
     * @param action
     * @return created menu item
     */
    private JMenuItem createMenuItem(Action action) {
        JMenuItem result = new JMenuItem();
        // setAction binds the item's text and enabled state to the Action, so a hub action shared
        // across frames enables or disables every item built from it at once.
        result.setAction(action);
        return result;
    }

    /**
     * Create the file menu with the preferences, import/export, close window and logout items.
     * 
     * @return the file menu
     */
    private JMenu createFileMenu() {
        fileMenu = new JMenu();
        fileMenu.setMnemonic('F');
        fileMenu.setText("File");

        JMenu preferenceMenu = new JMenu();
        preferenceMenu.setText("Preferences");

        // Only General Preferences gets the platform-dependent accelerator from
        // preferencesAccelerator.
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_GENERAL_PREFERENCES_ACTION, CommonFrame.preferencesAccelerator()));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_FINANCIAL_PREFERENCES_ACTION));

        preferenceMenu.add(new JSeparator());
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_TAGS_ACTION));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_CUSTOM_FIELDS_ACTION));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_CONCESSION_TYPES_ACTION));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_CONTACT_RELATION_TYPES_ACTION));

        preferenceMenu.add(new JSeparator());
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_USERS_ACTION));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_ACL_ROLES_ACTION));
        preferenceMenu.add(new JSeparator());
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_REPORTS_ACTION));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_EXPORT_TEMPLATE_ACTION));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_MESSAGE_TEMPLATE_ACTION));
        preferenceMenu.add(createMenuItem(ActionsHub.OPEN_TUTOR_ROLE_WAGES_ACTION));
        preferenceMenu.add(new JSeparator());


        JMenuItem changePasswordPreferences = new JMenuItem("Change my password");
        preferenceMenu.add(changePasswordPreferences);

        // Wired with a direct listener instead of an ActionsHub action, so it has no shared
        // enabled state.
        changePasswordPreferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AngelApp.application().controllerManager().changeCurrentUserPassword();
            }
        });


        fileMenu.add(preferenceMenu);

        // Stored in a field so callers can append items through getImportExportMenu; it sits as a
        // submenu inside File.
        importExportMenu = new JMenu();
        importExportMenu.setText("Import/Export");

        importExportMenu.add(createMenuItem(ActionsHub.IMPORT_XML_ACTION));
        importExportMenu.add(createMenuItem(ActionsHub.IMPORT_AVETMISS_ACTION));

        JMenu avetmiss = new JMenu("Export AVETMISS");
        avetmiss.add(createMenuItem(ActionsHub.EXPORT_AVETMISS6_ACTION));
        avetmiss.add(createMenuItem(ActionsHub.EXPORT_AVETMISS7_ACTION));

        importExportMenu.add(avetmiss);

        fileMenu.add(importExportMenu);

        fileMenu.add(new JSeparator());

        // Kept as a field so initiateForToolbar can disable it; modifier plus W triggers it.
        windowClose = new JMenuItem();
        windowClose.setText("Close Window");
        windowClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, MENU_MASK));
        windowClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Closing goes through windowCloseActionPerformed, which notifies the window
                // listeners instead of disposing directly, so the menu item runs the same close
                // handling as the window's own close control.
                windowCloseActionPerformed(evt);
            }
        });

        fileMenu.add(windowClose);

        JMenuItem logout = new JMenuItem("Logout");
        logout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AngelApp.application().controllerManager().getLoginController().logout(false);
            }
        });
        fileMenu.add(logout);

        return fileMenu;
    }

    /**
     * Create the edit menu.
     * @return the edit menu
     */
    private JMenu createEditMenu() {
        editMenu = new JMenu();
        editMenu.setMnemonic('E');
        editMenu.setText("Edit");

        // DefaultEditorKit actions operate on the focused text component; NAME is overwritten
        // because the kit's default names are internal action keys, not menu labels.
        Action cutAction = new DefaultEditorKit.CutAction();
        cutAction.putValue(Action.NAME, "Cut");
        editMenu.add(cutAction);

        Action copyAction = new DefaultEditorKit.CopyAction();
        copyAction.putValue(Action.NAME, "Copy");
        editMenu.add(copyAction);

        Action pasteAction = new DefaultEditorKit.PasteAction();
        pasteAction.putValue(Action.NAME, "Paste");
        editMenu.add(pasteAction);

        return editMenu;
    }

    /**
     * Create the courses menu.
     * @return the courses menu
     */
    private JMenu createCoursesMenu() {
        JMenu coursesMenu = new JMenu();
        coursesMenu.setMnemonic('C');
        coursesMenu.setText("Courses");

        // Number shortcuts 1 to 6 are spread across the Courses, People and Resources menus, and E
        // is used for quick enrol; any new accelerator must avoid these.
        coursesMenu.add(createMenuItem(ActionsHub.OPEN_COURSES_ACTION, KeyEvent.VK_1));
        coursesMenu.add(createMenuItem(ActionsHub.OPEN_COURSE_CLASSES_ACTION,
                KeyEvent.VK_2));

        coursesMenu.add(new JSeparator());
        coursesMenu.add(createMenuItem(ActionsHub.OPEN_DISCOUNTS_ACTION));

        coursesMenu.add(new JSeparator());
        coursesMenu.add(createMenuItem(ActionsHub.OPEN_TRAINEESHIP_COURSES_ACTION));
        coursesMenu.add(createMenuItem(ActionsHub.OPEN_TRAINEESHIPS_ACTION));

        coursesMenu.add(new JSeparator());

        coursesMenu.add(createMenuItem(ActionsHub.OPEN_TRAINING_PACKAGES_ACTION));
        coursesMenu.add(createMenuItem(ActionsHub.OPEN_QUALIFICATIONS_ACTION));
        coursesMenu.add(createMenuItem(ActionsHub.OPEN_MODULES_ACTION));

        return coursesMenu;
    }

    /**
     * Create the people menu.
     * @return the people menu
     */
    private JMenu createPeopleMenu() {
        JMenu peopleMenu = new JMenu();
        peopleMenu.setMnemonic('P');
        peopleMenu.setText("People");

        peopleMenu.add(createMenuItem(ActionsHub.OPEN_CONTACTS_ACTION));

        peopleMenu.add(new JSeparator());
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_STUDENTS_ACTION,
                KeyEvent.VK_3));
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_TUTORS_ACTION, KeyEvent.VK_4));

        peopleMenu.add(new JSeparator());		
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_ENROLMENTS_ACTION));
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_CERTIFICATES_ACTION));


        peopleMenu.add(new JSeparator());
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_MEMBERSHIPS_ACTION));
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_MAILING_LISTS_ACTION));
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_WAITING_LISTS_ACTION));
        peopleMenu.add(new JSeparator());
        peopleMenu.add(createMenuItem(ActionsHub.OPEN_QUICK_ENROLL,
                KeyEvent.VK_E));

        return peopleMenu;
    }

    /**
     * Create the resources menu.
     * 
     * @return the resources menu
     */
    private JMenu createResourcesMenu() {
        JMenu resourcesMenu = new JMenu();
        resourcesMenu.setMnemonic('R');
        resourcesMenu.setText("Resources");

        resourcesMenu.add(createMenuItem(ActionsHub.OPEN_SITES_ACTION,
                KeyEvent.VK_5));
        resourcesMenu.add(createMenuItem(ActionsHub.OPEN_ROOMS_ACTION,
                KeyEvent.VK_6));
        resourcesMenu.add(createMenuItem(ActionsHub.OPEN_PRODUCTS_ACTION));
        resourcesMenu.add(new JSeparator());
        resourcesMenu.add(createMenuItem(ActionsHub.OPEN_ATTACHMENTS_ACTION));

        return resourcesMenu;
    }

    /**
     * Create the financial menu.
     * 
     * @return the financial menu
     */
    private JMenu createFinancialMenu() {
        JMenu financialMenu = new JMenu();
        // The mnemonic is 'i' since 'F' already belongs to File.
        financialMenu.setMnemonic('i');
        financialMenu.setText("Financial");

        financialMenu.add(createMenuItem(ActionsHub.OPEN_INVOICES_ACTION));
        financialMenu.add(createMenuItem(ActionsHub.OPEN_PAYMENTS_IN_ACTION));
        financialMenu.add(createMenuItem(ActionsHub.OPEN_PAYMENTS_OUT_ACTION));

        financialMenu.add(new JSeparator());
        financialMenu.add(createMenuItem(ActionsHub.OPEN_PAYSLIPS_ACTION));

        financialMenu.add(new JSeparator());
        financialMenu.add(createMenuItem(ActionsHub.OPEN_BANKING_ACTION));
        financialMenu.add(createMenuItem(ActionsHub.OPEN_RECONCILE_ACTION));

        financialMenu.add(new JSeparator());
        financialMenu.add(createMenuItem(ActionsHub.OPEN_ACCOUNTS_ACTION));
        financialMenu.add(createMenuItem(ActionsHub.OPEN_TAXES_ACTION));
        financialMenu.add(createMenuItem(ActionsHub.OPEN_TRANSACTIONS_ACTION));
        financialMenu.add(createMenuItem(ActionsHub.OPEN_GL_JOURNAL_ENTRY));

        JMenu summaryExtracts = new JMenu();
        summaryExtracts.setText("Summary Extracts");

        summaryExtracts.add(createMenuItem(ActionsHub.EXPORT_MYOB_ACTION));
        summaryExtracts.add(createMenuItem(ActionsHub.TRIAL_BALANCE_REPORT_ACTION));

        financialMenu.add(new JSeparator());
        // Summary Extracts is a submenu appended last, after its own separator.
        financialMenu.add(summaryExtracts);

        return financialMenu;
    }

    /**
     * A menu listing all the other windows.
     * @return the windows menu
     */
    private JMenu createWindowsMenu() {
        // Starts empty; windowMenuMenuSelected fills it on every open, and the deselect and cancel
        // handlers clear it so entries never accumulate.
        windowMenu = new JMenu();
        windowMenu.setText("Windows");
        windowMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent evt) {
                windowMenuMenuSelected(evt);
            }

            public void menuDeselected(MenuEvent evt) {
                windowMenuMenuDeselected(evt);
            }

            public void menuCanceled(MenuEvent evt) {
                windowMenuMenuCanceled(evt);
            }
        });

        return windowMenu;
    }

    /**
     * Creates the help menu.
     * 
     * @return the help menu
     */
    private JMenu createHelpMenu() {
        helpMenu = new JMenu();
        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");

        JMenuItem documentation = new JMenuItem();
        documentation.setText("Documentation");
        documentation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                URILauncher.openOnlineDocumentation();
            }
        });
        helpMenu.add(documentation);

        JMenuItem communitySupport = new JMenuItem();
        communitySupport.setText("Community support");
        communitySupport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                URILauncher.openOnCourseForum();
            }
        });
        helpMenu.add(communitySupport);
        
        // Evaluated once, when the frame is built: the upgrade item appears only if a user is
        // logged in, a security key exists and replication is not TRUE, with null counting as not
        // enabled. Frames built before login never get it.
        if (LoginController.getCurrentUser() != null) {
            final String securityKey = CommonPreferenceController.getController().getServicesSecurityKey();
            Boolean replicationEnabled = CommonPreferenceController.getController().getReplicationEnabled();
            
            if (securityKey != null && !Boolean.TRUE.equals(replicationEnabled)) {
                helpMenu.add(new JSeparator());
                
                JMenuItem upgradeToPro = new JMenuItem();
                upgradeToPro.setText("Upgrade to onCourse Pro");
                upgradeToPro.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        try {
                            // Only the last four characters of the key are sent, via
                            // StringUtils.right; any failure to open the page is logged and
                            // swallowed.
                            URILauncher.openURL("https://www.vendor.example/signup?securityKey=" + StringUtils.right(securityKey, 4));
                        } catch (Exception e) {
                            logger.warn("failed to open 'signup to oncourse pro' menu");
                        }
                    }
                });
                helpMenu.add(upgradeToPro);
            }
        }

        return helpMenu;
    }

    private void windowMenuMenuCanceled(MenuEvent evt) {
        // Clearing on cancel and deselect means the next selection rebuilds from scratch instead
        // of appending duplicates.
        windowMenu.removeAll();
    }

    private void windowMenuMenuDeselected(MenuEvent evt) {
        windowMenu.removeAll();
    }

    /**
     * Recreate the list of windows each time the select option on the window
     * menu is hit.
     * 
     * @param evt
     */
    private void windowMenuMenuSelected(MenuEvent evt) {
        // Only visible CommonFrame instances not suppressed in the window menu are listed, in the
        // order getAllFrames returns them.
        List<Frame> frames = SwingUtil.getAllFrames();

        for (Frame window : frames) {
            if (window instanceof CommonFrame) {
                final CommonFrame frame = (CommonFrame) window;
                if (!frame.isSuppressedInWindowMenu() && frame.isVisible()) {
                    JMenuItem item = null;
                    // The frame with this exact title gets a checkbox mirroring toolbar visibility
                    // and is followed by a separator; every other frame gets a plain item that
                    // brings it to the front.
                    if (frame.getTitle().equals("onCourse")) {
                        item = new JCheckBoxMenuItem(frame.getTitle());
                        item.setSelected(AngelApp.application().controllerManager().isToolbarVisible());
                        item.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                hideActionPerformed(e);
                            }
                        });
                    } else {
                        item = new JMenuItem(frame.getTitle());
                        item.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent actionEvt) {
                                frame.toFront();
                                // The menu is emptied after switching so stale entries are not
                                // left behind.
                                windowMenu.removeAll();
                            }
                        });
                    }

                    windowMenu.add(item);

                    if (item instanceof JCheckBoxMenuItem) {
                        windowMenu.add(new JSeparator());
                    }
                }
            }
        }

        // if there is only one window, then the menu list should not have the
        // seperator added so we remove it
        if (windowMenu.getItemCount() == 2 && windowMenu.getMenuComponent(1) instanceof JSeparator) {
            // If the only listed frame is the checkbox one, its trailing separator is dropped. For
            // example, items [checkbox, separator] have a count of 2 with a separator at index 1,
            // so index 1 is removed and only the checkbox remains.
            windowMenu.remove(1);
        }
    }

    /**
     * Delegate this to the Window listeners.
     * 
     * @param evt
     */
    private void windowCloseActionPerformed(ActionEvent evt) {
        // A fresh WINDOW_CLOSING event goes to each registered listener in turn; with no listeners
        // the menu item does nothing.
        for (int i = 0; i < this.getWindowListeners().length; i++) {
            this.getWindowListeners()[i].windowClosing(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }

    /**
     * Brings the toolbar to the front, or toggles its visibility if it is already focused.
     * @param evt
     */
    private void hideActionPerformed(ActionEvent evt) {
        // Only the checkbox item from the Windows menu triggers this. An unfocused toolbar is
        // brought to the front; a focused toolbar is hidden if visible and restored otherwise.
        if (evt.getSource() instanceof JCheckBoxMenuItem) {
            if (!AngelApp.application().controllerManager().getToolbarController().getFrame().isFocused()) {
                AngelApp.application().controllerManager().getToolbarController().getFrame().toFront();
            } else if (AngelApp.application().controllerManager().isToolbarVisible()) {
                AngelApp.application().controllerManager().hideToolbar();
            } else {
                AngelApp.application().controllerManager().restoreToolbar();
            }
        }
    }
}
