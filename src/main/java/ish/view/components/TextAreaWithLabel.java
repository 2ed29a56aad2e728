package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A multi-line text with a caption above it. The text is passed to the listener as it is typed.
 * Below the area it can show the count of characters typed, or a note that the text is
 * formatted with Textile markup.
 */
public class TextAreaWithLabel extends CustomComponent<String> {

	private static final long serialVersionUID = 1L;

	private final JTextArea textArea = new JTextArea(4, 20);
	private final JScrollPane scrollPane = new JScrollPane(textArea);
	private final JLabel noteLabel = new JLabel();
	private boolean characterCountEnabled;
	private boolean textileEnabled;
	private boolean updating;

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
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				textChanged();
			}
		});
	}

	private void textChanged() {
		updateNote();
		String text = textArea.getText();
		if (!updating && textArea.isEditable() && !text.equals(getCurrentValue() == null ? "" : getCurrentValue().toString())) {
			fireValueChanged(text);
		}
	}

	@Override
	protected JComponent getEditor() {
		return scrollPane;
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		String text = value == null ? "" : value.toString();
		if (!text.equals(textArea.getText())) {
			// the text being typed is left as it is, with its caret
			updating = true;
			try {
				textArea.setText(text);
				textArea.setCaretPosition(0);
			} finally {
				updating = false;
			}
		}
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
