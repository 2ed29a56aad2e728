/*
 * Builds the header strip shown above a contact. It holds a fixed 50×50 profile picture, a title
 * field, first and last name fields, the student number and three icon-only toggles for student,
 * tutor and company. Each component is tied to a contact property by its property key, with the
 * ViewController passed to ViewPanel. The constructor sets a BorderLayout, but initComponents
 * replaces it with a MigLayout. Components then fill its seven columns, one row, strictly in the
 * order they are added.
 */
package ish.oncourse.view.contact;

import ish.oncourse.IconStore;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.ImageComponent;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ToggleButton;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ContactHeaderSimple extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger
			.getLogger(ContactHeaderSimple.class);

	public ContactHeaderSimple(ViewController controller) {
		super(controller);
		logger.debug("init");
		// Replaced by the MigLayout set in initComponents, so this layout is never used for
		// placement.
		this.setLayout(new BorderLayout());

		// Create and layout in all the components
		initComponents();
	}

	private void initComponents() {

		ImageComponent imageComponent = new ImageComponent();
		imageComponent.setPropertyKey("profile_picture");
		// Equal minimum, preferred and maximum sizes pin the picture at 50×50 whatever the layout
		// offers.
		imageComponent.setMinimumSize(new Dimension(50, 50));
		imageComponent.setPreferredSize(new Dimension(50, 50));
		imageComponent.setMaximumSize(new Dimension(50, 50));
		// Shown instead of an empty area when the profile_picture property is null.
		imageComponent.setDisplayImagePlaceholderWhenNull(ResourcesUtil
				.imageIcon("/resources/images/no_pic.png"));

		TextFieldWithLabel lastname = new TextFieldWithLabel();
		lastname.setLabelText("Last name");
		lastname.setPropertyKey("lastName");

		TextFieldWithLabel firstname = new TextFieldWithLabel();
		firstname.setLabelText("First name");
		firstname.setPropertyKey("firstName");

		TextFieldWithLabel title = new TextFieldWithLabel();
		title.setLabelText("Title");
		title.setPropertyKey("title");

		LabelComponent studentNumber = new LabelComponent();
		studentNumber.setPropertyKey("studentNumber");

		ToggleButton student = new ToggleButton();
		student.setPropertyKey("isStudent");
		// The plain state shows the *_SELECTED icon and the selected state the plain icon; the
		// disabled pair repeats this, so a disabled toggle looks the same as an enabled one in
		// either state.
		student.setIcon(IconStore.STUDENT_SELECTED);
		student.setSelectedIcon(IconStore.STUDENT);
		student.setDisabledIcon(IconStore.STUDENT_SELECTED);
		student.setDisabledSelectedIcon(IconStore.STUDENT);
		// No label, border, margin or content fill, so only the icon is drawn.
		student.setLabelText("");
		student.setBorder(new EmptyBorder(0, 0, 0, 0));
		student.setBorderPainted(false);
		student.setContentAreaFilled(false);
		student.setMargin(new Insets(0, 0, 0, 0));

		ToggleButton tutor = new ToggleButton();
		tutor.setPropertyKey("isTutor");
		tutor.setIcon(IconStore.TUTOR_SELECTED);
		tutor.setSelectedIcon(IconStore.TUTOR);
		tutor.setDisabledIcon(IconStore.TUTOR_SELECTED);
		tutor.setDisabledSelectedIcon(IconStore.TUTOR);
		tutor.setLabelText("");
		tutor.setBorder(new EmptyBorder(0, 0, 0, 0));
		tutor.setBorderPainted(false);
		tutor.setContentAreaFilled(false);
		tutor.setMargin(new Insets(0, 0, 0, 0));

		ToggleButton company = new ToggleButton();
		company.setPropertyKey("isCompany");
		company.setIcon(IconStore.COMPANY_SELECTED);
		company.setSelectedIcon(IconStore.COMPANY);
		company.setDisabledIcon(IconStore.COMPANY_SELECTED);
		company.setDisabledSelectedIcon(IconStore.COMPANY);

		company.setLabelText("");
		company.setMargin(new Insets(0, 0, 0, 0));
		company.setBorder(new EmptyBorder(0, 0, 0, 0));
		company.setBorderPainted(false);
		company.setContentAreaFilled(false);

		// Columns: left inset, 50 px picture, title, growing name panel, student number, then an 8
		// px gap that pushes the three toggles to the right edge with no gaps between them, then
		// the right inset. Rows: top inset, one row, 5 px below.
		this.setLayout(new MigLayout(
				"hidemode 2",
				StyleManager.editScreenInsets.left + "[50:50]8[fill]4[fill, grow]8[]8:push[]0[]0[]"
						+ StyleManager.editScreenInsets.right,
				StyleManager.editScreenInsets.top + "[]" + 5));

		this.add(imageComponent);

		JPanel namePanel = new JPanel();
		namePanel.setOpaque(false);

		// The "!" pins the title field at 45 px.
		this.add(title, "w 45!");
		// Two equal growing columns with wrap 2 put first name and last name side by side in one
		// row of the nested panel.
		namePanel.setLayout(new MigLayout("wrap 2, hidemode 3", "0[grow, fill]4[grow, fill]0"));
		namePanel.add(firstname);
		namePanel.add(lastname);

		this.add(namePanel);
		this.add(studentNumber);
		// Fixed widths per toggle; top alignment with a 6 px vertical gap lines the icons up below
		// the top edge.
		this.add(student, "width 84:84:84,top, gapy 6");
		this.add(tutor, "width 68:68:68,top,gapy 6");
		this.add(company, " width 92:92:92,top, gapy 6");

	}
}
