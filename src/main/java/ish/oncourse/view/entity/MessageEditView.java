/*
 * Builds the message-composition form as a left column with email, SMS and postal sections, each
 * opened by a send checkbox beside an icon label, and a fixed-width right column with suppression
 * options and the recipient contact list. Each widget is tagged with a property key. The plain and
 * HTML email bodies sit on two tabs of a tabbed pane, and tab changes are reported to the
 * MessageEditController. The constructor registers the view with the controller's event
 * dispatcher, then builds the widgets. Only after that does it give the contact list its entity
 * class and a four-column table model.
 */
package ish.oncourse.view.entity;

import ish.oncourse.IconStore;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.entity.MessageEditController;
import ish.util.URILauncher;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class MessageEditView extends ViewPanel
{

    private static final long serialVersionUID = 1L;
    private CheckBox cbPostToEmailed;
    private CheckBox cbSMStoEmailed;
    private CheckBox cbSendEmail;
    private CheckBox cbSendSMS;
    private CheckBox cbSendPost;
    private CheckBox cbSendToSuppressed;
    /**
     * Recipient list in the right column; its entity class and table model are set in the
     * constructor once initComponents has created it.
     */
    private SubrecordList<Contact> contactsList;
    private LabelComponent sendToSuppressedLabel;
    /**
     * Holds the Plain tab at index 0 and the HTML tab at index 1, added in that order; the
     * controller is registered as its change listener.
     */
    private JTabbedPane tbEmailMessage;
    private JPanel panelTextMssg;
    private TextAreaWithLabel tfEmailMessage;
    private JPanel panelHtmlMssg;
    private TextAreaWithLabel tfEmailHtmlMessage;
    private TextFieldWithLabel tfEmailWeburlMessage;
    private TextAreaWithLabel tfSMSMessage;
    private TextFieldWithLabel tfEmailFrom;
    private TextFieldWithLabel tfSubject;
    private TextFieldWithLabel tfPostDescription;

    /**
     * Creates new form MessageEditView
     */
    public MessageEditView(MessageEditController controller)
    {
        super(controller);
        getViewController().getCustomEventDispatcher().addListener(this);

        // initComponents must run first: contactsList is only instantiated there, so calling
        // setObjectClass before it would throw a NullPointerException.
        initComponents();
        this.contactsList.setObjectClass(Contact.class);

        // Four columns for the contact table: full_name under the heading Name, then three
        // untitled columns for willReceiveEmail, willReceiveSms and willReceivePost, in the same
        // order as the email, SMS and post sections on the left.
        PersistentObjectTableColumnModel result = new PersistentObjectTableColumnModel(Contact.class,controller);
        result.addColumn(new PersistentObjectTableColumn("full_name", "Name"));
        result.addColumn(new PersistentObjectTableColumn("willReceiveEmail", ""));
        result.addColumn(new PersistentObjectTableColumn("willReceiveSms", ""));
        result.addColumn(new PersistentObjectTableColumn("willReceivePost", ""));
        this.contactsList.setTableModel(new PersistentObjectTableModel <> (result));

    }

    /**
     * Creates every widget first, then sets labels, keys and borders, and lays out the two
     * sub-panels last; the order of the add calls on leftPanel must match its ten row constraints.
     */
    private void initComponents()
    {
        cbSendEmail = new CheckBox();
        tfEmailFrom = new TextFieldWithLabel();
        tfSubject = new TextFieldWithLabel();

        tbEmailMessage = new JTabbedPane();
        // The cast expects the view controller to be a MessageEditController, the type the
        // constructor takes; any other controller type makes this line throw ClassCastException.
        tbEmailMessage.addChangeListener((MessageEditController) getViewController());

        panelTextMssg = new JPanel(new BorderLayout());
        tfEmailMessage = new TextAreaWithLabel();

        panelHtmlMssg = new JPanel();
        tfEmailHtmlMessage = new TextAreaWithLabel();
        tfEmailWeburlMessage = new TextFieldWithLabel();

        cbPostToEmailed = new CheckBox();
        cbSMStoEmailed = new CheckBox();
        tfSMSMessage = new TextAreaWithLabel();
        cbSendSMS = new CheckBox();
        cbSendPost = new CheckBox();
        contactsList = new SubrecordList <> ();
        cbSendToSuppressed = new CheckBox();
        sendToSuppressedLabel = new LabelComponent();
        tfPostDescription = new TextFieldWithLabel();

        cbSendEmail.setLabelText("");
        cbSendEmail.setPropertyKey("sendEmail");

        // The send checkboxes get empty label text, so their visible caption comes from these
        // separate icon labels, placed in the same layout cell beside them.
        LabelComponent cbSendEmailLabel = new LabelComponent();
        cbSendEmailLabel.setPropertyKey("send_email_label");
        cbSendEmailLabel.setIcon(IconStore.EMAIL_ICON);
        cbSendEmailLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        cbSendEmailLabel.setFont(StyleManager.EntryFieldFont);

        LabelComponent cbSendSMSLabel = new LabelComponent();
        cbSendSMSLabel.setPropertyKey("send_sms_label");
        cbSendSMSLabel.setIcon(IconStore.SMS_ICON);
        cbSendSMSLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        cbSendSMSLabel.setFont(StyleManager.EntryFieldFont);

        LabelComponent cbSendPostLabel = new LabelComponent();
        cbSendPostLabel.setPropertyKey("send_post_label");
        cbSendPostLabel.setIcon(IconStore.POST_ICON);
        cbSendPostLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        cbSendPostLabel.setFont(StyleManager.EntryFieldFont);

        // mailPanel

        tfEmailFrom.setLabelText("From email address");
        tfEmailFrom.setPropertyKey("emailFrom");
        tfEmailFrom.setBorder(new EmptyBorder(0, 5, 0, 0));

        tfSubject.setLabelText("Subject");
        tfSubject.setPropertyKey("emailSubject");
        tfSubject.setBorder(new EmptyBorder(0, 5, 0, 0));

        tfEmailMessage.setLabelText("Plain Text Message");
        tfEmailMessage.setPropertyKey("emailBody");
        // BorderLayout.CENTER makes the plain-text area fill the whole Plain tab.
        panelTextMssg.add(tfEmailMessage, BorderLayout.CENTER);
        panelTextMssg.setOpaque(false);
        tbEmailMessage.add("Plain", panelTextMssg);

        tfEmailWeburlMessage.setLabelText("Web URL for HTML Message");
        tfEmailWeburlMessage.setPropertyKey("emailWeburl");

        tfEmailHtmlMessage.setLabelText("HTML Message");
        tfEmailHtmlMessage.setPropertyKey("emailHtmlBody");
        panelHtmlMssg.setOpaque(false);
        // panelHtmlMssg is added to the tabs while still empty; its MigLayout and both fields are
        // attached further down in this method.
        tbEmailMessage.add("HTML", panelHtmlMssg);

        // smsPanel
        cbSMStoEmailed.setLabelText("including people who are emailed");
        // Indented under the SMS section and tagged email&sms; cbPostToEmailed below plays the
        // same part for the postal section under email&post.
        cbSMStoEmailed.setPropertyKey("email&sms");
        cbSMStoEmailed.setBorder(new EmptyBorder(0, 5, 0, 0));

        // postPanel
        cbPostToEmailed.setLabelText("including people who are emailed");
        cbPostToEmailed.setPropertyKey("email&post");
        cbPostToEmailed.setBorder(new EmptyBorder(0, 5, 0, 0));

        // Character counting is turned on to go with the 160-character limit named in the label;
        // this method itself sets no length limit.
        tfSMSMessage.setCharacterCountEnabled(true);
        tfSMSMessage.setLabelText("Message (160 characters maximum)");
        tfSMSMessage.setPropertyKey("smsText");
        tfSMSMessage.setBorder(new EmptyBorder(0, 5, 0, 0));

        cbSendSMS.setLabelText("");
        cbSendSMS.setPropertyKey("sendSms");

        cbSendPost.setLabelText("");
        cbSendPost.setPropertyKey("sendPost");

        tfPostDescription.setLabelText("Description");
        tfPostDescription.setPropertyKey("postDescription");
        tfPostDescription.setBorder(new EmptyBorder(0, 5, 0, 0));

        contactsList.setAddButtonAction("");
        contactsList.setLabelText("");
        contactsList.setPropertyKey("contact_list");
        contactsList.setRemoveButtonAction("");
        contactsList.setSelectRecordAction("");
        contactsList.setLoadRecordAction("");

        cbSendToSuppressed.setLabelText("Send to suppressed people");
        cbSendToSuppressed.setPropertyKey("forceSend");

        sendToSuppressedLabel.setPropertyKey("helpLabel");

        // Wrapping label tagged notContactableCount, drawn with a link that uses the action key
        // contactNotContactableProp; it sits beneath the contact list.
        LabelComponent notContactableLabel = new LabelComponent();
        notContactableLabel.setPropertyKey("notContactableCount");
        notContactableLabel.setWrap(true);
        notContactableLabel.setShowLink(true);
        notContactableLabel.setLinkActionKey("contactNotContactableProp");

        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();

        leftPanel.setOpaque(false);
        rightPanel.setOpaque(false);

        // HTML tab: one column with zero insets; the HTML body row grows to take spare height and
        // the web URL field keeps its natural height below it.
        panelHtmlMssg.setLayout(new MigLayout("wrap 1", "0[fill, grow]0", "0[grow, fill][]0"));
        panelHtmlMssg.add(tfEmailHtmlMessage);
        panelHtmlMssg.add(tfEmailWeburlMessage);

        // Ten rows in three groups separated by 15-pixel gaps: email (send row, From, Subject,
        // growing tabbed pane), SMS (send row, include-emailed checkbox, message fixed at 100
        // pixels high) and post (send row, include-emailed checkbox, description). Each split 2
        // puts a checkbox and its icon label in one cell, so the 4 + 3 + 3 added rows line up with
        // these constraints.
        leftPanel.setLayout(new MigLayout("wrap 1", "0[fill, grow]", "0[center][][][grow, fill]15[center][][100:100:100, fill]15[center][][]0"));

        leftPanel.add(cbSendEmail, "split 2" );
        leftPanel.add(cbSendEmailLabel, "al left, grow, gaptop 5" );
        leftPanel.add(tfEmailFrom);
        leftPanel.add(tfSubject);
        leftPanel.add(tbEmailMessage);

        leftPanel.add(cbSendSMS, "split 2" );
        leftPanel.add(cbSendSMSLabel, "al left, grow, gaptop 5" );
        leftPanel.add(cbSMStoEmailed,  "gapleft 10" );
        leftPanel.add(tfSMSMessage);

        leftPanel.add(cbSendPost, "split 2" );
        leftPanel.add(cbSendPostLabel, "al left, grow, gaptop 5" );
        leftPanel.add(cbPostToEmailed, "gapleft 10" );
        leftPanel.add(tfPostDescription);

        // The right column is fixed at 250 pixels (minimum, preferred and maximum all 250); of its
        // four rows, only the contact list row grows.
        rightPanel.setLayout(new MigLayout("wrap 1", "0[fill,  250:250:250]0", "0[][][fill, grow][]0"));

        rightPanel.add(cbSendToSuppressed);
        rightPanel.add(sendToSuppressedLabel);
        rightPanel.add(contactsList);
        rightPanel.add(notContactableLabel);

        // Two columns: the left grows and has a 650-pixel minimum width, while the right keeps its
        // panel's fixed width; the single row fills the height with a 650-pixel minimum.
        setLayout(new MigLayout("wrap 2", "[fill,grow, 650::][fill]", "[grow, fill, 650::]"));
        add(leftPanel);
        add(rightPanel);
    }

    private void whatsThisIshServicesMouseClicked(java.awt.event.MouseEvent evt)
    {
        URILauncher.openWhatsThisURL();
    }

}
