/*
 * Lays out the EULA screen: a scrolling panel holding the terms text and an agreement checkbox,
 * above a row with Save, a validation message, Decline and Agree. No listeners are attached here;
 * each component carries a property key, and Agree starts disabled.
 */
package ish.oncourse.view.frame;

import ish.oncourse.controller.EULAController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Panel showing the EULA with agree and decline buttons.
 */
public class EULAView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(EULAView.class);

	/**
	 * Constructor
	 * @param controller {@link EULAController}
	 */
	public EULAView(EULAController controller) {
		super(controller);
		initComponents();
	}


	/**
	 * Initialisation of interface
	 */
	private void initComponents() {
		// Keeps the dialog at least 600 by 500 pixels.
		this.setMinimumSize(new Dimension(600,500));
		
		JPanel panel = new JPanel();
		JScrollPane scroll = new JScrollPane(panel);
		// One fixed 500-pixel column; the text row grows from a 400-pixel minimum and the checkbox
		// row sits below it.
		panel.setLayout(new MigLayout("wrap 1", "[grow, fill, 500!]","[grow, fill,400:][]"));
		
		LabelComponent eulaText = new LabelComponent();
		eulaText.setPropertyKey("eula_text");

		LabelComponent validationMessage = new LabelComponent();
		validationMessage.setPropertyKey("validation");
		validationMessage.setForeground(StyleManager.VALIDATION_ERROR_COLOR_CHECKBOX);
		
		CheckBox iAgreeCheckbox = new CheckBox();
		iAgreeCheckbox.setPropertyKey("confirmation");
		iAgreeCheckbox.setLabelText("I agree to the above terms and conditions");

		
		panel.setOpaque(false);

		// adding text label
		panel.add(eulaText);

		//adding checkBox I agree to the above terms and conditions
		panel.add(iAgreeCheckbox);			
		
		
		// Four columns with a push gap after the second, so Decline and Agree sit at the right
		// edge; the scroll pane spans all four in the first row.
		this.setLayout(new MigLayout("wrap 4", "[fill][fill]push[fill][fill]" , "[grow, fill]"));
		this.add(scroll, "span 4, growx");
		
		
		// adding save button
		Button save = new Button();
		save.setLabelText("Save...");
		save.setPropertyKey("save_button");

		//adding decline button
		Button decline = new Button();
		decline.setLabelText("Decline");
		decline.setPropertyKey("decline_button");
		
		// adding agree button
		Button agree = new Button();
		agree.setLabelText("Agree");
		agree.setPropertyKey("agree_button");
		// Agree starts disabled, and nothing in this class enables it.
		agree.setEnabled(false);
		
		this.add(save);
		// The validation label is fixed at 250 pixels so messages do not shift the buttons.
		this.add(validationMessage,"w 250!");
		this.add(decline);
		this.add(agree);
		
	}
}
