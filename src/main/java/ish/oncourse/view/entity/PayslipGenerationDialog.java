package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.PayslipGenerationDialogController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to generate tutor pay up to a date: the description of the selection, the until date, the two attendance options and a
 * summary of which attendance will be paid, one line (icon and description) for each kind of attendance.
 */
public class PayslipGenerationDialog extends ViewPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The icon keys (of Attendance.ImageKVC) of the summary lines, in the order of
	 * {@link PayslipGenerationDialogController#Z_SUMMARY_IMAGE_KEYS}.
	 */
	private static final String[] SUMMARY_ICON_KEYS = { "attendance_attended_icon", "attendance_absent_with_reason_icon",
			"attendance_absent_no_reason_icon", "attendance_partial_icon", "attendance_not_marked_icon" };

	public PayslipGenerationDialog(PayslipGenerationDialogController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// hidemode 3 makes a hidden summary line take no space, so lines the controller hides
		// leave no gap between the others.
		setLayout(new MigLayout("wrap 1, insets 20, hidemode 3", "[grow, fill]", ""));

		// the controller gives the description as HTML markup without the enclosing tag
		LabelComponent description = new LabelComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void showValue(Object value) {
				// Wrapping in html lets the label render the controller's markup. A null value
				// stays null rather than becoming an empty html pair.
				super.showValue(value == null ? null : "<html>" + value + "</html>");
			}
		};
		description.setPropertyKey(PayslipGenerationDialogController.DESCRIPTION_LABEL_KEY);
		description.setFont(StyleManager.EntryFieldFont);
		add(description, "w 420::");

		TextFieldWithLabel untilDate = new TextFieldWithLabel();
		untilDate.setPropertyKey(PayslipGenerationDialogController.UNTIL_DATE_KEY);
		untilDate.setLabelText(null);
		// growx 0 with a fixed 160 px width keeps the date field narrow, although the column
		// itself fills.
		add(untilDate, "growx 0, w 160!, gapbottom unrel");

		CheckBox unmarked = new CheckBox();
		unmarked.setPropertyKey(PayslipGenerationDialogController.INCLUDE_UNMARKED_TIMESHEET_ATTENDANCE_KEY);
		unmarked.setLabelText("Include unmarked attendance");
		add(unmarked);

		CheckBox unapproved = new CheckBox();
		unapproved.setPropertyKey(PayslipGenerationDialogController.INCLUDE_UNAPPROVED_TIMESHEET_ATTENDANCE_KEY);
		unapproved.setLabelText("Include attendance not approved yet");
		add(unapproved, "gapbottom unrel");

		Label summary = new Label();
		summary.setText("How attendance is paid:");
		summary.setFont(StyleManager.SubHeadFont);
		add(summary);

		// The controller's image and description key lists are read with the same index as the
		// icon keys. They must have at least five entries each, in the same order, or get(i) fails
		// or a line pairs the wrong icon and text.
		for (int i = 0; i < SUMMARY_ICON_KEYS.length; i++) {
			String key = PayslipGenerationDialogController.Z_SUMMARY_IMAGE_KEYS.get(i);
			// the line is shown by the access rights event of its key; the icon and text inside are bound themselves
			CustomComponent<Object> line = new CustomComponent<Object>();
			line.setPropertyKey(key);
			line.setContainsOtherCustomComponents(true);
			line.setOpaque(false);
			// The icon column is fixed at 18 px with a 4 px gap, so every line's text starts at
			// the same x.
			line.setLayout(new MigLayout("insets 0", "[18!]4[grow, fill]", "[]"));

			LabelComponent icon = new LabelComponent();
			icon.setPropertyKey(SUMMARY_ICON_KEYS[i]);
			line.add(icon);

			LabelComponent text = new LabelComponent();
			text.setPropertyKey(PayslipGenerationDialogController.Z_SUMMARY_DESCRIPTION_KEYS.get(i));
			text.setFont(StyleManager.EntryFieldFont);
			line.add(text);

			add(line);
		}
	}
}
