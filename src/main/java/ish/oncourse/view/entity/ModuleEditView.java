/*
 * Displays a module's AVETMISS details (title, national code, field of education, nominal hours
 * and module flags) above an internal options section with an is-offered checkbox. Of the widgets
 * created here, only the nominal hours field and the is-offered checkbox are left enabled; the
 * rest are disabled and only show their values.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.ViewPanel;

import org.apache.log4j.Logger;

public class ModuleEditView extends ViewPanel
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ModuleEditView.class);

    public ModuleEditView(EditController<?> controller)
    {
        super(controller);

        logger.debug("init");
        initComponents();
    }

    private void initComponents()
    {
        ish.view.components.CheckBox isModuleCheckBox = new ish.view.components.CheckBox();
        ish.view.components.TextFieldWithLabel titleTextField = new ish.view.components.TextFieldWithLabel();
        ish.view.components.TextFieldWithLabel nationalCodeTextField = new ish.view.components.TextFieldWithLabel();
        ish.view.components.TextFieldWithLabel fieldOfEducationTextField = new ish.view.components.TextFieldWithLabel();
        ish.view.components.TextFieldWithLabel isModuleStringTextField = new ish.view.components.TextFieldWithLabel();
        ish.view.components.CheckBox isOfferedCheckBox = new ish.view.components.CheckBox();
        ish.view.components.Label label4 = new ish.view.components.Label();
        ish.view.components.Label label5 = new ish.view.components.Label();
        ish.view.components.TextFieldWithLabel nominalHoursTextField = new ish.view.components.TextFieldWithLabel();


        setMinimumSize(new java.awt.Dimension(440, 286));
        setPreferredSize(new java.awt.Dimension(440, 286));

        // No border and no focus on request; the checkbox is also disabled, so the user cannot
        // change the flag here.
        isModuleCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        isModuleCheckBox.setEnabled(false);
        isModuleCheckBox.setLabelText("Is module");
        isModuleCheckBox.setPropertyKey("isModule");
        isModuleCheckBox.setRequestFocusEnabled(false);

        titleTextField.setEnabled(false);
        titleTextField.setLabelText("Title");
        titleTextField.setPropertyKey("title");

        nationalCodeTextField.setEnabled(false);
        nationalCodeTextField.setLabelText("National code");
        // The national code field is the only widget given a component name as well as a property
        // key.
        nationalCodeTextField.setName("nationalCode");
        nationalCodeTextField.setPropertyKey("nationalCode");

        fieldOfEducationTextField.setEnabled(false);
        fieldOfEducationTextField.setLabelText("Field of education");
        fieldOfEducationTextField.setPropertyKey("fieldOfEducation");

        isModuleStringTextField.setEnabled(false);
        isModuleStringTextField.setLabelText("");
        // Unlabelled field tagged IS_MODULE_STRING_PROPERTY, on its own row directly under the
        // is-module checkbox.
        isModuleStringTextField.setPropertyKey("IS_MODULE_STRING_PROPERTY");

        isOfferedCheckBox.setBackground(new java.awt.Color(153, 153, 153));
        isOfferedCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        isOfferedCheckBox.setLabelText("Is offered");
        isOfferedCheckBox.setPropertyKey("isOffered");

        label4.setText("Internal options");
        label4.setFont(StyleManager.SubHeadFont);

        label5.setText("AVETMISS data");
        label5.setFont(StyleManager.SubHeadFont);

        nominalHoursTextField.setLabelText("Nominal hours");
        nominalHoursTextField.setPropertyKey("nominalHours");

        // One growing column with seven rows: the AVETMISS heading, the title, one row split three
        // ways for national code, field of education and nominal hours, the is-module checkbox and
        // the is-module text. A 20-pixel gap comes next, then the internal options heading and the
        // is-offered checkbox. The push after the last row keeps everything at the top.
        setLayout(new net.miginfocom.swing.MigLayout("wrap 1", "[fill, grow]", "[][][][][]20[][]push"));
        add(label5);
        add(titleTextField, "gapleft 5");
        // split 3 with grow on each of the three fields lets them share the row's width.
        add(nationalCodeTextField, "split 3, grow, gapleft 5");
        add(fieldOfEducationTextField, "grow");
        add(nominalHoursTextField, "grow");
        add(isModuleCheckBox, "gapleft 5");
        add(isModuleStringTextField, "gapleft 5");
        add(label4);
        add(isOfferedCheckBox, "gapleft 5");
    }
}
