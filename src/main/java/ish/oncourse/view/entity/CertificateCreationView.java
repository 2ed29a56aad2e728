package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.CertificateCreationController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

/**
 * Sheet of the certificate creation for classes and enrolments: the certificate records for VET items, and the
 * printing of a report (with its background) for non VET items. The controller sets the labels of both options.
 */
public class CertificateCreationView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public CertificateCreationView(CertificateCreationController controller) {
		super(controller);

		LabelComponent message = new LabelComponent();
		message.setPropertyKey(CertificateCreationController.MESSAGE);
		message.setWrap(true);

		CheckBox createVet = new CheckBox();
		createVet.setPropertyKey(CertificateCreationController.CREATE_VET_CERTIFICATES);

		LabelComponent printOptions = new LabelComponent();
		printOptions.setPropertyKey(CertificateCreationController.PRINT_OPTIONS_LABEL);

		CheckBox printNonVet = new CheckBox();
		printNonVet.setPropertyKey(CertificateCreationController.PRINT_NON_VET);

		ComboBox report = new ComboBox();
		report.setPropertyKey(CertificateCreationController.PRINT_REPORT);
		report.setLabelText("Report");

		ComboBox background = new ComboBox();
		background.setPropertyKey(CertificateCreationController.PRINT_BACKGROUND);
		background.setLabelText("Background");

		// Both labels take the checkbox font, so all the option text matches.
		message.setFont(createVet.getFont());
		printOptions.setFont(createVet.getFont());

		// The message and the options span both columns; the report and its background share the last row.
		// Hidden options give up their space.
		setLayout(new MigLayout("wrap 2, hidemode 3", "[fill, grow][fill, grow]", ""));
		// The sheet is kept at least 500 wide and 50 high.
		setMinimumSize(new Dimension(500, 50));
		add(message, "span 2");
		add(createVet, "span 2");
		// gaptop unrel sets the print options apart from the VET option above them.
		add(printOptions, "span 2, gaptop unrel");
		add(printNonVet, "span 2");
		// The report and its background share the last row, one per column.
		add(report);
		add(background);
	}
}
