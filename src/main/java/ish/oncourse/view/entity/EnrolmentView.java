/*
 * Builds the edit screen for an enrolment record as two tabs inside one panel. The General tab
 * shows labelled fields for the student, class, status, fees and reporting values. The Outcomes
 * tab holds a list of the enrolment's outcome records. Each component gets a property key naming
 * the record value it shows, and the controller is handed to the superclass before any component
 * is built.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Outcome;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class EnrolmentView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger( EnrolmentView.class );
	
	/**
	 * The superclass constructor receives the controller first; after that initComponents builds
	 * every tab, so no component exists until the constructor finishes.
	 */
	public EnrolmentView(EditController<?> controller) {
		super(controller);
		logger.debug("init");
		initComponents();
	}
	
	
	private void initComponents() {
		// A single column that grows; the first row grows and fills, so the tabbed pane added
		// below takes all spare height.
		setLayout(new MigLayout("wrap 1", "[grow]"  , "[grow, fill][fill]"));
		
		TabbedPanel tabbedPane = new TabbedPanel();

		JPanel generalPanel = new JPanel();
		// Non-opaque tab panels paint no background of their own, so the tabbed pane's background
		// shows through.
		generalPanel.setOpaque(false);
		// Each tab is filled before addTab is called, and the two addTab calls set the tab order
		// to General, then Outcomes.
		initGeneralTab(generalPanel);
		tabbedPane.addTab("General", generalPanel);
		
		JPanel outcomesPanel = new JPanel();
		outcomesPanel.setOpaque(false);
		initOutcomesTab(outcomesPanel);
		tabbedPane.addTab("Outcomes", outcomesPanel);
				
		add(tabbedPane, "grow");
	
	}


	//Creates all components on the General Tab
	private void initGeneralTab(JPanel panel) {
		
		//top 'views'
		TextFieldWithLabel student = new TextFieldWithLabel();
		student.setLabelText("Student");
		// Dotted keys such as student.contact.full_name name a path through related records rather
		// than a field of the enrolment itself.
		student.setPropertyKey("student.contact.full_name");
		
		TextFieldWithLabel classCode = new TextFieldWithLabel();
		classCode.setLabelText("Course-class code");
		classCode.setPropertyKey("courseClass.uniqueCode");
		
		TextFieldWithLabel courseName = new TextFieldWithLabel();
		courseName.setLabelText("Course name");
		courseName.setPropertyKey("courseClass.course.name");
		
		TextFieldWithLabel status = new TextFieldWithLabel();
		status.setLabelText("Status");
		status.setPropertyKey("status_string");

		TextFieldWithLabel source = new TextFieldWithLabel();
		source.setLabelText("Source");
		source.setPropertyKey("source");
		// Source cannot be edited here, and it shows the key of its choice rather than another
		// display form.
		source.setUseChoicesKeyForDisplay(true);
		source.setEnabled(false);
		
		
		// The invoice link is a plain label with the entry-field font that underlines on
		// mouse-over; a 4-pixel top inset brings its text down towards the baseline of the
		// labelled fields beside it.
		LabelComponent invoiceLink = new LabelComponent();
		invoiceLink.setPropertyKey("invoice_link_action");
		invoiceLink.setUnderlineWhenMouseOver(true);
		invoiceLink.setFont(StyleManager.EntryFieldFont);
		invoiceLink.setBorder(new EmptyBorder(4, 0, 0, 0));
		
		TextFieldWithLabel discountApplied = new TextFieldWithLabel();
		discountApplied.setLabelText("Discount applied");
		// Discount, fee charged and price before discount are all read through the enrolment's
		// invoiceLine relation.
		discountApplied.setPropertyKey("invoiceLine.discount_applied");
		
		TextFieldWithLabel price = new TextFieldWithLabel();
		price.setLabelText("Fee charged");
		price.setPropertyKey("invoiceLine.total_price");

		TextFieldWithLabel priceBeforeDiscount = new TextFieldWithLabel();
		priceBeforeDiscount.setLabelText("Price before discount");
		priceBeforeDiscount.setPropertyKey("invoiceLine.price");
		
		ComboBox studyReason = new ComboBox();
		studyReason.setLabelText("Study reason");
		studyReason.setPropertyKey("studyReason");

		ComboBox fundingSource = new ComboBox();
		fundingSource.setLabelText("Funding source");
		fundingSource.setPropertyKey("fundingSource");		

		ComboBox vetFeeExemptionType = new ComboBox();
		vetFeeExemptionType.setLabelText("Fee exemption/concession type");
		vetFeeExemptionType.setPropertyKey("vetFeeExemptionType");
		
		TextFieldWithLabel vetTrainingContractID = new TextFieldWithLabel();
		vetTrainingContractID.setLabelText("Training contract: apprenticeships");
		vetTrainingContractID.setPropertyKey("vetTrainingContractID");
		
		TextFieldWithLabel vetClientID = new TextFieldWithLabel();
		vetClientID.setLabelText("Client identifier: apprenticeships");
		vetClientID.setPropertyKey("vetClientID");
		
		ComboBox vetIsFullTime = new ComboBox();
		vetIsFullTime.setLabelText("Full time flag (QLD)");
		vetIsFullTime.setPropertyKey("vetIsFullTime");		
		
		CheckBox eligibilityIndicator = new CheckBox();
		eligibilityIndicator.setPropertyKey("eligibilityExemptionIndicator");
		eligibilityIndicator.setLabelText("Eligibility exemption indicator (Vic)");
		
		CheckBox vetFeeHelp = new CheckBox();
		vetFeeHelp.setPropertyKey("vetFeeIndicator");
		vetFeeHelp.setLabelText("VET FEE HELP Indicator (Vic)");
		
		TextFieldWithLabel industryCode = new TextFieldWithLabel();
		industryCode.setPropertyKey("studentIndustryANZSICCode");
		industryCode.setLabelText("Industry Code (Vic)");
		
		CheckBox trainingPlanDeveloped = new CheckBox();
		trainingPlanDeveloped.setPropertyKey("trainingPlanDeveloped");
		trainingPlanDeveloped.setLabelText("Training Plan Developed (NSW)");
		
		// Two equal growing columns; components fill cells left to right and move to the next row
		// after every second cell.
		panel.setLayout(new MigLayout("wrap 2", "[fill, grow][fill, grow]"));
		
		
		// Span 2 gives the student field a row of its own, so classCode starts the next row in the
		// first column.
		panel.add(student, "span 2, growx");
		
		panel.add(classCode);
		panel.add(courseName);

		panel.add(status );
		panel.add(source);
		panel.add(invoiceLink, "al right");
		// Split 3 puts discountApplied, price and priceBeforeDiscount together in the single
		// second-column cell beside invoiceLink, so that row ends after priceBeforeDiscount and
		// studyReason starts the next row.
		panel.add(discountApplied, "split 3, growx");
		panel.add(price, "growx");
		panel.add(priceBeforeDiscount, "growx");
		
		// Cell trace: studyReason and fundingSource, then vetFeeExemptionType and
		// vetTrainingContractID, then vetClientID and industryCode, then vetIsFullTime and
		// eligibilityIndicator, which leaves the two later check boxes to follow spacers.
		panel.add(studyReason);
		panel.add(fundingSource);
		panel.add(vetFeeExemptionType);
		panel.add(vetTrainingContractID);
		panel.add(vetClientID);
		panel.add(industryCode);
		panel.add(vetIsFullTime);
		panel.add(eligibilityIndicator);
		JPanel spacer = new JPanel();		// empty cell so the next check box goes to the second column
		spacer.setOpaque(false);
		panel.add(spacer);
		panel.add(vetFeeHelp);
		JPanel spacer2 = new JPanel();		// empty cell so the next check box goes to the second column
		spacer2.setOpaque(false);
		panel.add(spacer2);
		panel.add(trainingPlanDeveloped);		
	
	}
	
	private void initOutcomesTab(JPanel panel) {
		// Fill makes the layout grid take the whole tab panel.
		MigLayout layout = new MigLayout("fill");
		panel.setLayout(layout);

		// Row constraints are collected here and applied only after the list is added; there is
		// one row, holding the outcome list.
		StringBuilder rowConstraints = new StringBuilder();

		// row 0 (the list of outcome rows)
		rowConstraints.append("[]");

		SubrecordList<Outcome> outcomeList = new SubrecordList<Outcome>();
		outcomeList.setLabelText("");
		outcomeList.setObjectClass(Outcome.class);
		outcomeList.setPropertyKey("outcomes");
		// The list's columns come from the Outcome class's own column model, so Outcome decides
		// which outcome fields appear.
		outcomeList.setTableModel(new PersistentObjectTableModel<>(Outcome.createTableColumnModel(false)));

		panel.add(outcomeList, "grow");

		layout.setRowConstraints(rowConstraints.toString());
	}
	
	
}
