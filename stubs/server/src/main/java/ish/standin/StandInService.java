// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.export.ExportParameter;
import ish.export.ExportResult;
import ish.messaging.MessageParameter;
import ish.print.PrintRequest;
import ish.print.PrintResult;
import ish.statistics.EnrolmentStats;

import java.rmi.RemoteException;
import java.rmi.server.UID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.cayenne.remote.ClientMessage;
import org.apache.cayenne.remote.RemoteService;
import org.apache.cayenne.remote.RemoteSession;
import org.apache.log4j.Logger;

import com.caucho.services.server.ServiceContext;

/**
 * The service Hessian calls at the secure address: Cayenne's remote data channel (delegated to Cayenne's service) and
 * the secure services of the client, run on the database and in the HTTP session of the request.
 */
public class StandInService implements StandInAPI {

	private static final Logger logger = Logger.getLogger(StandInService.class);

	private final RemoteService channel;
	private final StandInServlet servlet;
	private final Printer printer;

	StandInService(RemoteService channel, StandInServlet servlet) {
		this.channel = channel;
		this.servlet = servlet;
		this.printer = new Printer(servlet);
	}

	public RemoteSession establishSession() throws RemoteException {
		return channel.establishSession();
	}

	public RemoteSession establishSharedSession(String name) throws RemoteException {
		return channel.establishSharedSession(name);
	}

	/**
	 * Processes one message at a time: Cayenne 3.1 rebuilds the server's entity cache whenever it looks up a client
	 * class, which drops the client entity resolver that a message processed at the same time may be reading.
	 */
	public Object processMessage(ClientMessage message) throws Throwable {
		synchronized (servlet.getRuntime().getDataDomain().getEntityResolver()) {
			return channel.processMessage(message);
		}
	}

	/**
	 * @return the HTTP session of the request if it has the given id, else null
	 */
	private static HttpSession session(String sessionId) {
		HttpSession session = ((HttpServletRequest) ServiceContext.getContextRequest()).getSession(false);
		return session != null && session.getId().equals(sessionId) ? session : null;
	}

	public boolean ping(String sessionId) {
		return session(sessionId) != null;
	}

	public void logout(String sessionId) {
		HttpSession session = session(sessionId);
		if (session != null) {
			session.invalidate();
		}
	}

	public EnrolmentStats getStatistics() {
		try {
			return new Statistics(servlet.getRuntime().getContext()).compute();
		} catch (java.io.IOException e) {
			throw new IllegalStateException("the statistics graphs cannot be drawn", e);
		}
	}

	public ExportResult export(ExportParameter parameter) {
		try {
			return new Exporter(servlet.getRuntime().getContext()).export(parameter);
		} catch (Exception e) {
			logger.error("the export " + parameter + " failed", e);
			throw new IllegalStateException("The export failed: " + e.getMessage(), e);
		}
	}

	public boolean sendMessage(MessageParameter parameter) {
		try {
			return new Outbox(servlet.getRuntime().getContext(), servlet.getServer().getOutbox()).send(parameter);
		} catch (java.io.IOException e) {
			logger.error("a message cannot be written to the outbox", e);
			return false;
		}
	}

	public boolean print(PrintRequest request) {
		return printer.print(request);
	}

	public PrintResult getPrintResult(UID requestId) {
		return printer.getPrintResult(requestId);
	}
}
