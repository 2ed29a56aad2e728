/*
 * Shows the options for duplicating a class. The top holds a wrapped message and a sentence built
 * from three labels and two fields, for shifting the new class by a number of days or to a new
 * start date. Below it, six checkboxes choose what is copied or removed. The constructor calls
 * initComponents first, which creates every field, binds each to a controller value by property
 * key and lays it out. Only after that can the constructor hide the date-shift controls when
 * singlesession is true.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ClassDuplicateController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class ClassDuplicateDialog extends ViewPanel
{

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Creates new form ClassDuplicateDialog
	 */
	public ClassDuplicateDialog(ClassDuplicateController controller, boolean singlesession)
	{
		super(controller);

		initComponents();

		// This must run after initComponents, because the label and field members are null until
		// it assigns them.
		if (singlesession)
		{
			label1.setVisible(false);
			label2.setVisible(false);
			label3.setVisible(false);
			advanceDays.setVisible(false);
			newStartDate.setVisible(false);
		}
	}
	
	
	private void initComponents()
	{
		messageLabel = new LabelComponent();
    	label1 = new Label();
		label2 = new Label();
		label3 = new Label();
		advanceDays = new TextFieldWithLabel();
		newStartDate = new TextFieldWithLabel();
		copyTutor = new CheckBox();
		copyTrainingPlans = new CheckBox();
		applyDiscounts = new CheckBox();
		copyCosts = new CheckBox();
		copySitesAndRooms = new CheckBox();
		removeNotes = new CheckBox();
		
		this.applyDiscounts.setPropertyKey("apply_discounts");
		this.applyDiscounts.setLabelText("Apply the same discounts to the new class and sessions");

		this.copyTutor.setPropertyKey("copy_tutors");
		this.copyTutor.setLabelText("Assign the same tutors to the new class and sessions");

		this.copyTrainingPlans.setPropertyKey("copy_training_plans");
		this.copyTrainingPlans.setLabelText("Assign the same training plans");

		this.copyCosts.setPropertyKey("copy_costs");
		this.copyCosts.setLabelText("Assign the same costs to the new class");

		this.copySitesAndRooms.setPropertyKey("copy_sites_and_rooms");
		this.copySitesAndRooms.setLabelText("Assign the same sites and rooms to the new class and sessions");

		this.removeNotes.setPropertyKey("remove_notes");
		this.removeNotes.setLabelText("Remove class notes from the new class");

    	this.messageLabel.setPropertyKey("message");
		this.messageLabel.setWrap(true);
		this.messageLabel.setFont(StyleManager.EntryFieldFont);

		// The three labels hold the fixed words of one sentence, and advanceDays and newStartDate
		// sit in the gaps between them. The labels are not focusable, so focus moves between the
		// fields only.
		this.label1.setText("<HTML>Advance all classes by  </HTML>");
		this.label1.setFont(StyleManager.EntryFieldFont);
        this.label1.setOpaque(true);
        this.label1.setRequestFocusEnabled(false);
		this.label2.setText("<HTML>days, so that the earliest </HTML>"); 
		this.label2.setFont(StyleManager.EntryFieldFont);
        this.label2.setOpaque(true);
        this.label2.setRequestFocusEnabled(false);
		this.label3.setText("<HTML>class starts on </HTML>");
		this.label3.setFont(StyleManager.EntryFieldFont);
        this.label3.setOpaque(true);
        this.label3.setRequestFocusEnabled(false);
		
		this.advanceDays.setLabelText(null);
		this.advanceDays.setPropertyKey("advance_days");
		this.newStartDate.setLabelText(null);
		this.newStartDate.setPropertyKey("new_start_date");

		// Four columns with a 40 pixel left inset. The row constraints put 20 pixels above and
		// below the message row, and the trailing push keeps the content at the top.
		this.setLayout(new MigLayout("wrap 4",
        	"40[][][][]push",
        	"20[]20[][][][][][][]push"
        	));
		
		this.add(messageLabel, "span 4, grow, align left");
		// Row 2: label1 spans columns 1 and 2, advanceDays takes column 3 and label2 takes column
		// 4, then wraps. Row 3: label3 takes column 1 and newStartDate spans columns 2 to 4.
		// Together they read "Advance all classes by [n] days, so that the earliest class starts
		// on [date]".
		this.add(label1, "w 130!, span 2");
		this.add(advanceDays, "w 50!");
		this.add(label2, "w 160!, wrap");
		this.add(label3, "w 90!");
		this.add(newStartDate, "w 160!, span 3,  wrap");

		// Each checkbox spans all four columns, so each gets a row of its own, in the order added
		// here.
		this.add(copyTutor, "span 4, grow");
		this.add(copyTrainingPlans, "span 4, grow");
		this.add(copySitesAndRooms, "span 4, grow");
		this.add(applyDiscounts, "span 4, grow");
		this.add(copyCosts, "span 4, grow");
		this.add(removeNotes, "span 4, grow");
	}
	
    /**
     * The components are kept as members so that the constructor can hide them after
     * initComponents has built them.
     */
    private LabelComponent messageLabel;
    private Label label1;
    private Label label2;

    private Label label3;
    private TextFieldWithLabel advanceDays;
    private TextFieldWithLabel newStartDate;
    private CheckBox copyTutor;
    private CheckBox copyTrainingPlans;
    private CheckBox applyDiscounts;
    private CheckBox copyCosts;
    private CheckBox copySitesAndRooms;
    private CheckBox removeNotes;
}
