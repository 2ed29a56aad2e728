package ish.view.components.clairvoyance;

import ish.event.CustomComponentListener;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.validation.ValidationFailure;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * A type-ahead lookup of a record: the field shows the display property of the record bound to the
 * key; typing lists the records whose display property starts with the text (see
 * {@link ClairvoyanceListModel}, the listener may supply other models and renderers for the key),
 * and the record picked is passed to the listener. A field choosing the record of the editor itself
 * (key "this_object") can also create one: when it allows record creation, the list and text left
 * without picking give a {@link ClairvoyanceNewObjectPlaceholder}, otherwise text left without
 * picking is passed as a String naming the record. Other fields show their record again. The link
 * button sends the property change "link_action" with the record.
 * 
 * @param <T> type of the records looked up
 */
public class ClairvoyanceField<T extends PersistentObjectI> extends CustomComponent<T> {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ClairvoyanceField.class);

	private final Class<T> entityClass;
	private final JTextField textField = new JTextField();
	private final JButton linkButton = new JButton(LabelComponent.LINK_ICON);
	private final JPanel fieldPanel = new JPanel(new BorderLayout());
	private final JList<Object> list = new JList<Object>();
	private final JScrollPane listScroll = new JScrollPane(list);
	private final JPopupMenu popup = new JPopupMenu();
	private final Timer searchTimer;
	private String displayFieldPropertyKey;
	private Expression expression;
	private int charsBeforeListShown = 2;
	private boolean allowsRecordCreation = true;
	private boolean searchForNewObjects;
	private boolean showLinkIcon = true;
	private boolean allowDrop;
	private ClairvoyanceListModel model;
	private boolean updating;

	/**
	 * @param entityClass the entity of the records looked up
	 */
	public ClairvoyanceField(Class<T> entityClass) {
		this.entityClass = entityClass;
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		captionLabel.setFont(StyleManager.LabelFont);
		add(captionLabel, BorderLayout.NORTH);
		fieldPanel.setOpaque(false);
		fieldPanel.add(textField, BorderLayout.CENTER);
		fieldPanel.add(linkButton, BorderLayout.EAST);
		add(fieldPanel, BorderLayout.CENTER);
		textField.setFont(StyleManager.EntryFieldFont);
		linkButton.setBorderPainted(false);
		linkButton.setContentAreaFilled(false);
		linkButton.setFocusable(false);
		linkButton.setPreferredSize(new Dimension(20, 20));
		linkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a record is sent. A String, a placeholder or no value sends nothing.
				if (getCurrentValue() instanceof PersistentObjectI) {
					fireListenerPropertyChange("link_action", null, getCurrentValue());
				}
			}
		});

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The list and popup never take the focus. Otherwise clicking a row would move the focus
		// out of the text field, and focusLost would commit the half-typed text.
		list.setFocusable(false);
		listScroll.setBorder(null);
		popup.add(listScroll);
		popup.setFocusable(false);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				// locationToIndex gives -1 when the list is empty.
				if (index >= 0) {
					pick(list.getModel().getElementAt(index));
				}
			}
		});

		// The search runs once, 300 ms after the last change. typed() restarts the timer on each
		// keystroke, so a quick burst of typing makes one query.
		searchTimer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		searchTimer.setRepeats(false);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				typed();
			}

			public void removeUpdate(DocumentEvent e) {
				typed();
			}

			public void changedUpdate(DocumentEvent e) {
				typed();
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				keyPressedInField(e);
			}
		});
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field commits whatever text is left in it.
				commitText();
			}
		});
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canImport(TransferSupport support) {
				return allowDrop && getEditable() && support.isDataFlavorSupported(PersistentObjectI.DATA_FLAVOUR);
			}

			@Override
			public boolean importData(TransferSupport support) {
				try {
					Object dropped = support.getTransferable().getTransferData(PersistentObjectI.DATA_FLAVOUR);
					// canImport is checked again so that a paste, which reaches importData
					// directly, obeys the same rules as a drop.
					if (canImport(support) && entityClass.isInstance(dropped) && getCustomComponentListener() != null) {
						// The dropped record is taken into the listener's context, so the value
						// belongs to the context the editor works in.
						pick(getCustomComponentListener().getContext().localObject((PersistentObjectI) dropped));
						return true;
					}
				} catch (Exception e) {
					// Unreadable transfer data refuses the drop instead of throwing.
					logger.warn("drop refused", e);
				}
				return false;
			}
		});
		// The text field shares the handler, so drops onto the text reach it too.
		textField.setTransferHandler(getTransferHandler());
	}

	@Override
	protected JComponent getEditor() {
		return textField;
	}

	public String getDisplayFieldPropertyKey() {
		return displayFieldPropertyKey;
	}

	/**
	 * @param displayFieldPropertyKey the property of the records shown and searched
	 */
	public void setDisplayFieldPropertyKey(String displayFieldPropertyKey) {
		this.displayFieldPropertyKey = displayFieldPropertyKey;
	}

	/**
	 * @param expression only the records matching it are offered
	 */
	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	/**
	 * @param chars the number of characters to type before records are offered
	 */
	public void setCharsBeforeListShown(int chars) {
		this.charsBeforeListShown = chars;
	}

	/**
	 * @param allows false offers existing records only
	 */
	public void setAllowsRecordCreation(boolean allows) {
		this.allowsRecordCreation = allows;
	}

	/**
	 * @param search true offers also the records created but not saved yet in the context
	 */
	public void setSearchForNewObjects(boolean search) {
		this.searchForNewObjects = search;
	}

	public void setShowLinkIcon(boolean show) {
		this.showLinkIcon = show;
		updateLinkButton();
	}

	/**
	 * @param allowDrop true takes a record of the entity dropped onto the field as the value
	 */
	public void setAllowDrop(boolean allowDrop) {
		this.allowDrop = allowDrop;
	}

	/**
	 * Marks the field with a failure found by its listener, or clears the mark with null.
	 */
	public void setValidation(ValidationFailure failure) {
		markValidation(failure == null ? null : String.valueOf(failure.getError()), false);
	}

	/**
	 * Moves the focus into the field as soon as it can take it.
	 */
	public void requestFocusNow() {
		onEdt(new Runnable() {
			public void run() {
				textField.requestFocusInWindow();
			}
		});
	}

	/**
	 * The model and renderer are chosen with the listener.
	 */
	@Override
	public void setCustomComponentListener(CustomComponentListener listener) {
		// A field without a listener has no model. Search and commit then do nothing with the
		// records.
		model = null;
		if (listener != null) {
			Class<? extends ClairvoyanceListModel> modelClass = listener.getClairvoyanceListModelForKey(getPropertyKey(), entityClass);
			Class<? extends ClairvoyanceListRenderer> rendererClass = listener.getClairvoyanceListRendererForKey(getPropertyKey(),
					entityClass);
			try {
				// A null class means the default model or renderer. A class without a usable
				// no-argument constructor fails as IllegalStateException.
				model = modelClass == null ? new ClairvoyanceListModel() : modelClass.getDeclaredConstructor().newInstance();
				ClairvoyanceListRenderer renderer = rendererClass == null ? new ClairvoyanceListRenderer()
						: rendererClass.getDeclaredConstructor().newInstance();
				renderer.setDisplayFieldPropertyKey(displayFieldPropertyKey);
				list.setCellRenderer(renderer);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create the lookup list of " + getPropertyKey(), e);
			}
			// The model and renderer copy the display key, expression and flags here. Set those
			// before the listener, because later changes do not reach them.
			model.configure(entityClass, displayFieldPropertyKey, expression, searchForNewObjects, createsRecords());
			list.setModel(model);
		}
		super.setCustomComponentListener(listener);
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		// Suppresses the document events of setText, so that showing a value starts no search.
		updating = true;
		try {
			textField.setText(displayText(value));
		} finally {
			updating = false;
		}
		popup.setVisible(false);
		updateLinkButton();
	}

	private String displayText(Object value) {
		if (value == null) {
			return "";
		}
		return model != null ? model.displayText(value) : value instanceof PersistentObjectI ? String
				.valueOf(((PersistentObjectI) value).getValueForKey(displayFieldPropertyKey)) : value.toString();
	}

	/**
	 * @return true when new records can be asked for: only the record of the editor itself is created
	 */
	private boolean createsRecords() {
		return allowsRecordCreation && PersistentObject.THIS_OBJECT.equals(getPropertyKey());
	}

	private void updateLinkButton() {
		linkButton.setVisible(showLinkIcon && getCurrentValue() instanceof PersistentObjectI);
	}

	private void typed() {
		// Only typing by the user starts a search. Text set while the field has no focus does not.
		if (!updating && textField.isFocusOwner()) {
			searchTimer.restart();
		}
	}

	private void search() {
		String text = textField.getText();
		// Requires at least one character even if the threshold is 0 or less, and counts only
		// trimmed text. With the default 2, "a" shows nothing and "ab" searches.
		if (!canSearch() || text.trim().length() < Math.max(1, charsBeforeListShown)) {
			popup.setVisible(false);
			return;
		}
		model.search(getCustomComponentListener().getContext(), text.trim());
		if (model.getSize() == 0) {
			popup.setVisible(false);
			return;
		}
		// The first row is preselected so Enter picks it.
		list.setSelectedIndex(0);
		// At most 10 rows are visible; any more scroll.
		list.setVisibleRowCount(Math.min(10, model.getSize()));
		// as wide as the longest entry and as high as the rows, inside the popup's own border, so that no scroll bar covers
		// the rows
		Dimension rows = listScroll.getPreferredSize();
		Insets border = popup.getInsets();
		// The popup is at least as wide as the field and at least 250. For example, a field 180
		// wide and rows 300 wide with borders of 1 and 1 give max(250, 302) = 302.
		popup.setPopupSize(Math.max(Math.max(textField.getWidth(), 250), rows.width + border.left + border.right),
				rows.height + border.top + border.bottom);
		popup.show(textField, 0, textField.getHeight());
		// The typing stays in the field after the popup appears.
		textField.requestFocusInWindow();
	}

	/**
	 * @return true when the field has a model and a listener with a context to search in
	 */
	private boolean canSearch() {
		return model != null && getCustomComponentListener() != null && getCustomComponentListener().getContext() != null;
	}

	private void keyPressedInField(KeyEvent e) {
		if (!popup.isVisible()) {
			return;
		}
		// The index is -1 with no selection, so Down then selects row 0.
		int index = list.getSelectedIndex();
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			list.setSelectedIndex(Math.min(index + 1, model.getSize() - 1));
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			list.setSelectedIndex(Math.max(index - 1, 0));
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && index >= 0) {
			pick(model.getElementAt(index));
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			popup.setVisible(false);
			return;
		} else {
			// Other keys reach the text field untouched.
			return;
		}
		list.ensureIndexIsVisible(list.getSelectedIndex());
		// Consumed so the arrows do not move the caret and Enter does not press a default button.
		e.consume();
	}

	/**
	 * Takes the record (or placeholder) as the new value; what the listener shows after it wins.
	 */
	private void pick(Object value) {
		// Stops a pending search, so it cannot reopen the popup after the pick.
		searchTimer.stop();
		popup.setVisible(false);
		// The value is shown before the listener is told, so whatever the listener shows
		// afterwards wins.
		showValue(value);
		fireValueChanged(value);
	}

	/**
	 * Text left without picking: empty clears the value, text equal to the display property of a
	 * record offered picks it, otherwise see the class comment.
	 */
	private void commitText() {
		searchTimer.stop();
		if (popup.isVisible()) {
			popup.setVisible(false);
		}
		String text = textField.getText().trim();
		// Unchanged text commits nothing, for example when the focus leaves right after a pick.
		if (text.equals(displayText(getCurrentValue()))) {
			return;
		}
		if (text.length() == 0) {
			pick(null);
			return;
		}
		if (canSearch()) {
			// Searches the full text at once rather than waiting for the timer. Only records are
			// matched, and case is ignored.
			model.search(getCustomComponentListener().getContext(), text);
			for (int i = 0; i < model.getSize(); i++) {
				Object o = model.getElementAt(i);
				if (o instanceof PersistentObjectI && text.equalsIgnoreCase(model.displayText(o))) {
					pick(o);
					return;
				}
			}
		}
		if (createsRecords()) {
			pick(new ClairvoyanceNewObjectPlaceholder(text));
		} else if (PersistentObject.THIS_OBJECT.equals(getPropertyKey())) {
			// The value is left as it is; only the String goes to the listener.
			fireValueChanged(text);
		} else {
			// Any other field puts back the text of its current record.
			showValue(getCurrentValue());
		}
	}

	@Override
	protected void updateEnabled(boolean enabled) {
		textField.setEnabled(enabled);
		linkButton.setEnabled(true);
	}
}
