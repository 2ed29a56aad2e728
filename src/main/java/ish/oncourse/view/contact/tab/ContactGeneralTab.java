/*
 * Builds the General tab of the contact editor as a four-column MigLayout panel. Each text field,
 * check box, pop-up, tag list and relation list is tied to a Contact property by its key and added
 * row by row during construction. The panel keeps no state of its own.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.Country;
import ish.oncourse.view.cell.TableCellRendererContactRelationLink;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The General tab of a contact: address, phones, email, birth date and gender, the alert message, the marketing
 * and delivery flags, the tags and the related contacts. The name fields are in the header of the contact editor.
 */
public class ContactGeneralTab extends JPanel {
	private static final long serialVersionUID = 1L;

	public ContactGeneralTab() {
		setOpaque(false);
		initComponents();
	}

	/**
	 * Shared by the text fields below; it returns the field without adding it, so the caller
	 * chooses the layout constraints.
	 */
	private static TextFieldWithLabel field(String key, String label) {
		TextFieldWithLabel field = new TextFieldWithLabel();
		field.setPropertyKey(key);
		field.setLabelText(label);
		return field;
	}

	private static CheckBox checkBox(String key, String label) {
		CheckBox box = new CheckBox();
		box.setPropertyKey(key);
		box.setLabelText(label);
		return box;
	}

	private void initComponents() {
		// The country is chosen from existing Country records shown by name; creating a record and
		// the link icon are both turned off.
		ClairvoyanceField<Country> country = new ClairvoyanceField<Country>(Country.class);
		country.setPropertyKey(Contact.COUNTRY_PROPERTY);
		country.setDisplayFieldPropertyKey("name");
		country.setAllowsRecordCreation(false);
		country.setShowLinkIcon(false);
		country.setLabelText("Country");

		ComboBox gender = new ComboBox();
		gender.setPropertyKey(Contact.IS_MALE_PROPERTY);
		gender.setLabelText("Gender");

		TagsComponent tags = new TagsComponent();
		tags.setPropertyKey(Contact.TAGGING_RELATIONS_PROPERTY);

		// "X is a <role> of Y" lines; the contact column links to the other contact.
		PersistentObjectTableColumnModel relationColumns = new PersistentObjectTableColumnModel(ContactRelation.class);
		relationColumns.addColumn(new PersistentObjectTableColumn(ContactRelation.RELATION_PROP, "Relation"));
		// This column has no header and is at most 30 pixels wide, which leaves room for just the
		// link renderer on each row.
		PersistentObjectTableColumn link = new PersistentObjectTableColumn(ContactRelation.DIAPLAY_CONTACT_PROP, "");
		link.setCellRenderer(new TableCellRendererContactRelationLink());
		link.setMaxWidth(30);
		relationColumns.addColumn(link);
		SubrecordList<ContactRelation> relations = new SubrecordList<ContactRelation>();
		relations.setPropertyKey(Contact.RELATED_CONTACTS_PROP);
		relations.setObjectClass(ContactRelation.class);
		relations.setLabelText("Related contacts");
		relations.setLoadRecordAction(null);
		relations.setTableModel(new PersistentObjectTableModel<ContactRelation>(relationColumns));

		// Four equal columns; the last row (tags and relations) takes the spare height.
		setLayout(new MigLayout("wrap 4, hidemode 3", StyleManager.editScreenInsets.left
				+ "[grow, fill, sg]10[grow, fill, sg]10[grow, fill, sg]10[grow, fill, sg]" + StyleManager.editScreenInsets.right,
				StyleManager.editScreenInsets.top + "[][][][][][][][grow, fill]" + StyleManager.editScreenInsets.bottom));
		// With wrap 4, a row ends after four cells: street spans all four, then suburb (two cells)
		// with state and postcode, then country (two cells) with birth date and gender.
		add(field(Contact.STREET_PROPERTY, "Street"), "span 4");
		add(field(Contact.SUBURB_PROPERTY, "Suburb"), "span 2");
		add(field(Contact.STATE_PROPERTY, "State"));
		add(field(Contact.POSTCODE_PROPERTY, "Postcode"));
		add(country, "span 2");
		add(field(Contact.BIRTH_DATE_PROPERTY, "Birth date"));
		add(gender);
		// The four phone and fax fields fill the fourth row exactly, and email and alert message
		// take two cells each in the fifth.
		add(field(Contact.HOME_PHONE_PROPERTY, "Home phone"));
		add(field(Contact.WORK_PHONE_PROPERTY, "Work phone"));
		add(field(Contact.MOBILE_PHONE_PROPERTY, "Mobile phone"));
		add(field(Contact.FAX_PROPERTY, "Fax"));
		add(field(Contact.EMAIL_PROPERTY, "Email"), "span 2");
		add(field(Contact.MESSAGE_PROPERTY, "Alert message"), "span 2");
		add(checkBox(Contact.ALLOW_EMAIL_PROPERTY, "Email marketing"));
		add(checkBox(Contact.ALLOW_SMS_PROPERTY, "SMS marketing"));
		// Each of these rows holds only three check boxes, so an explicit wrap ends the sixth and
		// seventh rows instead of pulling the next box up.
		add(checkBox(Contact.ALLOW_POST_PROPERTY, "Postal marketing"), "wrap");
		add(checkBox(Contact.DELIVERY_STATUS_EMAIL_PROPERTY, "Email undeliverable"));
		add(checkBox(Contact.DELIVERY_STATUS_SMS_PROPERTY, "SMS undeliverable"));
		add(checkBox(Contact.DELIVERY_STATUS_POST_PROPERTY, "Post undeliverable"), "wrap");
		// Tags and relations share the eighth row, the one marked grow in the row spec, so they
		// take the spare height; each is at least 100 pixels wide and high, with a preferred size
		// of 300 by 150.
		add(tags, "span 2, w 100:300:, h 100:150:");
		add(relations, "span 2, w 100:300:, h 100:150:");
	}
}
