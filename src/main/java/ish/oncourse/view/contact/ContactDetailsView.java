/*
 * Builds the tabbed editing screen for a contact record. The constructor builds each tab panel
 * once and places the inherited tabbedPane in a GridBagLayout cell. It then adds the General,
 * Financial, Messages, AVETMISS/CRICOS, Enrolments, Resume, Tutor and Notes tabs in that order.
 * The show...Tab methods later add or remove the AVETMISS, Enrolments, Resume and Tutor panels,
 * reusing the instances held in fields, so a tab can be toggled any number of times without
 * rebuilding its panel. Messages and attachments appear in SubrecordList tables whose columns come
 * from the two column models built at the start of the constructor.
 */
package ish.oncourse.view.contact;

import ish.common.types.KeyCode;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.ViewTabAction;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.contact.tab.ContactGeneralTab;
import ish.oncourse.view.contact.tab.ContactStudentAvetmissTab;
import ish.oncourse.view.contact.tab.ContactStudentEnrolmentsTab;
import ish.oncourse.view.contact.tab.ContactStudentFinancialTab;
import ish.oncourse.view.contact.tab.ContactTutorClassesTab;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ContactDetailsView extends TimetabledEditView {

	/**
	 * Kept as fields so the show...Tab methods can find and re-add or remove the same instances
	 * the constructor created.
	 */
	private ContactTutorClassesTab classesPanel;
	private TextAreaWithLabel resumeField;
	private SubrecordList<AttachmentInfo> attachments;
	private TextAreaWithLabel notes;

	private CustomComponent avetmissPanel;
	private CustomComponent enrolmentPanel;

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ContactDetailsView.class);

	private PersistentObjectTableColumnModel messagesListModel;
	private PersistentObjectTableColumnModel attachmentListModel;

	/**
	 * When show is true the panel is added only if it is not already a child of tabbedPane; when
	 * false it is removed. The other show...Tab methods follow the same pattern.
	 */
	public void showEnrolmentTab(boolean show) {
		if (show) {
			// Identity comparison against the pane's current children; returning early here stops
			// a second copy of the tab from being added.
			for (Component c : this.tabbedPane.getComponents())
				if (this.enrolmentPanel == c)
					return;
			this.tabbedPane.addTab("Enrolments", enrolmentPanel, new ViewTabAction(KeyCode.OUTCOMES));
		} else {
			this.tabbedPane.remove(this.enrolmentPanel);
		}
	}

	public void showAvetmissTab(boolean show) {
		// The caller's request is overridden by the RTO preference: if getShowRTOGUI() is false, a
		// call with true takes the removal branch instead.
		show = show && PreferenceController.getController().getShowRTOGUI();

		if (show) {
			for (Component c : this.tabbedPane.getComponents())
				if (this.avetmissPanel == c)
					return;
			this.tabbedPane.addTab("AVETMISS", avetmissPanel, null);
		} else {
			this.tabbedPane.remove(this.avetmissPanel);
		}
	}

	public void showResumeTab(boolean show) {
		if (show) {
			for (Component c : this.tabbedPane.getComponents())
				if (this.resumeField == c)
					return;
			this.tabbedPane.addTab("Resume", resumeField, null);
		} else {
			this.tabbedPane.remove(this.resumeField);
		}
	}

	public void showClassesTab(boolean show) {
		if (show) {
			for (Component c : this.tabbedPane.getComponents())
				if (this.classesPanel == c)
					return;
			this.tabbedPane.addTab("Tutor", classesPanel, null);
		} else {
			this.tabbedPane.remove(this.classesPanel);
		}
	}

	/**
	 * Each tab panel is created here once; the show...Tab methods only add or remove these same
	 * instances afterwards.
	 */
	public ContactDetailsView(ViewController controller) {
		super(controller);

		// Each column binds a MessagePerson property name to its header text; the order added is
		// the column order in the Messages table.
		this.messagesListModel = new PersistentObjectTableColumnModel(
				MessagePerson.class);
		messagesListModel.addColumn(new PersistentObjectTableColumn(
				"createdOn", "Created"));
		messagesListModel.addColumn(new PersistentObjectTableColumn("sentOn",
				"Sent"));
		messagesListModel.addColumn(new PersistentObjectTableColumn(
				"short_desc", "Subject"));
		messagesListModel.addColumn(new PersistentObjectTableColumn(
				"status", "Status"));
		messagesListModel.addColumn(new PersistentObjectTableColumn("type",
				"Type"));

		this.attachmentListModel = new PersistentObjectTableColumnModel(
				AttachmentInfo.class);
		// The mimeType column is given an empty header.
		attachmentListModel.addColumn(new PersistentObjectTableColumn(
				"mimeType", ""));
		attachmentListModel.addColumn(new PersistentObjectTableColumn("name",
				"Name"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn(
				"isWebVisible", "Web visible"));
		attachmentListModel.addColumn(new PersistentObjectTableColumn(
				"byteSize", "Size"));
		
		// Weights of 1.0 with fill BOTH let the tab pane take all spare space in its cell at
		// column 0, row 1; nothing is placed in row 0 here.
		this.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		this.add(tabbedPane, gridBagConstraints);

		// General
		JPanel generalPanel = new ContactGeneralTab();
		this.tabbedPane.addTab("General", null, generalPanel, null);

		// Financial
		JPanel financialPanel = new ContactStudentFinancialTab();
		this.tabbedPane.addTab("Financial", null, financialPanel, null);

		// Messages
		final SubrecordList<MessagePerson> messages = new SubrecordList<MessagePerson>();
		messages.setObjectClass(MessagePerson.class);
		messages.setAddButtonAction(null);
		messages.setRemoveButtonAction(null);
		// The subclass replaces the list it is handed with the record's own messages, so the table
		// always shows what the contact holds.
		messages.setTableModel(new PersistentObjectTableModel<MessagePerson>(
				messagesListModel) {
			@Override
			public void updateWithList(List<MessagePerson> list,
					boolean forceSort) {
				// Refetch the contact's messages instead of using the given list
				if (controller instanceof EditController) {
					// Invalidating the given objects first forces getMessages() to return
					// refreshed data rather than cached copies; when the controller is not an
					// EditController nothing is updated and the table keeps its previous rows.
					controller.getContext().invalidateObjects(list);
					list = ((Contact) ((EditController) controller).getRecord())
							.getMessages();
					super.updateWithList(list, forceSort);
				}
			}
		});
		messages.setPropertyKey("messages");
		// 20 px left and right padding inside the tab.
		messages.setBorder(new EmptyBorder(0, 20, 0, 20));
		
		JPanel messagesPanel = new JPanel();
		messagesPanel.setOpaque(false);
		// The "fill" constraint plus "grow" on the list lets the message table stretch over the
		// whole tab.
		messagesPanel.setLayout(new MigLayout("fill"));
		messagesPanel.add(messages, "grow");

		this.tabbedPane.addTab("Messages", null, messagesPanel, null);

		// Student AVETMISS
		avetmissPanel = new ContactStudentAvetmissTab();
		this.tabbedPane.addTab("AVETMISS/CRICOS", null, avetmissPanel, null);

		this.enrolmentPanel = new ContactStudentEnrolmentsTab();
		this.tabbedPane.addTab("Enrolments", null, enrolmentPanel, null);

		this.resumeField = new TextAreaWithLabel();
		this.resumeField.setBorder(new EmptyBorder(0, 20, 0, 20));
		// The empty label lets the text area fill the tab without a caption; the property key
		// reaches the resume through the contact's tutor.
		this.resumeField.setTextileEnabled(true);
		this.resumeField.setLabelText(null);
		this.resumeField.setPropertyKey("tutor.resume");
		this.tabbedPane.addTab("Resume", null, resumeField, null);

		// Tutor Classes
		this.classesPanel = new ContactTutorClassesTab();
		this.tabbedPane.addTab("Tutor", null, classesPanel, null);

		// Notes and attachments
		JPanel notesPanel = new JPanel();
		notesPanel.setOpaque(false);
		// wrap 1 stacks every added component in one column; hidemode 3 makes hidden components
		// take no space.
		notesPanel.setLayout(new MigLayout("wrap 1, fill, hidemode 3"));
		this.tabbedPane.addTab("Notes", null, notesPanel, null);

		this.notes = new TextAreaWithLabel();
		this.notes.setPropertyKey("notes");
		this.notes.setLabelText("Notes");

		TextAreaWithLabel specialNeeds = new TextAreaWithLabel();
		specialNeeds.setPropertyKey("student.specialNeeds");
		specialNeeds.setLabelText("Special needs");

		this.attachments = new SubrecordList<AttachmentInfo>();
		this.attachments.setRemoveButtonDeletesFromDb(false);
		this.attachments.setPropertyKey("attachmentInfos");
		this.attachments.setObjectClass(AttachmentInfo.class);
		this.attachments.setLabelText("Attachments");
		this.attachments.setTableModel(new PersistentObjectTableModel<AttachmentInfo>(
				this.attachmentListModel));

		// Order of adding sets the vertical order: attachments, then notes, then special needs,
		// each growing to fill its share.
		notesPanel.add(this.attachments, "grow");
		notesPanel.add(notes, "grow");
		notesPanel.add(specialNeeds, "grow");
		
		this.setMinimumSize(new Dimension(600, 450));
	}
}
