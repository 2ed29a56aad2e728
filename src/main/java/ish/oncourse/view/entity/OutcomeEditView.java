package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Module;
import ish.oncourse.controller.entity.OutcomeEditController;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * Outcome editor: the module (by national code or title), the status and the reportable hours.
 */
public class OutcomeEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public OutcomeEditView(OutcomeEditController controller) {
		super(controller);

		ClairvoyanceField<Module> moduleCode = new ClairvoyanceField<Module>(Module.class);
		moduleCode.setLabelText("National code");
		moduleCode.setDisplayFieldPropertyKey("nationalCode");
		// Code and title both bind to "module", so either can choose it.
		moduleCode.setPropertyKey("module");
		// Only existing modules can be chosen; typed text never creates one.
		moduleCode.setAllowsRecordCreation(false);

		ClairvoyanceField<Module> moduleTitle = new ClairvoyanceField<Module>(Module.class);
		moduleTitle.setLabelText("Module");
		moduleTitle.setDisplayFieldPropertyKey("title");
		moduleTitle.setPropertyKey("module");
		moduleTitle.setAllowsRecordCreation(false);

		ComboBox status = new ComboBox();
		status.setLabelText("Status");
		// The status goes through the controller, which offers the statuses allowed for the module.
		status.setPropertyKey(OutcomeEditController.STATUS_CHOICE_PROXY_PROP);

		TextFieldWithLabel reportableHours = new TextFieldWithLabel();
		reportableHours.setLabelText("Reportable hours");
		reportableHours.setPropertyKey("reportableHours");

		// Two rows of two fields. The code column is at least 150 wide and the title column at
		// least 250. "push" keeps the fields at the top.
		setLayout(new MigLayout("wrap 2", "[grow, fill, 150::][grow, fill, 250::]", "[][]push"));
		add(moduleCode);
		add(moduleTitle);
		add(status);
		add(reportableHours);
	}
}
