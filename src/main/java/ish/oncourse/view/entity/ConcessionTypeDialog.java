/*
 * A modal sheet that lets the user pick an existing concession type by typing into an autocomplete
 * field and attach it to the discount held by a DiscountEditController. prepare() must run before
 * the sheet is shown: it registers this panel as the field's listener, sets the "enter the name"
 * validation and disables OK. Each selection then comes back through valueChanged, which stores it
 * in concessionType and enables OK only for a usable choice. OK rejects a concession type whose
 * record id is already on the discount, otherwise creates the link record. OK and Cancel both
 * close the sheet and re-run the controller's validation and refresh.
 */
package ish.oncourse.view.entity;

import ish.common.types.KeyCode;
import ish.event.CustomComponentListener;
import ish.event.CustomEventDispatcher;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.entity.DiscountEditController;
import ish.validation.ValidationFailure;
import ish.view.components.CustomComponentInterface;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.TreeModel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * View represents a dialog with drop down that allows to
 * add a new concession type to discount
 *
 */

public class ConcessionTypeDialog extends JPanel implements CustomComponentListener {
	private static final long serialVersionUID = 1L;


	/**
	 * Logger class
	 */
	private static final Logger logger = Logger.getLogger(ConcessionTypeDialog.class);

	/**
	 * Must match the property key given to the field in initComponents, so getValueForKey hands
	 * the current selection back to it.
	 */
	private static final String CONCESSION = "concessionType";

	/**
	 * Shown on the field whenever there is no acceptable selection; valueChanged sets it to null
	 * once a valid one is chosen.
	 */
	private static final ValidationFailure NAME_VALIDATION = new ValidationFailure(
			ConcessionTypeDialog.class, CONCESSION, "Please enter the name");

	/**
	 * controller this view attaches to
	 */
	private DiscountEditController controller;

	/**
	 * Current selection, null until the user picks one; prepare resets it so a reopened sheet
	 * starts empty.
	 */
	private ConcessionType concessionType;

	/**
	 * Buttons
	 */
	private JButton cancelButton;

	private ClairvoyanceField<ConcessionType> concessionTypeName;

	private JPanel jPanel1;

	private JButton okayButton;

	/**
	 * view constructor
	 *
	 * @param controller
	 *            controller this view attaches to
	 */
	public ConcessionTypeDialog(DiscountEditController controller) {

		this.controller = controller;
		// The field listener and validation are attached in prepare, not here.
		this.concessionType = null;
		logger.debug("init");

		initComponents();
	}

	/**
	 *
	 * @return context of record for what controller initialized
	 */
	@Override
	public CayenneContext getContext() {
		// Uses the context of the discount being edited, so the selected concession type can be
		// localised into it in valueChanged.
		return controller.getRecord().getContext();
	}

	/**
	 * prepare method for view
	 */
	public void prepare() {
		concessionTypeName.setCustomComponentListener(this);
		concessionTypeName.setValidation(NAME_VALIDATION);
		// OK starts disabled, so okayButtonActionPerformed is only reachable after valueChanged
		// has stored a non-null selection.
		okayButton.setEnabled(false);
		this.concessionType = null;
	}

