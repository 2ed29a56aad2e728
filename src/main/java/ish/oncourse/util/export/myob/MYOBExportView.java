/*
 * Lays out the MYOB export form for MYOBExportController in a two-column grid: a full-width note
 * about the previous export on top, then the start and end date fields side by side. Each
 * component is bound to the controller only through its property key.
 */
package ish.oncourse.util.export.myob;

import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class MYOBExportView extends ViewPanel {
	
	public MYOBExportView(MYOBExportController controller) {
		super(controller);

		this.setLayout(new MigLayout("wrap 2", "[grow]20[grow]", "[][grow, fill]"));

		// label to note previous export data
		LabelComponent exportLabel = new LabelComponent();
		// This key is never stored in the controller; its getValueForKey builds the text from the
		// saved last export date each time it is read.
		exportLabel.setPropertyKey(MYOBExportController.PREVIOUS_EXPORT_LABEL);
		add(exportLabel, "span 2, grow");

		// date fields	
		TextFieldWithLabel dateStart = new TextFieldWithLabel();
		dateStart.setLabelText("Export from");
		dateStart.setPropertyKey(MYOBExportController.EXPORT_FROM);
		add(dateStart, "width 150, grow");

		TextFieldWithLabel dateEnd = new TextFieldWithLabel();
		dateEnd.setLabelText("Export to");
		dateEnd.setPropertyKey(MYOBExportController.EXPORT_TO);
		add(dateEnd, "width 150, grow");
	}
}
