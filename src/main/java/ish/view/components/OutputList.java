package ish.view.components;

import ish.view.StyleManager;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A read-only list of lines with a caption above it: each element of the collection bound to the
 * key is one line (a single value is one line).
 */
public class OutputList extends CustomComponent<Collection<?>> {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<String> lines = new DefaultListModel<String>();
	private final JScrollPane scrollPane = new JScrollPane(new JList<String>(lines));

	public OutputList() {
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		captionLabel.setFont(StyleManager.LabelFont);
		add(captionLabel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	protected JComponent getEditor() {
		return scrollPane;
	}

	@Override
	protected void showValue(Object value) {
		super.showValue(value);
		// Cleared first, so a null value leaves the list empty and an old line never stays.
		lines.clear();
		if (value instanceof Collection) {
			for (Object line : (Collection<?>) value) {
				// String.valueOf shows a null element as the line "null" instead of failing.
				lines.addElement(String.valueOf(line));
			}
		} else if (value != null) {
			lines.addElement(value.toString());
		}
	}
}
