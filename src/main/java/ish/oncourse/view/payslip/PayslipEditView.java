/*
 * Builds the payslip editing form as one column: a contact picker, a scrollable list of pay lines,
 * a button for adding a custom pay item, and public and private note areas. Pay line panels arrive
 * through addTo and leave through removeFrom. Both methods keep childCounter in step, so the
 * scroll area appears with the first line and hides again when the count returns to zero.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.payslip.PayslipEditController;
import ish.view.components.Button;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PayslipEditView extends ViewPanel {

	private static final Logger logger = Logger.getLogger(PayslipEditView.class);
	private static final long serialVersionUID = 1L;

	private JPanel panel = null;
	private JScrollPane scroll = null;
	Button addButton = null;
	/**
	 * Count of lines added by addTo minus those removed by removeFrom. It controls both the top
	 * gap and whether the scroll area is visible.
	 */
	int childCounter = 0;

	public PayslipEditView(PayslipEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		
		panel = new JPanel();

		ClairvoyanceField<Contact> contact = new ClairvoyanceField<>(Contact.class);
		contact.setPropertyKey("contact");
		contact.setDisplayFieldPropertyKey("lastName");
		contact.setLabelText("Contact");

		scroll = new JScrollPane(panel);
		scroll.setBorder(null);

		addButton = new Button();
		addButton.setPropertyKey("add_payline");
		addButton.setIcon(ResourcesUtil.imageIcon("/resources/images/Add.png"));
		addButton.setLabelText("Add new, custom pay item...");
		addButton.setContentAreaFilled(false);
		addButton.setBorderPainted(false);
		addButton.setBorder(null);

		TextAreaWithLabel publicNotes = new TextAreaWithLabel();
		publicNotes.setPropertyKey("notes");
		publicNotes.setLabelText("Public notes");

		TextAreaWithLabel privateNotes = new TextAreaWithLabel();
		privateNotes.setPropertyKey("privateNotes");
		privateNotes.setLabelText("Private notes");

		// Rows are the contact, the scroll area, a 10-pixel gap, the button, then the two note
		// areas sharing the leftover height. hidemode 2 gives the hidden scroll area zero size and
		// zero gaps.
		setLayout(new MigLayout("wrap 1,hidemode 2", "[grow, fill]", "[][]10[][fill, grow][fill, grow]"));

		panel.setLayout(new MigLayout("wrap 1, hidemode 2", "[fill, grow]", "0[][][][][][]"));

		add(contact, "h min!");
		add(scroll, "growx, growy, h 200::, w 800::");
		add(addButton, "alignx left, w min!, h min!, pad 0 0 0 0");
		add(publicNotes, "h 100::, w 600::");
		add(privateNotes, "h 100::, w 600::");

		scroll.setVisible(false);
	}

	public void addTo(JPanel line) {

		String gapTop = "";
		childCounter++;
		// Only lines after the first get a top gap. The first call raises the count to 1 and adds
		// no gap; the second raises it to 2 and adds gaptop 5.
		if (childCounter > 1) {
			gapTop = "gaptop 5";
		}

		panel.add(line, "" + gapTop);
		scroll.setVisible(true);
		repaint();

	}

	public void removeFrom(JPanel line) {
		panel.remove(line);
		childCounter--;
		if (childCounter == 0) {
			scroll.setVisible(false);
		}

		repaint();

	}

	public void removeAllLines() {
		panel.removeAll();

	}

	public void repaintLines() {
		panel.invalidate();
	}

}