	/**
	 * Overrides parent method in order to make focus on concession type field
	 */
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			// Focus is requested only after the superclass has made the panel visible, so the user
			// can type at once.
			concessionTypeName.requestFocusNow();
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (CONCESSION.equals(key)) {
			return concessionType;
		} else {
			return null;
		}
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {

		// Clearing the field arrives here as null, which restores the validation message and
		// disables OK.
		this.concessionType = (ConcessionType) value;

		if (concessionType == null) {
			concessionTypeName.setValidation(NAME_VALIDATION);
			okayButton.setEnabled(false);
		} else {
			// The selection is first brought into the discount's context with localObject, then
			// checked against the discount's concession-type list; a match keeps the field invalid
			// and OK disabled.
			if (((Discount) controller.getRecord()).getDiscountConcessionTypes()
					.contains(getContext().localObject((Persistent) value))) {
				concessionTypeName.setValidation(NAME_VALIDATION);
				okayButton.setEnabled(false);
			} else {
				concessionTypeName.setValidation(null);
				okayButton.setEnabled(true);
			}
		}
	}


	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		return null;
	}

	@Override
	public CustomEventDispatcher getCustomEventDispatcher() {
		return null;
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		this.concessionTypeName = new ClairvoyanceField<ConcessionType>(ConcessionType.class);
		okayButton = new JButton();
		cancelButton = new JButton();

		// Minimum 470 x 150 keeps the sheet from collapsing.
		jPanel1.setMinimumSize(new Dimension(470, 150));

		// The suggestion list opens after the first typed character.
		this.concessionTypeName.setCharsBeforeListShown(1);
		this.concessionTypeName.setLabelText("Concession type name");
		this.concessionTypeName.setDisplayFieldPropertyKey("name");
		this.concessionTypeName.setOpaque(true);
		this.concessionTypeName.setPropertyKey("concessionType");

		okayButton.setText("OK");
		okayButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				okayButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		// Three columns with the first growing; the field spans all three on row one, and cancel
		// skips the first cell so Cancel and OK sit in columns two and three.
		jPanel1.setLayout(new MigLayout("wrap 3", "[grow, fill][][]", "[grow, fill][]"));
		jPanel1.add(concessionTypeName, "span 3, wrap");
		jPanel1.add(cancelButton, "skip 1");
		jPanel1.add(okayButton);

		setLayout(new BorderLayout());
		add(jPanel1, BorderLayout.CENTER);
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		// Cancelling adds nothing; it closes the sheet and refreshes the controller's validation
		// and components for the unchanged discount.
		controller.getFrame().removeSheet();
		controller.processValidation();
		controller.refreshCustomComponents();
	}

	private void okayButtonActionPerformed(ActionEvent evt) {
		List<DiscountConcessionType> list = ((Discount) controller.getRecord())
				.getDiscountConcessionTypes();
		boolean isDublicated = false;
		// Duplicates are found by comparing record ids of each existing link's concession type
		// with the selection.
		for (DiscountConcessionType dct : list) {
			if (this.concessionType.getRecordId().equals(dct.getConcessionType().getRecordId())) {
				isDublicated = true;
			}
		}
		if (!isDublicated) {

			// The link record is created in the discount's own object context, then tied to both
			// the discount and the chosen concession type.
			DiscountConcessionType record = (DiscountConcessionType) controller.getRecord()
					.getObjectContext().newObject(DiscountConcessionType.class);
			record.setDiscount(controller.getRecord());
			record.setConcessionType(concessionType);

			for (DiscountConcessionType dct : list) {
				if (record.getConcessionType().equals(dct.getConcessionType())) {
					isDublicated = true;
				}
			}
			controller.getFrame().removeSheet();
			controller.processValidation();
			controller.refreshCustomComponents();
		} else {
			// A duplicate leaves the sheet open and shows a modal message instead.
			controller.getFrame().createModalDialog("Cannot add module twice");
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// A "link_action" event from the field opens an edit controller for the linked record and
		// registers it with the application's controller manager.
		if (propertyChangeEvent.getSource() instanceof ClairvoyanceField) {
			if ("link_action".equals(propertyChangeEvent.getPropertyName())) {
				PersistentObject record = (PersistentObject) propertyChangeEvent.getNewValue();
				EditController<?> editController = ControllerFactory.createEditController(record, null, false);
				AngelApp.application().controllerManager().addController(editController);
			}
		}
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// A new DefaultFormatter is returned on each call, for any key.
		return new DefaultFormatter();
	}

	@Override
	public Expression getExpressionForKey(String key) {
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// unused method
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// unused method
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// unused method
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// unused method

	}

	@Override
	public void handlePopupRequest(MouseEvent evt, List<? extends PersistentObjectI> selectedRows) {
		// unused method

	}

	@Override
	public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key,
			Class<? extends PersistentObjectI> entityClass) {
		// Suggestion list models and renderers come from PersistentObject's defaults for the
		// entity class and key.
		return PersistentObject.getDefaultClairvoyanceListModelForKey(entityClass, key);
	}

	@Override
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key,
			Class<? extends PersistentObjectI> entityClass) {
		return PersistentObject.getDefaultClairvoyanceListRendererForKey(entityClass, key);
	}

	@Override
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass,
			String key) {
		return null;
	}

	@Override
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> entityClass,
			String key) {
		return null;
	}

	@Override
	public void valueChanged(PersistentObjectI object, String property, Object value) {
	}

	@Override
	public boolean can(int mask) {
		// Permission checks are delegated to the discount edit controller.
		return controller.can(mask);
	}

	@Override
	public boolean can(KeyCode keyCode, int mask) {
		return controller.can(keyCode, mask);
	}

	@Override
	public boolean isModal() {
		return true;
	}

	@Override
	public TreeModel getTreeModelForKey(String key) {
		return null;
	}

}
