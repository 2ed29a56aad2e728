package ish.view.components;

import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.validation.ValidationResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.validation.ValidationFailure;

/**
 * One line of a list of lines (e.g. the items of a quick enrolment, the rows of the attendance):
 * clicking a line highlights it and takes the highlight off the other lines of the list. A line
 * offers its subclasses a panel for its own content, a panel for its child lines, an icon showing
 * the validation failures of its record and a button removing it (key "add_button").
 */
public class ViewLine extends ViewPanel implements MouseListener {

	private static final long serialVersionUID = 1L;

	private static final Color HIGHLIGHT_COLOUR = new Color(56, 117, 215, 70);
	private static final Color DROP_HIGHLIGHT_COLOUR = new Color(56, 117, 215, 140);

	private final List<ViewLine> allViewLines;
	private final JPanel myPanel = new JPanel();
	private final JPanel childrenPanel = new JPanel();
	private final boolean selectable;
	private boolean highlighted;
	private boolean dropHighlight;

	/**
	 * Shows the failures of the line's record, hidden while there are none.
	 */
	protected final Label validationIcon = new Label();

	/**
	 * Removes the line: its action goes to the controller of the line.
	 */
	protected final Button deleteButton = new Button();

	/**
	 * @param allViewLines the lines of the list, this one is added to it
	 */
	public ViewLine(ViewController controller, List<ViewLine> allViewLines) {
		this(controller, allViewLines, true);
	}

	/**
	 * @param allViewLines the lines of the list, this one is added to it
	 * @param selectable false leaves the line unhighlighted when clicked
	 */
	public ViewLine(ViewController controller, List<ViewLine> allViewLines, boolean selectable) {
		super(controller);
		this.allViewLines = allViewLines;
		this.selectable = selectable;
		if (allViewLines != null) {
			allViewLines.add(this);
		}
		setLayout(new MigLayout("wrap 1, insets 0, gap 0, hidemode 3", "[grow, fill]"));
		myPanel.setOpaque(false);
		childrenPanel.setOpaque(false);
		childrenPanel.setLayout(new MigLayout("wrap 1, insets 0 15 0 0, gap 0, hidemode 3", "[grow, fill]"));
		validationIcon.setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(CustomComponent.FAILURE_COLOUR);
				g.fillOval(x, y, 8, 8);
			}

			public int getIconWidth() {
				return 8;
			}

			public int getIconHeight() {
				return 8;
			}
		});
		validationIcon.setVisible(false);
		deleteButton.setPropertyKey("add_button");
		deleteButton.setLabelText("\u00d7");
		deleteButton.setContentAreaFilled(false);
		deleteButton.setBorderPainted(false);
		// nor does the unpainted border take room: the button fits the narrow last column of a line
		((JButton) deleteButton.getComponent(0)).setBorder(BorderFactory.createEmptyBorder());
		addMouseListener(this);
	}

	/**
	 * @return the panel for the line's own content
	 */
	public JPanel getMyPanel() {
		return myPanel;
	}

	/**
	 * @return the panel holding the child lines
	 */
	public JPanel getChildrenPanel() {
		return childrenPanel;
	}

	public void addChildLine(ViewLine line) {
		childrenPanel.add(line);
		childrenPanel.revalidate();
	}

	public void removeChildLine(ViewLine line) {
		childrenPanel.remove(line);
		if (allViewLines != null) {
			allViewLines.remove(line);
		}
		childrenPanel.revalidate();
		childrenPanel.repaint();
	}

	public boolean getIsHighlighted() {
		return highlighted;
	}

	/**
	 * @param dropHighlight true marks the line as the target of a drag
	 */
	public void setDropHighlight(boolean dropHighlight) {
		this.dropHighlight = dropHighlight;
		repaint();
	}

	/**
	 * Shows the failures of the result that concern this line on the validation icon.
	 */
	public void setValidationMessage(ValidationResult validationResult) {
		StringBuilder message = new StringBuilder();
		for (Object o : validationResult.getFailures()) {
			if (o instanceof ValidationFailure && recordMatchValidation((ValidationFailure) o)) {
				message.append(message.length() > 0 ? "<br>" : "").append(((ValidationFailure) o).getDescription());
			}
		}
		validationIcon.setVisible(message.length() > 0);
		validationIcon.setToolTipText(message.length() > 0 ? "<html>" + message + "</html>" : null);
	}

	/**
	 * @return true when the failure comes from the line's controller or from the record it edits
	 */
	protected boolean recordMatchValidation(ValidationFailure failure) {
		Object source = failure.getSource();
		return source == getViewController()
				|| (getViewController() instanceof EditController && source == ((EditController<?>) getViewController()).getRecord());
	}

	/**
	 * Highlights this line (when selectable), taking the highlight off the other lines of the list.
	 */
	public void mouseClicked(MouseEvent e) {
		if (!selectable) {
			return;
		}
		if (allViewLines != null) {
			for (ViewLine line : allViewLines) {
				if (line != this && line.highlighted) {
					line.highlighted = false;
					line.repaint();
				}
			}
		}
		highlighted = true;
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		// the highlight follows clicks only
	}

	public void mouseReleased(MouseEvent e) {
		// the highlight follows clicks only
	}

	public void mouseEntered(MouseEvent e) {
		// the highlight follows clicks only
	}

	public void mouseExited(MouseEvent e) {
		// the highlight follows clicks only
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (highlighted || dropHighlight) {
			g.setColor(dropHighlight ? DROP_HIGHLIGHT_COLOUR : HIGHLIGHT_COLOUR);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
