package ish.oncourse.view.qe;

import ish.oncourse.controller.qe.QEConfirmationController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Confirmation shown in quick enrol once the enrolment is saved: for the invoice and for the enrolment confirmations, a heading
 * with the form and background to print with, then a line for each contact telling whether it was emailed and whether to print
 * it here.
 */
public class QEConfirmation extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public QEConfirmation(QEConfirmationController controller) {
		super(controller);
		// "wrap 1" puts each component on its own row, so the result, the headings and the contact
		// lines stack in the order they are added.
		setLayout(new MigLayout("wrap 1, insets 20", "[grow, fill]", ""));
		LabelComponent result = new LabelComponent();
		result.setPropertyKey(QEConfirmationController.RESULT);
		result.setFont(StyleManager.SubHeadFont);
		result.setWrap(true);
		add(result, "gapbottom unrel");
	}

	/**
	 * Adds the line of a contact (a view bound to its own controller).
	 */
	public void addLine(ViewPanel line) {
		// Lines are added after the panel is built, so the layout must be redone before they show.
		add(line);
		revalidate();
	}

	public void addInvoiceHeadingLine() {
		addHeadingLine(QEConfirmationController.INVOICE_HEADER_DESCRIPTION, QEConfirmationController.INVOICE_PRINT_FORM,
				QEConfirmationController.INVOICE_PRINT_BACKGROUND);
	}

	public void addEnrolmentHeadingLine() {
		addHeadingLine(QEConfirmationController.ENROLMENT_HEADER_DESCRIPTION, QEConfirmationController.ENROLMENT_PRINT_FORM,
				QEConfirmationController.ENROLMENT_PRINT_BACKGROUND);
	}

	private void addHeadingLine(String descriptionKey, String formKey, String backgroundKey) {
		// These columns must match those of QEConfirmationLine, so the form and background combos
		// sit above each line's email and print columns.
		JPanel heading = new JPanel(new MigLayout("insets 0", "[grow, fill]10[180!, fill]10[180!, fill]", "[]"));
		heading.setOpaque(false);
		LabelComponent description = new LabelComponent();
		description.setPropertyKey(descriptionKey);
		description.setFont(StyleManager.SubHeadFont);
		heading.add(description, "aligny bottom");
		ComboBox form = new ComboBox();
		form.setPropertyKey(formKey);
		form.setLabelText("Print form");
		heading.add(form);
		ComboBox background = new ComboBox();
		background.setPropertyKey(backgroundKey);
		background.setLabelText("Background");
		heading.add(background);
		add(heading, "gaptop unrel");
		revalidate();
	}
}
