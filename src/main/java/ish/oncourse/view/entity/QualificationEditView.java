/*
 * Lays out a qualification form with an "AVETMISS data" section of disabled fields (ANZSCO, level,
 * title, national code, field of education) and an editable nominal hours field. An "Internal
 * options" section follows with an editable "Is offered" checkbox. Each field is bound by property
 * key and placed in a three-column MigLayout grid.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.QualificationEditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class QualificationEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(QualificationEditView.class);

	public QualificationEditView(QualificationEditController controller) {
		super(controller);
		logger.debug("init");
		initComponents();
	}

	private void initComponents() {

		 TextFieldWithLabel levelField = new TextFieldWithLabel();
		 TextFieldWithLabel fieldOfEducationField = new TextFieldWithLabel();
		 TextFieldWithLabel nominalHoursField = new TextFieldWithLabel();
		 TextFieldWithLabel reviewDateField = new TextFieldWithLabel();
		 CheckBox isOfferedCheckBox = new CheckBox();
		 TextFieldWithLabel titleField = new TextFieldWithLabel();
		 Label label5 = new Label();
		 Label label4 = new Label();
		 TextFieldWithLabel nationalCodeField = new TextFieldWithLabel();
		 TextFieldWithLabel anzscoField = new TextFieldWithLabel();

		// Equal minimum, preferred and maximum heights fix the height at 259 pixels, while the
		// width may stretch from 515 up to 3200.
		setMaximumSize(new java.awt.Dimension(3200, 259));
		setMinimumSize(new java.awt.Dimension(515, 259));
		setPreferredSize(new java.awt.Dimension(515, 259));

		levelField.setEnabled(false);
		levelField.setLabelText("Level");
		levelField.setPropertyKey("level");

		fieldOfEducationField.setEnabled(false);
		fieldOfEducationField.setLabelText("Field of education");
		fieldOfEducationField.setPropertyKey("fieldOfEducation");

		nominalHoursField.setLabelText("Nominal hours");
		nominalHoursField.setPropertyKey("nominalHours");

		reviewDateField.setBackground(new java.awt.Color(255, 255, 255));
		reviewDateField.setEnabled(false);
		reviewDateField.setLabelText("Review date");
		reviewDateField.setPropertyKey("reviewDate");

		isOfferedCheckBox.setBackground(new java.awt.Color(153, 153, 153));
		isOfferedCheckBox.setLabelText("Is offered");
		isOfferedCheckBox.setPropertyKey("isOffered");

		titleField.setEnabled(false);
		titleField.setLabelText("Title");
		titleField.setPropertyKey("title");

		label5.setText("AVETMISS data");
		label5.setFont(StyleManager.SubHeadFont);

		label4.setText("Internal options");
		label4.setFont(StyleManager.SubHeadFont);

		nationalCodeField.setEnabled(false);
		nationalCodeField.setLabelText("National code");
		nationalCodeField.setPropertyKey("nationalCode");

		anzscoField.setEnabled(false);
		anzscoField.setLabelText("ANZSCO");
		anzscoField.setPropertyKey("anzsco");

		// Three equal growing columns. The rows are heading, ANZSCO/level, title, then national
		// code/education/hours. A 20-pixel gap comes before the "Internal options" heading and
		// checkbox, and push takes the leftover height below them.
		setLayout(new MigLayout("wrap 3", "[fill, grow][fill, grow][fill, grow]", "[][][][]20[][]push"));

		add(label5, "span 3");
		add(anzscoField, "gapleft 5");
		// Level spans the remaining two columns, so ANZSCO and level together fill the second row.
		add(levelField, "span 2");
		add(titleField, "span 3, gapleft 5");
		add(nationalCodeField, "gapleft 5");
		add(fieldOfEducationField);
		add(nominalHoursField);
		add(label4, "span 3");
		add(isOfferedCheckBox, "span 3, gapleft 5");
	}
}
