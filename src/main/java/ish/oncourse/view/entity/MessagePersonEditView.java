/*
 * Shows one sent message for a person, with status, send time and destination address across the
 * top row and the message text below.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.ComboBox;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class MessagePersonEditView extends ViewPanel
{

    private static final long serialVersionUID = 1L;

    /** 
     * Creates new form MessagePersonEditView
     */
    public MessagePersonEditView(ViewController controller)
    {
        super(controller);

        TextFieldWithLabel sentOn = new TextFieldWithLabel();
        TextFieldWithLabel sentTo = new TextFieldWithLabel();
        ComboBox status = new ComboBox();
        TextAreaWithLabel message = new TextAreaWithLabel();

        sentOn.setPropertyKey("sentOn");
        sentOn.setLabelText("Sent on");

        sentTo.setPropertyKey("destinationAddress");
        sentTo.setLabelText("Sent to");
        sentTo.setEnabled(false);

        status.setPropertyKey("status");
        status.setLabelText("Status");

        message.setPropertyKey("message_prop");
        message.setLabelText("Message");
        message.setEditable(false);

        // Three equal growing columns; the second row holds the message spanning all three and
        // fills spare height with at least 200 pixels. The destination field is disabled and the
        // message area is not editable, while status and sent-on are left as built.
        setLayout(new MigLayout("wrap 3", "[grow, fill][grow, fill][grow, fill]", "[][grow, fill, 200::]"));

        add(status);
        add(sentOn);
        add(sentTo);
        add(message, "span 3");
    }
}
