/*
 * Edits a single message-to-person record; after the view is built, the sentOn and status fields
 * get access level 4 when the message type is POST and 1 otherwise.
 */
package ish.oncourse.controller.entity;

import ish.common.types.MessageType;
import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.MessagePersonEditView;

import org.apache.log4j.Logger;

public class MessagePersonEditController extends EditController<MessagePerson>{
	    
	private static final Logger logger = Logger.getLogger(MessagePersonEditController.class);

		public MessagePersonEditController( ViewController parent,
				CayenneContext acontext, MessagePerson record, Boolean isModal)
				throws IllegalStateException, NullPointerException {
			super(parent, acontext, record, isModal);
		}
		
		protected void init() {
			setViewPanel(new  MessagePersonEditView(this),"CONTROL_PANEL_EDIT");
			super.init();

			// The access levels are fired after super.init, so the view created above receives
			// them; for example, a POST message sends 4 for both fields.
			boolean enableFields = MessageType.POST == getRecord().getType();
			fireEvent(new AccessRightsChangeEvent(this,"sentOn",enableFields ? 4 : 1));
			fireEvent(new AccessRightsChangeEvent(this,"status",enableFields ? 4 : 1));

		}

		public String getEntityName() {
			return "MessagePerson";
		}

		@Override
		public String getRecordDescription() {
			// Builds text such as the type's display name followed by " message to " and the
			// contact's name.
			return getRecord().getType().getDisplayName() + " message to "
					+ getRecord().getContact_2().getName();
		}
}
