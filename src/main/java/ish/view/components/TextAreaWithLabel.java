package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A multi-line text with a caption above it. The text is passed to the listener when the area loses
 * focus. Below the area it can show the count of characters typed, or a note that the text is
 * formatted with Textile markup.
 */
public class TextAreaWithLabel extends CustomComponent<String> {

	private static final long serialVersionUID = 1L;

	private final JTextArea textArea = new JTextArea(4, 20);
	private final JScrollPane scrollPane = new JScrollPane(textArea);
	private final JLabel noteLabel = new JLabel();
	private boolean characterCountEnabled;
	private boolean textileEnabled;

	public TextAreaWithLabel() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		captionLabel.setFont(StyleManager.LabelFont);
		noteLabel.setFont(StyleManager.SmallLabelFont);
		noteLabel.setForeground(Color.GRAY);
		noteLabel.setVisible(false);
		add(captionLabel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(noteLabel, BorderLayout.SOUTH);
		textArea.setFont(StyleManager.EntryFieldFont);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String text = textArea.getText();
				if (textArea.isEditable() && !text.equals(getCurrentValue() == null ? "" : getCurrentValue().toString())) {
					fireValueChanged(text);
				}
			}
		});
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateNote();
			}

			public void removeUpdate(DocumentEvent e) {
				updateNote();
			}

			public void changedUpdate(DocumentEvent e) {
				updateNote();
			}
		});
	}

	@Override
	protected JComponent getEditor() {
		return scrollPane;
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		textArea.setText(value == null ? "" : value.toString());
		textArea.setCaretPosition(0);
	}

	private void updateNote() {
		if (characterCountEnabled) {
			noteLabel.setText(textArea.getDocument().getLength() + " characters");
		} else if (textileEnabled) {
			noteLabel.setText("This text is formatted with Textile markup on the web site");
		}
		noteLabel.setVisible(characterCountEnabled || textileEnabled);
	}

	/**
	 * @param characterCountEnabled true shows the number of characters typed below the text
	 */
	public void setCharacterCountEnabled(boolean characterCountEnabled) {
		this.characterCountEnabled = characterCountEnabled;
		updateNote();
	}

	/**
	 * @param textileEnabled true notes below the text that it is formatted with Textile markup
	 */
	public void setTextileEnabled(boolean textileEnabled) {
		this.textileEnabled = textileEnabled;
		updateNote();
	}

	public void setEditable(boolean editable) {
		textArea.setEditable(editable);
	}

	@Override
	protected void updateEnabled(boolean enabled) {
		textArea.setEnabled(enabled);
		scrollPane.setEnabled(enabled);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (textArea != null) {
			textArea.setFont(font);
		}
	}
}
