package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.TrainingPackageEditController;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

/**
 * The view for the TrainingPackage entity.
 */
public class TrainingPackageEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of TrainingPackageEditView.
	 *
	 * @param vc the ViewController associated with this view.
	 */
	public TrainingPackageEditView(TrainingPackageEditController vc) {
		super(vc);
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		TextFieldWithLabel iscField = new ish.view.components.TextFieldWithLabel();
		TextFieldWithLabel titleField = new ish.view.components.TextFieldWithLabel();
		Label avetmissLabel = new Label();
		
		this.setMinimumSize(new java.awt.Dimension(492, 135));
		this.setPreferredSize(new java.awt.Dimension(500, 135));
		
		// Both fields are disabled, so this view only displays the training package.
		iscField.setEnabled(false);
		iscField.setLabelText("National ISC");
		iscField.setPropertyKey("nationalISC");
		
		titleField.setEnabled(false);
		titleField.setLabelText("Title");
		titleField.setPropertyKey("title");
		

		avetmissLabel.setText("AVETMISS data");
		avetmissLabel.setFont(StyleManager.SubHeadFont);
		
		// Two columns. The heading spans both. "wrap" leaves ISC alone on row 2, and the title
		// spans row 3. "push" after the last row keeps the content at the top.
		this.setLayout(new net.miginfocom.swing.MigLayout("wrap 2", "[grow, fill][grow, fill]", "[][][]push"));
		this.add(avetmissLabel, "span 2");
		this.add(iscField, "gapleft 5, wrap");
		this.add(titleField, "gapleft 5, span 2");
	}
}
