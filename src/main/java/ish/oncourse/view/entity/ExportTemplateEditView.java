/*
 * Lays out the edit form for an export template: name, key code, entity with version, the export
 * XML text and a warning label. The XML area takes the one growing row, and the form has a fixed
 * minimum size of 500 by 500.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ExportTemplateEditController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Edit view for export templates.
 */
public class ExportTemplateEditView extends ViewPanel { 
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger( ExportTemplateEditView.class );
		
	public ExportTemplateEditView(ExportTemplateEditController controller)
	{
		super(controller);
		
		this.setMinimumSize(new Dimension(500,500));
		
		TextFieldWithLabel name  = new TextFieldWithLabel();
		TextFieldWithLabel version  = new TextFieldWithLabel();
		TextFieldWithLabel keycode = new TextFieldWithLabel();
		TextFieldWithLabel entity = new TextFieldWithLabel();
		TextAreaWithLabel report = new TextAreaWithLabel();
		LabelComponent warnMessage = new LabelComponent();
		
		// The warning label shows the record's warning value in a darker red than plain red.
		warnMessage.setPropertyKey("warning");
		warnMessage.setFont(StyleManager.EntryFieldFont);
		warnMessage.setForeground(Color.RED.darker());
		
		entity.setLabelText("Entity");
		entity.setPropertyKey("entity");

		report.setLabelText("Export XML");
		report.setPropertyKey("xml_contents");
		
		name.setLabelText("Name");
		name.setPropertyKey("name");
		
		version.setLabelText("Version");
		version.setPropertyKey("versionNumber");
		
		keycode.setLabelText("Key code");
		keycode.setPropertyKey("keyCode");

		// Insets of 10 pixels at the top and 20 at each side; no bottom inset.
		this.setBorder(new EmptyBorder(10,20,0,20));
		// Row trace: name in row 0, key code in row 1, entity and version split across row 2, the
		// XML area in row 3, which grows and fills, and the warning in row 4.
		this.setLayout(new MigLayout("wrap 1", "[grow, fill]", "[][][][grow, fill][]"));
		
		this.add(name);
		this.add(keycode);
		this.add(entity, "split 2, growx");
		this.add(version);
		this.add(report);
		this.add(warnMessage);
	}
}
