/*
 * Builds the panel for composing a multi-line search: a header row with the match-operator combo
 * box and an add button, a nested panel holding the search lines, and a footer with a cog button,
 * Cancel and Find. Line views are built elsewhere and passed to addSearchLine and
 * removeSearchLine, which touch only the nested panel, so the outer layout keeps its three rows
 * however many lines there are. Buttons and the combo box carry property keys such as
 * "addLine_action" and "find_action" for the controller given to the ViewPanel superclass.
 */
package ish.oncourse.view.find;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.find.FindController;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * A view to allow building complex search queries qualifying multiple
 * properties at once.
 */
public class FindView extends ViewPanel {
    private static final Logger logger = Logger.getLogger(FindView.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Created with the field, so it exists before initComponents gives it a layout and before any
	 * line is added.
	 */
	private JPanel searchLinePanel = new JPanel();

	/**
	 * @param controller
	 *            the controller
	 */
	public FindView(FindController controller) {
		super(controller);

		initComponents();
		// The colour has an alpha of 220, so the background is slightly translucent even though
		// the panel is set opaque.
		setBackground(new Color(240, 240, 240, 220));
	}

	/**
	 * Adds a search line view to this view.
	 * 
	 * @param view
	 *            the view to add
	 */
	public void addSearchLine(JPanel view) {
		searchLinePanel.add(view, "gaptop 0, gapbottom push,wrap");
	}
	
	/**
	 * Hides and removes a search line view from this view.
	 * 
	 * @param view
	 *            the view to remove
	 */
	public void removeSearchLine(ViewPanel view) {
		// Hiding the line before removing it, together with hidemode 3 on the nested panel, keeps
		// it out of view and out of the layout.
		view.setVisible(false);
		searchLinePanel.remove(view);
	}

	private void initComponents() {
		JLabel findLabel = new JLabel();
		JLabel ofLabel = new JLabel();
		Button bAdd = new Button();
		ComboBox queryOperatorBox = new ComboBox();
		Button bCancel = new Button();
		Button bFind = new Button();
		Button cogWheelButton = new Button();

		setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

		findLabel.setText("Find records matching");
		findLabel.setMaximumSize(new Dimension(141, 25));
		findLabel.setMinimumSize(new Dimension(141, 25));
		findLabel.setPreferredSize(new Dimension(141, 25));

		ofLabel.setText("of the following :");
		ofLabel.setMaximumSize(new Dimension(120, 25));
		ofLabel.setMinimumSize(new Dimension(120, 25));
		ofLabel.setPreferredSize(new Dimension(120, 25));

		bAdd.setLabelText("Add search line");
		bAdd.setPropertyKey("addLine_action");

		queryOperatorBox.setLabelText("");
		queryOperatorBox.setPropertyKey("queryOperator");

    bCancel.setActionKey(KeyEvent.VK_ESCAPE);
		bCancel.setLabelText("Cancel");
		bCancel.setPropertyKey("cancel_action");

    bFind.setActionKey(KeyEvent.VK_F);
		bFind.setLabelText("Find");
		bFind.setPropertyKey("find_action");

		cogWheelButton.setBorderPainted(false);
		cogWheelButton.setContentAreaFilled(false);
		cogWheelButton.setIcon(ResourcesUtil
				.imageIcon("/resources/images/cog.png"));
		cogWheelButton.setLabelText("");
		cogWheelButton.setPropertyKey("find_cog_action");

		// ======== this ========
		setOpaque(true);

		// ======== searchLinePanel ========
		{
			searchLinePanel.setOpaque(false);
			searchLinePanel.setLayout(new MigLayout("wrap 1, hidemode 3",
					"0[grow, fill]0", "0[grow, fill]push"));
		}

		setLayout(new MigLayout("wrap 1", "[grow, 300:]", "[][][]push"));

		add(findLabel, "split 4");
		add(queryOperatorBox, "w 190!");
		add(ofLabel);
		add(bAdd, "gapbefore push, w 160!");
		add(searchLinePanel, "growx");
		add(cogWheelButton, "split 3");
		add(bCancel, "gapbefore push");
		add(bFind);

		// Runs after every component is added, so the minimum size equals the preferred size of
		// the initial content, before any search line is added.
		setMinimumSize(getPreferredSize());
	}
}
