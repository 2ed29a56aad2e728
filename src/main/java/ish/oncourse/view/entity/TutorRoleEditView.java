/*
 * Builds the form for a tutor's role in a class: a tutor lookup limited to contacts flagged as
 * tutors, the defined role, the confirmation date and a publicity checkbox. When the controller's
 * record is new, it also adds a checkbox for adding the tutor to every session and a row of
 * payroll wage controls. The record is checked once, during construction, so the extra controls
 * appear only if the record was new when the view was built.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import org.apache.cayenne.exp.ExpressionFactory;

/**
 * TutorRole edit view.
 */
public class TutorRoleEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of TutorRoleEditView.
	 *
	 * @param vc the ViewController associated with this view.
	 */
	public TutorRoleEditView(TutorRoleEditController vc) {
		super(vc);
		
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		ClairvoyanceField<Contact> tutorName = new ClairvoyanceField<Contact>(Contact.class);
		tutorName.setPropertyKey("tutor");
		tutorName.setLabelText("Tutor");
		// Only contacts with isTutor true are offered, no contact can be created from this field,
		// and matches are shown by last name.
		tutorName.setExpression(ExpressionFactory.matchExp("isTutor", true));
		tutorName.setAllowsRecordCreation(false);
		tutorName.setShowLinkIcon(false);
		tutorName.setDisplayFieldPropertyKey("lastName");
		
		ComboBox tutorRole = new ComboBox();
		tutorRole.setPropertyKey("definedTutorRole");
		tutorRole.setLabelText("Tutor role");
		
		TextFieldWithLabel confirmedOn = new TextFieldWithLabel();
		confirmedOn.setPropertyKey("confirmedOn");
		confirmedOn.setLabelText("Confirmed on");
		
		CheckBox inPublicity = new CheckBox();
		inPublicity.setPropertyKey("inPublicity");
		inPublicity.setLabelText("Show this tutor in class information");

		// Four columns: the tutor spans a full row, then role, confirmation date and publicity
		// share the next row, with inPublicity ending that row early and sitting at the top of its
		// cell.
		this.setLayout(new net.miginfocom.swing.MigLayout("wrap 4", "fill, grow", "[][][][]push"));
		this.add(tutorName, "span 4");
		this.add(tutorRole);
		this.add(confirmedOn);
		this.add(inPublicity, "wrap, top");

		// The cast relies on the view having been built with the TutorRoleEditController passed to
		// the constructor.
		TutorRoleEditController tutorRoleEditController = (TutorRoleEditController) this.getViewController();
		
		if (tutorRoleEditController.getRecord().isNewRecord()) {
			CheckBox addToSessionsCB = new CheckBox();
			addToSessionsCB.setPropertyKey("add_tutor_to_sessions");
			addToSessionsCB.setLabelText("Add selected tutor to all class sessions");
			
			CheckBox addToPayroll = new CheckBox();
			addToPayroll.setPropertyKey("add_tutor_to_payroll");
			addToPayroll.setLabelText("Add wage for");
			
			TextFieldWithLabel wageAmount = new TextFieldWithLabel();
			wageAmount.setPropertyKey("wage_amount");
			// Null labels let the checkbox text "Add wage for" lead a single row of amount, count,
			// wage type and account.
			wageAmount.setLabelText(null);

			TextFieldWithLabel unitCount = new TextFieldWithLabel();
			unitCount.setPropertyKey("count");
			unitCount.setLabelText(null);

			ComboBox wageTypeForPayslip = new ComboBox();
			wageTypeForPayslip.setPropertyKey("wage_type");
			wageTypeForPayslip.setLabelText(null);
			
			ComboBox accountType = new ComboBox();
			accountType.setPropertyKey("wage_account");
			accountType.setLabelText(null);
			
			
					
			this.add(addToSessionsCB, "span 4");
			this.add(addToPayroll);
			this.add(wageAmount);
			// Count and wage type share one cell; with hidemode 3, a hidden count field takes no
			// space.
			this.add(unitCount, "split 2, hidemode 3");
			this.add(wageTypeForPayslip);
			this.add(accountType, "wrap");
		}
	}
}
