/*
 * Builds the detail panel of a quick enrol contact, whose components are bound by property key to
 * the controller that fills and reads them. The constructor adds the header, lookup, name fields
 * and the fixed General, Financial and Messages tabs. It also builds the Enrolments, AVETMISS,
 * Resume and Classes tabs but leaves them off the pane until the show methods add them. showTab
 * attaches such a tab to the controller when it adds it, and detaches it from the pane when
 * hidden. The financial tab turns a collection of statement lines into rows of a read-only table.
 */
package ish.oncourse.view.qe;

import ish.math.Money;
import ish.oncourse.IconStore;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.controller.qe.QEContactController;
import ish.print.StatementLinePrintableObject;
import ish.util.DateFormatter;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.ViewUtils;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ToggleButton;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Detail panel of a contact in quick enrol: a lookup to find or create the contact, its name and roles, and tabs with its
 * contact details and confirmations, its financial history and concessions, its messages and, for students and tutors, their
 * enrolments, AVETMISS details, resume and classes. The controller shows the student and tutor tabs as the roles change.
 */
public class QEContact extends ViewPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the fixed tabs in constructor order; optional tabs are appended behind them, so their
	 * order follows the order of the show calls.
	 */
	private final JTabbedPane tabs = new JTabbedPane();
	/**
	 * Set by updateIcon, once in the constructor and again each time updateIcon is called.
	 */
	private final Label typeIcon = new Label();
	/**
	 * Built once and kept even while off the pane, so showTab can find each tab by identity and
	 * re-add the same component.
	 */
	private final JComponent enrolmentTab;
	private final JComponent avetmissTab;
	private final JComponent resumeTab;
	private final JComponent classesTab;

	public QEContact(QEContactController controller) {
		super(controller);
		// Rows are header, lookup, names and tabs, with only the tabs row growing; hidemode 3
		// makes hidden components take no space.
		setLayout(new MigLayout("wrap 1, hidemode 3, insets 10 10 10 10", "[grow, fill]", "[][][][grow, fill]"));

		// No text, so the label shows only the icon.
		typeIcon.setText(null);
		// Runs after super(controller) because updateIcon reads the contact through
		// getViewController(); before a contact exists it shows the person icon.
		updateIcon();
		LabelComponent fullName = new LabelComponent();
		fullName.setPropertyKey("full_name");
		fullName.setFont(StyleManager.SubHeadFont);
		// Columns are icon, a growing name, then, pushed right, the three role buttons with no gap
		// between them.
		JPanel header = new JPanel(new MigLayout("insets 0, hidemode 3", "[]5[grow, fill]push[]0[]0[]", "[]"));
		header.setOpaque(false);
		header.add(typeIcon);
		header.add(fullName);
		header.add(roleButton("isStudent", "Student", IconStore.STUDENT_SELECTED, IconStore.STUDENT));
		header.add(roleButton("isTutor", "Tutor", IconStore.TUTOR_SELECTED, IconStore.TUTOR));
		header.add(roleButton("isCompany", "Company", IconStore.COMPANY_SELECTED, IconStore.COMPANY));
		add(header);

		// until a contact is chosen only the lookup shows; then only the name fields
		ClairvoyanceField<Contact> lookup = new ClairvoyanceField<Contact>(Contact.class);
		// Bound to "this_object", so picking or creating a record sets the contact itself rather
		// than one of its properties.
		lookup.setPropertyKey("this_object");
		lookup.setLabelText("Find a contact by last name, or type a new name");
		lookup.setDisplayFieldPropertyKey("lastName");
		lookup.setAllowsRecordCreation(true);
		lookup.setShowLinkIcon(false);
		add(lookup);
		JPanel names = new JPanel(new MigLayout("insets 0, hidemode 3", "[grow, fill]4[grow, fill]", "[]"));
		names.setOpaque(false);
		names.add(field("firstName", "First name"));
		names.add(field("lastName", "Last name"));
		add(names);

		tabs.addTab("General", generalTab());
		tabs.addTab("Financial", financialTab());
		// the controller gives the messages list its + button once there is a contact
		tabs.addTab("Messages", list("messages", MessagePerson.class, false, "createdOn", "Created", "sentOn", "Sent", "short_desc",
				"Subject", "status", "Status", "type", "Type"));
		add(tabs);

		// The optional tabs are created here but not added; showEnrolmentTab and the other show
		// methods add them.
		enrolmentTab = list("student.enrolments", Enrolment.class, false, "courseClass.uniqueCode", "Class", "courseClass.course.name",
				"Course", "status", "Status");
		avetmissTab = avetmissTab();
		TextAreaWithLabel resume = new TextAreaWithLabel();
		resume.setPropertyKey("tutor.resume");
		resume.setLabelText(null);
		resume.setTextileEnabled(true);
		resume.setBorder(new EmptyBorder(10, 10, 10, 10));
		resumeTab = resume;
		classesTab = list("tutor.courseClassRoles", CourseClassTutor.class, false, "courseClass.uniqueCode", "Class",
				"courseClass.course.name", "Course", "definedTutorRole.name", "Role");
	}

	/**
	 * The disabled icons repeat the enabled ones, so a disabled button still shows whether its
	 * role is set.
	 */
	private static ToggleButton roleButton(String key, String label, Icon icon, Icon selectedIcon) {
		ToggleButton button = new ToggleButton();
		button.setPropertyKey(key);
		button.setIcon(icon);
		button.setSelectedIcon(selectedIcon);
		button.setDisabledIcon(icon);
		button.setDisabledSelectedIcon(selectedIcon);
		button.setLabelText(label);
		button.setMargin(new Insets(0, 2, 0, 2));
		return button;
	}

	private static TextFieldWithLabel field(String key, String label) {
		TextFieldWithLabel field = new TextFieldWithLabel();
		field.setPropertyKey(key);
		field.setLabelText(label);
		return field;
	}

	private static ComboBox combo(String key, String label) {
		ComboBox combo = new ComboBox();
		combo.setPropertyKey(key);
		combo.setLabelText(label);
		return combo;
	}

	private static CheckBox checkBox(String key, String label) {
		CheckBox box = new CheckBox();
		box.setPropertyKey(key);
		box.setLabelText(label);
		return box;
	}

	/**
	 * A caption bound to the key, above the field of the second key.
	 */
	private static JPanel captioned(String captionKey, JComponent... fields) {
		JPanel panel = new JPanel(new MigLayout("wrap 1, insets 0, gap 0 2", "[grow, fill]", ""));
		panel.setOpaque(false);
		LabelComponent caption = new LabelComponent();
		caption.setPropertyKey(captionKey);
		caption.setFont(StyleManager.LabelFont);
		panel.add(caption);
		// Each field given is stacked under the caption in argument order; with none the panel
		// holds only the caption.
		for (JComponent f : fields) {
			panel.add(f);
		}
		return panel;
	}

	/**
	 * @param editable false shows the records only, without + and - buttons nor opening them
	 * @param columns pairs of a key and a title
	 */
	private static <T extends PersistentObjectI> SubrecordList<T> list(String key, Class<T> objectClass, boolean editable, String... columns) {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(objectClass);
		// Columns come in key and title pairs: ("status", "Status", "type", "Type") runs i over 0
		// and 2, giving two columns; an odd count would read past the end of the array.
		for (int i = 0; i < columns.length; i += 2) {
			model.addColumn(new PersistentObjectTableColumn(columns[i], columns[i + 1]));
		}
		SubrecordList<T> list = new SubrecordList<T>();
		list.setPropertyKey(key);
		list.setObjectClass(objectClass);
		// Only lists built with editable false lose their actions; the concessions list passes
		// true and keeps them.
		if (!editable) {
			list.setAddButtonAction("");
			list.setRemoveButtonAction("");
			list.setLoadRecordAction("");
		}
		list.setTableModel(new PersistentObjectTableModel<T>(model));
		list.setBorder(new EmptyBorder(10, 10, 10, 10));
		return list;
	}

	private JComponent generalTab() {
		JPanel panel = new JPanel(new MigLayout("wrap 2, hidemode 3, insets 10", "[grow, fill]10[grow, fill]", ""));
		panel.setOpaque(false);
		TextFieldWithLabel email = field("email", null);
		// Each delivery field has a label bound to the contact's delivery key above it: email
		// above the email field, SMS above the mobile and post above the street.
		panel.add(captioned(Contact.DELIVERY_EMAIL, email));
		panel.add(captioned(Contact.DELIVERY_SMS, field("mobilePhone", null)));
		panel.add(field("homePhone", "Home phone"));
		panel.add(field("workPhone", "Work phone"));
		// span 2 makes the street and the address row cover both columns of the two-column grid.
		panel.add(captioned(Contact.DELIVERY_POST, field("street", null)), "span 2");
		JPanel address = new JPanel(new MigLayout("insets 0", "[grow, fill]4[60!, fill]4[80!, fill]", "[]"));
		address.setOpaque(false);
		address.add(field("suburb", "Suburb"));
		address.add(field("state", "State"));
		address.add(field("postcode", "Postcode"));
		panel.add(address, "span 2");
		panel.add(field("birthDate", "Date of birth"));
		panel.add(combo("isMale", "Gender"));

		// gaptop unrel sets the confirmation check boxes apart from the contact fields above.
		panel.add(checkBox(QEContactController.EMAIL_CONFIRMATION, "Email enrolment confirmation"), "span 2, gaptop unrel");
		panel.add(checkBox(QEContactController.PRINT_CONFIRMATION, "Print enrolment confirmation"), "span 2");

		// hidden for the payer: relates this contact to the contact paying
		CustomComponent<Object> relation = new CustomComponent<Object>();
		relation.setPropertyKey(QEContactController.QUICK_RELATIONSHIP_PANEL);
		// Marked as holding other custom components, so the combo and payer label inside keep
		// their own bindings while the controller shows or hides the whole panel by its key.
		relation.setContainsOtherCustomComponents(true);
		relation.setOpaque(false);
		relation.setLayout(new MigLayout("insets 0", "[]4[160!, fill]4[grow]", "[]"));
		Label is = new Label("This contact is the");
		is.setFont(StyleManager.EntryFieldFont);
		relation.add(is);
		ComboBox relationType = combo(QEContactController.CONTACT_RELATION_PROXY, null);
		// Shows "(no relation)" while no relation type is chosen.
		relationType.setUnselectedKey("(no relation)");
		relation.add(relationType);
		LabelComponent payer = new LabelComponent();
		payer.setPropertyKey(QEContactController.PAYER_NAME_PROP);
		payer.setFont(StyleManager.EntryFieldFont);
		relation.add(payer);
		panel.add(relation, "span 2, gaptop unrel");
		return panel;
	}

	private JComponent financialTab() {
		// The statement lines row grows; the concessions and old number follow below.
		JPanel panel = new JPanel(new MigLayout("wrap 1, insets 0", "[grow, fill]", "[grow, fill][]"));
		panel.setOpaque(false);

		// the invoices, credit notes and payments of the contact, as statement lines
		final DefaultTableModel rows = new DefaultTableModel(new Object[] { "Date", "Item", "Amount" }, 0) {
			private static final long serialVersionUID = 1L;

			// Every cell is read-only, so the table only displays the lines.
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		CustomComponent<Object> items = new CustomComponent<Object>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void showValue(Object value) {
				super.showValue(value);
				// Old rows are cleared before anything is added, so each new value replaces the
				// table; a value that is not a Collection, null included, leaves it empty.
				rows.setRowCount(0);
				if (value instanceof Collection) {
					for (Object o : (Collection<?>) value) {
						// Each element is cast, so an element of another type throws
						// ClassCastException.
						StatementLinePrintableObject line = (StatementLinePrintableObject) o;
						// A null date or amount shows as an empty cell; the amount is wrapped in
						// Money for its text.
						rows.addRow(new Object[] { line.getDate() == null ? "" : DateFormatter.formatDate(line.getDate()), line.getItem(),
								line.getAmount() == null ? "" : new Money(line.getAmount()).toString() });
					}
				}
			}
		};
		items.setPropertyKey(QEContactController.FINANCIAL_ITEMS);
		items.setOpaque(false);
		items.setLayout(new BorderLayout());
		JTable table = new JTable(rows);
		table.setFont(StyleManager.SublistCellFont);
		// The 120 pixel viewport matches the minimum height of 120 the panel gets below.
		table.setPreferredScrollableViewportSize(new Dimension(400, 120));
		items.add(new JScrollPane(table), BorderLayout.CENTER);
		items.setBorder(new EmptyBorder(10, 10, 0, 10));
		panel.add(items, "h 120::");

		// editable true keeps the add, remove and open actions on the concessions list.
		SubrecordList<StudentConcession> concessions = list("student.concessions", StudentConcession.class, true,
				"concessionType.name", "Concession", "concessionNumber", "Number", "expiresOn", "Expires");
		concessions.setLabelText("Concessions");
		panel.add(concessions, "h 100::");
		TextFieldWithLabel oldNumber = field("student.concessionNumberObsolete", "Concession number (old)");
		// Disabled, so the old number is shown but cannot be edited.
		oldNumber.setEnabled(false);
		oldNumber.setBorder(new EmptyBorder(0, 10, 10, 10));
		panel.add(oldNumber);
		return panel;
	}

	private JComponent avetmissTab() {
		JPanel panel = new JPanel(new MigLayout("wrap 2, insets 10", "[grow, fill]10[grow, fill]", ""));
		panel.setOpaque(false);
		panel.add(combo("student.highestSchoolLevel", "Highest school level"));
		panel.add(field("student.yearSchoolCompleted", "Year completed"));
		panel.add(checkBox("student.isStillAtSchool", "Still at school"), "span 2");
		panel.add(combo("student.indigenousStatus", "Indigenous status"));
		panel.add(combo("student.englishProficiency", "English proficiency"));
		panel.add(combo("student.labourForceStatus", "Employment status"));
		panel.add(combo("student.disabilityType", "Disability"));
		return panel;
	}

	/**
	 * Shows the icon of the kind of contact (person, student, tutor, company).
	 */
	public void updateIcon() {
		Contact contact = ((QEContactController) getViewController()).getContact();
		// A null contact shows the generic person icon; otherwise the value the contact returns
		// for TYPE_PROP is cast to Icon.
		typeIcon.setIcon(contact == null ? IconStore.PERSON_ICON : (Icon) contact.getValueForKey(Contact.TYPE_PROP));
	}

	/**
	 * Adds the tab (bound to the controller) or removes it.
	 */
	private void showTab(String title, JComponent tab, boolean show) {
		// indexOfComponent gives -1 when the tab is off the pane, so showing a shown tab or hiding
		// a hidden one does nothing.
		int index = tabs.indexOfComponent(tab);
		if (show && index < 0) {
			tabs.addTab(title, tab);
			// Each time a tab is added it is attached to the controller: a custom component
			// directly, any other panel through ViewUtils over its children.
			if (tab instanceof CustomComponent) {
				((CustomComponent<?>) tab).setCustomComponentListener(getViewController());
			} else {
				ViewUtils.registerCustomListeners(tab, getViewController());
			}
		} else if (!show && index >= 0) {
			// Takes the tab off the pane only; the field keeps the component for a later show.
			tabs.remove(index);
		}
	}

	/**
	 * The titles are fixed here; the controller decides when each optional tab shows.
	 */
	public void showEnrolmentTab(boolean show) {
		showTab("Enrolments", enrolmentTab, show);
	}

	public void showAvetmissTab(boolean show) {
		showTab("AVETMISS", avetmissTab, show);
	}

	public void showResumeTab(boolean show) {
		showTab("Resume", resumeTab, show);
	}

	public void showClassesTab(boolean show) {
		showTab("Classes", classesTab, show);
	}
}
