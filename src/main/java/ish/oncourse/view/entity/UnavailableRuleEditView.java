/*
 * Builds the editor for a rule that marks something unavailable. It covers the first busy period
 * with an all-day flag, start and end, a recurrence frequency and interval, an end choice with a
 * count or an until date, a description and a save button. The panel uses a flowing MigLayout in
 * which each newline constraint starts a fresh row. The start, end and until fields are kept as
 * fields, so setAllDay can later switch all three between the date formatter and the date-time
 * formatter made in the constructor.
 */
package ish.oncourse.view.entity;

import ish.common.types.SessionRepetitionType;
import ish.oncourse.controller.ViewController;
import ish.util.DateFormatter;
import ish.util.DateTimeFormatter;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edit view for unavailable rule
 * 
 */
public class UnavailableRuleEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	private TextFieldWithLabel startDate;
	private TextFieldWithLabel endDate;
	private TextFieldWithLabel untilDate;

	/**
	 * Both formatters are created once in the constructor, before initComponents, and are shared
	 * by the three date fields.
	 */
	private DateFormatter dateFormatter;
	private DateTimeFormatter dateTimeFormatter;


	public static int MINIMUM_WIDTH = 240;
	public static String UNAVAILABLE_RULE_EDITOR = "unavailable-rule-editor";

	/**
	 * Constructs an instance of UnavailableRuleEditView.
	 *
	 * @param vc the ViewController associated with this view.
	 */
	public UnavailableRuleEditView(ViewController vc) {
		super(vc);
		dateFormatter = new DateFormatter();
		dateTimeFormatter = new DateTimeFormatter();
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// The panel itself carries the key unavailable-rule-editor, held in
		// UNAVAILABLE_RULE_EDITOR.
		setPropertyKey(UNAVAILABLE_RULE_EDITOR);

		// nogrid places components row by row as they are added, and insets 0 removes the border
		// padding. hidemode 3 makes hidden components take no space, so rows close up when
		// controls are hidden.
		setLayout(new MigLayout("nogrid, insets 0, hidemode 3"));

		LabelComponent busy = new LabelComponent();
		busy.setLabelText("First busy period");
		busy.setFont(StyleManager.EntryFieldFont);
		add(busy,"newline 10");

		CheckBox allDay = new CheckBox();
		allDay.setLabelText("all day");
		allDay.setPropertyKey("allDay");
		add(allDay, "");

		startDate = new TextFieldWithLabel();
		startDate.setEnabled(false);
		startDate.setLabelText("Starts");
		startDate.setPropertyKey("startDateTime");
		add(startDate, "newline, width 220::");

		endDate = new TextFieldWithLabel();
		endDate.setEnabled(false);
		endDate.setLabelText("Ends");
		endDate.setPropertyKey("endDateTime");
		add(endDate, "newline, width 220::");

		LabelComponent rulesLabel = new LabelComponent();
		rulesLabel.setLabelText("Repeat every");
		rulesLabel.setFont(StyleManager.EntryFieldFont);
		add(rulesLabel, "newline 10");

		ComboBox standardRepeat = new ComboBox();
		standardRepeat.setLabelText("");
		standardRepeat.setPropertyKey("recurrenceFrequency");
		// The custom repetition choice is left out of the frequency choices, matched by its
		// display name.
		standardRepeat.addToExcludedChoices(SessionRepetitionType.CUSTOM_CHOICE.getDisplayName());
		add(standardRepeat, "");
		
		TextFieldWithLabel interval = new TextFieldWithLabel();
		interval.setLabelText("");
		interval.setPropertyKey("recurrenceInterval");
		// The interval field is fixed at 25 pixels wide, and the repetition count below at 35.
		add(interval, "w 25!");

		LabelComponent endLabel = new LabelComponent();
		endLabel.setLabelText("end");
		endLabel.setFont(StyleManager.EntryFieldFont);
		endLabel.setPropertyKey("END_LABEL");

		add(endLabel, "newline");

		ComboBox endOption = new ComboBox();
		endOption.setLabelText("");
		endOption.setPropertyKey("END_OPTION");
		add(endOption, "");

		TextFieldWithLabel numberOfSessions = new TextFieldWithLabel();
		numberOfSessions.setLabelText("");
		numberOfSessions.setPropertyKey("repetitionCount");
		add(numberOfSessions, "w 35!");
		
		

		LabelComponent times = new LabelComponent();
		times.setLabelText("times");
		times.setPropertyKey("TIMES_LABEL");
		times.setFont(StyleManager.EntryFieldFont);
		add(times, "");

		
		untilDate = new TextFieldWithLabel();
		untilDate.setEnabled(false);
		untilDate.setLabelText("");
		untilDate.setPropertyKey("untilDateTime");
		// The until date starts a row of its own under the end option, count and times label.
		add(untilDate,  "newline, width 150::");

		TextAreaWithLabel message = new TextAreaWithLabel();
		message.setLabelText("Description");
		message.setMinimumSize(new java.awt.Dimension(250, 60));
		message.setPropertyKey("explanation");
		add(message, "newline 10, width 220::");

 
		Button save = new Button();
		save.setLabelText("Save");
		save.setPropertyKey("SAVE_UNAVAILABLE_RULE");
		add(save, "newline 20, width 220::");
		// The minimum size of 500 by 400 is set after all components have been added.
		setMinimumSize(new java.awt.Dimension(500, 400));

	}
	
	/**
	 * Sets the date format for unavailable rules: date only for all-day rules,
	 * date and time otherwise.
	 */
	public void setAllDay(Boolean allDay) {
		// Boolean.TRUE.equals treats null like false: setAllDay(null) gives all three fields the
		// date-time formatter, and only true switches them to date only.
		if (Boolean.TRUE.equals(allDay)) {
			startDate.setFormatter(dateFormatter);
			endDate.setFormatter(dateFormatter);
			untilDate.setFormatter(dateFormatter);
		} else {
			startDate.setFormatter(dateTimeFormatter);
			endDate.setFormatter(dateTimeFormatter);
			untilDate.setFormatter(dateTimeFormatter);
		}
	}
}
