package ish.servlet;

import ish.export.ExportParameter;
import ish.export.ExportResult;
import ish.messaging.MessageParameter;
import ish.print.PrintRequest;
import ish.print.PrintResult;
import ish.statistics.EnrolmentStats;

import java.rmi.server.UID;

/**
 * The services the server offers next to the data channel, at {@link ServletPath#SECURE}, to a logged in user.
 */
public interface SecureRemoteServiceInterface {

	/**
	 * Keeps the session of the given id alive.
	 *
	 * @return true while the session is valid
	 */
	boolean ping(String sessionId);

	/**
	 * Ends the session of the given id.
	 */
	void logout(String sessionId);

	/**
	 * @return the current enrolment statistics of the college
	 */
	EnrolmentStats getStatistics();

	/**
	 * Runs the records through the export template named in the parameter.
	 */
	ExportResult export(ExportParameter parameter);

	/**
	 * Queues the messages described by the parameter.
	 *
	 * @return true if every message was queued
	 */
	boolean sendMessage(MessageParameter parameter);

	/**
	 * Registers a print request; its progress and result are read with {@link #getPrintResult(UID)}.
	 *
	 * @return true if the request was accepted
	 */
	boolean print(PrintRequest request);

	/**
	 * @return the state of the print request of the given id
	 */
	PrintResult getPrintResult(UID requestId);
}
