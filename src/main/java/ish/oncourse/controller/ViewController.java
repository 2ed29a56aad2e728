package ish.oncourse.controller;

import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomEvent;
import ish.event.CustomEventDispatcher;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.CustomValueChangeListener;
import ish.event.ValidationChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.ControllerManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.view.frame.CommonFrame;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;
import ish.view.components.BaseEditPanel;
import ish.view.components.Button;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.TreeModel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Base of every controller. A controller owns a view panel (with an optional control panel of Save/Cancel/Previous/Next
 * or OK buttons), the values of the keys its components show that are not held by a record, an event dispatcher its
 * components listen to, a Cayenne context, and its child controllers.
 * <p>
 * Where the view is shown follows from the constructor arguments: a controller without a parent gets its own
 * {@link CommonFrame}; a modal controller with a parent shows its view as a sheet on the parent's frame; any other
 * child is embedded by its parent (or shows itself, e.g. through {@link CommonFrame#createSheet}) and shares the
 * parent's frame.
 */
public abstract class ViewController implements CustomComponentListener, WindowListener, AWTEventListener {

	private static final Logger logger = Logger.getLogger(ViewController.class);

	/** Control panel with Save, Cancel, Previous and Next. */
	public static final String CONTROL_PANEL_EDIT = "CONTROL_PANEL_EDIT";
	/** Control panel with a single OK button. */
	public static final String CONTROL_PANEL_OK = "CONTROL_PANEL_OK";
	/** No control panel. */
	public static final String CONTROL_PANEL_NONE = "CONTROL_PANEL_NONE";

	public static final String CONTROL_PANEL_SAVE_PROPERTY = "CONTROL_PANEL_SAVE_PROPERTY";
	public static final String CONTROL_PANEL_CANCEL_PROPERTY = "CONTROL_PANEL_CANCEL_PROPERTY";
	public static final String CONTROL_PANEL_PREV_PROPERTY = "CONTROL_PANEL_PREV_PROPERTY";
	public static final String CONTROL_PANEL_NEXT_PROPERTY = "CONTROL_PANEL_NEXT_PROPERTY";

	/** Id of the property change event that relabels a component. */
	public static final String LABEL_CHANGED = "label_changed";
	/** Id of the property change event that makes a button the default button of a frame. */
	public static final String DEFAULT_BUTTON_CHANGED = "default_button_changed";

	/**
	 * Not final, because addChild can move a controller to another parent.
	 */
	private ViewController parentController;
	private final boolean isModal;
	private CayenneContext context;

	/**
	 * Holds values for keys not backed by a record. A key mapped to null still counts as present
	 * for hasLocalValueForKey.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final CustomEventDispatcher dispatcher = new CustomEventDispatcher();
	private final List<ViewController> childControllers = new ArrayList<ViewController>();

	private CommonFrame frame;
	private JComponent sheet;
	private ViewPanel editView;
	private JComponent controlPanel;
	private boolean saveLocked;
	private String controlType = CONTROL_PANEL_NONE;
	private ValidationResult validationResult = new ValidationResult();

	public ViewController() {
		this(null, false, null);
	}

	public ViewController(boolean isModal) {
		this(null, isModal, null);
	}

	public ViewController(ViewController parent) {
		this(parent, false, null);
	}

	public ViewController(ViewController parent, boolean isModal) {
		this(parent, isModal, null);
	}

	/**
	 * @param parent the parent controller, or null for a controller with its own window; this controller becomes one
	 *            of its children
	 * @param isModal whether the view is shown as a sheet on the parent's frame
	 * @param context the context to work in; null uses the parent's, or a new dedicated context
	 */
	public ViewController(ViewController parent, boolean isModal, CayenneContext context) {
		this.parentController = parent;
		this.isModal = isModal;
		this.context = context;
		if (parent != null) {
			// The controller joins its parent during construction, before subclass fields are
			// initialised.
			parent.addChild(this);
		}
	}

	// -------------------------------------------------------------------------
	// Life cycle
	// -------------------------------------------------------------------------

	/**
	 * Binds the view and the control panel to this controller, validates, and shows the view: in a new frame for a
	 * controller with its own window, or as a sheet on the parent's frame for a modal child. Subclasses set their view
	 * panel first and then call this.
	 */
	protected void init() {
		bindView();
		// Validate before showing, so the save button has the right state from the start.
		processValidation();
		// A controller with its own window either creates its frame or, on a repeated init,
		// replaces the frame's content. A modal child with a frame shows a sheet. Any other child
		// shows nothing here.
		if (hasOwnFrame() && frame == null) {
			createFrame();
		} else if (hasOwnFrame()) {
			frame.setContentPane(createContentPanel());
			frame.validate();
		} else if (isModal() && getParentController() != null && getFrame() != null) {
			sheet = createContentPanel();
			getFrame().createSheet(sheet);
			setDefaultButton();
		}
	}

	/**
	 * @return true if this controller shows its view in a window of its own
	 */
	protected boolean hasOwnFrame() {
		return getParentController() == null;
	}

	private void bindView() {
		if (editView != null) {
			ViewUtils.registerCustomListeners(editView, this);
		}
		if (controlPanel != null) {
			ViewUtils.registerCustomListeners(controlPanel, this);
		}
	}

	private JComponent createContentPanel() {
		JPanel content = new JPanel(new BorderLayout());
		if (editView != null) {
			content.add(editView, BorderLayout.CENTER);
		}
		if (controlPanel != null) {
			content.add(controlPanel, BorderLayout.SOUTH);
		}
		return content;
	}

	/**
	 * Creates the frame of this controller around the view and the control panel, restores its last bounds (or else
	 * gives it the size of its view) within the usable area of the screen and shows it.
	 */
	protected void createFrame() {
		CommonFrame aFrame = new CommonFrame();
		// Swing does not close the frame itself; windowClosing routes the close box through
		// cancel(), which subclasses may override.
		aFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		aFrame.addWindowListener(this);
		aFrame.setContentPane(createContentPanel());
		setFrame(aFrame);
		setFrameTitle(this);
		Rectangle bounds = saveFramePosition() ? savedBounds() : null;
		fitFrame(aFrame, bounds);
		aFrame.setVisible(true);
		setDefaultButton();
		if (bounds == null) {
			// the view of a controller that fills it after init (e.g. the lines of a payslip) gets its size then
			SwingUtilities.invokeLater(() -> {
				if (frame == aFrame) {
					fitFrame(aFrame, null);
				}
			});
		}
	}

	/**
	 * Gives the frame the bounds, or else the size of its view in the centre of the screen, kept within the usable area
	 * of the screen: a view larger than that scrolls. The frame is never smaller than its view's minimum size.
	 */
	private void fitFrame(CommonFrame aFrame, Rectangle bounds) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Pack first so the frame's preferred size can be compared with the screen.
		aFrame.pack();
		// The JViewport check stops the view being wrapped twice when fitFrame runs again. Adding
		// editView to the scroll pane takes it out of the content panel, and the scroll pane then
		// takes the CENTER slot.
		if (editView != null && !(editView.getParent() instanceof JViewport)
				&& (aFrame.getWidth() > screen.width || aFrame.getHeight() > screen.height)) {
			JScrollPane scroll = new JScrollPane(editView, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.getVerticalScrollBar().setUnitIncrement(16);
			aFrame.getContentPane().add(scroll, BorderLayout.CENTER);
			aFrame.pack();
		}
		// a view that asks for more than it prefers (e.g. the report editor) keeps its minimum size, as far as it fits
		Dimension min = aFrame.getLayout().minimumLayoutSize(aFrame);
		// The minimum size is capped at the screen size. For example, a minimum of 1400x900 on a
		// usable area of 1280x800 becomes 1280x800.
		aFrame.setMinimumSize(new Dimension(Math.min(min.width, screen.width), Math.min(min.height, screen.height)));
		if (bounds != null) {
			aFrame.setBounds(bounds);
		} else {
			// Centre the frame on the screen.
			aFrame.setLocationRelativeTo(null);
		}
		// Clip the frame to the usable area. For example, saved bounds at x=1200 with width 400 on
		// a 1280-wide area become x=1200 with width 80.
		aFrame.setBounds(aFrame.getBounds().intersection(screen));
	}

	/**
	 * Disposes the children, removes the sheet or the frame of this controller and deregisters it from the controller
	 * manager.
	 * 
	 * @return true if the controller was disposed
	 */
	public boolean dispose() {
		// Iterate over a copy, because each child's dispose calls removeChild on this controller
		// and would otherwise change the list during the loop.
		for (ViewController child : new ArrayList<ViewController>(childControllers)) {
			child.dispose();
		}
		childControllers.clear();
		// Only a modal child with a parent gets a sheet, so parentController is set here. The
		// frame's default button is cleared and then handed back to the parent, whose own save
		// button becomes the default again.
		if (sheet != null) {
			sheet = null;
			getFrame().removeSheet();
			getFrame().getRootPane().setDefaultButton(null);
			parentController.setDefaultButton();
		}
		if (parentController != null) {
			parentController.removeChild(this);
		}
		// A singleton keeps its frame, which is not disposed here, but it is still deregistered
		// below. This method always returns true.
		if (!isSingleton()) {
			disposeFrame();
		}
		controllerManager().removeController(this);
		return true;
	}

	/** Makes the frame of this controller visible. */
	public void showFrameWithParams(Map<String, ? extends Object> params) {
		if (getFrame() != null) {
			getFrame().setVisible(true);
			getFrame().toFront();
		}
	}

	/** Hides the frame of this controller. */
	public void hideFrame() {
		if (frame != null) {
			frame.setVisible(false);
		}
	}

	/** Disposes the frame of this controller, remembering its bounds. */
	public void disposeFrame() {
		if (frame != null) {
			if (saveFramePosition()) {
				Rectangle r = frame.getBounds();
				// Stored as "x,y,width,height", the format that savedBounds parses.
				framePreferences().put(getPreferenceIdentifier(), r.x + "," + r.y + "," + r.width + "," + r.height);
			}
			frame.dispose();
			frame = null;
		}
	}

	/**
	 * @return true if the controller manager only hides the frame of this singleton when it is removed
	 */
	public boolean hidesFrameOnDispose() {
		return false;
	}

	/**
	 * @return true if at most one instance of this controller is registered with the controller manager
	 */
	public boolean isSingleton() {
		return false;
	}

	/**
	 * @return true if the bounds of the frame are remembered under {@link #getPreferenceIdentifier()}
	 */
	public boolean saveFramePosition() {
		return true;
	}

	private static Preferences framePreferences() {
		// Kept per user under the "frames" node, keyed by getPreferenceIdentifier.
		return Preferences.userNodeForPackage(ViewController.class).node("frames");
	}

	private Rectangle savedBounds() {
		String saved = framePreferences().get(getPreferenceIdentifier(), null);
		if (saved == null) {
			return null;
		}
		// A malformed value or one with fewer than four parts throws NumberFormatException or
		// ArrayIndexOutOfBoundsException. Either way the result is null, and the frame takes the
		// size of its view.
		try {
			String[] parts = saved.split(",");
			return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
					Integer.parseInt(parts[3]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @return the identifier under which the window state of this controller is remembered
	 */
	public String getPreferenceIdentifier() {
		// Two controller classes with the same simple name share one saved position unless one of
		// them overrides this.
		return getClass().getSimpleName();
	}

	/**
	 * Sets the title of the frame; the given controller is the one asking. Controllers with frames override this.
	 */
	public void setFrameTitle(ViewController controller) {
		// A title that is already set is kept.
		if (frame != null && frame.getTitle().length() == 0) {
			frame.setTitle(getPreferenceIdentifier());
		}
	}

	/** Makes the save button of the control panel the default button of the frame. */
	public void setDefaultButton() {
		if (CONTROL_PANEL_EDIT.equals(controlType) && getFrame() != null) {
			fireEvent(new CustomPropertyChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, DEFAULT_BUTTON_CHANGED, getFrame()));
		}
	}

	// -------------------------------------------------------------------------
	// Accessors
	// -------------------------------------------------------------------------

	public ControllerManager controllerManager() {
		return AngelApp.application().controllerManager();
	}

	/** @return this controller, for use inside anonymous classes */
	public ViewController thisController() {
		return this;
	}

	public ViewController getParentController() {
		return parentController;
	}

	/**
	 * @return the controller whose validation covers this one: the top of the chain of parents
	 */
	public ViewController getRootController() {
		return parentController == null ? this : parentController.getRootController();
	}

	/**
	 * @return the frame of this controller, or the one of its parent for a controller without a frame of its own
	 */
	public CommonFrame getFrame() {
		if (frame == null && parentController != null) {
			return parentController.getFrame();
		}
		return frame;
	}

	public void setFrame(CommonFrame frame) {
		this.frame = frame;
	}

	/** @return true if a frame is available to this controller */
	public boolean hasFrame() {
		return getFrame() != null;
	}

	/**
	 * @return the context of this controller: the one given, else the parent's, else a new dedicated context
	 */
	@Override
	public CayenneContext getContext() {
		if (context == null) {
			// Resolved lazily and then cached. A child without its own context shares the parent's
			// context object, so committing either one commits the changes of both.
			context = parentController != null ? parentController.getContext() : ContextManager.getNewDedicatedContext();
		}
		return context;
	}

	/** Replaces the context of this controller with a new dedicated context. */
	public void resetContext() {
		// Children that have already cached the previous context keep using it.
		context = ContextManager.getNewDedicatedContext();
	}

	/**
	 * Rolls back the changes of the context of this controller.
	 * 
	 * @param refresh whether the components are refreshed afterwards
	 */
	public void rollbackChanges(boolean refresh) {
		getContext().rollbackChanges();
		if (refresh) {
			refreshCustomComponents();
		}
	}

	/**
	 * Validates, commits the context of this controller when it has changes, and closes on request.
	 * 
	 * @return true if the changes were committed
	 */
	public boolean commitChanges(boolean closeFrame, ProgressComponent progress) {
		// Validate before committing. On failures, nothing is committed and the window stays open.
		processValidation();
		if (getValidationResult().hasFailures()) {
			return false;
		}
		try {
			// An unchanged context is not committed at all, but still counts as a successful save.
			if (getContext().hasChanges()) {
				getContext().commitChanges();
			}
		} catch (RuntimeException e) {
			logger.error("commit failed", e);
			showMessage("The changes could not be saved: " + e.getMessage());
			return false;
		}
		if (closeFrame) {
			dispose();
		}
		return true;
	}

	/**
	 * Commits as the Save button does, showing a progress over the window meanwhile.
	 * 
	 * @return true if the changes were committed
	 */
	protected boolean save(boolean closeFrame) {
		// Use an overlay on the frame when there is one, or else a separate progress frame. The
		// finally block removes the progress even if the commit throws.
		ProgressComponent progress = getFrame() != null ? ProgressComponent.createProgressOverlay(getFrame(), true)
				: ProgressComponent.createProgressFrame(true);
		progress.setText("Saving...");
		progress.display();
		try {
			return commitChanges(closeFrame, progress);
		} finally {
			progress.dispose();
		}
	}

	/** @return the view panel of this controller */
	public ViewPanel getEditView() {
		return editView;
	}

	/** Sets the view panel of this controller, without a control panel. */
	public void setViewPanel(ViewPanel view) {
		setViewPanel(view, CONTROL_PANEL_NONE);
	}

	/**
	 * Sets the view panel of this controller and the kind of its control panel.
	 * 
	 * @param controlType one of {@link #CONTROL_PANEL_EDIT}, {@link #CONTROL_PANEL_OK}, {@link #CONTROL_PANEL_NONE}
	 */
	public void setViewPanel(ViewPanel view, String controlType) {
		this.editView = view;
		setControlPanel(controlType);
		bindView();
	}

	/** Creates the control panel of the given kind. */
	protected void setControlPanel(String controlType) {
		// Remembered so that setDefaultButton only acts for the edit control panel.
		this.controlType = controlType;
		if (CONTROL_PANEL_EDIT.equals(controlType)) {
			setControlPanel(new BaseEditPanel());
		} else if (CONTROL_PANEL_OK.equals(controlType)) {
			Button ok = new Button();
			ok.setLabelText("OK");
			ok.setPropertyKey(CONTROL_PANEL_OK);
			// "push" moves the OK button to the right edge.
			JPanel panel = new JPanel(new MigLayout("", "push[]", "[]"));
			panel.add(ok);
			setControlPanel(panel);
		} else {
			// The cast picks the JComponent overload; a bare null would be ambiguous with the
			// String overload.
			setControlPanel((JComponent) null);
		}
	}

	/** Sets the control panel shown under the view. */
	protected void setControlPanel(JComponent panel) {
		this.controlPanel = panel;
		if (panel != null) {
			ViewUtils.registerCustomListeners(panel, this);
		}
	}

	// -------------------------------------------------------------------------
	// Children
	// -------------------------------------------------------------------------

	/**
	 * Adds the child to this controller, which becomes its parent (e.g. for a line moved onto another contact).
	 */
	public void addChild(ViewController child) {
		// Adding the same child twice keeps a single entry.
		if (!childControllers.contains(child)) {
			childControllers.add(child);
		}
		// The parent is reassigned even when the child is already listed. The child stays in a
		// previous parent's list until that parent removes it.
		child.parentController = this;
	}

	public void removeChild(ViewController child) {
		childControllers.remove(child);
	}

	public List<ViewController> getChildControllers() {
		return childControllers;
	}

	// -------------------------------------------------------------------------
	// Events
	// -------------------------------------------------------------------------

	@Override
	public CustomEventDispatcher getCustomEventDispatcher() {
		return dispatcher;
	}

	/** Sends the event to the components of this controller. */
	public void fireEvent(CustomEvent e) {
		// Any save-key access event fired through here sets the lock. An event that allows editing
		// clears it again.
		if (e instanceof AccessRightsChangeEvent && CONTROL_PANEL_SAVE_PROPERTY.equals(e.getPropertyKey())) {
			// a controller that takes the right to save away keeps it away, whatever the validation finds later
			saveLocked = !((AccessRightsChangeEvent) e).allowEdit();
		}
		dispatcher.fireEvent(e);
	}

	/**
	 * Sends the event to the components of this controller and, on request, to those of its children (at any depth),
	 * whose views are embedded in this one.
	 */
	public void fireEvent(CustomEvent e, boolean toChildren) {
		fireEvent(e);
		if (toChildren) {
			// Iterate over a copy so that handlers can add or remove children while the event is
			// being passed down.
			for (ViewController child : new ArrayList<ViewController>(childControllers)) {
				child.fireEvent(e, true);
			}
		}
	}

	/** Makes every component of this controller show its current value again. */
	public void refreshCustomComponents() {
		refreshCustomComponents(this);
	}

	/** Makes every component of this controller show its current value again, with the given event source. */
	public void refreshCustomComponents(Object source) {
		// Refresh by firing one value change per key that has listeners.
		for (String key : dispatcher.getListenerKeys()) {
			fireEvent(new CustomValueChangeEvent(source, key));
		}
	}

	// -------------------------------------------------------------------------
	// Validation
	// -------------------------------------------------------------------------

	/** @return the result of the last validation */
	public ValidationResult getValidationResult() {
		return validationResult;
	}

	/**
	 * @return the failures and warnings of the values of this controller
	 */
	protected ValidationResult performLocalValidation() {
		return new ValidationResult();
	}

	/** Validates, tells the components and then {@link #postValidationDelegate()}. */
	public void processValidation() {
		// The result is stored before the event, so listeners that read getValidationResult see
		// the new one. postValidationDelegate runs last because it depends on that result.
		validationResult = performLocalValidation();
		fireEvent(new ValidationChangeEvent(this, validationResult));
		postValidationDelegate();
	}

	/**
	 * Enables the save button (of the control panel, or one of the view's own) when the values of this controller and
	 * of its child controllers are valid and may be saved.
	 */
	public void postValidationDelegate() {
		boolean enabled = !hasFailures(this) && canSave() && !saveLocked;
		// This goes straight to the dispatcher rather than through fireEvent, so the controller's
		// own save-state event never sets saveLocked. Otherwise, a single failed validation would
		// keep Save disabled for good.
		dispatcher.fireEvent(new AccessRightsChangeEvent(this, CONTROL_PANEL_SAVE_PROPERTY, enabled ? 4 : 1));
	}

	/**
	 * @return true if the last validation of the controller or of one of its children (at any depth) found failures; a
	 *         child validates again first, as what it checks may have changed through its parent since (e.g. the
	 *         student of a copied enrolment)
	 */
	private static boolean hasFailures(ViewController controller) {
		if (controller.getValidationResult() != null && controller.getValidationResult().hasFailures()) {
			return true;
		}
		for (ViewController child : new ArrayList<ViewController>(controller.getChildControllers())) {
			// Revalidating a child also runs the child's own postValidationDelegate, which in turn
			// revalidates the child's descendants. The loop stops at the first child with
			// failures, so later children are not revalidated.
			child.processValidation();
			if (hasFailures(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the current user may save what this controller edits
	 */
	protected boolean canSave() {
		return true;
	}

	// -------------------------------------------------------------------------
	// Values
	// -------------------------------------------------------------------------

	@Override
	public Object getValueForKey(String key) {
		return values.get(key);
	}

	public void setValueForKey(String key, Object value) {
		values.put(key, value);
	}

	/** @return true if a value is held by this controller for the key */
	protected boolean hasLocalValueForKey(String key) {
		return values.containsKey(key);
	}

	/**
	 * Stores the value entered in the component, shows it in the other components of its key (e.g. the line of an item
	 * whose details are edited) and validates this controller and its root.
	 */
	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		setValueForKey(component.getPropertyKey(), value);
		for (CustomValueChangeListener other : dispatcher.getListeners(CustomValueChangeListener.class)) {
			// The component that produced the value is skipped, since it already shows it; the
			// other components are told with that component as the event source.
			if (other != component) {
				other.dispatchEvent(new CustomValueChangeEvent(component, component.getPropertyKey()));
			}
		}
		validateUpToRoot();
	}

	/**
	 * Stores the value entered for a record (e.g. in a table cell) and validates this controller and its root.
	 */
	@Override
	public void valueChanged(PersistentObjectI object, String key, Object value) {
		object.setValueForKey(key, value);
		validateUpToRoot();
	}

	private void validateUpToRoot() {
		processValidation();
		// The root is validated as well, because its save button covers the failures of all its
		// descendants.
		if (getRootController() != this) {
			getRootController().processValidation();
		}
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		return null;
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		return null;
	}

	@Override
	public Expression getExpressionForKey(String key) {
		return null;
	}

	@Override
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		// Without an entity class, there is no default renderer; the same holds for the editor
		// below.
		return entityClass == null ? null : PersistentObject.getDefaultRendererForKey(entityClass, key);
	}

	@Override
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass, String key) {
		return entityClass == null ? null : PersistentObject.getDefaultEditorForKey(entityClass, key);
	}

	@Override
	public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key,
			Class<? extends PersistentObjectI> entityClass) {
		return PersistentObject.getDefaultClairvoyanceListModelForKey(entityClass, key);
	}

	@Override
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key,
			Class<? extends PersistentObjectI> entityClass) {
		return PersistentObject.getDefaultClairvoyanceListRendererForKey(entityClass, key);
	}

	@Override
	public TreeModel getTreeModelForKey(String key) {
		return null;
	}

	/**
	 * @return the reports that can be printed from this controller
	 */
	public Report[] getReportList() {
		return new Report[0];
	}

	/**
	 * @return the export templates that can be used from this controller
	 */
	public ExportTemplate[] getExportTemplateList() {
		return new ExportTemplate[0];
	}

	/**
	 * @return the visible reports for the given entities, matching the qualifier when there is one
	 */
	protected Report[] reportsForEntities(List<String> entities, Expression qualifier) {
		// Reports are restricted to those whose entity is in the list and that are visible, plus
		// the optional qualifier.
		Expression e = ExpressionFactory.inExp(Report.ENTITY_PROPERTY, entities).andExp(
				ExpressionFactory.matchExp(Report.IS_VISIBLE_PROPERTY, Boolean.TRUE));
		if (qualifier != null) {
			e = e.andExp(qualifier);
		}
		@SuppressWarnings("unchecked")
		List<Report> reports = getContext().performQuery(new SelectQuery(Report.class, e));
		return reports.toArray(new Report[reports.size()]);
	}

	// -------------------------------------------------------------------------
	// Permissions
	// -------------------------------------------------------------------------

	@Override
	public boolean can(int permission) {
		return can(null, permission);
	}

	@Override
	public boolean can(KeyCode keyCode, int permission) {
		SystemUser user = LoginController.getCurrentUser();
		// A null key code places no restriction, so the check passes even with no logged-in user.
		// Any other key code needs a current user who has the permission.
		return keyCode == null || (user != null && user.can(keyCode, permission));
	}

	@Override
	public boolean isModal() {
		return isModal;
	}

	// -------------------------------------------------------------------------
	// User actions
	// -------------------------------------------------------------------------

	/**
	 * Handles the control panel buttons: Save commits (and closes, except for singletons), Cancel and OK close.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The key comes from the property key of a custom component, or else from the action
		// command.
		String key = e.getSource() instanceof CustomComponentInterface ? ((CustomComponentInterface) e.getSource())
				.getPropertyKey() : e.getActionCommand();
		if (CONTROL_PANEL_SAVE_PROPERTY.equals(key)) {
			// A singleton stays open after saving.
			save(!isSingleton());
		} else if (CONTROL_PANEL_CANCEL_PROPERTY.equals(key)) {
			cancel();
		} else if (CONTROL_PANEL_OK.equals(key)) {
			dispose();
		}
	}

	/** Closes this controller without saving, as the Cancel button, Escape and the window's close box do. */
	protected void cancel() {
		dispose();
	}

	/** The link of a lookup field ("link_action") opens an editor of the record it shows. */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Other property names, including "Frame.active" in this base class, are only logged at
		// debug level.
		if ("link_action".equals(evt.getPropertyName()) && evt.getNewValue() instanceof PersistentObject) {
			EditController<?> editor = ControllerFactory.createEditController((PersistentObject) evt.getNewValue(), null, false);
			if (editor != null) {
				controllerManager().addController(editor);
			}
		} else if (logger.isDebugEnabled()) {
			logger.debug("unhandled property change " + evt.getPropertyName() + " in " + getClass().getSimpleName());
		}
	}

	@Override
	public void handlePopupRequest(MouseEvent e, List<? extends PersistentObjectI> list) {
		logger.debug("no popup menu in " + getClass().getSimpleName());
	}

	/** Escape closes a controller that has its own frame or sheet. */
	@Override
	public void keyPressed(KeyEvent e) {
		// A controller embedded in its parent's view has neither a frame nor a sheet, so it
		// ignores Escape.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE && (frame != null || sheet != null)) {
			cancel();
		}
	}

	/** Passes the key presses of a global key listener registration on to {@link #keyPressed(KeyEvent)}. */
	@Override
	public void eventDispatched(AWTEvent event) {
		if (event.getID() == KeyEvent.KEY_PRESSED) {
			// Every KEY_PRESSED event is a KeyEvent, so this cast cannot fail.
			keyPressed((KeyEvent) event);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/** Shows a message in a modal dialog over the frame of this controller. */
	protected void showMessage(String message) {
		if (getFrame() != null) {
			getFrame().createModalDialog(message);
		} else {
			JOptionPane.showMessageDialog(null, message);
		}
	}

	// -------------------------------------------------------------------------
	// Window events of the own frame
	// -------------------------------------------------------------------------

	@Override
	public void windowClosing(WindowEvent e) {
		cancel();
	}

	/** Tells the controller that its window became active, as the "Frame.active" property change. */
	@Override
	public void windowActivated(WindowEvent e) {
		// Subclasses react to activation by overriding propertyChange.
		propertyChange(new PropertyChangeEvent(e.getWindow(), "Frame.active", Boolean.FALSE, Boolean.TRUE));
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}
}
