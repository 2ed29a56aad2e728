/*
 * Lays out one confirmation row: a name label, a dark grey email status label and a "Print here"
 * check box. Each is bound by property key to the controller, which fills and reads them.
 */
package ish.oncourse.view.qe;

import ish.oncourse.controller.qe.QEConfirmationLineController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.Color;

import net.miginfocom.swing.MigLayout;

/**
 * Line of a contact in the quick enrol confirmation: the name, whether the email was sent, and whether to print here.
 */
public class QEConfirmationLine extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public QEConfirmationLine(QEConfirmationLineController controller) {
		super(controller);
		setOpaque(false);
		// The name column grows, while the two right columns are fixed at 180 pixels, so stacked
		// rows line up; the left inset of 10 indents the row.
		setLayout(new MigLayout("insets 0 10 0 0", "[grow, fill]10[180!, fill]10[180!, fill]", "[]"));
		LabelComponent name = new LabelComponent();
		name.setPropertyKey(QEConfirmationLineController.NAME_PROP);
		name.setFont(StyleManager.EntryFieldFont);
		add(name);
		LabelComponent emailSent = new LabelComponent();
		emailSent.setPropertyKey(QEConfirmationLineController.EMAIL_SENT_PROP);
		emailSent.setFont(StyleManager.EntryFieldFont);
		emailSent.setForeground(Color.DARK_GRAY);
		add(emailSent);
		CheckBox print = new CheckBox();
		print.setPropertyKey(QEConfirmationLineController.PRINT_CONFIRMATION_PROP);
		print.setLabelText("Print here");
		add(print);
	}
}
