package ish.oncourse.view.qe;

import ish.oncourse.IconStore;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.qe.QEContactController;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.dnd.DropTarget;
import java.util.List;

import javax.swing.Icon;

import net.miginfocom.swing.MigLayout;

/**
 * Line of a contact in the quick enrol list: its type icon, name, the confirmations it gets (email, print) and, below it, the
 * lines of its enrolments, charges and payment. Lines of other contacts can be dropped onto it.
 */
public class QEContactLine extends QEViewLine {

	private static final long serialVersionUID = 1L;

	private final Label typeIcon = new Label();

	public QEContactLine(QEContactController controller, List<ViewLine> allViewLines) {
		super(controller, allViewLines);
		// the controller takes the enrolments, charges and payments dropped onto the line
		setDropTarget(new DropTarget(this, controller));

		typeIcon.setText(null);
		// The line is the mouse listener of the icon and the name as well, so clicks on them reach
		// it.
		typeIcon.addMouseListener(this);
		updateIcon();

		LabelComponent name = new LabelComponent();
		name.setPropertyKey("full_name");
		name.setFont(StyleManager.SubHeadFont);
		name.addMouseListener(this);

		LabelComponent emailIcon = new LabelComponent();
		emailIcon.setPropertyKey(QEContactController.EMAIL_CONFIRMATION_ICON);
		emailIcon.setIcon(IconStore.EMAIL_ICON_12);
		emailIcon.setToolTipText("Confirmation will be emailed");

		LabelComponent printIcon = new LabelComponent();
		printIcon.setPropertyKey(QEContactController.PRINT_CONFIRMATION_ICON);
		printIcon.setIcon(IconStore.POST_ICON_12);
		printIcon.setToolTipText("Confirmation will be printed");

		// Columns: validation icon 8 px, type icon 16 px, name taking the spare width, email and
		// print icons, delete button 15 px. "hidemode 2" gives hidden icons zero size but keeps
		// their gaps.
		getMyPanel().setLayout(new MigLayout("insets 0, align left center, hidemode 2",
				"1[8!]3[16!]5[grow]2[]2[]5[15!, al center]", "3[]3"));
		getMyPanel().add(validationIcon);
		getMyPanel().add(typeIcon);
		getMyPanel().add(name);
		getMyPanel().add(emailIcon);
		getMyPanel().add(printIcon);
		getMyPanel().add(deleteButton);
		// The contact's own row comes first, then the panel of its enrolment, charge and payment
		// lines.
		add(getMyPanel());
		add(getChildrenPanel());
	}

	/**
	 * Shows the icon of the kind of contact (person, student, tutor, company).
	 */
	public void updateIcon() {
		// The value of TYPE_PROP must be an Icon, else the cast throws.
		Contact contact = ((QEContactController) getViewController()).getContact();
		typeIcon.setIcon(contact == null ? IconStore.PERSON_ICON : (Icon) contact.getValueForKey(Contact.TYPE_PROP));
	}
}
