/*
 * Builds a form that relates two contacts and reads as a sentence. The first row prompts for a
 * contact beside the first contact's name. The second holds a search field that sets contact2. The
 * third reads "Contact above is a [relationship] of [name]". A four-column MigLayout places the
 * components in add order, with spans filling each row.
 */
package ish.oncourse.view.contact;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ContactRelationView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	private LabelComponent nameLabel1;
	private LabelComponent nameLabel2;
	private ClairvoyanceField<Contact> lastName;
	private ComboBox contactRelation;

	private Label label1 = new Label();
	private Label label2;
	private Label label3;

	public ContactRelationView(ViewController controller) {
		super(controller);

		label1.setText("Please select a contact to be related to");
		label1.setFont(StyleManager.ButtonFont);
		label2 = new Label();
		label2.setText("Contact above is a");
		label2.setFont(StyleManager.ButtonFont);
		label2.setBorder(new EmptyBorder(4, 0, 0, 0));
		label3 = new Label();
		label3.setText("of");
		label3.setFont(StyleManager.ButtonFont);
		label3.setBorder(new EmptyBorder(4, 0, 0, 0));

		nameLabel1 = new LabelComponent();
		nameLabel1.setPropertyKey("contact1_label");
		nameLabel1.setFont(StyleManager.ButtonFont);
		nameLabel2 = new LabelComponent();
		// Uses the same property key as nameLabel1, so both labels display the same value.
		nameLabel2.setPropertyKey("contact1_label");
		nameLabel2.setFont(StyleManager.ButtonFont);
		nameLabel2.setBorder(new EmptyBorder(4, 0, 0, 0));
		lastName = new ClairvoyanceField<Contact>(Contact.class);
		lastName.setDisplayFieldPropertyKey("lastName");
		// The match list appears after a single typed character; the chosen Contact is written to
		// the contact2 property.
		lastName.setCharsBeforeListShown(1);
		lastName.setPropertyKey("contact2");
		lastName.setSearchForNewObjects(true);
		lastName.setLabelText("Contact last name / company name");

		contactRelation = new ComboBox();
		contactRelation.setPropertyKey("relationship_type_proxy");
		// No label, so the combo sits inline within the sentence.
		contactRelation.setLabelText(null);

		// Three rows between the insets; ":push" on the bottom gap sends spare height below the
		// form.
		this.setLayout(new MigLayout("wrap 4", StyleManager.editScreenInsets.left
				+ "[]8[]8[]8[]" + StyleManager.editScreenInsets.right,
				StyleManager.editScreenInsets.top + "[][][]"
						+ StyleManager.editScreenInsets.bottom + ":push"));

		// Spans 2+2 fill row one, span 4 gives row two to the search field, and the four single
		// cells form row three; nameLabel2 is at least 200 px wide.
		this.add(label1, "span 2");
		this.add(nameLabel1, "span 2");
		this.add(lastName, "span 4");
		this.add(label2);
		this.add(contactRelation);
		this.add(label3);
		this.add(nameLabel2, "w 200:");
	}
}
