/*
 * Lays out a report edit form with fields bound to name, key code, entity, version, sort order,
 * active flag, description and report text. A dark red label bound to a "warning" property sits at
 * the bottom. The panel has a 500 by 500 pixel minimum size and a 10/20/0/20 empty border.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ReportEditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class ReportEditView extends ViewPanel{

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ReportEditView.class);
	
	public ReportEditView(ReportEditController controller) {
		
		super(controller);
		setMinimumSize(new Dimension(500, 500));
		initComponents();
	}

	private void initComponents() {

		TextFieldWithLabel nameTxt = new TextFieldWithLabel();
		TextFieldWithLabel versionTxt = new TextFieldWithLabel();
		TextFieldWithLabel keyCodeTxt = new TextFieldWithLabel();
		TextFieldWithLabel sortOnTxt = new TextFieldWithLabel();
		TextFieldWithLabel entityTxt = new TextFieldWithLabel();
		TextAreaWithLabel reportDesc = new TextAreaWithLabel();
		TextAreaWithLabel reportTxt = new TextAreaWithLabel();
		
		LabelComponent warnMesage = new LabelComponent();
		warnMesage.setPropertyKey("warning");
		warnMesage.setFont(StyleManager.EntryFieldFont);
		warnMesage.setForeground(Color.RED.darker());
		
		entityTxt.setLabelText("Entity");
		entityTxt.setPropertyKey("entity");
		
		reportTxt.setLabelText("Report");
		reportTxt.setPropertyKey("report");
		
		reportDesc.setLabelText("Report description");
		reportDesc.setPropertyKey("description");
		
		nameTxt.setLabelText("Name");
		nameTxt.setPropertyKey("name");
		
		sortOnTxt.setLabelText("Sort on");
		sortOnTxt.setPropertyKey("sortOn");
		
		versionTxt.setLabelText("Version");
		versionTxt.setPropertyKey("versionNumber");
		
		keyCodeTxt.setLabelText("Key code");
		keyCodeTxt.setPropertyKey("keyCode");
		

		
        setBorder(new EmptyBorder(10, 20, 0, 20));
		CheckBox isVisible = new CheckBox();
		isVisible.setPropertyKey("isVisible");
		// The checkbox reads "Active" but is bound to the isVisible property.
		isVisible.setLabelText("Active");
		
		// One stretching column with eight rows, of which only the seventh grows. That row holds
		// the report text area, so the rows from name through description keep their preferred
		// heights and the warning stays at the bottom.
		setLayout(new net.miginfocom.swing.MigLayout("wrap 1", "[grow, fill]", "[][][][][][][grow, fill][]"));
		

		add(nameTxt);
		add(keyCodeTxt);
		// The split shares the third row between entity and version, and entity takes the extra
		// width.
		add(entityTxt, "split 2,growx");
		add(versionTxt);
		add(sortOnTxt);
		
		add(isVisible);

		add(reportDesc);
		add(reportTxt);
		add(warnMesage);

	
	}
	

}
