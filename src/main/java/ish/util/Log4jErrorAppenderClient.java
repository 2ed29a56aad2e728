/*
 * An HTTP log appender that also opens an error dialog on triggering events, but only in the
 * deployed application while it is not quitting. The dialog reports back through dialogReturnOK,
 * which sends the log with the user's email and notes. The getters supply the version, the college
 * name and a current-user line.
 */
package ish.util;

import ish.oncourse.AngelApp;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.LoginController;
import ish.view.frame.ErrorDialog;

import org.apache.log4j.spi.LoggingEvent;

public class Log4jErrorAppenderClient extends Log4jHTTPAppender {

	private ErrorDialog frame;
	private String collegeName = null;


	@Override
	protected void append(LoggingEvent event) {
		// The parent appender handles every event before, and whatever the result of, the trigger
		// check.
		super.append(event);
		if (evaluator.isTriggeringEvent(event)) {
			if (AngelApp.APPLICATION_DEPLOYED && !AngelApp.application().isQuitSignalCaught()) {
				// A new dialog is created for each triggering event, and the field keeps only the
				// latest.
				frame = new ErrorDialog(this);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		}
	}

	/**
	 * Cancelling leaves the log unsent.
	 */
	public void dialogReturnCancel() {
	}

	
	public void dialogReturnOK(String senderEmail, String notes) {
		sendLog(senderEmail, notes);		
	}

	public String getApplicationVersion() {
		return ResourcesUtil.getSVNVersion();
	}

	/**
	 * The college name is cached once a lookup succeeds. Failures are ignored, so the lookup is
	 * retried on later calls while the name is still null.
	 */
	public String getCustomerIdentificationName() {
		if (collegeName == null) {
			try {
				collegeName = PreferenceController.getController().getCollegeName();
			} catch (Exception e) {
				// college name not available yet
			}
		}
		
		if (collegeName == null) {
			return "No College name available yet.";
		}
		return collegeName;
	}

	public String getAdditionalInfo() {
		SystemUser theUser = LoginController.getCurrentUser();
		return "User: " + (theUser == null ? "not logged in" : theUser.getLogin()) + "\n";
	}

}
